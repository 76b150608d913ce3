package com.solmevex.zmrklibrary.zmrkdatasync;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data sync. One run sends the queued rows and the ServerRecordLastModifiedTime mark to the
 * ZMRKWSSync service, which keeps the rows and answers with the records changed since the mark
 * and a new mark. The records are written through the core data manager, then the mark is stored
 * and the rows sent are taken off the queue. Every run ends with syncFinish on the main thread,
 * whether it succeeded or not.
 *
 * Request: {"DeviceID", "DeviceOS", "Version", "ServerRecordLastModifiedTime", "List": [queued
 * rows]}. Reply: {"Result": "0", "ServiceName": "ZMRKWSSync", "ServerRecordLastModifiedTime",
 * "List": [{"tableName", "entityID", "entityIDValue", attributes...}]}.
 */
public class ZMRKBasicDataSyncManager implements ZMRKDataSyncManager {
	public static final String SYNC_SERVICE = "ZMRKWSSync";
	public static final String SERVER_RECORD_LAST_MODIFIED_TIME = "ServerRecordLastModifiedTime";

	private static ZMRKBasicDataSyncManager sharedInstance = null;

	private Context context;
	private ZMRKDataRequest dataRequest;
	private ZMRKDataSyncDelegate dataSyncDelegate;
	private ZMRKCoreDataManager coreDataManager;
	private boolean shouldAuthenticate;
	private int downloadBatchSize;
	private int uploadBatchSize;
	private String appVersion;

	// Only the main thread touches these. A sync asked for while one runs is started when that
	// one ends, so two runs never share the queue rows.
	private boolean isSyncing = false;
	private boolean shouldSyncAgain = false;
	private List<ZMRKCoreDataQueueObject> sentQueueObjects = new ArrayList<ZMRKCoreDataQueueObject>();

	public static ZMRKBasicDataSyncManager getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ZMRKBasicDataSyncManager();
		}
		return sharedInstance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDataSyncDelegate(ZMRKDataSyncDelegate dataSyncDelegate) {
		this.dataSyncDelegate = dataSyncDelegate;
	}

	public void setCoreDataManager(ZMRKCoreDataManager coreDataManager) {
		this.coreDataManager = coreDataManager;
	}

	@Override
	public ZMRKDataRequest getDataRequest() {
		return dataRequest;
	}

	@Override
	public void setDataRequest(ZMRKDataRequest dataRequest) {
		this.dataRequest = dataRequest;
	}

	/**
	 * The device's id from the telephony service, the same id the app's own services send.
	 */
	@Override
	public String getMacAddress() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	/**
	 * Call on the main thread. The request goes out on the data request's thread.
	 */
	@Override
	public void sync() {
		if (isSyncing) {
			shouldSyncAgain = true;
			return;
		}
		isSyncing = true;
		try {
			JSONArray list = new JSONArray();
			sentQueueObjects.clear();
			List<?> queueObjects = coreDataManager.getAllEntities("ZMRKCoreDataQueueObject", "objectID", true);
			for (Object row : queueObjects) {
				ZMRKCoreDataQueueObject queueObject = (ZMRKCoreDataQueueObject) row;
				list.put(new JSONObject(queueObject.getData()));
				sentQueueObjects.add(queueObject);
			}

			JSONObject data = new JSONObject();
			data.put("DeviceID", getMacAddress());
			data.put("DeviceOS", "Android");
			data.put("Version", "1.0");
			data.put(SERVER_RECORD_LAST_MODIFIED_TIME, ZMRKApplicationVariables.retrieveVariable(context, SERVER_RECORD_LAST_MODIFIED_TIME));
			data.put("List", list);
			dataRequest.requestData(SYNC_SERVICE, data, ZMRKDataRequestQueue.QueuePriority.QUEUE_PRIORITY_HIGH, null);
		}
		catch (Exception e) {
			e.printStackTrace();
			finishSync();
		}
	}

	/**
	 * This manager runs no service on request: the sync starts through sync().
	 */
	@Override
	public void handleService(String service, HashMap<String, Object> filterParams) {
	}

	/**
	 * The reply of a sync, reached by name through the analytics decorator, on the main thread.
	 */
	public void handleZMRKWSSync(JSONObject response) {
		try {
			JSONArray list = response.getJSONArray("List");
			for (int i = 0; i < list.length(); i++) {
				JSONObject record = list.getJSONObject(i);
				String tableName = record.getString("tableName");
				String entityID = record.getString("entityID");

				HashMap<String, Object> attributes = new HashMap<String, Object>();
				Iterator<?> keys = record.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					attributes.put(key, record.isNull(key) ? null : record.get(key));
				}
				attributes.remove("tableName");
				attributes.remove("entityID");
				attributes.remove("entityIDValue");
				for (String excludedAttribute : coreDataManager.getListExcludedAttributeForEntity(tableName)) {
					attributes.remove(excludedAttribute);
				}
				coreDataManager.createOrUpdateEntityWithNameAndAttributes(tableName, attributes, entityID);
			}

			ZMRKApplicationVariables.storeVariable(context, SERVER_RECORD_LAST_MODIFIED_TIME, response.getString(SERVER_RECORD_LAST_MODIFIED_TIME));
			for (ZMRKCoreDataQueueObject queueObject : sentQueueObjects) {
				coreDataManager.deleteEntity("ZMRKCoreDataQueueObject", queueObject);
			}
		}
		catch (Exception e) {
			// A thrown handler would leave the run open, so every failure ends here.
			e.printStackTrace();
		}
		finishSync();
	}

	@Override
	public void handleDataRequestSuccessful(ZMRKDataRequestQueueObject requestObject, JSONObject responseDict) {
		// Successes reach handleZMRKWSSync by name instead.
	}

	@Override
	public void handleDataRequestFailed(ZMRKDataRequestQueueObject requestObject, String error) {
		if (requestObject.getServiceName().equals(SYNC_SERVICE)) {
			finishSync();
		}
	}

	@Override
	public void handleDataRequestCancelled(ZMRKDataRequestQueueObject requestObject) {
		if (requestObject.getServiceName().equals(SYNC_SERVICE)) {
			finishSync();
		}
	}

	// The queue rows of a failed run stay for the next one.
	private void finishSync() {
		isSyncing = false;
		if (dataSyncDelegate != null) {
			dataSyncDelegate.syncFinish();
		}
		if (shouldSyncAgain) {
			shouldSyncAgain = false;
			sync();
		}
	}

	@Override
	public boolean getShouldAuthenticate() {
		return shouldAuthenticate;
	}

	@Override
	public void setShouldAuthenticate(boolean shouldAuthenticate) {
		this.shouldAuthenticate = shouldAuthenticate;
	}

	@Override
	public int getDownloadBatchSize() {
		return downloadBatchSize;
	}

	@Override
	public void setDownloadBatchSize(int downloadBatchSize) {
		this.downloadBatchSize = downloadBatchSize;
	}

	@Override
	public int getUploadBatchSize() {
		return uploadBatchSize;
	}

	@Override
	public void setUploadBatchSize(int uploadBatchSize) {
		this.uploadBatchSize = uploadBatchSize;
	}

	@Override
	public String getAppVersion() {
		return appVersion;
	}

	@Override
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
