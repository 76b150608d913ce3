/*
 * Builds the top bar for one amenity's station list: a centred title with the amenity name, a
 * switch button on the right labelled "MAP", and a hidden copy of that button on the left. Tapping
 * the switch shows the list icon and tells the SwitchButtonDelegate to open the map view; without
 * a delegate the tap is ignored. The amenity is read only when the bar is built, so setAmenity
 * must come before onActivityCreated. The delegate is read at tap time and can be set later.
 */
package com.solmevex.caltexstationlocator.Amenities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.Amenity;
import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.SwitchButtonDelegate;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;

public class AmenityStationListViewNavigationBarFragment 
	extends NavigationBarFragment
{
	protected TextView textView;
	/**
	 * Public so the map bar subclass can change the button's look and replace its click handler.
	 */
	public Button switchButton;
	public TextView switchButtonTextView;
	
	/**
	 * Read once in onActivityCreated; setting it later does not update the title.
	 */
	public Amenity amenity = null;

	protected SwitchButtonDelegate switchButtonDelegate = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{	
		super.onActivityCreated(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 // Title View
		textView = (TextView) inflater.inflate(R.layout.navigation_bar_textview, null);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		textView.setLayoutParams(titleParams);
		// With no amenity the title stays as the layout leaves it.
		if (amenity != null)
		{
			textView.setText(amenity.getAmenityName());
		}
		addMiddleView(textView, false);
		
		// Switch Button View Right
		RelativeLayout switchButtonContainter = (RelativeLayout) inflater.inflate(R.layout.navigation_bar_switch_button_view, null);
		switchButton = (Button) switchButtonContainter.findViewById(R.id.navigation_bar_switch_button);

		switchButtonTextView =  (TextView) switchButtonContainter.findViewById(R.id.navigation_bar_switch_button_textview);
		switchButtonTextView.setText("MAP");
		
		switchButton.setBackgroundResource(R.drawable.viewmap);
		addRightView(switchButtonContainter, false);
		// The highlight touch listener is on the container, while clicks are handled by the button
		// inside it.
		switchButtonContainter.setOnTouchListener(new ViewHighlighterOnTouchListener(switchButtonContainter));
		
		// set on click handlers
		switchButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (switchButtonDelegate != null)
				{
					switchButton.setBackgroundResource(R.drawable.viewlist);
					// Passes null for all three arguments.
					switchButtonDelegate.onSwitchToMapView(null, null, null);
				}
			}
		});
		
		// INVISIBLE, unlike GONE, keeps the left copy's space in the bar while showing nothing.
		leftViewContainer.setVisibility(RelativeLayout.INVISIBLE);
		RelativeLayout switchButtonContainterLeft = (RelativeLayout) inflater.inflate(R.layout.navigation_bar_switch_button_view, null);
		addLeftView(switchButtonContainterLeft, false);
		leftViewContainer.setVisibility(RelativeLayout.INVISIBLE);
		
		setBackgroundResource(R.drawable.topbar);
		setShouldShowShadow(true);
	}
	
	public void setAmenity(Amenity value)
	{
		amenity = value;
	}
	
	public void setSwitchButtonDelegate(SwitchButtonDelegate value)
	{
		switchButtonDelegate = value;
	}
}
