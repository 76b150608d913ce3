/*
 * Tracks the device position through Android's LocationManager and turns it into station events. A
 * singleton built by getInstance requests network and GPS updates, and both listeners feed
 * locationDidChange. That method drops implausibly fast jumps and picks the closest monitored
 * region within 500 m; on entering a new region it offers a promotion through the delegate or a
 * notification. Staying within the feedback radius arms a five-minute Timer, whose callback asks
 * for feedback if the same region is still the last one seen. Region Locations come from a static
 * data source via updateRegions and carry a numeric station ID in their provider string;
 * startLocationMonitor must run first so locationManager is set.
 */
package com.solmevex.caltexstationlocator.ZMRKLocation;

import Analytic.AnalyticController;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.solmevex.caltexstationlocator.Constant;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Device;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Although it extends Service, the shown code creates it with new through getInstance and keeps
 * the given Context in mContext; the Service lifecycle overrides only call the superclass.
 */
public class ZMRKLocation extends Service {
    /**
     * Largest distance in metres at which a monitored region can count as the current one; see
     * currentLocationIsInMonitoredRegions.
     */
    private static final long PROMOTION_ALERT_RADIUS = 500;
    /**
     * Delay of 300000 ms before the feedback timer rechecks the region.
     */
    private static final long FEEDBACK_TRIGGER_TIME = 60000 * 5;//5mins
    public static String LOG_TAG = "ZMRKLocation";
    /**
     * Broadcast action set on every proximity-alert Intent built in updateRegions.
     */
    private static final String PROX_ALERT_INTENT = "com.ZMRKLibrary.zmrklocation.ProximityAlert";
    private static final String LOCATION_ALERT_INTENT = "com.ZMRKLibrary.zmrklocation.LocationAlert";
    /**
     * SINGLETON
     **/
    private static ZMRKLocation sharedInstance = null;
    // flag for GPS status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;
    // flag for whether a location provider is available
    boolean canGetLocation = false;
    /**
     * Latest fix, written by startLocation from the cached last known location and by
     * handleLocationDidChange on each listener callback.
     */
    Location location; // location
    double latitude; // latitude
    double longitude; // longitude
    /**
     * Non-null only while a feedback check is pending; the TimerTask sets it back to null on the
     * Timer thread before running its check.
     */
    Timer feedbackTimer;
    double feedbackRadiusMultiplier = 1.0;
    /**
     * Overwritten from Utility.getStationFeedbackGeofenceRadius times the multiplier in the
     * constructor and on every accepted location change, so a value set through
     * setFeedbackRadiusValue lasts only until the next accepted fix.
     */
    public double feedbackRadius = 50.0; //set value for changing feedback radius
    /**
     * Time of the fix held in oldLocation, -1 until the first accepted fix; used both by the speed
     * filter and by the 20 s delegate throttle.
     */
    public long lastLocationUpdateMillisecond = -1;
    public Context mContext;
    public IBinder mBinder = null;
    /**
     * DATA SOURCE
     **/
    public static ZMRKLocationDataSource dataSource = null;
    /**
     * Static, like dataSource, so setDelegate on any instance replaces the one listener that every
     * instance calls back.
     */
    public static ZMRKLocationDelegate delegate = null;
    /**
     * Last region picked by locationDidChange; compared by provider string to detect entry into a
     * different region, reset to null when no region is in range, and read by checkIfInRegion from
     * the Timer thread.
     */
    Location lastMonitoredRegion;
    double mLastLatitude;
    double mLastLongitude;
    /**
     * LOCATION
     **/
    public ArrayList<Location> locationsToMonitor = null;

    public static int notificationNumber = 0;
    //Minimum distance for GPS service to retrigger a location change update
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100 meters
    //Minimum time interval for GPS service to retrigger a location change update

