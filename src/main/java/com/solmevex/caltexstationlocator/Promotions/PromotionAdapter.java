/*
 * Builds one full-screen-width gallery page per promotion, filling in its name, a body made of the
 * text plus terms, and a downloaded picture. Each call to getView inflates a fresh layout and
 * chooses the full image or the thumbnail through Utility.shouldShowPromotionImage. It then starts
 * an asynchronous download whose callbacks resize or hide the picture area. A successful download
 * also writes the URL back onto the promotion as its "old" value and saves it, and that value is
 * passed to the image view on later pages. Touches on a page are passed to the delegate.
 */
package com.solmevex.caltexstationlocator.Promotions;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageViewDelegate;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {
	
	public static final String LOG_TAG = "PromotionAdapter";
	
    private Activity    context;
    /**
     * Held by reference, not copied, so getCount follows the caller's list as it grows or shrinks.
     */
    private List<Promotion> listPromotion;
    /**
     * May be null, in which case touches are simply not reported.
     */
    private PromotionAdapterDelegate delegate;
    
    public PromotionAdapter( Activity context, List<Promotion> listPromotion, PromotionAdapterDelegate delegate )
    {
        this.context = context;
        this.listPromotion = listPromotion;
        this.delegate = delegate;
    }
    
    public int getCount()
    {
        return listPromotion.size();
    }
    
    public Object getItem(int position)
    {
        //not used
        return null;
    }
    
    public long getItemId(int position)
    {
        //not used
        return 0;
    }
    
    /**
     * convertView is ignored, so every call inflates and wires a new page and starts a new
     * download.
     */
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        
        final Promotion promotion = listPromotion.get( position );
        
        final String promotionName = promotion.getPromotionName();
        final String promotionBody = promotion.getPromotionBody();
        final String promotionImageURL = promotion.getPromotionImage();
        final String promotionThumbnailURL = promotion.getPromotionThumbnail();
        final String promotionTAndC = promotion.getPromotionTAndC();
        
        
        // Body and terms are joined with a newline when both are non-empty: body "Save 5c", terms
        // "Ends soon" gives "Save 5c\nEnds soon". With only one of them present, that one is used
        // alone. With neither, the text stays empty.
        String body = "";
        
        if( promotionBody!= null && promotionBody.length() > 0 )
        {
        	body = promotionBody;
        }
        
        if( promotionTAndC!= null && promotionTAndC.length() > 0 )
        {
        	if( body != null && body.length()!=0)
        	{
        		body += "\n" + promotionTAndC;
        	}
        	else
        	{
        		body = promotionTAndC;
        	}
        }
        
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's XML layout parameters, which is why they
        // are set explicitly below.
        RelativeLayout item = (RelativeLayout) mInflater.inflate(R.layout.promotion_item, null);
        
        final ZMRKAsyncDLImageView zmrkImageView = (ZMRKAsyncDLImageView) item.findViewById(R.id.promotion_zmrkimageview);
        final RelativeLayout promotionImageContainer = (RelativeLayout) item.findViewById( R.id.promotion_image_container );
        final TextView promotionNameTextView = (TextView) item.findViewById(R.id.promotion_body_promotion_name);
        final TextView promotionBodyTextView = (TextView) item.findViewById(R.id.promotion_body_promotion_detail);
        final RelativeLayout promotionContainer = (RelativeLayout) item.findViewById(R.id.promotion_container);
        
        promotionNameTextView.setText( promotionName );
        promotionBodyTextView.setText( body );
        
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Each page is exactly the display width, so the gallery shows one promotion at a time.
        item.setLayoutParams(new Gallery.LayoutParams(displaymetrics.widthPixels,Gallery.LayoutParams.FILL_PARENT));        
        
        // The decision is made again inside the download callback, so the URL saved there matches
        // the one chosen here. A stored old URL is passed on only when it is non-empty.
        if( Utility.shouldShowPromotionImage( promotion ) )
        {
        	zmrkImageView.setUrl( promotionImageURL );
        	
        	String oldPromotionImage = promotion.getPromotionImageOld();
        	
        	if( oldPromotionImage != null && oldPromotionImage.length() > 0 )
        		zmrkImageView.setOldUrl( oldPromotionImage );
        }
        else
        {
        	zmrkImageView.setUrl( promotionThumbnailURL );
        	
        	String oldPromotionThumbnail = promotion.getPromotionThumbnailOld();
        	
        	if( oldPromotionThumbnail != null && oldPromotionThumbnail.length() > 0 )
        		zmrkImageView.setOldUrl( oldPromotionThumbnail );
        }
        
        
        // The inner image view of the download widget is the one whose drawable is measured and
        // whose parent is resized.
        final ImageView imageView = zmrkImageView.imageView;
        
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				// Runs once: the page is inflated anew for every call, and a listener left in place
				// would stay on the window after the gallery drops the page.
				context.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
		        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				
				int draw_width = imageView.getDrawable().getIntrinsicWidth();
				int draw_height = imageView.getDrawable().getIntrinsicHeight();
				
				float scalePropWidth = displaymetrics.widthPixels/(float)draw_width;
				
		        float image_transformed_height = draw_height*scalePropWidth;
				
				// Returning true lets the pending draw pass go ahead.
				return true;
			}
        });
        
        // The delegate must be set before download() is called so that it receives the outcome.
        zmrkImageView.setDelegate( new ZMRKAsyncDLImageViewDelegate(){
			@Override
			public void handleImageDownloadOK( ZMRKAsyncDLImageView zmrkImageView ) {
				//Update imageview size
				ZMRKLog.d(LOG_TAG,"handleImageDownloadOK");
				
				// The height is applied to the layout parameters of the image view's parent, not
				// to the image view itself.
				RelativeLayout promotionImageContainer =  (RelativeLayout) imageView.getParent();
				RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) promotionImageContainer.getLayoutParams();
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
		        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				
				int draw_width = zmrkImageView.bitmapImageWidth;
				int draw_height = zmrkImageView.bitmapImageHeight;
				
				ZMRKLog.d(LOG_TAG, "ImageInstrinsic width  = "+draw_width);
				ZMRKLog.d(LOG_TAG, "ImageInstrinsic height  = "+draw_height);
				
				// The picture is scaled to the display width while keeping its aspect ratio. With
				// a 1080 px wide screen and a 540x300 bitmap, the scale is 2.0 and the height
				// becomes 600.
				float scalePropWidth = displaymetrics.widthPixels /(float)draw_width;
				
				float imageHeight = draw_height * scalePropWidth;
				
				lparam.height = (int) imageHeight;
					
				ZMRKLog.d(LOG_TAG, "Set param height = "+imageHeight);
				
				// The downloaded URL is recorded as the "old" URL and saved through update(), so
				// the next page built for this promotion hands it to setOldUrl.
				if( Utility.shouldShowPromotionImage(promotion))
				{
					String promotionImageURL = promotion.getPromotionImage();
					promotion.setPromotionImageOld( promotionImageURL );
					promotion.update();
				}
				else
				{
					String promotionThumbnailURL = promotion.getPromotionThumbnail();
					
					promotion.setPromotionThumbnailOld( promotionThumbnailURL );
					promotion.update();
				}
					
			}

			// On failure, the view's parent is hidden, leaving only the name and body on the page.
			@Override
			public void handleImageDownloadFailed( ZMRKAsyncDLImageView iv ) {
				//Hide the image container
				if( iv.getParent() != null)
				{
					RelativeLayout imageContainer = (RelativeLayout) iv.getParent();
					imageContainer.setVisibility( View.GONE );
				}
			}

			@Override
			public void handleImageDownloadCancelled( ZMRKAsyncDLImageView imageView ) {
				//Do Nothing
			}  
        });
        
        zmrkImageView.download();
        
        
    	item.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			
    			if( delegate != null )
    			{
    				delegate.onItemTouch( );
    			}
    			
    			// Returning false leaves the event unconsumed, so the gallery still receives it
    			// for scrolling and flinging.
    			return false;
    		}
    	});
        
        return item;
    }
}
