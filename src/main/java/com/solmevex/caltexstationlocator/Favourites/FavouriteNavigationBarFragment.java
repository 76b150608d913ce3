/*
 * Builds the favourites navigation bar once the activity exists, with a logo on the left, a
 * map/list switch button on the right and a centred "Favourites" title. The switch button and its
 * label are public so subclasses can restyle them and swap the click handler. The handler reads
 * switchButtonDelegate at click time, so the delegate can be set after the bar is built.
 */
package com.solmevex.caltexstationlocator.Favourites;

import android.app.Service;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.SwitchButtonDelegate;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;

public class FavouriteNavigationBarFragment extends NavigationBarFragment {
	public Button switchButton;
	public TextView switchButtonTextView;
	protected TextView textView;
	/**
	 * While this is null, taps on the switch button do nothing.
	 */
	public SwitchButtonDelegate switchButtonDelegate = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) parentActivity
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		// Left Views
		ImageView logoImageView = (ImageView) inflater.inflate(
				R.layout.navigation_bar_logo_image_view, null);
		addLeftView(logoImageView, false);

		// Right Views
		RelativeLayout switchButtonContainter = (RelativeLayout) inflater
				.inflate(R.layout.navigation_bar_switch_button_view, null);

		switchButton = (Button) switchButtonContainter
				.findViewById(R.id.navigation_bar_switch_button);

		switchButtonTextView = (TextView) switchButtonContainter
				.findViewById(R.id.navigation_bar_switch_button_textview);
		switchButtonTextView.setText("MAP");
		
		switchButton.setBackgroundResource(R.drawable.viewmap);
		addRightView(switchButtonContainter, false);
		this.switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the background changes, to the list icon, while the label keeps "MAP". The
				// map view is requested with all three arguments null.
				if (switchButtonDelegate != null) {
					switchButton.setBackgroundResource(R.drawable.viewlist);
					switchButtonDelegate.onSwitchToMapView(null, null, null);
				}
			}
		});

		// The touch highlighter is set apart from the click listener, so it stays in place when a
		// subclass replaces the click listener.
		switchButton.setOnTouchListener(new ViewHighlighterOnTouchListener(
				switchButton));

		// Middle Views
		textView = (TextView) inflater.inflate(
				R.layout.navigation_bar_textview, null);
		// Centres the title within its parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		textView.setLayoutParams(layoutParams);
		textView.setText("Favourites");
		addMiddleView(textView, false);

		this.setBackgroundResource(R.drawable.topbarmap);
		this.setShouldShowShadow(false);
	}

	public void setSwitchButtonDelegate(SwitchButtonDelegate delegate) {
		this.switchButtonDelegate = delegate;
	}
}
