/*
 * A bound service that forwards sync and analytics uploads to an analytics sync manager. Clients
 * bind, take the service from the binder's getService, and must call setDataSyncManager before
 * sync or uploadAnalytics, since the field starts null.
 */
package com.solmevex.zmrklibrary.zmrkanalytics;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataSyncManager;

public class ZMRKAnalyticsDataSyncService extends Service
{
    private ZMRKAnalyticsDataSyncManager analyticsDataSyncManager;
    
    private final IBinder mBinder = new ZMRKAnalyticsDataSyncServiceBinder();
    
    public ZMRKDataSyncManager getDataSyncManager() {
        return this.analyticsDataSyncManager;
    }

    public void setDataSyncManager(ZMRKAnalyticsDataSyncManager dataSyncManager) {
        this.analyticsDataSyncManager = dataSyncManager;
    }
    
    @Override
    public IBinder onBind(Intent i)
    {
        return mBinder;
    }
    
    @Override
    public void onCreate()
    {
        
    }
    
    public class ZMRKAnalyticsDataSyncServiceBinder extends Binder
    {
        public ZMRKAnalyticsDataSyncService getService()
        {
            return ZMRKAnalyticsDataSyncService.this;
        }
    }
    
    public void sync()
    {
        this.analyticsDataSyncManager.sync();
    }
    
    public void uploadAnalytics()
    {
    	// Passes null params, which reach the wrapped manager's handleService unchanged before the
    	// upload starts.
    	this.analyticsDataSyncManager.handleService(ZMRKAnalyticsDataSyncManager.ZMRK_ANALYTICS, null);
    }
}
