/*
 * Holds one parsed GPS position: date, time, longitude, latitude, speed, altitude and course. Each
 * numeric field starts at 0.0 until a setter replaces it.
 */
package com.drabeVan.dvr.map;

import net.sf.marineapi.nmea.util.Date;
import net.sf.marineapi.nmea.util.Time;

public class GpsFix {

    private Date timestamp;
    private Time time;
    /**
     * Boxed Doubles, so a setter may store null; only the 0.0 defaults are guaranteed non-null.
     */
    private Double longitude=0.0;
	private Double latitude=0.0;
	private Double speed=0.0;
	private Double altitude=0.0;
	private Double course=0.0;

	public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTime(Time time) {
        this.time = time;
    }

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public void setCourse(Double course) {
		this.course = course;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getSpeed() {
		return speed;
	}

	/**
	 * Returns a primitive, so the stored Double is unboxed here and a null altitude throws
	 * NullPointerException.
	 */
	public double getAltitude() {
		return altitude;
	}

	public Double getCourse() {
		return course;
	}

	public Time getTime() {
		return time;
	}
}
