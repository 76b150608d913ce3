/*
 * A search field widget that switches between a contracted state, showing the search icon and a
 * margined text field, and an expanded state that can show clear and cancel buttons. The status
 * field records the state. Focus, click and button listeners set it, call updateSearchBar to lay
 * out the child views for it, and report the change to an optional ZMRKSearchBarDelegate. Only the
 * (Context, AttributeSet) constructor inflates the search_bar layout and wires these listeners;
 * the other two constructors leave the child views unset. The shouldShow flags are read only by
 * updateSearchBar, so changing them takes effect at its next call.
 */
package com.solmevex.caltexstationlocator.SearchBar;

import Analytic.AnalyticController;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

public class ZMRKSearchBar extends RelativeLayout {

	private static final String LOG_TAG = "ZMRKSearchBar";
	
    public enum SEARCH_BAR_STATUS {
    	
    	SEARCH_BAR_STATUS_CONTRACT,
    	SEARCH_BAR_STATUS_EXPAND,
    }
    
    // Default status is contract
	private SEARCH_BAR_STATUS status = SEARCH_BAR_STATUS.SEARCH_BAR_STATUS_CONTRACT;
	private EditText editText;
	private Button xButton;
	private Button cancelButton;
	private ImageView searchIcon;
	private Context context;
	/**
	 * Like shouldShowCancelButton, this is read only when the bar is expanded; the contracted
	 * layout hides both buttons regardless.
	 */
	private boolean shouldShowXButton = true;
	private boolean shouldShowCancelButton = true;
	/**
	 * Applies only in the expanded state; the contracted layout always shows the icon.
	 */
	private boolean shouldShowSearchIcon = false;
	private boolean shouldAnimate = false;
	/**
	 * When the bar contracts, these dp values are converted with
	 * Utility.getPixelForDpBasedOnScreenWidth, not dpToPixel; expanding sets both margins to 0.
	 */
	private int editTextContractMarginLeft = 5; // DP
	private int editTextContractMarginRight = 5; // DP
	private ZMRKSearchBarDelegate delegate = null;
	/**
	 * Gates onTextChange. It is set on the field's first focus or click, so text set in code
	 * before the user touches the field is not reported.
	 */
	private boolean userHasClicked = false;
	
