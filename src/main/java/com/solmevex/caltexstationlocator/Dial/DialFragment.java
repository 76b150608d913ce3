/*
 * Horizontal dial of five menu items, shown in a ZMRKGallery, that reports the chosen position to
 * a DialFragmentDelegate and plays a click sound. Touch handling records the selected position on
 * ACTION_DOWN and on ACTION_UP. ACTION_UP tells the gallery whether a fling may move and calls
 * selectItemWhenTouchUp to notify the delegate. onItemSelected is ignored while a finger is down.
 * Selections made through switchToDialPosition are marked with selectedFromProgram, so they only
 * clear that flag and don't notify. finishSetUpUI keeps sounds from playing before setupUI
 * completes.
 */
package com.solmevex.caltexstationlocator.Dial;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solmevex.caltexstationlocator.R;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.util.ArrayList;
import java.util.List;

public class DialFragment extends Fragment{
    public static final String LOG_CAT = "DialFragment";
    
	/**
	 * These positions match the order that getDrawablesList adds images and tags, so the two must
	 * be changed together.
	 */
	public static final int FAVORITE_DIAL_POSITION = 0;
	public static final int AMENITIES_DIAL_POSITION = 1;
	public static final int NEARBY_DIAL_POSITION = 2;
	public static final int FUELS_DIAL_POSITION = 3;
	public static final int SETTINGS_DIAL_POSITION = 4;

	public boolean onTouchDown = false;
	
	
	private GalleryImageAdapter galImageAdapter;
	private ZMRKGallery gallery;
	
	private List<Drawable> drawables;
	private List<String> tags;
	
	/**
	 * The dial opens on Nearby, position 2.
	 */
	private int selectedImagePosition = NEARBY_DIAL_POSITION;
	
	private DialFragmentDelegate delegate = null;
	/**
	 * It starts as true, so the first selection event that is not caused by touch only clears the
	 * flag and does not call the delegate.
	 */
	public boolean selectedFromProgram = true;
	
	public int lastItemSelected = -1;
	
	/**
	 * Releases each click sound's player once it has played.
	 */
	private final MediaPlayer.OnCompletionListener releaseWhenPlayed = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
        View view = inflater.inflate(R.layout.dial_fragment, container, false);
        
        //prepare layout img
        getDrawablesList();
        
