/*
 * Shows fuels from DatabaseController.getListFuel, filtered by the search term, in a
 * pull-to-refresh list, and hands the tapped fuel and term to MainActivity.selectFuel. listFuel is
 * created once in onCreate and is the list the adapter shows; every reload clears and refills it
 * in place, then notifies the adapter. A pull waits three seconds, registers the fragment as the
 * activity's sync delegate and calls sync. dataSyncFinish then ends the refresh indicator, clears
 * the delegate and reloads. Setting a search term reloads through a background task, while
 * refreshListView reads the database on the calling thread.
 */
package com.solmevex.caltexstationlocator.Fuels;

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
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Fuel;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.MainActivityDataSyncDelegate;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.util.ArrayList;
import java.util.List;

public class FuelListViewFragment extends Fragment implements MainActivityDataSyncDelegate
{
	public static String LOG_TAG = "FuelListViewFragment";

	private List<Fuel> listFuel;
	private FuelListViewAdapter fuelListViewAdapter;

	public PullToRefreshListView pullToRefreshListView = null;
	public MainActivity parentActivity = null;
	/**
	 * This filter is passed to every fuel query and to selectFuel, and stays null until
	 * setSearchTerm is called.
	 */
	public String searchTerm = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.listFuel = new ArrayList<Fuel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A new view needs a new adapter. Clearing it here makes refreshListView create one and
		// attach it to the freshly inflated list.
		this.fuelListViewAdapter = null;

		// parentActivity must be set before setParentActivityPage and refreshListView run, because
		// both use it.
		parentActivity = (MainActivity) getActivity();
		setParentActivityPage();

		View view = inflater.inflate(R.layout.amenities_fuel_fragment, container, false);

		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.nearby_listview);
		ListView actualListView = pullToRefreshListView.getRefreshableView();

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// start a sync after a short delay, with this fragment as the sync delegate
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						// The delegate is registered only while the fragment still has a view, but
						// sync is started either way.
						if (getView() != null) parentActivity.mainActivityDataSyncDelegate = FuelListViewFragment.this;
						parentActivity.sync();
					}
				}, 3000);
			}
		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View item, int position, long id)
			{
				// dismiss keyboard
				parentActivity.hideKeyboard();

				Fuel fuel = (Fuel) adapterView.getItemAtPosition(position);
				parentActivity.selectFuel(fuel, searchTerm);
			}
		});

		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any move out of the idle state, such as a drag or a fling, hides the keyboard.
				if( scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
				{
					parentActivity.hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		parentActivity.pushMiddleViewUp();

		this.refreshListView();

		return view;
	}

	public void setParentActivityPage()
	{
		parentActivity.currentPage = MainActivity.MAIN_ACTIVITY_PAGE.FUEL_VIEW;
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.LIST_VIEW;
		parentActivity.currentMiddleFragment = FuelListViewFragment.this;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	public void refreshListView()
	{
		// The query runs on the calling thread; when called from onCreateView, that is the UI
		// thread.
		List<?> tempListFuel = DatabaseController.getListFuel(parentActivity, this.searchTerm);

		listFuel.clear();
		for( Object listing : tempListFuel )
		{
			listFuel.add((Fuel) listing);
		}

		if( this.fuelListViewAdapter == null )
		{
			fuelListViewAdapter = new FuelListViewAdapter(parentActivity, listFuel);
			pullToRefreshListView.setAdapter(fuelListViewAdapter);
		}

		fuelListViewAdapter.notifyDataSetChanged();
	}

	public void setSearchTerm(String aSearchTerm)
	{
		this.searchTerm = aSearchTerm;

		// listFuel is null only before onCreate. In that case the term is just stored, and the
		// first load in onCreateView uses it.
		if( listFuel == null ) return;

		GetDataTask getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void dataSyncFinish()
	{
		pullToRefreshListView.onRefreshComplete();

		Handler handler = new Handler();
		// Waits 50 ms after ending the refresh indicator before it clears the delegate, prepares
		// the station list and reloads the fuels.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// remove this as sync delegate
				parentActivity.mainActivityDataSyncDelegate = null;

				DatabaseController.prepareListStation();

				refreshListView();
			}
		}, 50);
	}

	// --------------------------------------------------------------------------------------------------
	// AsynchRefresh
	// --------------------------------------------------------------------------------------------------

	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{
		/**
		 * Results are collected separately from listFuel, so the background thread never touches
		 * the list the adapter is reading.
		 */
		private List<Fuel> found = new ArrayList<Fuel>();

		/**
		 * Reads the list off the UI thread. The adapter's list is refilled, and the adapter
		 * created and notified, in onPostExecute, on the UI thread.
		 */
		@Override
		protected String[] doInBackground(Void... params)
		{
			ZMRKLog.d(LOG_TAG, "GetDataTask");

			List<?> tempListFuel = DatabaseController.getListFuel(parentActivity, searchTerm);

			for( Object listing : tempListFuel )
			{
				found.add((Fuel) listing);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			listFuel.clear();
			listFuel.addAll(found);
			if( fuelListViewAdapter == null )
			{
				fuelListViewAdapter = new FuelListViewAdapter(parentActivity, listFuel);
				pullToRefreshListView.setAdapter(fuelListViewAdapter);
			}

			fuelListViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

}
