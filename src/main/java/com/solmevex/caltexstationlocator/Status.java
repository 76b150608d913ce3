/*
 * Plain Serializable entity for one row of the STATUS table. It keeps no session, so it is read
 * and written only through StatusDao. The DAO maps each field to a column in declaration order.
 * statusID stays null until an insert, when the DAO writes back the generated row id.
 */
package com.solmevex.caltexstationlocator;

import java.io.Serializable;

public class Status implements Serializable {

    /**
     * Null before the first insert; StatusDao's updateKeyAfterInsert fills it.
     */
    private Long statusID;
    /**
     * Must be non-null before saving, because the DAO binds it into a NOT NULL column with no null
     * check.
     */
    private String deviceID;
    private String name;
    private String statusText;
    private int carType;
    private int carLevel;
    /**
     * Direction, latitude and longitude are floats stored in REAL columns and read back with
     * getFloat, so they keep only float precision.
     */
    private float direction;
    private float latitude;
    private float longitude;
    private int isdeleted;
    /**
     * Primitive long, so it defaults to 0 and is always written, never null.
     */
    private long timeStamp;

    // KEEP INCLUDES - put your custom includes here
    // KEEP INCLUDES END

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Status() {
    }

    public Status(Long statusID) {
        this.statusID = statusID;
    }

    /**
     * Argument order matches the column order in which StatusDao's readEntity passes values from
     * the cursor.
     */
    public Status(Long statusID, String deviceID, String name, String statusText, int carType, int carLevel, float direction, float latitude, float longitude, int isdeleted, long timeStamp) {
        this.statusID = statusID;
        this.deviceID = deviceID;
        this.name = name;
        this.statusText = statusText;
        this.carType = carType;
        this.carLevel = carLevel;
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isdeleted = isdeleted;
        this.timeStamp = timeStamp;
    }

    public Long getStatusID() {
        return statusID;
    }

    public void setStatusID(Long statusID) {
        this.statusID = statusID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public int getCarLevel() {
        return carLevel;
    }

    public void setCarLevel(int carLevel) {
        this.carLevel = carLevel;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
