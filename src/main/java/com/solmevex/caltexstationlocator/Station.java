/*
 * Holds one row of the STATION table in plain fields, filled either through the full constructor
 * or through the setters, both of which StationDao uses when reading a cursor. The two relation
 * getters load a country or a feedback through the DaoSession that StationDao attaches. Each
 * caches its result together with the key it was loaded for, so changing countryID or feedbackID
 * makes the next call load again. A Station built by hand or deserialised has no session, because
 * that field is transient, so those getters throw unless the relation is already cached for the
 * current key.
 */
package com.solmevex.caltexstationlocator;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/** 
 * Entity mapped to table STATION. The key is a primitive long, since callers compare station IDs
 * with ==.
 */
public class Station implements Serializable {
    /**
     * Primary key of the row; a Station from the no-argument constructor has ID 0 until it is set
     * or assigned on insert.
     */
    private long stationID;
    private String stationName;
    private String street;
    private String city;
    private String state;
    private String postalCode;
    private String phoneNumber;
    private String email;
    private String website;
    private String openingHours;
    private String metaKeywords;
    private String stationImage;
    /**
     * Stored as float and read back with getFloat, so coordinates keep only float precision even
     * though the column is REAL.
     */
    private float latitude;
    private float longitude;
    /**
     * Persisted like the other columns: bindValues writes it, so whatever value is set here is
     * saved with the row.
     */
    private float distanceFromUser;
    /**
     * These four are plain ints in NOT NULL columns, bound with bindLong and read with getInt; an
     * unset one is saved as 0.
     */
    private int isSpecialStation;
    private int isFavourite;
    private int status;
    private int isdeleted;
    /**
     * Boxed so that null can mean no linked row; both columns are nullable, and the relation
     * getters load by these values.
     */
    private Long countryID;
    private Long feedbackID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached country, valid only while zMRKAdminCountry__resolvedKey equals countryID.
     */
    private ZMRKAdminCountry zMRKAdminCountry;
    /**
     * The countryID that the cached country was loaded for; null means nothing is cached yet.
     */
    private Long zMRKAdminCountry__resolvedKey;

    /**
     * Cached feedback, valid only while feedback__resolvedKey equals feedbackID.
     */
    private Feedback feedback;
    private Long feedback__resolvedKey;


    /**
     * Leaves every field at its default: ID and numbers 0, strings and both links null, and no
     * session.
     */
    public Station() {
    }

    /**
     * Parameters follow the column order 0 to 20 of StationDao, which is the order in which
     * readEntity passes cursor values.
     */
    public Station(long stationID, String stationName, String street, String city, String state, String postalCode, String phoneNumber, String email, String website, String openingHours, String metaKeywords, String stationImage, float latitude, float longitude, float distanceFromUser, int isSpecialStation, int isFavourite, int status, int isdeleted, Long countryID, Long feedbackID) {
        this.stationID = stationID;
        this.stationName = stationName;
        this.street = street;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.website = website;
        this.openingHours = openingHours;
        this.metaKeywords = metaKeywords;
        this.stationImage = stationImage;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distanceFromUser = distanceFromUser;
        this.isSpecialStation = isSpecialStation;
        this.isFavourite = isFavourite;
        this.status = status;
        this.isdeleted = isdeleted;
        this.countryID = countryID;
        this.feedbackID = feedbackID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by StationDao.attachEntity when the entity is attached, and needed by both relation
        // getters.
        this.daoSession = daoSession;
    }

    public long getStationID() {
        return stationID;
    }

    public void setStationID(long stationID) {
        this.stationID = stationID;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getMetaKeywords() {
        return metaKeywords;
    }

    public void setMetaKeywords(String metaKeywords) {
        this.metaKeywords = metaKeywords;
    }

    public String getStationImage() {
        return stationImage;
    }

    public void setStationImage(String stationImage) {
        this.stationImage = stationImage;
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

    public float getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(float distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    public int getIsSpecialStation() {
        return isSpecialStation;
    }

    public void setIsSpecialStation(int isSpecialStation) {
        this.isSpecialStation = isSpecialStation;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public Long getCountryID() {
        return countryID;
    }

    public void setCountryID(Long countryID) {
        this.countryID = countryID;
    }

    public Long getFeedbackID() {
        return feedbackID;
    }

    public void setFeedbackID(Long feedbackID) {
        this.feedbackID = feedbackID;
    }

    /** To-one relationship, resolved on first access. */
    public ZMRKAdminCountry getZMRKAdminCountry() {
        // Loads when nothing is cached or the key moved: for example, cached for country 3 with
        // countryID now 5 reloads. With countryID null the cache never counts as filled, so each
        // call reaches the DAO and needs a session.
        if (zMRKAdminCountry__resolvedKey == null || !zMRKAdminCountry__resolvedKey.equals(countryID)) {
            if (daoSession == null) {
                // Reached for a Station created with a constructor or deserialised, since neither
                // has a session.
                throw new DaoException("Entity is detached from DAO context");
            }
            ZMRKAdminCountryDao targetDao = daoSession.getZMRKAdminCountryDao();
            zMRKAdminCountry = targetDao.load(countryID);
            // Recorded after the load, so a load that throws leaves the cache marked as unfilled.
            zMRKAdminCountry__resolvedKey = countryID;
        }
        return zMRKAdminCountry;
    }

    /** To-one relationship, resolved on first access. Null while no feedback was given. */
    public Feedback getFeedback() {
        // Same rule as the country: it reloads whenever feedbackID differs from the key the cache
        // was filled for.
        if (feedback__resolvedKey == null || !feedback__resolvedKey.equals(feedbackID)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedbackDao targetDao = daoSession.getFeedbackDao();
            feedback = targetDao.load(feedbackID);
            feedback__resolvedKey = feedbackID;
        }
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
        // Keeps feedbackID in step with the object, so the row saved next points at this feedback.
        feedbackID = feedback == null ? null : feedback.getFeedbackID();
        // Marks the cache filled, so getFeedback returns this object without a DAO call, even when
        // detached. A null feedback leaves the key null, so the next getFeedback goes to the DAO.
        feedback__resolvedKey = feedbackID;
    }

}