        setupUI(view);
        
        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    private void setupUI(View view) {
    	gallery = (ZMRKGallery) view.findViewById(R.id.dial_gallery);
    	
    	//onItemSelected: called after touch up, called when user press an item
    	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    			ZMRKLog.d(LOG_CAT, "onItemSelected. Pos = " + pos);
    			DialFragment.this.selectedImagePosition = pos;
        		// Events that arrive while a finger is down are skipped, and the touch-up path
        		// reports the result instead.
        		if (!onTouchDown) {
        			ZMRKLog.d(LOG_CAT, "onTouchDown = false");
        			ZMRKLog.d(LOG_CAT, "selectedFromProgram = " + selectedFromProgram);
        			
        			if (!selectedFromProgram) { //not use switchToDialPosition
        				// The delegate is notified only when no item was clicked since the last
        				// ACTION_DOWN, or when the clicked item is the one now selected.
        				if (lastItemClicked == -1 || lastItemClicked == pos) {
							if (finishSetUpUI) {
								ZMRKLog.d(LOG_CAT, "Play sound");
			        			MediaPlayer mp = MediaPlayer.create(DialFragment.this.getActivity(), R.raw.dialclick);
			        			mp.setOnCompletionListener(releaseWhenPlayed);
			            		mp.start();
							}
    	        			if (delegate != null) delegate.onDialItemSelected(selectedImagePosition);
    	        			
    	        			
        				} 
    	        		
        			} else {
        				// A selection made by switchToDialPosition is absorbed here, so the
        				// delegate is not told about a change it asked for itself.
        				selectedFromProgram = false;
        			}
        			
        		}
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
    	});
    	
    	gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onTouchDown = true;
					// Each new touch clears the last click, so a click from an earlier gesture
					// can't block the check in onItemSelected.
					lastItemClicked = -1;
					downPos = gallery.getSelectedItemPosition();
					ZMRKLog.d(LOG_CAT, "ACTION_DOWN. downPos = " + downPos);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTouchDown = false;
					upPos = gallery.getSelectedItemPosition();
					ZMRKLog.d(LOG_CAT, "ACTION_UP. upPos = " + upPos);
					
					float rawX = event.getRawX();
					float rawY = event.getRawY();
					int width = v.getWidth();
					
					ZMRKLog.d(LOG_CAT, "rawX = " + rawX + " rawY = " + rawY + " width = " + width);
					
					// When the finger lifts on the item it pressed, for example down 2 and up 2,
					// the gallery may fling; if the item changed, for example down 2 and up 3, it
					// may not.
					if (downPos == upPos) {
						gallery.flingShouldMove = true;
					} else {
						gallery.flingShouldMove = false;
					}
					
					selectItemWhenTouchUp();
					
				}
				
				return false;
			}
		});
    	
    	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				ZMRKLog.d(LOG_CAT, "onItemClick pos = " + pos);
				lastItemClicked = pos;
			}
        	
        });
    	galImageAdapter = new GalleryImageAdapter(getActivity(), drawables, tags);
    	gallery.setAdapter(galImageAdapter);
        
        if(drawables.size() > 0)
        {
        	gallery.setSelection(selectedImagePosition, false);
        }
        
        finishSetUpUI = true;
    }
    
    boolean finishSetUpUI = false;
    int downPos = 0;
    int upPos = 0;
    public int lastItemClicked = -1;
    
    
    /**
     * The delegate always gets the gallery's position at touch-up. The click sounds only when the
     * selection changed during the touch, for example 2 to 3, and never before setup has finished.
     */
    public void selectItemWhenTouchUp() {
    	int pos = gallery.getSelectedItemPosition();
    	
    	ZMRKLog.d(LOG_CAT, "selectItemWhenTouchUp pos = " + pos + " uppos = " + upPos);
    	
    	if (finishSetUpUI) {
    		if (downPos != upPos) {
    			ZMRKLog.d(LOG_CAT, "Play sound");
	            MediaPlayer mp = MediaPlayer.create(DialFragment.this.getActivity(), R.raw.dialclick);
	            mp.setOnCompletionListener(releaseWhenPlayed);
	            mp.start();
            }
		}
    	
    	
    	if(delegate != null)
    		delegate.onDialItemSelected(pos);
    }
    
    /**
     * The position is stored even when the gallery can't move yet, so a later setupUI call starts
     * on it. For example, calling it with 3 while the dial is on 2 sets the flag and moves the
     * gallery, and the resulting onItemSelected(3) clears the flag without calling the delegate.
     */
    public void switchToDialPosition(int pos)
    {
    	ZMRKLog.d(LOG_CAT, "switchToDialPosition " + pos);
    	this.selectedImagePosition = pos;
    	if((gallery != null) && (pos != gallery.getSelectedItemPosition()) && (drawables != null) && (drawables.size() > 0) && (finishSetUpUI))
    	{
    		selectedFromProgram = true;
    		if(gallery != null)
    		{
    			gallery.setSelection(selectedImagePosition, false);
    		}
    			
    	}
    }
    
    public void setDelegate(DialFragmentDelegate delegate)
    {
    	this.delegate = delegate;
    }
    
    
	/**
	 * The images and labels are added in matching order, and GalleryImageAdapter pairs them by
	 * index.
	 */
	private void getDrawablesList()
	{
		this.drawables = new ArrayList<Drawable>();
		this.drawables.add(getResources().getDrawable(R.drawable.dialfavourites)); 
		this.drawables.add(getResources().getDrawable(R.drawable.dialamenities)); 
		this.drawables.add(getResources().getDrawable(R.drawable.dialstations)); 
		this.drawables.add(getResources().getDrawable(R.drawable.dialfuels)); 
		this.drawables.add(getResources().getDrawable(R.drawable.dialsettings));
		
		this.tags = new ArrayList<String>();
		tags.add("Favourites");
		tags.add("Amenities");
		tags.add("Nearby");
		tags.add("Fuel Types");
		tags.add("Settings");
	}
}
