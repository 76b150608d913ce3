/*
 * Reuses the amenity station bar on the map page. The switch button starts in its "LIST" state,
 * and the parent's click handler is replaced so a tap flips the button back to "MAP" and asks the
 * delegate to show the list.
 */
package com.solmevex.caltexstationlocator.Amenities;

import android.os.Bundle;
import android.view.View;

import com.solmevex.caltexstationlocator.R;

public class AmenityMapViewNavigationBarFragment 
	extends AmenityStationListViewNavigationBarFragment
{	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{					
		super.onActivityCreated(savedInstanceState);
		
		switchButton.setBackgroundResource(R.drawable.viewlist);
		switchButtonTextView.setText("LIST");
		
		switchButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With no delegate the tap is ignored and the button keeps its LIST look.
				if (switchButtonDelegate != null)
				{
					switchButton.setBackgroundResource(R.drawable.viewmap);
					switchButtonTextView.setText("MAP");
					
					switchButtonDelegate.onSwitchToListView();
				}
			}
		});
	}
}
