/*
 * Runs the whole app inside one activity with three containers: a navigation bar on top, a
 * swappable content area in the middle, and a dial at the bottom that picks the main tab. Startup
 * is split in two: onCreate shows a splash dialog, and one second later a posted runnable sets up
 * storage, data sync, location monitoring and the first screen, then sets
 * onCreateFinishSetupScreen. Until that flag is set, onResume parks any intent that carries an
 * Action so it can be replayed afterwards. Every screen change is a fragment transaction that also
 * updates currentPage, currentSubPage and the current top and middle fragment fields, and later
 * callbacks read these fields to decide what to do. The Device entity is kept in step with
 * location, sharing setting and user points; each change is queued on the core data manager and
 * pushed with sync(), which only reaches the analytics sync service once it is bound.
 */
package com.solmevex.caltexstationlocator;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import Analytic.AnalyticController;

import SocialNetwork.SocialNetworkController;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sybevo.polaris.PolarisMapView;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.maps.GeoPoint;
import com.solmevex.caltexstationlocator.Amenities.AmenityListViewFragment;
import com.solmevex.caltexstationlocator.Amenities.AmenityListViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Amenities.AmenityMapViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Amenities.AmenityStationListViewFragment;
import com.solmevex.caltexstationlocator.Amenities.AmenityStationListViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.BroadcastMessage.BroadcastMessageFragment;
import com.solmevex.caltexstationlocator.BroadcastMessage.BroadcastMessageNavigationBarfragment;
import com.solmevex.caltexstationlocator.Dial.DialFragment;
import com.solmevex.caltexstationlocator.Dial.DialFragmentDelegate;
import com.solmevex.caltexstationlocator.ErrorDisplayer.AlertDialogDelegate;
import com.solmevex.caltexstationlocator.ErrorDisplayer.ErrorDisplayer;
import com.solmevex.caltexstationlocator.Favourites.FavouriteFragment;
import com.solmevex.caltexstationlocator.Favourites.FavouriteMapViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Favourites.FavouriteNavigationBarFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelListViewFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelListViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelMapViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelStationListViewFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelStationListViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyListViewFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyListViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.NearBy.StationGroupingController;
import com.solmevex.caltexstationlocator.Promotions.PromotionSyncController;
import com.solmevex.caltexstationlocator.Promotions.PromotionsFragment;
import com.solmevex.caltexstationlocator.Promotions.PromotionsNavigationBarFragment;
import com.solmevex.caltexstationlocator.Routing.RouteOverlay;
import com.solmevex.caltexstationlocator.Search.SearchListViewFragment;
import com.solmevex.caltexstationlocator.SearchBar.ZMRKSearchBar;
import com.solmevex.caltexstationlocator.Settings.AlarmReceiver;
import com.solmevex.caltexstationlocator.Settings.SettingFragment;
import com.solmevex.caltexstationlocator.Settings.SettingNavigationBarFragment;
import com.solmevex.caltexstationlocator.StationDetails.StationDetailFragment;
import com.solmevex.caltexstationlocator.StationDetails.StationDetailNavigationBarFragment;
import com.solmevex.caltexstationlocator.StationFeedback.FeedbackNavigationBarFragment;
import com.solmevex.caltexstationlocator.StationFeedback.StationFeedbackFragment;
import com.solmevex.caltexstationlocator.TermOfUse.TermOfUseDelegate;
import com.solmevex.caltexstationlocator.TermOfUse.TermOfUseFragment;
import com.solmevex.caltexstationlocator.TermOfUse.TermOfUseNavigationBarFragment;
import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocation;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKImageManager;
import com.solmevex.zmrklibrary.zmrkanalytics.ZMRKAnalyticsDataSyncManager;
import com.solmevex.zmrklibrary.zmrkanalytics.ZMRKAnalyticsDataSyncService;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKApplicationVariables;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKBasicDataSyncManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataCompression;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataEncryption;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataRequest;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataSyncDelegate;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKEntityManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own delegate for dial selections, term-of-use events, list/map switch
 * buttons, data-sync completion and alert buttons. The alert-button methods near the end of the
 * class handle the location-services alert that onStart shows.
 */
public class MainActivity extends FragmentActivity implements DialFragmentDelegate, TermOfUseDelegate, SwitchButtonDelegate, ZMRKDataSyncDelegate, AlertDialogDelegate {
	public static final String LOG_TAG = "MainActivity" ;
	private RelativeLayout topContainer ;
	private RelativeLayout middleContainer ;
	/**
	 * Holds the dial fragment. postProcessBasedOnCurrentPage shows or hides it after each screen
	 * change, and the promotion, broadcast and feedback screens also hide it directly.
	 */
	public RelativeLayout bottomContainer ;
	
	/**
	 * Tags given to the list and map fragments when they replace the middle container.
	 */
	public static final String MAIN_ACTIVITY_LIST_FRAGMENT_TAG = "ListFragment" ;
	public static final String MAIN_ACTIVITY_MAP_FRAGMENT_TAG = "MapFragment" ;
	
	/**
	 * Request code shared by setupAlarmManager, cancelCurrentAlarm and resetLubeOilAlarm. With the
	 * same receiver intent and FLAG_UPDATE_CURRENT, all three address one PendingIntent, so
	 * setting a new alarm replaces the pending one and cancel reaches it.
	 */
	public static final int ALARM_BROADCAST_ID = 81286 ;
	
	/**
	 * Top-level state: the tab picked on the dial, or the term-of-use page on first launch.
	 * onDialItemSelected compares against it so that picking the tab already shown does nothing.
	 */
	public enum MAIN_ACTIVITY_PAGE {
		TERM_OF_USE_VIEW ,	
		NEARBY_VIEW , 
		FAVORITE_VIEW , 
		AMENITY_VIEW , 
		FUEL_VIEW ,
		SETTING_VIEW
	}
	
	/**
	 * Screen inside the current tab. The search bar callbacks, the dial visibility and the middle
	 * container's top margin all branch on it.
	 */
	public enum MAIN_ACTIVITY_SUBPAGE {
		LIST_VIEW , 
		MAP_VIEW , 
		STATION_LIST_VIEW , 
		STATION_DETAIL_VIEW ,
		SEARCH_VIEW ,
		FEEDBACK_VIEW ,
		PROMOTION_VIEW ,
		BROADCAST_VIEW ,
		SETTING_SUB_PAGE ,
		TERM_OF_USE_VIEW
	}
	
	/**
	 * Sentinels for listFragmentID and mapFragmentID. INVALID means there is no back-stack entry
	 * to return to. TOP means the list or map is the tab's root screen, so returning to it means
	 * popping the whole back stack. Any other value is a back-stack ID returned by commit.
	 */
	public static final int MAIN_ACTIVITY_INVALID_FRAGMENT_ID = -9999 ;
	public static final int MAIN_ACTIVITY_TOP_LIST_FRAGMENT_ID = 9997 ;
	public static final int MAIN_ACTIVITY_TOP_MAP_FRAGMENT_ID = 9998 ;
	
	/**
	 * Example: in the Nearby tab mapFragmentID is TOP, so onSwitchToMapView pops every entry
	 * instead of building a new map. After selectFuel, listFragmentID holds that commit's ID, so
	 * onSwitchToListView pops back to that entry.
	 */
	public int listFragmentID = MAIN_ACTIVITY_INVALID_FRAGMENT_ID ;
	public int mapFragmentID = MAIN_ACTIVITY_INVALID_FRAGMENT_ID ;
	
	public MAIN_ACTIVITY_PAGE currentPage ;
	public MAIN_ACTIVITY_SUBPAGE currentSubPage ;
	/**
	 * Created once by createDialFragment and told about tab changes by preSwitchDial.
	 */
	private DialFragment dialFragment = null ;
	/**
	 * Created in onCreate before the layout is set. onStart and onStop forward their lifecycle
	 * calls to it.
	 */
	public PolarisMapView mapView = null ;
	/**
	 * Assigned in setupLocationService; the location data source returns it as the context for its
	 * alerts.
	 */
	private MainActivity mainActivity ;
	public Fragment currentTopFragment = null ;
	public Fragment currentMiddleFragment = null ;
	/**
	 * The current tab's map and list fragments. preSwitchDial resets both to null, and the search
	 * callbacks hand POI terms and result lists to mapViewFragment only when it is set.
	 */
	public NearbyMapViewFragment mapViewFragment = null ;
	public NearbyListViewFragment listViewFragment = null ;
	/**
	 * Stations carried from a search result into the next onSwitchToMapView, which hands them to
	 * the map and then clears this field.
	 */
	private List<Station> listStationToDisplay ;
	public Amenity currentAmenity ;
	public Fuel currentFuel ;
	/**
	 * Facebook client built from the app ID. fbAuthAndPost and onActivityResult drive it.
	 */
	public Facebook facebook = new Facebook(Utility.getFacebookAppID());
	/**
	 * Null until a location is known. onStart resets it to null, so the first locationDidChange
	 * after each start runs setupCountry again.
	 */
	public static Location currentLocation = null ;
	/**
	 * Keeps QueryForStationTask loads from overlapping. A task takes the lock in doInBackground,
	 * and only a task that took it releases it, in onPostExecute.
	 */
	public boolean queryForStationTaskLock = false ;
	public static String currentCountryCode = null ;
	public boolean viaSearchResult = false;
	/**
	 * True only between onServiceConnected and a disconnect or onDestroy; sync() checks it.
	 * serviceBindRequested records that bindService was called, which is what onDestroy relies on
	 * to unbind.
	 */
	public boolean serviceBound = false ;
	private boolean serviceBindRequested = false ;
	public boolean startFromIntent = false ;
	/**
	 * Static handle to the live activity, cleared in onDestroy.
	 */
	static MainActivity thisActivity ;
	protected Dialog mSplashDialog;
	/**
	 * Becomes true once the delayed startup runnable has put up the first screen. onResume uses it
	 * to choose between handling an intent now and parking it in intentThatHasNotBeenHandled.
	 */
	public boolean onCreateFinishSetupScreen = false ;
	public Intent intentThatHasNotBeenHandled = null ;
	
	/**
	 * Dialog ID passed to showDialog and matched in onCreateDialog.
	 */
	public final int LUBE_OIL_DATE_PICKER_DIALOG = 1 ;
	
	/**
	 * Holds the fields of a feed post until authorization succeeds. It passes itself as the
	 * listener of the stream.publish dialog it opens, so onComplete runs again when that dialog
	 * completes; the null check on values decides whether another dialog is opened.
	 */
	class AuthorizeListener implements Facebook.DialogListener {
		private String name ;
		private String caption ;
		private String description ;
		private String website ;
		private String link ;
		
		public void setName(String name) {
			this.name = name;
		}
		
		public void setCaption(String caption) {
			this.caption = caption;
		}

		public void setDescription(String description) {
			this.description = description;
		}
		
		public void setWebsite(String website) {
			this.website = website;
		}
		
		public void setLink(String link) {
	        this.link = link ;
		}
		
		@Override
        public void onComplete(Bundle values) {
			ZMRKLog.d(LOG_TAG , "Authorize complete") ;
			ZMRKLog.d(LOG_TAG, "link = " + link) ;
			ZMRKLog.d(LOG_TAG, "name = " + name) ;
			ZMRKLog.d(LOG_TAG, "caption = " + caption) ;
			
			// Only a null bundle opens the feed dialog. Each field is added only when it was set,
			// so unset fields are left out of the post parameters.
			if(values == null){
				Bundle parameters = new Bundle();
				if(name != null )
					parameters.putString("name", name);
				if(link != null)
					parameters.putString("link", link);
				if(caption != null)
					parameters.putString("caption",caption);
				if(description != null)
					parameters.putString("description", description);
				if(website != null)
					parameters.putString("website", website);
				
				facebook.dialog(MainActivity.this, "stream.publish",parameters, this);				
			}
		}
		
		@Override
        public void onFacebookError(FacebookError e) {
			ZMRKLog.d(LOG_TAG, "Authorize error") ;
		}
		
		@Override
        public void onError(DialogError e) {
			ZMRKLog.d(LOG_TAG, "Authorize error") ;
		}
		
		@Override
        public void onCancel() {
			ZMRKLog.d(LOG_TAG, "Authorize cancel") ;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		ZMRKLog.d(LOG_TAG, "MainActivity onCreate") ;
		thisActivity = this ;
		onCreateFinishSetupScreen = false ;
		// The splash dialog is shown before the content view is set, and it stays up while the
		// delayed setup in showSplashScreen runs.
		showSplashScreen() ;
		
		if(mapView == null){
			mapView = new PolarisMapView(this, Utility.getGoogleMapAPIKey());
		}
		
		setContentView(R.layout.activity_main);
		topContainer = (RelativeLayout)findViewById(R.id.main_activity_top_container) ;
		middleContainer = (RelativeLayout)findViewById(R.id.main_activity_middle_container) ;
		bottomContainer = (RelativeLayout)findViewById(R.id.main_activity_bottom_container) ;
		// application_status is written as foreground here, in onNewIntent and in onStart, and as
		// background in onStop. The broadcast handlers log it.
		ApplicationVariables.StoreVariable(this, "application_status", "foreground");
		// Hands this activity to several static controller fields; they keep this reference until
		// something else replaces it.
		StationGroupingController.context = this ;
		LocationController.mainActivity = this ;
		AnalyticController.mainActivity = this ;
		SocialNetworkController.context = this ;
		AnalyticController.context = this ;
		RouteOverlay.STROKE = Utility.getRouteStrokeWidth(this) ;
	}
	
