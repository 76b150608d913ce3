/*
 * One dial cell that shows an image above a text label, built from the dial_item layout.
 * GalleryImageAdapter creates these cells and fills them through the two setters.
 */
package com.solmevex.caltexstationlocator.Dial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.R;

public class DialItem extends RelativeLayout {

	public ImageView imageView;
	public TextView textView;

	
	/**
	 * Only this constructor inflates the layout and binds imageView and textView; the two setters
	 * depend on those fields.
	 */
	public DialItem(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.dial_item, this);

		this.imageView = (ImageView) findViewById(R.id.dial_item_imageview);
		textView = (TextView) findViewById(R.id.dial_item_textview);
	}

	/**
	 * This constructor and the one-argument constructor inflate nothing, so imageView and textView
	 * stay null.
	 */
	public DialItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DialItem(Context context) {
		super(context);
	}
	
    /** Sets the item image. **/
    public void setImageResource(Drawable drawable) {
    	imageView.setImageDrawable(drawable);
    }
    
    public void setTextViewString(String string)
    {
    	textView.setText(string);
    }

}
