/*
 * Plain data object that pairs a station ID with a fuel ID, keyed by its own id and carrying a
 * deletion flag.
 */
package com.solmevex.caltexstationlocator;

public class Station__Fuel {

    private Long id;
    private Long stationID;
    private Long fuelID;
    /**
     * All four fields are boxed and start as null, so readers must check each one before unboxing.
     */
    private Integer isdeleted;

    public Station__Fuel() {
    }

    public Station__Fuel(Long id) {
        this.id = id;
    }

    /**
     * Sets every field directly; no value is checked or defaulted.
     */
    public Station__Fuel(Long id, Long stationID, Long fuelID, Integer isdeleted) {
        this.id = id;
        this.stationID = stationID;
        this.fuelID = fuelID;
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

    public Long getFuelID() {
        return fuelID;
    }

    public void setFuelID(Long fuelID) {
        this.fuelID = fuelID;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

}
