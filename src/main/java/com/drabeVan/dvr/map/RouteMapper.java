/*
 * Loads NMEA data from an asset, a file or a URL. Each position the marine API's PositionProvider
 * reports becomes a GpsFix in positions and a LatLng in points. Every loader first clears
 * positions, points and the map, then starts a SentenceReader whose provider calls providerUpdate.
 * drawRoute draws the whole route in grey and focuses the camera through focusRoute, while
 * drawRouteUpTo draws a red route up to an index. Both read points, so they show only the
 * positions delivered so far.
 */
package com.drabeVan.dvr.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.provider.PositionProvider;
import net.sf.marineapi.provider.event.PositionEvent;
import net.sf.marineapi.provider.event.PositionListener;

/**
 * 地图标注
 */
public class RouteMapper implements PositionListener {

	private static final int DEFAULT_PADDING = 80;
	public static final int DEFAULT_COUNT = 5;

	Context context;
	private MapView mapView;
	GoogleMap map;

	BitmapDescriptor startIcon;
	BitmapDescriptor endIcon;

	PolylineOptions routeOptions;
	PolylineOptions highlightOptions;
	PolylineOptions pathOptions;
	PolylineOptions lineOptions;
	PositionProvider parser;

	/**
	 * 经纬度变为 LatLng 数据类型
	 */
	public List<LatLng> points = new ArrayList<LatLng>();

	private Marker startMarker;
	private Marker endMarker;
	private Marker carMarker;
	private Marker lastMarker;
	private Marker currentMarker;

	/**
	 * Kept in step with points: each providerUpdate appends one entry to both, and every loader
	 * clears both together.
	 */
	ArrayList<GpsFix> positions = new ArrayList<GpsFix>();;

	private static final double EPSILON = 0.0001;

