/*
 * Reuses the map-view navigation bar, but once the parent has built it, turns the switch button
 * into a "MAP" button that asks the delegate to switch to the map view.
 */
package com.solmevex.caltexstationlocator.NearBy;

import android.os.Bundle;
import android.view.View;

import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.SearchBar.ZMRKSearchBarDelegate;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;

public class NearbyListViewNavigationBarFragment extends
		NearbyMapViewNavigationBarFragment implements ZMRKSearchBarDelegate {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		switchButton.setBackgroundResource(R.drawable.viewmap);
		switchButtonTextView.setText("MAP");
		// Replaces the listener the superclass set, so a click goes to the map view, not the list
		// view; all three arguments are passed as null.
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (switchButtonDelegate != null) {
					switchButtonDelegate.onSwitchToMapView(null, null, null);
				}
			}
		});
		switchButton.setOnTouchListener(new ViewHighlighterOnTouchListener(switchButton));
	}
}
