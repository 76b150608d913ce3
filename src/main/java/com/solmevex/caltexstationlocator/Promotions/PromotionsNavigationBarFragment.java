/*
 * Builds the navigation bar for the promotion screen. It has a centred "Promotion" title, a share
 * icon on the left that asks the host activity to share, and a right button whose label and action
 * depend on isLubeOilPromotion. All views are created in onActivityCreated, which reads the flag
 * only once. setIsLubeOilPromotion therefore affects the bar only when called before that point.
 */
package com.solmevex.caltexstationlocator.Promotions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;

public class PromotionsNavigationBarFragment extends NavigationBarFragment {
	public MainActivity parentActivity;
	private TextView textView;
	private Button rightButton; 
	private ImageView shareImageView;
	private Promotion promotion;
	private boolean isLubeOilPromotion;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		parentActivity = (MainActivity) getActivity();
		
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		textView = (TextView) inflater.inflate(R.layout.navigation_bar_textview, null);
		textView.setText("Promotion");
		addMiddleView(textView,false);
		
		rightButton = (Button) inflater.inflate(R.layout.navigation_bar_button, null);
		// Ordinary promotions get "Done", which ends the modal view. Lube-oil promotions get "Go",
		// which the host handles through its own promotion-bar callback.
		if(!isLubeOilPromotion) {
			rightButton.setText("Done");
			rightButton.setOnClickListener(new android.view.View.OnClickListener() {
		    	 @Override
		    	 public void onClick(View v) {
		          parentActivity.onModalViewFinished();
		         }
		    });
		} else {
			rightButton.setText("Go");
			rightButton.setOnClickListener(new android.view.View.OnClickListener() {
		    	 @Override
		    	 public void onClick(View v) {
				  parentActivity.onGoButtonTappedOnPromotionNavigationBar();
			     }
			});
		}
		
        rightButton.setOnTouchListener(new ViewHighlighterOnTouchListener(rightButton));
        addRightView(rightButton, false);
        
        shareImageView = (ImageView) inflater.inflate(R.layout.navigation_bar_share_imageview, null);
        addLeftView(shareImageView, false);

        shareImageView.setOnClickListener(new android.view.View.OnClickListener() {
       	 @Override
       	 public void onClick(View v) {
             // Sharing is delegated to the host activity rather than handled here, since this bar
             // holds no promotion list or selection.
             parentActivity.onPromotionShareButtonClicked();
        	 }
        });
        shareImageView.setOnTouchListener(new ViewHighlighterOnTouchListener(shareImageView));
		
		setBackgroundResource(R.drawable.topbar);
		centralizeMiddleView();

	}
	 public void setPromotion( Promotion promotion){
		 this.promotion = promotion;
	 }
	 
	 public void setIsLubeOilPromotion(boolean isLubeOilPromotion) {
		 this.isLubeOilPromotion = isLubeOilPromotion;
	 }

}