	/**
	 * A null map is stored as is. The drawing and loading methods call it without a check, so they
	 * need a non-null map.
	 */
	public RouteMapper(Context ctxt, MapView mapView, GoogleMap map) {

		context = ctxt;
		this.mapView = mapView;
		if (map != null) {
			map.clear();
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

		this.map = map;
	}

	public void focusRoute(List<LatLng> points) {
		// 180 is used if no fix exists; it is replaced by the first fix's course.
		Double bearing = Double.valueOf(180);
		// The guard checks positions but reads the points argument, so points must be non-empty
		// whenever positions is.
		if (getPositions() != null && getPositions().size() > 0) {
			bearing = getPositions().get(0).getCourse();
			LatLng startPoint = new LatLng(points.get(0).latitude,
					points.get(0).longitude);

			LatLng endLatPoint = new LatLng(
					points.get(points.size() - 1).latitude,
					points.get(points.size() - 1).longitude);

			LatLng centerLatPoint = new LatLng(
					points.get(points.size() / 2).latitude,
					points.get(points.size() / 2).longitude);
			
			// The bounds take the southwest and northeast corners from both ends, whichever way
			// the route runs.
			LatLngBounds bounds = new LatLngBounds.Builder().include(endLatPoint).include(startPoint).build();
			// The first fix's course is mapped to a camera bearing: 300 gives 270, 200 gives 180,
			// 100 gives 90, and anything below 90, including the default course 0.0, gives 180.
			if (bearing >= 270D) {
				this.setBearing(Float.valueOf("270"));
			} else if (bearing >= 180D && bearing < 270D) {
				this.setBearing(Float.valueOf("180"));
			} else if (bearing >= 90D && bearing < 180D) {
				this.setBearing(Float.valueOf("90"));
			} else {
				this.setBearing(Float.valueOf("180"));
			}
			
			// Centres on the middle of the start/end bounds at fixed zoom 15, not at a zoom fitted
			// to the bounds.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15));
			
			final MarkerOptions startMarkerOptions = new MarkerOptions();
			startMarkerOptions.position(startPoint);
			startMarkerOptions.draggable(true);
			startMarkerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.badge_qld));
			// A draggable start marker is added on every call, so repeated calls stack markers on
			// the start point.
			map.addMarker(startMarkerOptions);

		}

	}

	public void clearMap() {
		if (null != map) {
			map.clear();
		}
		
	}

	/**
	 * Copies the current camera position and changes only its bearing, so target, zoom and tilt
	 * are kept.
	 */
	private void setBearing(float bearing) {

		CameraPosition pos = CameraPosition.builder(map.getCameraPosition())
				.bearing(bearing).build();

		map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));

	}

	public void drawRouteUpTo(int location) {

		// An index past the end draws nothing; a negative index makes points.get throw.
		if (location >= points.size()) {
			return;
		}

		LatLng curentLatLng = points.get(location);
		List<LatLng> tempPoints = new ArrayList<LatLng>();
		tempPoints.clear();
		// Points are gathered only for location 2 and above. For example, location 2 gives points
		// 0..2, three points, which passes the size check below; locations 0 and 1 draw nothing.
		if (location > 1) {
			for (int i = 0; i <= location; i++) {
				tempPoints.add(points.get(i));
			}
		}

		PolylineOptions pline = new PolylineOptions();
		pline.addAll(tempPoints);
		pline.color(Color.RED);
		pline.width(12);
		pline.zIndex(100);

		if (null != currentMarker) {
			currentMarker.remove();
		}
		

		if (null != pline && tempPoints.size() > 2) {
			// Each call adds a new red polyline without removing earlier ones, so stepping forward
			// stacks lines on the map.
			map.addPolyline(pline);
		}

	}

	public void drawRoute(List<LatLng> points) {

		// A route needs at least two points to focus the camera and three to draw the grey line.
		// With exactly two points, only the camera moves and the start marker is placed.
		if (null != points && points.size() != 0) {
			// 画线

			if (points.size() > 1) {
				PolylineOptions pline = new PolylineOptions();
				pline.addAll(points);
				pline.color(Color.GRAY);
				pline.width(12);
				pline.zIndex(100);
				focusRoute(points);
				/** 当前显示的点 */
				if (null != currentMarker) {
					currentMarker.remove();
				}

				if (null != pline && points.size() > 2) {
					map.addPolyline(pline);
				}

			}
		}

	}

	/**
	 * 加载本地.nmea 文件
	 * 
	 * @param path
	 */
	public void loadNmeaAsset(String path) {

		context.getAssets();
		// The file is opened as a classpath resource under /assets/, not through the AssetManager.
		InputStream is = this.getClass().getResourceAsStream(
				"/assets/" + path);
		LogUtils.d(path + "-----readNmeaFile");
		/* init */
		positions.clear();
		// Clearing before starting the reader keeps points from an earlier load out of the new
		// route.
		points.clear();
		map.clear();

		SentenceReader reader = new SentenceReader(is);
		parser = new PositionProvider(reader);
		// The listener is attached before start so the provider's first position event reaches
		// providerUpdate.
		parser.addListener(this);
		/* parse file */
		reader.start();
	}

	public void loadNmeaFile(String path) {
		LogUtils.d(path + "-----readNmeaFile");
		/* init */
		positions.clear();
		points.clear();
		map.clear();

		File f = new File(path);
		// A missing file leaves the lists and map already cleared and starts no parsing.
		if (!f.exists()) {
			return;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		SentenceReader reader = new SentenceReader(is);
		parser = new PositionProvider(reader);

		parser.addListener(this);

		/* parse file */
		reader.start();
	}

	/**
	 * Same flow as loadNmeaAsset, but with a fixed asset name.
	 */
	public void loadDefaultNmea() {

		context.getAssets();
		InputStream is = this.getClass().getResourceAsStream(
				"/assets/" + "xxxx" + ".txt");

		/* init */
		positions.clear();
		points.clear();
		map.clear();

		SentenceReader reader = new SentenceReader(is);
		parser = new PositionProvider(reader);
		parser.addListener(this);
		/* parse file */
		reader.start();
	}

	/**
	 * Returns the live list, not a copy, so callers see positions as they are appended.
	 */
	public ArrayList<GpsFix> getPositions() {
		return positions;
	}

	@Override
	public void providerUpdate(PositionEvent evt) {
		// One GpsFix is filled per PositionEvent from the event's course, speed, position, date
		// and time.
		GpsFix gps = new GpsFix();
		gps.setCourse(evt.getCourse());
		gps.setSpeed(evt.getSpeed());
		gps.setAltitude(evt.getPosition().getAltitude());

		gps.setLatitude(evt.getPosition().getLatitude());
		gps.setLongitude(evt.getPosition().getLongitude());
		gps.setTimestamp(evt.getDate());
		gps.setTime(evt.getTime());
		// GpsFix does not override equals, so contains compares object identity and never finds a
		// freshly built fix. Every event therefore appends one fix and one point.
		if (!positions.contains(gps)) {
			positions.add(gps);
			LatLng latLngPoint = new LatLng(evt.getPosition().getLatitude(),
					evt.getPosition().getLongitude());
			LogUtils.d(latLngPoint.latitude + "&&&&&" + "----" + "&&&"
					+ latLngPoint.longitude + "&&&&&");
			// points receives the same coordinates as the fix, keeping index i of points in step
			// with index i of positions.
			points.add(latLngPoint);

		}

		LogUtils.d("this is ------");
	}

	public void loadNmeaUrl(final String url) {

		LogUtils.d(url+"----------readNmeaFileHttp");
		/* init */
		positions.clear();
		points.clear();
		map.clear();
		new Thread(new Runnable() {
		@Override
		public void run() {

					URL nmeaUrl;
					InputStream is = null;
					try {
						// Connecting and parsing run on a new thread because HttpURLConnection
						// blocks. A bad URL or an I/O failure is only printed and leaves the route
						// empty.
						nmeaUrl = new URL(url);
						HttpURLConnection urlConnection = (HttpURLConnection) nmeaUrl
								.openConnection();
						is = urlConnection.getInputStream();
						SentenceReader reader = new SentenceReader(is);
						parser = new PositionProvider(reader);
						parser.addListener(RouteMapper.this);
						/* parse file */
						reader.start();

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}).start();

	}

	public void updateLocation(double latitude, double longitude) {

	}

}
