/*
 * Callbacks for switching views: to a map with two stations and a POI, or to a list.
 */
package com.solmevex.caltexstationlocator;

public interface SwitchButtonDelegate {
    public void onSwitchToMapView(Station stationFrom, Station stationTo, POI poi);

    public void onSwitchToListView();
}
