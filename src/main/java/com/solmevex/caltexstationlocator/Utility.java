/*
 * Static helpers for a map-based station locator app, with no shared state beyond the stored
 * settings they read and write. Car marker icons are picked by a key built from colour and level.
 * Screen sizes and margins are converted between dp and pixels. Environment-specific endpoints and
 * identifiers are chosen from Constant.version. Station addresses are assembled and normalised by
 * trimStationAddress, and distances, travel times, headings and rotated marker bitmaps are derived
 * from coordinates. Small persisted settings such as last location, alert flags and cancel
 * counters go through ApplicationVariables as strings, where an empty stored value means "use the
 * default".
 */
package com.solmevex.caltexstationlocator;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utility{
	//Car icon keys, the key is ((carLevel-1)*N_CAR_ICON_COLOR + carType)
	public static final int N_CAR_ICON_COLOR = 5;
	/**
	 * Together with N_CAR_ICON_COLOR this gives 5 levels of 5 colours, so valid icon keys run from
	 * 1 to 25.
	 */
	public static final int N_CAR_LEVEL = 5;
	
	/**
	 * Each row of five constants is one level: key = colour (1..5) + N_CAR_ICON_COLOR * (level-1).
	 * Blue at level 3 is 2 + 5*2 = 12.
	 */
	public static final int CAR_ICON_MARKER_BEETLE_YELLOW = 1+N_CAR_ICON_COLOR*0;
	public static final int CAR_ICON_MARKER_BEETLE_BLUE = 2+N_CAR_ICON_COLOR*0;
	public static final int CAR_ICON_MARKER_BEETLE_GREEN = 3+N_CAR_ICON_COLOR*0;
	public static final int CAR_ICON_MARKER_BEETLE_PINK = 4+N_CAR_ICON_COLOR*0;
	public static final int CAR_ICON_MARKER_BEETLE_PURPLE = 5+N_CAR_ICON_COLOR*0;
	
	public static final int CAR_ICON_MARKER_BEETLE_YELLOW_TOP = 1+N_CAR_ICON_COLOR*1;
	public static final int CAR_ICON_MARKER_BEETLE_BLUE_TOP = 2+N_CAR_ICON_COLOR*1;
	public static final int CAR_ICON_MARKER_BEETLE_GREEN_TOP = 3+N_CAR_ICON_COLOR*1;
	public static final int CAR_ICON_MARKER_BEETLE_PINK_TOP = 4+N_CAR_ICON_COLOR*1;
	public static final int CAR_ICON_MARKER_BEETLE_PURPLE_TOP = 5+N_CAR_ICON_COLOR*1;
	
	public static final int CAR_ICON_MARKER_BEETLE_YELLOW_STRIPE = 1+N_CAR_ICON_COLOR*2;
	public static final int CAR_ICON_MARKER_BEETLE_BLUE_STRIPE = 2+N_CAR_ICON_COLOR*2;
	public static final int CAR_ICON_MARKER_BEETLE_GREEN_STRIPE = 3+N_CAR_ICON_COLOR*2;
	public static final int CAR_ICON_MARKER_BEETLE_PINK_STRIPE = 4+N_CAR_ICON_COLOR*2;
	public static final int CAR_ICON_MARKER_BEETLE_PURPLE_STRIPE = 5+N_CAR_ICON_COLOR*2;
	
	public static final int CAR_ICON_MARKER_BEETLE_YELLOW_STRIPE_TOP = 1+N_CAR_ICON_COLOR*3;
	public static final int CAR_ICON_MARKER_BEETLE_BLUE_STRIPE_TOP = 2+N_CAR_ICON_COLOR*3;
	public static final int CAR_ICON_MARKER_BEETLE_GREEN_STRIPE_TOP = 3+N_CAR_ICON_COLOR*3;
	public static final int CAR_ICON_MARKER_BEETLE_PINK_STRIPE_TOP = 4+N_CAR_ICON_COLOR*3;
	public static final int CAR_ICON_MARKER_BEETLE_PURPLE_STRIPE_TOP = 5+N_CAR_ICON_COLOR*3;
	
	public static final int CAR_ICON_MARKER_BEETLE_YELLOW_SUPER = 1+N_CAR_ICON_COLOR*4;
	public static final int CAR_ICON_MARKER_BEETLE_BLUE_SUPER = 2+N_CAR_ICON_COLOR*4;
	public static final int CAR_ICON_MARKER_BEETLE_GREEN_SUPER = 3+N_CAR_ICON_COLOR*4;
	public static final int CAR_ICON_MARKER_BEETLE_PINK_SUPER = 4+N_CAR_ICON_COLOR*4;
	public static final int CAR_ICON_MARKER_BEETLE_PURPLE_SUPER = 5+N_CAR_ICON_COLOR*4;
	

	/**
	 * Builds a new map on every call, mapping each of the 25 icon keys to its drawable resource.
	 * The lint suppression keeps HashMap with boxed Integer keys instead of the suggested sparse
	 * array.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, Integer> getHashMapForCarTypeDrawable(){
		HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
		
		hashMap.put(CAR_ICON_MARKER_BEETLE_BLUE, R.drawable.markerbeetleblue);
		hashMap.put(CAR_ICON_MARKER_BEETLE_BLUE_TOP, R.drawable.markerbeetlebluetop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_BLUE_STRIPE, R.drawable.markerbeetlebluestripe);
		hashMap.put(CAR_ICON_MARKER_BEETLE_BLUE_STRIPE_TOP, R.drawable.markerbeetlebluestripetop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_BLUE_SUPER, R.drawable.markerbeetlesuperblue);
		
		hashMap.put(CAR_ICON_MARKER_BEETLE_YELLOW, R.drawable.markerbeetleyellow);
		hashMap.put(CAR_ICON_MARKER_BEETLE_YELLOW_TOP, R.drawable.markerbeetleyellowtop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_YELLOW_STRIPE, R.drawable.markerbeetleyellowstripe);
		hashMap.put(CAR_ICON_MARKER_BEETLE_YELLOW_STRIPE_TOP, R.drawable.markerbeetleyellowstripetop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_YELLOW_SUPER, R.drawable.markerbeetlesuperyellow);
		
		hashMap.put(CAR_ICON_MARKER_BEETLE_GREEN, R.drawable.markerbeetlegreen);
		hashMap.put(CAR_ICON_MARKER_BEETLE_GREEN_TOP, R.drawable.markerbeetlegreentop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_GREEN_STRIPE, R.drawable.markerbeetlegreenstripe);
		hashMap.put(CAR_ICON_MARKER_BEETLE_GREEN_STRIPE_TOP, R.drawable.markerbeetlegreenstripetop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_GREEN_SUPER, R.drawable.markerbeetlesupergreen);
		
		hashMap.put(CAR_ICON_MARKER_BEETLE_PINK, R.drawable.markerbeetlepink);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PINK_TOP, R.drawable.markerbeetlepinktop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PINK_STRIPE, R.drawable.markerbeetlepinkstripe);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PINK_STRIPE_TOP, R.drawable.markerbeetlepinkstripetop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PINK_SUPER, R.drawable.markerbeetlesuperpink);
		
		hashMap.put(CAR_ICON_MARKER_BEETLE_PURPLE, R.drawable.markerbeetlepurple);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PURPLE_TOP, R.drawable.markerbeetlepurpletop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PURPLE_STRIPE, R.drawable.markerbeetlepurplestripe);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PURPLE_STRIPE_TOP, R.drawable.markerbeetlepurplestripetop);
		hashMap.put(CAR_ICON_MARKER_BEETLE_PURPLE_SUPER, R.drawable.markerbeetlesuperpurple);
		
		return hashMap;
	}

	/**
	 * Computes the icon key from carType (1..5) and carLevel (1..5). For example, type 2 at level
	 * 3 gives (3-1)*5+2 = 12, the blue stripe marker. A key outside the map, or any exception
	 * while loading the resource, falls back to the generic marker drawable.
	 */
	public static Drawable getCarDrawable(Context context, int carType, int carLevel){
		HashMap<Integer, Integer> hashMap = getHashMapForCarTypeDrawable();
		int carIndex = (carLevel-1)*N_CAR_ICON_COLOR+carType;
		Drawable drawable = null;
		if (hashMap.containsKey(carIndex)){
			int resourceID = hashMap.get(carIndex).intValue();
			try{
				drawable = context.getResources().getDrawable(resourceID);
			}catch (Exception e) {
				drawable = context.getResources().getDrawable(R.drawable.markerbeetle);
			}
		}else{
			drawable = context.getResources().getDrawable(R.drawable.markerbeetle);
		}
		return drawable;
	}
	
	//2 -> 3 -> 4 -> 5 -> 1 -> 2
	// 6 -> 7 -> 8 -> 9 -> 10 -> 6
	public static int getSwitchCarType(int oldType){
		// Cycles a key to the next colour within the same level. A key that is a multiple of 5 is
		// the last colour of its row, so it wraps back by 4. For example, 5 becomes 1 and 10
		// becomes 6, while 7 becomes 8.
		int newType = oldType+1;
		if (oldType%N_CAR_ICON_COLOR == 0) newType = oldType-N_CAR_ICON_COLOR+1;
		return newType;
	}
	
	/**
	 * Inclusive thresholds: 0..39 gives level 1, 40..129 gives 2, 130..289 gives 3, 290..499 gives
	 * 4, and 500 or more gives 5. Negative points also give level 1.
	 */
	public static int getCarLevelBasedOnPoint(int point){
		if (point <= 39) return 1;
		if (point <= 129) return 2;
		if (point <= 289) return 3;
		if (point <= 499) return 4;
		return 5;
	}

	//default screen width and height in dp
	public static final int DEFAULT_WIDTH_DP=320;
	/**
	 * These are the reference width and height that the screen-relative scalers below divide by.
	 */
	public static final int DEFAULT_HEIGHT_DP=480;
	
	/**
	 * Adding 0.5 before the int cast rounds to nearest for positive values. At density 1.5, 11 dp
	 * is 16.5 + 0.5 = 17 px.
	 */
	public static int dpToPixel(Context ctx, int nDp){
		float scale = ctx.getResources().getDisplayMetrics().density;
		int nPixel = (int)(nDp*scale + 0.5f);
		
		return nPixel;
	}
	
	/**
	 * This is the inverse of dpToPixel with the same rounding. At density 1.5, 480 px becomes 320
	 * dp.
	 */
	public static int pixelToDp(Context ctx, int nPixel){
		float scale = ctx.getResources().getDisplayMetrics().density;
		int nDp = (int) (nPixel/scale + 0.5f);
		
		return nDp;
	}
	
	//return screen width
	public static int getScreenWidthInPixel(Context ctx){
		int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		return screenWidth;
	}
	
	public static int getScreenWidthInDp(Context ctx){
		int screenWidth = pixelToDp(ctx, getScreenWidthInPixel(ctx));
		return screenWidth;
	}
	
	//return screen height
	public static int getScreenHeightInPixel(Context ctx){
		int screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
		return screenHeight;
	}
	
	public static int getScreenHeightInDp(Context ctx){
		int screenHeight = pixelToDp(ctx, getScreenHeightInPixel(ctx));
		return screenHeight;
	}
	
	/**
	 * Converts dp to pixels, then stretches the result by the ratio of the real screen width in dp
	 * to 320. At density 2 with a 720 px wide screen (360 dp), 10 dp gives 20 px, and 20*360/320 =
	 * 22 after integer division. Multiplying before dividing keeps the truncation to one step.
	 */
	public static int getPixelForDpBasedOnScreenWidth(Context ctx, int nDp){
		int nPixel = dpToPixel(ctx, nDp);
		int screenWidthInDp = getScreenWidthInDp(ctx);
		nPixel = nPixel*screenWidthInDp/DEFAULT_WIDTH_DP;
		return nPixel;
	}
	
	/**
	 * This is the same scaling as the width version, but against screen height in dp and the 480
	 * dp reference.
	 */
	public static int getPixelForDpBasedOnScreenHeight(Context ctx, int nDp){
		int nPixel = dpToPixel(ctx, nDp);
		int screenHeightInDp = getScreenHeightInDp(ctx);
		nPixel = nPixel*screenHeightInDp/DEFAULT_HEIGHT_DP;
		return nPixel;
	}
	
	/**
	 * Requires the view's current layout params to be RelativeLayout.LayoutParams, because any
	 * other type throws ClassCastException at the cast. Calling setLayoutParams again makes the
	 * view take up the changed margins.
	 */
	public static void setMarginForView(View view, int left, int top, int right, int bottom){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		params.rightMargin = right;
		params.bottomMargin = bottom;
		view.setLayoutParams(params);
	}
	
	/**
	 * The single-side setters below share the same RelativeLayout precondition and leave the other
	 * three margins as they are.
	 */
	public static void setLeftMarginForView(View view, int left){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.leftMargin = left;
		view.setLayoutParams(params);
	}
	
	public static void setTopMarginForView(View view, int top){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.topMargin = top;
		view.setLayoutParams(params);
	}
	
	public static void setRightMarginForView(View view, int right){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.rightMargin = right;
		view.setLayoutParams(params);
	}
	
	public static void setBottomMarginForView(View view, int bottom){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.bottomMargin = bottom;
		view.setLayoutParams(params);
	}
	
	/**
	 * The endpoint and identifier getters all follow this pattern: pick the DEBUG, QA or RELEASE
	 * value by Constant.version. If the version matches none of the three, they return null.
	 */
	public static String getGoogleMapAPIKey(){
		String googleMapAPIKey = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			googleMapAPIKey = Constant.googleMapAPIKeyDebug;
		} else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				googleMapAPIKey = Constant.googleMapAPIKeyQA;
			} else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					googleMapAPIKey = Constant.googleMapAPIKeyRelease;
				}
			}
		}
		return googleMapAPIKey;
	}
	
	public static String getWebServiceURL(){
		String webServiceURL = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			webServiceURL = Constant.webServiceURLDebug;
		} else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				webServiceURL = Constant.webServiceURLQA;
			} else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					webServiceURL = Constant.webServiceURLRelease;
				}
			}
		}
		return webServiceURL;
	}
	
	public static String getS3URL(){
		String s3URL = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			s3URL = Constant.s3URLDebug;
		} else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				s3URL = Constant.s3URLQA;
			} else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					s3URL = Constant.s3URLRelease;
				}
			}
		}
		return s3URL;
	}
	
	/**
	 * For the DEBUG build this reads the POI key constant; the QA and RELEASE branches read the
	 * map key constants.
	 */
	public static String getGooglePOIAPIKey(){
		String googlePOIAPIKey = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			googlePOIAPIKey = Constant.googlePOIAPIKeyDebug;
		} else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				googlePOIAPIKey = Constant.googleMapAPIKeyQA;
			} else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					googlePOIAPIKey = Constant.googleMapAPIKeyRelease;
				}
			}
		}
		return googlePOIAPIKey;
	}
	
	/**
	 * Returns a fixed preload database name per build type, with the same null result for an
	 * unmatched version.
	 */
	public static String getPreloadDatabaseName(){
		String preloadDatabaseName = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			preloadDatabaseName = "db_29_01_2013";
		}
		else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				preloadDatabaseName = "db_29_01_2013";
			} else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					preloadDatabaseName = "caltex_production_db";
				}
			}
		}
		return preloadDatabaseName;
	}
	
	/**
	 * The timestamp uses the same "yyyy-MM-dd HH:mm:ss" layout that getCalendarFromString parses.
	 */
	public static String getPreloadServerLastModifiedTime(){
		String preloadServerLastModifiedTime = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			preloadServerLastModifiedTime = "2013-01-29 09:19:52";
		}
		else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				preloadServerLastModifiedTime = "2013-01-29 09:19:52";
			} else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					preloadServerLastModifiedTime = "2013-05-02 07:37:11";
				}
			}
		}
		return preloadServerLastModifiedTime;
	}
	
	public static String getGCMSenderID(){
		String gcmSenderID = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			gcmSenderID = "YOUR_GCM_SENDER_ID_DEBUG";
		}
		else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				gcmSenderID = "YOUR_GCM_SENDER_ID_DEBUG";
			} 
			else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					gcmSenderID = "YOUR_GCM_SENDER_ID_RELEASE";
				}
			}
		}
		return gcmSenderID;
	}
	
	public static String getFacebookAppID(){
		String facebookAppID = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			facebookAppID = Constant.facebookAppIDDebug;
		}
		else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				facebookAppID = Constant.facebookAppIDQA;
			} 
			else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					facebookAppID = Constant.facebookAppIDRelease;
				}
			}
		}
		return facebookAppID;
	}
	
	public static String getFacebookAppSecret(){
		String facebookAppSecret = null;
		if (Constant.version == Constant.VERSION_TYPE.VERSION_DEBUG) {
			facebookAppSecret = Constant.facebookAppSecretDebug;
		}
		else {
			if (Constant.version == Constant.VERSION_TYPE.VERSION_QA) {
				facebookAppSecret = Constant.facebookAppSecretQA;
			} 
			else {
				if (Constant.version == Constant.VERSION_TYPE.VERSION_RELEASE) {
					facebookAppSecret = Constant.facebookAppSecretRelease;
				}
			}
		}
		return facebookAppSecret;
	}
	
	//calculate distance from user location to station
	public static float getDistanceFromUserLocationToStation(Location userLocation, Station station){
		float stationLat = station.getLatitude();
		float stationLong = station.getLongitude();
		
		Location location = new Location("myLocation");
		location.setLatitude(stationLat);
		location.setLongitude(stationLong);
		
		//distance in meter
		float distance = location.distanceTo(userLocation);
		return distance;
	}
	
	//calculate distance from user location to POI
	public static float getDistanceFromUserLocationToPOI(Location userLocation, POI poi){
		float poiLat = poi.getLatitude();
		float poiLong = poi.getLongitude();
		
		Location location = new Location("myLocation");
		location.setLatitude(poiLat);
		location.setLongitude(poiLong);
		
		//distance in meter
		float distance = location.distanceTo(userLocation);
		return distance;
	}
	
	public static GeoPoint geoPointFromLocation(Location location){
		double latDouble = location.getLatitude();
		double longDouble = location.getLongitude();
		GeoPoint gp =geoPointFromLatLong(latDouble, longDouble);
		return gp;
	}
	
	/**
	 * GeoPoint stores integer microdegrees, so each coordinate is multiplied by 1e6 and cast,
	 * truncating toward zero. Latitude 1.2843 becomes 1284300.
	 */
	public static GeoPoint geoPointFromLatLong(double lat, double lng){
		GeoPoint gp = new GeoPoint((int)(lat*1e6), (int)(lng*1e6));
		return gp;
	}
	
	/**
	 * A null station yields null instead of a GeoPoint; geoPointFromPOI below does the same for a
	 * null POI.
	 */
	public static GeoPoint geoPointFromStation(Station station){
		if (station != null) {
			double stationLat = station.getLatitude();
			double stationLong = station.getLongitude();
			return geoPointFromLatLong(stationLat, stationLong);
		}
		return null;
	}
	
	public static GeoPoint geoPointFromPOI(POI poi){
		if (poi != null) {
			double poiLat = poi.getLatitude();
			double poiLng = poi.getLongitude();
			return geoPointFromLatLong(poiLat, poiLng);
		}
		return null;
	}
	
	/**
	 * generateStationAddress2 always starts with ", " when it has any part. When there is no
	 * street, city or state, replaceFirst drops that leading separator. Joining with a space can
	 * leave " , " sequences; trimStationAddress folds these into ", ". For example, "1 Main Rd,
	 * Town" plus ", 123, Land" becomes "1 Main Rd, Town, 123, Land".
	 */
	public static String generateStationAddress(Station station) {
		String stationAddress1 = generateStationAddress1(station);
		String stationAddress2 = generateStationAddress2(station);
		String stationAddress = "";
		if (stationAddress1.length() == 0) stationAddress = stationAddress2.replaceFirst(", ", "");
		else stationAddress = stationAddress1 + " " + stationAddress2;
		stationAddress = Utility.trimStationAddress(stationAddress);
		
		return stationAddress;
	}
	
	/**
	 * Joins street, city and state with ", ", skipping empty or null parts so no separator is
	 * doubled or left leading. A null street is treated as empty.
	 */
	public static String generateStationAddress1(Station station) {
		String stationAddress1 = station.getStreet();
		if (stationAddress1 == null) stationAddress1 = "";
		if (station.getCity() != null && station.getCity().length()>0) {
			if (stationAddress1.length() > 0) {
				stationAddress1 += ", ";
				stationAddress1 += station.getCity();
			} else {
				stationAddress1 = station.getCity();
			}
		}
		if (station.getState() != null && station.getState().length()>0) {
			if (stationAddress1.length() > 0) {
				stationAddress1 += ", ";
				stationAddress1 += station.getState();
			} else {
				stationAddress1 = station.getState();
			}
		}
		return stationAddress1;
	}
	
	/**
	 * Each present part, the postal code and then the country name, is prefixed with ", ". The
	 * result is either empty or begins with a separator, and generateStationAddress relies on
	 * this.
	 */
	public static String generateStationAddress2(Station station) {
		String stationAddress2 = "";
		if (station.getPostalCode() != null && station.getPostalCode().length()>0) {
			stationAddress2 += ", ";
			stationAddress2 += station.getPostalCode();
		}
		ZMRKAdminCountry country = station.getZMRKAdminCountry();
		if (country != null) {
			stationAddress2 += ", ";
			stationAddress2 += country.getCountryName();
		}
		return stationAddress2;
	}
	
	/**
	 * Builds up to three newline-separated lines: street, then "city, state, postal", then
	 * country. An empty line is skipped, not left blank. The street must be non-null because it is
	 * passed straight to trimStationAddress.
	 */
	public static String generateStationAddressForStationDetails(Station station) {
		String stationAddress1 = station.getStreet();
		stationAddress1 = trimStationAddress(stationAddress1);
		String stationAddress2 = getStationCityPostalState(station);
		String stationAddress3 = "";
		ZMRKAdminCountry country = station.getZMRKAdminCountry();
		if (country != null) stationAddress3 = country.getCountryName();
		
		String stationAddress = stationAddress1;
		if (stationAddress2.length()>0) {
			if (stationAddress.length()>0) stationAddress += "\n" + stationAddress2;
			else stationAddress = stationAddress2;
		}
		if (stationAddress3.length()>0) {
			if (stationAddress.length()>0) stationAddress+= "\n" + stationAddress3;
			else stationAddress = stationAddress3;
		}
		
		return stationAddress;
	}
	
	/**
	 * Expects a non-null city, because its length is read directly. State and postal code are
	 * appended with ", " only when present. With city "Town", empty state and postal "123", this
	 * gives "Town, 123".
	 */
	public static String getStationCityPostalState(Station station) {
		String cityPostalState = station.getCity();
		
		if (station.getState() != null && station.getState().length()>0) {
			if (cityPostalState.length()>0) cityPostalState += ", " + station.getState();
			else cityPostalState = station.getState();
		}
		if (station.getPostalCode() != null && station.getPostalCode().length()>0) {
			if (cityPostalState.length()>0) cityPostalState += ", " + station.getPostalCode();
			else cityPostalState = station.getPostalCode();
		}
		cityPostalState = trimStationAddress(cityPostalState);
		return cityPostalState;
	}
	
	public static int getNLinesForStationAddress(Station station) {
		String stationAddress1 = station.getStreet();
		String stationAddress2 = station.getCity();
		if (station.getState() != null && station.getState().length()>0) {
			if (stationAddress2.length()>0) stationAddress2 += " " + station.getState();
			else stationAddress2 = station.getState();
		}
		if (station.getPostalCode() != null && station.getPostalCode().length()>0) {
			if (stationAddress2.length()>0) stationAddress2 += " " + station.getPostalCode();
			else stationAddress2 = station.getPostalCode();
		}
		String stationAddress3 = "";
		ZMRKAdminCountry country = station.getZMRKAdminCountry();
		if (country != null) stationAddress3 = country.getCountryName();
		
		int nLines = 1;
		String stationAddress = stationAddress1;
		if (stationAddress2.length()>0) {
			if (stationAddress.length()>0) stationAddress += "\n" + stationAddress2;
			else stationAddress = stationAddress2;
			nLines++;
		}
		if (stationAddress3.length()>0) {
			if (stationAddress.length()>0) stationAddress+= "\n" + stationAddress3;
			else stationAddress = stationAddress3;
			nLines++;
		}
		
		ZMRKLog.d("Utility", "nLines = "+nLines);
		return nLines;
	}
	
	/**
	 * Normalises separators in two passes. First it trims, collapses repeated commas and spaces,
	 * and strips trailing commas and spaces. Then it rebuilds the string so that a run of exactly
	 * one comma or space is kept as that character, and a longer run becomes ", ". For example,
	 * "Town , 123" becomes "Town, 123", while "A,B" stays unchanged.
	 */
	public static String trimStationAddress(String stationAddress){
		String newStationAddress = stationAddress;
		newStationAddress = newStationAddress.trim();
		
		while (newStationAddress.contains(",,")) newStationAddress = newStationAddress.replaceAll(",,", ",");
		while (newStationAddress.contains("  ")) newStationAddress = newStationAddress.replaceAll("  ", " ");
		// The while loops above repeat because one replaceAll pass over ",,," leaves ",,". Each
		// pass only merges adjacent pairs.
		while (newStationAddress.length()> 0) {
			if (newStationAddress.charAt(newStationAddress.length()-1) == ' ' || newStationAddress.charAt(newStationAddress.length()-1) == ',') {
				//trim last character
				newStationAddress = newStationAddress.substring(0,newStationAddress.length()-1);
			} else break;
		}
		
		
		// stationAddress is reused as the output buffer for the rebuild pass; the original
		// argument is no longer needed.
		stationAddress="";
		char lastSpaceChar = ' ';
		// Counts the current run of commas and spaces. lastSpaceChar remembers the last one, so a
		// single-character run can be written back as it was.
		int seenConsecutiveCommaSpace = 0;
		for (int i = 0; i<newStationAddress.length(); i++){
			char c = newStationAddress.charAt(i);
			if (c == ',' || c == ' '){
				lastSpaceChar = c;
				//character is comma or space, then ignore adding it for now.
				seenConsecutiveCommaSpace++;
				continue;
			}
			else{
				// Pending separators are only written before the next real character. A run with
				// nothing after it is therefore never appended.
				if (seenConsecutiveCommaSpace==1) stationAddress+=lastSpaceChar;
				else if (seenConsecutiveCommaSpace>=2) stationAddress+=", ";
				seenConsecutiveCommaSpace=0;
				stationAddress += c;
				
			}
		}
		newStationAddress = stationAddress;
		
		return newStationAddress;
	}
	
	/**
	 * Returns the value of TelephonyManager.getDeviceId(), which needs the phone-state permission
	 * at runtime.
	 */
	public static String getMacAddress(Context ctx){
		TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String macAdd = manager.getDeviceId();
		return macAdd;
	}
	
	/**
	 * Shifts the current local time back by the zone's raw offset plus DST savings when DST is
	 * active now, then formats the fields. The text therefore reads as UTC wall-clock time. Hours
	 * and minutes are split separately: +5:30 is 19800000 ms, which gives 5 h and 30 min. Java's %
	 * keeps the sign, so -3:30 gives -3 and -30. The fixed-width pattern makes string comparison
	 * match time order.
	 */
	public static String getCurrentTimeInGMT(){
		Calendar c = Calendar.getInstance();
		TimeZone tz = c.getTimeZone();
		
		int offset = tz.getRawOffset();
		if (tz.inDaylightTime(new Date())) {
			offset += tz.getDSTSavings();
		}
		
		int offsetHrs = offset / 1000 / 60 / 60;
		int offsetMins = offset / 1000 / 60  % 60;
		
		System.out.println("offset: " + offsetHrs);
		System.out.println("offset: " + offsetMins);
		
		c.add(Calendar.HOUR_OF_DAY, -offsetHrs);
		c.add(Calendar.MINUTE, -offsetMins);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(c.getTime());
	}
	
	public static String getCurrentTime(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(c.getTime());
	}
	
	/**
	 * This is epoch milliseconds and does not depend on the time zone.
	 */
	public static long getTimeMilliSecond(){
		Calendar c = Calendar.getInstance();
		return c.getTimeInMillis();
	}
	
	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" layout in the default time zone. It returns null when the
	 * text does not parse.
	 */
	public static Calendar getCalendarFromString(String timeString){
		Calendar c=null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateFromTimeString = dateFormat.parse(timeString);
			c = Calendar.getInstance();
			c.setTime(dateFromTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
			c=null;
		}
		return c;
	}
	
	/**
	 * Picks a social page URL by the two-letter code of the station's country. Any code not listed
	 * gets the final default page. The station must have a country, because its code is read
	 * without a null check.
	 */
	public static String getFacebookWebsiteForStation(Station station){
		ZMRKAdminCountry country = station.getZMRKAdminCountry();
		String countryCode = country.getCountryCode();
		
		String baseFacebookURI = "";
		String facebookURI = "";
		
		if (countryCode.equals("TH")) {
			baseFacebookURI = "http://www.facebook.com/ExampleFuelThailand";
			facebookURI = baseFacebookURI;
		}
		else {
			if (countryCode.equals("MY")) {
				baseFacebookURI = "http://www.facebook.com/pages/Example-Fuel-Malaysia/100000000000001?ref=ts";
				facebookURI = baseFacebookURI;
			}
			else {
				if (countryCode.equals("HK")) {
					baseFacebookURI = "http://www.facebook.com/pages/Example-Fuel-Hong-Kong/100000000000002?ref=ts";
					facebookURI = baseFacebookURI;
				}
				else {
					if (countryCode.equals("PH")) {
						baseFacebookURI = "http://www.facebook.com/ExampleFuelPhilippines";
						facebookURI = baseFacebookURI;
					}
					else {
						if (countryCode.equals("ZA")) {
							baseFacebookURI = "http://www.facebook.com/ExampleFuelSA";
							facebookURI = baseFacebookURI;
						}
						else {
							if (countryCode.equals("NZ")) {
								baseFacebookURI = "http://www.facebook.com/pages/Example-Fuel-New-Zealand/100000000000003?ref=ts";
								facebookURI = baseFacebookURI;
							}
							else {
								baseFacebookURI = "http://www.facebook.com/ExampleFuelSingapore";
								facebookURI = baseFacebookURI;
							}
						}
					}
				}
			}
		}
		return facebookURI;
	}
	
	/**
	 * Below 100 m the value is truncated to whole meters, so 99.9 gives "99m". From 100 m it
	 * switches to km with one decimal, so 100 gives "0.1km" and 1234 gives "1.2km". String.format
	 * uses the default locale, so the decimal mark can be a comma.
	 */
	public static String getDistanceString(double distanceInMeters, boolean includeSpace){
		//show distance in format (e.g 200m or 2.0km)
		String distanceString = "";
		if (distanceInMeters < 100) {
			if (includeSpace) {
				distanceString = ""+(int)distanceInMeters+" m";
			} else {
				distanceString = ""+(int)distanceInMeters+"m";
			}
		} else {
			distanceInMeters = distanceInMeters/1000;
			if (includeSpace) {
				distanceString = String.format("%.1f km", distanceInMeters);
			} else {
				distanceString = String.format("%.1fkm", distanceInMeters);
			}
		}
		return distanceString;
	}
	
	public static String getTimeString(double distanceInMeters, boolean includeSpace){
		//show time in similar format (e.g 20min or 2.0h), assume the speed is 50km/h
		double timeInSeconds = distanceInMeters/1000/50*3600;
		String timeString = "";
		if (timeInSeconds < 60*60) {
			int timeInMinutes = (int)(timeInSeconds/60);
			if (includeSpace) {
				timeString = ""+timeInMinutes+" min";
			} else {
				timeString = ""+timeInMinutes+"min";
			}
		} else {
			timeInSeconds = timeInSeconds/3600;
			if (includeSpace) {
				timeString = String.format("%.1f h", timeInSeconds);
			} else {
				timeString = String.format("%.1fh", timeInSeconds);
			}
		}
		return timeString;
	}
	
	/**
	 * Returns the stored radius in meters, or 25 when the stored value is empty. A non-numeric
	 * stored value makes parseDouble throw NumberFormatException.
	 */
	public static double getStationFeedbackGeofenceRadius(Context context){
		double stationFeedbackGeofenceRadiusInMeter = 25.0;//default is 25.0
		String stationFeedbackGeofenceRadius = ApplicationVariables.RetrieveVariable(context, "station_feedback_geofence");
		if (!stationFeedbackGeofenceRadius.equals("")) {
			stationFeedbackGeofenceRadiusInMeter = Double.parseDouble(stationFeedbackGeofenceRadius);
		}
		return stationFeedbackGeofenceRadiusInMeter;
	}
	
	/**
	 * A promotion is valid only when it is not deleted, its status is 0, and the current GMT
	 * string lies within the inclusive start..end window. This is a lexicographic comparison, so
	 * the start and end must use the same "yyyy-MM-dd HH:mm:ss" GMT layout. Any status other than
	 * 0 fails.
	 */
	public static boolean isPromotionStillValid(Promotion promotion){
		boolean isStillValid = false;
		if (promotion.getIsdeleted() == 1) return isStillValid;
		if (promotion.getStatus() == 1) return isStillValid;
		//now compare current time with start time and end time
		String currentTime = Utility.getCurrentTimeInGMT();
		if ((currentTime.compareTo(promotion.getStartDateTime()) >= 0) && (currentTime.compareTo(promotion.getEndDateTime()) <= 0)) {
			if (promotion.getStatus() == 0) {
				isStillValid = true;
			}
		}
		
		return isStillValid;
	}
	
	/**
	 * This is a case-insensitive substring match on "lube" or "lubricant" in the name or the body.
	 * A null name or body throws NullPointerException.
	 */
	public static boolean isPromotionLubeOil(Promotion promotion){
		return promotion.getPromotionName().toLowerCase().contains("lube") || promotion.getPromotionName().toLowerCase().contains("lubricant") || promotion.getPromotionBody().toLowerCase().contains("lube") || promotion.getPromotionBody().toLowerCase().contains("lubricant");
	}
	
	public static boolean shouldPromotionBeShownInPromotionFragment(Promotion promotion) {
		//promotion is either it contain text, or image
		String promotionBody = promotion.getPromotionBody();
		String promotionImage = promotion.getPromotionImage();
		
		//show promotion in Promotion Fragment if it has text or an image
		if (promotionBody!=null && promotionBody.length()>0) return true;
		if (promotionImage!=null && promotionImage.length()>0) return true;
		
		return false;
	}
	
	/**
	 * This is the same test as shouldPromotionBeShownInPromotionFragment, plus a non-empty
	 * terms-and-conditions text also qualifies.
	 */
	public static boolean shouldShowPromotionImage(Promotion promotion) {
		String promotionTAndC = promotion.getPromotionTAndC();
		
		//promotion is either it contain text, or image
		String promotionBody = promotion.getPromotionBody();
		String promotionImage = promotion.getPromotionImage();
		
		//show if the promotion has text, an image or terms and conditions
		if (promotionBody!=null && promotionBody.length()>0) return true;
		if (promotionImage!=null && promotionImage.length()>0) return true;
		if (promotionTAndC!=null && promotionTAndC.length()>0) return true;
		
		return false;
	}
	
	/**
	 * Treats the latitude and longitude differences as flat x/y. atan2 measures from east
	 * counterclockwise, and subtracting 90 degrees makes 0 mean north. Due north returns 0 and due
	 * east returns -π/2, in radians. Identical points return 0 instead of an arbitrary angle.
	 */
	public static double getDirection(float lat0, float lng0, float lat1, float lng1){
		double dir = 0;
		if (lat0 != lat1 || lng0 != lng1) {
			double rotateAngle = Math.atan2(lat1-lat0, lng1-lng0)*180/Math.PI-90;
			dir = rotateAngle*Math.PI/180;
		}
		return dir;
	}
	
	/**
	 * Adds four separate corner ImageViews as new children. Calling it twice on the same parent
	 * stacks a second set.
	 */
	public static void addCornersToView(Context context, RelativeLayout parentView){
		addTopLeftCornerToView(context, parentView);
		addTopRightCornerToView(context, parentView);
		addBottomLeftCornerToView(context, parentView);
		addBottomRightCornerToView(context, parentView);
	}
	
	/**
	 * The corner drawable is set as the background, and the two ALIGN_PARENT rules pin the view
	 * into the parent's top-left corner. The three siblings below do the same for their own
	 * corner.
	 */
	public static void addTopLeftCornerToView(Context context, RelativeLayout parentView){
        ImageView topLeftCornerView = new ImageView(context);
        topLeftCornerView.setBackgroundResource(R.drawable.roundedtopleft);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        parentView.addView(topLeftCornerView, params);
	}

	public static void addTopRightCornerToView(Context context, RelativeLayout parentView){
        ImageView topRightCornerView = new ImageView(context);
        topRightCornerView.setBackgroundResource(R.drawable.roundedtopright);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        parentView.addView(topRightCornerView, params);
	}

	public static void addBottomLeftCornerToView(Context context, RelativeLayout parentView){
        ImageView botLeftCornerView = new ImageView(context);
        botLeftCornerView.setBackgroundResource(R.drawable.roundedbotleft);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        parentView.addView(botLeftCornerView, params);
	}

	public static void addBottomRightCornerToView(Context context, RelativeLayout parentView){
        ImageView botRightCornerView = new ImageView(context);
        botRightCornerView.setBackgroundResource(R.drawable.roundedtbotright);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        parentView.addView(botRightCornerView, params);
	}
	
	//convert Drawable to Bitmap
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable)drawable).getBitmap();
		}

		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}
	
	/**
	 * Scales the bitmap by screen density and rotates it in one Matrix pass. The direction is in
	 * radians and comes from getDirection. Negating it turns a counterclockwise-from-north angle
	 * into the clockwise screen rotation that postRotate uses. For example, east (-π/2) rotates by
	 * +90. The angle is truncated to whole degrees.
	 */
	public static Drawable rotateDrawable(Context context, Drawable originalDrawable, float direction){
		Bitmap bmpOriginal = drawableToBitmap(originalDrawable);
        Bitmap resizedBitmap;

        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();

        Matrix matrix = new Matrix();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = metrics.density;
        matrix.postScale(scale, scale);
        int angle = (int)(-direction*180/Math.PI);
        matrix.postRotate(angle);

        resizedBitmap = Bitmap.createBitmap(bmpOriginal, 0, 0,
                width, height, matrix, true);

        Drawable d = new BitmapDrawable(resizedBitmap);
        return d;
	}
	
	/**
	 * Latitude and longitude are stored as two separate strings. A location is returned only when
	 * both are non-empty; otherwise the result is null.
	 */
	public static Location getLastSavedLocation(Context context){
		//Get last known location from ApplicationVariables
		Location lastKnownLocation = null;
		String lastKnownLatitudeStr = ApplicationVariables.RetrieveVariable(context, "user_settings_last_known_latitude");
		String lastKnownLongitudeStr = ApplicationVariables.RetrieveVariable(context, "user_settings_last_known_longitude");
		if (!lastKnownLatitudeStr.equals("") && !lastKnownLongitudeStr.equals("")) {
			double lastKnownLatitude = Double.parseDouble(lastKnownLatitudeStr);
			double lastKnownLongitude = Double.parseDouble(lastKnownLongitudeStr);
			lastKnownLocation = new Location("myProvider");
			lastKnownLocation.setLatitude(lastKnownLatitude);
			lastKnownLocation.setLongitude(lastKnownLongitude);
		}
		return lastKnownLocation;
	}
	
	/**
	 * A null location is ignored and leaves the previously saved values in place.
	 */
	public static void saveLastLocation(Context context, Location lastKnownLocation){
		if (lastKnownLocation!=null) {
			double lastKnownLatitude = lastKnownLocation.getLatitude();
			double lastKnownLongitude = lastKnownLocation.getLongitude();
			String lastKnownLatitudeStr = ""+lastKnownLatitude;
			String lastKnownLongitudeStr = ""+lastKnownLongitude;
			ApplicationVariables.StoreVariable(context, "user_settings_last_known_latitude", lastKnownLatitudeStr);
			ApplicationVariables.StoreVariable(context, "user_settings_last_known_longitude", lastKnownLongitudeStr);
			
		}
	}
	
	/**
	 * Returns 1 when nothing is stored. Otherwise it returns the stored integer, which
	 * setAllowLocationShare writes as decimal text.
	 */
	public static int getAllowLocationShare(Context context){
		//default to 1
		int shouldShareUserLatLng = 1;
		//now check user_settings variable
		String allowLocationShare = ApplicationVariables.RetrieveVariable(context, "user_settings_allow_location_share");
		if (allowLocationShare.equals("")) return shouldShareUserLatLng;
		else shouldShareUserLatLng = Integer.parseInt(allowLocationShare);
		return shouldShareUserLatLng;
	}
	
	public static void setAllowLocationShare(Context context, int shouldShareUserLatLng){
		ApplicationVariables.StoreVariable(context, "user_settings_allow_location_share", ""+shouldShareUserLatLng);
	}
	
	/**
	 * Returns 0 when no direction is stored; the value is in the same units setLastKnownDirection
	 * was given.
	 */
	public static double getLastKnownDirection(Context context){
		double lastKnownDirection = 0;
		String lastKnownDirectionStr = ApplicationVariables.RetrieveVariable(context, "user_settings_last_known_direction");
		if (lastKnownDirectionStr.equals("")) return lastKnownDirection;
		else lastKnownDirection = Double.parseDouble(lastKnownDirectionStr);
		
		return lastKnownDirection;
	}
	
	public static void setLastKnownDirection(Context context, double lastKnownDirection){
		ApplicationVariables.StoreVariable(context, "user_settings_last_known_direction", ""+lastKnownDirection);
	}
	
	/**
	 * Overwrites the device position with fixed coordinates.
	 */
	public static void setDeviceLocationToDefaultLocation(Device device){
		float fakeLatitude = 1.2843f;  
		float fakeLongitude = 103.85195f;
		device.setLatitude(fakeLatitude);
		device.setLongitude(fakeLongitude);
	}
	
	/**
	 * Narrows the coordinates to float to match Device's setters. A null location leaves the
	 * device unchanged.
	 */
	public static void setDeviceLocationToLocation(Device device, Location location){
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			device.setLatitude((float)lat);
			device.setLongitude((float)lng);
		}
	}
	
	/**
	 * This is 6 dp converted to pixels, so a density of 2 gives a 12 px stroke.
	 */
	public static float getRouteStrokeWidth(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = metrics.density;
        return 3*2*scale;
	}
	
	/**
	 * This is a case-insensitive match against "foreground"; any other stored text, including
	 * empty, means not foreground.
	 */
	public static boolean isApplicationForeground(Context context){
		String applicationStatus = ApplicationVariables.RetrieveVariable(context, "application_status");
		if (applicationStatus.equalsIgnoreCase("foreground")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only a stored "yes", in any case, counts as accepted. A null context returns false before
	 * any lookup.
	 */
	public static boolean hasAcceptedTermOfUse(Context applicationContext){
		if (applicationContext == null) {
			return false;
		}
		boolean hasAcceptedTermOfUse = false;
		String acceptTermOfUse = ApplicationVariables.RetrieveVariable(applicationContext, "accept_term_of_use");
		if (acceptTermOfUse.equalsIgnoreCase("yes")) {
			hasAcceptedTermOfUse = true;
		}
		return hasAcceptedTermOfUse;
	}
	
	/**
	 * Empty or "1" means allowed, so the alert is on until it is explicitly stored as "0" or
	 * anything else.
	 */
	public static boolean didAllowPromotionAlert(Context applicationContext){
		//default is true
		String allowPromotionAlert = ApplicationVariables.RetrieveVariable(applicationContext, "allow_promotion_alert");
		if (allowPromotionAlert.equals("") || allowPromotionAlert.equals("1")) return true;
		
		return false;
	}
	
	public static void setAllowPromotionAlert(Context applicationContext, boolean allowPromotionAlert){
		ApplicationVariables.StoreVariable(applicationContext, "allow_promotion_alert", !allowPromotionAlert?"0":"1");
	}
	
	public static boolean didAllowFeedbackAlert(Context applicationContext){
		//default is true
		String allowFeedbackAlert = ApplicationVariables.RetrieveVariable(applicationContext, "allow_feedback_alert");
		if (allowFeedbackAlert.equals("") || allowFeedbackAlert.equals("1")) return true;
		
		return false;
	}
	
	public static void setAllowFeedbackAlert(Context applicationContext, boolean allowFeedbackAlert){
		ApplicationVariables.StoreVariable(applicationContext, "allow_feedback_alert", !allowFeedbackAlert?"0":"1");
	}
	
	/**
	 * Returns 0 for a null context or an empty value. Non-numeric stored text makes parseInt throw
	 * NumberFormatException.
	 */
	public static int getNPromotionAlertCancelled(Context applicationContext){
		int nPromotion = 0;
		if (applicationContext == null) {
			return nPromotion;
		}
		String nPromotionStr = ApplicationVariables.RetrieveVariable(applicationContext, "number_promotion_cancelled");
		if (!nPromotionStr.equals("")) nPromotion = Integer.parseInt(nPromotionStr);
		
		return nPromotion;
	}
	
	public static void setNPromotionAlertCancelled(Context applicationContext, int nPromotion){
		if (applicationContext == null) {
			return ;
		}
		ApplicationVariables.StoreVariable(applicationContext, "number_promotion_cancelled", nPromotion+"");
		return;
	}
	
	/**
	 * This has the same parsing rules as the promotion counter but no null-context guard.
	 */
	public static int getNFeedbackAlertCancelled(Context applicationContext){
		int nFeedback = 0;
		String nFeedbackStr = ApplicationVariables.RetrieveVariable(applicationContext, "number_feedback_cancelled");
		if (!nFeedbackStr.equals("")) nFeedback = Integer.parseInt(nFeedbackStr);
		
		return nFeedback;
	}
	
	public static void setNFeedbackAlertCancelled(Context applicationContext, int nFeedback){
		if (applicationContext == null) {
			return ;
		}
		ApplicationVariables.StoreVariable(applicationContext, "number_feedback_cancelled", nFeedback+"");
		return;
	}
	
	/**
	 * Reverse-geocodes the location to a two-letter country code. It returns "SG" when the fake
	 * flag is set, when no address is found, when the address has no code, or when the geocoder
	 * throws IOException. The lookup may block on the network, so it suits a background thread.
	 */
	public static String getCountryCodeForLocation(Context context, Location location){
		String countryCode = "SG";
		if (Constant.shouldFakeSingaporeCountry) return countryCode;
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		
	    double latValue = location.getLatitude();
	    double lngValue = location.getLongitude();
	    List<Address> addresses;
	    try {
			addresses = geocoder.getFromLocation(latValue, lngValue, 1);
			if (addresses.size()>0) {
				Address address = addresses.get(0);
				countryCode = address.getCountryCode();
				if (countryCode==null) countryCode = "SG";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return countryCode;
	}
	
	/**
	 * Matching uses exact, case-sensitive names, so "Hongkong" must be written as one word. Any
	 * other name gets a Location whose latitude and longitude remain at 0.
	 */
	public static Location getOneLocationForCountry(String countryName){
		//unknown country names keep an unset location
		Location countryLocation = new Location("myProvider");
		
		if (countryName.equals("Singapore")) {
			// 1.359431, 103.824921
			countryLocation.setLatitude(1.359431);
			countryLocation.setLongitude(103.824921);
		}
		else {
			if (countryName.equals("Thailand")) {
				//15.623037, 101.513672
				countryLocation.setLatitude(15.623037);
				countryLocation.setLongitude(101.513672);
			} else {
				if (countryName.equals("Malaysia")) {
					//4.346411, 101.865234
					countryLocation.setLatitude(4.346411);
					countryLocation.setLongitude(101.865234);
				} else {
					if (countryName.equals("Hongkong")) {
						//22.426263, 114.102631
						countryLocation.setLatitude(22.426263);
						countryLocation.setLongitude(114.102631);
					} else {
						if (countryName.equals("Philippines")) {
							//9.838979, 124.07959
							countryLocation.setLatitude(9.838979);
							countryLocation.setLongitude(124.079590);
						} else {
							if (countryName.equals("South Africa")) {
								//-29.42046 & 25.532227
								countryLocation.setLatitude(-29.42046);
								countryLocation.setLongitude(25.532227);
							} else {
								if (countryName.equals("Pakistan")) {
									//28.652031, 66.665039
									countryLocation.setLatitude(28.652031);
									countryLocation.setLongitude(66.665039);
								} else {
									if (countryName.equals("New Zealand")) {
										//-39.164141, 176.044922
										countryLocation.setLatitude(-39.164141);
										countryLocation.setLongitude(176.044922);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return countryLocation;
	}
	
	/**
	 * Keeps only digits and '+', dropping spaces, dashes and brackets. "(02) 123-456" becomes
	 * "02123456". A '+' is kept wherever it appears, not only at the start.
	 */
	public static String getCallingPhoneNumber(String phoneNumber){
		String callingPhoneNumber = "";
		for (int i=0; i<phoneNumber.length(); i++){
			char c = phoneNumber.charAt(i);
			if ((c >= '0' && c <= '9') || (c == '+')){
				callingPhoneNumber += c;
			}
		}
		return callingPhoneNumber;
	}
}