	/**
	 * Fills the screen with the splash image: it picks an artwork by aspect ratio, scales it with
	 * a matrix until it covers the screen, and centres the overflow. It then schedules the real
	 * startup one second later.
	 */
	protected void showSplashScreen(){
		ZMRKLog.d(LOG_TAG, "showSplashScreen") ;
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relativeLayout = (RelativeLayout)inflater.inflate(R.layout.splash_screen, null);
		mSplashDialog.setContentView(relativeLayout) ;
		ImageView imageView = (ImageView)relativeLayout.findViewById(R.id.splash_screen_image_view) ;
		imageView.setScaleType(ImageView.ScaleType.MATRIX) ;
		Matrix matrix = imageView.getImageMatrix() ;
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth() ;
		int screenHeight = display.getHeight() ;
		
		// A width/height ratio above 0.61 picks the short image. A 720x1280 screen (0.5625) gets
		// the 568 image, and an 800x1280 screen (0.625) gets the short one.
		double screenRatio = screenWidth*1.0/screenHeight ;
		
		if (screenRatio > 0.61){
			imageView.setImageResource(R.drawable.splash_screen_short) ;
		}
		else{
			imageView.setImageResource(R.drawable.splash_screen_568) ;
		}
		
		int imageWidth, imageHeight ;
		
		imageWidth = imageView.getDrawable().getIntrinsicWidth() ;
		imageHeight = imageView.getDrawable().getIntrinsicHeight() ;
		
		//ImageView size and original image size can be different so we need to scale the ImageView to make a perfect fit

		float widthRatio = (float)screenWidth/(float)imageWidth;
		float heightRatio = (float)screenHeight/(float)imageHeight;
		float scale = widthRatio;
		
		// Cover scaling: the larger ratio wins, so both sides reach at least the screen size.
		// Example: a 640x960 image on a 720x1280 screen gives widthRatio 1.125 and heightRatio
		// 1.333, so the scale is 1.333.
		if (scale < heightRatio){
			scale = heightRatio ;			//take the larger ratio so that there's no empty area on the image view
		}
		
		ZMRKLog.d(LOG_TAG, "Scale factor = " + scale) ;
		
		matrix.setScale(scale, scale, 0 , 0) ;
		
		// When the width ratio won, width fits exactly and the extra height is centred on Y;
		// otherwise the extra width is centred on X. Equal ratios take the width branch with an
		// offset of 0.
		if (scale == widthRatio){
			int offsetYInPixel = (int)(screenHeight - imageHeight*scale)/2 ;
			ZMRKLog.d(LOG_TAG, "translate Y = " + offsetYInPixel) ;
			matrix.postTranslate(0, offsetYInPixel) ;			//center on Y axis
		}
		else{
			// Continuing the example: the scaled width is 853.3, (int)(720 - 853.3) is -133, and
			// integer division by 2 gives -66, so the image moves 66 px left to centre the
			// overflow.
			int offsetXInPixel = (int)(screenWidth - imageWidth*scale)/2 ;
			ZMRKLog.d(LOG_TAG, "translate X = " + offsetXInPixel) ;
			matrix.postTranslate(offsetXInPixel , 0) ;		//center on X axis
		}
		
		imageView.setImageMatrix(matrix) ;
		
		// The dialog cannot be cancelled, so back cannot dismiss it; only removeSplashScreen does.
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();
		// The Handler is created on the main thread, so the setup runnable runs there 1000 ms
		// later, after the splash has been drawn. The step order matters: setupDataSyncService
		// assigns the coreDataManager field that createNewDeviceObject reads, and
		// setupLocationService calls setupCountry, which reads the Device.
		Handler handler = new Handler() ;
		
		handler.postDelayed(new Runnable(){
			public void run(){
				setupFirstLaunch() ;
				setupImageSyncService() ;
				setupDataSyncService() ;
				DatabaseController.prepareListStation() ;
				AnalyticController.context = MainActivity.this ;
				createNewDeviceObject() ;
				updateDeviceObjectShareLocationOnStart() ;
				setupLocationService() ;
				syncPromotion() ;
				
				// This runs in the same main-thread task as the bindService call, so
				// onServiceConnected, which is delivered on the main thread, cannot have run yet.
				// The flag becomes true only when it does.
				serviceBound = false ;
				String deviceID = Utility.getMacAddress(MainActivity.this) ;
				ApplicationVariables.StoreVariable(MainActivity.this, "deviceID", deviceID) ;
				
				String acceptTermOfUse = ApplicationVariables.RetrieveVariable(MainActivity.this, "accept_term_of_use") ;
				
				// An empty accept_term_of_use means the terms were never accepted. That branch
				// shows the terms as a page and dismisses the splash here; the other branch leaves
				// the splash up.
				if (acceptTermOfUse.equals("")){
					showTermOfUse(true) ;
					removeSplashScreen() ;
					onCreateFinishSetupScreen = true ;
				}
				else{
					createDialFragment() ;
					switchToNearbyFragment() ;
					onCreateFinishSetupScreen = true ;
					
					// An intent that onResume parked before setup finished is replayed exactly
					// once and then dropped.
					if (intentThatHasNotBeenHandled != null){
						ZMRKLog.e(LOG_TAG, "There is intent that has not been handled. Handle that intent now") ;
						handleIntentFromBackground(intentThatHasNotBeenHandled) ;
						intentThatHasNotBeenHandled = null ;
					}
				}
				
				// Both branches register for push and update the last-used time.
				// updateLastUsedTime does nothing until the terms have been accepted.
				registerForGCM() ;
				updateLastUsedTime() ;
			}
		} , 1000) ;
	}
	
	public void removeSplashScreen() {
		ZMRKLog.d(LOG_TAG, "removeSplashScreen") ;
		
		if(mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null ;
		}
	}
	
	/**
	 * Downloads promotions when none have ever been synced or the last sync is more than 24 hours
	 * old. Example: a sync 25 h ago gives timediff 90,000,000 ms, which exceeds 86,400,000, so it
	 * syncs. With no stored time, timediff stays 0 but the empty check still triggers the
	 * download.
	 */
	public void syncPromotion(){
		String lastSync = ApplicationVariables.RetrieveVariable(this, "promotion_last_sync_time") ;
		Calendar currentCalendar = Calendar.getInstance() ;
		long timediff = 0 ;
		
		if (!lastSync.equals("")){
			Calendar lastSyncCalendar = Utility.getCalendarFromString(lastSync) ;
			timediff = currentCalendar.getTimeInMillis() - lastSyncCalendar.getTimeInMillis() ;
		}
		
		ZMRKLog.d(LOG_TAG, "timediff = " + timediff) ;

		//Sync every 24 hours or immediately if there has been no promotion downloaded
		if (lastSync.equals("") || timediff > 24*3600*1000)
		{
			PromotionSyncController promotionSyncController = new PromotionSyncController() ;
			promotionSyncController.deviceID = Utility.getMacAddress(this) ;
			promotionSyncController.setContext(getApplicationContext());
			promotionSyncController.syncPromotion() ;
		}	
	}
	
	/**
	 * Resolves the country from the current location and writes it to the Device. It then always
	 * starts a station reload, even when no location is available and the country code is left
	 * unchanged.
	 */
	public void setupCountry(){
		ZMRKLog.e(LOG_TAG , "setupCountry") ;
		currentLocation = LocationController.getCurrentUserLocation(this, true) ;
		
		if (currentLocation != null){
			double currentLatitude = currentLocation.getLatitude() ;
			double currentLongitude = currentLocation.getLongitude() ;
			currentCountryCode = Utility.getCountryCodeForLocation(this, currentLocation) ;
			ZMRKLog.e(LOG_TAG , "Country code = " + currentCountryCode) ;
			Device device = DatabaseController.getDeviceObject() ;
			
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
			
			if (device != null){
				device.setDeviceCountryCode(currentCountryCode) ;
				coreDataManager.updateEntity("Device", device) ;
				coreDataManager.addEntityToQueue("Device", device) ;
			}
			
		}
		
		ZMRKLog.d(LOG_TAG, "QueryForStationTask after setup country") ;
		QueryForStationTask queryForStationTask = new QueryForStationTask() ;
		queryForStationTask.execute() ;
	}
	
	/**
	 * Returns null only when the location manager has not been set up. A fixed fallback coordinate
	 * is used when location services are off or there is no last-known fix, and the fake-location
	 * setting overrides both. The local currentLocation hides the static field, so that field is
	 * not touched here.
	 */
	public Location getCurrentLocation(boolean shouldSync){
		ZMRKLog.e(LOG_TAG , "getCurrentLocation") ;
		Location currentLocation = null ;
		
		if (locationManager != null){
			if (LocationController.isLocationServiceOn()){
				currentLocation = locationManager.getLastKnownLocation();
				
				if (currentLocation == null){
					currentLocation = new Location("myProvider") ;
					currentLocation.setLatitude(1.2843f);
					currentLocation.setLongitude(103.85195f);
				}
			}
			else{
				currentLocation = new Location("myProvider") ;
				currentLocation.setLatitude(1.2843f);
				currentLocation.setLongitude(103.85195f);
			}
			
			if(Constant.shouldFakeLocation){
				ZMRKLog.e(LOG_TAG, "Show fake location");
				currentLocation = Utility.getOneLocationForCountry(Constant.fakedLocationCountryName) ;
			}
			
			// Passes false for shouldUpdateLastKnownValue, so this read never moves the saved last
			// location or the saved direction.
			updateDeviceObjectWithNewLocation(currentLocation, false , shouldSync) ;
		}
		
		return currentLocation ;
	}
	
	/**
	 * Computes the heading from the last saved location to the new one and writes the position to
	 * the Device. A direction of 0 counts as unknown and is never stored. The Device is written
	 * only when its allowLocationShare is 0, and sync runs only when allowSync is true.
	 */
	public void updateDeviceObjectWithNewLocation(Location newLocation, boolean shouldUpdateLastKnownValue, boolean allowSync){
		ZMRKLog.e(LOG_TAG , "updateDeviceObjectWithNewLocation") ;
		double latitude = newLocation.getLatitude() ;
		double longitude = newLocation.getLongitude() ;
		Location lastLocation = Utility.getLastSavedLocation(this) ;
		float direction = 0 ;
		
		if (lastLocation != null){
			float lastLatitude = (float)lastLocation.getLatitude() ;
			float lastLongitude = (float)lastLocation.getLongitude() ;
			direction = (float)Utility.getDirection(lastLatitude, lastLongitude, (float)latitude, (float)longitude) ;
			if (direction != 0 && shouldUpdateLastKnownValue)
				Utility.setLastKnownDirection(this, direction) ;
		}
		
		if (shouldUpdateLastKnownValue)
			Utility.saveLastLocation(this, newLocation) ;
		
		Device device = DatabaseController.getDeviceObject() ;
		if (device != null && device.getAllowLocationShare() == 0){
			device.setLatitude((float)latitude) ;
			device.setLongitude((float)longitude) ;
			if (direction != 0)
				device.setDirection(direction) ;
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
			coreDataManager.updateEntity("Device", device) ;
			coreDataManager.addEntityToQueue("Device", device) ;
			
			if (allowSync)
				sync() ;
		}
		
	}
	