    /**
     * Only calls the superclass: nothing is inflated, so the child view fields stay null.
     */
    public ZMRKSearchBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }
	
    public ZMRKSearchBar(Context context, AttributeSet attrs) {

        super(context, attrs);  
        
        ZMRKLog.d(LOG_TAG, "Constructor");
        
        this.context = context;
        
        LayoutInflater inflater = 
            		(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Attaches the layout's views directly under this RelativeLayout, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.search_bar, this);
        
        editText = (EditText)findViewById(R.id.searchbar_edittext);
        xButton = (Button)findViewById(R.id.searchbar_clear_button);
        cancelButton = (Button)findViewById(R.id.searchbar_cancel_button);
        searchIcon = (ImageView)findViewById(R.id.searchbar_search_icon);
        
        final Context ct = context;
        
        // On gaining focus, this marks the user interaction, expands the bar, records a search in
        // analytics and opens the soft keyboard. It then lays out the expanded view before telling
        // the delegate. Losing focus only hides the cursor and does not contract the bar.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus) {
					
					userHasClicked = true;
					
					status = SEARCH_BAR_STATUS.SEARCH_BAR_STATUS_EXPAND;
					AnalyticController.addAnalyticSearch();
					
		        	InputMethodManager in = (InputMethodManager)ct.getSystemService(Context.INPUT_METHOD_SERVICE);  
		        	in.showSoftInput(editText, 0);
		        	updateSearchBar();
		        	
		        	

		            // Notify delegate for search bar expand
		            if(delegate != null) {
		            	
		            	delegate.onSearchBarExpand(ZMRKSearchBar.this);
		            }
		            
		        	editText.setCursorVisible(true);
				}
				else {

		        	editText.setCursorVisible(false);
				}
			}
		});
        
        // Does the same expansion as gaining focus, but without the analytics call or showing the
        // keyboard.
        editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				userHasClicked = true;
				
				status = SEARCH_BAR_STATUS.SEARCH_BAR_STATUS_EXPAND;
				updateSearchBar();
				
	            // Notify delegate for search bar expand
	            if(delegate != null) {
	            	
	            	delegate.onSearchBarExpand(ZMRKSearchBar.this);
	            }
	            
	        	editText.setCursorVisible(true);
			}
		});
        
        // Acts only on a real Enter key event. Editor action callbacks that arrive with a null
        // event return false, so the keyboard is not hidden here and onFinishTyping is not sent.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        ZMRKLog.d(LOG_TAG, "User enter");
		    	boolean handled = false;
		        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	
	        	    InputMethodManager in = (InputMethodManager)ct.getSystemService(Context.INPUT_METHOD_SERVICE);  
	        	    in.hideSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        	    // Notify Delegate
	                if(delegate != null) {
	                	
	                	delegate.onFinishTyping(ZMRKSearchBar.this);
	                }
	
	        	    handled = true;
		        }
		        return handled;
		    }
		});
        
        editText.addTextChangedListener(new TextWatcher() {
			
        	// Carries the result of onTextChanged over to afterTextChanged for the same edit.
        	boolean textChanged = false;
        	String oldText = "";
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// An edit at offset 0 that removes nothing and inserts nothing counts as no
				// change. For example, setText("") on an empty field gives start 0, before 0,
				// count 0, so no onTextChange is sent. On the text "abc" it gives before 3, count
				// 0, so the delegate is notified once userHasClicked is true.
				if(start == 0 && before == 0 && count == 0) {
					
					textChanged = false;
				}
				else {
					
					textChanged = true;
				}
				
	        	ZMRKLog.d(LOG_TAG, "On text changed s = " + s + " start = " + start + " before = " + before + " count = " + count);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

	        	// Notify delegate for text change event
	            if(delegate != null && textChanged && userHasClicked) {
	            	
	            	delegate.onTextChange(ZMRKSearchBar.this);
	            }
			}
		});
        
        // Status changes first so that updateSearchBar lays out the contracted state. Then the
        // keyboard is hidden and the text is cleared, which can raise onTextChange before
        // onSearchBarContract. The delegate is told last.
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	

        		status = SEARCH_BAR_STATUS.SEARCH_BAR_STATUS_CONTRACT;
	        	InputMethodManager in = (InputMethodManager)ct.getSystemService(Context.INPUT_METHOD_SERVICE);  
	        	in.hideSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        	editText.setText("");
	            updateSearchBar();
	            // Notify delegate for cancel button click
	            if(delegate != null) {
	            	
	            	delegate.onSearchBarContract(ZMRKSearchBar.this);
	            }
            }
        });
        
        cancelButton.setOnTouchListener(new ViewHighlighterOnTouchListener(cancelButton));
        
        // Clears the text without changing status. The delegate may get onTextChange from the
        // clear before onSearchBarClear.
        xButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	

            	editText.setText("");
	            // Notify delegate for clear event
	            if(delegate != null) {
	            	
	            	delegate.onSearchBarClear(ZMRKSearchBar.this);
	            }
            }
        });

        
        // Set default status
        status = SEARCH_BAR_STATUS.SEARCH_BAR_STATUS_CONTRACT;
        // Applies the contracted layout once all child views are found, matching the default
        // status.
        updateSearchBar();
    }
    
    /**
     * Inflates nothing; storing the context is its only setup.
     */
    public ZMRKSearchBar(Context context) {
    	
        super(context);
        this.context = context;
    }

    
    public void setShouldShowXButton(boolean shouldShow) {
    	
    	shouldShowXButton = shouldShow;
    }
    
    public void setShouldShowCancelButton(boolean shouldShow) {
    	
    	shouldShowCancelButton = shouldShow;
    }
    
    public void setShouldShowSearchIcon(boolean shouldShow) {
    	
    	shouldShowSearchIcon = shouldShow;
    }
    
    public void setShouldAnimate(boolean shouldAnimate) {
    	
    	this.shouldAnimate = shouldAnimate;
    }
    
    /**
     * Passing null stops all notifications, since each listener checks for null before calling.
     */
    public void setDelegate(ZMRKSearchBarDelegate delegate) {
    	
    	this.delegate = delegate;
    }

    /**
     * Returns the live field, so callers can read the query or set text. Such text reaches
     * onTextChange only after userHasClicked is true, and only when the edit is not
     * empty-for-empty.
     */
    public EditText getEditText() {
    	 
    	return editText;
    }
    
    /**
     * Sets visibility, padding and margins for the current status. It needs the inflated child
     * views, so it only works on a bar built with the (Context, AttributeSet) constructor.
     */
    public void updateSearchBar() {
    	
    	if(status == SEARCH_BAR_STATUS.SEARCH_BAR_STATUS_CONTRACT) {
    		

    		xButton.setVisibility(View.GONE);
    		cancelButton.setVisibility(View.GONE);
    		searchIcon.setVisibility(View.VISIBLE);
    		// Contracted: the text starts 30dp in from the field's left edge while the search icon
    		// is shown.
    		int leftPaddingDP = 30;
    		int leftPaddingPixel = Utility.dpToPixel(context, leftPaddingDP);
    		editText.setPadding(leftPaddingPixel, 0, 0, 0);
    		int leftMarginInPixel = Utility.getPixelForDpBasedOnScreenWidth(context, editTextContractMarginLeft);
    		int rightMarginInPixel = Utility.getPixelForDpBasedOnScreenWidth(context, editTextContractMarginRight);
    		Utility.setLeftMarginForView(editText, leftMarginInPixel);
    		Utility.setRightMarginForView(editText, rightMarginInPixel);
    	}
    	else if(status == SEARCH_BAR_STATUS.SEARCH_BAR_STATUS_EXPAND) {
    		

    		// Expanded: the margins set when contracted are cleared.
    		Utility.setLeftMarginForView(editText, 0);
    		Utility.setRightMarginForView(editText, 0);
    		
    		if(shouldShowXButton) {
    			
        		xButton.setVisibility(View.VISIBLE);
        		// With the X button shown, the text gets 10dp of left padding and 30dp of right
        		// padding, leaving the last 30dp at the right free of text.
        		int leftPaddingDP = 10;
        		int leftPaddingPixel = Utility.dpToPixel(context, leftPaddingDP);
        		int rightPaddingDP = 30;
        		int rightPaddingPixel = Utility.dpToPixel(context, rightPaddingDP);
        		editText.setPadding(leftPaddingPixel, 0, rightPaddingPixel, 0);
    		}
    		else {

        		xButton.setVisibility(View.GONE);
        		// This padding is 5 raw pixels, not dp, so its physical width varies with screen
        		// density.
        		editText.setPadding(5, 0, 0, 0);
    		}
    		
    		if(shouldShowCancelButton) {
    			
    			cancelButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			
    			cancelButton.setVisibility(View.GONE);
    		}
    		// Defaults to false, so an expanded bar hides the icon unless
    		// setShouldShowSearchIcon(true) was called.
    		if(shouldShowSearchIcon) {
    			
    			searchIcon.setVisibility(View.VISIBLE);
    		}
    		else {
    			
    			searchIcon.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * Lets a caller hide the cursor; the focus and click listeners turn it back on.
     */
    public void setCursorVisible(boolean visible) {
    	
    	editText.setCursorVisible(visible);
    }
    
}
