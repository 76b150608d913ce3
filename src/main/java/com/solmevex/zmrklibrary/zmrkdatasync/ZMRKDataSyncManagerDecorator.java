/*
 * Base for decorators of a sync manager: every getter, setter, action and request callback is
 * forwarded unchanged to the manager given to the constructor. Subclasses override only the calls
 * they want to change. The wrapped manager keeps all the state, so settings written through the
 * decorator can be read back from the inner object, and the reverse.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ZMRKDataSyncManagerDecorator implements ZMRKDataSyncManager {
    /**
     * Target of every forwarded call; it is protected so subclasses can call it directly. It is
     * never null-checked, so a null here fails with a NullPointerException on the first forwarded
     * call.
     */
    protected ZMRKDataSyncManager dataSyncManager;


    public ZMRKDataSyncManagerDecorator(ZMRKDataSyncManager _dataSyncManager) {
        this.dataSyncManager = _dataSyncManager;
    }

    @Override
    public ZMRKDataRequest getDataRequest() {
        return dataSyncManager.getDataRequest();
    }

    @Override
    public void setDataRequest(ZMRKDataRequest dataRequest) {
        dataSyncManager.setDataRequest(dataRequest);
    }

    @Override
    public String getMacAddress() {

        return dataSyncManager.getMacAddress();
    }

    @Override
    public void sync() {
        dataSyncManager.sync();
    }

    @Override
    public void handleService(String service, HashMap<String, Object> filterParams) {

        dataSyncManager.handleService(service, filterParams);
    }

    @Override
    public boolean getShouldAuthenticate() {
        return dataSyncManager.getShouldAuthenticate();
    }

    @Override
    public void setShouldAuthenticate(boolean _shouldAuthenticate) {
        dataSyncManager.setShouldAuthenticate(_shouldAuthenticate);
    }

    @Override
    public int getDownloadBatchSize() {
        return dataSyncManager.getDownloadBatchSize();
    }

    @Override
    public void setDownloadBatchSize(int _downloadBatchSize) {
        dataSyncManager.setDownloadBatchSize(_downloadBatchSize);
    }

    @Override
    public int getUploadBatchSize() {
        return dataSyncManager.getUploadBatchSize();
    }

    @Override
    public void setUploadBatchSize(int _uploadBatchSize) {
        dataSyncManager.setUploadBatchSize(_uploadBatchSize);
    }

    /**
     * The app's version
     */
    @Override
    public String getAppVersion() {
        return dataSyncManager.getAppVersion();
    }

    @Override
    public void setAppVersion(String _appVersion) {
        dataSyncManager.setAppVersion(_appVersion);
    }

    /**
     * Request-outcome callbacks go straight to the inner manager, so a subclass sees them only by
     * overriding these three methods.
     */
    @Override
    public void handleDataRequestCancelled(ZMRKDataRequestQueueObject requestObject) {

        dataSyncManager.handleDataRequestCancelled(requestObject);
    }

    @Override
    public void handleDataRequestFailed(ZMRKDataRequestQueueObject requestObject, String error) {

        dataSyncManager.handleDataRequestFailed(requestObject, error);
    }

    @Override
    public void handleDataRequestSuccessful(ZMRKDataRequestQueueObject requestObject, JSONObject responseDict) {

        dataSyncManager.handleDataRequestSuccessful(requestObject, responseDict);
    }
}
