/*
 * Records app usage events as Analytic entities through the shared ZMRKCoreDataManager, and asks
 * the main activity to sync once more than 50 events have been queued. Every public helper calls
 * addAnalytic with a fixed type string and either a fixed value code or a numeric ID turned into
 * text. addAnalytic reads the static context and mainActivity fields, so callers must assign them
 * before the first event; context is needed on every call, mainActivity only when the threshold is
 * passed. The pending counter and the last issued ID are class-wide state shared by all callers.
 */
package Analytic;

import android.content.Context;

import com.solmevex.caltexstationlocator.Analytic;
import com.solmevex.caltexstationlocator.LocationController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

public class AnalyticController {
    /**
     * Used only when the pending count passes 50; if it is still null then, the sync call throws a
     * NullPointerException after the record has already been queued.
     */
    public static MainActivity mainActivity;
    /**
     * Passed to Utility.getMacAddress for every record, so it must be set before any event is
     * recorded.
     */
    public static Context context;
    public static final String LOG_CAT = "AnalyticController";
    /**
     * Type strings say how to read the value: PageID pairs with a page code, ControlID with a
     * control name, and the remaining types with a station or promotion ID.
     */
    public static String ANALYTIC_TYPE_PAGE_ID = "PageID";
    public static String ANALYTIC_TYPE_CONTROL_ID = "ControlID";
    public static String ANALYTIC_TYPE_STATION_PROMO = "StationPromo";
    public static String ANALYTIC_TYPE_PROMO_VIEW = "PromoView";
    public static String ANALYTIC_TYPE_PROMO_TAP = "PromoTap";
    public static String ANALYTIC_TYPE_STATION_DETAIL = "StationDetails";
    public static String ANALYTIC_TYPE_STATION_FEEDBACK = "StationFeedback";
    public static String ANALYTIC_TYPE_STATION_SHARE_FACEBOOK = "StationSharedFB";
    public static String ANALYTIC_TYPE_STATION_ROUTED = "StationRouted";
    public static String ANALYTIC_TYPE_STATION_VISITED = "StationVisited";
    public static String ANALYTIC_TYPE_STATION_SHARE_TWITTER = "StationSharedTWITTER";
    public static String ANALYTIC_TYPE_STATION_SHARE_EMAIL = "StationSharedEMAIL";

    /**
     * Page codes are kept as strings, so leading zeros such as "060" or "010" survive, while
     * control values are upper-case names.
     */
    public static String ANALYTIC_VALUE_FAVOURITE_TAB = "100";
    public static String ANALYTIC_VALUE_AMENITY_TAB = "060";
    public static String ANALYTIC_VALUE_NEARBY_TAB = "050";
    public static String ANALYTIC_VALUE_FUEL_TAB = "061";
    public static String ANALYTIC_VALUE_SETTING_TAB = "080";
    public static String ANALYTIC_VALUE_SEARCH = "TXTFLD_USER_SEARCH";
    public static String ANALYTIC_VALUE_MAPVIEW = "010";
    public static String ANALYTIC_VALUE_LISTVIEW = "011";
    public static String ANALYTIC_VALUE_ROUTING_VIA_MAP_VIEW = "BTN_ROUTE_MAP";
    public static String ANALYTIC_VALUE_ROUTING_VIA_STATION_DETAIL = "BTN_ROUTE_STATION";
    public static String ANALYTIC_VALUE_TURN_BY_TURN = "BTN_TURN_BY_TURN";
    public static String ANALYTIC_VALUE_STATION_DETAIL_VIA_MAP_VIEW = "BTN_STATION_FROM_MAP";
    public static String ANALYTIC_VALUE_STATION_DETAIL_VIA_LIST_VIEW = "BTN_STATION_FROM_LIST";
    public static String ANALYTIC_VALUE_STATION_DETAIL_VIA_SEARCH_RESULT = "BTN_STATION_FROM_SEARCH";
    public static String ANALYTIC_VALUE_SHARE_FACEBOOK = "BTN_SHARE_FB";
    public static String ANALYTIC_VALUE_SHARE_TWITTER = "BTN_SHARE_TWITTER";
    public static String ANALYTIC_VALUE_SHARE_EMAIL = "BTN_SHARE_EMAIL";
    public static String ANALYTIC_VALUE_ADD_TO_FAVOURITE = "BTN_ADD_FAVOURITES";
    public static String ANALYTIC_VALUE_CALL_STATION = "BTN_CALL";
    public static String ANALYTIC_VALUE_EMAIL_STATION = "BTN_EMAIL";
    public static String ANALYTIC_VALUE_PROMOTION_DETAIL = "030";
    public static String ANALYTIC_VALUE_RATING = "RATINGS_CHANGES";
    public static String ANALYTIC_VALUE_FEEDBACK = "BTN_FEEDBACK";
    public static String ANALYTIC_VALUE_UPDATE_USER_STATUS = "TXTFLD_USER_STATUS";
    public static String ANALYTIC_VALUE_CHANGE_LOCATION_MARKER = "BTN_LOCATION_MARKER";
    public static String ANALYTIC_VALUE_DISABLE_LOCATION_SHARE = "CHKBX_LOCATION_DISABLE";
    public static String ANALYTIC_VALUE_ENABLE_LOCATION_SHARE = "CHKBX_LOCATION_ENABLE";
    public static String ANALYTIC_VALUE_DISABLE_LUBE_ALERT = "CHKBX_LUBE_DISABLE";
    public static String ANALYTIC_VALUE_ENABLE_LUBE_ALERT = "CHKBX_LUBE_ENABLE";
    public static String ANALYTIC_VALUE_DISABLE_FEEDBACK_ALERT = "CHKBX_FEEDBACK_DISABLE";
    public static String ANALYTIC_VALUE_ENABLE_FEEDBACK_ALERT = "CHKBX_FEEDBACK_ENABLE";
    public static String ANALYTIC_VALUE_DISABLE_PROMOTION_ALERT = "CHKBX_PROMOTION_DISABLE";
    public static String ANALYTIC_VALUE_ENABLE_PROMOTION_ALERT = "CHKBX_PROMOTION_ENABLE";
    /**
     * Counts events queued since the last sync trigger and is reset to 0 when the sync fires. It
     * is public, so other code can read or reset it.
     */
    public  static int nPendingAnalytic = 0;
    /**
     * Last ID handed out; it is not persisted, so after a restart IDs again start from the clock
     * value.
     */
    private static long lastAnalyticsID = 0;

