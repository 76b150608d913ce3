/*
 * Plain data holder for one row of the ZMRKCORE_DATA_QUEUE_OBJECT table, filled and read by
 * ZMRKCoreDataQueueObjectDao. Every field is a boxed type so that a SQL NULL column maps to null
 * rather than 0.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

public class ZMRKCoreDataQueueObject {

	/**
	 * Primary key; stays null on a new object until the DAO inserts it and writes back the row id
	 * SQLite assigned.
	 */
	private Long objectID;
    private Integer appIndex;
    private String data;
    private Integer modifiedIndex;

    public ZMRKCoreDataQueueObject() {
    }

    public ZMRKCoreDataQueueObject(Long objectID) {
        this.objectID = objectID;
    }

    public ZMRKCoreDataQueueObject(Long objectID, Integer appIndex, String data, Integer modifiedIndex) {
        this.objectID = objectID;
        this.appIndex = appIndex;
        this.data = data;
        this.modifiedIndex = modifiedIndex;
    }

    public Long getObjectID() {
        return objectID;
    }

    public void setObjectID(Long objectID) {
        this.objectID = objectID;
    }

    public Integer getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(Integer appIndex) {
        this.appIndex = appIndex;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getModifiedIndex() {
        return modifiedIndex;
    }

    public void setModifiedIndex(Integer modifiedIndex) {
        this.modifiedIndex = modifiedIndex;
    }
}
