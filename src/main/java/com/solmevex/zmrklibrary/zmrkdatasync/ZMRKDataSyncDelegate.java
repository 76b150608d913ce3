/*
 * Single callback that signals a sync run has finished.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

public interface ZMRKDataSyncDelegate {
    void syncFinish();
}
