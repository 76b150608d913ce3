/*
 * Serves canned replies over the JDK's built-in HttpServer: listen() loads data.json into record
 * tables, seeded uploads and generated PNGs, then routes each context through Handler, which sends
 * a map as JSON, bytes as a PNG and null as 404. The tables, uploads, likes, images and the change
 * clock all live in this one object, and tick() keeps every change mark later than the last.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmevex.caltexstationlocator.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for every outside address the app calls: its own web service (the data sync
 * ZMRKWSSync.php, WSGetPromotion.php, WSGetAnalytics.php, WSSocialNetwork.php, WSStatusLike.php,
 * all POSTs of JSON under /ws/), the image host (GET /images/NAME), Google's driving directions
 * (GET /maps/api/directions/json) and Foursquare's venue search (GET /v2/venues/search). It works
 * from data.json beside this file: countries, stations, amenities, fuels, promotions and their
 * link rows (the records the sync hands out), venues, and a few other devices that share their
 * location. It keeps what each device uploads, and it never sends a JSON null.
 *
 * For tests:
 *   StubServer server = StubServer.start(0);   // 0 = any free port; main() uses 8642
 *   server.pointAppHere();                     // Constant's addresses now lead to this server
 *   server.changeRecord("Station", 1, "stationName", "New name");  // shows after the next sync
 *   server.uploaded(deviceID, "Device");       // the records that device uploaded to that table
 *   server.likes();                            // the likes received
 *   server.stop();
 *
 * Wire forms. Records: {"tableName", "entityID" (key attribute), "entityIDValue", attributes...}.
 * Sync: {"DeviceID", "ServerRecordLastModifiedTime", "List": [records]} gives {"Result": "0",
 * "ServiceName": "ZMRKWSSync", "ServerRecordLastModifiedTime", "List": [records changed after the
 * given mark]}; the mark is a GMT "yyyy-MM-dd HH:mm:ss", and every change gets a later one.
 * WSGetPromotion lists the current promotions (not deleted, status 0, now between start and end)
 * and their station links. WSGetAnalytics counts the device's uploaded Analytic records by type.
 * Uploads are kept per device and table, the latest for each key (data.json's uploadIDs).
 * WSSocialNetwork's radius is in kilometres. Promotion images are sent as absolute addresses,
 * fuel images as names under /images/.
 */
public class StubServer {
	public static final String SYNC_SERVICE = "ZMRKWSSync";
	private static final String[] ABSOLUTE_IMAGE_ATTRIBUTES = {"promotionImage", "promotionThumbnail"};
	private static final String[] IMAGE_ATTRIBUTES = {"fuelImage", "promotionImage", "promotionThumbnail"};

	private final ObjectMapper mapper = new ObjectMapper();
	private HttpServer server;
	private Map<String, Object> data;
	private Map<String, String> entityIDs;
	private LinkedHashMap<String, List<Record>> tables = new LinkedHashMap<String, List<Record>>();
	// device id -> table name -> key (see uploadKey) -> record
	private Map<String, Map<String, LinkedHashMap<String, Map<String, Object>>>> uploads = new HashMap<String, Map<String, LinkedHashMap<String, Map<String, Object>>>>();
	private List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
	private Map<String, byte[]> images = new HashMap<String, byte[]>();
	private long clock;
	private int uploadCount = 0;

	private static class Record {
		String tableName;
		Map<String, Object> attributes;
		String modified;
	}

	public static void main(String[] args) throws IOException {
		StubServer stubServer = start(8642);
		System.out.println("Stub server at " + stubServer.url());
	}

	public static StubServer start(int port) throws IOException {
		StubServer stubServer = new StubServer();
		stubServer.listen(port);
		return stubServer;
	}

