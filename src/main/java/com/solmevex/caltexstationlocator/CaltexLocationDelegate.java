/*
 * Gives all six ZMRKLocationDelegate callbacks shown here empty bodies, so location changes,
 * region entry, stay and exit, and the start of GPS or proximity monitoring are all received and
 * ignored.
 */
package com.solmevex.caltexstationlocator;

import android.location.Location;

import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocation;
import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocationDelegate;

public class CaltexLocationDelegate implements ZMRKLocationDelegate {

	@Override
	public void locationDidChange(ZMRKLocation listener, Location location) {
	}

	@Override
	public void didEnterRegion(ZMRKLocation listener, Location location) {

	}

	@Override
	public void didStayAtRegion(ZMRKLocation listener, Location location) {

	}

	@Override
	public void didExitRegion(ZMRKLocation listener, Location location) {

	}

    @Override
    public void didStartGPSMonitoring(ZMRKLocation listener) {

    }

    @Override
	public void didStartProximityMonitoring(ZMRKLocation listener) {

	}

}