    private static final long MIN_TIME_BW_UPDATES = 1000 * 20; // 20seconds
    //Minimum distance change to update location to delegate
    private static final long MIN_DISTANCE_TO_UPDATE_USER_LOCATION = 250; // 250meters
    /**
     * In metres per millisecond: 0.0077160 m/ms is about 7.72 m/s, or 27.8 km/h. Fixes implying a
     * higher speed relative to oldLocation are dropped.
     */
    public double MAX_SPEED_PER_MILLISECOND = 0.007716049382716049; //27.8 km/hr
    /**
     * Static reference point for both the speed filter and the delegate distance check; holds a
     * copy of the first fix, then of each fix reported to the delegate.
     */
    public static Location oldLocation = null;
    /**
     * PendingIntents registered as proximity alerts, kept so the next updateRegions can remove
     * them before adding new ones.
     */
    private ArrayList<PendingIntent> proximityAlertPendingIntents = null;
    /**
     * Static and fetched lazily by startLocation or startLocationMonitor; updateRegions,
     * startLocationService and stopLocationService use it without a null check.
     */
    protected static LocationManager locationManager;

    /**
     * Reads the feedback radius, then calls getLocation, which already registers location
     * listeners when a provider is enabled.
     */
    public ZMRKLocation(Context context) {
        mContext = context;
        feedbackRadius = Utility.getStationFeedbackGeofenceRadius(mContext);
        feedbackRadius *= feedbackRadiusMultiplier;
        getLocation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; once it exists, the context
     * argument is ignored.
     */
    public static synchronized ZMRKLocation getInstance(Context context) {
        if (sharedInstance == null)
            sharedInstance = new ZMRKLocation(context);
        return sharedInstance;
    }

    /**********************************************
     * GETTERS AND SETTERS
     ************************************/
    public ZMRKLocationDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Assigns the static field through this, so every instance sees the new data source.
     */
    public void setDataSource(ZMRKLocationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public ZMRKLocationDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ZMRKLocationDelegate delegate) {
        this.delegate = delegate;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public void setFeedbackRadiusValue(double value) {
        feedbackRadius = value;
    }

    /********************************************************
     * LOCATION MONITORING
     ***************************************/

    public void updateRegions() {
        // Rebuilds the monitored regions only when the data source asks for it; with no data
        // source nothing is rebuilt. updateLocationMonitorMode still runs at the end either way,
        // so GPS updates are requested on every call.
        boolean shouldUpdateRegions = false;
        ZMRKLocationDataSource dataSource = getDataSource();
        if (dataSource != null) {
            shouldUpdateRegions = dataSource.shouldUpdateRegionsForLocationManager();
        }
        if (shouldUpdateRegions) {
            if (locationsToMonitor == null) {
                locationsToMonitor = new ArrayList<Location>();
            }

            if (proximityAlertPendingIntents == null) {
                proximityAlertPendingIntents = new ArrayList<PendingIntent>();
            }

            // Cleared before refilling, so regions the data source no longer returns stop counting
            // in locationDidChange.
            locationsToMonitor.clear();

            if (dataSource != null) {
                // The data source must return a non-null list here, since addAll throws
                // NullPointerException on null.
                ArrayList<Location> newLocations = dataSource.locationToMonitor();
                locationsToMonitor.addAll(newLocations);
                //Remove previous proximity alerts

                for (int i = 0; i < proximityAlertPendingIntents.size(); i++) {
                    // Old alerts are removed through their kept PendingIntents before new ones are
                    // added, so regions that were dropped stop raising alerts.
                    PendingIntent pendingIntent = proximityAlertPendingIntents.get(i);
                    getLocationManager().removeProximityAlert(pendingIntent);
                }
                proximityAlertPendingIntents.clear();

                // The data source supplies the Context used to create the broadcast
                // PendingIntents.
                Context proximityAlertContext = dataSource.alertContext();

                //Create and add proximity alert to each monitored location
                for (int i = 0; i < locationsToMonitor.size(); i++) {
                    Location location = locationsToMonitor.get(i);
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    float radius = 100; //Distance threshold for proximity alert to trigger, in meters.
                    long expiration = -1; //Expiration time for proximity alert. -1 if no expiration

                    // Each alert broadcasts PROX_ALERT_INTENT with the region Location itself as
                    // an extra, so a receiver can tell which region was reached.
                    Intent intent = new Intent(PROX_ALERT_INTENT);
                    intent.putExtra("com.ZMRKLocation.ProximityIntent.LocationValue", location);

                    // Each location has its own request code, so its PendingIntent keeps its own extras.
                    PendingIntent proximityAlertPendingIntent = PendingIntent.getBroadcast(proximityAlertContext, i, intent, 0);
                    proximityAlertPendingIntents.add(proximityAlertPendingIntent);
                    getLocationManager().addProximityAlert(latitude, longitude, radius, expiration, proximityAlertPendingIntent);
                }
            }
        }
        updateLocationMonitorMode();
    }

    /**
     * Entry point for region monitoring: ensures locationManager is set, which updateRegions and
     * startLocationService need, then rebuilds the regions.
     */
    public void startLocationMonitor() {
        if (locationManager == null) {
            locationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
        }
        updateRegions();
    }

    /******************
     * GEO CODING
     *****************************/
    public void startLocation() {
        // Any exception, for example a SecurityException when location permission is missing, is
        // printed and swallowed, and location keeps its previous value.
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
            }

            // get GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //get network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled nothing is requested and canGetLocation keeps its
            // value; this class only ever sets it to true.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;

                // First get location from Network Provider
                if (isNetworkEnabled) {
                    // Network updates are requested at most every 20 s and after 100 m of
                    // movement; the cached network fix, if any, fills location at once.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            networkLocationListener);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS updates are requested here only when no cached network fix was found;
                    // otherwise GPS is left to startLocationService.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                gpsLocationListener);
                        ZMRKLog.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Re-runs startLocation on every call, registering the listeners again, and returns the field,
     * which can be null when no provider has a cached fix.
     */
    public Location getLocation() {
        startLocation();
        return location;
    }

    /**
     * Prefers the cached GPS fix, then the cached network fix; only when both are null, or
     * locationManager is null, falls back to getLocation.
     */
    public Location getLastKnownLocation() {
        if (locationManager != null) {
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                return gpsLocation;
            }
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {
                return networkLocation;
            }
        }
        return getLocation();
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // Refreshes the cached value from location when a fix exists; before any fix it returns
        // 0.0.
        if (location != null) {
            latitude = location.getLatitude();
        }
        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        // Same as getLatitude: 0.0 until a fix exists.
        if (location != null) {
            longitude = location.getLongitude();
        }
        // return longitude
        return longitude;
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Stop receiving updates on the network location listener
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(networkLocationListener);
        }
    }

    /**
     * Both listeners pass every fix straight to handleLocationDidChange; the provider status
     * callbacks take no action.
     */
    private final LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocationDidChange(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }
    };

