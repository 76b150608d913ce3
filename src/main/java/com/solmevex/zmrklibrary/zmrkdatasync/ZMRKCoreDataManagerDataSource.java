package com.solmevex.zmrklibrary.zmrkdatasync;

import java.util.List;

/**
 * Supplies per-entity attribute name lists that decide which fields are sent on upload and which
 * are left out on download.
 */
public interface ZMRKCoreDataManagerDataSource {
    /**
     * Returns the name of all attributes that need to be uploaded for an object.
     * @param entityName the entity name to get attributes for
     * @return a list of attribute names to upload for the entity
     */
    List<String> getAttributesToUploadForEntity(String entityName);

    /**
     * Returns the name of all attributes that should be excluded when
     * downloading for an object.
     * @param entityName the entity name to get attributes for
     * @return a list of attribute names excluded from downloads for the entity
     */
    List<String> getAttributesToExcludeForDownloadForEntity(String entityName);
}
