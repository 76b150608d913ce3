/*
 * Callback interface for ZMRKLocation's static delegate. The shown code calls it for throttled
 * location changes, for entering a region, for staying five minutes for feedback and for the start
 * of GPS monitoring.
 */
package com.solmevex.caltexstationlocator.ZMRKLocation;

import android.location.Location;

public interface ZMRKLocationDelegate {
    public void locationDidChange(ZMRKLocation manager,Location currentLocation);
    public void didEnterRegion(ZMRKLocation manager,Location currentRegion);
    public void didStayAtRegion(ZMRKLocation manager,Location currentRegion);
    public void didExitRegion(ZMRKLocation manager,Location currentRegion);
    public void didStartGPSMonitoring(ZMRKLocation manager);
    public void didStartProximityMonitoring(ZMRKLocation manager);
}
