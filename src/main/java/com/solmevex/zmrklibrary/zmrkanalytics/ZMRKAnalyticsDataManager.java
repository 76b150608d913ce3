/*
 * A shared analytics recorder that turns each event into a key constant plus a string value and
 * hands both to updateForKey, while each clear method hands its key to clearForKey. Events with
 * several fields, such as page transitions, locations and ratings, are encoded as JSON text first.
 * clearAll calls clearForKey for every key in listKeys, and getAnalytics gives the map the sync
 * manager uploads.
 */
package com.solmevex.zmrklibrary.zmrkanalytics;

import android.location.Location;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMRKAnalyticsDataManager
{
    public static final String PAGE_VIEW_KEY = "PAGE_VIEW_ANALYTIC";
    public static final String ITEM_VIEW_KEY = "ITEM_VIEW_ANALYTIC";
    public static final String PAGE_TRANSITION_KEY = "PAGE_TRANSITION_ANALYTIC";
    public static final String FACEBOOK_SHARE_KEY = "FACEBOOK_SHARE_ANALYTIC";
    public static final String TWITTER_SHARE_KEY = "TWITTER_SHARE_ANALYTIC";
    public static final String RATING_KEY = "RATING_ANALYTIC";
    public static final String FEEDBACK_KEY = "FEEDBACK_ANALYTIC";
    public static final String UI_INTERACTION_KEY = "UI_INTERACTION_ANALYTIC";
    public static final String LOCATION_KEY = "LOCATION_ANALYTIC";
    public static final String LIST_KEYS = "LIST_ANALYTIC_KEYS";
    
    /**
     * The keys clearAll walks; while null, clearAll does nothing.
     */
    private List<String> listKeys;
    
    private static ZMRKAnalyticsDataManager sharedInstance = null;
    
    /**
     * Created on first call and shared by every later caller.
     */
    public static ZMRKAnalyticsDataManager getSharedInstance()
    {
        if (ZMRKAnalyticsDataManager.sharedInstance == null) 
        {
            ZMRKAnalyticsDataManager.sharedInstance = new ZMRKAnalyticsDataManager();
        }
        return ZMRKAnalyticsDataManager.sharedInstance;
    }
    
    /* storage manager */
    
    public void updateForKey(String key, String updateStr)
    {

    }
    
    public void clearForKey(String key)
    {

    }
    
    public void clearAll()
    {
    	if (this.listKeys == null)
    	{
    		return;
    	}
    	for (String key : this.listKeys)
    	{
    		this.clearForKey(key);
    	}
    }
    
    /* analytic manager */
    
    public void incrementPageView(String pageID)
    {
        this.updateForKey(PAGE_VIEW_KEY, pageID);
    }
    
    public void clearPageView()
    {
    	this.clearForKey(PAGE_VIEW_KEY);
    }
    
    public void incrementItemView(String itemID)
    {
        this.updateForKey(ITEM_VIEW_KEY, itemID);
    }
    
    public void clearItemView()
    {
    	this.clearForKey(ITEM_VIEW_KEY);
    }
    
    public void incrementPageTransition(String fromPageID, String toPageID)
    {
    	try
    	{
    		// For "home" to "detail" the recorded value is text such as
    		// {"from":"home","to":"detail"}.
    		JSONObject obj = new JSONObject();
    		obj.put("from", fromPageID);
    		obj.put("to", toPageID);
            this.updateForKey(PAGE_TRANSITION_KEY, obj.toString());
    	} 
        catch (JSONException e) 
        {
            // On a JSON error the event is dropped after the stack trace is printed, and no
            // exception reaches the caller.
            e.printStackTrace();
        }
    }
    
    public void clearPageTransition()
    {
    	this.clearForKey(PAGE_TRANSITION_KEY);
    }
    
    public void incrementFacebookShare(String itemID)
    {
        this.updateForKey(FACEBOOK_SHARE_KEY, itemID);
    }
    
    public void clearFacebookShare()
    {
    	this.clearForKey(FACEBOOK_SHARE_KEY);
    }
    
    public void incrementTwitterShare(String itemID)
    {
        this.updateForKey(TWITTER_SHARE_KEY, itemID);
    }
    
    public void clearTwitterShare()
    {
    	this.clearForKey(TWITTER_SHARE_KEY);
    }
    
    public void incrementUIInteraction(String elementID)
    {
        this.updateForKey(UI_INTERACTION_KEY, elementID);
    }
    
    public void clearUIInteraction()
    {
    	this.clearForKey(UI_INTERACTION_KEY);
    }
    
    public void updateLocation(Location loc)
    {    	
    	try
    	{
    		// loc must not be null; latitude and longitude go in as doubles and the bearing as a
    		// float under "direction".
    		JSONObject obj = new JSONObject();
    		obj.put("lat", loc.getLatitude());
    		obj.put("long", loc.getLongitude());
    		obj.put("direction", loc.getBearing());
            this.updateForKey(LOCATION_KEY, obj.toString());
    	} 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
    }
    
    public void clearLocation()
    {
    	this.clearForKey(LOCATION_KEY);
    }
    
    public void updateRating(String itemID, int rating)
    {
    	try
    	{
    		// For item "42" rated 5 the value is text such as {"id":"42","rating":5}, with the
    		// rating as a JSON number.
    		JSONObject obj = new JSONObject();
    		obj.put("id", itemID);
    		obj.put("rating", rating);
            this.updateForKey(RATING_KEY, obj.toString());
    	} 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
    }
    
    public void clearRating()
    {
    	this.clearForKey(RATING_KEY);
    }
        
    public void updateFeedback(String itemID)
    {
        // Feedback records only the item id, with no text or score.
        this.updateForKey(FEEDBACK_KEY, itemID);
    }
    
    public void clearFeedback()
    {
    	this.clearForKey(FEEDBACK_KEY);
    }
    
    
    public HashMap<String, String> getAnalytics()
    {
        // A new map is built on every call, so the caller owns it.
        HashMap<String, String> values = new HashMap<String, String>();
        
        return values;
    }
}