    /**
     * If the shared manager is null the event is dropped without notice and the counter does not
     * change. Otherwise the record is filled, stored, queued and counted, in that order.
     */
    public static void addAnalytic(String analyticsType, String value) {
        ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
        if (coreDataManager != null) {
            // The entity name "Analytic" must match the one passed to insertEntity and
            // addEntityToQueue below. The created object is an Analytic, the class of that name
            // in the app package.
            Analytic analytic = (Analytic)coreDataManager.createEntityWithName("Analytic");
            // The assignment inside the argument updates the field before the setter runs, which
            // keeps IDs strictly increasing within one run. Example: last ID 1000 and clock 1000
            // gives 1001; a later clock reading of 990 gives 1002; a clock of 5000 gives 5000.
            analytic.setAnalyticsID(lastAnalyticsID = Math.max(Utility.getTimeMilliSecond(), lastAnalyticsID + 1));
            analytic.setAnalyticsType(analyticsType);
            analytic.setValue(value);
            // Looked up when the event is recorded, so each record carries the country of the
            // location at that moment.
            String deviceCountryCode = LocationController.getCountryCodeForCurrentLocation();
            analytic.setDeviceCountryCode(deviceCountryCode);
            analytic.setDeviceID(Utility.getMacAddress(context));
            analytic.setTimeStamp(Utility.getCurrentTimeInGMT());
            analytic.setDeviceOS("Android");
            // insertEntity runs before addEntityToQueue, so the manager has stored the record
            // before it is queued and counted as pending.
            coreDataManager.insertEntity("Analytic", analytic);

            coreDataManager.addEntityToQueue("Analytic", analytic);
            nPendingAnalytic++;
            // The test is strictly greater than 50. Starting from 0, calls 1 to 50 leave the count
            // at 1 to 50, and the 51st call raises it to 51 and fires the sync. The counter is
            // cleared before sync runs, so it restarts even if sync fails.
            if (nPendingAnalytic > 50) {
                nPendingAnalytic = 0;
                ZMRKLog.d(LOG_CAT, "Sync");
                mainActivity.sync();
            }
        }
    }