	/**
	 * Starts location monitoring: it takes the shared location manager, starts its service,
	 * resolves the country once, then installs the data source and delegate before
	 * startLocationMonitor so that no callback arrives without a delegate.
	 */
	public void setupLocationService(){
		locationManager = ZMRKLocation.getInstance(this) ;
		locationManager.mContext = this ;
		startService(new Intent(this, ZMRKLocation.class));
		setupCountry() ;
		mainActivity = this ;
		locationManagerDataSource = new CaltexLocationDataSource(){

			@Override
            public Context alertContext() {
	            return mainActivity;
            }
			
		};
		
		locationManager.setDataSource(locationManagerDataSource) ;
		
		locationManagerDelegate= new CaltexLocationDelegate(){

			@Override
            public void locationDidChange(ZMRKLocation locationListener,
                    Location location) {
				ZMRKLog.d(LOG_TAG, "locationDidChange") ;
				
				if (Constant.shouldShowLocationToast){
					Toast.makeText(MainActivity.this, "Main Activity: location did change", Toast.LENGTH_LONG).show();
				}

				// Saves the new location as the last known one and syncs the Device. The heading
				// is measured against the previously saved location.
				updateDeviceObjectWithNewLocation(location, true , true) ;
				
				if (currentMiddleFragment instanceof NearbyMapViewFragment){
					NearbyMapViewFragment mapViewFragment = (NearbyMapViewFragment)currentMiddleFragment ;
					mapViewFragment.userLocationDidChange(location) ;
				}
				
				// On the first fix after a start, currentLocation is still null, so setupCountry
				// runs once. setupCountry reads the location itself and overwrites the field, and
				// the next line then sets it to this fix.
				if (currentLocation == null){
					currentLocation = location ;
					setupCountry() ;
				}

				currentLocation = location ;
            }

			@Override
            public void didEnterRegion(ZMRKLocation locationListener, Location location) {
				if (Constant.shouldShowLocationToast){
					Toast.makeText(MainActivity.this, "Main Activity: Did enter region", Toast.LENGTH_LONG).show();
				}
				
				// The region's Location carries a station ID in its provider string. Only the
				// first valid, unviewed promotion of that station is offered.
				if (Utility.didAllowPromotionAlert(MainActivity.this)) {
					String stationID = location.getProvider();
					final Station station = DatabaseController.getStationWithID(Long.valueOf(stationID));
					
					if (station != null) {
						final List<Promotion> listValidUnviewedPromotion = DatabaseController.getListValidUnviewedPromotionForStation(station) ;
						
						if (listValidUnviewedPromotion != null && listValidUnviewedPromotion.size() > 0) {
							final Promotion promotion = listValidUnviewedPromotion.get(0) ;
							String title = "Caltex Promotions" ;
							String message = "Check out '" + promotion.getPromotionName() + "'" ;
							ErrorDisplayer.DisplayErrorWithTitle(title , message, "OK", "Cancel", null, MainActivity.this, new AlertDialogDelegate(){

								@Override
                                public void positiveButtonClick(String alertTitle) {
									// Forces the Nearby tab first, then pushes the map, the
									// station detail and the promotion, so back steps through them
									// in reverse order.
									onDialItemSelected(DialFragment.NEARBY_DIAL_POSITION);
									switchToMapViewToShowStation(station) ;
									showStationDetail(station) ;
									switchToPromotionsFragment(listValidUnviewedPromotion, promotion, station , true , false) ;
                                }

								@Override
                                public void neutralButtonClick(String alertTitle) {
                                }

								@Override
                                public void negativeButtonClick(String alertTitle) {
									// Three cancels in total turn promotion alerts off: the count
									// goes 1, 2, 3, and at 3 setAllowPromotionAlert(false) is
									// called.
									int nPromotionCancelled = Utility.getNPromotionAlertCancelled(MainActivity.this) ;
									nPromotionCancelled ++ ;
									Utility.setNPromotionAlertCancelled(MainActivity.this, nPromotionCancelled) ;
									if (Constant.shouldShowLocationToast){
										Toast.makeText(MainActivity.this, "nPromotionCancelled = " + nPromotionCancelled, Toast.LENGTH_SHORT).show();
									}
									
									if (nPromotionCancelled >= 3)
										Utility.setAllowPromotionAlert(MainActivity.this, false);
                                }
								
							}) ;
						}
					}
				}
            }

			@Override
            public void didExitRegion(ZMRKLocation locationListener, Location location) {
            }

			@Override
            public void didStayAtRegion(ZMRKLocation locationListener, final Location location) {
				// The alert and the screen changes are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (Constant.shouldShowLocationToast){
							Toast.makeText(MainActivity.this, "Main Activity:  didStayAtRegion", Toast.LENGTH_LONG).show();
						}
						
							String stationID = location.getProvider();
							if (Utility.didAllowFeedbackAlert(MainActivity.this)) {
								if (Constant.shouldShowLocationToast) {
									Toast.makeText(MainActivity.this,
											"Feedback station ID = " + stationID,
											Toast.LENGTH_LONG).show();
								}
								
								final Station station = DatabaseController.getStationWithID(Long
										.valueOf(stationID));
		
								if (station != null) {
		
									if (Constant.shouldShowLocationToast) {
										Toast.makeText(
												MainActivity.this,
												"Station name = "
														+ station
																.getStationName(),
												Toast.LENGTH_LONG).show();
									}
		
									// Feedback is requested only for a station that has no
									// feedback recorded yet. Cancels follow the same three-strike
									// rule as promotions, using their own counter.
									if (station.getFeedback() == null) {		
										String title = "Please Rate Our Service" ;
										String message = "We would like to hear your feedback." ;
										ErrorDisplayer.DisplayErrorWithTitle(title , message, "OK", "Cancel", null, MainActivity.this, new AlertDialogDelegate(){

											@Override
                                            public void positiveButtonClick(String alertTitle) {
												onDialItemSelected(DialFragment.NEARBY_DIAL_POSITION);
												switchToMapViewToShowStation(station) ;
												showStationDetail(station) ;
												switchToFeedbackFragment(station , 0);
                                            }

											@Override
                                            public void neutralButtonClick(String alertTitle) {
                                            }

											@Override
                                            public void negativeButtonClick(String alertTitle) {
												int nFeedbackCancelled = Utility.getNFeedbackAlertCancelled(MainActivity.this) ;
												nFeedbackCancelled ++ ;
												Utility.setNFeedbackAlertCancelled(MainActivity.this, nFeedbackCancelled) ;
												if (Constant.shouldShowLocationToast){
													Toast.makeText(MainActivity.this, "nFeedbackCancelled = " + nFeedbackCancelled, Toast.LENGTH_SHORT).show();
												}
												
												if (nFeedbackCancelled >= 3)
													Utility.setAllowFeedbackAlert(MainActivity.this, false);
                                            }
											
										}) ;
									}
								}
							}
					}
				});
            }

			@Override
            public void didStartGPSMonitoring(ZMRKLocation locationListener) {
            }

			@Override
            public void didStartProximityMonitoring(ZMRKLocation locationListener) {
            }
			
		} ;
		
		locationManager.setDelegate(locationManagerDelegate) ;
		
		locationManager.startLocationMonitor() ;
	}
	
	/**
	 * Marks the station's current promotion as popped up and viewed; the change is stored with
	 * updateEntity only and is not queued for sync. The promotion screen then shows just that one
	 * promotion.
	 */
	public void showPromotionAlertForStation(Station station){
		ZMRKLog.d(LOG_TAG, "showPromotionAlertForStation") ;
		Promotion promo = DatabaseController.getCurrentPromotionForStation(station , true) ;
		promo.setHasPopUp(1) ;
		promo.setHasViewed(1) ;
		ZMRKCoreDataManager.getSharedInstance().updateEntity("Promotion", promo) ;
		List<Promotion> listPromotion = new ArrayList<Promotion>() ;
		listPromotion.add(promo) ;
		switchToPromotionsFragment(listPromotion, promo, station , true , false) ;
	}
	
	public void showFeedbackAlertForStation(Station station){
		ZMRKLog.d(LOG_TAG, "showFeedbackAlertForStation") ;
		switchToFeedbackFragment(station , 0) ;
	}

	public void setupImageSyncService(){
		//Setup image manager
		ZMRKImageManager.getShareInstance() ;
		ZMRKImageManager.context = this ;
	}
	
	/**
	 * Runs only when no Device exists. It creates the Device and its Status with a random car type
	 * from 1 to N_CAR_ICON_COLOR and a name from User100000 to User199999, links them, and queues
	 * both. Either way, the analytics counters are downloaded until did_download_analytics is "1".
	 */
	public void createNewDeviceObject(){
		List<?> listDevice = coreDataManager.getAllEntities("Device", null, true) ;
		
		if ( listDevice == null || listDevice.size() == 0){
			Random rand = new Random() ;
			int carType = rand.nextInt(Utility.N_CAR_ICON_COLOR) + 1 ;
			int carLevel = 1 ;
			int randomNum = rand.nextInt(100000) + 100000 ;
			String deviceName = "User" + randomNum ;
			Device device = (Device)coreDataManager.createEntityWithName("Device") ;
			String deviceID = Utility.getMacAddress(this) ;
			device.setDeviceID(deviceID) ;
			device.setMacAddress(deviceID) ;
			device.setPushToken("") ;
			int shouldAllowShare = Utility.getAllowLocationShare(this) ;
			//by default, we only share the location if location share is allowed
			device.setAllowLocationShare(shouldAllowShare) ;
			device.setDeviceName(deviceName) ;			
			String countryCode = LocationController.getCountryCodeForCurrentLocation() ;
			device.setDeviceCountryCode(countryCode);
			device.setDeviceOS("Android") ;
			
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
			
			if (coreDataManager.insertEntity("Device" , device)){
				coreDataManager.addEntityToQueue("Device", device) ;
			}
			
			Status status = (Status)coreDataManager.createEntityWithName("Status") ;
			status.setCarType(carType);
			status.setDeviceID(deviceID) ;
			long currentTime = Utility.getTimeMilliSecond() ;
			status.setTimeStamp(currentTime) ;
			status.setName(deviceName);
			status.setStatusText("") ;
			status.setCarLevel(carLevel) ;
			status.setCarType(carType) ;
			
			if (coreDataManager.insertEntity("Status", status)){
				coreDataManager.addEntityToQueue("Status", status) ;
			}
			
			device.setStatus(status) ;
			
			coreDataManager.updateEntity("Device", device) ;
			coreDataManager.addEntityToQueue("Device", device) ;
			WSGetAnalyticsTask getAnalyticsTask = new WSGetAnalyticsTask() ;
			getAnalyticsTask.execute() ;
		}
		else{
			String didDownloadAnalytics = ApplicationVariables.RetrieveVariable(this , "did_download_analytics") ;
			
			if (!didDownloadAnalytics.equals("1")){
				WSGetAnalyticsTask getAnalyticsTask = new WSGetAnalyticsTask() ;
				getAnalyticsTask.execute() ;
			}
		}
	}
	
	/**
	 * On first launch, stores the date and cancels any alarm left from earlier. The month is
	 * Calendar's zero-based value, the same form the date picker uses, so onCreateDialog can feed
	 * it back unchanged.
	 */
	public void setupFirstLaunch(){
		String firstLaunchDate = ApplicationVariables.RetrieveVariable(this, "application_first_launch_date") ;
		
		if (firstLaunchDate.equals("")){
			cancelCurrentAlarm() ;
			Calendar c = Calendar.getInstance() ;
			int year = c.get(Calendar.YEAR) ;
			int month = c.get(Calendar.MONTH) ;
			int day = c.get(Calendar.DAY_OF_MONTH) ;
			ApplicationVariables.StoreVariable(this, "application_first_launch_year", ""+year);
			ApplicationVariables.StoreVariable(this, "application_first_launch_month", ""+month);
			ApplicationVariables.StoreVariable(this, "application_first_launch_date", ""+day);
		}
	}
	
	/**
	 * A RegistrationID that arrives later with Action "On Registered" is stored by onNewIntent as
	 * the Device push token.
	 */
	public void registerForGCM(){	
		GCMRegistrar.checkDevice(this);	
		GCMRegistrar.checkManifest(this);	
		GCMRegistrar.register(this, Utility.getGCMSenderID());	
	}
	
	 @Override
     public void onNewIntent(Intent intent){
    	 ZMRKLog.d(LOG_TAG, "OnNewIntent") ;
    	 super.onNewIntent(intent) ;
    	 this.setIntent(intent) ;
    	 
    	 if (intent.hasExtra("Action")){
    		 String action = intent.getStringExtra("Action") ;
    		 ZMRKLog.d(LOG_TAG, "Action = " + action) ;
    		 
    		 if (action.equals("On Registered")){
    			 String registrationID = intent.getStringExtra("RegistrationID") ;
    			 
    			 if (coreDataManager != null){
    				 List<?> listDevice = coreDataManager.getAllEntities("Device", null, true) ;
    				 // Takes the first Device entity as the device of this install.
    				 Device device = (Device)listDevice.get(0) ;
    				 device.setPushToken(registrationID) ;
    				 ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
    				 
    				 if (coreDataManager.updateEntity("Device", device))
    					 coreDataManager.addEntityToQueue("Device", device) ;	
    				 
    				 sync() ;
    			 }
    		 }
    		 else if (action.equals("Datasync")){
    	    	sync() ;		 
    		 }
    		 else if (action.equals("Broadcast")){
    			 String text = intent.getStringExtra("Text") ;
    			 String url = intent.getStringExtra("URL") ;
    			 ZMRKLog.v("new intend", ApplicationVariables.RetrieveVariable(this, "application_status"));
    			 onReceiveBroadcast(text , url) ;
    		 }
    		 else if (action.equals("LubeOilChange")){
    			 resetLubeOilAlarm() ;
    			 String title = "Oil Change Reminder" ;
    			 String message = "It is time to change the Lube Oil of your vehicle." ;
    			 ErrorDisplayer.DisplayErrorWithTitle(title, message, "View", "Close", null, this, new AlertDialogDelegate(){

					@Override
                    public void positiveButtonClick(String alertTitle) {
                        
						onLubeOilChangeAlertReceived() ;
                    }

					@Override
                    public void neutralButtonClick(String alertTitle) {
                    }

					@Override
                    public void negativeButtonClick(String alertTitle) {
                    }
    				 
    			 });
    		 }
    		 else if (action.equals("Promotion")){
    			 ZMRKLog.d(LOG_TAG, "On New Intent promotion");
    		 }
    		 else if (action.equals("Feedback")){
    			 ZMRKLog.d(LOG_TAG, "On New Intent feedback");
    		 }
    	 }
    	 
    	 ApplicationVariables.StoreVariable(this, "application_status", "foreground");
     }
	 
	 @Override
	 protected void onResume(){
		 super.onResume() ;
		 ZMRKLog.d(LOG_TAG, "on resume");		 
		 Intent intent = getIntent();
		  		
		  if (onCreateFinishSetupScreen){
			  handleIntentFromBackground(intent) ;
		  }
		  else if (intent.hasExtra("Action")){
			  intentThatHasNotBeenHandled = intent ;
		  }
		  
		  hideKeyboard() ;
	 }
	 
	 public void handleIntentFromBackground(Intent intent){
		 ZMRKLog.e(LOG_TAG, "handleIntentFromBackground") ;
		 
		 if (intent.hasExtra("Action")){
	    	String action = intent.getStringExtra("Action") ;
	    	// Removing the Action extra means the same intent does nothing when onResume runs
	    	// again.
	    	intent.removeExtra("Action") ;
	    	ZMRKLog.d(LOG_TAG, "Intent has action = " + action) ;
	    	 
			 if (action.equals("BroadcastFromBackground")){
				 // Forces the Nearby tab first, so the broadcast screen is pushed over a known tab
				 // root.
				 onDialItemSelected(DialFragment.NEARBY_DIAL_POSITION) ;
				 String text = intent.getStringExtra("Text") ;
    			 String url = intent.getStringExtra("URL") ;
    			 ZMRKLog.v("new intend", ApplicationVariables.RetrieveVariable(this, "application_status"));
    			 switchToBroadcastFragment(text , url) ;
			 }
			 else if (action.equals("LubeOilChangeFromBackground")){
				 resetLubeOilAlarm() ;
				 onLubeOilChangeAlertReceived() ;
			 }
			 else if (action.equals("Promotion")){
				 
    			ZMRKLog.d(LOG_TAG, "On resume Promotion");
    			
    			if (Constant.shouldShowLocationToast)
    				Toast.makeText(this, "Receive promotion alert", Toast.LENGTH_LONG).show();
    			
    			// The StationID extra must be a decimal station ID, since it goes through
    			// Long.parseLong.
    			String stationIDStr = intent.getStringExtra("StationID") ;
    			Station station = DatabaseController.getStationWithID(Long.parseLong(stationIDStr)) ;
    			
    			if (station != null){
    				List<Promotion> listPromotion = DatabaseController.getListValidUnviewedPromotionForStation(station) ;
    				if (listPromotion != null && listPromotion.size() > 0){
    					Promotion promotionToShow = listPromotion.get(0) ;
    					//show promotion
    					onDialItemSelected(DialFragment.NEARBY_DIAL_POSITION) ;
    					switchToMapViewToShowStation(station) ;
    					showStationDetail(station) ;
    					switchToPromotionsFragment(listPromotion, promotionToShow, station , true , false) ;
    				}
    			}
    			 
    		 }
    		 else if (action.equals("Feedback")){
    			 ZMRKLog.d(LOG_TAG, "On resume Feedback");
    			 
    			 if (Constant.shouldShowLocationToast)
    				 Toast.makeText(this, "Receive feedback alert", Toast.LENGTH_LONG).show();
    			 
    			 String stationIDStr = intent.getStringExtra("StationID") ;
    			 ZMRKLog.d(LOG_TAG, "StationIDStr = " + stationIDStr) ;
    			 Station station = DatabaseController.getStationWithID(Long.parseLong(stationIDStr)) ;
    			 
    			 if (station != null){
    				 ZMRKLog.d(LOG_TAG, "Station name = " + station.getStationName()) ;
    				 onDialItemSelected(DialFragment.NEARBY_DIAL_POSITION) ;
    				 switchToMapViewToShowStation(station) ;
    				 showStationDetail(station) ;
    				 switchToFeedbackFragment(station, 0) ;
    			 }
			 }
	     }
		 else{
			 ZMRKLog.d(LOG_TAG, "Intent does not have any action") ;
		 }
	 }
	 
	 /**
	  * Keeps a time-based score in preferences: each call adds 5, a return 24–48 h after
	  * last_used_time adds another 5, and a gap of 48 h or more costs 2.5 points per day.
	  * last_used_time moves only on the first run or after a gap of at least 24 h, so several
	  * launches on one day are all measured from the earlier stamp.
	  */
	 public void updateLastUsedTime(){
		if (Utility.hasAcceptedTermOfUse(this)){
			ZMRKLog.d(LOG_TAG, "updateLastUsedTime") ;
			String timeBasedPointStr = ApplicationVariables.RetrieveVariable(this, "time_based_point") ;
			int timeBasedPoint = 0 ;
			
			if (!timeBasedPointStr.equals(""))
				timeBasedPoint = Integer.parseInt(timeBasedPointStr) ;
			
			timeBasedPoint += 5 ;		//add 5 of last used time. 
			String lastUsedTimeStr = ApplicationVariables.RetrieveVariable(this, "last_used_time") ;
			Calendar currentCalendar = Calendar.getInstance() ;
			
			if (!lastUsedTimeStr.equals("")){
				Calendar oldCalendar = Utility.getCalendarFromString(lastUsedTimeStr) ; 
				
				if (oldCalendar != null){
					// Math.abs makes a clock set backwards count the same as a gap forward.
					long timeDiff = Math.abs(currentCalendar.getTimeInMillis() - oldCalendar.getTimeInMillis()) ; 
					
					if (timeDiff >= 86400*1000){
						if (timeDiff < 48*3600*1000){
							timeBasedPoint += 5 ;			//time based if user use 1 day later
							String currentTime = Utility.getCurrentTime() ;
							ApplicationVariables.StoreVariable(this, "last_used_time" ,currentTime) ;
						}
						else{
							// Example: a 72 h gap is 259,200,000 ms; times 5 divided by
							// 172,800,000 gives 7 (7.5 truncated), so this call nets 5 - 7 = -2.
							timeBasedPoint = (int)(timeBasedPoint - timeDiff*5/(2*86400*1000)) ;
							String currentTime = Utility.getCurrentTime() ;
							ApplicationVariables.StoreVariable(this, "last_used_time" ,currentTime) ;
						}
					}
				}
			}
			else{
				String currentTime = Utility.getCurrentTime() ;
				ApplicationVariables.StoreVariable(this, "last_used_time" ,currentTime) ;
			}
			
			ApplicationVariables.StoreVariable(this, "time_based_point", ""+timeBasedPoint);
			updateUserPoint() ;
		}
	 }
	 
	 /**
	  * Recomputes the total from the Device counters each time instead of adding to the old total:
	  * 15 per visit, 2 per route, 2 per promotion view, plus the time-based score and 4 per stored
	  * feedback. A change in car level creates a new Status and shows a toast.
	  */
	 public void updateUserPoint(){
		ZMRKLog.d(LOG_TAG, "updateUserPoint") ;
		Device oldDevice = DatabaseController.getDeviceObject() ;
		long stationVisited = oldDevice.getStationsVisited() ;
		long stationRouted = oldDevice.getStationsRouted() ;
		long promoView = oldDevice.getPromosViewed() ;
		long oldPoint = oldDevice.getUserPoints() ;
		ZMRKLog.d(LOG_TAG, "oldPoint = " + oldPoint) ;
		int oldLevel = Utility.getCarLevelBasedOnPoint((int)oldPoint) ;
		String timeBasedPointStr = ApplicationVariables.RetrieveVariable(this, "time_based_point") ;
		int timeBasedPoint = Integer.parseInt(timeBasedPointStr) ;
		long point = 0 ;
		point += 15*stationVisited ;
		point += 2*stationRouted ;
		point += 2*promoView ;
		point += timeBasedPoint ;
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
		List listFeedback = coreDataManager.getAllEntities("Feedback", null, true) ;
		
		for ( Object obj : listFeedback ){
			Feedback fb = (Feedback)obj ;
			ZMRKLog.e(LOG_TAG, "Get feedback: " + fb.getFeedbackText()) ;
		}
		
		int nFeedbackPoint = listFeedback.size() * 4 ;
		point += nFeedbackPoint ;
		
		// Each alert setting that is on, or still unset, adds 0.1 to the multiplier. Example: 2
		// visits, 5 routes, 3 views, 20 time points and 1 feedback give 70; all three alerts on
		// make 91; sharing value 0 makes (int)100.1 = 100.
		double multiplier = 1.0 ;
		
		String allowLubeOilChangeAlert = ApplicationVariables.RetrieveVariable(this, "allow_lube_oil_change_alert") ;
		
		if (allowLubeOilChangeAlert.equals("") || allowLubeOilChangeAlert.equals("1"))
			multiplier += 0.1 ;
		
		String allowFeedbackAlert = ApplicationVariables.RetrieveVariable(this, "allow_feedback_alert") ;
		
		if (allowFeedbackAlert.equals("") || allowFeedbackAlert.equals("1"))
			multiplier += 0.1 ;
		
		String allowPromotionAlert = ApplicationVariables.RetrieveVariable(this, "allow_promotion_alert") ;
		
		if (allowPromotionAlert.equals("") || allowPromotionAlert.equals("1"))
			multiplier += 0.1 ;
		
		point = (int) (point*multiplier) ;
		
		int shareLocation = oldDevice.getAllowLocationShare() ;
		
		if (shareLocation == 0)
			point = (int) (point*1.1) ;
			
		ZMRKLog.d(LOG_TAG, "User point = " + point) ;
		int newLevel = Utility.getCarLevelBasedOnPoint((int)point) ;
		ZMRKLog.e(LOG_TAG , "Achieve new Level New: " + newLevel + " Old: " + oldLevel) ;

		// The Status is copied rather than edited, and the copy gets a fresh ID and the new level.
		// It is inserted and linked to the Device, which is saved below.
		if (newLevel != oldLevel){
			Status status = generateNewStatusForDevice() ;
			status.setCarLevel(newLevel) ;
			coreDataManager.insertEntity("Status", status) ;
			oldDevice.setStatus(status) ;
			coreDataManager.addEntityToQueue("Status", status) ;
		}

		if ( newLevel > oldLevel){
			showToastWithTitle("You've unlocked a new car design!" , true) ;
			updateCarType() ;
		}
		else if (newLevel < oldLevel){
			showToastWithTitle("You've neglected your car." , true) ;
			updateCarType() ;
		}

		ZMRKLog.v(LOG_TAG, "New user point: " + point);
		oldDevice.setUserPoints(point);
		ZMRKLog.v(LOG_TAG, "Update entity device with point = " + point);
		coreDataManager.updateEntity("Device", oldDevice) ;
		coreDataManager.addEntityToQueue("Device", oldDevice) ;
	 }
	 
	 /**
	  * Plays the unlock sound, released when playback completes, and shows an in-app dialog that
	  * closes itself after 3 seconds.
	  */
	 public  void showToastWithTitle(String toastTitle , boolean shouldPlaySound){
		ZMRKLog.d(LOG_TAG, "showToastWithTitle: " + toastTitle) ;
		
		if (shouldPlaySound){
			MediaPlayer mp = MediaPlayer.create(this, R.raw.unlocked) ;
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release() ;
				}
			}) ;
			mp.start() ;
		}		
		
		final AlertInAppDialog dialog = new AlertInAppDialog(this);
		dialog.setText(toastTitle);
		dialog.show();
		Handler handler = new Handler() ;
		
		handler.postDelayed(new Runnable(){

			@Override
            public void run() {
	            dialog.dismiss() ;
            }
			
		}, 3*1000);
	 }
	 
	 /**
	  * Redraws the car icon on whichever screen shows it: the map's user marker or the settings
	  * car type.
	  */
	 private void updateCarType(){
		if (currentMiddleFragment instanceof NearbyMapViewFragment){
			mapViewFragment.updateUserLocation(false) ;
		}
		else if (currentMiddleFragment instanceof SettingFragment){
			SettingFragment settingFragment = (SettingFragment)currentMiddleFragment ;
			settingFragment.setupCarType() ;
		}
	 }
	 
	 /**
	  * Copies every attribute of the Device's current Status into a new entity. Only the ID
	  * changes, set from the current time in milliseconds.
	  */
	 private Status generateNewStatusForDevice(){
		 ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
		 Status status ;
		 Device device = DatabaseController.getDeviceObject() ;
		 Status oldStatus = device.getStatus() ;
		 HashMap<String , Object> oldAttributesData = coreDataManager.getAttributesForEntity("Status", oldStatus) ;		 
		 status= (Status)coreDataManager.createEntityWithNameAndAttributes("Status" , oldAttributesData) ;
		 status.setStatusID(Utility.getTimeMilliSecond()) ;
		 return status ;
	 }
	 
	 /**
	  * Schedules the oil-change alarm one frequency step after the stored start date, but only
	  * when the alert setting is on or unset. The start date must already be stored, because it
	  * goes through parseInt.
	  */
	 public void setupAlarmManager(){
        ZMRKLog.d(LOG_TAG, "setupAlarmManager") ;
        String allowLubeOilChangeAlert = ApplicationVariables.RetrieveVariable(this, "allow_lube_oil_change_alert") ;
            
        if (allowLubeOilChangeAlert.equals("") || allowLubeOilChangeAlert.equals("1")){
            cancelCurrentAlarm() ;
            int year = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "lube_oil_change_from_year"));
            int month = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "lube_oil_change_from_month"));
            int day = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "lube_oil_change_from_date"));

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year) ;
            cal.set(Calendar.MONTH, month) ;
            // Only year, month and day are set, so the alarm keeps the current time of day.
            // Example: month index 10 plus every_6_months gives month index 4 of the next year,
            // because Calendar.add carries into the year. An unknown frequency adds nothing and
            // fires on the start date itself.
            cal.set(Calendar.DAY_OF_MONTH, day) ;
                
            String frequencyStr = ApplicationVariables.RetrieveVariable(this, "lube_oil_change_frequency") ;
                
            if ( frequencyStr.equals("every_3_months") ){
                cal.add(Calendar.MONTH, 3) ;
            }
            else if (frequencyStr.equals("every_6_months")){
                cal.add(Calendar.MONTH, 6) ;
            }
            else if (frequencyStr.equals("annually")){
                cal.add(Calendar.YEAR, 1) ;
            }

            long timeToActive = cal.getTimeInMillis() ;

            Intent intent = new Intent(this, AlarmReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, ALARM_BROADCAST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, timeToActive, sender);
        }
     }
    
     /**
      * Cancels whatever alarm is registered for the receiver intent under ALARM_BROADCAST_ID.
      */
     public void cancelCurrentAlarm(){
         Intent intent = new Intent(this, AlarmReceiver.class);
         PendingIntent sender = PendingIntent.getBroadcast(this, ALARM_BROADCAST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
             
         if (sender != null){
             am.cancel(sender) ;
         }
     }
    
     /**
      * Counts the next reminder from now instead of from the stored start date. An unknown
      * frequency sets the alarm for the current time.
      */
     protected void resetLubeOilAlarm(){
         cancelCurrentAlarm() ;
         Calendar cal = Calendar.getInstance();
         String frequencyStr = ApplicationVariables.RetrieveVariable(this, "lube_oil_change_frequency") ;
                 
         if ( frequencyStr.equals("every_3_months") ){
             cal.add(Calendar.MONTH, 3) ;
         }
         else if (frequencyStr.equals("every_6_months")){
             cal.add(Calendar.MONTH, 6) ;
         }
         else if (frequencyStr.equals("annually")){
             cal.add(Calendar.YEAR, 1) ;
         }
            
         long timeToActive = cal.getTimeInMillis() ;

         Intent intent = new Intent(this, AlarmReceiver.class);
         PendingIntent sender = PendingIntent.getBroadcast(this, ALARM_BROADCAST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
         am.set(AlarmManager.RTC_WAKEUP, timeToActive, sender);
     }
    
	public ZMRKDataRequest dataRequest;
	public ZMRKAnalyticsDataSyncService dataSyncService ;
	public ZMRKAnalyticsDataSyncService.ZMRKAnalyticsDataSyncServiceBinder dataSyncServiceBinder ;
	public ZMRKAnalyticsDataSyncManager dataSyncManager ;
	public ZMRKCoreDataManager coreDataManager ;
	public ZMRKLocation locationManager ;
	public CaltexLocationDataSource locationManagerDataSource ;
	public CaltexLocationDelegate locationManagerDelegate ;
	public DaoMaster daoMaster ;
	public SQLiteDatabase database ;
	public DaoMaster.DevOpenHelper helper ;
	/**
	 * Told that a sync finished, both by syncFinish and by sync() when the service is not bound.
	 */
	public MainActivityDataSyncDelegate mainActivityDataSyncDelegate ;
	
	/**
	 * Wires the sync stack: the basic manager gets the request object, reports completion to this
	 * activity, and is wrapped by the analytics manager, which also receives the request's
	 * responses. Compression and encryption are both set to none. It then binds the sync service,
	 * preloads the database once, opens the database and registers it with the core data manager.
	 */
	private void setupDataSyncService(){
		ZMRKLog.d(LOG_TAG, "setupDataSyncService") ;
		ZMRKBasicDataSyncManager basicDataSyncManager = ZMRKBasicDataSyncManager.getSharedInstance() ;
		basicDataSyncManager.setContext(this);
		dataRequest = ZMRKDataRequest.getSharedInstance();
		ZMRKDataCompression dataCompression= new ZMRKDataCompression();
		dataCompression.setCompressionType(ZMRKDataCompression.CompressionType.CompressionTypeNone);
		ZMRKDataEncryption dataEncryption= new ZMRKDataEncryption();
		dataEncryption.setEncryptionType(ZMRKDataEncryption.EncryptionType.EncryptionTypeNone);
		dataRequest.setDataCompression(dataCompression);
		dataRequest.setDataEncryption(dataEncryption);
		String webServiceURL = Utility.getWebServiceURL() ;
		dataRequest.setWebServiceURL(webServiceURL);
		basicDataSyncManager.setDataRequest(dataRequest);
		basicDataSyncManager.setDataSyncDelegate(this) ;
		dataSyncManager = new ZMRKAnalyticsDataSyncManager(basicDataSyncManager);
		dataSyncManager.setDataRequest(dataRequest);
		dataRequest.setDelegate(dataSyncManager);
		
		Intent serviceIntent = new Intent(this, ZMRKAnalyticsDataSyncService.class) ;
		
		// bindService returns before the connection exists. Any sync() called before
		// onServiceConnected only notifies the delegate.
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE) ;
		serviceBindRequested = true ;
		
		if (Constant.shouldPreload){
			String didPreloadDatabase = ApplicationVariables.RetrieveVariable(this, "did_preload_database") ;
			
			// The did_preload_database flag makes the preload run once per install. The server
			// last-modified value that matches the preloaded data is stored alongside it.
			if (didPreloadDatabase.equals("")){
				final CaltexOpenHelper caltexHelper = new CaltexOpenHelper(this) ;
	    		caltexHelper.initializeDatabase() ;
	    		caltexHelper.close() ;
	    		ZMRKApplicationVariables.storeVariable(this, "ServerRecordLastModifiedTime", Utility.getPreloadServerLastModifiedTime()) ;
	    		ApplicationVariables.StoreVariable(this, "did_preload_database", "1");
			}
		}

		helper = new DaoMaster.DevOpenHelper(this, "test-db" , null) ;
		database = helper.getWritableDatabase() ;
		
		if (database.isOpen())
			ZMRKLog.d(LOG_TAG, "Database is open") ;
		else
			ZMRKLog.d(LOG_TAG, "Database is not open") ;
			
		daoMaster = new DaoMaster(database) ;
		ZMRKEntityManager entityManager = new ZMRKEntityManager("test-db", daoMaster) ;
		ZMRKCoreDataManager.context = this ;
		EntityDataSource dataSource = new EntityDataSource() ;
		coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
		// The entity manager is registered under this class's package name. The coreDataManager
		// field must be set here before createNewDeviceObject reads it in the startup runnable.
		coreDataManager.setEntityManager(getClass().getPackage().getName(), entityManager) ;
		coreDataManager.setDataSource(dataSource) ;
		basicDataSyncManager.setCoreDataManager(coreDataManager) ;
		ZMRKLog.d(LOG_TAG, "End setupDataSyncService") ;
	}
	
	private void copyDatabase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = getAssets().open("preload_db");

		// Path to the just created empty db
		String outFileName = "/data/data/com.solmevex.caltexstationlocator/databases//test-db";

		// Open the empty db as the output stream
		FileOutputStream myOutput = this.openFileOutput(outFileName,
				MODE_WORLD_READABLE);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * On connect, the service gets the sync manager and syncs right away. On disconnect, the flag
	 * drops so sync() falls back to notifying the delegate.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service has been established
		public void onServiceConnected(ComponentName className, IBinder service) {
			dataSyncServiceBinder = (ZMRKAnalyticsDataSyncService.ZMRKAnalyticsDataSyncServiceBinder)service ;
			dataSyncService = dataSyncServiceBinder.getService();
			dataSyncService.setDataSyncManager(dataSyncManager) ;
			dataSyncService.sync() ;
			serviceBound = true ;
		}

		// Called when the connection with the service has been unexpectedly disconnected
		public void onServiceDisconnected(ComponentName className) {
			ZMRKLog.e(LOG_TAG, "Datasync service disconnected") ;
            serviceBound = false ;
		}
	};
	
	/**
	 * When the service is not bound, the delegate still receives dataSyncFinish at once, so a
	 * caller waiting on it gets a finish callback either way.
	 */
	public void sync(){
		if (dataSyncService != null && serviceBound == true){
			ZMRKLog.d(LOG_TAG, "sync") ;
			dataSyncService.sync() ;
		}
		else{	
			ZMRKLog.e(LOG_TAG, "dataSyncService = null or service not bound") ;
			
			if (mainActivityDataSyncDelegate != null)
				mainActivityDataSyncDelegate.dataSyncFinish() ;
		}
	}
	
	private void createDialFragment() {
		// Creates the dial only once; the Nearby startup path and onAcceptTermOfUse can both call
		// this.
		if (dialFragment == null){
			FragmentManager fm = getSupportFragmentManager() ;
			FragmentTransaction ft = fm.beginTransaction() ;
			dialFragment = new DialFragment() ;
			ft.add(R.id.main_activity_bottom_container,dialFragment) ;
			dialFragment.setDelegate(this) ;
			
			ft.commit() ;	
		}
	}
	
	public PolarisMapView getMapView() {
		return this.mapView ;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false ;
	}

    protected boolean isRouteDisplayed() {
	    return false;
    }
	
	@Override
	public void onDialItemSelected(int position) {
		ZMRKLog.d(LOG_TAG, "onDialItemSelected position = " + position);
		
		// These checks only log which tab is current.
		if(currentPage == MAIN_ACTIVITY_PAGE.FAVORITE_VIEW){
			ZMRKLog.d(LOG_TAG, "current Page is Favourite");
		}
		if(currentPage == MAIN_ACTIVITY_PAGE.AMENITY_VIEW){
			ZMRKLog.d(LOG_TAG, "current Page is Amenity");
		}
		if(currentPage == MAIN_ACTIVITY_PAGE.NEARBY_VIEW){
			ZMRKLog.d(LOG_TAG, "current Page is Nearby");
		}
		if(currentPage == MAIN_ACTIVITY_PAGE.FUEL_VIEW){
			ZMRKLog.d(LOG_TAG, "current Page is Fuel");
		}
		if(currentPage == MAIN_ACTIVITY_PAGE.SETTING_VIEW){
			ZMRKLog.d(LOG_TAG, "current Page is Setting");
		}
		
		// Reselecting the tab already shown does nothing. The alert handlers call this with NEARBY
		// to force that tab, and when Nearby is already current the back stack stays as it was.
		switch(position) {			
			case DialFragment.FAVORITE_DIAL_POSITION:
				if (currentPage != MAIN_ACTIVITY_PAGE.FAVORITE_VIEW)  {
					hideKeyboard() ;
					preSwitchDial(position) ;
					switchToFavouriteFragment() ;
					AnalyticController.addAnalyticSwitchToFavouritesTab() ;
				}
				break ;
			case DialFragment.AMENITIES_DIAL_POSITION:
				if (currentPage != MAIN_ACTIVITY_PAGE.AMENITY_VIEW) {
					hideKeyboard() ;
					preSwitchDial(position) ;
					switchToAmenitiesFragment() ;
					AnalyticController.addAnalyticSwitchToAmenitiesTab() ;
				}
				break ;
			case DialFragment.NEARBY_DIAL_POSITION:
				if (currentPage != MAIN_ACTIVITY_PAGE.NEARBY_VIEW) {
					hideKeyboard() ;
					preSwitchDial(position) ;
					switchToNearbyFragment() ;
					AnalyticController.addAnalyticSwitchToNearbyTab() ;
				}
				break ;		
			case DialFragment.FUELS_DIAL_POSITION:
				if (currentPage != MAIN_ACTIVITY_PAGE.FUEL_VIEW) {
					hideKeyboard() ;
					preSwitchDial(position) ;
					switchToFuelsFragment() ;
					AnalyticController.addAnalyticSwitchToFuelTab() ;
				}	
				break ;
			case DialFragment.SETTINGS_DIAL_POSITION:
				if (currentPage != MAIN_ACTIVITY_PAGE.SETTING_VIEW) {
					hideKeyboard() ;
					preSwitchDial(position) ;
					switchToSettingsFragment() ;
					AnalyticController.addAnalyticSwitchToSettingTab() ;
				}	
				break ;
		}
	}

	/**
	 * Clears all per-tab state before a new tab is built: the search list, the list/map IDs and
	 * the fragment references. popBackStack is asynchronous, so the count does not drop inside the
	 * loop and one pop is queued per entry, e.g. 3 entries give 3 pops. The new tab's transaction
	 * is queued after them.
	 */
	public void preSwitchDial(int position){
		setCurrentListStationToDisplay(null);
		viaSearchResult = false ;
		listFragmentID = MAIN_ACTIVITY_INVALID_FRAGMENT_ID ;
		mapFragmentID  = MAIN_ACTIVITY_INVALID_FRAGMENT_ID ;
		mapViewFragment = null ;
		listViewFragment = null ;
		FragmentManager fm = getSupportFragmentManager() ;
		
		if (dialFragment != null)
			dialFragment.switchToDialPosition(position) ;
		
		for (int i = 0 ; i < fm.getBackStackEntryCount() ; i ++) {
			fm.popBackStack() ;
		}
	}
	
	/**
	 * Pushes the promotion screen and its navigation bar as one back-stack entry, so back restores
	 * the previous pair, and hides the dial.
	 */
	public void switchToPromotionsFragment(List<Promotion> listPromotion , Promotion promotionToShow , Station stationOpennedFrom , 
	boolean showPromotionAlertCheckbox , boolean isLubeOilPromotion) {
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.PROMOTION_VIEW ;
		FragmentManager fragmentManager = getSupportFragmentManager() ;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction() ;
		PromotionsFragment promotionFragment = new PromotionsFragment() ;
		promotionFragment.setListPromotion(listPromotion);
		promotionFragment.setPromotionToShow(promotionToShow);
		promotionFragment.setWillShowPromotionAlertCheckbox(showPromotionAlertCheckbox);
		promotionFragment.setStationOpennedFrom(stationOpennedFrom) ;
		fragmentTransaction.replace(R.id.main_activity_middle_container , promotionFragment) ;
		currentMiddleFragment = promotionFragment ;
		PromotionsNavigationBarFragment navigationBarFragment = new PromotionsNavigationBarFragment();
		navigationBarFragment.setIsLubeOilPromotion(isLubeOilPromotion) ;
		fragmentTransaction.replace(R.id.main_activity_top_container, navigationBarFragment);
		bottomContainer.setVisibility(View.GONE) ;
		fragmentTransaction.addToBackStack(null) ;
		fragmentTransaction.commit() ;
		
		postProcessBasedOnCurrentPage() ;
	}
	
	/**
	 * Pushes the broadcast screen and its navigation bar as one back-stack entry.
	 * currentMiddleFragment is not changed here.
	 */
	public void switchToBroadcastFragment(String text , String url){
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.BROADCAST_VIEW ;
		FragmentManager fragmentManager = getSupportFragmentManager() ;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction() ;
		BroadcastMessageFragment broadcastFragment = new BroadcastMessageFragment() ;
		broadcastFragment.setBraodData(text, url);
		fragmentTransaction.replace(R.id.main_activity_middle_container , broadcastFragment) ;
		BroadcastMessageNavigationBarfragment navigationBarFragment = new BroadcastMessageNavigationBarfragment();
		fragmentTransaction.replace(R.id.main_activity_top_container, navigationBarFragment);
		bottomContainer.setVisibility(View.GONE) ;
		fragmentTransaction.addToBackStack(null) ;
		fragmentTransaction.commit() ;
		postProcessBasedOnCurrentPage() ;
	}
	
	/**
	 * Pushes the feedback screen with defaultStar as the starting rating and hides the dial.
	 */
	public void switchToFeedbackFragment(Station station , int defaultStar){
		ZMRKLog.d(LOG_TAG, "switchToFeedbackFragment") ;
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.FEEDBACK_VIEW ;
		FragmentManager fragmentManager = getSupportFragmentManager() ;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction() ;
		StationFeedbackFragment stationFeedbackFragment = new StationFeedbackFragment() ;
		stationFeedbackFragment.setStation(station) ;
		stationFeedbackFragment.setDefaultRating(defaultStar);
		fragmentTransaction.replace(R.id.main_activity_middle_container , stationFeedbackFragment) ;
		FeedbackNavigationBarFragment navigationBarFragment = new FeedbackNavigationBarFragment();
		fragmentTransaction.replace(R.id.main_activity_top_container, navigationBarFragment);
		bottomContainer.setVisibility(View.GONE) ;
		fragmentTransaction.addToBackStack(null) ;
		fragmentTransaction.commit() ;
		postProcessBasedOnCurrentPage() ;
	}
	
	/**
	 * Builds the Favourites tab root without a back-stack entry, so this screen is never popped.
	 */
	private void switchToFavouriteFragment(){
		ZMRKLog.d(LOG_TAG, "switchToFavouriteFragment") ;
		currentPage = MAIN_ACTIVITY_PAGE.FAVORITE_VIEW ;
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.LIST_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		FavouriteFragment favourtiesFragment = new FavouriteFragment();
		ft.replace(R.id.main_activity_middle_container, favourtiesFragment , MAIN_ACTIVITY_LIST_FRAGMENT_TAG);
		currentMiddleFragment = favourtiesFragment ;
		FavouriteNavigationBarFragment navigationBarFragment = new FavouriteNavigationBarFragment();
		ft.replace(R.id.main_activity_top_container, navigationBarFragment);
		navigationBarFragment.setSwitchButtonDelegate(this);
		
		listFragmentID = ft.commit() ;
		// Marks the list as the tab root, so onSwitchToListView returns to it by popping
		// everything above it.
		listFragmentID = MAIN_ACTIVITY_TOP_LIST_FRAGMENT_ID ;
		listViewFragment = favourtiesFragment ;
		
		postProcessBasedOnCurrentPage() ;
	}
	
	/**
	 * Builds the Amenities tab root. listFragmentID keeps the INVALID value that preSwitchDial set
	 * until selectAmenity pushes a station list.
	 */
	private void switchToAmenitiesFragment(){
		ZMRKLog.d(LOG_TAG, "switchToAmenitiesFragment") ;
		currentPage = MAIN_ACTIVITY_PAGE.AMENITY_VIEW ;
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.LIST_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		AmenityListViewFragment amenitiesFragment = new AmenityListViewFragment();
		ft.replace(R.id.main_activity_middle_container, amenitiesFragment);
		currentMiddleFragment = amenitiesFragment ;
		AmenityListViewNavigationBarFragment navigationBarFragment = new AmenityListViewNavigationBarFragment();
		ft.replace(R.id.main_activity_top_container, navigationBarFragment);
		ft.commit() ;
		
		postProcessBasedOnCurrentPage() ;
	}
	
	public void switchToSettingsFragment(){
		ZMRKLog.d(LOG_TAG, "switchToSettingsFragment") ;
		currentPage = MAIN_ACTIVITY_PAGE.SETTING_VIEW ;
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.LIST_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		SettingFragment settingsFragment = new SettingFragment();
		ft.replace(R.id.main_activity_middle_container, settingsFragment);
		SettingNavigationBarFragment navigationBarFragment = new SettingNavigationBarFragment();
		ft.replace(R.id.main_activity_top_container, navigationBarFragment);
		ft.commit() ;
		
		postProcessBasedOnCurrentPage() ;
	}
	
	/**
	 * Builds the Nearby tab root with a map. mapFragmentID is set to TOP, so later map switches
	 * pop back to this map instead of creating a new one.
	 */
	private void switchToNearbyFragment(){
		ZMRKLog.d(LOG_TAG, "switchToNearbyFragment") ;
		currentPage = MAIN_ACTIVITY_PAGE.NEARBY_VIEW ;
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.MAP_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		NearbyMapViewFragment nearbyMapFragment = new NearbyMapViewFragment();
		nearbyMapFragment.fromNearbyTab = true ;
		ft.replace(R.id.main_activity_middle_container, nearbyMapFragment);
		currentMiddleFragment = nearbyMapFragment ;
		NearbyMapViewNavigationBarFragment navigationBarFragment = new NearbyMapViewNavigationBarFragment();
		ft.replace(R.id.main_activity_top_container, navigationBarFragment);
		navigationBarFragment.setSwitchButtonDelegate(this);
		currentTopFragment = navigationBarFragment ;
		ft.commit() ;
		mapFragmentID = MAIN_ACTIVITY_TOP_MAP_FRAGMENT_ID ;
		mapViewFragment = nearbyMapFragment ;
		postProcessBasedOnCurrentPage() ;
	}
	
	private void switchToFuelsFragment(){
		ZMRKLog.d(LOG_TAG, "switchToFuelsFragment") ;
		currentPage = MAIN_ACTIVITY_PAGE.FUEL_VIEW ;
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.LIST_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		FuelListViewFragment fuelsFragment = new FuelListViewFragment();
		ft.replace(R.id.main_activity_middle_container, fuelsFragment);
		currentMiddleFragment = fuelsFragment ;
		FuelListViewNavigationBarFragment navigationBarFragment = new FuelListViewNavigationBarFragment();
		ft.replace(R.id.main_activity_top_container, navigationBarFragment);
		ft.commit() ;

		postProcessBasedOnCurrentPage() ;
	}

	/**
	 * On first launch the terms are a page of their own, with no back-stack entry and the dial
	 * hidden. Opened later, they are a sub-page pushed on the back stack so back returns to the
	 * previous screen.
	 */
	public void showTermOfUse(boolean isFirstTime){
		if (isFirstTime)
			currentPage = MAIN_ACTIVITY_PAGE.TERM_OF_USE_VIEW ;
		else
			currentSubPage = MAIN_ACTIVITY_SUBPAGE.TERM_OF_USE_VIEW ;
		
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		TermOfUseNavigationBarFragment navigationBarFragment = new TermOfUseNavigationBarFragment();
		ft.replace(R.id.main_activity_top_container, navigationBarFragment);
		navigationBarFragment.setDelegate(this) ;
		navigationBarFragment.setIsFirstTime(isFirstTime) ;
		currentTopFragment = navigationBarFragment;
		TermOfUseFragment termOfUseFragment = new TermOfUseFragment() ;
		ft.replace(R.id.main_activity_middle_container, termOfUseFragment);
		currentMiddleFragment = termOfUseFragment ;
		
		if (!isFirstTime)
			ft.addToBackStack(null) ;
		
		ft.commit() ;
		
		postProcessBasedOnCurrentPage() ;
	}
	
	public void setCurrentListStationToDisplay(List<Station> listStation){
		if (listStation != null)
			ZMRKLog.d(LOG_TAG, "setCurrentListStationToDisplay: " + listStation.size()) ;
		else
			ZMRKLog.d(LOG_TAG, "setCurrentListStationToDisplay to null ") ;
		
		listStationToDisplay = listStation ;
	}
	
	/**
	 * Tells the terms navigation bar that the page has finished loading. Nothing happens if
	 * another bar is showing.
	 */
	public void onWebViewFinishedLoadingTermOfUse(){
		if (currentTopFragment instanceof TermOfUseNavigationBarFragment){
			TermOfUseNavigationBarFragment navBarFragment = (TermOfUseNavigationBarFragment)currentTopFragment ;
			navBarFragment.setIsWebViewFinishedLoading(true) ;
		}
	}
	
	/**
	 * Stores acceptance and sets location sharing to 0 both in preferences and on the Device. It
	 * then builds the dial and the Nearby tab, which replace the terms screens; on first launch
	 * those screens were not on the back stack.
	 */
	public void onAcceptTermOfUse(){
		ZMRKLog.d(LOG_TAG, "Accept term of use") ;
		ApplicationVariables.StoreVariable(this, "accept_term_of_use", "Yes") ;
		Utility.setAllowLocationShare(this, 0);
		Device device = DatabaseController.getDeviceObject() ;
		
		if (device != null){
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
			device.setAllowLocationShare(0) ;
			coreDataManager.updateEntity("Device", device) ;
			coreDataManager.addEntityToQueue("Device", device) ;
			sync() ;
		}
		
		createDialFragment() ;
		switchToNearbyFragment() ;
	}
	
	public void switchToMapViewToShowStation(Station station){
		ZMRKLog.d(LOG_TAG, "switchToMapViewToShowStation " + station.getStationName()) ;
		switchToMapViewToShowObject(station) ;
	}
	
	public void switchToMapViewToShowPOI(POI poi) {
		switchToMapViewToShowObject(poi) ;
	}
	
	/**
	 * Only Station and POI are handled; any other object is ignored.
	 */
	public void switchToMapViewToShowObject(Object object) {
			
			if (object instanceof Station)
				onSwitchToMapView((Station)object , null, null);
			else if (object instanceof POI)
				onSwitchToMapView(null, null, (POI)object);
	}
	
	public void switchToMapViewToRouteToStation(Station station) {
		ZMRKLog.d(LOG_TAG, "switchToMapViewToRouteToStation: " + station.getStationName()) ;
		onSwitchToMapView(null, station , null);
	}
	
	/**
	 * Acts only from the amenity list. It pushes the amenity's station list and keeps the commit's
	 * back-stack ID, so onSwitchToListView can pop back to this entry with
	 * popBackStackImmediate(id, 0). Flag 0 keeps the entry itself.
	 */
	public void selectAmenity(Amenity amenity , String searchTerm){
		if (currentPage == MAIN_ACTIVITY_PAGE.AMENITY_VIEW &&
			currentSubPage == MAIN_ACTIVITY_SUBPAGE.LIST_VIEW){
			currentSubPage = MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW ;
			FragmentManager fm = getSupportFragmentManager() ;
			FragmentTransaction ft = fm.beginTransaction() ;
			AmenityStationListViewFragment fragment = new AmenityStationListViewFragment() ;
			fragment.setAmenity(amenity) ;
			fragment.setSearchTerm(searchTerm);
			ft.replace(R.id.main_activity_middle_container , fragment) ;
			currentMiddleFragment = fragment ;
			AmenityStationListViewNavigationBarFragment navigationBarFragment = new AmenityStationListViewNavigationBarFragment();
			navigationBarFragment.setAmenity(amenity);
			navigationBarFragment.setSwitchButtonDelegate(this) ;
			ft.replace(R.id.main_activity_top_container, navigationBarFragment);
			currentTopFragment = navigationBarFragment;
			
			ft.addToBackStack(null) ;
			listFragmentID = ft.commit() ;
			listViewFragment = fragment ;
			postProcessBasedOnCurrentPage() ;
		}
	}
	
	/**
	 * Same as selectAmenity, for fuels.
	 */
	public void selectFuel(Fuel fuel , String searchTerm){
		if (currentPage == MAIN_ACTIVITY_PAGE.FUEL_VIEW &&
			currentSubPage == MAIN_ACTIVITY_SUBPAGE.LIST_VIEW){
			currentSubPage = MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW ;
			FragmentManager fm = getSupportFragmentManager() ;
			FragmentTransaction ft = fm.beginTransaction() ;
			FuelStationListViewFragment fragment = new FuelStationListViewFragment() ;
			fragment.setFuel(fuel);
			fragment.setSearchTerm(searchTerm);
			currentMiddleFragment = fragment ;
			ft.replace(R.id.main_activity_middle_container , fragment) ;
			FuelStationListViewNavigationBarFragment navigationBarFragment = new FuelStationListViewNavigationBarFragment();
			navigationBarFragment.setFuel(fuel);
			navigationBarFragment.setSwitchButtonDelegate(this) ;
			ft.replace(R.id.main_activity_top_container, navigationBarFragment);
			currentTopFragment = navigationBarFragment;
			ft.addToBackStack(null) ;
			listFragmentID = ft.commit() ;
			listViewFragment = fragment ;
			postProcessBasedOnCurrentPage() ;
		}
	}
	
	/**
	 * Pushes the station detail over whatever screen is current.
	 */
	public void showStationDetail(Station station){
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.STATION_DETAIL_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		StationDetailFragment fragment = new StationDetailFragment() ;
		fragment.setStation(station);
		currentMiddleFragment = fragment ;
		ft.replace(R.id.main_activity_middle_container , fragment);
		StationDetailNavigationBarFragment navBarFragment = new StationDetailNavigationBarFragment();
		navBarFragment.setStation(station) ;
		currentTopFragment = navBarFragment;
		ft.replace(R.id.main_activity_top_container,navBarFragment) ;
		ft.addToBackStack(null) ;
		ft.commit() ;
		postProcessBasedOnCurrentPage() ;
	}
	
	//When user use search bar to filter search result in station list tab or map vie or search list tab
	public void onSearchBarTextChange(String searchTerm){
		ZMRKLog.d(LOG_TAG, "onSearchBarTextChange") ;
		
		// Routes typing by screen. Amenity and fuel lists filter in place. On the map, only
		// non-empty text opens the search screen, while from a station list even empty text opens
		// it. An open search screen refilters.
		if (currentPage == MAIN_ACTIVITY_PAGE.AMENITY_VIEW &&
			currentSubPage == MAIN_ACTIVITY_SUBPAGE.LIST_VIEW){
			if (currentMiddleFragment instanceof AmenityListViewFragment){
				AmenityListViewFragment amenityListViewFragment = (AmenityListViewFragment)currentMiddleFragment ;
				amenityListViewFragment.setSearchTerm(searchTerm) ;
			}
		}
		else if (currentPage == MAIN_ACTIVITY_PAGE.FUEL_VIEW &&
			currentSubPage == MAIN_ACTIVITY_SUBPAGE.LIST_VIEW){
			if (currentMiddleFragment instanceof FuelListViewFragment){
				FuelListViewFragment fuelListViewFragment = (FuelListViewFragment)currentMiddleFragment ;
				fuelListViewFragment.setSearchTerm(searchTerm) ;
			}
		}
		else if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.MAP_VIEW){
			if (searchTerm.length() > 0)
				beginSearchFragment(searchTerm) ;
		}
		else if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW){
			beginSearchFragment(searchTerm) ;
		}
		else if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW){
			if (currentMiddleFragment instanceof SearchListViewFragment){
				SearchListViewFragment searchListViewFragment = (SearchListViewFragment)currentMiddleFragment ;
				searchListViewFragment.setSearchTerm(searchTerm) ;
			}
		}
	}

	/**
	 * When a map is showing, its visible corners go to the search; both corners must be non-null
	 * for them to be used.
	 */
	public void beginSearchFragment(String searchTerm){
		ZMRKLog.d(LOG_TAG, "beginSearchFragment") ;
		GeoPoint northEastGeoPoint = null ;
		GeoPoint southWestGeoPoint = null ;
		
		if (currentMiddleFragment instanceof NearbyMapViewFragment){
			NearbyMapViewFragment mapViewFragment = (NearbyMapViewFragment)currentMiddleFragment ;
			northEastGeoPoint = mapViewFragment.getNorthEastCornerOfMapView() ;
			southWestGeoPoint = mapViewFragment.getSouthWestCornerOfMapView();
		}
		
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;
		SearchListViewFragment searchListViewFragment = new SearchListViewFragment() ;
		searchListViewFragment.setSearchTerm(searchTerm) ;
		
		if (northEastGeoPoint != null && southWestGeoPoint != null){
			searchListViewFragment.northEastGeoPoint = northEastGeoPoint ;
			searchListViewFragment.southWestGeoPoint = southWestGeoPoint ;
		}
		
		ft.replace(R.id.main_activity_middle_container, searchListViewFragment) ;
		currentMiddleFragment = searchListViewFragment ;
		
		// Each call pushes a new search screen.
		ft.addToBackStack(null) ;
		ft.commit() ;
		
		postProcessBasedOnCurrentPage() ;
	}
	
	public void onSearchBarFinishTyping(){
	}
	
	public void onSearchBarCancel(){
	}
	
	/**
	 * Expanding the search bar opens the search screen only from a map or a station list, seeded
	 * with the text already typed.
	 */
	public void onSearchBarExpand(ZMRKSearchBar searchBar){
		ZMRKLog.d(LOG_TAG, "onSearchBarExpand");
		if ( currentSubPage == MAIN_ACTIVITY_SUBPAGE.MAP_VIEW || currentSubPage == MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW ){
			beginSearchFragment(searchBar.getEditText().getText().toString()) ;
		}
	}
	
	/**
	 * Shows every search result on the map. The station list is stored for the next
	 * onSwitchToMapView, which hands it to the map because the previous sub-page was SEARCH_VIEW.
	 * An empty list is accepted here.
	 */
	public void onSearchBarFinishTyping(ZMRKSearchBar searchBar){
		ZMRKLog.d(LOG_TAG, "onSearchBarFinishTyping") ;
		if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW){
			
			if (currentMiddleFragment instanceof SearchListViewFragment){
				viaSearchResult = true ;
				SearchListViewFragment searchListViewFragment = (SearchListViewFragment)currentMiddleFragment ;
				List<Station> listStation = searchListViewFragment.getListStation() ;
				List<POI> listPOI = searchListViewFragment.getListPOI();

				if (listStation != null){
					ZMRKLog.d(LOG_TAG, "listStation has " + listStation.size() + "objects") ;
					String searchTerm = searchBar.getEditText().getText().toString() ;
					
					setCurrentListStationToDisplay(listStation);
					
					if (mapViewFragment != null){
						mapViewFragment.setPOISearchTerm(searchTerm) ;
						mapViewFragment.initialListPOIToDisplay = listPOI ;
					}
					
					onSwitchToMapView(null, null , null);
				}
			}
		}
	}
	
	//User taps on a station on list view in search view
	public void onSearchBarSelectStation(String searchTerm , Station station){
		ZMRKLog.d(LOG_TAG, "onSearchBarSelectStation") ;
		if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW){
			
			if (currentMiddleFragment instanceof SearchListViewFragment){
				viaSearchResult = true ;
				SearchListViewFragment searchListViewFragment = (SearchListViewFragment)currentMiddleFragment ;
				List<Station> listStation = searchListViewFragment.getListStation() ;
				List<POI> listPOI = searchListViewFragment.getListPOI();
				
				if (listStation != null && listStation.size()>0){
					ZMRKLog.d(LOG_TAG, "listStation has " + listStation.size() + "objects") ;
					
					setCurrentListStationToDisplay(listStation);
					
					if (mapViewFragment != null){
						mapViewFragment.setPOISearchTerm(searchTerm) ;
						mapViewFragment.initialListPOIToDisplay = listPOI ;
					}
					
					switchToMapViewToShowStation(station) ;
				}
			}
		}
	}
	
	public void onSearchBarSelectPOI(String searchTerm , POI poi) {
		ZMRKLog.d(LOG_TAG, "onSearchBarSelectPOI") ;
		if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW){
			
			if (currentMiddleFragment instanceof SearchListViewFragment){
				viaSearchResult = true ;
				SearchListViewFragment searchListViewFragment = (SearchListViewFragment)currentMiddleFragment ;
				List<Station> listStation = searchListViewFragment.getListStation() ;
				List<POI> listPOI = searchListViewFragment.getListPOI();
				if (listStation != null){
					ZMRKLog.d(LOG_TAG, "listStation has " + listStation.size() + "objects") ;
					
					setCurrentListStationToDisplay(listStation);
					
					if (mapViewFragment != null){
						mapViewFragment.setPOISearchTerm(searchTerm) ;
						mapViewFragment.initialListPOIToDisplay = listPOI ;
					}
					
					switchToMapViewToShowPOI(poi);
				}
			}
		}
	}
	
	/**
	 * Leaving search pops the search entry immediately and marks the sub-page as MAP_VIEW. On the
	 * Nearby map, it instead clears the search and recentres on the user.
	 */
	public void onSearchBarContract(ZMRKSearchBar searchBar){
		ZMRKLog.d(LOG_TAG, "onSearchBarContract") ;
		viaSearchResult = false ;
		if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW){
			if (mapViewFragment != null){
				mapViewFragment.setPOISearchTerm(null) ;
				mapViewFragment.setListStationToDisplay(null);
				setCurrentListStationToDisplay(null);
			}
			
			currentSubPage = MAIN_ACTIVITY_SUBPAGE.MAP_VIEW ;
			FragmentManager fm = getSupportFragmentManager() ;
			fm.popBackStackImmediate() ;
		}
		else if (currentPage == MAIN_ACTIVITY_PAGE.NEARBY_VIEW && currentSubPage == MAIN_ACTIVITY_SUBPAGE.MAP_VIEW){
			if (mapViewFragment != null){
				mapViewFragment.setPOISearchTerm(null) ;
				setCurrentListStationToDisplay(null);
			}
			
			onSwitchToMapView(null, null , null) ;
			if (mapViewFragment != null)
				mapViewFragment.updateUserLocation(true) ;
		}
	}
	
	//User clear their search key word
	public void onSearchBarClear(){
		ZMRKLog.d(LOG_TAG, "onSearchBarClear") ;
		viaSearchResult = false ;
		if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW){
			ZMRKLog.d(LOG_TAG, "SearchView") ;
			// The search screen shown lists everything again; no second one is pushed.
			if (currentMiddleFragment instanceof SearchListViewFragment)
				((SearchListViewFragment)currentMiddleFragment).setSearchTerm("") ;
		}
		// The branch above does not change currentSubPage, so the two branches never both run.
		if (currentPage == MAIN_ACTIVITY_PAGE.NEARBY_VIEW && currentSubPage == MAIN_ACTIVITY_SUBPAGE.MAP_VIEW){
			ZMRKLog.d(LOG_TAG, "Map View") ;
			
			if (mapViewFragment != null){
				mapViewFragment.setPOISearchTerm(null) ;
			}
			
			onSwitchToMapView(null, null , null) ;
			
			if (mapViewFragment != null)
				mapViewFragment.updateUserLocation(true) ;
		}
	}
	
	//Hide the dial on full-screen pages, show it otherwise
	private void postProcessBasedOnCurrentPage(){
		if (currentPage == MAIN_ACTIVITY_PAGE.TERM_OF_USE_VIEW ||
		    currentSubPage == MAIN_ACTIVITY_SUBPAGE.BROADCAST_VIEW ||
			currentSubPage == MAIN_ACTIVITY_SUBPAGE.PROMOTION_VIEW ||
			currentSubPage == MAIN_ACTIVITY_SUBPAGE.FEEDBACK_VIEW ||
			currentSubPage == MAIN_ACTIVITY_SUBPAGE.TERM_OF_USE_VIEW){
			bottomContainer.setVisibility(View.GONE) ;
		}
		else
			bottomContainer.setVisibility(View.VISIBLE) ;
	}

	/**
	 * Pulls the middle container under the navigation bar: -15 dp on a map, -10 dp elsewhere, and
	 * -7 dp on amenity or fuel station lists, which overrides the -10 set first.
	 */
	public void pushMiddleViewUp(){
		int topMarginInPixel ;
		
		if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.MAP_VIEW){
			int topMarginInDp = -15 ;
			topMarginInPixel = Utility.dpToPixel(this, topMarginInDp) ;
			Utility.setTopMarginForView(middleContainer , topMarginInPixel) ;
		}
		else{
			int topMarginInDp = -10 ;
			topMarginInPixel = Utility.dpToPixel(this, topMarginInDp) ;
			Utility.setTopMarginForView(middleContainer , topMarginInPixel) ;
		}
		
		if (currentSubPage == MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW){
			if (currentPage == MAIN_ACTIVITY_PAGE.AMENITY_VIEW || currentPage == MAIN_ACTIVITY_PAGE.FUEL_VIEW){
				int topMarginInDp = -7 ;
				topMarginInPixel = Utility.dpToPixel(this, topMarginInDp) ;
				Utility.setTopMarginForView(middleContainer , topMarginInPixel) ;
			}
		}
	}
	
	@Override
	public void onSwitchToListView(){
		boolean commitTransaction = true ;
		FragmentManager fm = getSupportFragmentManager() ;
		
		if (listFragmentID == MAIN_ACTIVITY_TOP_LIST_FRAGMENT_ID){
			for ( int i = 0 ; i < fm.getBackStackEntryCount() ; i++ )
				fm.popBackStack() ;
		}
		else{
			if (listFragmentID != MAIN_ACTIVITY_INVALID_FRAGMENT_ID ) {
				// popBackStackImmediate returns false when no entry has that ID, and that is what
				// lets the transaction below build a fresh list.
				commitTransaction = !fm.popBackStackImmediate(listFragmentID, 0)  ;
			}
		
			if (commitTransaction){
				FragmentTransaction ft = fm.beginTransaction() ;
				NearbyListViewFragment nearbyListFragment = new NearbyListViewFragment() ;
				ft.replace(R.id.main_activity_middle_container, nearbyListFragment , MAIN_ACTIVITY_LIST_FRAGMENT_TAG);
				currentMiddleFragment = nearbyListFragment ;
				NearbyListViewNavigationBarFragment navBarFragment = new NearbyListViewNavigationBarFragment();
				ft.replace(R.id.main_activity_top_container, navBarFragment);
				navBarFragment.setSwitchButtonDelegate(this) ;
				currentTopFragment = navBarFragment ;
				ft.addToBackStack(null) ;
				
				listFragmentID = ft.commit() ;
				listViewFragment = nearbyListFragment ;
			}
		}
		
		postProcessBasedOnCurrentPage() ;
	}

	@Override
	public void onSwitchToMapView(Station stationToShow, Station stationToRoute, POI poiToShow){
		boolean commitTransaction = true ;
		MAIN_ACTIVITY_SUBPAGE oldSubPage = currentSubPage ;
		currentSubPage = MAIN_ACTIVITY_SUBPAGE.MAP_VIEW ;
		FragmentManager fm = getSupportFragmentManager() ;
		
		if (mapFragmentID == MAIN_ACTIVITY_TOP_MAP_FRAGMENT_ID){
			// The pops run asynchronously, after this method returns, so the code below still sees
			// the state from before the pop.
			setMapViewFragment(mapViewFragment , stationToShow , stationToRoute , poiToShow) ;
			
			for (int i = 0 ; i < fm.getBackStackEntryCount() ; i ++)
				fm.popBackStack() ;
		}
		else{
			if (mapFragmentID != MAIN_ACTIVITY_INVALID_FRAGMENT_ID ){
				setMapViewFragment(mapViewFragment , stationToShow , stationToRoute , poiToShow) ;
				commitTransaction = !fm.popBackStackImmediate(mapFragmentID, 0) ;
				
			}
			
			if (commitTransaction){
				FragmentTransaction ft = fm.beginTransaction() ;
				NearbyMapViewFragment nearbyMapFragment = new NearbyMapViewFragment() ;
				setMapViewFragment(nearbyMapFragment , stationToShow , stationToRoute , poiToShow) ;
				ft.replace(R.id.main_activity_middle_container,nearbyMapFragment, MAIN_ACTIVITY_MAP_FRAGMENT_TAG) ;
				currentMiddleFragment = nearbyMapFragment ;
				
				if (currentPage == MAIN_ACTIVITY_PAGE.NEARBY_VIEW) {
					NearbyMapViewNavigationBarFragment navigationBarFragment = new NearbyMapViewNavigationBarFragment() ;
					ft.replace(R.id.main_activity_top_container, navigationBarFragment);
					navigationBarFragment.setSwitchButtonDelegate(this) ;
					currentTopFragment = navigationBarFragment ;
				}
				else if (currentPage == MAIN_ACTIVITY_PAGE.AMENITY_VIEW) {
					AmenityMapViewNavigationBarFragment navigationBarFragment = new AmenityMapViewNavigationBarFragment() ;
					navigationBarFragment.setAmenity(currentAmenity);
					ft.replace(R.id.main_activity_top_container, navigationBarFragment);
					navigationBarFragment.setSwitchButtonDelegate(this) ;
					currentTopFragment = navigationBarFragment ;
				}
				else if (currentPage == MAIN_ACTIVITY_PAGE.FUEL_VIEW) {
					FuelMapViewNavigationBarFragment navigationBarFragment = new FuelMapViewNavigationBarFragment() ;
					navigationBarFragment.setFuel(currentFuel);
					ft.replace(R.id.main_activity_top_container, navigationBarFragment);
					navigationBarFragment.setSwitchButtonDelegate(this) ;
					currentTopFragment = navigationBarFragment ;
				}
				else if (currentPage == MAIN_ACTIVITY_PAGE.FAVORITE_VIEW) {
					FavouriteMapViewNavigationBarFragment navigationBarFragment = new FavouriteMapViewNavigationBarFragment() ;
					ft.replace(R.id.main_activity_top_container, navigationBarFragment);
					navigationBarFragment.setSwitchButtonDelegate(this) ;
					currentTopFragment = navigationBarFragment ;
				}
				
				ft.addToBackStack(null) ;
				mapFragmentID = ft.commit() ;
				mapViewFragment = nearbyMapFragment ;
			}
		}
		
		//Case 1: Nearby. List Station to display should always be null
		//Case 2: Fuels, Amenities, Favorites + search filter are on. List station to display must not be null
		//Case 3: Fuels, Amenities, Favorites. List station to display must be null
		if ( ( currentPage == MAIN_ACTIVITY_PAGE.AMENITY_VIEW || currentPage == MAIN_ACTIVITY_PAGE.FUEL_VIEW || currentPage == MAIN_ACTIVITY_PAGE.FAVORITE_VIEW ) 
		|| oldSubPage == MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW){
			// Coming from a search in Nearby, the carried list goes to the map even if it is null.
			// In the tab pages it only replaces what the map already holds when a list was
			// carried.
			if (! (currentPage == MAIN_ACTIVITY_PAGE.AMENITY_VIEW || currentPage == MAIN_ACTIVITY_PAGE.FUEL_VIEW || currentPage == MAIN_ACTIVITY_PAGE.FAVORITE_VIEW) ){
				//If this is switching via search result, the search result comes with the list station to display, 
				//we must retain it so that we can recognize it in MapView
				mapViewFragment.setListStationToDisplay(listStationToDisplay);
			}
			else{
				if (listStationToDisplay != null)
				mapViewFragment.setListStationToDisplay(listStationToDisplay);
				
			}
		}
		else if (currentPage == MAIN_ACTIVITY_PAGE.NEARBY_VIEW){
			mapViewFragment.setListStationToDisplay(null) ;
		}
		
		// Clearing the field here means a later map switch never reuses a list meant for this one.
		setCurrentListStationToDisplay(null);
		postProcessBasedOnCurrentPage() ;
	}

	/**
	 * Sets all three targets together; callers pass null for those they do not want.
	 */
	private void setMapViewFragment(NearbyMapViewFragment fragment , Station stationToShow, Station stationToRoute, POI poiToShow){
		fragment.setStationToShow(stationToShow) ;
		fragment.setStationToRoute(stationToRoute);
		fragment.setPOIToShow(poiToShow);
	}
	
	public void showLubeOildDatePickerDialog(){
		// Uses the managed-dialog API. The framework keeps the dialog it creates for this ID, so
		// the starting date chosen in onCreateDialog applies when the dialog is first created.
		showDialog(LUBE_OIL_DATE_PICKER_DIALOG) ;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = null ;
        
        switch(id){
            case LUBE_OIL_DATE_PICKER_DIALOG:
                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
                {
                    // Stores the picked date with the picker's zero-based month, the form
                    // setupAlarmManager reads back, and tells the settings screen if it is
                    // showing.
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        ApplicationVariables.StoreVariable(MainActivity.this, "lube_oil_change_from_year", ""+year);
                        ApplicationVariables.StoreVariable(MainActivity.this, "lube_oil_change_from_month", ""+monthOfYear);
                        ApplicationVariables.StoreVariable(MainActivity.this, "lube_oil_change_from_date", ""+dayOfMonth);
                        if ( currentMiddleFragment instanceof SettingFragment ){
                            SettingFragment settingFragment = (SettingFragment)currentMiddleFragment;
                            settingFragment.onLubeOilDateSet(year, monthOfYear, dayOfMonth) ;
                        }
                    }
                };

                int year, month, day ;
                // With no start date stored, the picker opens on the first-launch date recorded by
                // setupFirstLaunch.
                if ( ApplicationVariables.RetrieveVariable(this, "lube_oil_change_from_date").equals("") ){
                    year = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "application_first_launch_year"));
                    month = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "application_first_launch_month"));
                    day = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "application_first_launch_date"));
                }
                else{
                    year = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "lube_oil_change_from_year"));
                    month = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "lube_oil_change_from_month"));
                    day = Integer.parseInt(ApplicationVariables.RetrieveVariable(this, "lube_oil_change_from_date"));
                }

                dialog = new DatePickerDialog(this, datePickerListener, year, month, day) ;
                break;
        }
        
        // Any other ID returns null, so no dialog is created for it.
        return dialog;
    }
	
	//When sendFeedback in nav bar is pressed, send the underlying feedback in the feedback view
	public void sendFeedback() {
		if (currentMiddleFragment instanceof StationFeedbackFragment) {
			StationFeedbackFragment feedbackFragment = (StationFeedbackFragment)currentMiddleFragment ;
			feedbackFragment.sendFeedback() ;
		}
	}
	
	public void onShareButtonClicked() {
		if (currentMiddleFragment instanceof StationDetailFragment){
			StationDetailFragment fragment = (StationDetailFragment)currentMiddleFragment ;
			fragment.onShareButtonClick() ;
		}
	}
	
	public void onPromotionShareButtonClicked() {
		if (currentMiddleFragment instanceof PromotionsFragment){
			PromotionsFragment fragment = (PromotionsFragment)currentMiddleFragment ;
			fragment.onShareButtonClick() ;
		}
	}
	
	/**
	 * Shows the text in an alert and pushes the broadcast screen behind it.
	 */
	public void onReceiveBroadcast(String text, String url){
		ErrorDisplayer.DisplayErrorWithTitle("Received Broadcast", text , this);
		switchToBroadcastFragment(text, url);
	}
	
	/**
	 * Routes to the first station linked to the promotion being shown. Nothing happens when no
	 * station is linked.
	 */
	public void onGoButtonTappedOnPromotionNavigationBar() {
		if (currentMiddleFragment instanceof PromotionsFragment) {
			PromotionsFragment promotionFragment = (PromotionsFragment)currentMiddleFragment ;
			Promotion promotion = promotionFragment.getPromotionBeingShown() ;
			List<Station> listStation = DatabaseController.getListStationForPromotion(this, promotion, null) ;
			
			if (listStation != null && listStation.size() > 0) {
				Station station = listStation.get(0) ;
				switchToMapViewToRouteToStation(station) ;
			}
		}
	}
	
	/**
	 * After forcing the Nearby tab, it shows the oil promotions when there are any, otherwise
	 * routes to the nearest station that sells oil. If neither exists, the Nearby tab stays as it
	 * is.
	 */
	public void onLubeOilChangeAlertReceived() {
		ZMRKLog.d(LOG_TAG, "onLubeOilChangeAlertReceived") ;
		onDialItemSelected(DialFragment.NEARBY_DIAL_POSITION) ;
		List<Promotion> listPromotion = DatabaseController.getListPromotionWithLubeOil() ;
		
		if (listPromotion != null && listPromotion.size() > 0){
			Promotion promotionToShow = listPromotion.get(0) ;
			switchToPromotionsFragment(listPromotion, promotionToShow, null , false , true) ;
		}
		else{
			Station station = DatabaseController.getNearestStationWithLubeOil(this) ;
			
			if (station != null){
				switchToMapViewToRouteToStation(station);
			}
		}
	}
	
	/**
	 * Closes a modal screen by popping its back-stack entry at once.
	 */
	public void onModalViewFinished() {
		ZMRKLog.d(LOG_TAG, "onModalViewFinished") ;
		FragmentManager fm = getSupportFragmentManager() ;
		fm.popBackStackImmediate();
	}
	
	/**
	 * Enables or disables the send button, but only while the feedback bar is on top.
	 */
	public void setFeedbackSendState(boolean state) {
		ZMRKLog.e(LOG_TAG, "Set send state 1 = " + state);
		if (currentTopFragment instanceof FeedbackNavigationBarFragment) {
			ZMRKLog.e(LOG_TAG, "Set send state 2 = " + state);
			FeedbackNavigationBarFragment fbNavBarFragment = (FeedbackNavigationBarFragment)currentTopFragment ;
			fbNavBarFragment.setIsEnabled(state) ;
		}
	}
	
	@Override
    protected void onStart() {
		super.onStart() ;
		ZMRKLog.d(LOG_TAG, "onStart") ;
		
		if (Constant.SHOULD_TRACE_PERFORMANCE){
			Debug.startMethodTracing("mytrace");
		}
		
		updateDeviceObjectShareLocationOnStart() ;
		ApplicationVariables.StoreVariable(this, "application_status", "foreground");
		mapView.onStart() ;
		currentLocation = null ;
		currentCountryCode = null ;
		
		if (!LocationController.isLocationServiceOn()){
			String title = "Turn On Location" ;
			String message = "We will use Singapore as your location until Location Services is turned on." ;
			// The buttons are Cancel (positive) and Settings (negative), so negativeButtonClick is
			// the one that opens location settings.
			ErrorDisplayer.DisplayErrorWithTitle(title, message, "Cancel", "Settings", null, this, this) ;
		}
		
		sync() ;
    }

	/**
	 * Copies the sharing preference onto the Device. When sharing is 0, the Device position is
	 * restored from the last saved location, replacing the default location that onStop wrote.
	 */
	public void updateDeviceObjectShareLocationOnStart() {
		ZMRKLog.d(LOG_TAG, "updateDeviceObjectShareLocationOnStart") ;
	    int shouldAllowShare = Utility.getAllowLocationShare(this) ;
	    Device device = DatabaseController.getDeviceObject() ;
	    
	    if (device != null){
	    	device.setAllowLocationShare(shouldAllowShare);
	    	
	    	if (shouldAllowShare == 0){
	    		Location lastLocation = Utility.getLastSavedLocation(this) ;
	    		Utility.setDeviceLocationToLocation(device, lastLocation);
	    	}
	    	
	    	ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
	    	coreDataManager.updateEntity("Device", device) ;
	    	coreDataManager.addEntityToQueue("Device", device) ;
	    	sync() ;
	    }
    }
	
	@Override
    protected void onStop() {
		ZMRKLog.d(LOG_TAG, "onStop") ;
		mapView.onStop() ;
		Device device = DatabaseController.getDeviceObject() ;
		
		if (device != null){
			device.setAllowLocationShare(1);
			Utility.setDeviceLocationToDefaultLocation(device);
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
			coreDataManager.updateEntity("Device", device) ;
			coreDataManager.addEntityToQueue("Device", device) ;
			sync() ;
		}
		
		ApplicationVariables.StoreVariable(this, "application_status", "background");
		
		if (Constant.SHOULD_TRACE_PERFORMANCE){
			Debug.stopMethodTracing();
		}
		
		super.onStop();
    }

	@Override
    protected void onDestroy() {
		// Any connection given to bindService is unbound, connected or not.
		if (serviceBindRequested){
			unbindService(mConnection) ;
			serviceBound = false ;
		}

		if (locationManager != null){
			// Stops the location service and clears its static delegate, so no location callback
			// reaches this destroyed activity.
			locationManager.stopLocationService() ;
			ZMRKLocation.delegate = null ;
		}

		thisActivity = null ;
		super.onDestroy() ;
	}

	/**
	 * Loads all stations and the stations in the current country off the main thread, then
	 * publishes both lists to DatabaseController in onPostExecute on the main thread. A task that
	 * finds the lock already held loads nothing and publishes nothing.
	 */
	private class QueryForStationTask extends AsyncTask<Void, Void, String> {
		
		List<Station> listAllStation = null ;
		List<Station> listStationInCountry = null ;
		boolean setLock = false ;

		@Override
		protected String doInBackground(Void... params) {
			ZMRKLog.d(LOG_TAG, "QueryForStationTask") ;
				if (queryForStationTaskLock == false){
					queryForStationTaskLock = true ;
					setLock = true ;
					listAllStation = DatabaseController.getListStationWithoutCaching(null, false) ;
					listStationInCountry = DatabaseController.getListStationWithoutCaching(null, true) ;
				}

			return null;
		}
		
        protected void onPostExecute(String result) {
	        	if (listAllStation != null)
	    			DatabaseController.listAllStation = listAllStation ;
	    		
	        	if (listStationInCountry != null)
	    			DatabaseController.listStationInCountry = listStationInCountry ;
    		
        	if (setLock == true)
        		queryForStationTaskLock = false ;
        }
	}
	
	/**
	 * Downloads the server-side visit, route and promotion counts for this device. The -1 starting
	 * values mark counts that were not received.
	 */
	private class WSGetAnalyticsTask extends AsyncTask<Void, Void, String> {
		long promoViewed = -1 ;
		long stationRouted = -1 ;
		long stationVisited = -1 ;

		@Override
        protected String doInBackground(Void... params) {
			try {
				ZMRKLog.d(LOG_TAG, "GetUserTask") ;
				sendRequestToServer();
			}
			catch(Exception ex){
				ex.printStackTrace() ;
			}

	        return null;
        }

        protected void onPostExecute(String result) {
        	Device device = DatabaseController.getDeviceObject() ;
        	
        	// All three counts must have arrived before they are added to the Device's current
        	// counts and did_download_analytics is set. Otherwise createNewDeviceObject tries
        	// again on a later start. A sync runs in both cases.
        	if ( device != null && promoViewed != -1 && stationRouted != -1 && stationVisited != -1){
        		ApplicationVariables.StoreVariable(MainActivity.this, "did_download_analytics", "1") ;
        		long oldPromosView = device.getPromosViewed() ;
        		long oldStationRouted = device.getStationsRouted() ;
        		long oldStationVisited = device.getStationsVisited() ;
        		device.setPromosViewed(promoViewed + oldPromosView) ;
        		device.setStationsRouted(stationRouted + oldStationRouted) ;
        		device.setStationsVisited(stationVisited + oldStationVisited) ;
        		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance() ;
        		coreDataManager.updateEntity("Device", device) ;
        		coreDataManager.addEntityToQueue("Device", device) ;
        	}
        	
        	sync() ;
        }

        //decode response here...
        public void decodeResponseBody(String strBody) {
        	JSONObject objectsDict ;
        	try{
        		ZMRKLog.d(LOG_TAG, "responseBody = " + "\n" + strBody) ;
				objectsDict = new JSONObject(strBody);
				
				// Counts are read only when Result is "0". A count that is not a number throws
				// from Long.parseLong; sendRequestToServer does not catch it, so it reaches the
				// catch in doInBackground and the remaining counts stay -1.
				if (objectsDict.getString("Result").equals("0")){
					

					if (objectsDict.has("PromoView")){
						String promoViewstr = objectsDict.getString("PromoView") ;
						promoViewed = Long.parseLong(promoViewstr);
					}
					
					if (objectsDict.has("StationRouted")){
						String stationRouteStr = objectsDict.getString("StationRouted") ;
						stationRouted = Long.parseLong(stationRouteStr) ;
					}
					
					if (objectsDict.has("StationVisited")){
						String stationVisitedStr = objectsDict.getString("StationVisited") ;
						stationVisited = Long.parseLong(stationVisitedStr) ;
					}
				}
				
				ZMRKLog.e("decodeResponseBody", "decodeResponseBody") ;
				
        	} catch (JSONException e) {
        		e.printStackTrace() ;
        	}
        }

        /**
         * Posts the device ID, OS and version as a JSON body to the WSGetAnalytics.php endpoint
         * under the web service URL, then parses the reply.
         */
        public void sendRequestToServer() throws Exception{
        	JSONObject entityData = new JSONObject() ;
        	entityData.put("DeviceID", Utility.getMacAddress(MainActivity.this));
        	entityData.put("DeviceOS", "Android") ;
        	entityData.put("Version", "1.0");
        	String data = entityData.toString() ;
        	
        	HttpClient httpClient = new DefaultHttpClient();
        	String webServices = Utility.getWebServiceURL() ;
        	HttpPost httpPost = new HttpPost(webServices + "WSGetAnalytics.php");
        	StringEntity se = new StringEntity(data);
        	httpPost.setEntity(se);

        	HttpResponse response;
        	response = httpClient.execute(httpPost);
        	String responseBody = getResponseBody(response);
        	decodeResponseBody(responseBody) ;
        }

        /**
         * Returns null when reading the body fails, and the counts then stay -1. After an I/O
         * error it still consumes the entity.
         */
        public String getResponseBody(HttpResponse response) {

            String response_text = null;
            HttpEntity entity = null;
            try {
                entity = response.getEntity();
                response_text = _getResponseBody(entity);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                if (entity != null)
                    try {
                        entity.consumeContent();
                    } catch (IOException e1) {
                }
            }

            return response_text;
        }

        /**
         * Reads the whole body into a string in 1024-char chunks and closes the reader in finally.
         * A missing stream gives an empty string. An unknown length (-1) passes the size check,
         * and ISO-8859-1 is used when no charset is declared.
         */
        public String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {

            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }

            InputStream instream = entity.getContent();
            if (instream == null) {
                return "";
            }

            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
            }
            String charset = getContentCharSet(entity);
            if (charset == null){
                charset = "ISO-8859-1";
            }

            String serverResponse = "";

            Reader reader = new InputStreamReader(instream, charset);
            StringBuilder buffer = new StringBuilder();
            try {
                char[] tmp = new char[1024];
                int l;
                while ((l = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
            } finally {
                reader.close();
            }
            serverResponse = buffer.toString();

        return serverResponse;
        }

        /**
         * Takes the charset parameter of the first Content-Type element; for example,
         * "application/json; charset=UTF-8" gives "UTF-8". It returns null when there is no header
         * or no such parameter.
         */
        public String getContentCharSet(final HttpEntity entity) throws ParseException {

            if (entity == null) {
               throw new IllegalArgumentException("HTTP entity may not be null");
            }

            String charset = null;
            if (entity.getContentType() != null) {
                HeaderElement values[] = entity.getContentType().getElements();
                if (values.length > 0) {
                    NameValuePair param = values[0].getParameterByName("charset");
                    if (param != null) {
                       charset = param.getValue();
                    }
                }
            }
            return charset;
        }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch(requestCode) {
			// Only this request code is passed to the Facebook client's authorize callback; other
			// results are ignored here.
			case 32665:
				facebook.authorizeCallback(requestCode, resultCode, data);
				break ;
			default:
				break ;
	    }
    }
	
	/**
	 * Stores the post fields in a fresh listener and asks for publish_stream. The listener opens
	 * the feed dialog once authorization completes.
	 */
	public void fbAuthAndPost(String name , String caption , String description , String website , String link){
		AuthorizeListener listener = new AuthorizeListener() ;
		listener.setName(name);
		listener.setCaption(caption);
		listener.setLink(link);
		listener.setDescription(description) ;
		listener.setWebsite(website) ;
		facebook.authorize(this, new String[] { "publish_stream" }, listener);
	}

	@Override
    public void syncFinish() {
		ZMRKLog.d(LOG_TAG, "syncFinish") ;
		QueryForStationTask queryForStationTask = new QueryForStationTask() ;
		queryForStationTask.execute() ;
		
		if (mainActivityDataSyncDelegate != null){
			mainActivityDataSyncDelegate.dataSyncFinish() ;
		}
		
		Handler handler = new Handler() ;
		handler.postDelayed(new Runnable(){

			@Override
            public void run() {
				if (locationManager != null) {
	                locationManager.updateRegions() ;
				}
            }
			
		}, 200);
    }

	@Override
    public void positiveButtonClick(String alertTitle) {
	    // The Cancel button of the location alert does nothing.
	    if (alertTitle.equals("Turn On Location")){
	    	//ignore
	    }
    }

	@Override
    public void neutralButtonClick(String alertTitle) {
    }

	@Override
    public void negativeButtonClick(String alertTitle) {
		if (alertTitle.equals("Turn On Location")){
	    	Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    	startActivity(intent);
	    }
    }
	
	/**
	 * Uses the middle container's window token, so the keyboard is hidden whichever screen is
	 * showing.
	 */
	public void hideKeyboard(){
		ZMRKLog.e(LOG_TAG, "hideKeyboard") ;
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		in.hideSoftInputFromWindow(middleContainer.getApplicationWindowToken(), 0);
	}
	
	@Override
	public void onBackPressed(){		
		ZMRKLog.d(LOG_TAG, "On back pressed") ;

		// On the broadcast screen, back goes to that screen's goBack instead of popping the back
		// stack.
		if ( currentMiddleFragment instanceof BroadcastMessageFragment ){
			BroadcastMessageFragment bf = (BroadcastMessageFragment)currentMiddleFragment;
			bf.goBack();
		}
		else{
			super.onBackPressed();
		}
	}
	
	private class UpdateLocationMonitorTask extends AsyncTask<Void, Void, String>{
		
		@Override
	    protected String doInBackground(Void... params) {
			if (locationManager != null){
				locationManager.updateRegions() ;
			}
			
			return null ;
	    }

        protected void onPostExecute(String result) {
        }
		
	}
}
