/*
 * Adapter that supplies DialFragment's gallery with one DialItem for each image, and labels each
 * item with the tag at the same index. A reused convertView brings back its ViewHolder through its
 * tag; otherwise a new padded DialItem is built. getItem and getItemId return placeholders, so
 * callers work only with positions.
 */
package com.solmevex.caltexstationlocator.Dial;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter
{
	public static final String LOG_TAG = "GalleryImageAdapter";
	
	private Activity context;
	private List<Drawable> itemImages;
	private List<String> itemTags;
	/**
	 * Both fields are static, so they are shared by every adapter instance and overwritten on each
	 * getView call.
	 */
	private static ViewHolder holder;
	private static DialItem dialItem;
	private static class ViewHolder {
		DialItem dialItem;		
	}

	/*************  GalleryImageAdapter Constructor *************/
	public GalleryImageAdapter(Activity context, List<Drawable> images, List<String> tags) {
		
		this.context = context;
		this.itemImages = images;
		this.itemTags = tags;
	}
	
	@Override
	public int getCount() {
		// The count comes from the images alone, so the tags list must be at least as long.
		return itemImages.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its holder as its tag, so its DialItem is refilled
		// instead of being inflated again.
		if (convertView == null) {
			holder = new ViewHolder();
			dialItem = new DialItem(context, null);
			// setPadding takes pixels, so each item gets 3 px above and below whatever the screen
			// density.
			int padding_top = 3;
			int padding_bottom = padding_top;
			dialItem.setPadding(0, padding_top, 0, padding_bottom);
			dialItem.setTag(holder);
			holder.dialItem = dialItem;
		} else {
			holder = (ViewHolder)convertView.getTag();
		}	
		holder.dialItem.setImageResource(itemImages.get(position));
		holder.dialItem.setTextViewString(itemTags.get(position));
		
		 int screenSize = context.getResources().getConfiguration().screenLayout &
		  	 Configuration.SCREENLAYOUT_SIZE_MASK;
		
		return holder.dialItem;
	}

}
