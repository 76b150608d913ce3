/*
 * Shows the amenities matching a search term in a pull-to-refresh list and passes taps on to the
 * hosting MainActivity. Building the view registers this fragment as the activity's current
 * amenity list page and fills listAmenity synchronously from DatabaseController. setSearchTerm
 * reloads the list through a background task instead. A pull waits three seconds, makes this
 * fragment the activity's sync delegate and starts a sync. dataSyncFinish then stops the spinner,
 * clears the delegate and reloads. The lazily created adapter holds listAmenity itself, so every
 * reload empties and refills that one list in place.
 */
package com.solmevex.caltexstationlocator.Amenities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solmevex.caltexstationlocator.Amenity;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.MainActivityDataSyncDelegate;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.util.ArrayList;
import java.util.List;

public class AmenityListViewFragment 
	extends Fragment 
	implements MainActivityDataSyncDelegate
{
	public PullToRefreshListView pullToRefreshListView = null;
	public MainActivity parentActivity = null;
	public String searchTerm = null; 
	
	private List<Amenity> listAmenity;
	private AmenityListViewAdapter amenityListViewAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		// Created once per fragment, before any view exists; setSearchTerm treats null here as
		// "not created yet".
		listAmenity = new ArrayList<Amenity>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A newly inflated list view has no adapter, so this forces refreshListView to build one
		// and attach it.
		amenityListViewAdapter = null;
		parentActivity = (MainActivity) getActivity(); 
		setParentActivityPage();
		
	    View v = inflater.inflate(R.layout.amenities_fuel_fragment, container, false);
	    pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.nearby_listview);
	    ListView actualListView = pullToRefreshListView.getRefreshableView();
	    
	    
	    pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The delegate is set only while the view exists, so dataSyncFinish is not
						// called back into a fragment without a view; the sync itself starts
						// either way.
						if (getView() != null) parentActivity.mainActivityDataSyncDelegate = AmenityListViewFragment.this;
						parentActivity.sync();
					}
				}, 3000);
			}
		});
	    
	    pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	     	{
	    		parentActivity.hideKeyboard();
	     		Amenity selectedAmenity = (Amenity) parent.getItemAtPosition(position);
	     		parentActivity.selectAmenity(selectedAmenity, searchTerm);
	     	}
		});
	    
	    pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() 
	    {	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Any drag or fling hides the soft keyboard; returning to idle does nothing.
				if (scrollState != SCROLL_STATE_IDLE)
    			{
    				parentActivity.hideKeyboard();
    			}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				
			}
		});

	    parentActivity.pushMiddleViewUp();
	    // Loads the list using whatever searchTerm was stored before the view existed.
	    refreshListView();
	    
	    return v;
	}
	
	public void setParentActivityPage()
	{
		ZMRKLog.d("AmenityListViewFragmenet", "setParentActivityPage");
		parentActivity.currentPage = MainActivity.MAIN_ACTIVITY_PAGE.AMENITY_VIEW;
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.LIST_VIEW;
		parentActivity.currentMiddleFragment = this;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{	
		super.onActivityCreated(savedInstanceState);
	}
	
	public void refreshListView()
	{		
		// Fetched into a local list and copied across, so the adapter keeps pointing at the same
		// list object.
		List<Amenity> listAmenity = DatabaseController.getListAmenity(searchTerm, parentActivity); 
		this.listAmenity.clear();
		
		for (Amenity amenity : listAmenity)
		{
			this.listAmenity.add(amenity);
		}

		if (amenityListViewAdapter == null)
		{
			amenityListViewAdapter = new AmenityListViewAdapter(parentActivity, this.listAmenity);
			pullToRefreshListView.setAdapter(amenityListViewAdapter);
		}
		amenityListViewAdapter.notifyDataSetChanged();
	}
		
	public void setSearchTerm(String value)
	{
		searchTerm = value;
		
		// Before onCreate the term is only stored; onCreateView's refreshListView will then use
		// it.
		if (listAmenity != null)
		{
			GetDataTask task = new GetDataTask();
			task.execute();
		}
	}
	
	@Override
	public void dataSyncFinish()
	{
		// The spinner stops at once, while the reload runs 50 ms later through a Handler on the
		// calling thread's looper.
		pullToRefreshListView.onRefreshComplete();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				parentActivity.mainActivityDataSyncDelegate = null;
				// Called before refreshListView, so the station data is prepared before the
				// amenity list is queried again.
				DatabaseController.prepareListStation();
		        refreshListView();
			}
		}, 50);
	}
	
	/********************************************************************
	 * Inner Class
	*********************************************************************/
	private class GetDataTask extends AsyncTask<Void, Void, String[]> 
	{	
		// Filled off the UI thread; the adapter's list takes it over in onPostExecute.
		private List<Amenity> found = new ArrayList<Amenity>();

		/**
		 * Runs the database query off the UI thread and collects rows into found; the String[]
		 * result is always null and unused.
		 */
		@Override
		protected String[] doInBackground(Void... params) 
		{
			List<Amenity> listAmenity = DatabaseController.getListAmenity(searchTerm, parentActivity); 
			
			for (Amenity amenity : listAmenity)
			{
				found.add(amenity);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) 
		{
			// The shared list is swapped on the UI thread, so the adapter never sees it
			// half-filled.
			AmenityListViewFragment.this.listAmenity.clear();
			AmenityListViewFragment.this.listAmenity.addAll(found);
			if (amenityListViewAdapter == null)
			{
				amenityListViewAdapter = new AmenityListViewAdapter(parentActivity, listAmenity);
				pullToRefreshListView.setAdapter(amenityListViewAdapter);
			}
			amenityListViewAdapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}
	}
}
