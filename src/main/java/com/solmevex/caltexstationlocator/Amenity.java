/*
 * greenDAO entity for one row of the AMENITY table, with a to-one link to a ZMRKAdminCountry
 * through countryID. AmenityDao builds instances from cursor rows and, when attaching them, calls
 * __setDaoSession. That session is what enables the country lookup and the delete/update/refresh
 * shortcuts. An instance made with new and never attached stays detached, so those calls throw
 * DaoException.
 */
package com.solmevex.caltexstationlocator;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/** 
 * Entity mapped to table AMENITY.
 */
public class Amenity implements Serializable {

    private Long amenityID;
    private String amenityName;
    /**
     * These three ints map to NOT NULL columns, so an unset value is stored as 0 rather than NULL.
     */
    private int isdeleted;
    private int sortID;
    private int lubeOilChange;
    private Long countryID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AmenityDao myDao;

    private ZMRKAdminCountry zMRKAdminCountry;
    /**
     * Holds the countryID that the cached zMRKAdminCountry was loaded for, so the getter can tell
     * when countryID has changed since.
     */
    private Long zMRKAdminCountry__resolvedKey;


    public Amenity() {
    }

    public Amenity(Long amenityID) {
        this.amenityID = amenityID;
    }

    public Amenity(Long amenityID, String amenityName, int isdeleted, int sortID, int lubeOilChange, Long countryID) {
        this.amenityID = amenityID;
        this.amenityName = amenityName;
        this.isdeleted = isdeleted;
        this.sortID = sortID;
        this.lubeOilChange = lubeOilChange;
        this.countryID = countryID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw instead
        // of running against a stale DAO.
        myDao = daoSession != null ? daoSession.getAmenityDao() : null;
    }

    public Long getAmenityID() {
        return amenityID;
    }

    public void setAmenityID(Long amenityID) {
        this.amenityID = amenityID;
    }

    public String getAmenityName() {
        return amenityName;
    }

    public void setAmenityName(String amenityName) {
        this.amenityName = amenityName;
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

    public int getLubeOilChange() {
        return lubeOilChange;
    }

    public void setLubeOilChange(int lubeOilChange) {
        this.lubeOilChange = lubeOilChange;
    }

    public Long getCountryID() {
        return countryID;
    }

    public void setCountryID(Long countryID) {
        this.countryID = countryID;
    }

    /** To-one relationship, resolved on first access. */
    public ZMRKAdminCountry getZMRKAdminCountry() {
        // Reloads when nothing has been resolved yet or countryID has changed. For example, after
        // loading country 5 and then calling setCountryID(7), the next call loads country 7. While
        // countryID is null the resolved key stays null, so every call goes back to the DAO.
        if (zMRKAdminCountry__resolvedKey == null || !zMRKAdminCountry__resolvedKey.equals(countryID)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ZMRKAdminCountryDao targetDao = daoSession.getZMRKAdminCountryDao();
            zMRKAdminCountry = targetDao.load(countryID);
            zMRKAdminCountry__resolvedKey = countryID;
        }
        return zMRKAdminCountry;
    }

    public void setZMRKAdminCountry(ZMRKAdminCountry zMRKAdminCountry) {
        this.zMRKAdminCountry = zMRKAdminCountry;
        // Keeps the foreign key in step with the object and marks it resolved, so the getter
        // returns this object without a database load. Passing null clears countryID as well.
        countryID = zMRKAdminCountry == null ? null : zMRKAdminCountry.getCountryID();
        zMRKAdminCountry__resolvedKey = countryID;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity that was never loaded through or
        // attached to a session fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
