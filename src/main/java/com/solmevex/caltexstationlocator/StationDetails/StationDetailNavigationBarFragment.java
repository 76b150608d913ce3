/*
 * Builds the top bar for the station detail screen: a centred "Details" title, a share icon on the
 * right whose clicks go to the parent activity's onShareButtonClicked, and a left button whose
 * container is kept hidden. It then applies the top-bar background and turns on the shadow. All of
 * this uses parentActivity and leftViewContainer inherited from NavigationBarFragment, so it runs
 * only after super.onActivityCreated.
 */
package com.solmevex.caltexstationlocator.StationDetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;

public class StationDetailNavigationBarFragment extends NavigationBarFragment{

	public ImageView shareImageView;
	protected TextView textView;
	private Station station;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are inflated with a null root, so none of the layout_ attributes from their XML
		// apply; that is why the title gets its layout params in code below.
		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    // Set the title //
			textView = (TextView) inflater.inflate(R.layout.navigation_bar_textview, null);
			
			// WRAP_CONTENT with CENTER_IN_PARENT centres the title whatever its text width,
			// provided the middle container lays out its children as a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			textView.setLayoutParams(layoutParams);
			textView.setText("Details");
			addMiddleView(textView,false);
			
			

		// Share button //
		shareImageView = (ImageView) inflater.inflate(R.layout.navigation_bar_share_imageview, null);
		addRightView(shareImageView,false);
		
		View.OnClickListener shareButtonClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				parentActivity.onShareButtonClicked();
			}
		};
		shareImageView.setOnClickListener(shareButtonClick);
		shareImageView.setOnTouchListener(new ViewHighlighterOnTouchListener(shareImageView));
		
		// The left container is made invisible both before and after addLeftView, so it ends up
		// hidden whatever the add does to its visibility.
		leftViewContainer.setVisibility(View.INVISIBLE);
		Button leftAddButton = new Button(parentActivity);
		leftAddButton.setBackgroundResource(R.drawable.ic_menu_share);
		
		addLeftView(leftAddButton,false);
		leftViewContainer.setVisibility(View.INVISIBLE);
		
		this.setBackgroundResource(R.drawable.topbar);
		

		this.setShouldShowShadow(true);
	}
	
	public void setStation(Station station) {
		this.station = station;
		
	}

}
