/*
 * Turns each Station in the given list into a list_view_cell_station row showing name, address,
 * distance and time. Recycled rows are reused through a ViewHolder stored as the view's tag. Taps
 * on a row's detail button are reported to the delegate with the row position.
 */
package com.solmevex.caltexstationlocator.NearBy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Utility;

import java.util.List;

public class StationListViewAdapter extends ArrayAdapter<Station> {
	
	private Activity context;
	/**
	 * The same list object passed to the ArrayAdapter superclass, so both read the same data; the
	 * caller changes it and then notifies.
	 */
	private List<Station> listStation = null;
	private StationListViewAdapterDelegate delegate = null;
	
	public StationListViewAdapter(Activity context, List<Station> objects) {
		super(context, R.layout.list_view_cell_station, objects);
		this.context = context;
		listStation = objects;
	}
	
	/**
	 * Caches the child views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		public TextView stationNameTextView;
		public TextView stationAddressTextView;
		public TextView stationDistanceTextView;
		public TextView stationTimeTextView;
		public Button stationDetailButton;
	}
	
	public void setDelegate(StationListViewAdapterDelegate delegate) {
		this.delegate = delegate;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A row is inflated only when no recycled view is offered; otherwise the tag set at its
		// first inflation is reused.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_view_cell_station, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.stationNameTextView = (TextView) rowView.findViewById(R.id.list_view_cell_station_name_textview);
			viewHolder.stationAddressTextView = (TextView) rowView.findViewById(R.id.list_view_cell_station_address_textview);
			viewHolder.stationDistanceTextView = (TextView) rowView.findViewById(R.id.list_view_cell_station_distance_textview);
			viewHolder.stationTimeTextView = (TextView) rowView.findViewById(R.id.list_view_cell_station_time_textview);
			viewHolder.stationDetailButton = (Button) rowView.findViewById(R.id.list_view_cell_station_detail_button);
			rowView.setTag(viewHolder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		final Station station = listStation.get(pos);
		holder.stationNameTextView.setText(station.getStationName());
		holder.stationAddressTextView.setText(Utility.generateStationAddress(station));

		// The distance and time strings are both derived from this one distance value.
		float distance = station.getDistanceFromUser();
		String distanceStr = Utility.getDistanceString(distance, true);
		holder.stationDistanceTextView.setText(distanceStr);

		String timeStr = Utility.getTimeString(distance, true);
		holder.stationTimeTextView.setText(timeStr);

		// The listener is reset on every bind because a recycled row may still hold an earlier
		// position; with no delegate, taps are ignored.
		holder.stationDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.clickOnStationDetailsButton(pos, holder.stationDetailButton);
				}
			}
		});

		return rowView;
	}
}
