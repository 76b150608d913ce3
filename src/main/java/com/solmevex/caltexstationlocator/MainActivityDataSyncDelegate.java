/*
 * Declares one no-argument callback, dataSyncFinish, for implementers to provide.
 */
package com.solmevex.caltexstationlocator;

public interface MainActivityDataSyncDelegate {

    public void dataSyncFinish();

}
