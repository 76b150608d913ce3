package com.solmevex.caltexstationlocator;

/**
 * Build settings: which set of addresses and keys the app uses, the outside addresses, and the
 * debug switches. Every address points at the stub server on this machine (stubs/server), and
 * every base address ends in "/" because service and image names are appended to it.
 */
public class Constant {
	public enum VERSION_TYPE {VERSION_DEBUG, VERSION_QA, VERSION_RELEASE}

	public static VERSION_TYPE version = VERSION_TYPE.VERSION_DEBUG;

	public static String serverURL = "http://localhost:8642/";

	public static String webServiceURLDebug = serverURL + "ws/";
	public static String webServiceURLQA = serverURL + "ws/";
	public static String webServiceURLRelease = serverURL + "ws/";

	public static String s3URLDebug = serverURL + "images/";
	public static String s3URLQA = serverURL + "images/";
	public static String s3URLRelease = serverURL + "images/";

	public static String directionURL = serverURL + "maps/api/directions/json?";
	public static String fourSquareVenueSearchURL = serverURL + "v2/venues/search?";

	public static String googleMapAPIKeyDebug = "map-key-debug";
	public static String googleMapAPIKeyQA = "map-key-qa";
	public static String googleMapAPIKeyRelease = "map-key-release";
	public static String googlePOIAPIKeyDebug = "poi-key-debug";

	public static String facebookAppIDDebug = "facebook-app-debug";
	public static String facebookAppIDQA = "facebook-app-qa";
	public static String facebookAppIDRelease = "facebook-app-release";
	public static String facebookAppSecretDebug = "facebook-secret-debug";
	public static String facebookAppSecretQA = "facebook-secret-qa";
	public static String facebookAppSecretRelease = "facebook-secret-release";

	public static String fourSquareClientID = "foursquare-client";
	public static String fourSquareClientSecret = "foursquare-secret";

	public static String googlePlayStoreAppURL = "http://play.google.com/store/apps/details?id=com.solmevex.caltexstationlocator";
	public static String googlePlayStoreAppURLZimi = "http://play.google.com/store/apps/details?id=com.solmevex.caltexstationlocator";

	/** Milliseconds a route download may take before "Unable to Retrieve Route". */
	public static int ROUTING_DOWNLOAD_TIMEOUT = 15000;

	public static boolean shouldPreload = false;
	public static boolean shouldFakeLocation = false;
	public static String fakedLocationCountryName = "Singapore";
	public static boolean shouldFakeSingaporeCountry = false;
	public static boolean shouldShowLocationToast = false;
	public static boolean SHOULD_TRACE_PERFORMANCE = false;
}
