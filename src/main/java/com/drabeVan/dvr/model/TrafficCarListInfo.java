/*
 * Read-only holder for one car and its violations; with private fields and no setters, it is
 * filled only by reflection, for example by a JSON parser.
 */
package com.drabeVan.dvr.model;

import java.util.List;

/**
 * A car in the violation list, with its TrafficAttachInfo violations.
 */
public class TrafficCarListInfo {

    private String plateNumber;
    private String carorgProvince;
    private String carorgCity;
    private List<TrafficAttachInfo> trafficViolationList;

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getCarorgProvince() {
        return carorgProvince;
    }

    public String getCarorgCity() {
        return carorgCity;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<TrafficAttachInfo> getTrafficViolationList() {
        return trafficViolationList;
    }
}
