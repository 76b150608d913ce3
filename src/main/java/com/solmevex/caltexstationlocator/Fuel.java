/*
 * Holds one row of the FUEL table: a fuel's name, image, sort position, delete flag and owning
 * country id. fuelImageOld is excluded from downloads by EntityDataSource, so it keeps what the
 * device writes. The DAO hands in its session through __setDaoSession. From then on update()
 * writes the object back through FuelDao, and setZMRKAdminCountry keeps the cached country object
 * and countryID in step.
 */
package com.solmevex.caltexstationlocator;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/** 
 * Entity mapped to table FUEL.
 */
public class Fuel implements Serializable {

    private Long fuelID;
    private String fuelName;
    private String fuelImage;
    /**
     * Listed by EntityDataSource as excluded from download, so a sync leaves the value stored on
     * the device.
     */
    private String fuelImageOld;
    private int isdeleted;
    private int sortID;
    /**
     * setCountryID changes only this id and leaves zMRKAdminCountry as it was. Only
     * setZMRKAdminCountry updates both at once.
     */
    private Long countryID;

    /** Used for active entity operations. */
    private transient FuelDao myDao;

    /**
     * Not transient, so it is serialized along with the Fuel. The only way to set it is
     * setZMRKAdminCountry.
     */
    private ZMRKAdminCountry zMRKAdminCountry;


    public Fuel() {
    }

    /**
     * Sets only the column fields. myDao and zMRKAdminCountry stay null until a session is
     * attached or a country is set.
     */
    public Fuel(Long fuelID, String fuelName, String fuelImage, String fuelImageOld, int isdeleted, int sortID, Long countryID) {
        this.fuelID = fuelID;
        this.fuelName = fuelName;
        this.fuelImage = fuelImage;
        this.fuelImageOld = fuelImageOld;
        this.isdeleted = isdeleted;
        this.sortID = sortID;
        this.countryID = countryID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity, and update() then throws.
        myDao = daoSession != null ? daoSession.getFuelDao() : null;
    }

    public Long getFuelID() {
        return fuelID;
    }

    public void setFuelID(Long fuelID) {
        this.fuelID = fuelID;
    }

    public String getFuelName() {
        return fuelName;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }

    public String getFuelImage() {
        return fuelImage;
    }

    public void setFuelImage(String fuelImage) {
        this.fuelImage = fuelImage;
    }

    public String getFuelImageOld() {
        return fuelImageOld;
    }

    public void setFuelImageOld(String fuelImageOld) {
        this.fuelImageOld = fuelImageOld;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public int getSortID() {
        return sortID;
    }

    public void setSortID(int sortID) {
        this.sortID = sortID;
    }

    public Long getCountryID() {
        return countryID;
    }

    public void setCountryID(Long countryID) {
        this.countryID = countryID;
    }

    /** Keeps countryID in step with the object; null clears both. */
    public void setZMRKAdminCountry(ZMRKAdminCountry zMRKAdminCountry) {
        this.zMRKAdminCountry = zMRKAdminCountry;
        // For example, a country whose getCountryID is 7 sets countryID to 7, and null sets both
        // fields to null.
        countryID = zMRKAdminCountry == null ? null : zMRKAdminCountry.getCountryID();
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // myDao is transient, so a Fuel that was deserialized or built directly is detached until
        // __setDaoSession runs.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

}
