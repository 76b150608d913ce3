/*
 * Mutable holder that pairs a service name with its JSON request parameters and an optional
 * delegate; the request delegate callbacks receive such an object back.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

import org.json.JSONObject;

public class ZMRKDataRequestQueueObject {
    /**
     * Read and written through getServiceName and setServiceName.
     */
    private String serviceToCall;
    /**
     * Contains the data for a dataRequest.
     */
    private JSONObject dataParameters;
    /**
     * The delegate to notify.
     */
    private ZMRKDataRequestDelegate delegate;

    /**
     * Starts with no delegate; the service name and data also stay null until their setters are
     * called.
     */
    public ZMRKDataRequestQueueObject() {
        this.delegate = null;
    }

    public String getServiceName() {

        return this.serviceToCall;
    }

    public void setServiceName(String _serviceName) {
        this.serviceToCall = _serviceName;
    }

    public JSONObject getData() {

        return this.dataParameters;
    }

    public void setData(JSONObject _data) {
        this.dataParameters = _data;
    }

    public ZMRKDataRequestDelegate getDelegate() {

        return this.delegate;
    }

    public void setDelegate(ZMRKDataRequestDelegate datadelegate) {
        this.delegate = datadelegate;
    }
}
