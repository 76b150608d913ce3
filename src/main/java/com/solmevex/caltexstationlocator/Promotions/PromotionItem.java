/*
 * A RelativeLayout that inflates the promotion_item layout into itself when built from XML
 * attributes. It keeps the image view, the image container and the name and body text views, and
 * exposes them through getters. Callers can then fill in a page without looking up each view
 * themselves.
 */
package com.solmevex.caltexstationlocator.Promotions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.R;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;

public class PromotionItem extends RelativeLayout {

	private TextView promotionNameTextView;
	private TextView promotionBodyTextView;
	
	/**
	 * Remains null unless the attribute-set constructor ran.
	 */
	private ZMRKAsyncDLImageView zrmkImageView;
	private RelativeLayout promotionImageContainer;
	
	public PromotionItem(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and looks up the image view, image container and
	 * text views. With the other two constructors, those getters return null.
	 */
	public PromotionItem(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		LayoutInflater mInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing this as the root attaches the inflated views as children of this item. That is
		// what lets the findViewById calls below find them.
		mInflater.inflate(R.layout.promotion_item, this);
		
		zrmkImageView = (ZMRKAsyncDLImageView) findViewById(R.id.promotion_zmrkimageview);
		promotionImageContainer = (RelativeLayout) findViewById( R.id.promotion_image_container );
		promotionNameTextView = (TextView) findViewById(R.id.promotion_body_promotion_name);
		promotionBodyTextView = (TextView) findViewById(R.id.promotion_body_promotion_detail);
	}
	
	public PromotionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Returns the download widget from the inflated layout, so callers can set its URLs and start
	 * its download.
	 */
	public ZMRKAsyncDLImageView getZMRKImageView()
	{
		return zrmkImageView;
	}
	
	public RelativeLayout getPromotionImageContainer()
	{
		return promotionImageContainer;
	}
	
	public TextView getPromotionNameTextView()
	{
		return promotionNameTextView;
	}
	
	public TextView getPromotionBodyTextView()
	{
		return promotionBodyTextView;
	}
}
