/*
 * Builds the navigation bar for the broadcast message screen once the activity exists. The bar has
 * a fixed title in the middle and a Done button on the right that closes the modal view. It then
 * sets the top bar background and centres the title.
 */
package com.solmevex.caltexstationlocator.BroadcastMessage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;

public class BroadcastMessageNavigationBarfragment extends NavigationBarFragment {

	private TextView textView;
	private Button doneButton;
	
	// Parent Activity
	public MainActivity parentActivity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Save parent activity object
		parentActivity  = (MainActivity)getActivity();
		
		// Inflate views
		LayoutInflater vi = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The views are inflated with no parent, so they are attached only through addMiddleView
		// and addRightView.
		textView = (TextView) vi.inflate(R.layout.navigation_bar_textview, null);
		textView.setText("Message from Caltex");
		addMiddleView(textView, false);
	
		doneButton = (Button) vi.inflate(R.layout.navigation_bar_button, null);
		doneButton.setText("Done");
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the same close path that BroadcastMessageFragment.goBack takes once its
				// web view has no history left.
				parentActivity.onModalViewFinished();
			}
		});
		addRightView(doneButton, false);
		
		// Apply graphic settings
		setBackgroundResource(R.drawable.topbar);
		centralizeMiddleView();
	}
}
