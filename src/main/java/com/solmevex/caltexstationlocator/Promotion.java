/*
 * Holds one promotion row with a lazily loaded country relation. Once attached to a session, it
 * can delete, update or refresh itself through its PromotionDao. __setDaoSession must run before
 * delete, update, refresh, or a country lookup that needs a load; otherwise each throws
 * DaoException. The country object is cached together with the countryID it was loaded for, and
 * every getZMRKAdminCountry call compares that pair to decide whether to reload. The session and
 * DAO fields are transient, so a deserialized copy comes back detached, while a cached country,
 * itself Serializable, travels with it.
 */
package com.solmevex.caltexstationlocator;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class Promotion implements Serializable {

    private Long promotionID;
    private String promotionName;
    private int isdeleted;
    private int hasViewed;
    private int hasPopUp;
    private String promotionThumbnail;
    private String promotionThumbnailOld;
    private String promotionImage;
    private String promotionImageOld;
    private String timeZone;
    /**
     * Start and end are kept as strings, and PromotionComparable orders promotions by comparing
     * startDateTime as text.
     */
    private String startDateTime;
    private String endDateTime;
    private int status;
    private String passFileURL;
    private int lubeOilPromo;
    private String promotionBody;
    private String promotionTAndC;
    /**
     * Foreign key for the country relation. Changing it directly makes the next
     * getZMRKAdminCountry reload, because the cached key no longer matches.
     */
    private Long countryID;

    // KEEP INCLUDES - put your custom includes here
    // KEEP INCLUDES END

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient PromotionDao myDao;

    /**
     * Cached country object, valid only while zMRKAdminCountry__resolvedKey equals countryID.
     */
    private ZMRKAdminCountry zMRKAdminCountry;
    /**
     * The countryID value that zMRKAdminCountry was loaded or set for; null means nothing has been
     * resolved yet.
     */
    private Long zMRKAdminCountry__resolvedKey;


    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Promotion() {
    }

    public Promotion(Long promotionID) {
        this.promotionID = promotionID;
    }

    /**
     * Fills every column field but leaves the relation cache empty, so the first
     * getZMRKAdminCountry call goes to the database.
     */
    public Promotion(Long promotionID, String promotionName, int isdeleted, int hasViewed, int hasPopUp, String promotionThumbnail, String promotionThumbnailOld, String promotionImage, String promotionImageOld, String timeZone, String startDateTime, String endDateTime, int status, String passFileURL, int lubeOilPromo, String promotionBody, String promotionTAndC, Long countryID) {
        this.promotionID = promotionID;
        this.promotionName = promotionName;
        this.isdeleted = isdeleted;
        this.hasViewed = hasViewed;
        this.hasPopUp = hasPopUp;
        this.promotionThumbnail = promotionThumbnail;
        this.promotionThumbnailOld = promotionThumbnailOld;
        this.promotionImage = promotionImage;
        this.promotionImageOld = promotionImageOld;
        this.timeZone = timeZone;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.status = status;
        this.passFileURL = passFileURL;
        this.lubeOilPromo = lubeOilPromo;
        this.promotionBody = promotionBody;
        this.promotionTAndC = promotionTAndC;
        this.countryID = countryID;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is taken from the session, so the active-entity methods need no other setup;
        // passing null detaches both.
        myDao = daoSession != null ? daoSession.getPromotionDao() : null;
    }

    public Long getPromotionID() {
        return promotionID;
    }

    public void setPromotionID(Long promotionID) {
        this.promotionID = promotionID;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public int getHasViewed() {
        return hasViewed;
    }

    public void setHasViewed(int hasViewed) {
        this.hasViewed = hasViewed;
    }

    public int getHasPopUp() {
        return hasPopUp;
    }

    public void setHasPopUp(int hasPopUp) {
        this.hasPopUp = hasPopUp;
    }

    public String getPromotionThumbnail() {
        return promotionThumbnail;
    }

    public void setPromotionThumbnail(String promotionThumbnail) {
        this.promotionThumbnail = promotionThumbnail;
    }

    public String getPromotionThumbnailOld() {
        return promotionThumbnailOld;
    }

    public void setPromotionThumbnailOld(String promotionThumbnailOld) {
        this.promotionThumbnailOld = promotionThumbnailOld;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public void setPromotionImage(String promotionImage) {
        this.promotionImage = promotionImage;
    }

    public String getPromotionImageOld() {
        return promotionImageOld;
    }

    public void setPromotionImageOld(String promotionImageOld) {
        this.promotionImageOld = promotionImageOld;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPassFileURL() {
        return passFileURL;
    }

    public void setPassFileURL(String passFileURL) {
        this.passFileURL = passFileURL;
    }

    public int getLubeOilPromo() {
        return lubeOilPromo;
    }

    public void setLubeOilPromo(int lubeOilPromo) {
        this.lubeOilPromo = lubeOilPromo;
    }

    public String getPromotionBody() {
        return promotionBody;
    }

    public void setPromotionBody(String promotionBody) {
        this.promotionBody = promotionBody;
    }

    public String getPromotionTAndC() {
        return promotionTAndC;
    }

    public void setPromotionTAndC(String promotionTAndC) {
        this.promotionTAndC = promotionTAndC;
    }

    public Long getCountryID() {
        return countryID;
    }

    public void setCountryID(Long countryID) {
        this.countryID = countryID;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ZMRKAdminCountry getZMRKAdminCountry() {
        // Reloads when nothing is resolved yet or countryID has changed since the last load. For
        // example, after loading for 5 and then calling setCountryID(7), 5 differs from 7, so
        // country 7 is fetched. A null countryID keeps the cached key null, so every call goes
        // back to the DAO.
        if (zMRKAdminCountry__resolvedKey == null
                || !zMRKAdminCountry__resolvedKey.equals(countryID)) {
            // A session is required only when a load is needed; a cached, matching country is
            // returned even while detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ZMRKAdminCountryDao targetDao = daoSession.getZMRKAdminCountryDao();
            zMRKAdminCountry = targetDao.load(countryID);
            // Recording the key used lets later calls with the same countryID skip the load, even
            // when the load returned null.
            zMRKAdminCountry__resolvedKey = countryID;
        }
        return zMRKAdminCountry;
    }

    public void setZMRKAdminCountry(ZMRKAdminCountry zMRKAdminCountry) {
        this.zMRKAdminCountry = zMRKAdminCountry;
        // Keeps countryID in step with the object: a null country clears countryID, and otherwise
        // the country's getCountryID is copied.
        countryID = zMRKAdminCountry == null ? null : zMRKAdminCountry.getCountryID();
        // Marks the given object as resolved, so getZMRKAdminCountry returns it without a session.
        // With a null country the key is null, and the next get will try to load.
        zMRKAdminCountry__resolvedKey = countryID;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session, so a freshly constructed
        // or deserialized entity fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes this object's current field values to its stored row; delete's attachment rule
        // applies.
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields from the stored row; delete's attachment rule applies.
        myDao.refresh(this);
    }

}
