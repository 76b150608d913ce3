package com.solmevex.zmrklibrary.zmrkanalytics;

import android.view.View;

/**
 * Counts the click, then always calls afterAnalytics, the hook to override for the click's own
 * action.
 */
public class AnalyticsOnClickListener implements android.view.View.OnClickListener
{ 
	public void onClick(View view)
	{
		//for UI analytics
		int viewID = view.getId();
		
		// Views without an id are not counted but still reach afterAnalytics.
		if (viewID != View.NO_ID)
		{
			String viewIDStr = "" + viewID;
			
			ZMRKAnalyticsDataManager analyticsDataManager = ZMRKAnalyticsDataManager.getSharedInstance();
			analyticsDataManager.incrementUIInteraction(viewIDStr);
		}
		
		this.afterAnalytics(view);
	}
	
	public void afterAnalytics(View view)
	{
		return;
	}
}
