/*
 * Runs the map screen of the nearby view. It borrows the activity's shared map view and shows the
 * user's car, fuel stations, venues and other users' cars on it as annotations, and it draws
 * driving routes. Each refresh starts in updateUserLocation, which rebuilds the annotation list
 * with the car at index 0 and hands over to initialZoomToStationOrPOI; that method adds stations
 * from index 1, restores any selection or pending route, and zooms. Zoom and pan callbacks then
 * switch the station set between a grouped list (zoom 8 or less) and the stations near the view,
 * through background tasks whose results end in setListAnnotation. RoutingTask fetches and parses
 * directions off the main thread, draws the route overlay and may offer a station on the way to a
 * venue as a second, highlighted annotation, while fields such as selectedAnnotation,
 * stationBeingRouted and poiBeingRouted carry the selection and route across rebuilds.
 */
package com.solmevex.caltexstationlocator.NearBy;

import Analytic.AnalyticController;

import SocialNetwork.SocialNetworkController;
import SocialNetwork.SocialNetworkControllerListener;
import SocialNetwork.UserStatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.MapCalloutView;
import com.sybevo.polaris.PolarisMapView;
import com.sybevo.polaris.PolarisMapViewDelegate;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.solmevex.caltexstationlocator.Annotation.MyCarAnnotation;
import com.solmevex.caltexstationlocator.Annotation.OtherCarAnnotation;
import com.solmevex.caltexstationlocator.Annotation.POIAnnotation;
import com.solmevex.caltexstationlocator.Annotation.StationAnnotation;
import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.Constant;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Device;
import com.solmevex.caltexstationlocator.ErrorDisplayer.ErrorDisplayer;
import com.solmevex.caltexstationlocator.Foursquare.FoursquareCommunicator;
import com.solmevex.caltexstationlocator.LocationController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.POI;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Routing.GoogleParser;
import com.solmevex.caltexstationlocator.Routing.Parser;
import com.solmevex.caltexstationlocator.Routing.Route;
import com.solmevex.caltexstationlocator.Routing.RouteOverlay;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Status;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocation;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageViewDelegate;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Acts as the map view's delegate and selection listener, both set in onCreateView, and as
 * listener of the shared social network controller, set in getUserStatus; onDestroyView unhooks
 * all of them.
 */
public class NearbyMapViewFragment extends Fragment implements PolarisMapView.OnAnnotationSelectionChangedListener,PolarisMapViewDelegate,SocialNetworkControllerListener{
	public static final String LOG_TAG = "NearbyMapViewFragment";
	/**
	 * Owned by MainActivity and shared; this fragment only borrows it between onCreateView and
	 * onDestroyView.
	 */
	private PolarisMapView mapView =  null;
	/**
	 * Everything drawn on the map, in the order handed to the map view. updateUserLocation puts
	 * the user's car at index 0, and stations are inserted from index 1, so their order follows
	 * listStation; focusOnMyCar and route drawing select index 0 as the car.
	 */
	public List<Annotation> listAnnotation;
	/**
	 * At or below this zoom level the grouped station list from StationGroupingController is
	 * shown; above it, the stations inside the current view bound are loaded instead.
	 */
	public static final int zoomThresholdToGroupStation = 8;
	public static final int N_POI = 20;
	public static final int N_NEARBY_CAR = 20;
	public static final int MAX_ROUTE_SIZE = 1000;
	/**
	 * Fit factor for framing a route: the requested span is 1.3 times the bounding box of the
	 * route points.
	 */
	public static final float ROUTE_ZOOM_LEVEL = 1.3f;
	
	/**
	 * Set in onCreateView; most methods here dereference it, so they need the view to have been
	 * created.
	 */
	MainActivity parentActivity = null;
	/**
	 * Stations currently drawn. Depending on which path ran last, it holds the full database list,
	 * the caller's list, the grouped list or the in-bound list.
	 */
	public List<Station> listStation;
	public List<POI> listPOI;
	/**
	 * When set, the next GetPOITask shows this list instead of querying and then clears it, so it
	 * is used only once.
	 */
	public List<POI> initialListPOIToDisplay;
	/**
	 * Refreshed from LocationController in updateUserLocation and initialZoomToStationOrPOI; it is
	 * the start point for routeToStation and routeToPOI.
	 */
	public Location currentUserLocation;
	/**
	 * The route on screen. Each new route and each refresh removes it from the map first, and a
	 * single tap on the map clears it.
	 */
	public RouteOverlay routeOverlay = null;
	/**
	 * The station whose route is drawn. The request fields stationToRoute and poiToRoute hold a
	 * route that waits for the next initialZoomToStationOrPOI, which starts it and clears the
	 * request.
	 */
	public Station stationBeingRouted = null;
	public Station stationToRoute = null;
	
	/**
	 * The venue whose route is drawn. A refresh that was not started by the user copies it into
	 * poiToRoute so the route is redrawn.
	 */
	public POI poiBeingRouted = null;
	public POI poiToRoute = null;
	
	/**
	 * Station whose popover should open on the next rebuild; initialZoomToStationOrPOI uses it and
	 * sets it back to null.
	 */
	private Station stationToShow;
	private POI poiToShow;
	private List<Station> listStationToDisplay;
	/**
	 * Becomes true once a route is drawn and makes a tap on the car open the route popover instead
	 * of switching the car type; a single tap on the map resets it.
	 */
	private boolean routeButtonDidClick = false;
	/**
	 * Primary selection; reselectAnnotation carries it over to the matching new object after every
	 * rebuild.
	 */
	public Annotation selectedAnnotation = null;
	/**
	 * Secondary selection: the station offered as a stop on the way to a venue, highlighted
	 * through the map view's second selection slot.
	 */
	public StationAnnotation selectedWayPointAnnotation = null;
	/**
	 * Set back to null after each dismiss, so showRoutingProgressDialog builds a fresh dialog for
	 * the next route.
	 */
	public ProgressDialog routingProgressDialog;
	/**
	 * Set when tapping the car stores a new car type; onCreateView resets it.
	 */
	public boolean gotChange = false;
	public MapCircleOverlay mapCircleOverlay = null;
	/**
	 * Built lazily in recalculateListStationInBound and reset in onCreateView, so a new view
	 * starts with no stored bound.
	 */
	public MapViewBoundController mapViewBoundController;
	/**
	 * Only when true does the activity's page become the nearby view; the sub-page is set to the
	 * map in every case.
	 */
	public boolean fromNearbyTab = false;
	/**
	 * True once the user has accepted the offered stop. It changes the destination of the start
	 * button, hides the enroute popover, and makes a refresh route through wayPointStation.
	 */
	public boolean enrouteButtonTapped = false;
	/**
	 * Recorded by RoutingTask.setStationToGoThrough; a refresh reads it to route the venue through
	 * the same stop again.
	 */
	public Station wayPointStation;
	public String poiSearchTerm = null;
	public StationGroupingController stationGroupingController;
	/**
	 * Pulse image pinned to the user's location. It is made once per view and set back to null in
	 * onDestroyView after the map's child views are removed.
	 */
	public ImageView currentLocationAnimationImageView = null; 
	public boolean needShowUserCurrentAnnimation = false;
	/**
	 * Gates the locate button and refreshes caused by location changes. It is false while a
	 * refresh runs and becomes true once venues and users have been requested.
	 */
	public boolean finishSetUp = false;
	
