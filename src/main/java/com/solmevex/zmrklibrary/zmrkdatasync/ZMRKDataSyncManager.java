package com.solmevex.zmrklibrary.zmrkdatasync;

import java.util.HashMap;

/**
 * A sync manager: runs a sync through its data request and is told how each request ended.
 */
public interface ZMRKDataSyncManager extends ZMRKDataRequestDelegate {
	ZMRKDataRequest getDataRequest();

	void setDataRequest(ZMRKDataRequest dataRequest);

	String getMacAddress();

	void sync();

	void handleService(String service, HashMap<String, Object> filterParams);

	boolean getShouldAuthenticate();

	void setShouldAuthenticate(boolean shouldAuthenticate);

	int getDownloadBatchSize();

	void setDownloadBatchSize(int downloadBatchSize);

	int getUploadBatchSize();

	void setUploadBatchSize(int uploadBatchSize);

	String getAppVersion();

	void setAppVersion(String appVersion);
}
