/*
 * Binds a list of Amenity objects to the rows of a ListView. Each recycled row inflates the
 * amenity cell layout only once, and its name label and icon are cached in a ViewHolder stored as
 * the view's tag. A row's text comes from the amenity at that position. Its icon depends only on
 * the position, cycling through ten numbered drawables.
 */
package com.solmevex.caltexstationlocator.Amenities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.Amenity;
import com.solmevex.caltexstationlocator.R;

import java.util.List;

public class AmenityListViewAdapter extends ArrayAdapter<Amenity>
{
	/**
	 * Used both for inflating rows and for looking up icon resources by name.
	 */
	private Activity context;
	private List<Amenity> listAmenity;

	public AmenityListViewAdapter(Activity context, List<Amenity> objects)
	{
		super(context, R.layout.list_view_cell_amenities, objects);
		
		this.context = context;
		// Keeps a reference to the caller's list rather than a copy, so edits the owner makes to
		// that list show after notifyDataSetChanged.
		this.listAmenity = objects;
	}
	
	
	@Override
	public int getCount()
	{
		return listAmenity.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{																																																																								
		View rowView = convertView;
		// reuse views
		if (rowView == null) 
		{
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_view_cell_amenities, null);
			
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.amenityNameTextView = (TextView) rowView.findViewById(R.id.list_view_cell_amenities_name_textview);
			viewHolder.amenityIconImageView = (ImageView) rowView.findViewById(R.id.list_view_cell_amenities_icon);
			// The holder rides on the view's tag, so a recycled row skips findViewById and only
			// rebinds its data below.
			rowView.setTag(viewHolder);
		}
			
		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Amenity amenity = listAmenity.get(position);
		holder.amenityNameTextView.setText(amenity.getAmenityName());
		
		Drawable drawable = getDrawableForAmenity(position);
		holder.amenityIconImageView.setBackgroundDrawable(drawable);
		return rowView;
	}
	
	public Drawable getDrawableForAmenity(int position)
	{
		Drawable drawable;
		String drawableName;
		
		// Maps any position onto 1..10, padded to two digits: position 0 gives "01", 9 gives "10",
		// 12 gives "03".
		String value = "" + (position % 10 + 1);
		if (value.length() == 1)
		{
			value = "0" + value;
		}
		
		drawableName =  "amenityicon" + value;
		// The name is resolved at runtime, so a drawable named amenityicon01 through amenityicon10
		// must exist for every position.
		int resID = context.getResources().getIdentifier(drawableName , "drawable", context.getPackageName());
		drawable = context.getResources().getDrawable(resID);
		
		return drawable;
	}
	
	static class ViewHolder 
	{	
		public TextView amenityNameTextView;
		public ImageView amenityIconImageView;
	}
			
}