	/**
	 * The annotation list is created once per fragment instance, so it outlives view re-creation;
	 * onDestroyView only empties it.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		listAnnotation = new ArrayList<Annotation>();
	}
	
	public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("ok", 1);
    }
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ZMRKLog.d(LOG_TAG,"onCreateView");
		// Per-view state is reset so that a recreated view regroups and reloads its stations from
		// scratch.
		finishSetUp = false;
		stationGroupingController = null;
		mapViewBoundController = null;
		gotChange = false;
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.nearby_map_fragment, container, false);
		parentActivity = (MainActivity)getActivity();
		setParentActivityPage();
		AnalyticController.addAnalyticsMapView();
		mapView = parentActivity.getMapView();
		// The shared map view can still be attached to a layout from an earlier screen, and a view
		// can have only one parent, so it is detached before addView below.
		if (mapView.getParent() != null){
			RelativeLayout parentLayout = (RelativeLayout)mapView.getParent();
			parentLayout.removeView(mapView);
		}
		enrouteButtonTapped = false;
		selectedWayPointAnnotation = null;
		mapView.setDelegate(this);
		
		view.addView(mapView);

		// Overlays from the previous use of the shared view, such as an old route or accuracy
		// circle, are dropped.
		mapView.removeAllOverlays();
		mapView.setSatellite(false);
		mapView.deselectBothAnnotation();
		mapView.setOnAnnotationSelectionChangedListener(this);
		
		// The locate-me button is inflated without a parent and added above the map; a tap
		// refreshes the location.
		RelativeLayout locateLayout = (RelativeLayout)inflater.inflate(R.layout.nearby_map_locate_me_button,null);
		locateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLocateButtonClicked();
			}
		});
		view.addView(locateLayout);
		
		// The button sits in the bottom-right corner with a 5 dp margin on each side, converted to
		// pixels scaled by screen width.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locateLayout.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		locateLayout.setLayoutParams(layoutParams);
		int rightMarginDp = 5;
		int bottomMarginDp = 5;
		int rightMarginPixel = Utility.getPixelForDpBasedOnScreenWidth(parentActivity, rightMarginDp);
		int bottomMarginPixel = Utility.getPixelForDpBasedOnScreenWidth(parentActivity, bottomMarginDp);
		Utility.setRightMarginForView(locateLayout, rightMarginPixel);
		Utility.setBottomMarginForView(locateLayout, bottomMarginPixel);
		parentActivity.pushMiddleViewUp();
		return view;
	}

	/**
	 * Tells the activity which page and sub-page are showing and that this fragment is its middle
	 * fragment.
	 */
	public void setParentActivityPage(){
		if (fromNearbyTab){
			parentActivity.currentPage = MainActivity.MAIN_ACTIVITY_PAGE.NEARBY_VIEW;
		}
        parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.MAP_VIEW;
        parentActivity.currentMiddleFragment = this;
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// With a route pending, the progress dialog is shown first and the refresh is posted 100
		// ms later on the main thread. This lets the dialog be drawn before the refresh, which
		// loads stations and builds annotations on that same thread.
		if (stationToRoute != null){
			showRoutingProgressDialog();
			final Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	           @Override
	           public void run() {
	        	   	updateUserLocation(true);
	           }
	        }, 100);
		}
		else{
			updateUserLocation(true);
		}
	}
	
	/**
	 * Ignored until the previous refresh has finished its setup, so taps cannot start overlapping
	 * rebuilds.
	 */
	public void onLocateButtonClicked(){
		ZMRKLog.d(LOG_TAG,"onLocateButtonClicked");
		if (finishSetUp){
			updateUserLocation(true);
		}
	}
	
	public void setStationToShow(Station _stationToShow){
		if (_stationToShow != null){
			ZMRKLog.d(LOG_TAG,"Set station to show :" + _stationToShow.getStationName());
		}
		this.stationToShow = _stationToShow;
	}
	
	public void setPOIToShow(POI _poiToShow){
		if (_poiToShow != null){
			ZMRKLog.d(LOG_TAG,"Set poi to show :" + _poiToShow.getName());
		}
		this.poiToShow = _poiToShow;
	}
	/**
	 * onActivityCreated checks this to decide whether to show the routing dialog, and
	 * initialZoomToStationOrPOI starts the route and clears it.
	 */
	public void setStationToRoute(Station _stationToRoute){
		if (_stationToRoute != null){
			ZMRKLog.d(LOG_TAG,"Set station to route :" + _stationToRoute.getStationName());
		}
		stationToRoute = _stationToRoute;
	}
	
	/**
	 * Copies the caller's stations into this fragment's own list and sorts that list by distance
	 * from the user, so adding to or sorting it leaves the caller's list unchanged. While this
	 * list is non-null, zoom and pan no longer reload stations; passing null turns that reloading
	 * back on.
	 */
	public void setListStationToDisplay(List<Station> _listStationToDisplay){
		if (_listStationToDisplay == null){
			ZMRKLog.d(LOG_TAG,"Remove list station to display");
		}
		else{
			ZMRKLog.d(LOG_TAG,"Set list station to display with " + _listStationToDisplay.size() + " stations");
		}
		if (_listStationToDisplay != null){
			if (listStationToDisplay == null){
				listStationToDisplay = new ArrayList<Station>();
			}
			listStationToDisplay.clear();
			for (Station station:_listStationToDisplay){
				listStationToDisplay.add(station);
			}
			LocationController.sortListStationBasedOnUserLocation(listStationToDisplay);
		}
		else{
			listStationToDisplay = null;
		}
	}
	
	/**
	 * Accuracy from Location is a radius in meters. The circle is not moved; the previous overlay
	 * is removed and a new one is added at overlay index 0.
	 */
	public void drawCircleAroundUserLocation(){
		if (currentUserLocation != null){
			double accuracy = currentUserLocation.getAccuracy();
			GeoPoint geoPoint = Utility.geoPointFromLocation(currentUserLocation);
			ZMRKLog.d(LOG_TAG,"drawCircleAroundUserLocation. Accuracy = " + accuracy + " geoPoint = " + geoPoint.toString());
			if (mapCircleOverlay != null){
				mapView.removeOverlay(mapCircleOverlay);
			}
			mapCircleOverlay = new MapCircleOverlay(geoPoint, (float)accuracy);
			mapView.addOverlay(0, mapCircleOverlay);
		}
	}
	
	/**
	 * Starts a full rebuild: clears venues and every annotation, puts the user's car back and
	 * hands over to initialZoomToStationOrPOI, leaving finishSetUp false until that chain requests
	 * venues and users. With isUserInitiated true the station list is reloaded, either all
	 * stations from the database or the caller's list. Otherwise the current list is only
	 * re-sorted by distance, and the previous selection and route are restored.
	 */
	public void updateUserLocation(boolean isUserInitiated){
		ZMRKLog.d(LOG_TAG,"updateUserLocation");
		finishSetUp = false;
		LocationController.getCurrentUserLocation(parentActivity, true);
		needShowUserCurrentAnnimation = true;
		if (listAnnotation != null){
			listPOI = null;
			// Emptying the list here is what lets the car become index 0 and the stations follow
			// from index 1.
			listAnnotation.clear();
			currentUserLocation = LocationController.getCurrentUserLocation(parentActivity, true);
			// The old route leaves the map; a route still in progress is redrawn later from
			// stationBeingRouted or poiBeingRouted.
			if (routeOverlay != null){
				mapView.removeOverlay(routeOverlay);
			}
			ZMRKLog.d(LOG_TAG,"updateUserLocation 1");
			
			addCurrentLocationAnimationToMapView();
			double latitute = currentUserLocation.getLatitude();
			double longitude = currentUserLocation.getLongitude();
			// The car marker uses the stored car type and level and is rotated to the last known
			// heading. It is centered on the location instead of standing on it like a pin.
			MyCarAnnotation annotation = new MyCarAnnotation(Utility.geoPointFromLatLong(latitute, longitude), "");
			Device device = DatabaseController.getDeviceObject();
			float rotateAngle = (float)Utility.getLastKnownDirection(parentActivity);
			Status status = device.getStatus();
			int currentCarType = status.getCarType();
			int currentCarLevel = status.getCarLevel();
			Drawable currentCarDrawable = Utility.getCarDrawable(parentActivity, currentCarType, currentCarLevel);
			currentCarDrawable = Utility.rotateDrawable(parentActivity, currentCarDrawable, rotateAngle);
			NearbyMapViewFragment.setAnnotationDrawable(annotation, currentCarDrawable, true);
			// First entry in the emptied list, so the car is at index 0.
			listAnnotation.add(annotation);
			
			ZMRKLog.d(LOG_TAG,"updateUserLocation 2");
			if (isUserInitiated){
				if (listStationToDisplay == null){
					listStation = DatabaseController.getAllStations(parentActivity, null,false);
					// Both branches rebuild as user-initiated; the branches differ only in where
					// listStation comes from.
					initialZoomToStationOrPOI(isUserInitiated);
				}
				else{
					listStation = listStationToDisplay;
					initialZoomToStationOrPOI(true);
				}
			}
			else{
				// No reload: the stations already shown are re-sorted by distance from the new
				// location before their annotations are rebuilt.
				LocationController.sortListStationBasedOnUserLocation(listStation);
				initialZoomToStationOrPOI(false);
			}
		}
	}
	
	/**
	 * Creates the pulse image once and adds it to the map; later refreshes only pin it again to
	 * the current location, centered on that point, and restart the animation.
	 */
	public void addCurrentLocationAnimationToMapView(){
		Location userLocation = LocationController.getCurrentUserLocation(parentActivity, false);
		if (currentLocationAnimationImageView == null){
			currentLocationAnimationImageView = new ImageView(parentActivity);
			currentLocationAnimationImageView.setVisibility(View.INVISIBLE);
			mapView.addView(currentLocationAnimationImageView);

		}
		currentLocationAnimationImageView.setImageResource(R.drawable.circle);
		GeoPoint geoPoint = Utility.geoPointFromLocation(userLocation);
		MapView.LayoutParams layoutParams = new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT,
                geoPoint,
                MapView.LayoutParams.CENTER);
		currentLocationAnimationImageView.setLayoutParams(layoutParams);
		// Ten frames 50 ms apart: scale falls from 1.0 by 0.07 and opacity rises from 0.1 by 0.09
		// per frame, so the last frame is drawn at scale 0.37 and opacity 0.91.
		double initialScale = 1.0;
		double initialOpacity = 0.1;
		int delay = 50;
		double scaleDecrement = 0.07;
		double opacityIncrement = 0.09;
		int nAnimationLoop = 10;
		startScaleAnimation(currentLocationAnimationImageView,initialScale,initialOpacity,delay,scaleDecrement,opacityIncrement,nAnimationLoop);
	}
	/**
	 * Draws one frame and schedules the next on the main thread after delay ms, with the loop
	 * count lowered by one. When the lowered count would reach 0, the blinking runs instead.
	 * Called with nAnimationLoop 10, it draws frames for counts 10 down to 1, ten frames in all.
	 */
	public void startScaleAnimation(final ImageView imageView,final double initialScale,final double initialOpacity,final int delay,final double scaleDecrement,final double opacityIncrement,final int nAnimationLoop){
		// Opacity is mapped onto 0 to 255 and truncated: 0.1 gives 25 and 0.91 gives 232.
		imageView.setAlpha((int)(255 * initialOpacity));
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix m = imageView.getImageMatrix();
		m.setScale((float)initialScale, (float)initialScale,0, 0);
	    imageView.setVisibility(View.VISIBLE);
	    int imageWidth = imageView.getDrawable().getIntrinsicWidth();
	    int imageHeight = imageView.getDrawable().getIntrinsicHeight();
	    // Scaling about the top-left corner leaves the smaller image in that corner; shifting it
	    // by half the lost width and height centers it again. A 100 px wide image at scale 0.37 is
	    // shifted by 31.5 px.
	    m.postTranslate((float)(imageWidth * (1-initialScale) / 2), (float)(imageHeight * (1-initialScale) / 2));
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
           @Override
           public void run() {
        	   int newNAnimationLoop = nAnimationLoop - 1;
        	   if (newNAnimationLoop > 0){
        		  startScaleAnimation(imageView,initialScale - scaleDecrement,initialOpacity + opacityIncrement,delay,scaleDecrement,opacityIncrement,newNAnimationLoop);
        	   }
        	   else{
        		   startBlinkingAnimation(imageView);
        	   }
           }
        }, delay);
	}
	
	/**
	 * Hides the image, shows it again 100 ms later and hides it after another 100 ms, so it ends
	 * invisible.
	 */
	public void startBlinkingAnimation(final ImageView imageView){
		imageView.setVisibility(View.INVISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
	           @Override
	           public void run() {
	        	imageView.setVisibility(View.VISIBLE);
		   		Handler handler = new Handler();
		   		handler.postDelayed(new Runnable() {
			           @Override
			           public void run() {
			        	   imageView.setVisibility(View.INVISIBLE);
			           }
			        }, 100);
	           }
	        }, 100);
	}
	/**
	 * Builds the station annotations, chooses what to select and where to zoom, starts any pending
	 * route, and finally regroups or reloads stations for the current zoom level. With
	 * isUserInitiated false it restores the previous state: the selected station becomes
	 * stationToShow, the routed station becomes stationToRoute and the routed venue becomes
	 * poiToRoute. Needs listStation to be non-null; it is read without a check.
	 */
	public void initialZoomToStationOrPOI(boolean isUserInitiated){
		
		ZMRKLog.d(LOG_TAG,"initialZoomToStationOrPOI");
		currentUserLocation = LocationController.getCurrentUserLocation(parentActivity, true);
		double latitute = currentUserLocation.getLatitude();
		double longitude = currentUserLocation.getLongitude();
		if (!isUserInitiated){
			if (selectedAnnotation instanceof StationAnnotation){
				StationAnnotation stationAnnotation = (StationAnnotation)selectedAnnotation;
				stationToShow = stationAnnotation.getStation();
			}
			if (stationBeingRouted != null){
				stationToRoute = stationBeingRouted;
			}
			if (poiBeingRouted != null){
				ZMRKLog.e(LOG_TAG,"POI Being routed = " + poiBeingRouted.getName());
			}
			else{
				ZMRKLog.e(LOG_TAG,"POI Being routed = null ");
			}
			// The route flag is set early so that, once the venue route is redrawn, tapping the
			// car opens the route popover.
			if (poiBeingRouted != null){
				mapView.deselectBothAnnotation();
				routeButtonDidClick = true;
				poiToRoute = poiBeingRouted;
			}
		}
		//add station to listAnnotation
		for (int i = listStation.size() - 1; i >= 0; i--){
			// The list is walked backwards and each station is inserted at index 1, which leaves
			// them in listStation order right after the car: for [A, B, C] the list goes [car, C],
			// [car, B, C], [car, A, B, C]. That is why listStation.indexOf(s) + 1 is the
			// annotation index of s when the list held only the car beforehand.
			Station station = listStation.get(i);
			float stationLatitude = station.getLatitude();
			float stationLongitude = station.getLongitude();
			// Coordinates become microdegrees for GeoPoint: 1.3521 becomes 1352100, truncated
			// toward zero by the int cast.
			StationAnnotation stationAnnotation = new StationAnnotation(new GeoPoint(
					(int)(stationLatitude * 1E6),
					(int)(stationLongitude * 1E6)), "");
			stationAnnotation.setStation(station);
			final Drawable stationIcon = getDrawableForStation(station);
			NearbyMapViewFragment.setAnnotationDrawable(stationAnnotation, stationIcon, false);
			listAnnotation.add(1,stationAnnotation);
		}
		// No venue to show. A routed venue still gets its pin, and then the popover goes to
		// stationToShow. On a user refresh with no pending route, the amenity and fuel pages fit
		// all stations and other pages select the station nearest the user.
		if (poiToShow == null){
			Station stationToShowPopover = null;
			if (poiToRoute != null){
				float poiLatitude = poiToRoute.getLatitude();
				float poiLongitude = poiToRoute.getLongitude();
				POIAnnotation poiAnnotation = new POIAnnotation(new GeoPoint(
						(int)(poiLatitude * 1E6),
						(int)(poiLongitude * 1E6)), "");
				poiAnnotation.setPOI(poiToRoute);
				Drawable poiIcon = parentActivity.getResources().getDrawable(R.drawable.pinpoi);	
				NearbyMapViewFragment.setAnnotationDrawable(poiAnnotation, poiIcon, false);
				listAnnotation.add(poiAnnotation);
			}
			if (stationToShow != null){
				stationToShowPopover = stationToShow;
				// Uses the index rule above; a stationToShow missing from listStation gives
				// indexOf -1 and so selects index 0, the car. Clearing it makes the popover open
				// only once.
				int stationToShowIndex = listStation.indexOf(stationToShow);
				stationToShow = null;	
				selectedAnnotation = listAnnotation.get(stationToShowIndex + 1);
			}
			else{
				if (isUserInitiated && stationToRoute == null && poiToRoute == null){
					//if current page is amenity or fuel page, zoom so the user and all stations can be displayed
					if (parentActivity.currentPage == MainActivity.MAIN_ACTIVITY_PAGE.AMENITY_VIEW || parentActivity.currentPage == MainActivity.MAIN_ACTIVITY_PAGE.FUEL_VIEW){
						List<GeoPoint> zoomItems = new ArrayList<GeoPoint>();
						GeoPoint userGeoPoint = new GeoPoint(
								(int)(1E6 * latitute),
								(int)(1E6 * longitude));
						zoomItems.add(userGeoPoint);
						for (Station station:listStation){
							zoomItems.add(Utility.geoPointFromLatLong(station.getLatitude(), station.getLongitude()));
						}
						// The box around the user and every listed station is widened by 1.5
						// before zooming.
						zoomToIncludeGeoPoint(mapView, zoomItems, 1.5, false);
					}
					else{
						stationToShowPopover = LocationController.getNearestStationToUserLocation(parentActivity, listStation);
						if (stationToShowPopover != null){
							// A fresh annotation, not the one in the list; reselectAnnotation
							// later maps it to the list's instance by station ID.
							selectedAnnotation = generateStationAnnotationFromStation(stationToShowPopover);
						}
					}
				}
			}
			if (stationToShowPopover != null){
				ZMRKLog.d(LOG_TAG,"Station to pop-over = " + stationToShowPopover.getStationName());
			}
			logAnnotation(selectedAnnotation);
			GeoPoint userGeoPoint = new GeoPoint(
					(int)(1E6 * latitute),
					(int)(1E6 * longitude));
			// The popover reopens only after the pan to the user has finished, using whatever
			// selectedAnnotation holds at that moment.
			mapView.getController().animateTo(userGeoPoint,new Runnable(){
		           @Override
		           public void run(){
		           		if (selectedAnnotation != null){
		           			reselectAnnotation(selectedAnnotation);
		           		}
		           }
				});
			// Frames the user and the chosen station with a fit factor of 3: points 0.01 degrees
			// apart in latitude ask for a latitude span of 0.03 degrees.
			if (stationToShowPopover != null && isUserInitiated){
				double nearestStationLatitude = stationToShowPopover.getLatitude();
				double nearestStationLongitude = stationToShowPopover.getLongitude();
				List<GeoPoint> zoomItems = new ArrayList<GeoPoint>();
				zoomItems.add(userGeoPoint);
				zoomItems.add(Utility.geoPointFromLatLong(nearestStationLatitude, nearestStationLongitude));
				zoomToIncludeGeoPoint(mapView, zoomItems, 3.0, false);
			}
			
		}
		else{
			// A venue to show is added, selected and framed with the user in the same way. It goes
			// to the map view straight away and is cleared so it shows only once.
			float poiLatitude = poiToShow.getLatitude();
			float poiLongitude = poiToShow.getLongitude();
			POIAnnotation poiAnnotation = new POIAnnotation(new GeoPoint(
					(int)(poiLatitude * 1E6),
					(int)(poiLongitude * 1E6)), "");
			poiAnnotation.setPOI(poiToShow);
			Drawable poiIcon = parentActivity.getResources().getDrawable(R.drawable.pinpoi);
			NearbyMapViewFragment.setAnnotationDrawable(poiAnnotation, poiIcon, false);
			listAnnotation.add(poiAnnotation);
			selectedAnnotation = poiAnnotation;
			GeoPoint userGeoPoint = new GeoPoint(
					(int)(1E6 * latitute),
					(int)(1E6 * longitude));
			mapView.getController().animateTo(userGeoPoint,new Runnable(){
		           @Override
		           public void run(){
		        	   reselectAnnotation(selectedAnnotation);
		           }
				});
			if (isUserInitiated){
				List<GeoPoint> zoomItems = new ArrayList<GeoPoint>();
				zoomItems.add(userGeoPoint);
				zoomItems.add(Utility.geoPointFromLatLong(poiLatitude, poiLongitude));
				zoomToIncludeGeoPoint(mapView, zoomItems, 3.0, false); 
			}
			setListAnnotation(listAnnotation);
			poiToShow = null;
		}
		// With a caller-supplied list the zoom and pan reloading is off, so the annotations are
		// handed over and venues and users requested here. Without one,
		// replaceListStationInMapView, reached through the regroup or reload below, does this.
		if (listStationToDisplay != null){
			setListAnnotation(listAnnotation);
			getPOI();
			getUserStatus();
			finishSetUp = true;
		}
		// The route starts after the annotations are built; clearing the request keeps the next
		// refresh from starting it again.
		if (stationToRoute != null){
			routeToStation(stationToRoute);
			stationToRoute = null;
				
		}
		// On a restore a venue route is started again. If the user had not accepted a stop it goes
		// straight to the venue; if they had, it goes through wayPointStation, with the stop's
		// selection cleared so RoutingTask builds it anew.
		if (!isUserInitiated){
			ZMRKLog.d(LOG_TAG,"Initiate route to poi");
			if(poiToRoute != null){
				ZMRKLog.e(LOG_TAG,"POI to route = " + poiToRoute.getName());
				if (!enrouteButtonTapped){
					routeToPOI(poiToRoute);
					poiToRoute = null;
				}
				else{
					if (wayPointStation != null){
						selectedWayPointAnnotation = null;
						poiBeingRouted = poiToRoute;
						routeToPOIThroughStation(poiToRoute,wayPointStation);
					}
					poiToRoute = null;
				}
			}
		}
		// At zoom 8 or less the grouped stations are loaded; above it, the stations in view are
		// reloaded even if the bound has not changed.
		if (mapView.getZoomLevel() <= zoomThresholdToGroupStation){
			groupStation();
		}
		else{
			recalculateListStationInBound(true);
		}
		focusOnMyCar();
		parentActivity.removeSplashScreen();
		ZMRKLog.d(LOG_TAG,"End initialZoomToStationOrPOI");
	}
	/**
	 * Gives map focus to index 0, the user's car; an empty list is skipped.
	 */
	public void focusOnMyCar(){
		if (listAnnotation != null){
			if (listAnnotation.size() > 0){
				mapView.setFocus(listAnnotation.get(0));
			}
		}
	}
	/**
	 * Matches by station ID, not by object, because station annotations are regenerated on every
	 * rebuild. Returns the list index, or -1 when none matches; a null station never matches.
	 */
	public int getIndexForStationInListAnnotation(List<Annotation> listAnnotation,Station station){
		int index = -1;
		int i = 0;
		for (Annotation annotation:listAnnotation){
			if (annotation instanceof StationAnnotation){
				StationAnnotation stationAnnotation = (StationAnnotation)annotation;
				Station annotationStation = stationAnnotation.getStation();
				if (station != null && annotationStation != null){
					if (station.getStationID() == annotationStation.getStationID()){
						return i;
					}
				}
			}
			i++;
		}
		return index;
	}
	
	/**
	 * Inserts an annotation for the station at index 1, just after the car, only if no annotation
	 * with its ID is present. Returns the new annotation, or null when the station was null or
	 * already there.
	 */
	public StationAnnotation addStationToListAnnotation(List<Annotation> listAnnotation,Station station){
		StationAnnotation stationAnnotation = null;
		if (station != null){
			int index = getIndexForStationInListAnnotation(listAnnotation, station);
			if (index == -1){
				stationAnnotation = generateStationAnnotationFromStation(station);
				listAnnotation.add(1,stationAnnotation);
			}
		}
		return stationAnnotation;
	}
	
	/**
	 * Builds a bottom-anchored station pin at the station's coordinates without adding it to any
	 * list.
	 */
	public StationAnnotation generateStationAnnotationFromStation(Station station){
		float stationLatitude = station.getLatitude();
		float stationLongitude = station.getLongitude();
		StationAnnotation stationAnnotation = new StationAnnotation(new GeoPoint(
				(int)(stationLatitude * 1E6),
				(int)(stationLongitude * 1E6)), "");
		stationAnnotation.setStation(station);
		final Drawable stationIcon = getDrawableForStation(station);
		NearbyMapViewFragment.setAnnotationDrawable(stationAnnotation, stationIcon, false);
		return stationAnnotation;
	}
	/**
	 * Hands the list to the map view and restores both selections on the new objects, then
	 * refocuses the car. The station pin is passed as the map view's default marker; annotations
	 * built in this class set their own markers through setAnnotationDrawable.
	 */
	public void setListAnnotation(List<Annotation> listAnnotation){
		ZMRKLog.d(LOG_TAG,"setListAnnotation");
		ZMRKLog.d(LOG_TAG,"currently selected annotation = ");
		logAnnotation(selectedAnnotation);
		// Copied into locals before setAnnotations: if that call reports a deselection,
		// onAnnotationDeselected nulls the field, and the locals still hold the old selection.
		Annotation selectedAnnotation = this.selectedAnnotation;
		StationAnnotation selectedWayPointAnnotation = this.selectedWayPointAnnotation;
		final Drawable stationIcon = parentActivity.getResources().getDrawable(R.drawable.caltexpin);
		mapView.setAnnotations(listAnnotation,stationIcon);
		this.listAnnotation = listAnnotation;
		// reselectAnnotation returns the matching object from the new list, or null when none is
		// left, so the field does not keep pointing at a removed annotation.
		this.selectedAnnotation = reselectAnnotation(selectedAnnotation);
		reselectWayPointAnnotation(selectedWayPointAnnotation);
		// The waypoint field keeps the annotation passed in, whether or not it was found in the
		// new list.
		this.selectedWayPointAnnotation = selectedWayPointAnnotation;
		ZMRKLog.d(LOG_TAG,"After set List annotation. Selected annotation = ");
		logAnnotation(this.selectedAnnotation);
		focusOnMyCar();
	}
	/**
	 * Finds the counterpart of an annotation in the current list, selects it on the map and
	 * returns it, or returns null. The class must match exactly. Stations then match by ID, since
	 * each rebuild creates new station annotations, while venue and car annotations must be the
	 * very same object.
	 */
	public Annotation reselectAnnotation(Annotation annotationToSelect){
		if (annotationToSelect != null){
			if (listAnnotation != null){
				for (int i = 0; i < listAnnotation.size(); i++){
					Annotation annotation = listAnnotation.get(i);
					if (annotation.getClass() == annotationToSelect.getClass()){
						if (annotationToSelect instanceof StationAnnotation){
							StationAnnotation selectedStationAnnotation = (StationAnnotation)annotationToSelect;
							StationAnnotation stationAnnotation = (StationAnnotation)annotation;
							if (selectedStationAnnotation.getStation().getStationID() == stationAnnotation.getStation().getStationID()){
								mapView.setSelectedAnnotation(i);
								return annotation;
							}
						}
						else if (annotationToSelect instanceof POIAnnotation){
							if (annotationToSelect == annotation){
								mapView.setSelectedAnnotation(i);
								return annotation;
							}
						}
						else if (annotationToSelect instanceof MyCarAnnotation){
							if (annotationToSelect == annotation){
								mapView.setSelectedAnnotation(i);
								return annotation;
							}
						}
						else if (annotationToSelect instanceof OtherCarAnnotation){
							if (annotationToSelect == annotation){
								mapView.setSelectedAnnotation(i);
								return annotation;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the map view's second selection slot, so the offered stop stays highlighted next to the
	 * primary selection.
	 */
	public void reselectWayPointAnnotation(StationAnnotation wayPointAnnotation){
		if (wayPointAnnotation != null){
			if (listAnnotation != null){
				Station station = wayPointAnnotation.getStation();
				int index = getIndexForStationInListAnnotation(listAnnotation, station);
				if (index != -1){
					mapView.setSelectedAnnotation2(index);
				}
			}
		}
	}
	
	/**
	 * Ordinary stations (flag 0) get the standard pin. Special ones use their image name, cut at
	 * the first dot, as a drawable resource name in this app's package, so "star.png" becomes
	 * "star". A name with no such resource gives identifier 0, and getDrawable then throws
	 * Resources.NotFoundException.
	 */
	public Drawable getDrawableForStation(Station station){
		Drawable drawable;
		if (station.getIsSpecialStation() == 0){
			drawable = parentActivity.getResources().getDrawable(R.drawable.caltexpin);
		}
		else{
			String stationImageURL = station.getStationImage();
			String drawableName;
			int dotPosition = stationImageURL.indexOf(".");
			if (dotPosition != -1){
				drawableName = stationImageURL.substring(0, dotPosition);
			}
			else{
				drawableName = stationImageURL;
			}
			Resources resources = parentActivity.getResources();
			final int drawableID = resources.getIdentifier(drawableName, "drawable", "com.solmevex.caltexstationlocator");
			drawable = resources.getDrawable(drawableID);
		}
		return drawable;
	}
	
	/**
	 * Asks the shared social controller for users around the user's location, with the value of
	 * Utility.getMacAddress as the device ID. Registering this fragment as its listener routes the
	 * answer to processReceivedList.
	 */
	public void getUserStatus(){
		String deviceID = Utility.getMacAddress(parentActivity);
		Location userLocation = LocationController.getCurrentUserLocation(parentActivity, false);
		float latitude = (float)userLocation.getLatitude();
		float longitude = (float)userLocation.getLongitude();
		SocialNetworkController socialNetworkController = SocialNetworkController.getSharedInstance();
		socialNetworkController.listener = this;
		socialNetworkController.GetUsers(1000, 50, deviceID, latitude, longitude);
	}
	
	/**
	 * Rebuilds the other-car annotations from the controller's latest userObjects. Each car gets
	 * the drawable for its type and level, rotated through its UserStatus, and is anchored at its
	 * bottom.
	 */
	public void addListUserToMapView(){
		SocialNetworkController socialNetworkController = SocialNetworkController.getSharedInstance();
		List<UserStatus> users = socialNetworkController.userObjects;
		ZMRKLog.d(LOG_TAG,"addListUserToMapView. List user = " + users.size());
		if (users != null){
			// The cars of the previous request leave the map first.
			Iterator<Annotation> i = listAnnotation.iterator();
			while (i.hasNext()) {
				if (i.next() instanceof OtherCarAnnotation){
					i.remove();
				}
			}
			for (UserStatus user:users){
				double userLatitude = user.latitude;
				double userLongitude = user.longitude;
				OtherCarAnnotation carAnnotation = new OtherCarAnnotation(new GeoPoint((int)(userLatitude * 1E6),
						(int)(userLongitude * 1E6)), "");
				carAnnotation.setUserStatus(user);
				int currentCarType = user.carType;
				int currentCarLevel = user.carLevel;
				Drawable currentCarDrawable = Utility.getCarDrawable(parentActivity, currentCarType, currentCarLevel);
				currentCarDrawable = user.rotatedDrawable(currentCarDrawable,parentActivity);
				NearbyMapViewFragment.setAnnotationDrawable(carAnnotation, currentCarDrawable, false);
				listAnnotation.add(carAnnotation);
			}
			setListAnnotation(listAnnotation);
		}
	}
	

	
	
	/**
	 * Loads venues on a background thread and adds them to the map on the main thread. The query
	 * is around the user's location and covers the map area visible when doInBackground runs. It
	 * asks for 10 results and is narrowed by poiSearchTerm when that is set.
	 */
	private class GetPOITask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params){
			ZMRKLog.d(LOG_TAG,"GetPOITask");
			// The list supplied up front is shown once in place of a query and then dropped.
			if (initialListPOIToDisplay != null){
				listPOI = initialListPOIToDisplay;
				initialListPOIToDisplay = null;
			}
			else{
				Location location = LocationController.getCurrentUserLocation(parentActivity,false);
				FoursquareCommunicator communicator = new FoursquareCommunicator();
				communicator.setLatitude((float)location.getLatitude());
				communicator.setLongitude((float)location.getLongitude());
				communicator.setLimit(10);
				GeoPoint northEastGeoPoint = getNorthEastCornerOfMapView();
				GeoPoint southWestGeoPoint = getSouthWestCornerOfMapView();
				communicator.setNorthEastGeoPoint(northEastGeoPoint);
				communicator.setSouthWestGeoPoint(southWestGeoPoint);
				if (poiSearchTerm != null){
					communicator.setQuery(poiSearchTerm);
				}
				listPOI = communicator.getListPOI();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, where the annotation list and the map view can be touched.
			addListPOIToMapView();
			super.onPostExecute(result);	
		}
	}

	/**
	 * The selection is logged before the request; the venues land later in addListPOIToMapView.
	 */
	public void getPOI(){
		ZMRKLog.d(LOG_TAG,"getPOI");
		logAnnotation(selectedAnnotation);
		new GetPOITask().execute();
	}
	
	/**
	 * Swaps the previous venue pins for pins from listPOI and hands the list to the map view; it
	 * does nothing when the request left listPOI null.
	 */
	public void addListPOIToMapView(){
		ZMRKLog.d(LOG_TAG,"addListPOIToMapView");
		if (listPOI != null){
			ZMRKLog.d(LOG_TAG,"listPOI has size = " + listPOI.size());
			final Drawable poiIcon = parentActivity.getResources().getDrawable(R.drawable.pinpoi);
			// The venues of the previous search leave the map first, except the one being routed.
			Iterator<Annotation> i = listAnnotation.iterator();
			while (i.hasNext()) {
				Annotation annotation = i.next();
				if (annotation instanceof POIAnnotation && ((POIAnnotation)annotation).getPOI() != poiBeingRouted){
					i.remove();
				}
			}
			for (POI poi:listPOI){
				float poiLatitude = poi.getLatitude();
				float poiLongitude = poi.getLongitude();
				POIAnnotation poiAnnotation = new POIAnnotation(new GeoPoint(
						(int)(poiLatitude * 1E6),
						(int)(poiLongitude * 1E6)), "");
				poiAnnotation.setPOI(poi);
				NearbyMapViewFragment.setAnnotationDrawable(poiAnnotation, poiIcon, false);
				listAnnotation.add(poiAnnotation);
				
			}
			setListAnnotation(listAnnotation);
		}
	}

	@Override
	public void processReceivedList(List<UserStatus> listReceivedUserStatus) {
		addListUserToMapView();
		// Update station feedback radius 
		String stationFeedbackRadiusString = ApplicationVariables.RetrieveVariable(parentActivity, "station_feedback_geofence");
		ZMRKLocation locationManager = ZMRKLocation.getInstance(parentActivity);
		// An empty stored value leaves the current radius; otherwise the value is parsed as a
		// double, which throws NumberFormatException for text that is not a number.
		if (!stationFeedbackRadiusString.equals("")){
			locationManager.feedbackRadius = Double.valueOf(stationFeedbackRadiusString);
		}
		ZMRKLog.e("ZMRKLOCATION","processReceivedList feedbackRadius: " + stationFeedbackRadiusString);
	}
	
	/**
	 * A corner is the center plus or minus half the visible spans in microdegrees: center latitude
	 * 1,300,000 with a span of 200,000 gives 1,400,000 at the north edge and 1,200,000 at the
	 * south.
	 */
	public GeoPoint getNorthEastCornerOfMapView(){
		GeoPoint centerPoint = mapView.getMapCenter();
		int latitudeSpan = mapView.getLatitudeSpan();
		int longitudeSpan = mapView.getLongitudeSpan();
		int northEastLatitudeE6 = centerPoint.getLatitudeE6() + latitudeSpan / 2;
		int northEastLongitudeE6 = centerPoint.getLongitudeE6() + longitudeSpan / 2;
	    GeoPoint northEastCorner = new GeoPoint(
	            northEastLatitudeE6, northEastLongitudeE6);
	    return northEastCorner;
	}
	public GeoPoint getSouthWestCornerOfMapView(){
		GeoPoint centerPoint = mapView.getMapCenter();
		int latitudeSpan = mapView.getLatitudeSpan();
		int longitudeSpan = mapView.getLongitudeSpan();
		int southWestLatitudeE6 = centerPoint.getLatitudeE6() - latitudeSpan / 2;
		int southWestLongitudeE6 = centerPoint.getLongitudeE6() - longitudeSpan / 2;
	    GeoPoint southWestCorner = new GeoPoint(
	            southWestLatitudeE6, southWestLongitudeE6);
	    return southWestCorner;
	}
	
	/**
	 * Finds the bounding box of the points, zooms so that the box times fitFactor fits, and
	 * optionally pans to the box's middle. Latitudes 1,300,000 and 1,320,000 with factor 1.3 ask
	 * for a latitude span of 26,000 microdegrees.
	 */
	public void zoomToIncludeGeoPoint(PolarisMapView mapView, List<GeoPoint> geoPoints, double fitFactor, boolean shouldAnimateToCenter) {                 

	    int minLat = Integer.MAX_VALUE; 
	    int maxLat = Integer.MIN_VALUE; 
	    int minLon = Integer.MAX_VALUE; 
	    int maxLon = Integer.MIN_VALUE;  
	    
	    for (GeoPoint item : geoPoints) {

	        int lat = item.getLatitudeE6(); 
	        int lon = item.getLongitudeE6(); 

	        maxLat = Math.max(lat, maxLat); 
	        minLat = Math.min(lat, minLat); 
	        maxLon = Math.max(lon, maxLon); 
	        minLon = Math.min(lon, minLon); 
	    } 

	    MapController mapController = mapView.getController();
	    
	    // When every point is the same, the box has zero span and the zoom is skipped.
	    if ((maxLat > minLat) || (maxLon > minLon)) {
	        mapController.zoomToSpan((int)(Math.abs(maxLat - minLat) * fitFactor), (int)(Math.abs(maxLon - minLon) * fitFactor)); 
	    } 

	    if (shouldAnimateToCenter) {
	        // The middle is the average of the box edges, in microdegrees.
	        int middleLat = (maxLat + minLat) / 2; 
	        int middleLong = (maxLon + minLon) / 2; 
	        GeoPoint middlePoint = new GeoPoint(middleLat, middleLong);
	        mapController.animateTo(middlePoint);
	    }  
	}
	
	/**
	 * Draws the bitmap rotated about its center onto a cleared copy of the same size, so corners
	 * that turn out past that size are cut off. Needs a BitmapDrawable; any other type fails the
	 * cast.
	 */
	public Drawable rotateDrawable(Drawable drawable, float angle){
		BitmapDrawable bmDrawable = (BitmapDrawable)drawable;
		Bitmap arrowBitmap = bmDrawable.getBitmap();
		Bitmap canvasBitmap = arrowBitmap.copy(Bitmap.Config.ARGB_8888, true);
		canvasBitmap.eraseColor(0);
		Canvas canvas = new Canvas(canvasBitmap);
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.setRotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
		canvas.drawBitmap(arrowBitmap, rotateMatrix, null);
		return new BitmapDrawable(canvasBitmap);
	}
	
	/**
	 * Loads all stations from the database on a background thread, then runs the user-initiated
	 * rebuild with them on the main thread.
	 */
	private class GetStationTask extends AsyncTask<Void, Void, String>{
		List<Station> allStations;
		@Override
		protected String doInBackground(Void... params){
			ZMRKLog.d(LOG_TAG,"GetStationTask");
			allStations = DatabaseController.getAllStations(parentActivity,null,false);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			listStation = allStations;
			initialZoomToStationOrPOI(true);
			super.onPostExecute(result);	
		}
	}
	
	/**
	 * Filtering runs in the background. The result is copied into a new list on the main thread,
	 * so stations that replaceListStationInMapView adds to listStation do not land in the
	 * controller's list.
	 */
	private class GroupStationTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params){
			ZMRKLog.d(LOG_TAG,"GroupStationTask");
			if (stationGroupingController != null){
				stationGroupingController.generateListFilteredStation(false);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (stationGroupingController != null){
				listStation = new ArrayList<Station>(stationGroupingController.listFilteredStation);
			}
			replaceListStationInMapView();
			super.onPostExecute(result);	
		}
	}
	
	/**
	 * Reloads the stations near the view only when the view has left the stored bound or
	 * forceCalculate is set, and only while no caller-supplied list is shown. The new bound radius
	 * is twice the visible latitude span in degrees: a span of 50,000 microdegrees gives 0.1.
	 */
	public void recalculateListStationInBound(boolean forceCalculate){
		if (listStationToDisplay == null){
			GeoPoint centerPoint = mapView.getMapCenter();
			int latitudeSpan = mapView.getLatitudeSpan();
			int longitudeSpan = mapView.getLongitudeSpan();
			if (mapViewBoundController == null){
				mapViewBoundController = new MapViewBoundController();
			}
			if (!mapViewBoundController.isInBound(centerPoint, latitudeSpan, longitudeSpan) || forceCalculate){
				ZMRKLog.d(LOG_TAG,"recalculateListStationInBound");
				mapViewBoundController.setCenterPoint(centerPoint);
				mapViewBoundController.setBoundRadiusInDegree(latitudeSpan / 1E6 * 2.0);
				listStation = mapViewBoundController.getListStationWithinViewBound(parentActivity);
				replaceListStationInMapView();
			}
		}
	}
	
	/**
	 * Runs only while no caller-supplied list is shown; the controller is created on first use and
	 * kept for later regroups.
	 */
	public void groupStation(){
		ZMRKLog.d(LOG_TAG,"GroupStationTask");
		if (listStationToDisplay == null){
			if (stationGroupingController == null){
				stationGroupingController = new StationGroupingController();
			}
			GroupStationTask task = new GroupStationTask();
			task.execute();
		}
	}
	
	public void addStationToListStation(Station station,List<Station> listStation){
	}
	
	/**
	 * Rebuilds the station annotations from listStation. The route target, the pending route, the
	 * station to show and both selected stations stay on the map even when they fall outside the
	 * new list. Nothing happens until the car is in listAnnotation, since inserting at index 1
	 * needs an entry at 0. Ends by requesting venues and users and marking setup as finished.
	 */
	public void replaceListStationInMapView(){
		ZMRKLog.d(LOG_TAG,"replaceListStationInMapView. Number of stations = " + listStation.size());
		logAnnotation(selectedAnnotation);
		if (listAnnotation != null && listAnnotation.size() != 0 ){
			if (stationBeingRouted != null){
				ZMRKLog.d(LOG_TAG,"Station being routed added to listStation: " + stationBeingRouted.getStationName());
				// contains relies on Station.equals, so a station equal to one already listed is
				// not added a second time.
				if (!listStation.contains(stationBeingRouted)){
					listStation.add(stationBeingRouted);
				}
			}
			if (stationToRoute != null){
				ZMRKLog.d(LOG_TAG,"Station to route added to listStation: " + stationToRoute.getStationName());
				if (!listStation.contains(stationToRoute)){
					listStation.add(stationToRoute);
				}
			}
			if (stationToShow != null){
				ZMRKLog.d(LOG_TAG,"Station to show added to listStation: " + stationToShow.getStationName());
				if (!listStation.contains(stationToShow)){
					listStation.add(stationToShow);
				}
			}
			if (selectedAnnotation != null){
				if (selectedAnnotation instanceof StationAnnotation){
					StationAnnotation stationAnnotation = (StationAnnotation)selectedAnnotation;
					if (!listStation.contains(stationAnnotation.getStation())){
						listStation.add(stationAnnotation.getStation());
					}
					logAnnotation(selectedAnnotation);
				}
			}
			if (selectedWayPointAnnotation != null){
				StationAnnotation stationAnnotation = selectedWayPointAnnotation;
				Station station = stationAnnotation.getStation();
				if (!listStation.contains(station)){
					listStation.add(station);
				}
			}
			// Every station annotation goes; venue and car annotations keep their places.
			Iterator<Annotation> i = listAnnotation.iterator();
			while (i.hasNext()) {
				Annotation annotation = i.next();
				if (annotation instanceof StationAnnotation){
					i.remove();
				}
			}
			//add station to listAnnotation
			for (int index = listStation.size() - 1; index >= 0; index--){
				// The same backward insertion at index 1 as in initialZoomToStationOrPOI keeps the
				// stations in listStation order right after the car.
				Station station = listStation.get(index);
				StationAnnotation stationAnnotation = generateStationAnnotationFromStation(station);
				listAnnotation.add(1,stationAnnotation);
			}
			setListAnnotation(listAnnotation);
			focusOnMyCar();
			// Every station rebuild also refreshes the venues for the new view and the nearby
			// users.
			getPOI();
			getUserStatus();
			finishSetUp = true;
		}
	}
	
	@Override
	public void onAnnotationDeselected(PolarisMapView mapView,MapCalloutView calloutView, int position, Annotation annotation) {
		ZMRKLog.i(LOG_TAG,"Annotation Deselected");
		// Only the primary selection is cleared; deselecting the offered stop leaves
		// selectedAnnotation as it was.
		if (annotation == selectedAnnotation){
			selectedAnnotation = null;
		}
		focusOnMyCar();
	}
	@Override
	public void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
		callBackOnAnnotationSelected(mapView, calloutView, position, annotation);
	}
	/**
	 * The offered stop sits in the second selection slot, so selecting it does not replace the
	 * primary selection. The callout is then filled according to the annotation's type.
	 */
	public void callBackOnAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
		if (annotation != selectedWayPointAnnotation){
			selectedAnnotation = annotation;
		}
		if (annotation instanceof StationAnnotation){
			StationAnnotation stationAnnotation = (StationAnnotation)annotation;
			ZMRKLog.v(LOG_TAG,"Station selected station = " + stationAnnotation.getStation().getStationName());
			onStationAnnotationSelected(mapView, calloutView, position, annotation);
		}
		else if (annotation instanceof MyCarAnnotation){
			onCarAnnotationSelected(mapView, calloutView, position, annotation);
		}
		else if (annotation instanceof OtherCarAnnotation){
			onOtherCarAnnotationSelected(mapView, calloutView, position, annotation);
		}
		else if (annotation instanceof POIAnnotation){
			onPOIAnnotationSelected(mapView, calloutView, position, annotation);
		}
	}

	
	/**
	 * Fills the station callout. The offered stop, before the user accepts it, gets the enroute
	 * popover, whose button routes the venue through it. Any other station gets name, address,
	 * distance, time, route and detail buttons, plus the current promotion thumbnail when there is
	 * one.
	 */
	public void onStationAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation){
		ZMRKLog.d(LOG_TAG,"onStationAnnotationSelected");
		ZMRKLog.d(LOG_TAG,"SelectedWaypointAnnotation");
		logAnnotation(selectedWayPointAnnotation);
		StationAnnotation stationAnnotation = (StationAnnotation)annotation;
		final Station station = stationAnnotation.getStation();
		final String stationName = station.getStationName();
		String stationAddress = Utility.generateStationAddress(station);
		if (annotation == selectedWayPointAnnotation && !enrouteButtonTapped){
			LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.popover_enroute, calloutView, false);
			Button enrouteButton = (Button)view.findViewById(R.id.popover_station_enroute_button);
			enrouteButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(enrouteButton));
			enrouteButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) { 
					// Set before routing, so the start button and a later refresh treat the stop
					// as accepted and the enroute popover is not shown again.
					enrouteButtonTapped = true;
					AnalyticController.addAnalyticsRoutingViaMapView();
					AnalyticController.addAnalyticsStationRouted(station.getStationID());
					DatabaseController.incrementStationRouted();
					routeToPOIThroughStation(poiBeingRouted,station);
				}
			});
			calloutView.setCustomView(view);
			calloutView.setClickable(false);
			ZMRKLog.d(LOG_TAG,"Station annotation enroute show");
		}
		else{
			RelativeLayout view;
			final Promotion currentPromotion = DatabaseController.getCurrentPromotionForStation(station, true);
			
			if (currentPromotion != null){
				String promotionThumbnailURL = currentPromotion.getPromotionThumbnail();
				LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (RelativeLayout)inflater.inflate(R.layout.popover_station, calloutView, false);
				final ZMRKAsyncDLImageView zmrkImageView = (ZMRKAsyncDLImageView)view.findViewById(R.id.popover_station_promotion_imageview);
				zmrkImageView.setUrl(promotionThumbnailURL);
				String oldPromotionThumbnail = currentPromotion.getPromotionThumbnailOld();
				// The stored URL of the previous thumbnail is passed to the image view as its old
				// URL when it is not empty.
				if (oldPromotionThumbnail != null && oldPromotionThumbnail.length() > 0){
					zmrkImageView.setOldUrl(oldPromotionThumbnail);
				}
				final ImageView imageView = zmrkImageView.imageView;
				final ViewTreeObserver vto = imageView.getViewTreeObserver(); 
				// Before each draw the image is scaled to the container's measured width, on both
				// axes: a 150 px wide thumbnail in a 300 px view gets factor 2.0. Returning true
				// lets the draw go ahead.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
				    @Override 
				    public boolean onPreDraw() { 
				        imageView.setScaleType(ImageView.ScaleType.MATRIX);
						Matrix matrix = imageView.getImageMatrix();
						float scaleFactor = ((float)zmrkImageView.getMeasuredWidth() / imageView.getDrawable().getIntrinsicWidth());
						matrix.setScale(scaleFactor, scaleFactor,0, 0);
						imageView.setImageMatrix(matrix);
						return true; 
				    } 
				});
			
				
				zmrkImageView.setDelegate(new ZMRKAsyncDLImageViewDelegate(){
					@Override
					public void handleImageDownloadOK(ZMRKAsyncDLImageView asyncImageView){
							// After a successful download the current URL is stored as the old one
							// and written back with update.
							String thumbnail = currentPromotion.getPromotionThumbnail();
							currentPromotion.setPromotionThumbnailOld(thumbnail);
							currentPromotion.update();
					}
					@Override
					public void handleImageDownloadFailed(ZMRKAsyncDLImageView asyncImageView){
					}
					@Override
					public void handleImageDownloadCancelled(ZMRKAsyncDLImageView asyncImageView){
					}
				}); 
				zmrkImageView.download();
				// Tap on the image to open the station's promotions
				zmrkImageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						List<Promotion> listPromotion = DatabaseController.getListValidPromotionForStation(station);
						AnalyticController.addAnalyticsPromoTap(currentPromotion.getPromotionID());
						parentActivity.switchToPromotionsFragment(listPromotion, currentPromotion, station, false,false);
					}
				});
			}
			else{
				LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (RelativeLayout)inflater.inflate(R.layout.popover_station_no_promotion, calloutView, false);
			}
			
			TextView stationNameTextView = (TextView)view.findViewById(R.id.popover_station_station_name_textview);
			TextView stationAddressTextView = (TextView)view.findViewById(R.id.popover_station_station_address_textview);
			TextView stationDistanceTextView = (TextView)view.findViewById(R.id.popover_station_distance_textview);
			TextView stationTimeTextView = (TextView)view.findViewById(R.id.popover_station_time_textview);
			stationNameTextView.setText(stationName);
			stationAddressTextView.setText(stationAddress);
			// Distance is measured from the latest location, and the time text is derived from
			// that same distance.
			double distance = Utility.getDistanceFromUserLocationToStation(LocationController.getCurrentUserLocation(parentActivity,false), station);
			String distanceStr = Utility.getDistanceString(distance,false);
			String timeStr = Utility.getTimeString(distance,false);
			stationDistanceTextView.setText(distanceStr);
			stationTimeTextView.setText(timeStr);
			
			Button routeButton = (Button)view.findViewById(R.id.popover_station_route_button);
			routeButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(routeButton));
			routeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) { 
					AnalyticController.addAnalyticsRoutingViaMapView();
					AnalyticController.addAnalyticsStationRouted(station.getStationID());
					DatabaseController.incrementStationRouted();
					// A plain route from the station popover clears any accepted stop.
					enrouteButtonTapped = false;
					routeToStation(station);
				}
			});
			Button stationDetailButton = (Button)view.findViewById(R.id.popover_station_detail_button);
			stationDetailButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(stationDetailButton));
			stationDetailButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (parentActivity.viaSearchResult){
						AnalyticController.addAnalyticsStationDetailFromSearchView();
					}
					if (station.getIsSpecialStation() == 0){
						AnalyticController.addAnalyticsStationDetailFromMapView();
						parentActivity.showStationDetail(station);
					}
					else{
						String webViewURL = station.getWebsite();
						if (!webViewURL.contains("http")){
							webViewURL = "http://" + webViewURL; 
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(webViewURL));
						startActivity(i);
					}
				}
				
			});
			calloutView.setCustomView(view);
			calloutView.setClickable(false);
		}
	}
	
	/**
	 * Routes to the venue with the station as a waypoint, starting from a freshly read location.
	 * setStationToGoThrough also stores the station in wayPointStation. The old overlay and
	 * selections stay until the task draws the new route.
	 */
	public void routeToPOIThroughStation(POI poi,Station station){
		RoutingTask routingTask = new RoutingTask();
		routingTask.setPoi(poi);
		routingTask.setStation(null);
		routingTask.setStationToGoThrough(station);
		Location userLocation = LocationController.getCurrentUserLocation(parentActivity,false);
		GeoPoint userGeoPoint = Utility.geoPointFromLocation(userLocation);
		routingTask.setUserGeoPoint(userGeoPoint);
		
		routingTask.execute();
	}
	
	/**
	 * Compares by station ID; both annotations must carry a station.
	 */
	public boolean isAnnotationsReferredToSameStation(StationAnnotation annotation1,StationAnnotation annotation2){
		return (annotation1.getStation().getStationID() == annotation2.getStation().getStationID());
	}

	/**
	 * Starts from currentUserLocation as set by the last refresh and clears both selections and
	 * the old route before the download.
	 */
	public void routeToStation(final Station station){
		ZMRKLog.d(LOG_TAG,"routeToStation");
		mapView.deselectBothAnnotation();
		if (routeOverlay != null){
			mapView.removeOverlay(routeOverlay);
		}
		RoutingTask task = new RoutingTask();
		task.setStation(station);
		task.setPoi(null);
		task.setUserGeoPoint(Utility.geoPointFromLocation(currentUserLocation));
		task.execute();
	}
	
	public void routeToPOI(final POI poi){
		ZMRKLog.d(LOG_TAG,"routeToPOI");
		mapView.deselectBothAnnotation();
		if (routeOverlay != null){
			mapView.removeOverlay(routeOverlay);
		}
		RoutingTask task = new RoutingTask();
		task.setStation(null);
		task.setPoi(poi);
		task.setUserGeoPoint(Utility.geoPointFromLocation(currentUserLocation));
		task.execute();
	}
	
	/**
	 * Creates and shows a dialog only when none exists, so overlapping routes share one. It cannot
	 * be cancelled by the user; the routing task or its timeout dismisses it.
	 */
	public void showRoutingProgressDialog(){
		if (routingProgressDialog == null){
			routingProgressDialog = new ProgressDialog(parentActivity);
			routingProgressDialog.setCancelable(false);
			routingProgressDialog.setTitle("Please Wait");
			routingProgressDialog.setMessage("Retrieving the route...");
			routingProgressDialog.show();
		}
	}
	
	public void setTimeOutForRoutingTask(){
		
	}
	
	/**
	 * Downloads and parses a driving route in the background and draws it on the main thread. A
	 * station destination takes precedence over a venue, and only a venue can have
	 * stationToGoThrough as a waypoint. A watchdog posted in onPreExecute cancels the task if the
	 * route has not arrived within Constant.ROUTING_DOWNLOAD_TIMEOUT.
	 */
	private class RoutingTask extends AsyncTask<Void, Void, Route> {
		private GeoPoint userGeoPoint;
		private Station station;
		private POI poi;
		private Station stationToGoThrough = null;
		/**
		 * Set on the background thread once directions returns; the watchdog reads it on the main
		 * thread.
		 */
		boolean hasFinishedDownloading = false;
		
		public void setUserGeoPoint(GeoPoint userGeoPoint){
			this.userGeoPoint = userGeoPoint;
		}
		
		public void setStation(Station station){
			this.station = station;
		}
		public void setPoi(POI poi){
			this.poi = poi;
		}
		public void setStationToGoThrough(Station station){
			this.stationToGoThrough = station;
			wayPointStation = stationToGoThrough;
		}
		
		/**
		 * Runs on the main thread before the download, showing the dialog and posting the timeout
		 * check.
		 */
		protected void onPreExecute(){
			hasFinishedDownloading = false;
			showRoutingProgressDialog();
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	           @Override
	           public void run() {
	        	   ZMRKLog.e(LOG_TAG,"Checking whether Routing Task has finished");
	        	   if (RoutingTask.this != null){
		        	   if (hasFinishedDownloading == false){
		        		   ZMRKLog.e(LOG_TAG,"Routing task has not finished downloading");
		        		   // cancel(true) asks the task to stop, and may interrupt its thread.
		        		   // Routing state is cleared and the dialog dismissed here, and the error
		        		   // is shown 100 ms later.
		        		   RoutingTask.this.cancel(true);
		        		   stationBeingRouted = null;
		        		   poiBeingRouted = null;
		        		   final Handler handler = new Handler();
				           handler.postDelayed(new Runnable() {
				              @Override
				              public void run() {
				      		   		ErrorDisplayer.DisplayErrorWithTitle("Unable to Retrieve Route", "The internet connection is unaccessible. Please try again later.",parentActivity);
				              }
				           }, 100);
		        		   if (routingProgressDialog != null){
		        			   routingProgressDialog.dismiss();
		        		   }
		        		   routingProgressDialog = null;
		        	   }
		        	   else{
		        		   ZMRKLog.e(LOG_TAG,"Routing task has finished downloading");
		        	   }
	        	   }
	           }
	        }, Constant.ROUTING_DOWNLOAD_TIMEOUT);
		}
	    @Override
	    protected Route doInBackground(Void... params) {
	    	ZMRKLog.e(LOG_TAG,"Routing task doInBackground");
	    	GeoPoint toGeoPoint = null;
	    	GeoPoint wayPoint = null;
	    	if (station != null){
	    		double stationLatitude = station.getLatitude();
	    		double stationLongitude = station.getLongitude();
	    		toGeoPoint = new GeoPoint(
	    				(int)(1E6 * stationLatitude),
	    				(int)(1E6 * stationLongitude));
	    	}
	    	else if (poi != null){
	    		double poiLatitude = poi.getLatitude();
	    		double poiLongitude = poi.getLongitude();
	    		toGeoPoint = new GeoPoint(
	    				(int)(1E6 * poiLatitude),
	    				(int)(1E6 * poiLongitude));
	    		if (stationToGoThrough != null){
	    			wayPoint = new GeoPoint(
		    				(int)(1E6 * stationToGoThrough.getLatitude()),
		    				(int)(1E6 * stationToGoThrough.getLongitude()));
	    		}
	    	}
	    	// No destination means no request; null goes to onPostExecute, which shows the
	    	// no-directions error.
	    	if (toGeoPoint == null){
	    		return null;
	    	}
	    	else{
	    		Route route = directions(userGeoPoint,toGeoPoint,wayPoint);
	    		hasFinishedDownloading = true;
	    		return route;
	    	}
	    }
	    
	    @Override
	    protected void onPostExecute(Route r) {
	    	ZMRKLog.e(LOG_TAG,"Routing task onPostExecute");
	        // A cancelled task draws nothing; the watchdog that cancelled it already dismissed the
	        // dialog and reported the error.
	        if (isCancelled()) {
	            super.onPostExecute(r);
	            return;
	        } else if (r != null) {
	        	// The route flag turns on, so a tap on the car opens the route popover.
	        	routeButtonDidClick = true;
	        	Station stationToZoom = null;
	        	int wayPointAnnotationIndex = -1;
	        	if (station != null){
	        		stationBeingRouted = station;
	        		poiBeingRouted = null;
	        	}
	        	else{
	        		stationBeingRouted = null;
	        		poiBeingRouted = poi;
	        		// Without a chosen stop, the station nearest the route is offered as one, but
	        		// only when the user is farther from it than the feedback geofence radius;
	        		// with a 200 m radius, a station 150 m away is not offered. It is highlighted
	        		// in the second slot, inserted at index 1 if it is not on the map yet, and
	        		// included in the zoom.
	        		if (stationToGoThrough == null){
	        			ZMRKLog.d(LOG_TAG,"stationToGoThrough = null");
	        			Location currentUserLocation = LocationController.getCurrentUserLocation(parentActivity,false);
	            		Station wayPointStation = LocationController.getNearestStationToRoute(parentActivity,currentUserLocation, poi,listStation);
	            		if (wayPointStation != null){
	            			ZMRKLog.d(LOG_TAG,"wayPoint station = " + wayPointStation.getStationName());
	            			Location userLocation = LocationController.getCurrentUserLocation(parentActivity, false);
	            			double distance = Utility.getDistanceFromUserLocationToStation(userLocation, wayPointStation);
	            			double geoFenceRadius = Utility.getStationFeedbackGeofenceRadius(parentActivity);
	            			if (distance > geoFenceRadius){
	            				int index = getIndexForStationInListAnnotation(listAnnotation, wayPointStation);
	            				stationToZoom = wayPointStation;
	            				ZMRKLog.d(LOG_TAG,"index = " + index);
	            				if (index != -1){
	            					selectedWayPointAnnotation = (StationAnnotation)listAnnotation.get(index);
	            					wayPointAnnotationIndex = index;
	            				}
	            				else{
	            					StationAnnotation stationAnnotation = addStationToListAnnotation(listAnnotation, wayPointStation);
	            					setListAnnotation(listAnnotation);
	            					selectedWayPointAnnotation = stationAnnotation;
	            					wayPointAnnotationIndex = 1;
	            				}
	            			}
	            		}
	        		}
	        		else{
	        			ZMRKLog.d(LOG_TAG,"wayPoint station = null");
	        			// A location refresh clears the waypoint before routing through it again.
	        			if (selectedWayPointAnnotation == null){
	        				selectedWayPointAnnotation = generateStationAnnotationFromStation(stationToGoThrough);
	        			}
	        		}
	        		
	        	}
	        	Resources res = parentActivity.getResources();
	            int routeColor = res.getColor(R.color.route_color);
	            if (routeOverlay != null){
	            	mapView.removeOverlay(routeOverlay);
	            }
	            // The new route goes in at overlay index 0 after the previous one is removed, so
	            // only one route overlay is shown.
	            routeOverlay = new RouteOverlay(r, routeColor);
	            mapView.addOverlay(0,routeOverlay);
	            zoomToRoute(r,stationToZoom);
	            ZMRKLog.d(LOG_TAG,"Select car annotation");
	            // The car at index 0 is selected; while routeButtonDidClick is true,
	            // onCarAnnotationSelected shows the route popover for it.
	            mapView.setSelectedAnnotation(0);
	            if (wayPointAnnotationIndex != -1){
	            	// The offered stop is highlighted only until the user has accepted it.
	            	if (!enrouteButtonTapped){
	            		ZMRKLog.e(LOG_TAG,"Selected secondary annotation");
	            		mapView.setSelectedAnnotation2(wayPointAnnotationIndex);
	            	}
	            }
	        }
	        else {
	            // No route: routing state is cleared and the error is shown 100 ms later.
	            stationBeingRouted = null;
	            poiBeingRouted = null;
	            final Handler handler = new Handler();
	            handler.postDelayed(new Runnable() {
	               @Override
	               public void run() {
	           			ErrorDisplayer.DisplayErrorWithTitle("Directions Not Available", "Directions could not be found between these location",parentActivity);
	               }
	            }, 100);
	        }
	        // The dialog is dismissed on every path that gets here and set back to null, ready for
	        // the next route.
	        if (routingProgressDialog != null){
	        	routingProgressDialog.dismiss();
	        }
	        routingProgressDialog = null;
	        if (poiBeingRouted != null){
				ZMRKLog.e(LOG_TAG,"POI Being routed = " + poi.getName());
			}
			else{
				ZMRKLog.e(LOG_TAG,"POI Being routed = null ");
			}
	        
	        super.onPostExecute(r);
	    }
	}
	
	/**
	 * Sets the marker bounds relative to the map point. Centered markers straddle it: a 40 by 60
	 * drawable gets (-20, -30, 20, 30). Pins stand on it with their bottom center: the same
	 * drawable gets (-20, -60, 20, 0).
	 */
	public static void setAnnotationDrawable(Annotation annotation, Drawable drawable, boolean isCenter){
		if (isCenter){
			drawable.setBounds(0 - drawable.getIntrinsicWidth()/2, 0 - drawable.getIntrinsicHeight()/2, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
			annotation.setMarker(drawable);
			annotation.isMarkerCentered = true;
		}
		else{
			drawable.setBounds(0 - drawable.getIntrinsicWidth()/2, - drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth()/2, 0);
			annotation.setMarker(drawable);
			annotation.isMarkerCentered = false;
		}
	}
	/**
	 * Outside route mode, each tap on the car switches its type, stores the change and shows the
	 * new car. In route mode, while a station or venue is being routed, it shows the route popover
	 * with the start button.
	 */
	public void onCarAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation){
		ZMRKLog.d(LOG_TAG,"onCarAnnotationSelected");
		focusOnMyCar();
		final MyCarAnnotation myCarAnnotation = (MyCarAnnotation)annotation;
		if (!routeButtonDidClick){
			AnalyticController.addAnalyticsUpdateLocationMarker();
			Device device = DatabaseController.getDeviceObject();
			float rotateAngle = (float)Utility.getLastKnownDirection(parentActivity);
			Status status = device.getStatus();
			int currentCarType = status.getCarType();
			int currentCarLevel = status.getCarLevel();
			int switchCarType = Utility.getSwitchCarType(currentCarType);
			Drawable newCarTypeDrawable = Utility.getCarDrawable(parentActivity, switchCarType, currentCarLevel);
			Drawable rotatedCarDrawable = Utility.rotateDrawable(parentActivity, newCarTypeDrawable, rotateAngle);
			NearbyMapViewFragment.setAnnotationDrawable(myCarAnnotation, rotatedCarDrawable, true);
			
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
			// The new Status copies every attribute of the old one, with its ID cleared so it is
			// stored as a new entity, the switched car type and the current time. It and the
			// updated Device are both written and added to the data manager's queue.
			HashMap<String, Object> oldAttributes = coreDataManager.getAttributesForEntity("Status", status);
			
			Status newStatus = (Status)coreDataManager.createEntityWithNameAndAttributes("Status", oldAttributes);
			newStatus.setStatusID(null);
			newStatus.setCarType(switchCarType);
			newStatus.setTimeStamp(Utility.getTimeMilliSecond());
			coreDataManager.insertEntity("Status", newStatus);
			coreDataManager.addEntityToQueue("Status", newStatus);
			device.setStatus(newStatus);
			
			coreDataManager.updateEntity("Device", device);
			coreDataManager.addEntityToQueue("Device", device);
			gotChange = true;
			
			LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.popover_current_location, calloutView, false);
			ImageView carImageView = (ImageView)view.findViewById(R.id.popover_current_location_car_icon);
			// The popover shows the car unrotated; only the map marker uses the rotated drawable.
			carImageView.setImageDrawable(newCarTypeDrawable);
			calloutView.setCustomView(view);
		}
		else{
			if (stationBeingRouted != null || poiBeingRouted != null){
				ZMRKLog.d(LOG_TAG,"Pop over my car");
				selectedAnnotation = annotation;
				LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.popover_route, calloutView, false);
				
				Button startButton = (Button)view.findViewById(R.id.popover_my_car_start_routing_button);
				startButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(startButton));
				startButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ZMRKLog.d(LOG_TAG,"startButton onClick");
						AnalyticController.addAnalyticsTurnByTurn();
						// Destination: the routed station; for a venue with an accepted stop, the
						// stop itself until the user is within the feedback geofence radius of it,
						// then the venue (radius 200 m and 150 m from the stop gives the venue);
						// in other cases, the venue. Both stay 0 if none applies.
						double destinationLatitude = 0;
						double destinationLongitude = 0;
						if (stationBeingRouted != null){
							ZMRKLog.d(LOG_TAG,"stationBeingRouted = " + stationBeingRouted.getStationName());
							destinationLatitude = stationBeingRouted.getLatitude();
							destinationLongitude = stationBeingRouted.getLongitude();
						}
						else if (poiBeingRouted != null){
							Location userLocation = LocationController.getCurrentUserLocation(parentActivity, false);
							final StationAnnotation wayPointAnnotation = selectedWayPointAnnotation;
							if (wayPointAnnotation != null){
								ZMRKLog.d(LOG_TAG,"wayPointAnnotation != null");
								if (enrouteButtonTapped){
									ZMRKLog.d(LOG_TAG,"enrouteButtonTapped = true");
									final Station wayPointStation = wayPointAnnotation.getStation();
									if (wayPointStation != null){
										double stationFeedbackGeofenceRadius = Utility.getStationFeedbackGeofenceRadius(parentActivity);
										double distanceToWayPointStation = Utility.getDistanceFromUserLocationToStation(userLocation, wayPointStation);
										if (distanceToWayPointStation < stationFeedbackGeofenceRadius){
											destinationLatitude = poiBeingRouted.getLatitude();
											destinationLongitude = poiBeingRouted.getLongitude();
										}
										else{
											destinationLatitude = wayPointStation.getLatitude();
											destinationLongitude = wayPointStation.getLongitude();
										}
									}
								}
								else{
									
									ZMRKLog.d(LOG_TAG,"enrouteButtonTapped = false");
									ZMRKLog.d(LOG_TAG,"POI being routed = " + poiBeingRouted.getName());
									destinationLatitude = poiBeingRouted.getLatitude();
									destinationLongitude = poiBeingRouted.getLongitude();
								}
							}
							else{
								ZMRKLog.d(LOG_TAG,"wayPointAnnotation == null");
								destinationLatitude = poiBeingRouted.getLatitude();
								destinationLongitude = poiBeingRouted.getLongitude();
							}
						}
						// Opens the Maps app's map activity with start and destination
						// coordinates; dirflg=d asks for driving directions.
						String googleDirectionURL = "http://maps.google.com/maps?saddr=" + currentUserLocation.getLatitude() + "," + currentUserLocation.getLongitude() + "&daddr=" + destinationLatitude + "," + destinationLongitude + "&dirflg=d";
						ZMRKLog.e(LOG_TAG,"Google direction URL = " + googleDirectionURL);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(googleDirectionURL));
						i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						startActivity(i);
					}
					
				});
				
				calloutView.setCustomView(view);
				calloutView.setClickable(false);
				ZMRKLog.e(LOG_TAG,"Car annotation selected");
				ZMRKLog.e(LOG_TAG,"Selected annotation = ");
				logAnnotation(selectedAnnotation);
			}
		}
		
	}

	
	/**
	 * Dims the button background to 122 of 255 while pressed and restores 255 on release.
	 * Returning false leaves the event unconsumed, so the button's click listener still runs.
	 */
	public class ButtonHighlighterOnTouchListener implements View.OnTouchListener{
	    final Button imageButton;

	    public ButtonHighlighterOnTouchListener (Button imageButton){
	        this.imageButton = imageButton;
	    }
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			 if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		     {
		           imageButton.getBackground().setAlpha(122);
		     }
		     else if( motionEvent.getAction() == MotionEvent.ACTION_UP){
		    	 imageButton.getBackground().setAlpha(255);
		     }
			return false;
		}
	    
	}
	
	/**
	 * Fills the callout of another user's car with name, status text and car drawable; the car
	 * button only displays and is disabled.
	 */
	public void onOtherCarAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation){
		final OtherCarAnnotation otherCarAnnotation = (OtherCarAnnotation)annotation;
		final UserStatus userStatus = otherCarAnnotation.getUserStatus();
		final String userName = userStatus.name;
		final String userStatusText = userStatus.statusText;
		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.popover_status, calloutView, false);
		TextView userNameTextView = (TextView)view.findViewById(R.id.popover_status_user_name_textview);
		TextView userStatusTextView = (TextView)view.findViewById(R.id.popover_status_status_textview);
		userNameTextView.setText(userName);
		userStatusTextView.setText(userStatusText);
		int currentCarType = userStatus.carType;
		int currentCarLevel = userStatus.carLevel;
		Drawable currentCarDrawable = Utility.getCarDrawable(parentActivity, currentCarType, currentCarLevel);
		Button carButton = (Button)view.findViewById(R.id.popover_status_car_button);
		carButton.setEnabled(false);
		carButton.setBackgroundDrawable(currentCarDrawable);
		
		final Button likeButton = (Button)view.findViewById(R.id.popover_status_like_button);
		// A status already liked opens with the like button disabled and dimmed, the same state as
		// right after a tap.
		boolean isStatusLiked = userStatus.isLiked();
		likeButton.setEnabled(!isStatusLiked);
		likeButton.getBackground().setAlpha(isStatusLiked ? 122 : 255);
		likeButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(likeButton));
		likeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				likeButton.getBackground().setAlpha(122);
				likeButton.setEnabled(false);
				new SendLikeTask(userStatus).execute();
			}
		});
		calloutView.setCustomView(view);
		
	}
	
	/**
	 * Sends the like in the background. onPostExecute then calls saveToStore on the status on the
	 * main thread, also after a failed post, since doInBackground catches and prints any
	 * exception.
	 */
	private class SendLikeTask extends AsyncTask<Void, Void, UserStatus>{
		public UserStatus userStatus;
		
		public SendLikeTask(UserStatus _userStatus){
			this.userStatus = _userStatus;
		}
		@Override
		protected UserStatus doInBackground(Void... params){
			String deviceID = Utility.getMacAddress(parentActivity);
			try {
				sendLikeToServer(deviceID, userStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(UserStatus status) {
			userStatus.saveToStore();
			super.onPostExecute(userStatus);	
		}
		
		/**
		 * Posts a JSON body with liker, likee, the status time stamp and a version field to
		 * WSStatusLike.php under the web service URL; the reply is only logged.
		 */
		public void sendLikeToServer(String senderDeviceID,UserStatus userStatus) throws Exception{
			JSONObject userStatusJSON = new JSONObject();
			userStatusJSON.put("liker",senderDeviceID);
			userStatusJSON.put("likee",userStatus.deviceID);
			userStatusJSON.put("timeStamp",userStatus.timeStamp);
			userStatusJSON.put("Version","1.0");
			String data = userStatusJSON.toString();
			ZMRKLog.e(LOG_TAG,"Send like to server: " + data);
			
			HttpClient httpClient = new DefaultHttpClient();
			String webserviceURL = Utility.getWebServiceURL();
			HttpPost httpPost = new HttpPost(webserviceURL + "WSStatusLike.php");
			StringEntity se = new StringEntity(data);
			httpPost.setEntity(se);
			
			HttpResponse response = httpClient.execute(httpPost);
			String res = getResponseBody(response);
			ZMRKLog.e(LOG_TAG,"Receive response from like: " + res);
		}
		
		/**
		 * Returns the body text, or null when reading fails. On an IOException the entity's
		 * remaining content is consumed, and errors from that are ignored.
		 */
		public String getResponseBody(HttpResponse response){
			String response_text = null;
			HttpEntity entity = null;
			try {
				entity = response.getEntity();
				response_text = _getResponseBody(entity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e1) {
					}
				}
			}
			return response_text;
		}
		
		/**
		 * Reads the whole entity into a string in 1024-char chunks. The charset comes from the
		 * Content-Type, or is ISO-8859-1 when none is given. Returns an empty string when the
		 * entity has no stream, and throws for a null entity or one whose declared length exceeds
		 * Integer.MAX_VALUE.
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
			if (charset == null) {
				charset = "ISO-8859-1";
			}
			Reader reader = new InputStreamReader(instream, charset);
			StringBuilder buffer = new StringBuilder();
			try {
				char[] tmp = new char[1024];
				int l;
				while ((l = reader.read(tmp)) != -1) {
					buffer.append(tmp, 0, l);
				}
			} finally {
				// Closing the reader in finally also closes the stream, even when a read fails.
				reader.close();
			}
			return buffer.toString();
		}
		
		/**
		 * Takes the charset parameter of the first Content-Type element, so "text/html;
		 * charset=UTF-8" gives "UTF-8"; no header or no parameter gives null.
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
	/**
	 * Fills the venue callout with name, address, distance and time from the latest location, and
	 * a route button.
	 */
	public void onPOIAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation){
		POIAnnotation poiAnnotation = (POIAnnotation)annotation;
		final POI poi = poiAnnotation.getPOI();
		String poiName = poi.getName();
		String poiAddress = poi.getAddress();

		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.popover_poi, calloutView, false);
		
		TextView poiNameTextView = (TextView)view.findViewById(R.id.popover_poi_poi_name_textview);
		TextView poiAddressTextView = (TextView)view.findViewById(R.id.popover_poi_poi_address_textview);
		TextView poiDistanceTextView = (TextView)view.findViewById(R.id.popover_poi_distance_textview);
		TextView poiTimeTextView = (TextView)view.findViewById(R.id.popover_poi_time_textview);
		
		poiNameTextView.setText(poiName);
		poiAddressTextView.setText(poiAddress);
		Location currentLocation = LocationController.getCurrentUserLocation(parentActivity,false);
		double distance = Utility.getDistanceFromUserLocationToPOI(currentLocation, poi);
		String distanceStr = Utility.getDistanceString(distance,false);
		String timeStr = Utility.getTimeString(distance,false);
		poiDistanceTextView.setText(distanceStr);
		poiTimeTextView.setText(timeStr);
		
		Button routeButton = (Button)view.findViewById(R.id.popover_poi_route_button);
		routeButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(routeButton));
		routeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AnalyticController.addAnalyticsRoutingViaMapView();
				// A plain route to the venue clears any accepted stop, so RoutingTask may offer a
				// new one.
				enrouteButtonTapped = false;
				routeToPOI(poi);
			}
		});
		calloutView.setCustomView(view);
		calloutView.setClickable(false);
	}
	/**
	 * Frames every route point, plus the offered stop when there is one, with factor 1.3 and a pan
	 * to the middle. One extra point above the route's first point adds the latitude that 80 dp of
	 * screen height covers: on a 640 dp tall screen showing 100,000 microdegrees, that is 12,500.
	 */
	public void zoomToRoute(Route route,Station stationToZoom){
		ZMRKLog.i(LOG_TAG,"Zoom to route");
		List<GeoPoint> points = new ArrayList<GeoPoint>(route.points);
		if (stationToZoom != null){
			GeoPoint stationGeoPoint = Utility.geoPointFromStation(stationToZoom);
			points.add(stationGeoPoint);
		}
		if (points.size() > 0){
			GeoPoint firstPoint = points.get(0);
			int screenHeightInDp = Utility.getScreenHeightInDp(parentActivity);
			int latitudeSpan = mapView.getLatitudeSpan();
			int delta = (int)(80.0 / screenHeightInDp * latitudeSpan);  
			GeoPoint topPoint = new GeoPoint(firstPoint.getLatitudeE6() + delta, firstPoint.getLongitudeE6());
			points.add(topPoint);
		}
		zoomToIncludeGeoPoint(mapView,points,ROUTE_ZOOM_LEVEL,true);
	}
	
	
	@Override
	public void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
	}
	@Override
	public void onDestroyView() {
		// Hands the shared map view back in a clean state: detached, without delegate or child
		// views such as the pulse image, and with this fragment's annotation list emptied. The
		// social controller's listener is cleared only if it still points here, so a listener set
		// by someone else is kept.
		poiSearchTerm = null;
		RelativeLayout parentLayout = (RelativeLayout)mapView.getParent();
		if (parentLayout != null){
			parentLayout.removeView(mapView);
		}
		mapView.setDelegate(null);
		if (SocialNetworkController.getSharedInstance().listener == this){
			SocialNetworkController.getSharedInstance().listener = null;
		}
		mapView.removeAllViews();
		currentLocationAnimationImageView = null;
		if (listAnnotation != null){
			listAnnotation.clear();
		}
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Logs the name behind an annotation for debugging; a null annotation is logged as well.
	 */
	public void logAnnotation(Annotation annotation){
		if (annotation != null){
			if (annotation instanceof StationAnnotation){
				StationAnnotation stationAnnotation  = (StationAnnotation)annotation;
				ZMRKLog.d(LOG_TAG,"StationAnnotation name = " + stationAnnotation.getStation().getStationName());
			}
			else if (annotation instanceof POIAnnotation){
				POIAnnotation poiAnnotation = (POIAnnotation)annotation;
				ZMRKLog.d(LOG_TAG,"POIAnnotation name = " + poiAnnotation.getPOI().getName());
			}
			else if (annotation instanceof OtherCarAnnotation){
				ZMRKLog.d(LOG_TAG,"OtherCarAnnotation");
			}
			else if (annotation instanceof MyCarAnnotation){
				ZMRKLog.d(LOG_TAG,"MyCarAnnotation");
			}
		}
		else{
			ZMRKLog.d(LOG_TAG,"Annotation = null");
		}
	}
	
	

	@Override
	public void onSingleTapOnMap() {
		if (routeOverlay != null){
			ZMRKLog.v("Map view","On click listener");
			mapView.removeOverlay(routeOverlay);
			routeOverlay = null;
			stationBeingRouted = null;
			poiBeingRouted = null;
		}
		enrouteButtonTapped = false;
		routeButtonDidClick = false;
		mapView.deselectBothAnnotation();
		selectedWayPointAnnotation = null;
	}
	@Override
	public void onZoom(int oldZoom, int newZoom) {
		if (newZoom < 3){
			MapController mapController = mapView.getController();
			mapController.setZoom(3);
		}
		else{
			if (listStationToDisplay == null){
				ZMRKLog.d(LOG_TAG,"Map on zoom. Old level = " + oldZoom + " new zoom level = " + newZoom);
				if (oldZoom == -1){
					if (newZoom <= zoomThresholdToGroupStation){
						groupStation();
					}
					else{
						recalculateListStationInBound(true);
					}
				}
				else if (oldZoom > zoomThresholdToGroupStation && newZoom <= zoomThresholdToGroupStation){
					groupStation();
				}
				else if (oldZoom <= zoomThresholdToGroupStation && newZoom > zoomThresholdToGroupStation){
					recalculateListStationInBound(true);
				}
				else if (newZoom > zoomThresholdToGroupStation){
					recalculateListStationInBound(false);
				}
			}
		}
	}

	@Override
	public void onPanning() {
	}
	@Override
	public void onPanned(GeoPoint oldCenter, GeoPoint newCenter) {
		if (mapView.getZoomLevel() > zoomThresholdToGroupStation){
			recalculateListStationInBound(false);
		}
		else if (listStation == null){
			groupStation();
		}
	}



	
	/**
	 * Appends origin, destination and an optional waypoint to Constant.directionURL, in degrees
	 * converted from microdegrees (1352100 becomes 1.3521), and always asks for driving mode.
	 */
	private String getGoogleDirectionURL(GeoPoint start,GeoPoint dest,GeoPoint wayPoint) {
		String jsonURL = Constant.directionURL;
		StringBuffer sBuf = new StringBuffer(jsonURL);
		sBuf.append("origin=");
        sBuf.append(((double) start.getLatitudeE6()) / 1000000);
        sBuf.append(',');
        sBuf.append(((double) start.getLongitudeE6()) / 1000000);
        sBuf.append("&destination=");
        sBuf.append(((double) dest.getLatitudeE6()) / 1000000);
        sBuf.append(',');
        sBuf.append(((double) dest.getLongitudeE6()) / 1000000);
        if (wayPoint != null){
	        sBuf.append("&waypoints=");
	        sBuf.append(((double) wayPoint.getLatitudeE6()) / 1000000);
	        sBuf.append(',');
	        sBuf.append(((double) wayPoint.getLongitudeE6()) / 1000000);
        }
        sBuf.append("&sensor=true&mode=driving");
        return sBuf.toString();
    }
	
	/**
	 * Runs on the routing task's background thread; GoogleParser.parse does the fetch and parsing,
	 * and its result goes to onPostExecute, where null means no directions.
	 */
	private Route directions(final GeoPoint start,final GeoPoint dest,GeoPoint wayPoint) {
		if (wayPoint == null){
			ZMRKLog.d(LOG_TAG,"Get direction from " + start.toString() + " to " + dest.toString());
		}
		else{
			ZMRKLog.d(LOG_TAG,"Get direction from " + start.toString() + " to " + dest.toString() + " through " + wayPoint.toString());
		}
		String googleURL = getGoogleDirectionURL(start,dest,wayPoint);
		ZMRKLog.d(LOG_TAG,googleURL);
		Parser parser = new GoogleParser(googleURL);
		
		return parser.parse();
    }



	/**
	 * Location updates refresh the map without user initiation, keeping the current stations and
	 * restoring the selection and route; updates that arrive before setup has finished are
	 * dropped.
	 */
	public void userLocationDidChange(Location location) {
		if (finishSetUp){
			updateUserLocation(false);
		}
	}
	/**
	 * Used by the next venue query; onDestroyView clears it.
	 */
	public void setPOISearchTerm(String poiSearchTerm) {
		this.poiSearchTerm = poiSearchTerm;
	}

}
