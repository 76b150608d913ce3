/*
 * Static helpers that compute user-to-station distances, order and pick stations, detect the
 * country and check location providers, mostly through the static mainActivity field, which must
 * be set before those calls. getCurrentUserLocation supplies the location the distance and country
 * code methods use, falling back to fixed coordinates when the activity reports none.
 * sortListStationBasedOnUserLocation stores each station's distance and sorts the list in place,
 * and getNearestStationToUserLocation relies on that order by taking the head of the list.
 */
package com.solmevex.caltexstationlocator;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public class LocationController {

    public static final String LOG_TAG = "Location Controller";
    public static MainActivity mainActivity;

    public static Location getCurrentUserLocation(Context context, boolean shouldSync) {
        ZMRKLog.e(LOG_TAG, "getCurrentUserLocation shouldSync = " + shouldSync);

        // The context argument is not used; the location always comes from mainActivity, and a
        // null result is replaced by the fixed coordinates below so callers never get null.
        Location currentLocation = mainActivity.getCurrentLocation(shouldSync);
        
        if(currentLocation == null){
        	currentLocation = new Location("myProvider");
        	currentLocation.setLatitude(1.2843f);
        	currentLocation.setLongitude(103.85195f);
        }
        
        return currentLocation;
    }

    public static void updateStationDistanceToUserLocation(Location currentLocation) {

    }

    public static void updateStationDistanceToUserLocation(Context context, List<Station> listStationToCheck) {
        Location lcl_Location = getCurrentUserLocation(context, false);

        // Mutates each Station in place with its distance from the current location; nothing is
        // returned.
        for (Station lcl_Station : listStationToCheck) {
            float lcl_DistanceFromUserToStation = Utility.getDistanceFromUserLocationToStation(lcl_Location, lcl_Station);
            lcl_Station.setDistanceFromUser(lcl_DistanceFromUserToStation);
        }
    }

    public static void sortListStationBasedOnUserLocation(List<Station> listStationToCheck) {
        // Does nothing when mainActivity or the list is null; otherwise distances are refreshed
        // before sorting so StationComparable sees current values.
        if (mainActivity != null) {
            if (listStationToCheck != null) {
                updateStationDistanceToUserLocation(mainActivity, listStationToCheck);
                StationComparable lcl_SC = new StationComparable();
                Collections.sort(listStationToCheck, lcl_SC);
            }
        }
    }

    public static void updateStationDistanceToUserLocation(Context context) {
        Location lcl_Location = getCurrentUserLocation(context, false);
        updateStationDistanceToUserLocation(lcl_Location);
    }

    public static String getCountryCodeForCurrentLocation() {
        String lcl_CurrentCountryCode = MainActivity.currentCountryCode;

        // The country code is resolved once and cached in MainActivity.currentCountryCode; later
        // calls return the cached value even if the user has moved.
        if (lcl_CurrentCountryCode == null) {
            Location lcl_Location = getCurrentUserLocation(mainActivity, false);
            lcl_CurrentCountryCode = Utility.getCountryCodeForLocation(mainActivity, lcl_Location);
            MainActivity.currentCountryCode = lcl_CurrentCountryCode;
        }

        return lcl_CurrentCountryCode;
    }

    public static boolean isLocationServiceOn() {
        LocationManager lm = null;
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (lm == null) {
            lm = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        }

        // Any exception from a provider query counts as that provider being disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        
        if (gps_enabled) {
        	ZMRKLog.d(LOG_TAG, "GPS is enabled");
        }
        
        if (network_enabled) {
        	ZMRKLog.d(LOG_TAG, "Network is enabled");
        }
        
        // Returns true only when both the GPS and network providers are enabled; either one alone
        // reports the service as off.
        if (gps_enabled && network_enabled) {
        	ZMRKLog.d(LOG_TAG, "Location service is enabled");
            return true;
        } else {
        	ZMRKLog.d(LOG_TAG, "Location service is disabled");
            return false;
        }
    }

    public static Station getNearestStationToUserLocation(Context context, List<Station> listStationToCheck) {
        Station lcl_Station = null;

        if (listStationToCheck == null) {
            // A null list means all stations are loaded from the database instead.
            listStationToCheck = DatabaseController.getAllStations(context, null, false);
        }
        
        if (listStationToCheck != null && listStationToCheck.size() > 0) {
            // No distances are computed here: the list is taken as already sorted, so the first
            // entry is the nearest. If it is special the second entry is used, and only the first
            // entry is checked for the flag.
            lcl_Station = listStationToCheck.get(0);
            
            ZMRKLog.d(LOG_TAG, "Station = " + lcl_Station.getStationName());

            if (lcl_Station.getIsSpecialStation() == 1) {
            	ZMRKLog.d(LOG_TAG, "Station is special station");
                if (listStationToCheck.size() > 1) {
                    lcl_Station = listStationToCheck.get(1);
                } else {
                    lcl_Station = null;
                }
            }
        }

        return lcl_Station;
    }

    public static Station getNearestStationToRoute(Context context, Location userLocation, POI POIData, List<Station> listStationToCheck) {
        Station lcl_NearestStation = null;

        if (listStationToCheck == null) {
            listStationToCheck = DatabaseController.getAllStations(context, null, false);
        }

        if (listStationToCheck != null && listStationToCheck.size() > 0) {
            // Shortest total distance found so far, starting from a large upper bound
            double lcl_DistanceFromUserToStation = 1E09;
            double lcl_TempDistance;
            double lcl_DistanceFromStationToPOI = 0.0f;
            
            // Scores each non-special station by user-to-station plus station-to-POI distance; for
            // example 2000 + 5000 = 7000 loses to 4000 + 1000 = 5000. Ties keep the earlier
            // station, and if every station is special the result is null.
            for (Station lcl_Station : listStationToCheck) {
                if (lcl_Station.getIsSpecialStation() == 0) {
                    lcl_TempDistance = Utility.getDistanceFromUserLocationToStation(userLocation, lcl_Station);
                    float[] results = new float[3];
                    Location.distanceBetween(lcl_Station.getLatitude(), lcl_Station.getLongitude(), POIData.getLatitude(), POIData.getLongitude(), results);
                    // results[0] is the distance in metres from Location.distanceBetween; the
                    // other slots hold bearings.
                    lcl_DistanceFromStationToPOI = (double) results[0];
                    lcl_TempDistance += lcl_DistanceFromStationToPOI;
                    if (lcl_TempDistance < lcl_DistanceFromUserToStation) {
                        lcl_DistanceFromUserToStation = lcl_TempDistance;
                        lcl_NearestStation = lcl_Station;
                    }
                }
            }

            return lcl_NearestStation;
        } else {
            return null;
        }
    }

}
