/*
 * Lets the app decide when ZMRKLocation rebuilds its regions, which region Locations it watches
 * and which Context creates the alert broadcasts.
 */
package com.solmevex.caltexstationlocator.ZMRKLocation;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

public interface ZMRKLocationDataSource {
    public boolean shouldUpdateRegionsForLocationManager();
    public ArrayList<Location> locationToMonitor();
    public Context alertContext();

}
