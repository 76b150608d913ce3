/*
 * Callbacks through which a queued data request reports its outcome: success with a JSON response,
 * failure with an error message, or cancellation.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

import org.json.JSONObject;

public interface ZMRKDataRequestDelegate {
    void handleDataRequestSuccessful(ZMRKDataRequestQueueObject requestObject, JSONObject responseDict);

    void handleDataRequestFailed(ZMRKDataRequestQueueObject requestObject, String error);

    void handleDataRequestCancelled(ZMRKDataRequestQueueObject requestObject);
}
