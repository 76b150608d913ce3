/*
 * Android bound service that gives clients a local Binder whose getService returns this instance,
 * through which they attach a ZMRKDataSyncManager and trigger sync. The manager is the service's
 * only shared state, and sync forwards straight to it, so setDataSyncManager must be called first.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ZMRKBasicDataSyncService extends Service {

	private final IBinder mBinder = new ZMRKDataSyncServiceBinder();
	private ZMRKDataSyncManager dataSyncManager;
	

	public ZMRKDataSyncManager getDataSyncManager() {
		return dataSyncManager;
	}

	public void setDataSyncManager(ZMRKDataSyncManager dataSyncManager) {
		this.dataSyncManager = dataSyncManager;
	}

	public class ZMRKDataSyncServiceBinder extends Binder {
		public ZMRKBasicDataSyncService getService() {
			return ZMRKBasicDataSyncService.this;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent i) {
		return mBinder;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
	}

	public void sync() {
		this.dataSyncManager.sync();
	}
}