	@SuppressWarnings("unchecked")
	private void listen(int port) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("data.json");
		load(mapper.readValue(in, LinkedHashMap.class));
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext("/ws/", new Handler() {
			Object answer(HttpExchange exchange, String name) throws Exception {
				return webService(name, readBody(exchange));
			}
		});
		server.createContext("/maps/api/directions/json", new Handler() {
			Object answer(HttpExchange exchange, String name) throws Exception {
				return directions(query(exchange));
			}
		});
		server.createContext("/v2/venues/search", new Handler() {
			Object answer(HttpExchange exchange, String name) throws Exception {
				return venues(query(exchange));
			}
		});
		server.createContext("/images/", new Handler() {
			Object answer(HttpExchange exchange, String name) throws Exception {
				return images.get(name);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://localhost:PORT/" */
	public String url() {
		return "http://localhost:" + getPort() + "/";
	}

	/** Sets every address in Constant to this server. */
	public void pointAppHere() {
		Constant.serverURL = url();
		Constant.webServiceURLDebug = url() + "ws/";
		Constant.webServiceURLQA = url() + "ws/";
		Constant.webServiceURLRelease = url() + "ws/";
		Constant.s3URLDebug = url() + "images/";
		Constant.s3URLQA = url() + "images/";
		Constant.s3URLRelease = url() + "images/";
		Constant.directionURL = url() + "maps/api/directions/json?";
		Constant.fourSquareVenueSearchURL = url() + "v2/venues/search?";
	}

	/**
	 * Sets one attribute of the record whose key is id and marks it changed, so the next sync
	 * brings it (WSGetPromotion shows it at once). A new image name gets a picture of its own.
	 */
	public synchronized void changeRecord(String tableName, long id, String attribute, Object value) {
		for (Record record : tables.get(tableName)) {
			if (String.valueOf(record.attributes.get(entityIDs.get(tableName))).equals(String.valueOf(id))) {
				record.attributes.put(attribute, value);
				record.modified = tick();
				if (Arrays.asList(IMAGE_ATTRIBUTES).contains(attribute)) {
					images.put((String) value, png((String) value, attribute.equals("promotionImage") ? 320 : 96, attribute.equals("promotionImage") ? 400 : 96));
				}
				return;
			}
		}
		throw new IllegalArgumentException("No " + tableName + " " + id);
	}

	public synchronized List<Map<String, Object>> uploaded(String deviceID, String tableName) {
		Map<String, LinkedHashMap<String, Map<String, Object>>> device = uploads.get(deviceID);
		if (device == null || device.get(tableName) == null) {
			return new ArrayList<Map<String, Object>>();
		}
		return new ArrayList<Map<String, Object>>(device.get(tableName).values());
	}

	public synchronized List<Map<String, Object>> likes() {
		return new ArrayList<Map<String, Object>>(likes);
	}

	// ---------------------------------------------------------------- data

	@SuppressWarnings("unchecked")
	private void load(Map<String, Object> data) {
		this.data = data;
		entityIDs = (Map<String, String>) data.get("entityIDs");
		String start = tick();
		Map<String, List<Map<String, Object>>> tableData = (Map<String, List<Map<String, Object>>>) data.get("tables");
		for (Map.Entry<String, List<Map<String, Object>>> table : tableData.entrySet()) {
			List<Record> records = new ArrayList<Record>();
			for (Map<String, Object> attributes : table.getValue()) {
				Record record = new Record();
				record.tableName = table.getKey();
				record.attributes = attributes;
				record.modified = start;
				records.add(record);
				for (String attribute : IMAGE_ATTRIBUTES) {
					if (attributes.containsKey(attribute)) {
						String name = (String) attributes.get(attribute);
						images.put(name, png(name, attribute.equals("promotionImage") ? 320 : 96, attribute.equals("promotionImage") ? 400 : 96));
					}
				}
			}
			tables.put(table.getKey(), records);
		}
		Map<String, Map<String, List<Map<String, Object>>>> devices = (Map<String, Map<String, List<Map<String, Object>>>>) data.get("devices");
		for (Map.Entry<String, Map<String, List<Map<String, Object>>>> device : devices.entrySet()) {
			for (Map.Entry<String, List<Map<String, Object>>> table : device.getValue().entrySet()) {
				for (Map<String, Object> record : table.getValue()) {
					keepUpload(device.getKey(), table.getKey(), uploadKey(table.getKey(), record), record);
				}
			}
		}
	}

	// A GMT time after every one handed out before, so a change is always later than the mark.
	private String tick() {
		clock = Math.max(System.currentTimeMillis() / 1000 * 1000, clock + 1000);
		return gmt(clock);
	}

	private static String gmt(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}

	// An uploaded record is known by its entityIDValue, else by its attribute that data.json's
	// uploadIDs names for its table, else it is a record of its own.
	@SuppressWarnings("unchecked")
	private String uploadKey(String tableName, Map<String, Object> record) {
		String idAttribute = ((Map<String, String>) data.get("uploadIDs")).get(tableName);
		if (record.get("entityIDValue") != null) {
			return text(record.get("entityIDValue"));
		}
		if (idAttribute != null && record.get(idAttribute) != null) {
			return text(record.get(idAttribute));
		}
		uploadCount++;
		return "upload" + uploadCount;
	}

	private void keepUpload(String deviceID, String tableName, String id, Map<String, Object> record) {
		if (!uploads.containsKey(deviceID)) {
			uploads.put(deviceID, new HashMap<String, LinkedHashMap<String, Map<String, Object>>>());
		}
		if (!uploads.get(deviceID).containsKey(tableName)) {
			uploads.get(deviceID).put(tableName, new LinkedHashMap<String, Map<String, Object>>());
		}
		uploads.get(deviceID).get(tableName).remove(id);
		uploads.get(deviceID).get(tableName).put(id, record);
	}

	private Map<String, Object> wire(Record record) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		String entityID = entityIDs.get(record.tableName);
		out.put("tableName", record.tableName);
		out.put("entityID", entityID);
		out.put("entityIDValue", String.valueOf(record.attributes.get(entityID)));
		out.putAll(record.attributes);
		for (String attribute : ABSOLUTE_IMAGE_ATTRIBUTES) {
			if (out.containsKey(attribute)) {
				out.put(attribute, url() + "images/" + out.get(attribute));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- web service

	@SuppressWarnings("unchecked")
	private synchronized Object webService(String name, Map<String, Object> body) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("Result", "0");
		if (name.equals(SYNC_SERVICE + ".php")) {
			String deviceID = text(body.get("DeviceID"));
			if (body.get("List") != null) {
				for (Map<String, Object> record : (List<Map<String, Object>>) body.get("List")) {
					keepUpload(deviceID, text(record.get("tableName")), uploadKey(text(record.get("tableName")), record), record);
				}
			}
			String mark = text(body.get("ServerRecordLastModifiedTime"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (List<Record> records : tables.values()) {
				for (Record record : records) {
					if (record.modified.compareTo(mark) > 0) {
						list.add(wire(record));
					}
				}
			}
			reply.put("ServiceName", SYNC_SERVICE);
			reply.put("ServerRecordLastModifiedTime", gmt(clock));
			reply.put("List", list);
		}
		else if (name.equals("WSGetPromotion.php")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			List<String> current = new ArrayList<String>();
			for (Record record : tables.get("Promotion")) {
				Map<String, Object> promotion = record.attributes;
				String now = gmt(System.currentTimeMillis());
				if (number(promotion.get("isdeleted")) == 0 && number(promotion.get("status")) == 0
						&& text(promotion.get("startDateTime")).compareTo(now) <= 0 && text(promotion.get("endDateTime")).compareTo(now) >= 0) {
					current.add(String.valueOf(promotion.get("promotionID")));
					list.add(wire(record));
				}
			}
			for (Record record : tables.get("Station__Promotion")) {
				if (current.contains(String.valueOf(record.attributes.get("promotionID")))) {
					list.add(wire(record));
				}
			}
			reply.put("List", list);
		}
		else if (name.equals("WSGetAnalytics.php")) {
			for (String type : new String[] {"PromoView", "StationRouted", "StationVisited"}) {
				int count = 0;
				for (Map<String, Object> analytic : uploaded(text(body.get("DeviceID")), "Analytic")) {
					if (type.equals(analytic.get("analyticsType"))) {
						count++;
					}
				}
				reply.put(type, count);
			}
		}
		else if (name.equals("WSSocialNetwork.php")) {
			reply.put("FeedbackRadius", data.get("feedbackRadius"));
			reply.put("List", otherUsers(text(body.get("deviceID")), number(body.get("lat")), number(body.get("long")), number(body.get("radius")), (int) number(body.get("maximumUsers"))));
		}
		else if (name.equals("WSStatusLike.php")) {
			likes.add(body);
		}
		else {
			return null;
		}
		return reply;
	}

	// Devices other than this one whose last Device record shares the location (0) and lies
	// within radius km, nearest first, each with its latest Status.
	private List<Map<String, Object>> otherUsers(String deviceID, final double latitude, final double longitude, double radius, int maximumUsers) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (String otherDeviceID : uploads.keySet()) {
			List<Map<String, Object>> devices = uploaded(otherDeviceID, "Device");
			List<Map<String, Object>> statuses = uploaded(otherDeviceID, "Status");
			if (otherDeviceID.equals(deviceID) || devices.isEmpty() || statuses.isEmpty()) {
				continue;
			}
			Map<String, Object> device = devices.get(devices.size() - 1);
			if (number(device.get("allowLocationShare")) != 0 || kilometres(latitude, longitude, number(device.get("latitude")), number(device.get("longitude"))) > radius) {
				continue;
			}
			Map<String, Object> status = statuses.get(0);
			for (Map<String, Object> other : statuses) {
				if (number(other.get("timeStamp")) > number(status.get("timeStamp"))) {
					status = other;
				}
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("deviceID", otherDeviceID);
			user.put("timeStamp", (long) number(status.get("timeStamp")));
			user.put("name", text(status.get("name")));
			user.put("statusText", text(status.get("statusText")));
			user.put("latitude", number(device.get("latitude")));
			user.put("longitude", number(device.get("longitude")));
			user.put("direction", number(device.get("direction")));
			user.put("carType", (int) number(status.get("carType")));
			user.put("carLevel", (int) number(status.get("carLevel")));
			users.add(user);
		}
		Collections.sort(users, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(kilometres(latitude, longitude, (Double) a.get("latitude"), (Double) a.get("longitude")),
						kilometres(latitude, longitude, (Double) b.get("latitude"), (Double) b.get("longitude")));
			}
		});
		return users.subList(0, Math.min(maximumUsers, users.size()));
	}

	// ---------------------------------------------------------------- directions

	// A leg from P to Q runs north or south first, then east or west: two steps, each with its
	// own encoded polyline.
	private Object directions(Map<String, String> query) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		List<Object> routes = new ArrayList<Object>();
		reply.put("routes", routes);
		if (query.get("origin") == null || query.get("destination") == null) {
			reply.put("status", "INVALID_REQUEST");
			return reply;
		}
		List<double[]> stops = new ArrayList<double[]>();
		List<String> names = new ArrayList<String>();
		names.add(query.get("origin"));
		if (query.get("waypoints") != null) {
			for (String waypoint : query.get("waypoints").split("\\|")) {
				// The optimize: flag is dropped and the waypoints keep the order they were given
				// in, whereas Google's service may reorder them when optimize:true is asked for.
				if (!waypoint.startsWith("optimize:")) {
					names.add(waypoint);
				}
			}
		}
		names.add(query.get("destination"));
		// Every stop must be written as "lat,lng" here; an address or place name fails point() and
		// the whole request gets NOT_FOUND, whereas Google's service geocodes such text.
		for (String name : names) {
			double[] point = point(name);
			if (point == null) {
				reply.put("status", "NOT_FOUND");
				return reply;
			}
			stops.add(point);
		}

		List<Object> legs = new ArrayList<Object>();
		List<double[]> all = new ArrayList<double[]>();
		all.add(stops.get(0));
		for (int i = 0; i + 1 < stops.size(); i++) {
			double[] from = stops.get(i);
			double[] to = stops.get(i + 1);
			double[] corner = {to[0], from[1]};
			List<Object> steps = new ArrayList<Object>();
			// These instructions are plain text; Google's html_instructions carry HTML tags around
			// parts of the wording.
			steps.add(step(from, corner, (corner[0] >= from[0] ? "Head north" : "Head south")));
			steps.add(step(corner, to, (to[1] >= corner[1] ? "Turn right to head east" : "Turn left to head west")));
			all.add(corner);
			all.add(to);
			Map<String, Object> leg = new LinkedHashMap<String, Object>();
			double metres = 1000 * (kilometres(from[0], from[1], corner[0], corner[1]) + kilometres(corner[0], corner[1], to[0], to[1]));
			leg.put("start_address", names.get(i));
			leg.put("end_address", names.get(i + 1));
			leg.put("start_location", location(from));
			leg.put("end_location", location(to));
			leg.put("distance", distance(metres));
			leg.put("duration", duration(metres));
			leg.put("steps", steps);
			legs.add(leg);
		}
		double[] northEast = {-90, -180};
		double[] southWest = {90, 180};
		for (double[] point : all) {
			northEast = new double[] {Math.max(northEast[0], point[0]), Math.max(northEast[1], point[1])};
			southWest = new double[] {Math.min(southWest[0], point[0]), Math.min(southWest[1], point[1])};
		}
		Map<String, Object> bounds = new LinkedHashMap<String, Object>();
		bounds.put("northeast", location(northEast));
		bounds.put("southwest", location(southWest));
		Map<String, Object> route = new LinkedHashMap<String, Object>();
		route.put("summary", "Stub route");
		route.put("bounds", bounds);
		route.put("legs", legs);
		route.put("overview_polyline", polyline(all));
		route.put("warnings", new ArrayList<Object>());
		// Always empty here, whereas Google's reply lists the index of each waypoint in travel
		// order whenever waypoints are given.
		route.put("waypoint_order", new ArrayList<Object>());
		routes.add(route);
		reply.put("status", "OK");
		return reply;
	}

	private Map<String, Object> step(double[] from, double[] to, String instructions) {
		double metres = 1000 * kilometres(from[0], from[1], to[0], to[1]);
		List<double[]> points = new ArrayList<double[]>();
		points.add(from);
		points.add(to);
		Map<String, Object> step = new LinkedHashMap<String, Object>();
		step.put("html_instructions", instructions);
		step.put("start_location", location(from));
		step.put("end_location", location(to));
		step.put("distance", distance(metres));
		step.put("duration", duration(metres));
		step.put("polyline", polyline(points));
		step.put("travel_mode", "DRIVING");
		return step;
	}

	private static double[] point(String text) {
		String[] parts = text.split(",");
		try {
			return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		}
		catch (RuntimeException e) {
			return null;
		}
	}

	private static Map<String, Object> location(double[] point) {
		Map<String, Object> location = new LinkedHashMap<String, Object>();
		location.put("lat", point[0]);
		location.put("lng", point[1]);
		return location;
	}

	private static Map<String, Object> distance(double metres) {
		Map<String, Object> distance = new LinkedHashMap<String, Object>();
		distance.put("text", String.format("%.1f km", metres / 1000));
		distance.put("value", Math.round(metres));
		return distance;
	}

	// At 50 km/h.
	private static Map<String, Object> duration(double metres) {
		long seconds = Math.round(metres / (50000.0 / 3600));
		Map<String, Object> duration = new LinkedHashMap<String, Object>();
		// The text is always whole minutes rounded up, even past an hour: 100000 m takes 7200 s
		// and gives "120 mins", where Google would write the hours out, and a single minute reads
		// "1 mins" rather than Google's "1 min".
		duration.put("text", (seconds + 59) / 60 + " mins");
		duration.put("value", seconds);
		return duration;
	}

	// Google's encoded polyline: each coordinate in 1e-5 degrees as the difference from the one
	// before, zig-zag signed, in 5-bit chunks offset by 63.
	private static Map<String, Object> polyline(List<double[]> points) {
		StringBuilder encoded = new StringBuilder();
		long lastLatitude = 0;
		long lastLongitude = 0;
		for (double[] point : points) {
			long latitude = Math.round(point[0] * 1e5);
			long longitude = Math.round(point[1] * 1e5);
			encode(latitude - lastLatitude, encoded);
			encode(longitude - lastLongitude, encoded);
			lastLatitude = latitude;
			lastLongitude = longitude;
		}
		Map<String, Object> polyline = new LinkedHashMap<String, Object>();
		polyline.put("points", encoded.toString());
		return polyline;
	}

	private static void encode(long value, StringBuilder encoded) {
		value = value < 0 ? ~(value << 1) : value << 1;
		while (value >= 0x20) {
			encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		encoded.append((char) (value + 63));
	}

	// ---------------------------------------------------------------- venue search

	// Venues inside ne/sw, or else within radius metres (5 km when not given) of ll, nearest
	// first, whose name holds query (any case); at most limit (30 when not given).
	@SuppressWarnings("unchecked")
	private Object venues(Map<String, String> query) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		reply.put("meta", meta);
		reply.put("response", response);
		double[] northEast = query.get("ne") == null ? null : point(query.get("ne"));
		double[] southWest = query.get("sw") == null ? null : point(query.get("sw"));
		final double[] near = query.get("ll") == null ? null : point(query.get("ll"));
		// Only ll or ne with sw can place the search; Foursquare also accepts a near place name.
		// Its client credentials and version parameter, which Foursquare requires, are not checked
		// here.
		if ((northEast == null || southWest == null) && near == null) {
			meta.put("code", 400);
			meta.put("errorType", "param_error");
			meta.put("errorDetail", "Must provide parameters (ll and radius) or (sw and ne)");
			return reply;
		}
		double radius = query.get("radius") == null ? 5000 : Double.parseDouble(query.get("radius"));
		int limit = query.get("limit") == null ? 30 : Integer.parseInt(query.get("limit"));
		String words = query.get("query") == null ? "" : query.get("query").toLowerCase();

		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> venue : (List<Map<String, Object>>) data.get("venues")) {
			Map<String, Object> location = (Map<String, Object>) venue.get("location");
			double latitude = number(location.get("lat"));
			double longitude = number(location.get("lng"));
			boolean inside;
			if (northEast != null && southWest != null) {
				inside = latitude <= northEast[0] && latitude >= southWest[0] && longitude <= northEast[1] && longitude >= southWest[1];
			}
			else {
				inside = 1000 * kilometres(near[0], near[1], latitude, longitude) <= radius;
			}
			if (inside && text(venue.get("name")).toLowerCase().contains(words)) {
				found.add(venue);
			}
		}
		if (northEast == null || southWest == null) {
			Collections.sort(found, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					Map<String, Object> la = (Map<String, Object>) a.get("location");
					Map<String, Object> lb = (Map<String, Object>) b.get("location");
					return Double.compare(kilometres(near[0], near[1], number(la.get("lat")), number(la.get("lng"))),
							kilometres(near[0], near[1], number(lb.get("lat")), number(lb.get("lng"))));
				}
			});
		}
		meta.put("code", 200);
		response.put("venues", found.subList(0, Math.min(limit, found.size())));
		return reply;
	}