    /**
     * Registered only in startLocation and removed by stopUsingGPS.
     */
    private final LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocationDidChange(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }
    };


    Location currentRegionObject;

    /**
     * True when the straight-line distance from user to region is at most feedbackRadius; with the
     * default 50 m, 40 m gives true and 60 m gives false. The region has already passed the 500 m
     * check, so this is the tighter test.
     */
    private boolean regionIsInFeedbackRadius(
            Location userLocation,
            Location monitoredRegion,
            double feedbackRadius
            ) {
        boolean inRadius = false;
        double distance = userLocation.distanceTo(monitoredRegion);
        if (Constant.shouldShowLocationToast) {
            Toast.makeText(mContext, "Distance to feedback = " + distance, Toast.LENGTH_SHORT).show();
        }
        if (userLocation.distanceTo(monitoredRegion) <= feedbackRadius) {
            inRadius = true;
        }
        return inRadius;
    }

    /**
     * Returns the nearest region within PROMOTION_ALERT_RADIUS, or null. Example: regions at 300 m
     * and 450 m give the 300 m one; a single region at 600 m gives null. Null inputs also give
     * null.
     */
    private Location currentLocationIsInMonitoredRegions(
            ArrayList<Location> newLocations,
            Location userLocation) {
        double shortestDistance = 1.0E9;
        double distance = 0.0;
        Location closestLocation = null;
        if (userLocation == null) {
            ZMRKLog.d(LOG_TAG, "currentLocation = null");
            return closestLocation;
        }

        if (newLocations == null) {
            ZMRKLog.d(LOG_TAG, "newLocations = null");
            return closestLocation;
        }

        ZMRKLog.e(LOG_TAG, "currentLocationIsInMonitoredRegions newLocations" + newLocations.size());

        for (int i = 0; i < newLocations.size(); i++) {
            Location monitoredRegion = newLocations.get(i);
            distance = userLocation.distanceTo(monitoredRegion);
            if (distance <= PROMOTION_ALERT_RADIUS &&
                    distance < shortestDistance) {
                shortestDistance = distance;
                closestLocation = monitoredRegion;
            }
        }
        return closestLocation;
    }

    /**
     * Stores the fix before processing, so getLatitude and getLongitude see it even when
     * locationDidChange rejects it.
     */
    private void handleLocationDidChange(Location location) {
        this.location = location;
        locationDidChange(location);
    }

    public void locationDidChange(Location location) {
        // Returns early when there is no Context or while Constant.shouldFakeLocation is true, so
        // listener fixes are ignored in that state.
        if (mContext == null || Constant.shouldFakeLocation) {
            return;
        }

        long currentTimeMillisecond = Utility.getTimeMilliSecond();
        if (Constant.shouldShowLocationToast) {
            Toast.makeText(mContext, "Location Manager: location did changed", Toast.LENGTH_SHORT).show();
        }

        // Speed filter: distance to oldLocation divided by the time since
        // lastLocationUpdateMillisecond. Example: 100 m after 10000 ms is 0.01 m/ms, above 0.0077,
        // so the fix is dropped with no region or delegate handling. A zero or negative time
        // difference skips the check.
        if (oldLocation != null) {
            float[] results = new float[3];
            Location.distanceBetween(
                    location.getLatitude(),
                    location.getLongitude(),
                    oldLocation.getLatitude(),
                    oldLocation.getLongitude(),
                    results);

            float distance = results[0];
            long timeDiff = currentTimeMillisecond - this.lastLocationUpdateMillisecond;
            if (timeDiff > 0) {
                float speed = distance / timeDiff;
                if (speed > MAX_SPEED_PER_MILLISECOND) {
                    return;
                }
            }
        }


        ZMRKLog.d(LOG_TAG, "locationDidChange. Location accuracy = " + location.getAccuracy());

        // Re-read on each fix, so a changed setting applies from the next accepted location.
        feedbackRadius = Utility.getStationFeedbackGeofenceRadius(mContext);
        feedbackRadius *= feedbackRadiusMultiplier;

        ArrayList<Location> locations = locationsToMonitor;
        // locationsToMonitor may still be null if updateRegions never rebuilt it; the helper then
        // returns null and the else branch runs.
        Location monitoredRegion = currentLocationIsInMonitoredRegions(locations, location);
        if (monitoredRegion != null) {
            ZMRKLog.d(LOG_TAG, "monitoredLocation != null");
            ZMRKLog.d(LOG_TAG, "monitoredLocation provider = " + monitoredRegion.getProvider());
            // didEnterRegion fires only when the nearest region's provider string differs from the
            // last one, or there was none, so staying near one station triggers it once per visit;
            // leaving range resets lastMonitoredRegion and allows it again.
            if (lastMonitoredRegion != null) {
                if (!monitoredRegion.getProvider().equals(lastMonitoredRegion.getProvider())) {
                    if (Constant.shouldShowLocationToast) {
                        Toast.makeText(mContext, "monitoredLocation != lastMonitoredRegion", Toast.LENGTH_SHORT).show();
                        Toast.makeText(mContext, "Monitor region = " + monitoredRegion.getProvider(), Toast.LENGTH_SHORT).show();
                        if (lastMonitoredRegion != null) {
                            Toast.makeText(mContext, "Last monitor region = " + lastMonitoredRegion.getProvider(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    didEnterRegion(monitoredRegion);

                    ZMRKLog.d(LOG_TAG, "lastMonitoredRegion provider = " + lastMonitoredRegion.getProvider());
                    lastMonitoredRegion = monitoredRegion;
                }
            } else {
                if (Constant.shouldShowLocationToast) {
                    Toast.makeText(mContext, "monitoredLocation != lastMonitoredRegion", Toast.LENGTH_SHORT).show();
                    Toast.makeText(mContext, "Monitor region = " + monitoredRegion.getProvider(), Toast.LENGTH_SHORT).show();
                    if (lastMonitoredRegion != null) {
                        Toast.makeText(mContext, "Last monitor region = " + lastMonitoredRegion.getProvider(), Toast.LENGTH_SHORT).show();
                    }
                }
                didEnterRegion(monitoredRegion);
                lastMonitoredRegion = monitoredRegion;
            }

            // Runs whether or not the region is new, so any fix near the station can arm the
            // timer.
            boolean shouldShowFeedback = regionIsInFeedbackRadius(
                    location,
                    monitoredRegion,
                    feedbackRadius);

            if (shouldShowFeedback) {
                ZMRKLog.e("ZMRKLOCATION", "feedbackRadius: " + feedbackRadius);
                ZMRKLog.e("ZMRKLOCATION", "monitoredLocation:" + monitoredRegion.getProvider() + " start 10 seconds");

                final Location currentRegion = monitoredRegion;
                // Only one check is pending at a time, and later fixes inside the radius do not
                // restart it. Example: fixes at 0 s, 60 s and 120 s within 50 m still give a
                // single check 300 s after the first.
                if (feedbackTimer == null) {
                    if (Constant.shouldShowLocationToast) {
                        Toast.makeText(mContext, "Location Manager: In Feedback Radius, about to start timer. Will check again in " + 300 + "seconds", Toast.LENGTH_SHORT).show();
                    }
                    feedbackTimer = new Timer();
                    feedbackTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cleared first, so a fix inside the radius can arm a new timer even
                            // while this check runs.
                            feedbackTimer = null;
                            checkIfInRegion(currentRegion);
                        }
                    }, FEEDBACK_TRIGGER_TIME);
                }
            }

        } else {
            if (Constant.shouldShowLocationToast) {
                Toast.makeText(mContext, "Location Manager: monitor region = null", Toast.LENGTH_SHORT).show();
            }
            // Sets lastMonitoredRegion to null, so a pending check can no longer match and
            // returning to the same station counts as a new entry.
            lastMonitoredRegion = monitoredRegion;
            // Read once: the timer's thread clears the field when it fires.
            Timer timer = feedbackTimer;
            if (timer != null) {
                if (Constant.shouldShowLocationToast) {
                    Toast.makeText(mContext, "Cancel timer", Toast.LENGTH_SHORT).show();
                }
                timer.cancel();
                feedbackTimer = null;
            }
            ZMRKLog.d(LOG_TAG, "monitoredLocation == null");

        }


        ZMRKLocationDelegate delegate = this.delegate;
        // The first accepted fix only sets the reference point; the delegate is not told about it.
        if (oldLocation == null) {
            oldLocation = new Location(location);
            lastLocationUpdateMillisecond = currentTimeMillisecond;
        } else {
            // Without a delegate, oldLocation and lastLocationUpdateMillisecond never move past
            // the first fix, so the speed filter keeps measuring from it.
            if (delegate != null) {
                float[] results = new float[3];
                Location.distanceBetween(
                        location.getLatitude(),
                        location.getLongitude(),
                        oldLocation.getLatitude(),
                        oldLocation.getLongitude(),
                        results);

                float distance = results[0];
                ZMRKLog.d(LOG_TAG, "distance = " + distance);
                if (Constant.shouldShowLocationToast) {
                    Toast.makeText(mContext, "ZMRKLocation: Distance from previous: " + distance, Toast.LENGTH_SHORT).show();
                }

                // Example: 300 m after 60000 ms passes the speed filter at 0.005 m/ms, notifies
                // the delegate and moves the reference; 200 m after 60000 ms does not.
                long timeDiffMillisecond = currentTimeMillisecond - lastLocationUpdateMillisecond;
                // Notify the delegate only after moving far enough and at least 20 seconds later
                if (distance >= MIN_DISTANCE_TO_UPDATE_USER_LOCATION && timeDiffMillisecond >= 20000) {
                    oldLocation = new Location(location);
                    lastLocationUpdateMillisecond = currentTimeMillisecond;
                    delegate.locationDidChange(this, location);
                }
            }
        }

    }

    /**
     * Runs on the Timer thread five minutes after the feedback radius was reached; it proceeds
     * only while lastMonitoredRegion has the same provider string, that is, the user has not
     * switched to another region. The location argument must be non-null.
     */
    public void checkIfInRegion(Location location) {
        if (mContext == null) {
            return;
        }
        if (lastMonitoredRegion != null) {
            if (location.getProvider().equals(lastMonitoredRegion.getProvider())) {
                ZMRKLog.e("ZMRKLOCATION", "STILL INSIDE REGION");
                didStayInRegion(location);
            }
        }
    }

    /**
     * Asks for feedback at most once per station: it is skipped when feedback alerts are off, the
     * terms are not accepted, the station is missing or it already has feedback. The provider
     * string must parse as a long, or Long.valueOf throws NumberFormatException.
     */
    public void didStayInRegion(Location currentRegion) {
        //Check if the application can show feedback alert
        ZMRKLog.d(LOG_TAG, "didStayInRegion");
        if (mContext == null || !Utility.didAllowFeedbackAlert(mContext)) {
            ZMRKLog.d(LOG_TAG, "Application does not allow feedback.");
            return;
        }
        //Check if the TOU has been accepted, if not, do not ask for feedback
        if (!Utility.hasAcceptedTermOfUse(mContext)) {
            return;
        }

        //Get StationID
        String stationID = currentRegion.getProvider();
        //Get the station for this ID
        Station visitedStation = DatabaseController.getStationWithID(Long.valueOf(stationID));

        if (visitedStation != null) {
            //Check has given of feedback or not.
            if (visitedStation.getFeedback() != null) {
                return;
            }
            else {
                // In the foreground the delegate handles the request; in the background a
                // notification is posted instead.
                boolean applicationForeground = Utility.isApplicationForeground(mContext);
                if (applicationForeground) {
                    ZMRKLocationDelegate delegate = this.delegate;
                    if (delegate != null) {
                        delegate.didStayAtRegion(this, currentRegion);
                    }
                }
                else {
                    sendFeedbackBroadcast(visitedStation);
                }
            }
        }
    }

    public void sendFeedbackBroadcast(Station visitedStation) {
        if (mContext == null) {
            return;
        }
        // prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("Action", "Feedback");
        intent.putExtra("StationID", "" + visitedStation.getStationID());
        // A random request code gives each notification its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same code so the new extras are
        // used; the same number serves as the notification ID.
        Random rand = new Random();
        int notificationID = rand.nextInt();
        PendingIntent pIntent = PendingIntent.getActivity(mContext, notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // build notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.caltexlogobroadcast)
                        .setContentTitle("Rate Our Service")
                        .setContentText("How was our service? Your opinion matters to us.")
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);
        Notification n = mBuilder.getNotification();
        // DEFAULT_ALL adds the default sound, vibration and lights.
        n.defaults |= Notification.DEFAULT_ALL;
        mNotificationManager.notify(notificationID, n);
    }

    /**
     * Counts a station visit and offers the station's first valid unviewed promotion, gated like
     * didStayInRegion on promotion alerts being allowed and the terms being accepted.
     */
    public void didEnterRegion(Location currentRegion) {

        ZMRKLog.d(LOG_TAG, "didEnterRegion");
        //Check if the application can show promotion alert
        if (Constant.shouldShowLocationToast) {
            Toast.makeText(mContext, "Location Manager: Did Enter region: " + currentRegion.getProvider(), Toast.LENGTH_SHORT).show();
        }

        if (this.mContext == null || Utility.didAllowPromotionAlert(mContext) == false) {
            if (Constant.shouldShowLocationToast) {
                Toast.makeText(mContext, "Location Manager: Application does not allow promotion alert", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        //Check if the TOU has been accepted, if not, do not show promotion
        if (Utility.hasAcceptedTermOfUse(mContext) == false) {
            return;
        }

        //Get StationID
        String stationID = currentRegion.getProvider();
        ZMRKLog.d(LOG_TAG, "station ID = " + stationID);
        //Get the station for this ID
        Station station = DatabaseController.getStationWithID(Long.valueOf(stationID));

        if (station != null) {
            ZMRKLog.d(LOG_TAG, station.getStationName());
            // The visit is counted for analytics and on the Device entity before promotions are
            // checked, so it is recorded even when no promotion is shown.
            AnalyticController.addAnalyticsStationVisited(station.getStationID());
            Device device = DatabaseController.getDeviceObject();
            if (device != null) {
                long station_visited = device.getStationsVisited();
                station_visited++;
                device.setStationsVisited(station_visited);
                // The incremented count is written through ZMRKCoreDataManager and also queued
                // under the Device entity name.
                ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
                coreDataManager.updateEntity("Device", device);
                coreDataManager.addEntityToQueue("Device", device);
            }

            //Get the valid unviewed promotions for the station
            List<Promotion> listValidUnviewedPromotion = DatabaseController.getListValidUnviewedPromotionForStation(station);

            if (listValidUnviewedPromotion != null) {
                if (listValidUnviewedPromotion.size() > 0) {
                    Promotion promotion = listValidUnviewedPromotion.get(0);
                    ZMRKLog.d(LOG_TAG, "Promotion = " + promotion.getPromotionName());
                }
            }

            if (listValidUnviewedPromotion != null) {
                if (listValidUnviewedPromotion.size() > 0) {
                    Promotion promotion = listValidUnviewedPromotion.get(0);

                    ZMRKLog.d(LOG_TAG, "Promotion hasViewed = " + promotion.getHasViewed());

                    // Only the first promotion in the list is used. With hasViewed at 0, the
                    // foreground path passes the region to the delegate; the background path sets
                    // hasPopUp to 1, saves the promotion and posts a notification.
                    if (promotion.getHasViewed() == 0) {
                        boolean applicationForeground = Utility.isApplicationForeground(mContext);
                        if (applicationForeground) {
                            ZMRKLog.d(LOG_TAG, "Application is in foreground");
                            ZMRKLocationDelegate delegate = this.delegate;
                            if (delegate != null) {
                                ZMRKLog.d(LOG_TAG, "locationDelegate didEnterRegion");
                                delegate.didEnterRegion(this, currentRegion);
                            }
                        } else {
                            ZMRKLog.d(LOG_TAG, "Application is in background");
                            promotion.setHasPopUp(1);
                            ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
                            coreDataManager.updateEntity("Promotion", promotion);
                            sendPromotionBroadcast(station, promotion);
                        }
                    }

                }
            }
        }
    }

    public void sendPromotionBroadcast(Station station, Promotion promotion) {
        if (this.mContext == null) {
            return;
        }

        // prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(mContext, MainActivity.class);
        // Same notification pattern as sendFeedbackBroadcast, adding PromotionID and showing the
        // promotion name as the text.
        intent.putExtra("Action", "Promotion");
        intent.putExtra("StationID", "" + station.getStationID());
        intent.putExtra("PromotionID", "" + promotion.getPromotionID());
        Random rand = new Random();
        int notificationID = rand.nextInt();
        PendingIntent pIntent = PendingIntent.getActivity(mContext, notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // build notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.caltexlogobroadcast)
                        .setContentTitle("Caltex Promotions")
                        .setContentText(promotion.getPromotionName())
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);
        Notification n = mBuilder.getNotification();
        n.defaults |= Notification.DEFAULT_ALL;
        mNotificationManager.notify(notificationID, n);
    }


    public void didExitRegion(Location currentRegion) {
    }

    /*******************************************
     * LOCATION MONITORING UTILITY METHODS *
     **************************************/

    private void updateLocationMonitorMode() {
        //Update monitor mode. Right now, it is hard-coded to always use GPS
        startLocationService();
    }

    /**
     * Registers gpsLocationListener with the 20 s interval and a minimum-distance argument of
     * 20000 metres, then tells the delegate that GPS monitoring started. locationManager must
     * already be set, as startLocationMonitor ensures.
     */
    public void startLocationService() {
        //Start updating location
        ZMRKLog.d("ZMRKLocation", "startLocationService");
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                MIN_TIME_BW_UPDATES,
                20000,
                gpsLocationListener);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        ZMRKLocationDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.didStartGPSMonitoring(this);
        }
    }

    /**
     * Removes only the GPS listener; the network listener stays registered until stopUsingGPS
     * runs.
     */
    public void stopLocationService() {
        //Stop updating location
        ZMRKLog.d("ZMRKLocation", "stopLocationService");
        locationManager.removeUpdates(gpsLocationListener);
    }
}
