/*
 * Uses the amenity list navigation bar unchanged as the bar for the fuel list.
 */
package com.solmevex.caltexstationlocator.Fuels;

import com.solmevex.caltexstationlocator.Amenities.AmenityListViewNavigationBarFragment;

public class FuelListViewNavigationBarFragment extends AmenityListViewNavigationBarFragment
{
}
