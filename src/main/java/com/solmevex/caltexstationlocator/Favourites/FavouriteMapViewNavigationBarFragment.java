/*
 * Turns the favourites bar into its map-screen form. The switch button starts as "LIST" and, when
 * a delegate is set, flips back to "MAP" and asks the delegate for the list view.
 */
package com.solmevex.caltexstationlocator.Favourites;

import android.os.Bundle;
import android.view.View;

import com.solmevex.caltexstationlocator.R;

/**
 * FavouriteMapViewNavigationBar fragment represents the navigation bar of the favourite map view screen
 *
 */
public class FavouriteMapViewNavigationBarFragment extends FavouriteNavigationBarFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		switchButton.setBackgroundResource(R.drawable.viewlist);
		switchButtonTextView.setText("LIST");
		// This listener replaces the one the parent class installed, so tapping here never
		// requests the map view.
		this.switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (switchButtonDelegate != null) {
					switchButton.setBackgroundResource(R.drawable.viewmap);
					switchButtonTextView.setText("MAP");
					switchButtonDelegate.onSwitchToListView();
				}
			}
		});
	}
}
