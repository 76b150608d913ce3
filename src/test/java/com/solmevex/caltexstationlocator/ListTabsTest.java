package com.solmevex.caltexstationlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solmevex.caltexstationlocator.Amenities.AmenityStationListViewFragment;
import com.solmevex.caltexstationlocator.Annotation.StationAnnotation;
import com.solmevex.caltexstationlocator.Favourites.FavouriteFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelListViewFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelListViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Fuels.FuelStationListViewFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.StationDetails.StationDetailFragment;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKImageManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;
import com.sybevo.polaris.Annotation;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import apphost.AppHost;

/**
 * The Favourites, Amenities and Fuel Types tabs, reached with the dial, against the stub server.
 * The user stands at AppHost's fix; the stations nearest it are, in order, Toa Payoh (2), Bishan
 * (7), Thomson (10), Serangoon (9), Bukit Timah (1), Ang Mo Kio (3), Pasir Panjang (8), Woodlands
 * (6), Tampines (5) and Jurong West (4). Johor Bahru (13) lies in another country.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListTabsTest {

	private static final int FAVOURITES = 0, AMENITIES = 1, NEARBY = 2, FUELS = 3;

	private MainActivity activity;
	private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
	/** Holds the app's background tasks (image downloads, list searches) until a test runs them. */
	private final PausedExecutorService background = new PausedExecutorService();
	private final List<Object[]> changes = new ArrayList<Object[]>();

	@Before
	public void startApp() throws Exception {
		AppHost.prepare();
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		activity = AppHost.launch().get();
		AppHost.waitFor(() -> !ZMRKCoreDataManager.getSharedInstance().getAllEntities("Station", null, true).isEmpty());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	/** The stub server lives on for the next test: its records are put back. */
	@After
	public void putServerBack() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (int i = changes.size() - 1; i >= 0; i--) {
			Object[] change = changes.get(i);
			AppHost.server.changeRecord((String) change[0], (Long) change[1], (String) change[2], change[3]);
		}
	}

	private void change(String table, long id, String attribute, Object value, Object was) {
		changes.add(new Object[] {table, id, attribute, was});
		AppHost.server.changeRecord(table, id, attribute, value);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void favouritesShowNearestFirstOrTheEmptyStateAndGoToTheMapAndBack() throws Exception {
		DialTap.tapDial(activity, FAVOURITES);
		assertTrue(activity.currentMiddleFragment instanceof FavouriteFragment);
		assertEquals(View.GONE, list().getVisibility());
		assertNotNull(shown("No favourite stations yet"));

		DialTap.tapDial(activity, NEARBY);
		markFavourite(6);
		markFavourite(1);
		markFavourite(2);
		DialTap.tapDial(activity, FAVOURITES);
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(names(2, 1, 6), rows());

		tapSwitch("MAP");
		assertEquals(ids(1, 2, 6), stationsOnMap());
		tapSwitch("LIST");
		assertTrue(activity.currentMiddleFragment instanceof FavouriteFragment);
		assertEquals(names(2, 1, 6), rows());
	}

	@Test
	public void amenitiesOfInCountryStationsFilterByStationAndListTheirStationsNearestFirst() throws Exception {
		DialTap.tapDial(activity, AMENITIES);
		List<String> all = List.of("Convenience Store", "Car Wash", "ATM", "Lube Oil Change", "Tyre Service", "Air and Water", "Toilets", "Food Outlet", "Vacuum", "Battery Service");
		assertEquals(all, rows());
		ListView listView = list().getRefreshableView();
		for (int row = 0; row < 10; row++) {
			ImageView icon = (ImageView) listView.getAdapter().getView(row + listView.getHeaderViewsCount(), null, listView).findViewById(R.id.list_view_cell_amenities_icon);
			assertEquals(R.drawable.class.getField(String.format("amenityicon%02d", row + 1)).getInt(null), shadowOf(icon.getBackground()).getCreatedFromResId());
		}

		// Tampines (5) offers Car Wash, ATM, Tyre Service, Air and Water, Food Outlet and Vacuum;
		// Johor Bahru offers amenities too, but out of the country.
		search("Tampines");
		assertEquals(View.GONE, activity.findViewById(R.id.navigation_bar_left_containter).getVisibility());
		assertEquals(List.of("Car Wash", "ATM", "Tyre Service", "Air and Water", "Food Outlet", "Vacuum"), rows());
		activity.findViewById(R.id.searchbar_clear_button).performClick();
		AppHost.waitFor(() -> rows().equals(all));
		search("Johor");
		assertEquals(List.of(), rows());
		activity.findViewById(R.id.searchbar_cancel_button).performClick();
		AppHost.waitFor(() -> rows().equals(all));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_bar_left_containter).getVisibility());
		assertEquals("", ((EditText) activity.findViewById(R.id.searchbar_edittext)).getText().toString());

		tapRow(1);
		assertTrue(activity.currentMiddleFragment instanceof AmenityStationListViewFragment);
		assertNotNull(shown("Car Wash"));
		assertEquals(names(2, 9, 3, 8, 6, 5), rows());
		tapSwitch("MAP");
		assertEquals(ids(2, 3, 5, 6, 8, 9), stationsOnMap());
		tapSwitch("LIST");
		assertTrue(activity.currentMiddleFragment instanceof AmenityStationListViewFragment);
		assertEquals(names(2, 9, 3, 8, 6, 5), rows());
	}

	@Test
	public void fuelsShowTheirDownloadedIconsWithTheOldOneUntilANewOneArrivesAndListTheirStations() throws Exception {
		DialTap.tapDial(activity, FUELS);
		assertEquals(List.of("Unleaded 95", "Unleaded 98", "Diesel", "Premium Diesel"), rows());
		String[] images = {"fuel_unleaded95.png", "fuel_unleaded98.png", "fuel_diesel.png", "fuel_premiumdiesel.png"};
		for (int row = 0; row < 4; row++) {
			assertShowsImage(row, images[row]);
			assertEquals(images[row], fuel(row + 1).getFuelImageOld());
		}

		// The fuel's picture changes on the server; while the new one downloads, the old one shows.
		change("Fuel", 1, "fuelImage", "fuel_unleaded95_2013.png", "fuel_unleaded95.png");
		ShadowPausedAsyncTask.overrideExecutor(background);
		pullToRefresh();
		assertEquals("fuel_unleaded95_2013.png", fuel(1).getFuelImage());
		assertShowsImage(0, "fuel_unleaded95.png");
		runBackground();
		assertShowsImage(0, "fuel_unleaded95_2013.png");
		assertEquals("fuel_unleaded95_2013.png", fuel(1).getFuelImageOld());
		ShadowPausedAsyncTask.overrideExecutor(null);

		// The search filters by station: Tampines (5) sells no Premium Diesel.
		search("Tampines");
		assertEquals(List.of("Unleaded 95", "Unleaded 98", "Diesel"), rows());
		activity.findViewById(R.id.searchbar_cancel_button).performClick();
		AppHost.waitFor(() -> rows().size() == 4);

		tapRow(3);
		assertTrue(activity.currentMiddleFragment instanceof FuelStationListViewFragment);
		assertNotNull(shown("Premium Diesel"));
		assertEquals(names(2, 10, 8, 6, 4), rows());
		tapSwitch("MAP");
		assertEquals(ids(2, 4, 6, 8, 10), stationsOnMap());
		tapSwitch("LIST");
		assertTrue(activity.currentMiddleFragment instanceof FuelStationListViewFragment);
		assertEquals(names(2, 10, 8, 6, 4), rows());
	}

	/**
	 * Each list reloads after the sync its pull starts: the server moves a station next to the
	 * user, and it comes first, its row's Details opening it; or changes an amenity's order.
	 */
	@Test
	public void pullingAListDownSyncsAndReloadsIt() throws Exception {
		markFavourite(1);
		markFavourite(6);
		DialTap.tapDial(activity, FAVOURITES);
		assertEquals(names(1, 6), rows());
		moveNextToUser(6, 0.0010);
		pullToRefresh();
		assertEquals(names(6, 1), rows());
		assertDetailsOpen(0, 6);

		DialTap.tapDial(activity, AMENITIES);
		change("Amenity", 1, "sortID", 99, 1);
		pullToRefresh();
		assertEquals("Car Wash", rows().get(0));
		assertEquals("Convenience Store", rows().get(9));

		tapRow(0);
		assertEquals(names(6, 2, 9, 3, 8, 5), rows());
		moveNextToUser(5, 0.0005);
		pullToRefresh();
		assertEquals(names(5, 6, 2, 9, 3, 8), rows());
		assertDetailsOpen(0, 5);

		DialTap.tapDial(activity, FUELS);
		tapRow(3);
		assertEquals(names(6, 2, 10, 8, 4), rows());
		moveNextToUser(4, 0.0002);
		pullToRefresh();
		assertEquals(names(4, 6, 2, 10, 8), rows());
		assertDetailsOpen(0, 4);
	}

	/**
	 * From Amenities, a tap on an amenity, then Fuel Types on the dial: the dial clicks, and the
	 * amenity's screens are gone. Tapping Fuel Types again changes nothing and makes no sound.
	 */
	@Test
	public void theDialSwitchesTabsWithAClickAndClearsThePreviousTabsScreens() throws Exception {
		DialTap.tapDial(activity, AMENITIES);
		assertClicked();
		tapRow(0);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		DialTap.tapDial(activity, FUELS);
		assertClicked();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(activity.currentMiddleFragment instanceof FuelListViewFragment);
		assertSame(activity.currentMiddleFragment, activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_middle_container));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_top_container) instanceof FuelListViewNavigationBarFragment);

		Object fuels = activity.currentMiddleFragment;
		DialTap.tapDial(activity, FUELS);
		assertTrue(sounds.isEmpty());
		assertSame(fuels, activity.currentMiddleFragment);
		assertEquals(MainActivity.MAIN_ACTIVITY_PAGE.FUEL_VIEW, activity.currentPage);
	}

	// ---------------------------------------------------------------- faults

	/**
	 * The search's result reaches the list the adapter shows only on the UI thread: while the
	 * search runs, the adapter still holds the rows the list view knows (a layout finding them
	 * apart throws "The content of the adapter has changed but ListView did not receive a
	 * notification").
	 */
	@Test
	public void aSearchChangesTheShownListOnlyWhenItsResultArrives() throws Exception {
		int[] tabs = {AMENITIES, FUELS};
		int[] found = {6, 3};
		for (int i = 0; i < 2; i++) {
			DialTap.tapDial(activity, tabs[i]);
			int before = rows().size();
			ShadowPausedAsyncTask.overrideExecutor(background);
			search("Tampines");
			background.runAll();
			ListView listView = list().getRefreshableView();
			assertEquals(listView.getCount(), listView.getAdapter().getCount());
			assertEquals(before, rows().size());
			runBackground();
			assertEquals(found[i], rows().size());
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** Typing while the fuel icons still download asks for each row's icon again: none is lost. */
	@Test
	public void askingAgainForAnIconStillQueuedLosesNoIcon() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background);
		DialTap.tapDial(activity, FUELS);
		search("petrol");
		runBackground();
		String[] images = {"fuel_unleaded95.png", "fuel_unleaded98.png", "fuel_diesel.png", "fuel_premiumdiesel.png"};
		for (int row = 0; row < 4; row++) {
			assertShowsImage(row, images[row]);
		}
	}

	/**
	 * An icon the image host cannot send leaves neither picture nor spinner. One whose address has
	 * no extension, on a host whose name has dots, is stored on the device like any other.
	 */
	@Test
	public void anIconThatFailsShowsNoSpinnerAndOneWithoutExtensionIsStored() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background);
		pointImagesAt(AppHost.server.url() + "no-such-folder/");
		DialTap.tapDial(activity, FUELS);
		runBackground();
		View icon = row(0).findViewById(R.id.list_view_cell_fuel_icon_zmrkimageview);
		assertEquals(View.GONE, icon.findViewById(R.id.zmrk_image_view).getVisibility());
		assertEquals(View.GONE, icon.findViewById(R.id.zmrk_progress_bar).getVisibility());

		String images = "http://127.0.0.1:" + AppHost.server.getPort() + "/images/";
		pointImagesAt(images);
		change("Fuel", 1, "fuelImage", "fuel_unleaded95_2013", "fuel_unleaded95.png");
		pullToRefresh();
		runBackground();
		assertShowsImage(0, "fuel_unleaded95_2013");
		assertNotNull(ZMRKImageManager.getShareInstance().getFileForImageName(images + "fuel_unleaded95_2013"));
	}

	/** A row given another fuel's icon, already at hand, while one still downloads keeps it. */
	@Test
	public void aRowGivenAnIconAtHandWhileAnotherDownloadsKeepsIt() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background);
		DialTap.tapDial(activity, FUELS);
		runBackground();
		change("Fuel", 3, "fuelImage", "fuel_diesel_2013.png", "fuel_diesel.png");
		ZMRKAsyncDLImageView icon = (ZMRKAsyncDLImageView) row(0).findViewById(R.id.list_view_cell_fuel_icon_zmrkimageview);
		String atHand = icon.getUrl();
		icon.setUrl(Utility.getS3URL() + "fuel_diesel_2013.png");
		icon.download();
		// The picture has come in; the row is shown before the download's end reaches it.
		background.runAll();
		icon.setUrl(atHand);
		icon.download();
		runBackground();
		assertShowsImage(0, "fuel_unleaded95.png");
	}

	// ---------------------------------------------------------------- helpers

	private static void pointImagesAt(String url) {
		Constant.s3URLDebug = url;
		Constant.s3URLQA = url;
		Constant.s3URLRelease = url;
	}

	private static Object entity(String entityName, String key, long id) {
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put(key, id);
		return ZMRKCoreDataManager.getSharedInstance().getNEntitiesByAttributes(entityName, attributes, 1, null, true).get(0);
	}

	private static Station station(long id) {
		return (Station) entity("Station", "stationID", id);
	}

	private static Fuel fuel(long id) {
		return (Fuel) entity("Fuel", "fuelID", id);
	}

	private static List<String> names(long... ids) {
		List<String> names = new ArrayList<String>();
		for (long id : ids) {
			names.add(station(id).getStationName());
		}
		return names;
	}

	private static TreeSet<Long> ids(long... ids) {
		TreeSet<Long> set = new TreeSet<Long>();
		for (long id : ids) {
			set.add(id);
		}
		return set;
	}

	/** As the station detail's Favourite button does. */
	private static void markFavourite(long id) {
		Station station = station(id);
		station.setIsFavourite(1);
		ZMRKCoreDataManager.getSharedInstance().updateEntity("Station", station);
	}

	/** The server moves the station to DEGREES north of the user. */
	private void moveNextToUser(long id, double degrees) {
		Station station = station(id);
		change("Station", id, "latitude", AppHost.FIX_LATITUDE + degrees, Double.valueOf(Float.toString(station.getLatitude())));
		change("Station", id, "longitude", AppHost.FIX_LONGITUDE, Double.valueOf(Float.toString(station.getLongitude())));
	}

	private View shown(String text) {
		return AppHost.findViewWithText(activity.getWindow().getDecorView(), text);
	}

	private PullToRefreshListView list() {
		return (PullToRefreshListView) activity.currentMiddleFragment.getView().findViewById(R.id.nearby_listview);
	}

	/** The names the list's adapter shows, in order. */
	private List<String> rows() {
		ListAdapter adapter = list().getRefreshableView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Station) {
				names.add(((Station) item).getStationName());
			} else if (item instanceof Amenity) {
				names.add(((Amenity) item).getAmenityName());
			} else {
				names.add(((Fuel) item).getFuelName());
			}
		}
		return names;
	}

	/** The row shown for position ROW of the list. */
	private View row(int row) {
		ListView listView = list().getRefreshableView();
		return listView.getChildAt(row + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
	}

	private void tapRow(int row) {
		ListView listView = list().getRefreshableView();
		int position = row + listView.getHeaderViewsCount();
		listView.performItemClick(row(row), position, listView.getItemIdAtPosition(position));
		idleFor(200);
	}

	private void assertDetailsOpen(int row, long id) {
		row(row).findViewById(R.id.list_view_cell_station_detail_button).performClick();
		idleFor(200);
		assertTrue(activity.currentMiddleFragment instanceof StationDetailFragment);
		assertNotNull(shown(station(id).getStationName()));
		activity.onBackPressed();
		idleFor(200);
	}

	/** The station annotations of the map shown. */
	private TreeSet<Long> stationsOnMap() {
		NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		TreeSet<Long> ids = new TreeSet<Long>();
		for (Annotation annotation : map.listAnnotation) {
			if (annotation instanceof StationAnnotation) {
				ids.add(((StationAnnotation) annotation).getStation().getStationID());
			}
		}
		return ids;
	}

	/** The fuel row's icon shows the server's picture NAME, with no spinner. */
	private void assertShowsImage(int row, String name) throws Exception {
		View icon = row(row).findViewById(R.id.list_view_cell_fuel_icon_zmrkimageview);
		ImageView image = (ImageView) icon.findViewById(R.id.zmrk_image_view);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, icon.findViewById(R.id.zmrk_progress_bar).getVisibility());
		InputStream in = new URL(AppHost.server.url() + "images/" + name).openStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(served.getPixel(1, 1), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
	}

	private void assertClicked() {
		assertEquals(1, sounds.size());
		assertEquals(R.raw.dialclick, sounds.get(0).getSourceResId());
		// Played to its end, the player is released.
		idleFor(300);
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
		sounds.clear();
	}

	private void search(String text) {
		EditText field = (EditText) activity.findViewById(R.id.searchbar_edittext);
		field.performClick();
		field.setText(text);
		AppHost.settle();
	}

	/** Runs the held background tasks, and those they start, until none is left. */
	private void runBackground() {
		do {
			background.runAll();
			AppHost.settle();
		} while (background.hasQueuedTasks());
	}

	/** A finger pulls the list down from its top and lets go; the sync starts 3 s later. */
	private void pullToRefresh() {
		PullToRefreshListView list = list();
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 610; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 610, 0));
		assertTrue(list.isRefreshing());
		idleFor(3000);
		AppHost.waitFor(() -> !list.isRefreshing());
		idleFor(200);
	}

	/** Lets the app's delayed work run (a list's first fill comes 100 ms after its view). */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppHost.settle();
	}

	/** A tap on the top bar's MAP or LIST switch (its label lies over the button). */
	private void tapSwitch(String label) {
		View text = shown(label);
		((View) text.getParent()).findViewById(R.id.navigation_bar_switch_button).performClick();
		idleFor(200);
	}
}
