/*
 * A borderless dialog with a transparent window background that shows a single text from the
 * alert_in_app layout and closes when the user touches outside it. Callers store the text with
 * setText before the dialog is first shown, because onCreate copies it into the TextView only
 * once; a later setText changes the field but not what is on screen.
 */
package com.solmevex.caltexstationlocator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlertInAppDialog extends Dialog {
	public static final String LOG_TAG = "AlertInAppDialog";
	public static final int SPEEDO_ALERT_DIALOG_ID = 3424354;
	
	Context context;
	RelativeLayout container;
	TextView textview;
	
	private String text;

	public AlertInAppDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AlertInAppDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // Android requires window features to be requested before setContentView, so this must
	     // stay ahead of the content being set below.
	     this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	     container = (RelativeLayout) layoutInflater.inflate( R.layout.alert_in_app, null );
	     textview = (TextView) container.findViewById(R.id.alert_in_app_textview);
	     // If setText was never called, text is null here.
	     textview.setText( text );
	     
	     setContentView(container );
	     getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	     this.setCanceledOnTouchOutside(true);
	}

}
