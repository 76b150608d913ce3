/*
 * A borderless dialog with a transparent window background that plays one of two frame animations,
 * speed-up or slow-down, chosen by isSpeedingUp. onCreate inflates speedo_dialog and finds its
 * image view. The animation is started from onWindowFocusChanged, once the dialog's window has
 * focus. Set isSpeedingUp before showing the dialog, because startAnimation reads it each time it
 * runs.
 */
package com.solmevex.caltexstationlocator.Settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmevex.caltexstationlocator.R;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

public class SpeedoAlertDialog extends Dialog {

	public static final int SPEEDO_ALERT_DIALOG_ID = 3424354;
	public static final String LOG_TAG = "SpeedoAlertDialog";
	Context context;
	boolean isSpeedingUp = false; // True for speed alert, false for slow down alert
	RelativeLayout container;
	ImageView imageView;
	
	public SpeedoAlertDialog(Context context) {
		
		super(context);
		this.context = context;
	}

	public SpeedoAlertDialog(Context context, int theme) {

		super(context, theme);
		this.context = context;
	}
	
	public void setIsSpeedingUp(boolean isSpeedingUp) {
		
		this.isSpeedingUp = isSpeedingUp;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  

	    LayoutInflater inflater = (LayoutInflater) 
				this.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	    
		
	    // Must come before setContentView; requesting a window feature after content is added
	    // throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Make background transparent
		// Inflated with no parent, so the layout_ attributes on the root element are not applied.
		container = (RelativeLayout)(inflater.inflate(R.layout.speedo_dialog, null)); 

		imageView = (ImageView)container.findViewById(R.id.speedo_dialog_imageview);
        
		setContentView(container);
	}
	
	/**
	 * Loads the chosen animation as the image's background and starts it. It needs onCreate to
	 * have run so that imageView is set, and the cast holds only if the anim resource is an
	 * animation-list drawable.
	 */
	public void startAnimation() {
		
		if(this.isSpeedingUp) {
			
			imageView.setBackgroundResource(R.anim.speedo_speed_up);
			AnimationDrawable frameAnimation = 
					(AnimationDrawable) imageView.getBackground();
			frameAnimation.start();
		}
		else {
			
			imageView.setBackgroundResource(R.anim.speedo_slow_down);
			AnimationDrawable frameAnimation = 
					(AnimationDrawable) imageView.getBackground();
			frameAnimation.start();
		}
	}
	
	/**
	 * Runs on both gaining and losing focus, so each focus change reloads the background and
	 * starts the animation again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		ZMRKLog.d(LOG_TAG, "onWindowFocusChanged");
		startAnimation();
	}
}
