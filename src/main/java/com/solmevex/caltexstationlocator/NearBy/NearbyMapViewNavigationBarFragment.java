/*
 * Builds the map page's navigation bar in onActivityCreated, using the inherited parentActivity: a
 * logo on the left, a search bar in the middle and a switch button on the right. Search bar
 * callbacks come back to this class and are forwarded to parentActivity. Expanding the bar hides
 * both side containers, and contracting it shows them again. Switch button clicks go to
 * switchButtonDelegate, which must be set through setSwitchButtonDelegate or they are ignored.
 */
package com.solmevex.caltexstationlocator.NearBy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.SearchBar.ZMRKSearchBar;
import com.solmevex.caltexstationlocator.SearchBar.ZMRKSearchBarDelegate;
import com.solmevex.caltexstationlocator.SwitchButtonDelegate;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;

public class NearbyMapViewNavigationBarFragment extends NavigationBarFragment implements ZMRKSearchBarDelegate {
	
	/**
	 * Public so a subclass can restyle the button and replace its listener after calling
	 * super.onActivityCreated.
	 */
	public ZMRKSearchBar searchBar;
	public Button switchButton;
	public TextView switchButtonTextView;
	
	public static enum VIEW_STATUS {
		MAP_VIEW,
		LIST_VIEW
	}
	
	/**
	 * While null, switch button clicks do nothing.
	 */
	public SwitchButtonDelegate switchButtonDelegate = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent; each view is attached through the add*View calls that follow
		// it.
		ImageView logo = (ImageView) inflater.inflate(R.layout.navigation_bar_logo_image_view, null);
		addLeftView(logo, false);
		
		searchBar = new ZMRKSearchBar(this.parentActivity, null);
		addMiddleView(searchBar, false);
		searchBar.setDelegate(this);
		
		RelativeLayout switchButtonContainter = (RelativeLayout) inflater.inflate(R.layout.navigation_bar_switch_button_view, null);
		
		switchButton = (Button) switchButtonContainter.findViewById(R.id.navigation_bar_switch_button);
		switchButtonTextView = (TextView) switchButtonContainter.findViewById(R.id.navigation_bar_switch_button_textview);
		// Default state is the map page, so the button offers the list.
		switchButtonTextView.setText("LIST");
		switchButton.setBackgroundResource(R.drawable.viewlist);
		addRightView(switchButtonContainter, false);
		
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (switchButtonDelegate != null) {
					switchButtonDelegate.onSwitchToListView();
				}
			}
		});
		switchButton.setOnTouchListener(new ViewHighlighterOnTouchListener(switchButton));
		
		this.setBackgroundResource(R.drawable.topbarmap);
		setShouldShowShadow(false);
	}

	/**
	 * Hides the logo and the switch button while the bar is expanded, then passes the event on;
	 * onSearchBarContract restores both.
	 */
	public void onSearchBarExpand(ZMRKSearchBar searchBar) {
		rightViewContainer.setVisibility(View.GONE);
		leftViewContainer.setVisibility(View.GONE);
		parentActivity.onSearchBarExpand(searchBar);
	}

	public void onSearchBarContract(ZMRKSearchBar searchBar) {
		rightViewContainer.setVisibility(View.VISIBLE);
		leftViewContainer.setVisibility(View.VISIBLE);
		parentActivity.onSearchBarContract(searchBar);
	}

	/**
	 * Reads the current text on every change and passes a plain string rather than the search bar.
	 */
	public void onTextChange(ZMRKSearchBar searchBar) {
		EditText editText = searchBar.getEditText();
		String searchTerm = editText.getText().toString();
		parentActivity.onSearchBarTextChange(searchTerm);
	}

	public void onFinishTyping(ZMRKSearchBar searchBar) {
		parentActivity.onSearchBarFinishTyping(searchBar);
	}

	public void onSearchBarClear(ZMRKSearchBar searchBar) {
		parentActivity.onSearchBarClear();
	}
	
	public void setSwitchButtonDelegate(SwitchButtonDelegate delegate) {
		this.switchButtonDelegate = delegate;
	}

	@Override
	public void onSearchBarCancel(ZMRKSearchBar searchBar) {
		parentActivity.onSearchBarCancel();
	}
}
