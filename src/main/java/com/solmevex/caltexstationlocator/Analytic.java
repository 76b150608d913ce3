/*
 * A serializable value holder for one analytics record: a Long ID, the device identifier, a type
 * and value pair, a timestamp, and the device's country code and OS. Unlike Amenity, it holds no
 * DAO session or relationship, so it has no load, update or delete behaviour of its own. Its state
 * is read and written only through the getters and setters.
 */
package com.solmevex.caltexstationlocator;

import java.io.Serializable;

public class Analytic implements Serializable {

    private Long analyticsID;
    private String deviceID;
    private String analyticsType;
    private String value;
    /**
     * Stored as a plain String; nothing here parses or checks its format.
     */
    private String timeStamp;
    private String deviceCountryCode;
    private String deviceOS;

    public Analytic() {
    }

    /**
     * Sets only the ID and leaves every other field null.
     */
    public Analytic(Long analyticsID) {
        this.analyticsID = analyticsID;
    }

    /**
     * Arguments are assigned in field order, from the ID through to deviceOS.
     */
    public Analytic(Long analyticsID, String deviceID, String analyticsType, String value, String timeStamp, String deviceCountryCode, String deviceOS) {
        this.analyticsID = analyticsID;
        this.deviceID = deviceID;
        this.analyticsType = analyticsType;
        this.value = value;
        this.timeStamp = timeStamp;
        this.deviceCountryCode = deviceCountryCode;
        this.deviceOS = deviceOS;
    }

    public Long getAnalyticsID() {
        return analyticsID;
    }

    public void setAnalyticsID(Long analyticsID) {
        this.analyticsID = analyticsID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getAnalyticsType() {
        return analyticsType;
    }

    public void setAnalyticsType(String analyticsType) {
        this.analyticsType = analyticsType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDeviceCountryCode() {
        return deviceCountryCode;
    }

    public void setDeviceCountryCode(String deviceCountryCode) {
        this.deviceCountryCode = deviceCountryCode;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

}
