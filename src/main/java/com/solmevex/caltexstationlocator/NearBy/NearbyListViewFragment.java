/*
 * Shows stations from DatabaseController, filtered by searchTerm, in a pull-to-refresh list. On
 * view creation it registers as the parent's current middle page and loads the list after a short
 * delay. A pull waits 3 seconds, then makes this fragment the parent's sync delegate and starts a
 * sync. dataSyncFinish stops the spinner, unregisters, reloads the station data and refreshes the
 * rows. Row taps either show the station on the map or open its website. The detail button reaches
 * clickOnStationDetailsButton through the adapter delegate.
 */
package com.solmevex.caltexstationlocator.NearBy;

import Analytic.AnalyticController;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.MainActivityDataSyncDelegate;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.util.ArrayList;
import java.util.List;

public class NearbyListViewFragment extends Fragment implements StationListViewAdapterDelegate, MainActivityDataSyncDelegate {

	public static final String LOG_TAG = "NearbyListViewFragment";
	public MainActivity parentActivity = null;
	public PullToRefreshListView pullToRefreshListView = null;
	public StationListViewAdapter stationListViewAdapter = null;
	/**
	 * Created once in onCreate and handed to the adapter, so refreshListView fills this same list
	 * in place instead of replacing it.
	 */
	public List<Station> listStation;
	public String searchTerm = null;
	/**
	 * True from onDestroyView until the next onCreateView.
	 */
	public boolean isDestroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listStation = new ArrayList<Station>();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		ZMRKLog.d(LOG_TAG, "onCreateView");
		
		this.isDestroyed = false;
		AnalyticController.addAnalyticsListView();
		// Cleared so refreshListView builds a fresh adapter and attaches it to the newly inflated
		// list view.
		this.stationListViewAdapter = null;
		
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.nearby_list_fragment, container, false);
		
		parentActivity = (MainActivity) getActivity();
		
		setParentActivityPage();
		
		pullToRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.nearby_listview);
        pullToRefreshListView.setPullLabel("Pull down to refresh with your current location", PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
			@Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
            	// The delegate is assigned only while the fragment still has a view, but the sync
            	// is started either way.
            	Handler handler = new Handler();
            	handler.postDelayed(new Runnable() {
            		@Override
                    public void run() {
            			if (getView() != null) parentActivity.mainActivityDataSyncDelegate = NearbyListViewFragment.this;
                    	parentActivity.sync();
            		}
            	}, 3000);
            }
        }
		);

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Station station = (Station) adapter.getItemAtPosition(position);
				// A value of 0 marks an ordinary station, which is shown on the map; any other
				// value opens the station's website instead.
				if (station.getIsSpecialStation() == 0) {
					parentActivity.switchToMapViewToShowStation(station);
				}
				else {
					String webViewURL = station.getWebsite();
					if (!webViewURL.contains("http")) {
						webViewURL = "http://" + webViewURL;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(webViewURL));
					startActivity(i);
				}
			}
		});
		
        // The first load is deferred 100 ms so it runs after this method has returned the layout.
        Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshListView(true);
			}
		}, 100);
		parentActivity.pushMiddleViewUp();
		
		return layout;
	}
	
	public void setParentActivityPage() {
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW;
		parentActivity.currentMiddleFragment = this;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Copies the query result into listStation so the adapter, which holds that list, sees the new
	 * rows. The adapter is created on the first call only, and the change is announced only when
	 * the flag is set.
	 */
	public void refreshListView(boolean shouldNotifyDatasetChange) {
		List<Station> list = DatabaseController.getAllStations(parentActivity, this.searchTerm, false);
		
		this.listStation.clear();
		
		for (Station station: list) {
			this.listStation.add(station);
		}
		
		ZMRKLog.e(LOG_TAG, "refresh list view. List stations = " + this.listStation.size());
		
		if (this.stationListViewAdapter == null) {
			this.stationListViewAdapter = new StationListViewAdapter(this.parentActivity, this.listStation);
            stationListViewAdapter.setDelegate(this);
            
            this.pullToRefreshListView.setAdapter(this.stationListViewAdapter);
		}
		
		if (shouldNotifyDatasetChange) {
			stationListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void clickOnStationDetailsButton(int pos, Button button) {
		AnalyticController.addAnalyticsStationDetailFromListView();
		// pos indexes the same list the adapter renders, so rows and stations line up.
		Station station = this.listStation.get(pos);
		parentActivity.showStationDetail(station);
	}
	
	public void setSearchTerm(String searchTerm) {
		ZMRKLog.d(LOG_TAG, "setSearchTerm");
		this.searchTerm = searchTerm;
		
		refreshListView(true);
	}
	
	@Override public void onDestroyView() {
        this.isDestroyed = true;
        // Clears the delegate only if it still points here, so a delegate registered by another
        // page is kept.
        if (this.parentActivity.mainActivityDataSyncDelegate == this) {
        	this.parentActivity.mainActivityDataSyncDelegate = null;
        }
        
        super.onDestroyView();
    }

	@Override
	public void dataSyncFinish() {
		pullToRefreshListView.onRefreshComplete();
		Handler handler = new Handler();
		// After 50 ms the fragment unregisters, rebuilds the station data and refreshes the rows.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				parentActivity.mainActivityDataSyncDelegate = null;
				DatabaseController.prepareListStation();
				refreshListView(true);
			}
		}, 50);
	}
}
