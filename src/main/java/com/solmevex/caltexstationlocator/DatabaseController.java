/*
 * Reads station, promotion, amenity, fuel, country and device records from the shared
 * ZMRKCoreDataManager and narrows them to what the app shows. Most station queries drop deleted
 * rows in SQL, then keep only stations with status 1 whose country ID matches the country found
 * for the current location, and finally re-sort by distance through LocationController. Two static
 * lists cache all active stations and the ones in the current country. prepareListStation fills
 * them, and getAllStations and getStationWithinViewBound read them, filling them on first use.
 * Amenity, fuel and promotion lists for stations all go through getListEntityForStation, which
 * turns station IDs into an IN clause over a join table.
 */
package com.solmevex.caltexstationlocator;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import android.content.Context;
import android.location.Location;

import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DatabaseController {
	public static final String LOG_TAG = "DatabaseController";
	/**
	 * Cache of every non-deleted station with status 1; stays null until prepareListStation runs
	 * and is only rebuilt when that method is called again.
	 */
	public static List<Station> listAllStation;
	/**
	 * Subset of listAllStation holding the same Station objects whose country ID matches the
	 * current country; left empty when no country is found.
	 */
	public static List<Station> listStationInCountry;
	public static List<Amenity> listAmenityInCountry;
	public static List<Fuel> listFuelInCountry;
	/**
	 * Looks up one active station by ID, but returns null when it belongs to another country or
	 * when the current country can't be resolved, so a valid ID can still yield null.
	 */
	public static Station getStationWithID(long stationID) {
		ZMRKAdminCountry countryObject = DatabaseController.getCountryForCurrentLocation();
		List<Station> listStationTmp = ZMRKCoreDataManager.getSharedInstance().getNEntitiesBySQL("Station", "(ISDELETED = 0 AND STATUS = 1 AND STATION_ID = " + stationID + ")", 0, " DISTANCE_FROM_USER ASC");
		List<Station> listStation = new ArrayList<Station>();
		if(listStationTmp != null) {
			for(Station station : listStationTmp) {
				if(countryObject != null) {
					if(station.getCountryID().equals(countryObject.getCountryID())) {
						listStation.add(station);
					}
				}
			}
		}
		return listStation.size() > 0 ? listStation.get(0) : null;
	}
	/**
	 * Returns the first non-deleted promotion with this ID, or null when the query returns
	 * nothing; unlike getStationWithID there is no country check on the result.
	 */
	public static Promotion getPromotionWithID(long promotionID) {
		DatabaseController.getCountryForCurrentLocation();
		List<Promotion> listPromotion = ZMRKCoreDataManager.getSharedInstance().getNEntitiesBySQL("Promotion", "(ISDELETED = 0 AND PROMOTION_ID = " + promotionID + ")", 1, null);
		return listPromotion.size() > 0 ? listPromotion.get(0) : null;
	}
	/**
	 * Copies every non-deleted promotion into a new list with no validity, country or station
	 * filtering, so expired promotions are included.
	 */
	public static List<Promotion> getListPromotion() {
		List<Promotion> listPromotionTmp = ZMRKCoreDataManager.getSharedInstance().getNEntitiesBySQL("Promotion", "(ISDELETED = 0)", 0, null);
		List<Promotion> listPromotion = new ArrayList<Promotion>();
		for(Promotion promotion : listPromotionTmp) {
			listPromotion.add(promotion);
		}
		return listPromotion;
	}
	/**
	 * Finds stations linked to the amenity through STATION___AMENITY where both the link and the
	 * station are not deleted; status, search term and country are then checked in Java. If the
	 * current country is null, the result is always empty.
	 */
	public static List<Station> getStationsForAmenity(Context context, Amenity amenity, String searchTerm) {
		ZMRKLog.d(LOG_TAG,"getStationsForAmenity");
		List<Station> listStationTmp = ZMRKCoreDataManager.getSharedInstance().getNEntitiesBySQL("Station", "(STATION_ID IN (Select Distinct STATION_ID from STATION___AMENITY where AMENITY_ID = " + amenity.getAmenityID() + " and ISDELETED = 0) and ISDELETED = 0)", 0, " DISTANCE_FROM_USER ASC");
		ZMRKAdminCountry countryObject = DatabaseController.getCountryForCurrentLocation();
		List<Station> listStation = new ArrayList<Station>();
		if(listStationTmp != null) {
			for(Station station : listStationTmp) {
				if(station.getStatus() == 1) {
					// A null searchTerm makes doesStationContainSearchTerm return true, so passing
					// null skips text filtering entirely.
					if(DatabaseController.doesStationContainSearchTerm(station, searchTerm) && countryObject != null) {
						if(station.getCountryID().equals(countryObject.getCountryID())) {
							listStation.add(station);
						}
					}
				}
			}
		}
		// The SQL already orders by DISTANCE_FROM_USER, but the list is re-sorted here so the
		// order follows the location LocationController holds at call time.
		LocationController.sortListStationBasedOnUserLocation(listStation);
		return listStation;
	}
	/**
	 * Same flow as getStationsForAmenity, but the join goes through STATION___FUEL on FUEL_ID.
	 */
	public static List<Station> getStationsForFuel(Context context, Fuel fuel, String searchTerm) {
		ZMRKLog.d(LOG_TAG,"getStationsForFuel");
		List<Station> listStationTmp = ZMRKCoreDataManager.getSharedInstance().getNEntitiesBySQL("Station", "(STATION_ID IN (Select Distinct STATION_ID from STATION___FUEL where FUEL_ID = " + fuel.getFuelID() + " and ISDELETED = 0) and ISDELETED = 0 )", 0, " DISTANCE_FROM_USER ASC");
		ZMRKAdminCountry countryObject = DatabaseController.getCountryForCurrentLocation();
		List<Station> listStation = new ArrayList<Station>();
		if(listStationTmp != null) {
			for(Station station : listStationTmp) {
				if(station.getStatus() == 1) {
					if(DatabaseController.doesStationContainSearchTerm(station, searchTerm) && countryObject != null) {
						if(station.getCountryID().equals(countryObject.getCountryID())) {
							listStation.add(station);
						}
					}
				}
			}
		}
		LocationController.sortListStationBasedOnUserLocation(listStation);
		return listStation;
	}
	/**
	 * Unlike the amenity and fuel versions, the search term is matched in SQL against STATION_NAME
	 * only, so address and meta keywords are not searched here.
	 */
	public static List<Station> getListStationForPromotion(Context context, Promotion promotion, String searchTerm) {
		ZMRKLog.d(LOG_TAG,"getStationsForPromotion");
		// Single quotes are doubled so the term cannot break out of the SQL literal
		List<Station> listStationTmp = ZMRKCoreDataManager.getSharedInstance().getNEntitiesBySQL("Station", "(STATION_ID IN " + "(Select Distinct STATION_ID from STATION___PROMOTION where PROMOTION_ID = " + promotion.getPromotionID() + " and ISDELETED = 0) and ISDELETED = 0 " + (searchTerm != null ? " AND STATION_NAME LIKE '%" + searchTerm.replace("'", "''") + "%'" : "") + ")", 0, " DISTANCE_FROM_USER ASC");
		ZMRKAdminCountry countryObject = DatabaseController.getCountryForCurrentLocation();
		List<Station> listStation = new ArrayList<Station>();
		if(listStationTmp != null) {
			for(Station station : listStationTmp) {
				if(station.getStatus() == 1) {
					if(countryObject != null) {
						if(station.getCountryID().equals(countryObject.getCountryID())) {
							listStation.add(station);
						}
					}
				}
			}
		}
		LocationController.sortListStationBasedOnUserLocation(listStation);
		return listStation;
	}
	/**
	 * Loads every Promotion entity and keeps those that Utility reports as both still valid and
	 * lube-oil promotions, then orders them with PromotionComparable.
	 */
	public static List<Promotion> getListPromotionWithLubeOil() {
		List<Promotion> listPromotionTmp = ZMRKCoreDataManager.getSharedInstance().getAllEntities("Promotion", null, true);
		List<Promotion> listPromotion = new ArrayList<Promotion>();
		if(listPromotionTmp != null) {
			for(Promotion promotion : listPromotionTmp) {
				if(Utility.isPromotionStillValid(promotion)) {
					if(Utility.isPromotionLubeOil(promotion)) {
						listPromotion.add(promotion);
					}
				}
			}
		}
		Collections.sort(listPromotion, new PromotionComparable());
		return listPromotion;
	}
	/**
	 * Collects the non-deleted amenities flagged for lube oil change and gathers their stations.
	 * Results are appended per amenity without merging, so a station linked to two such amenities
	 * is listed once for each before the final distance sort.
	 */
	public static List<Station> getListStationWithLubeOil(Context context) {
		List<Amenity> listAmenityTmp = ZMRKCoreDataManager.getSharedInstance().getAllEntities("Amenity", null, true);
		List<Amenity> listAmenity = new ArrayList<Amenity>();
		for(Amenity amenity : listAmenityTmp) {
			if(amenity.getIsdeleted() == 0) {
				if(amenity.getLubeOilChange() == 1) {
					listAmenity.add(amenity);
				}
			}
		}
		List<Station> listStation = new ArrayList<Station>();
		for(Amenity amenity : listAmenity) {
			List<Station> listStationTmp = getStationsForAmenity(context, amenity, null);
			listStation.addAll(listStationTmp);
		}
		LocationController.sortListStationBasedOnUserLocation(listStation);
		return listStation;
	}
	/**
	 * Picks the single closest station offering a non-deleted lube-oil amenity for the current
	 * country. It returns null when no such station exists or the country can't be resolved.
	 */
	public static Station getNearestStationWithLubeOil(Context context) {
		ZMRKLog.d(LOG_TAG,"getNearestStationWithLubeOil");
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		Location userLocation = LocationController.getCurrentUserLocation(
				context, false);
		ZMRKAdminCountry countryObject = getCountryForCurrentLocation();
		List<Amenity> listAmenityTmp = coreDataManager.getAllEntities("Amenity", null, true);
		List<Amenity> listAmenity = new ArrayList<Amenity>();
		for(Amenity amenity : listAmenityTmp) {
			if(amenity.getIsdeleted() == 0) {
				if(amenity.getLubeOilChange() == 1) {
					ZMRKAdminCountry amenityCountryObject = amenity.getZMRKAdminCountry();
					// Amenities are matched on country code here, while getStationsForAmenity
					// later filters stations by country ID, so a station must pass both checks.
					if(countryObject != null && amenityCountryObject.getCountryCode().equals(countryObject.getCountryCode())) {
						listAmenity.add(amenity);
					}
				}
			}
		}
		// Starting distance acts as an upper bound: a station farther than this value is never
		// chosen. The strict comparison keeps the first station seen when two have equal distance.
		float shortestDistance = 999999999f;
		Station nearestStation = null;
		for(Amenity amenity : listAmenity) {
			List<Station> listStationTmp = getStationsForAmenity(context, amenity, null);
			for(Station station : listStationTmp) {
				float distance = Utility.getDistanceFromUserLocationToStation(userLocation, station);
				if(distance < shortestDistance) {
					shortestDistance = distance;
					nearestStation = station;
				}
			}
		}
		return nearestStation;
	}
	/**
	 * Rebuilds both station caches from the database. It clears and refills the existing list
	 * objects instead of replacing them, so any caller holding a reference to them sees the new
	 * contents.
	 */
	public static void prepareListStation() {
		ZMRKLog.d(LOG_TAG, "prepareListStation");
		if(listAllStation == null) {
			listAllStation = new ArrayList<Station>();
		}
		if(listStationInCountry == null) {
			listStationInCountry = new ArrayList<Station>();
		}
		listAllStation.clear();
		listStationInCountry.clear();
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		List<Station> listStationTmp = coreDataManager.getNEntitiesBySQL("Station", "(ISDELETED = 0 AND STATUS = 1)", 0, null);
		ZMRKAdminCountry countryObject = DatabaseController.getCountryForCurrentLocation();
		for(Station station : listStationTmp) {
			listAllStation.add(station);
			if(countryObject != null) {
				if(station.getCountryID().equals(countryObject.getCountryID())) {
					listStationInCountry.add(station);
				}
			}
		}
	}
	/**
	 * Queries the database on every call instead of using the caches. The result keeps the SQL
	 * order by DISTANCE_FROM_USER and is not re-sorted through LocationController.
	 */
	public static List<Station> getListStationWithoutCaching(String searchTerm, boolean shouldOnlySearchInCurrentCountry) {
		ZMRKAdminCountry countryObject = DatabaseController.getCountryForCurrentLocation();
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		// Single quotes are doubled so the term cannot break out of the SQL literal
		String whereClause = "(ISDELETED = 0 AND STATUS = 1" + (searchTerm != null ? " AND STATION_NAME LIKE '%" + searchTerm.replace("'", "''") + "%'" : "") + ")";
		List<Station> listStationTmp = coreDataManager.getNEntitiesBySQL("Station", whereClause, 0, " DISTANCE_FROM_USER ASC");
		List<Station> listStation = new ArrayList<Station>();
		if(listStationTmp != null) {
			for(Station station : listStationTmp) {
				// When limiting to the current country and none is found, every station is skipped
				// and the result is empty. Without the limit, all matching stations are kept.
				if(shouldOnlySearchInCurrentCountry) {
					if(countryObject != null) {
						if(station.getCountryID().equals(countryObject.getCountryID())) {
							listStation.add(station);
						}
					}
				}
				else {
					listStation.add(station);
				}
			}
		}
		return listStation;
	}
	/**
	 * Serves station searches from the caches, filling them only when listAllStation is still
	 * null. After data changes, prepareListStation must be called again for this method to see
	 * them.
	 */
	public static List<Station> getAllStations(Context context,
			String searchTerm, boolean shouldOnlySearchInCurrentCountry) {
		ZMRKLog.d(LOG_TAG, "getAllStations term = " + searchTerm + " should only search in country = " + shouldOnlySearchInCurrentCountry);
		if(listAllStation == null) {
			DatabaseController.prepareListStation();
		}
		// The list chosen here is the cache itself; both branches below copy it into resultList,
		// so the sort and the caller work on a new list and not on the shared cache.
		List<Station> listStation = listAllStation;
		if(shouldOnlySearchInCurrentCountry) {
			listStation = listStationInCountry;
		}
		ZMRKLog.d(LOG_TAG, "listStation " + listStation.size() + " objects");
		List<Station> resultList = null;
		if (searchTerm != null) {
			resultList = new ArrayList<Station>();
			for(Station station : listStation) {
				boolean doesStationContainSearchTerm = DatabaseController.doesStationContainSearchTerm(station, searchTerm);
				if(doesStationContainSearchTerm) {
					resultList.add(station);
				}
			}
		} 
		else {
			resultList = new ArrayList<Station>();
			for(Station station : listStation) {
				resultList.add(station);
			}
		}

		ZMRKLog.d(LOG_TAG, "Result has " + resultList.size() + " objects");
		LocationController.sortListStationBasedOnUserLocation(resultList);
		return resultList;
	}
	/**
	 * A station matches only when every space-separated token appears, case-insensitively, in its
	 * name, generated address or meta keywords. For example, the term "main north" needs "main"
	 * and "north" each found in one of those fields; if "north" appears in none, the loop stops
	 * and returns false. An empty token from a double space or an empty term matches any station,
	 * because every string contains "".
	 */
	private static boolean doesStationContainSearchTerm(
			Station station, String searchTerm) {
		if(searchTerm != null) {
			String[] searchTermTokenArray;
			searchTermTokenArray = searchTerm.split(" ");
			boolean isTheStationEligible = true;
			for(String searchTermToken : searchTermTokenArray) {
				// Name, address and keywords are recomputed for each token; they don't depend on
				// the token, so moving them out of the loop would not change the result.
				String stationName = station.getStationName().toLowerCase();
				String stationAddress = Utility.generateStationAddress(station).toLowerCase();
				// Null or empty meta keywords become "", which can only match an empty token.
				String metaKeyword = "";
				if(station.getMetaKeywords() != null && (station.getMetaKeywords().length() > 0)) {
					metaKeyword = station.getMetaKeywords().toLowerCase();
				}
				if(stationName.contains(searchTermToken.toLowerCase()) || stationAddress.contains(searchTermToken.toLowerCase()) || metaKeyword.contains(searchTermToken.toLowerCase()) ) {

					//At least one of the fields matches this token
				}
				else {
					isTheStationEligible = false;
					break;
				}
			}
			return isTheStationEligible;
		}
		return true;
	}
	/**
	 * Returns cached stations strictly inside the latitude and longitude bounds. A station lying
	 * exactly on an edge, such as latitude equal to lowerLat, is left out. Bounds that cross the
	 * 180 degree meridian, where lowerLon is greater than higherLon, match no station.
	 */
	public static List<Station> getStationWithinViewBound(Context context, double lowerLat, double higherLat, double lowerLon, double higherLon) {
		if(listAllStation ==null) {
			prepareListStation();
		}
		List<Station> listStation = listAllStation;
		List<Station> stationListinViewBound = new ArrayList<Station>();
		for(Station station : listStation) {
			double latitude = station.getLatitude();
			double longitude = station.getLongitude();
			if(latitude > lowerLat && latitude < higherLat && longitude > lowerLon && longitude < higherLon) {
				stationListinViewBound.add(station);
			}
		}
		LocationController.sortListStationBasedOnUserLocation(stationListinViewBound);
		return stationListinViewBound;
	}
	/**
	 * Favourites are filtered only by deletion and the favourite flag, so inactive stations and
	 * stations in other countries are included.
	 */
	public static List<Station> getListFavoriteStation(Context context) {
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		List<Station> listStationTmp = coreDataManager.getNEntitiesBySQL("Station", "(ISDELETED = 0 AND IS_FAVOURITE = 1)", 0, " DISTANCE_FROM_USER ASC");
		List<Station> listStation = new ArrayList<Station>();
		if(listStationTmp != null) {
			for(Station station : listStationTmp) {
				listStation.add(station);
			}
		}
		LocationController.sortListStationBasedOnUserLocation(listStation);
		return listStation;
	}
	/**
	 * Returns rows of entityName linked through joinTableName to a set of stations. With a station
	 * given, only that station is used and searchTerm and shouldOnlySearchInCurrentCountry are
	 * ignored; otherwise the stations come from getAllStations. With no stations the database is
	 * not queried and an empty list is returned.
	 */
	public static List getListEntityForStation(String searchTerm, String entityName, String entityColName, String order, String joinTableName, Station stationObject, boolean shouldOnlySearchInCurrentCountry, Context context) {
		ZMRKLog.d(LOG_TAG,"getListEntityForStation " + "  searchTerm = " + searchTerm + "");
		List<Station> listStation = new ArrayList<Station>();
		if(stationObject == null) {
			listStation = getAllStations(context, searchTerm, shouldOnlySearchInCurrentCountry);
		}
		else {
			listStation.add(stationObject);
		}
		ZMRKLog.d(LOG_TAG,"List station size = " + listStation.size());
		List listEntity = new ArrayList();
		if(listStation.size() != 0) {
			// Builds the ID list for the IN clause; for stations 12, 15 and 20 the loop produces
			// "(12,15,20)", adding a comma after every ID except the last.
			String whereListStationID = "(";
			for(int i = 0; i < listStation.size(); i++) {
				Station station = listStation.get(i);
				if(i < (listStation.size() - 1)) {
					whereListStationID += station.getStationID() + ",";
				}
				else {
					whereListStationID += station.getStationID() + ""; //No need for comma
				}
			}
			whereListStationID += ")";

			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
			// entityColName names both the entity's key and the join table column, so it must be a
			// column present in both tables.
			String whereClause = "("
			+ entityColName + " IN (Select Distinct " + entityColName + " from " + joinTableName + " where STATION_ID IN " + whereListStationID + " and ISDELETED = 0)"
			+ " and ISDELETED = 0)";

			listEntity = coreDataManager.getNEntitiesBySQL(entityName, whereClause, 0, order);
		}
		return listEntity;
	}
	public static List getListAmenity(String searchTerm, Context context) {
		return getListEntityForStation(searchTerm, "Amenity", "AMENITY_ID", "SORT_ID ASC", "STATION___AMENITY", null, true, context);
	}
	public static List getListFuel(Context context, String searchTerm) {
		return getListEntityForStation(searchTerm, "Fuel", "FUEL_ID", "SORT_ID ASC", "STATION___FUEL", null, true, context);
	}
	public static List getListAmenityForStation(Context context, String searchTerm, Station station) {
		ZMRKLog.d(LOG_TAG,"getListAmenityForStation");
		return getListEntityForStation(searchTerm, "Amenity", "AMENITY_ID", "SORT_ID ASC", "STATION___AMENITY", station, false, context);
	}
	public static List getListFuelForStation(Context context,String searchTerm, Station station) {
		ZMRKLog.d(LOG_TAG,"getListFuelForStation");
		return getListEntityForStation(searchTerm, "Fuel", "FUEL_ID", "SORT_ID ASC", "STATION___FUEL", station, false, context);
	}
	public static List getListPromotionForStation(Context context, Station station) {
		ZMRKLog.d(LOG_TAG,"getListPromotionForStation");
		return getListEntityForStation(null, "Promotion","PROMOTION_ID", null, "STATION___PROMOTION", station, false, context);
	}

	/**
	 * This function returns the list of valid promotion for the given station sorted with PromotionComparable
	 * @param stationObject The station to query
	 * @return The list of valid promotion objects for a station
	 */
	public static List<Promotion> getListValidPromotionForStation(Station stationObject) {
		ZMRKLog.d(LOG_TAG,"getListValidPromotionForStation");
		// The raw List returned for promotions is taken as List<Promotion>, which holds because
		// the entity name passed is "Promotion".
		List<Promotion> listPromotionTmp = getListPromotionForStation(null, stationObject);
		List<Promotion> listPromotion = new ArrayList<Promotion>();
		if(listPromotionTmp != null) {
			for(Promotion promotion : listPromotionTmp) {
				if(Utility.isPromotionStillValid(promotion)) {
					listPromotion.add(promotion);
				}
			}
		}
		Collections.sort(listPromotion, new PromotionComparable());
		return listPromotion;
	}

	/**
	 * This function returns the list of valid unviewed promotion for the given station, in the order of getListValidPromotionForStation
	 * @param stationObject The station to query
	 * @return The list of valid and unviewed promotion objects for a station
	 */
	public static List<Promotion> getListValidUnviewedPromotionForStation(Station stationObject) {
		List<Promotion> listPromotionTmp = DatabaseController.getListValidPromotionForStation(stationObject);
		List<Promotion> listUnviewedPromotion = new ArrayList<Promotion>();
		if(listPromotionTmp != null) {
			for(Promotion promotionObject : listPromotionTmp) {
				if(promotionObject.getHasViewed() == 0) {
					listUnviewedPromotion.add(promotionObject);
				}
			}
		}
		return listUnviewedPromotion;
	}
	/**
	 * Returns the promotion of the station with the latest start date time.
	 * @param stationObject The station to query
	 * @param isCheckFromCurrentDateTime true to only consider promotions running at the current date time,
	 * 					else the latest promotion is returned.
	 * @return The current promotion, or null if there is none
	 */
	public static Promotion getCurrentPromotionForStation(Station stationObject, boolean isCheckFromCurrentDateTime) {
		ZMRKLog.d(LOG_TAG,"getCurrentPromotionForStation");
		// Times are compared as strings, so the results follow time order only when the current
		// time and each promotion's start and end share the zero-padded, year-first layout of the
		// starting value set below.
		String currentTimeGMT = Utility.getCurrentTimeInGMT();
		List<Promotion> listPromotion = DatabaseController.getListPromotionForStation(null, stationObject);
		Promotion currentPromotion = null;
		if(listPromotion != null && listPromotion.size() != 0) {
			// Sentinel that sorts below any real start time in that layout, so the first promotion
			// with a start time becomes the candidate.
			String currentDateTime = "0000-00-00 00:00:00";
			for(Promotion promotion : listPromotion) {
				// Only a strictly later start replaces the candidate, so of two promotions with
				// the same start time the earlier one in the list is kept.
				if(promotion.getStartDateTime().compareTo(currentDateTime) > 0) {
					if(!isCheckFromCurrentDateTime) {
						currentPromotion = promotion;
						currentDateTime = promotion.getStartDateTime();
					}
					else if(currentTimeGMT.compareTo(promotion.getStartDateTime()) >= 0 && currentTimeGMT.compareTo(promotion.getEndDateTime()) <= 0 && promotion.getStatus() == 0) {
						currentPromotion = promotion;
						currentDateTime = promotion.getStartDateTime();
					}
				}
			}
		}

		return currentPromotion;
	}
	/**
	 * Same selection as getCurrentPromotionForStation, restricted to promotions that have neither
	 * popped up nor been viewed.
	 */
	public static Promotion getCurrentUnviewedPromotionForStation(Station stationObject, boolean isCheckFromCurrentDateTime) {
		ZMRKLog.d(LOG_TAG,"getCurrentUnviewedPromotionForStation");
		String currentTimeGMT = Utility.getCurrentTimeInGMT();
		List<Promotion> listPromotion = DatabaseController.getListPromotionForStation(null, stationObject);
		Promotion currentPromotion = null;
		if(listPromotion != null && listPromotion.size() != 0) {
			String currentDateTime = "0000-00-00 00:00:00";
			for(Promotion promotion : listPromotion) {
				if(promotion.getHasPopUp() == 0 
						&& promotion.getHasViewed() == 0) {
					if(promotion.getStartDateTime().compareTo(currentDateTime) > 0) {
						if(!isCheckFromCurrentDateTime) {
							currentPromotion = promotion;
							currentDateTime = promotion.getStartDateTime();
						}
						else if(currentTimeGMT.compareTo(promotion.getStartDateTime()) >= 0 && currentTimeGMT.compareTo(promotion.getEndDateTime()) <= 0 && promotion.getStatus() == 0) {
							currentPromotion = promotion;
							currentDateTime = promotion.getStartDateTime();
						}
					}
				}
			}
		}
		return currentPromotion;
	}
	/**
	 * Resolves the country code from LocationController into the first matching ZMRKAdminCountry
	 * entity. It returns null when there is no shared data manager or no country matches, and
	 * callers treat null as matching no station.
	 */
	public static ZMRKAdminCountry getCountryForCurrentLocation() {
		String currentCountryCode = LocationController.getCountryCodeForCurrentLocation();
		HashMap<String, Object> mapCountry = new HashMap<String, Object>();
		mapCountry.put("countryCode", currentCountryCode);

		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		ZMRKAdminCountry countryObject = null;
		if(coreDataManager != null) {
			List<ZMRKAdminCountry> listCountry = coreDataManager.getNEntitiesByAttributes("ZMRKAdminCountry", mapCountry, 1, null, true);
			if(listCountry != null && listCountry.size() != 0) {
				countryObject = listCountry.get(0);
			}
		}
		return countryObject;
	}
	/**
	 * Returns the first stored Device entity, or null when none is stored or no shared data
	 * manager exists.
	 */
	public static Device getDeviceObject() {
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		Device deviceObject = null;
		if(coreDataManager != null) {
			List<Device> listDevice = coreDataManager.getAllEntities("Device", null, true);
			if(listDevice != null && listDevice.size() != 0) {
				deviceObject = listDevice.get(0);
			}
		}
		return deviceObject;
	}
	/**
	 * Adds one to the device's routed-station counter, writes the entity back and then queues it
	 * with the data manager, in that order, so the queued object carries the new count.
	 */
	public static void incrementStationRouted() {
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		Device deviceObject = getDeviceObject();
		long current_station_routed_number = deviceObject.getStationsRouted();
		current_station_routed_number ++;
		deviceObject.setStationsRouted(current_station_routed_number);
		coreDataManager.updateEntity("Device", deviceObject);
		coreDataManager.addEntityToQueue("Device", deviceObject);
	}
}
