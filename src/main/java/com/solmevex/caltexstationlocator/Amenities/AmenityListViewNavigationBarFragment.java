/*
 * Builds the top bar for the amenity list: a logo on the left and an expandable search bar in the
 * middle. The search bar stretches to the right edge because the right container is hidden. As the
 * search bar's delegate, the fragment hides the logo while the bar is expanded, and on contract it
 * restores the logo and empties the field. Text changes, clear and cancel are forwarded to the
 * parent activity.
 */
package com.solmevex.caltexstationlocator.Amenities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.SearchBar.ZMRKSearchBar;
import com.solmevex.caltexstationlocator.SearchBar.ZMRKSearchBarDelegate;

public class AmenityListViewNavigationBarFragment 
	extends NavigationBarFragment 
	implements ZMRKSearchBarDelegate
{
	private ZMRKSearchBar searchBar;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{				
		super.onActivityCreated(savedInstanceState);
				
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView imageView = (ImageView) inflater.inflate(R.layout.navigation_bar_logo_image_view, null);
		addLeftView(imageView, false);
		
		// Created in code with no XML attribute set.
		searchBar = new ZMRKSearchBar(parentActivity, null);
		addMiddleView(searchBar, false);

		searchBar.setDelegate(this);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleViewContainer.getLayoutParams();
		// Anchoring the middle container to the right edge lets the search bar fill the space the
		// hidden right container leaves.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		middleViewContainer.setLayoutParams(params);
		
		rightViewContainer.setVisibility(RelativeLayout.GONE);
		
		setBackgroundResource(R.drawable.topbarmap);
		setShouldShowShadow(false);
	}
	
	/*****************************************************************************************
	* Search Bar Delegate
	*
	*****************************************************************************************/
	@Override
	public void onSearchBarExpand(ZMRKSearchBar zmrkSearchbar) 
	{
			// Hiding the logo with GONE frees its width for the expanded search bar.
			leftViewContainer.setVisibility(RelativeLayout.GONE);
	} 
	
	@Override
	public void onSearchBarContract(ZMRKSearchBar zmrkSearchbar) 
	{ 
			leftViewContainer.setVisibility(RelativeLayout.VISIBLE);
			EditText field = zmrkSearchbar.getEditText();
			field.setText("");
	}
	
	@Override
	public void onFinishTyping(ZMRKSearchBar zmrkSearchbar) 
	{ 
	} 
	
	@Override
	public void onSearchBarClear(ZMRKSearchBar zmrkSearchbar) 
	{ 
			parentActivity.onSearchBarClear();
	} 
	
	@Override
	public void onTextChange(ZMRKSearchBar zmrkSearchbar) 
	{ 
			EditText field = zmrkSearchbar.getEditText();
			String text = field.getText().toString();
			// Sends the whole current field text on each change, not only the typed character.
			parentActivity.onSearchBarTextChange(text);
	} 
	
	@Override
	public void onSearchBarCancel(ZMRKSearchBar zmrkSearchbar) 
	{ 
			parentActivity.onSearchBarCancel();
	} 
}
