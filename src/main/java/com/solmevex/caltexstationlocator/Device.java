/*
 * Holds one DEVICE row: identifiers and names as nullable strings, location and counters as
 * primitives, and an optional link to a Status row through statusID. DeviceDao builds these
 * objects from cursor rows and, when it attaches one, hands it the session. getStatus uses that
 * session to load the linked Status on first access and caches it against the key it loaded. A
 * Device made with new, or deserialized, has no session, and getStatus throws for it unless
 * setStatus has already filled the cache for the current statusID.
 */
package com.solmevex.caltexstationlocator;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/** 
 * Entity mapped to table DEVICE. The app keeps a single row, for this device.
 */
public class Device implements Serializable {

    /**
     * Stays null until DeviceDao.updateKeyAfterInsert writes the new row id into it.
     */
    private Long id;
    private String deviceID;
    private String macAddress;
    private String pushToken;
    private String deviceName;
    private String deviceCountryCode;
    private String deviceOS;
    /**
     * Primitive fields hold 0 after the no-argument constructor, and their columns are NOT NULL,
     * so they never read back as null.
     */
    private int allowLocationShare;
    private float latitude;
    private float longitude;
    private float direction;
    private long stationsVisited;
    private long stationsRouted;
    private long promosViewed;
    private long userPoints;
    private long likeGained;
    /**
     * Foreign key into the Status table, or null when no status is linked. getStatus compares it
     * with status__resolvedKey to decide whether to reload.
     */
    private Long statusID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of the last load or setStatus. It is valid only while status__resolvedKey
     * equals statusID.
     */
    private Status status;
    private Long status__resolvedKey;


    public Device() {
    }

    /**
     * Arguments follow the DEVICE column order. DeviceDao.readEntity passes columns 0 to 16 in
     * this exact sequence, and several neighbouring parameters share a type, so swapped arguments
     * still compile.
     */
    public Device(Long id, String deviceID, String macAddress, String pushToken, String deviceName, String deviceCountryCode, String deviceOS, int allowLocationShare, float latitude, float longitude, float direction, long stationsVisited, long stationsRouted, long promosViewed, long userPoints, long likeGained, Long statusID) {
        this.id = id;
        this.deviceID = deviceID;
        this.macAddress = macAddress;
        this.pushToken = pushToken;
        this.deviceName = deviceName;
        this.deviceCountryCode = deviceCountryCode;
        this.deviceOS = deviceOS;
        this.allowLocationShare = allowLocationShare;
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
        this.stationsVisited = stationsVisited;
        this.stationsRouted = stationsRouted;
        this.promosViewed = promosViewed;
        this.userPoints = userPoints;
        this.likeGained = likeGained;
        this.statusID = statusID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // DeviceDao.attachEntity calls this. The field is transient, so a serialized copy comes
        // back without a session.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    public int getAllowLocationShare() {
        return allowLocationShare;
    }

    public void setAllowLocationShare(int allowLocationShare) {
        this.allowLocationShare = allowLocationShare;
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

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public long getStationsVisited() {
        return stationsVisited;
    }

    public void setStationsVisited(long stationsVisited) {
        this.stationsVisited = stationsVisited;
    }

    public long getStationsRouted() {
        return stationsRouted;
    }

    public void setStationsRouted(long stationsRouted) {
        this.stationsRouted = stationsRouted;
    }

    public long getPromosViewed() {
        return promosViewed;
    }

    public void setPromosViewed(long promosViewed) {
        this.promosViewed = promosViewed;
    }

    public long getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(long userPoints) {
        this.userPoints = userPoints;
    }

    public long getLikeGained() {
        return likeGained;
    }

    public void setLikeGained(long likeGained) {
        this.likeGained = likeGained;
    }

    public Long getStatusID() {
        return statusID;
    }

    public void setStatusID(Long statusID) {
        this.statusID = statusID;
    }

    /** To-one relationship, resolved on first access. */
    public Status getStatus() {
        // For example, with statusID 5 the first call loads Status 5 and records 5. Later calls
        // return the cache until setStatusID(7) makes the keys differ, and the next call then
        // loads Status 7. With a null statusID the recorded key stays null, so every call goes
        // back to the DAO.
        if (status__resolvedKey == null || !status__resolvedKey.equals(statusID)) {
            if (daoSession == null) {
                // Thrown only when a load is needed. A cache already set by setStatus for the
                // current statusID is returned even without a session.
                throw new DaoException("Entity is detached from DAO context");
            }
            StatusDao targetDao = daoSession.getStatusDao();
            status = targetDao.load(statusID);
            status__resolvedKey = statusID;
        }
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        // Copies the target's id and marks it resolved, so the next getStatus returns this object
        // without a load. A Status with a null id clears the link.
        statusID = status == null ? null : status.getStatusID();
        status__resolvedKey = statusID;
    }

}
