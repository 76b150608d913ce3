/*
 * Serializable country row with a numeric key, code, name, network code and deletion flag. Unlike
 * Promotion it keeps no session, so it has no delete, update or refresh of its own.
 */
package com.solmevex.caltexstationlocator;

import java.io.Serializable;

public class ZMRKAdminCountry implements Serializable {

    /**
     * The key that Promotion copies into its countryID in setZMRKAdminCountry and passes to the
     * DAO load when resolving its country.
     */
    private Long countryID;
    private String countryCode;
    private String countryName;
    private String countryNetworkCode;
    /**
     * Primitive int, so a new object reads 0 until set.
     */
    private int isdeleted;

    // KEEP INCLUDES - put your custom includes here
    // KEEP INCLUDES END

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public ZMRKAdminCountry() {
    }

    /**
     * Sets only the key; the text fields stay null and isdeleted stays 0.
     */
    public ZMRKAdminCountry(Long countryID) {
        this.countryID = countryID;
    }

    /**
     * Fills every field; no argument is checked.
     */
    public ZMRKAdminCountry(Long countryID, String countryCode, String countryName, String countryNetworkCode, int isdeleted) {
        this.countryID = countryID;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.countryNetworkCode = countryNetworkCode;
        this.isdeleted = isdeleted;
    }

    public Long getCountryID() {
        return countryID;
    }

    public void setCountryID(Long countryID) {
        this.countryID = countryID;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNetworkCode() {
        return countryNetworkCode;
    }

    public void setCountryNetworkCode(String countryNetworkCode) {
        this.countryNetworkCode = countryNetworkCode;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