	// ---------------------------------------------------------------- helpers

	private abstract class Handler implements HttpHandler {
		// The reply to a request: a map is sent as JSON, bytes as a PNG, null as 404. name is the
		// path after the context's own.
		abstract Object answer(HttpExchange exchange, String name) throws Exception;

		public void handle(HttpExchange exchange) throws IOException {
			String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
			Object answer;
			try {
				answer = answer(exchange, name);
			}
			catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			byte[] bytes;
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			else if (answer instanceof byte[]) {
				bytes = (byte[]) answer;
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			}
			else {
				bytes = mapper.writeValueAsBytes(withoutNulls(answer));
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			}
			int status = 200;
			if (answer instanceof Map && ((Map<?, ?>) answer).get("meta") instanceof Map) {
				status = ((Integer) ((Map<?, ?>) ((Map<?, ?>) answer).get("meta")).get("code"));
			}
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	// The body's charset is the one its Content-Type names, else ISO-8859-1 (the app's posts
	// name it).
	@SuppressWarnings("unchecked")
	private Map<String, Object> readBody(HttpExchange exchange) throws IOException {
		String charset = "ISO-8859-1";
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.contains("charset=")) {
			charset = contentType.substring(contentType.indexOf("charset=") + 8).trim();
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return mapper.readValue(new String(bytes.toByteArray(), charset), LinkedHashMap.class);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static Object withoutNulls(Object value) {
		if (value instanceof Map) {
			Map<Object, Object> out = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() != null) {
					out.put(entry.getKey(), withoutNulls(entry.getValue()));
				}
			}
			return out;
		}
		if (value instanceof List) {
			List<Object> out = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				if (item != null) {
					out.add(withoutNulls(item));
				}
			}
			return out;
		}
		return value;
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	private static double number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double kilometres(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// A width x height PNG of one colour picked from the name.
	private static byte[] png(String name, int width, int height) {
		try {
			int colour = name.hashCode() | 0x404040;
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
			for (int y = 0; y < height; y++) {
				deflater.write(0);
				for (int x = 0; x < width; x++) {
					deflater.write(colour >> 16);
					deflater.write(colour >> 8);
					deflater.write(colour);
				}
			}
			deflater.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			writeInt(header, width);
			writeInt(header, height);
			header.write(new byte[] {8, 2, 0, 0, 0});
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", pixels.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
		writeInt(png, content.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(content);
		png.write(type.getBytes("US-ASCII"));
		png.write(content);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
