/*
 * Wraps another data sync manager: every service call goes to the wrapped manager, and the
 * analytics service also uploads recorded analytics. Each upload takes one snapshot of the
 * recorded data and clears the store, then resends that same snapshot on later calls until
 * handleZMRKWSAnalytics drops it. Successful responses are routed by reflection to a "handle"
 * method named after the service, looked up here first and then on the wrapped manager.
 */
package com.solmevex.zmrklibrary.zmrkanalytics;

import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataRequestQueue;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataRequestQueueObject;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataSyncManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataSyncManagerDecorator;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class ZMRKAnalyticsDataSyncManager extends ZMRKDataSyncManagerDecorator
{
	public static final String ZMRK_ANALYTICS = "ZMRKWSAnalytics";
	
	HashMap<String, String> analytics = null;

	private ZMRKAnalyticsDataManager analyticsDataManager = ZMRKAnalyticsDataManager.getSharedInstance();

	public ZMRKAnalyticsDataSyncManager(ZMRKDataSyncManager _dataSyncManager)
	{
		super(_dataSyncManager);
	}

	@Override
	public void handleService(String serviceName, HashMap<String, Object> params)
	{
		dataSyncManager.handleService(serviceName, params);

		if (serviceName.equals(ZMRK_ANALYTICS))
		{
			this.uploadAnalytics();
		}
	}

	private void uploadAnalytics()
	{
		// Only a fresh snapshot clears the store, so a retry before the response resends the old
		// data rather than an empty set.
		if (this.analytics == null)
		{
			this.analytics = this.analyticsDataManager.getAnalytics();
			
			this.analyticsDataManager.clearAll();
		}
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		JSONObject jsonAnalytics = new JSONObject(this.analytics);
		String macAddress = this.getMacAddress();
		String deviceOS = "Android";
		
		data.put("MacAddress", macAddress);
		data.put("DeviceOS", deviceOS);
		// The analytics map is nested as a JSON string, so the request carries Data as text, not
		// as an object.
		data.put("Data", jsonAnalytics.toString());
		
		JSONObject jsonObj = new JSONObject(data);
		this.getDataRequest().requestData(ZMRK_ANALYTICS, jsonObj, ZMRKDataRequestQueue.QueuePriority.QUEUE_PRIORITY_MEDIUM, null);
	}

	/* ws handlers */

	public void handleZMRKWSAnalytics(JSONObject response)
	{
		analytics = null;
	}
	
	// dispatches the response to "handle" + ServiceName, here or on the wrapped manager
	@Override
	public void handleDataRequestSuccessful(ZMRKDataRequestQueueObject requestObject, JSONObject response)
	{
		try
		{
			String serviceName = response.getString("ServiceName");
			// A ServiceName of "ZMRKWSAnalytics" calls handleZMRKWSAnalytics(response).
			String methodName = "handle" + serviceName;
			// getMethod finds only public methods, inherited ones included, that take exactly one
			// JSONObject.
			Method method = this.getClass().getMethod(methodName, JSONObject.class);
			method.invoke(this, response);

			if (requestObject.getDelegate() != null)
				requestObject.getDelegate().handleDataRequestSuccessful(requestObject, response);

		}
		catch (NoSuchMethodException e)
		{
			// Reached when this class has no such handler; the same name is then tried on the
			// wrapped manager.
			try
			{
				String serviceName = response.getString("ServiceName");
				String methodName = "handle" + serviceName;
				Method method = dataSyncManager.getClass().getMethod(methodName, JSONObject.class);
				method.invoke(dataSyncManager, response);

				if (requestObject != null && requestObject.getDelegate() != null)
					requestObject.getDelegate().handleDataRequestSuccessful(requestObject, response);

			}
			catch (Exception e1)
			{
				this.getDataRequest().cancelAllDataRequests();
				e1.printStackTrace();
			}
		}

		catch (Exception e)
		{
			// Also catches a missing ServiceName and an exception thrown inside a handler, and
			// then cancels every pending request.
			e.printStackTrace();
			this.getDataRequest().cancelAllDataRequests();
		}
	}
}
