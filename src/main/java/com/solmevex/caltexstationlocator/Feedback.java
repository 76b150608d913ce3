/*
 * A serializable record of one piece of feedback that a device gives on a station: the feedback
 * text, an integer rating and the time it was written. FeedbackDao copies its six fields to and
 * from the FEEDBACK table in constructor order, and EntityDataSource names all six for upload.
 */
package com.solmevex.caltexstationlocator;

import java.io.Serializable;

/** 
 * Entity mapped to table FEEDBACK. timeStamp is the GMT time text of Utility.getCurrentTimeInGMT.
 */
public class Feedback implements Serializable {

    /**
     * Null until the row is inserted; FeedbackDao.updateKeyAfterInsert then writes the new SQLite
     * row id back here.
     */
    private Long feedbackID;
    private String deviceID;
    private Long stationID;
    private String feedbackText;
    /**
     * A primitive, so it is never null: 0 unless set, and it goes into a NOT NULL column.
     */
    private int rating;
    private String timeStamp;


    public Feedback() {
    }

    /**
     * Parameter order matches column order, which FeedbackDao.readEntity relies on when it builds
     * the object from a cursor.
     */
    public Feedback(Long feedbackID, String deviceID, Long stationID, String feedbackText, int rating, String timeStamp) {
        this.feedbackID = feedbackID;
        this.deviceID = deviceID;
        this.stationID = stationID;
        this.feedbackText = feedbackText;
        this.rating = rating;
        this.timeStamp = timeStamp;
    }

    public Long getFeedbackID() {
        return feedbackID;
    }

    public void setFeedbackID(Long feedbackID) {
        this.feedbackID = feedbackID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public Long getStationID() {
        return stationID;
    }

    public void setStationID(Long stationID) {
        this.stationID = stationID;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

}
