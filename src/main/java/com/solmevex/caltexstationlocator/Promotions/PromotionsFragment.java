/*
 * Shows a swipeable gallery of promotions, records a view count and analytics each time a
 * promotion is displayed, and offers a short share menu for the one on screen. The host passes in
 * the promotion list, the promotion to open on, the station it was opened from and whether to show
 * the alert checkbox through the setters. These values are read in onCreateView and
 * onActivityCreated, so they only take effect if set before those run. onCreateView wires the
 * views and registers the fragment with the host activity. onActivityCreated records the first
 * view, animates the alert container, binds the adapter and installs the selection listener, which
 * keeps selectedItemPosition current for sharing and getPromotionBeingShown.
 */
package com.solmevex.caltexstationlocator.Promotions;

import Analytic.AnalyticController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Device;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKImageManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PromotionsFragment extends Fragment implements PromotionAdapterDelegate{
	
    public static final String LOG_TAG = "PromotionsFragment";

    private MainActivity parentActivity;
	private RelativeLayout promotionAlertContainer;
	private RelativeLayout promotionContainer;
	private CheckBox promotionCheckBox;
	private List<Promotion>listPromotion;
	private SwipeInterceptingGallery gallery;
	private Promotion promotionToShow = null;
	private boolean willShowPromotionAlertCheckBox;
	private Station stationOpennedFrom;
	/**
	 * -1 means the gallery has not reported a selection yet; onShareButtonClick and
	 * getPromotionBeingShown then fall back to the index of promotionToShow.
	 */
	private int selectedItemPosition = -1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.promotion_fragment, container, false);
        
        // The cast requires the host to be MainActivity; the reference is kept because the
        // checkbox listener and the share dialog need it later.
        parentActivity = (MainActivity) getActivity();
        

        // Marks the host as showing the promotion sub-page with this fragment as its middle
        // fragment, so host-level actions such as share are routed here.
        setParentActivityPage();
        

        promotionAlertContainer = (RelativeLayout) view.findViewById(R.id.promotion_alert_container);
        promotionCheckBox = (CheckBox) view.findViewById(R.id.promotionCheckBox);

        gallery = (SwipeInterceptingGallery) view.findViewById(R.id.promotion_gallery);
        promotionContainer = (RelativeLayout) view.findViewById(R.id.promotion_container);

        // Station-level analytics are logged only when the screen was opened from a station.
        if(stationOpennedFrom != null)
        	AnalyticController.addAnalyticsStationPromoView(stationOpennedFrom.getStationID());
        
        parentActivity.pushMiddleViewUp();
        
        parentActivity.removeSplashScreen();
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	
    	Device currentDevice = DatabaseController.getDeviceObject();
    	// The first display counts as one promotion view on the device record, which is then
    	// written back through the shared data manager.
    	currentDevice.setPromosViewed(currentDevice.getPromosViewed() + 1);
    	
    	ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
    	coreDataManager.updateEntity("Device", currentDevice);
    	
    	AnalyticController.addAnalyticsPromotionDetail();
    	

		// Marks the promotion that appears first as viewed: promotionToShow if one was given,
		// otherwise the first list entry. A null or empty list records nothing here.
		if(promotionToShow != null){
            promotionToShow.setHasViewed(1);
            coreDataManager.updateEntity("Promotion", promotionToShow);
        	AnalyticController.addAnalyticsPromoView(promotionToShow.getPromotionID());
        }
		else if(listPromotion != null && listPromotion.size() > 0){
			Promotion promo = listPromotion.get(0);
			promo.setHasViewed(1);
			coreDataManager.updateEntity("Promotion", promo);
        	AnalyticController.addAnalyticsPromoView(promo.getPromotionID());
		} 
    	
        // With the checkbox wanted, the container slides 20 pixels down into place over 500 ms;
        // otherwise the reverse slide moves it up.
        if(willShowPromotionAlertCheckBox ){
            promotionAlertContainer.setVisibility(View.VISIBLE);
            
            TranslateAnimation slide = new TranslateAnimation(0, 0, -20, 0);
            slide.setDuration(500);
            promotionAlertContainer.startAnimation(slide);
            
            // Stores "1" or "0" under allow_promotion_alert whenever the box changes.
            promotionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,
		                boolean isChecked) {
		    	
		    	String checkString = "0";
		    	if(isChecked)
		    		checkString = "1";
		    	
		    	ApplicationVariables.StoreVariable(parentActivity, "allow_promotion_alert", checkString);
		    	
		    }

		    });
            
            // A missing (empty) stored value counts as allowed, so the box defaults to checked.
            // Because the listener is already attached, this setChecked writes the value back
            // whenever it changes the box's state.
            String allowString = ApplicationVariables.RetrieveVariable(parentActivity, "allow_promotion_alert");
            
            if(allowString.equals("") || allowString.equals("1"))
            	promotionCheckBox.setChecked(true);
            else
            	promotionCheckBox.setChecked(false);
            
        } else{
           TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -20);
           slide.setDuration(500);
           promotionAlertContainer.startAnimation(slide);
        }
        
    	
    	PromotionAdapter adapter = new PromotionAdapter(parentActivity, listPromotion, this);
        gallery.setAdapter(adapter);

    	// Opens the gallery on promotionToShow when it is in the list; otherwise the adapter's
    	// default position stays.
    	int index = listPromotion.indexOf(promotionToShow);
    	if(index != -1) {
    		gallery.setSelection(index, true);
    	}

        // Each selection repeats the view bookkeeping from onActivityCreated for the selected
        // promotion. It also saves the position, which share and getPromotionBeingShown read.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View itemView,
	                int pos, long id) {
	        	ZMRKLog.d(LOG_TAG, "onItemSelected pos = " + pos);
	        	PromotionsFragment.this.selectedItemPosition = pos;
	        	Promotion promo = listPromotion.get(pos);
	        	AnalyticController.addAnalyticsPromotionDetail();
	        	AnalyticController.addAnalyticsPromoView(promo.getPromotionID());
	        	if(stationOpennedFrom != null)
		        	AnalyticController.addAnalyticsStationPromoView(stationOpennedFrom.getStationID());

	        	Device currentDevice = DatabaseController.getDeviceObject();
	        	currentDevice.setPromosViewed(currentDevice.getPromosViewed() + 1);
	        	
	        	ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
	        	coreDataManager.updateEntity("Device", currentDevice);
	        	
	        	promo.setHasViewed(1);
				coreDataManager.updateEntity("Promotion", promo);
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
    	});
        
    }
    
    /**
     * Builds an ACTION_SEND intent with the promotion name as text and, when cached, the thumbnail
     * file as the stream. It keeps only recognised target apps and lists them in a dialog instead
     * of the system chooser.
     */
    public void onShareButtonClick(){
    	
    	final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	
    	// Without a reported selection, the promotion the screen was opened on is used.
    	if(selectedItemPosition == -1) {
    		selectedItemPosition = listPromotion.indexOf(promotionToShow);
    	}
    	final Promotion promotion = listPromotion.get(selectedItemPosition);
    	ZMRKLog.d(LOG_TAG, "Promotion name =  " +  promotion.getPromotionName());
    	
    	sharingIntent.setType("image/*");
    	final String shareBody = promotion.getPromotionName();
    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
    	
    	final String promotionThumbnailURL = promotion.getPromotionThumbnail();
    	ZMRKImageManager imageManager = ZMRKImageManager.getShareInstance();
    	File f = imageManager.getFileForImageName(promotionThumbnailURL);
    	if(f != null) {
    		ZMRKLog.d(LOG_TAG, "f != null");
    		if (f.exists()) {

    			ZMRKLog.d(LOG_TAG, "f exists");

                // The cached file is made readable and writable by everyone so the receiving app
                // can open it through the plain file Uri.
                f.setReadable(true, false);
                f.setWritable(true, false);
                Uri uri = Uri.fromFile(f);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } 
    	} else  {
    		ZMRKLog.d(LOG_TAG, "f = null");
    	}
    	
    	
    	PackageManager pm = parentActivity.getPackageManager();
    	final List<ResolveInfo> matches = pm.queryIntentActivities(sharingIntent, 0);
    	
    	final List<ResolveInfo>listFilteredMatch = new ArrayList<ResolveInfo>();
    	final List<String>listSharingMediaName = new ArrayList<String>();
    	
    	
    	ResolveInfo gmailResolveInfo = null;
        ResolveInfo emailResolveInfo = null;
        ResolveInfo facebookResolveInfo = null;
        ResolveInfo twitterResolveInfo = null;
        
    	// Each category holds at most one entry: a later matching activity overwrites an earlier
    	// one. One activity name can fill several categories if it contains several of the
    	// substrings.
    	for (ResolveInfo info : matches) {
            String infoName = info.activityInfo.name;
            if(infoName.contains("google") && infoName.contains("gm"))
            	gmailResolveInfo = info;
            if(infoName.contains("email"))
            	emailResolveInfo = info;
            if(infoName.contains("twitter"))
            	twitterResolveInfo = info;
            if(infoName.contains("facebook"))
            	facebookResolveInfo = info;
        }
        // Dialog order is fixed as Gmail, Email, Facebook, Twitter whatever the scan order was.
        // The two lists grow together, so a dialog item index maps straight back to its
        // ResolveInfo.
        if(gmailResolveInfo != null) {
        	listFilteredMatch.add(gmailResolveInfo);
        	listSharingMediaName.add("Gmail");
        }
        
        if(emailResolveInfo != null) {
        	listFilteredMatch.add(emailResolveInfo);
        	listSharingMediaName.add("Email");
        }
        
        if(facebookResolveInfo != null) {
        	listFilteredMatch.add(facebookResolveInfo);
        	listSharingMediaName.add("Facebook");
        }
        
        if(twitterResolveInfo != null) {
        	listFilteredMatch.add(twitterResolveInfo);
        	listSharingMediaName.add("Twitter");
        }
        
        // When no recognised app matched, no dialog is shown and nothing is shared.
        if (listFilteredMatch.size() > 0) {
        	ZMRKLog.d(LOG_TAG, "Create alert dialog");
        	 AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        	    builder.setTitle("Share");
 
        	    
        	    String []arrString = new String[listSharingMediaName.size()];
        	    for(int i = 0; i < listSharingMediaName.size(); i++) {
        	    	String sharingString = listSharingMediaName.get(i);
        	    	arrString[i] =  sharingString;
        	    }
        	    
        	    builder.setItems(arrString, new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int item) {
        	        	ResolveInfo info = listFilteredMatch.get(item);
      					String infoName =   info.activityInfo.name;
        				
    					// Names containing "google" or "email" count as email shares, and
    					// "twitter" counts only without "facebook". A "facebook" choice logs no
    					// share analytics here.
    					if(infoName.contains("google") || infoName.contains("email")) 
    						AnalyticController.addAnalyticsShareEmail();
    					else if(!infoName.contains("facebook") && infoName.contains("twitter")) 
    						AnalyticController.addAnalyticsShareTwitter();
        				
    					
    					// "facebook" targets skip the intent and go through the host's own
    					// auth-and-post flow, with the promotion name as title and the thumbnail
    					// URL as picture.
    					if(infoName.contains("facebook")) {
    						
   
	    					final String fName = promotion.getPromotionName();
	    					final String caption = " ";
	    					final String description = null;
	    					final String link = null;
	    					final String picture = promotionThumbnailURL;
    						
    						
   			    			parentActivity.fbAuthAndPost(fName, caption, description, link, picture);
   			    			
	    				} else if(infoName.contains("google")){
	    					// "google" targets get a fresh text/html intent whose body is the name
	    					// followed on a new line by the thumbnail URL, with no image stream
	    					// attached.
	    					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    					sharingIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	    					sharingIntent.setType("text/html");
	    					
	    					String shareBody = promotion.getPromotionName();
	    					
	    					shareBody += "\n" + promotion.getPromotionThumbnail();
	    					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	    		            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    		            startActivity(sharingIntent);
	    					
	    				} else{
	    					// All other targets reuse the prepared intent, including the image
	    					// stream when one was attached, pinned to the chosen activity.
	    					sharingIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	      		            startActivity(sharingIntent);
	    				}
        	        }
        	    });
        	    // create and show the alert dialog
        	    AlertDialog dialog = builder.create();
        	    dialog.show();
        }        
    }
    
    public void setParentActivityPage(){
		//Indicate that Promotion is currently shown
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.PROMOTION_VIEW;
		parentActivity.currentMiddleFragment = this;
    }
    
    

    
    public void setListPromotion( List<Promotion>listPromotion){
    	this.listPromotion = listPromotion;
    }
    
    public void setPromotionToShow(Promotion promotion){
    	this.promotionToShow = promotion;
    }
    
    public void setWillShowPromotionAlertCheckbox(boolean willShowPromotionAlertCheckBox){
    	this.willShowPromotionAlertCheckBox = willShowPromotionAlertCheckBox;
    }
    
    @Override
    public void onDestroyView(){
    	super.onDestroyView();
    	
    	MainActivity parentActivity = (MainActivity) getActivity();
		parentActivity.bottomContainer.setVisibility(View.VISIBLE);

    }

	@Override
	public void onItemTouch() {
		ZMRKLog.d(LOG_TAG, "on Item Touch");
		// Touching any gallery item hides the alert container, and nothing in this fragment shows
		// it again until onActivityCreated runs.
		promotionAlertContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Uses the same -1 fallback as sharing and caches the result in selectedItemPosition. Returns
	 * null when the list is null or the position is past its end.
	 */
	public Promotion getPromotionBeingShown(){
		if(selectedItemPosition == -1){
			selectedItemPosition = listPromotion.indexOf(promotionToShow);
		}
		Promotion selectedPromotion = null;
		if(listPromotion != null && listPromotion.size() > selectedItemPosition)
			selectedPromotion = listPromotion.get(selectedItemPosition);
		
		return selectedPromotion;
	}
	
	public void setStationOpennedFrom(Station station){
		this.stationOpennedFrom = station;
	}

}
