/*
 * Link record that joins a station ID to a promotion ID, with its own id and a deletion flag. It
 * has no relation lookup of its own.
 */
package com.solmevex.caltexstationlocator;

public class Station__Promotion {

    private Long id;
    private Long stationID;
    private Long promotionID;
    /**
     * Integer rather than int, so an unset flag reads as null, and unboxing it into an int would
     * throw.
     */
    private Integer isdeleted;

    public Station__Promotion() {
    }

    /**
     * Leaves stationID, promotionID and isdeleted null.
     */
    public Station__Promotion(Long id) {
        this.id = id;
    }

    public Station__Promotion(Long id, Long stationID, Long promotionID, Integer isdeleted) {
        this.id = id;
        this.stationID = stationID;
        this.promotionID = promotionID;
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

    public Long getPromotionID() {
        return promotionID;
    }

    public void setPromotionID(Long promotionID) {
        this.promotionID = promotionID;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

}