    /**
     * Each tab switch is a PageID event whose value is that tab's page code.
     */
    public static void addAnalyticSwitchToFavouritesTab() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_FAVOURITE_TAB);
    }

    public static void addAnalyticSwitchToAmenitiesTab() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_AMENITY_TAB);
    }

    public static void addAnalyticSwitchToNearbyTab() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_NEARBY_TAB);
    }

    public static void addAnalyticSwitchToFuelTab() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_FUEL_TAB);
    }

    public static void addAnalyticSwitchToSettingTab() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_SETTING_TAB);
    }

    /**
     * Search is a ControlID event, unlike the tab and view switches around it.
     */
    public static void addAnalyticSearch() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_SEARCH);
    }

    /**
     * Map and list views are page events, with codes 010 and 011.
     */
    public static void addAnalyticsMapView() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_MAPVIEW);
    }

    public static void addAnalyticsListView() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_LISTVIEW);
    }

    /**
     * Routing is recorded per entry point, map view or station detail, plus the separate
     * turn-by-turn control.
     */
    public static void addAnalyticsRoutingViaMapView() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_ROUTING_VIA_MAP_VIEW);
    }

    public static void addAnalyticsRoutingViaStationDetail() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_ROUTING_VIA_STATION_DETAIL);
    }

    public static void addAnalyticsTurnByTurn() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_TURN_BY_TURN);
    }

    /**
     * The three station-detail helpers record the same screen and differ only in the value naming
     * where it was opened from.
     */
    public static void addAnalyticsStationDetailFromMapView() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_STATION_DETAIL_VIA_MAP_VIEW);
    }

    public static void addAnalyticsStationDetailFromListView() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_STATION_DETAIL_VIA_LIST_VIEW);
    }

    public static void addAnalyticsStationDetailFromSearchView() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_STATION_DETAIL_VIA_SEARCH_RESULT);
    }

    /**
     * These record only which share button was used. The per-station share events further down
     * carry the station ID under their own types instead.
     */
    public static void addAnalyticsShareFacebook() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_SHARE_FACEBOOK);
    }

    public static void addAnalyticsShareTwitter() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_SHARE_TWITTER);
    }

    public static void addAnalyticsShareEmail() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_SHARE_EMAIL);
    }


    public static void addAnalyticsAddToFavourite() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_ADD_TO_FAVOURITE);
    }

    public static void addAnalyticsCallStation() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_CALL_STATION);
    }

    public static void addAnalyticsEmailStation() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_EMAIL_STATION);
    }

    /**
     * Promotion detail is a page event with code 030, while its neighbours are control events.
     */
    public static void addAnalyticsPromotionDetail() {
        addAnalytic(ANALYTIC_TYPE_PAGE_ID, ANALYTIC_VALUE_PROMOTION_DETAIL);
    }

    public static void addAnalyticsRating() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_RATING);
    }

    public static void addAnalyticsFeedback() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_FEEDBACK);
    }

    public static void addAnalyticsUpdateUserStatus() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_UPDATE_USER_STATUS);
    }

    public static void addAnalyticsUpdateLocationMarker() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_CHANGE_LOCATION_MARKER);
    }

    /**
     * Each setting toggle has separate enable and disable values rather than one event with a
     * flag, so the value alone shows the new state.
     */
    public static void addAnalyticsDisableLocationShare() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_DISABLE_LOCATION_SHARE);
    }

    public static void addAnalyticsEnableLocationShare() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_ENABLE_LOCATION_SHARE);
    }

    public static void addAnalyticsDisableLubeAlert() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_DISABLE_LUBE_ALERT);
    }

    public static void addAnalyticsEnableLubeAlert() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_ENABLE_LUBE_ALERT);
    }

    public static void addAnalyticsDisableFeedbackAlert() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_DISABLE_FEEDBACK_ALERT);
    }

    public static void addAnalyticsEnableFeedbackAlert() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_ENABLE_FEEDBACK_ALERT);
    }

    public static void addAnalyticsDisablePromotionAlert() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_DISABLE_PROMOTION_ALERT);
    }

    public static void addAnalyticsEnablePromotionAlert() {
        addAnalytic(ANALYTIC_TYPE_CONTROL_ID, ANALYTIC_VALUE_ENABLE_PROMOTION_ALERT);
    }

    /**
     * The ID is sent as decimal text: stationID 42 gives "42", and a negative ID such as -7 gives
     * "-7".
     */
    public static void addAnalyticsStationPromoView(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_PROMO, stationID + "");
    }

    public static void addAnalyticsPromoView(long promotionID) {
        addAnalytic(ANALYTIC_TYPE_PROMO_VIEW, promotionID + "");
    }

    public static void addAnalyticsPromoTap(long promotionID) {
        // Among these helpers, only the promotion tap is logged before it is recorded.
        ZMRKLog.d(LOG_CAT, "addAnalyticsPromoTap: " + promotionID);
        addAnalytic(ANALYTIC_TYPE_PROMO_TAP, promotionID + "");
    }

    public static void addAnalyticsStationDetailView(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_DETAIL, stationID + "");
    }

    public static void addAnalyticsStationFeedbackView(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_FEEDBACK, stationID + "");
    }

    /**
     * For the station share helpers the type names the channel, and the value is just the station
     * ID.
     */
    public static void addAnalyticsStationSharedFacebook(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_SHARE_FACEBOOK, stationID + "");
    }

    public static void addAnalyticsStationSharedTwitter(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_SHARE_TWITTER, stationID + "");
    }

    public static void addAnalyticsStationSharedEmail(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_SHARE_EMAIL, stationID + "");
    }

    /**
     * Visited and routed are separate types, so one station can collect both kinds of event under
     * the same ID value.
     */
    public static void addAnalyticsStationVisited(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_VISITED, stationID + "");
    }

    public static void addAnalyticsStationRouted(long stationID) {
        addAnalytic(ANALYTIC_TYPE_STATION_ROUTED, stationID + "");
    }
}
