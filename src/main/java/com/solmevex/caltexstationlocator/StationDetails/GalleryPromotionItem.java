/*
 * Builds one cell of a promotion gallery. The two-argument constructor inflates the item layout,
 * sizes the cell to the screen width less 30 pixels, and keeps the inner image view so callers can
 * fill it through the getter.
 */
package com.solmevex.caltexstationlocator.StationDetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.solmevex.caltexstationlocator.R;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;

public class GalleryPromotionItem extends RelativeLayout
{
    private ZMRKAsyncDLImageView zmrkImageView;

    public GalleryPromotionItem(Context context)
    {
        super(context);
    }

    public GalleryPromotionItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();

        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.gallery_promotion_item, null);
        // On a 480-pixel-wide display the cell is 450 pixels wide and fills the gallery's height.
        Gallery.LayoutParams params = new Gallery.LayoutParams(width-30, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        this.addView(view);

        zmrkImageView = (ZMRKAsyncDLImageView)view.findViewById(R.id.gallery_promotion_item_zmrkimageview);
    }

    public GalleryPromotionItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null when the item was built through the one- or three-argument constructor, since
     * only the two-argument one inflates the layout.
     */
    public ZMRKAsyncDLImageView getZMRKImageView()
    {
        return zmrkImageView;
    }
}
