/*
 * Supplies the pages of a promotion gallery, one GalleryPromotionItem per promotion in the list
 * given to the constructor. Each bind points the item's async image view at the promotion's
 * thumbnail URL, and at its stored old thumbnail URL when there is one, installs a delegate and a
 * pre-draw scaling listener, then starts the download. When a download succeeds, the current URL
 * is copied into the promotion's old-URL field and saved with update(), so later binds pass it in
 * as the old URL. getCount follows the list's current size, because the list is kept by reference.
 */
package com.solmevex.caltexstationlocator.StationDetails;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageViewDelegate;

import java.util.List;

public class StationDetailPromotionGalleryAdapter extends BaseAdapter 
{
	private Activity context;
	private List<Promotion> listPromotion;
	private static GalleryPromotionItem galleryPromotionItem;
	private static ViewHolder holder;
	private GalleryPromotionItemDelegate delegate;
	
	public StationDetailPromotionGalleryAdapter(Activity context, List<Promotion> listPromotion , GalleryPromotionItemDelegate delegate) {
		super();
		this.context = context;
		this.listPromotion = listPromotion;
		this.delegate = delegate;
	}


	@Override
	public int getCount() {
		return listPromotion.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A null convertView means a new item is built and its holder stored as its tag. Otherwise
		// the holder is read back from the recycled view's tag, so that same item view is rebound
		// and returned.
		if (convertView == null)
		{
			holder = new ViewHolder();
			galleryPromotionItem = new GalleryPromotionItem(context, null);
			galleryPromotionItem.setTag(holder);
			holder.galleryPromotionItem = galleryPromotionItem;
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String promotionThumbnailURL;
		// The position has to lie in 0..getCount()-1, or the list lookup throws.
		final Promotion promotion = listPromotion.get(position);
		
		promotionThumbnailURL = promotion.getPromotionThumbnail();
		final ZMRKAsyncDLImageView zmrkImageView = holder.galleryPromotionItem.getZMRKImageView();
		zmrkImageView.setUrl(promotionThumbnailURL);
		
		String oldPromotionThumbnailURL = promotion.getPromotionThumbnailOld();
		// A null or empty old URL leaves setOldUrl uncalled for this bind.
		if(oldPromotionThumbnailURL!=null && oldPromotionThumbnailURL.length() > 0)
		{
			zmrkImageView.setOldUrl(oldPromotionThumbnailURL);
		}
		
		// Each bind installs a fresh delegate that captures this position's promotion. Failure and
		// cancellation do nothing, so the stored old URL keeps its previous value.
		zmrkImageView.setDelegate(new ZMRKAsyncDLImageViewDelegate() {
			
			@Override
			public void handleImageDownloadOK(ZMRKAsyncDLImageView image) {
				// The thumbnail is read again when the download completes, then recorded as the
				// old URL and persisted.
				String thumbnail = promotion.getPromotionThumbnail();
				promotion.setPromotionThumbnailOld(thumbnail);
				promotion.update();
			}
			
			@Override
			public void handleImageDownloadFailed(ZMRKAsyncDLImageView image) {
				
				
			}

			@Override
			public void handleImageDownloadCancelled(ZMRKAsyncDLImageView image) {
				
				
			}
		});

		// Scale the image to fill the view, keeping its aspect ratio
		ViewTreeObserver vto = zmrkImageView.imageView.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				zmrkImageView.imageView.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = zmrkImageView.imageView.getImageMatrix();
				// The larger of the two ratios is used, so the image covers the view. Example: a
				// 300x200 view and a 150x150 image give 2.0 and about 1.33, so the scale is 2.0
				// and the image is drawn at 300x300.
				float scaleFactorWidth = (float)zmrkImageView.getMeasuredWidth()/(float)zmrkImageView.imageView.getDrawable().getIntrinsicWidth();
				float scaleFactorHeight = (float)zmrkImageView.getMeasuredHeight()/(float)zmrkImageView.imageView.getDrawable().getIntrinsicHeight();
				float maxScaleFactor = scaleFactorWidth;
				if(maxScaleFactor < scaleFactorHeight)  maxScaleFactor =  scaleFactorHeight;
				// The pivot at 0,0 keeps the top-left corner fixed, so any overflow is cropped at
				// the right or bottom.
				matrix.setScale(maxScaleFactor, maxScaleFactor, 0, 0);
				zmrkImageView.imageView.setImageMatrix(matrix);
				// Once the download has ended the drawable stays, so the listener leaves the
				// window: the gallery builds a new view, and a new listener, for every page it shows.
				if (!zmrkImageView.getIsDownloading())
					context.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning true lets the current draw pass go ahead.
				return true;
			}
			});
		
		// The download starts only after the delegate and the scaling listener are attached, so
		// its completion reaches the handlers set above.
		zmrkImageView.download();
		
		int paddingInDp = 15;
		int paddingInPixel = Utility.dpToPixel(context, paddingInDp);
		
		// Padding is horizontal only and is reapplied on every bind, which keeps neighbouring
		// pages 15dp apart on each side.
		holder.galleryPromotionItem.setPadding(paddingInPixel, 0, paddingInPixel, 0);
		
		return holder.galleryPromotionItem;
	}

	
	/**
	 * Holds the single item view. It is stored as that view's tag so a recycled view leads back to
	 * it.
	 */
	private static class ViewHolder
	{
		GalleryPromotionItem galleryPromotionItem;
	}

}
