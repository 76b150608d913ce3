/*
 * Turns the inherited switch button into a list toggle labelled LIST. When a switch delegate is
 * set, a click relabels the button MAP and asks the delegate to switch to the list view.
 */
package com.solmevex.caltexstationlocator.Fuels;

import android.os.Bundle;
import android.view.View;

import com.solmevex.caltexstationlocator.R;

public class FuelMapViewNavigationBarFragment extends FuelStationListViewNavigationBarFragment
{
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
    	super.onActivityCreated(savedInstanceState);
    	
		switchButton.setBackgroundResource(R.drawable.viewlist);
		switchButtonTextView.setText("LIST");

		// switch to list view
		switchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View inView) 
			{
				// Without a delegate, the click does nothing and the label stays LIST.
				if( switchButtonDelegate != null )
				{
					switchButton.setBackgroundResource(R.drawable.viewmap);
					switchButtonTextView.setText("MAP");

					switchButtonDelegate.onSwitchToListView();
				}
			}
		});
	}

}
