/*
 * Adds a fuel to the amenity station list bar. If the fuel was set before onActivityCreated, its
 * name is shown in the inherited text view.
 */
package com.solmevex.caltexstationlocator.Fuels;

import android.os.Bundle;

import com.solmevex.caltexstationlocator.Amenities.AmenityStationListViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Fuel;

public class FuelStationListViewNavigationBarFragment extends AmenityStationListViewNavigationBarFragment
{
	public Fuel fuel = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
    	super.onActivityCreated(savedInstanceState);

		if(fuel!=null)
		{
			textView.setText(fuel.getFuelName());
		}
    }
    
    /**
     * Calling this after onActivityCreated leaves the shown name unchanged.
     */
    public void setFuel(Fuel fuel)
	{
		this.fuel = fuel;
	}

}
