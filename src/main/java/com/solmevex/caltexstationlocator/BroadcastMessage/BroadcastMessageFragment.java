/*
 * Shows a broadcast message as text, as a web page, or both, picking one of three layouts from
 * which of the message and URL strings are non-empty. setBraodData must run before the view is
 * created, because onCreateView inflates by layoutType and onActivityCreated fills the text view
 * or sets up and loads the web view for that same layout. Once attached it registers itself as the
 * activity's current middle fragment and removes the splash screen. When its view is destroyed it
 * shows the activity's bottom container again. The options menu and goBack drive the web view's
 * history.
 */
package com.solmevex.caltexstationlocator.BroadcastMessage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;

public class BroadcastMessageFragment extends Fragment {
	
	MainActivity parentActivity;
	
	private String messageStr;
	private String urlStr;
	private TextView messageTextView;
	private WebView webview;

	/**
	 * 1 means message and web page, 2 means message only, 3 means web page only; it stays 0 when
	 * both strings are empty.
	 */
	private int layoutType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// This is the layout used when layoutType is 0; types 1 to 3 replace it below.
		View view = inflater.inflate(R.layout.bradcast_fragment, container, false);
		setHasOptionsMenu(true);
		
		if(layoutType == 1)
		{
			view = inflater.inflate(R.layout.broadcast_both_fragment, container, false);
		}
		else if(layoutType == 2)
		{
			view = inflater.inflate(R.layout.bradcast_fragment, container, false);
		}
		else if(layoutType == 3)
		{
			view = inflater.inflate(R.layout.broadcast_webview_fragment, container, false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views below are found through the activity rather than this fragment's own view, so they
		// must already be attached to the activity.
		parentActivity  = (MainActivity)getActivity();
    	Activity activity = getActivity();
		
		setParentActivityPage();
		
		// Layouts 1 and 3 both hold a web view; only layout 1 also holds the message text. When
		// layoutType is 0, neither branch runs and nothing is filled in.
		if (layoutType  == 1 || layoutType  == 3)
		{
			if(layoutType  == 1)
			{
				messageTextView = (TextView) activity.findViewById(R.id.messageTextView);
				messageTextView.setText(messageStr);
			}
			
			// init webview
			webview = (WebView)activity.findViewById(R.id.broadcast_webview);
			webview.getSettings().setLoadWithOverviewMode(true);  
			WebSettings webSettings = webview.getSettings();
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setBuiltInZoomControls(true);
		    webSettings.setUseWideViewPort(true);
	
			// set webview client
			webview.setWebViewClient(new WebViewClient() {
				
				  @Override
				  public boolean shouldOverrideUrlLoading(WebView view, String url) {
					    view.loadUrl(url);
					    return true;
				  }
	
			});

			// keep focus on the webview when it is touched
			webview.requestFocus(View.FOCUS_DOWN);
			webview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					// Returning false lets the web view still handle the touch itself; the
					// listener only makes sure the view takes focus, which text fields in the page
					// need for input.
					return false;
				}

			});
	
	
			// load the webview
			webview.loadUrl(urlStr);
		}
		else if (layoutType  == 2)
		{
			messageTextView = (TextView) activity.findViewById(R.id.messageTextView);
			messageTextView.setText(messageStr);
		}

		// The splash screen is removed for every layout type, including 0.
		parentActivity.removeSplashScreen();
		
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	
		MainActivity parentActivity = (MainActivity) getActivity();
		
		// Reset bottom fragment
		parentActivity.bottomContainer.setVisibility(View.VISIBLE);
	}


	public void setParentActivityPage()
	{
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.BROADCAST_VIEW;
		parentActivity.currentMiddleFragment = this;
	}

	public void setBraodData(String message, String url)
	{
		messageStr = message;
		urlStr = url;

		// determine layout
		if (messageStr.length() > 0 && urlStr.length() > 0)
			layoutType = 1;
		else if (messageStr.length() > 0 && urlStr.length() == 0)
			layoutType = 2;
		else if (messageStr.length() == 0 && urlStr.length() > 0)
			layoutType = 3;
}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    menu.add("Forward")
	    	.setIcon(R.drawable.forward);
	    menu.add("Refresh")
    		.setIcon(R.drawable.refresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    String selectedItem = item.getTitle().toString();
	    
	    // message-only layout has no webview
	    if (webview == null) {
	    	return true;
	    }
	    
	    if(selectedItem.equals("Forward")){
	        if (webview.canGoForward()) {
	        	webview.goForward();
	        }
	    }
	    else if(selectedItem.equals("Refresh")){
	    	  // The page reloads itself through JavaScript rather than through WebView.reload,
	    	  // which depends on JavaScript having been enabled above.
	    	  webview.loadUrl("javascript:window.location.reload( true )");
	    }
	    
	    return true;
		}
	
	/**
	 * Steps back through the web view's history while there is one; otherwise, and for the
	 * message-only layout, it closes the modal view through the activity.
	 */
	public void goBack()
	{
		if (webview != null && webview.canGoBack()) {
        	webview.goBack();
		}
		else
		{
			parentActivity.onModalViewFinished();
		}
	}
}
