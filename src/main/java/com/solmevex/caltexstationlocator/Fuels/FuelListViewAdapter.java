/*
 * Binds each Fuel in the list passed to the constructor to a row showing its name and a thumbnail
 * image. getView reuses recycled rows through ViewHolder tags. It builds the image URL by joining
 * Utility.getS3URL() with the fuel's image name and starts a download on every bind. When a
 * download succeeds, the fuel stores its current image name as its old image and is updated, so
 * later binds also pass that earlier URL to setOldUrl.
 */
package com.solmevex.caltexstationlocator.Fuels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.Fuel;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageViewDelegate;

import java.util.List;

public class FuelListViewAdapter extends ArrayAdapter<Fuel>
{
	public final static String LOG_TAG = "FuelListViewAdapter";

	private Activity context;
	/**
	 * This is the list instance the adapter was built with. The owning fragment refills it in
	 * place and then calls notifyDataSetChanged, so getView reads the current contents.
	 */
	private List<Fuel> listFuel;

	public FuelListViewAdapter(Activity context, List<Fuel> objects)
	{
		super(context, R.layout.list_view_cell_fuels, objects);
		this.context = context;
		this.listFuel = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View rowView = convertView;

		// Only freshly inflated rows look up their child views; recycled rows already carry the
		// holder in their tag.
		if( rowView == null )
		{
			rowView = context.getLayoutInflater().inflate(R.layout.list_view_cell_fuels, null);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.fuelNameTextView = (TextView) rowView.findViewById(R.id.list_view_cell_fuels_name_textview);
			viewHolder.fuelZMRKImageView = (ZMRKAsyncDLImageView) rowView.findViewById(R.id.list_view_cell_fuel_icon_zmrkimageview);

			viewHolder.masker = (ImageView) rowView.findViewById(R.id.list_view_cell_fuels_icon_masker);

			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		Fuel fuel = listFuel.get(position);

		holder.fuelNameTextView.setText(fuel.getFuelName());

		String fuelThumbnail = fuel.getFuelImage();
		String fuelThumbnailURL = Utility.getS3URL() + fuelThumbnail;
		holder.fuelZMRKImageView.setUrl(fuelThumbnailURL);

		String oldFuelThumbnail = fuel.getFuelImageOld();
		// A null or empty old image name leaves setOldUrl uncalled for this bind.
		if( oldFuelThumbnail != null && oldFuelThumbnail.length() > 0 )
		{
			ZMRKLog.e(LOG_TAG, "oldFuelThumbnail = " + oldFuelThumbnail);
			String oldFuelThumbnailURL = Utility.getS3URL() + oldFuelThumbnail;
			holder.fuelZMRKImageView.setOldUrl(oldFuelThumbnailURL);
		}

		// The delegate is set anew on each bind and captures this call's fuel, whose old image
		// name is set to its current one once the download succeeds.
		holder.fuelZMRKImageView.setDelegate(new ZMRKAsyncDLImageViewDelegate()
		{
			@Override
			public void handleImageDownloadOK(ZMRKAsyncDLImageView imageView)
			{
				String imageURL = fuel.getFuelImage();
				fuel.setFuelImageOld(imageURL);
				fuel.update();
			}

			@Override
			public void handleImageDownloadFailed(ZMRKAsyncDLImageView imageView) {}

			@Override
			public void handleImageDownloadCancelled(ZMRKAsyncDLImageView imageView) {}
		});
		holder.fuelZMRKImageView.download();

		holder.fuelZMRKImageView.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		return rowView;
	}

	static class ViewHolder
	{
		public TextView fuelNameTextView;
		public ZMRKAsyncDLImageView fuelZMRKImageView;
		public ImageView masker;
	}

}
