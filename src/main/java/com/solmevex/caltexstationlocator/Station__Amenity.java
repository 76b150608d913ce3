/*
 * Plain holder for one row that ties a station ID to an amenity ID under its own id, plus a
 * deletion flag. It has no session or DAO link.
 */
package com.solmevex.caltexstationlocator;

public class Station__Amenity {

    private Long id;
    private Long stationID;
    private Long amenityID;
    /**
     * Boxed Integer, so this flag may be null, as may every ID field.
     */
    private Integer isdeleted;

    public Station__Amenity() {
    }

    /**
     * Only the id is set; stationID, amenityID and isdeleted stay null.
     */
    public Station__Amenity(Long id) {
        this.id = id;
    }

    public Station__Amenity(Long id, Long stationID, Long amenityID, Integer isdeleted) {
        this.id = id;
        this.stationID = stationID;
        this.amenityID = amenityID;
        this.isdeleted = isdeleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStationID() {
        return stationID;
    }

    public void setStationID(Long stationID) {
        this.stationID = stationID;
    }

    public Long getAmenityID() {
        return amenityID;
    }

    public void setAmenityID(Long amenityID) {
        this.amenityID = amenityID;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

}
