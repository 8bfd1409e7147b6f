/*
 * Stand-in for the map engine com.meltadex.mek.MapEngine (a native engine and renderer in the
 * product). This one is plain Java and works in memory from a small plain-text data set in the
 * data folder given to MEK_Initialize (admin.txt, class.txt, poi.txt, road.txt, area.txt,
 * map_v.dat; formats in each file's header). Coordinates are degrees x 1e6; screen coordinates
 * come from a linear projection around the map centre at the current scale level (level 12 =
 * 1 m per pixel, each level below doubles it). Routes run straight through the nodes given.
 * Licence calls always refuse. The 3D (GRE_*) calls draw nothing.
 */
package com.meltadex.mek;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class MapEngine {

	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** metres per 1e-6 degree of latitude */
	private static final double M_PER_E6 = 0.11131949;
	private static final String ENGINE_VERSION = "EV5.0.0 stand-in";

	private static final int ERR_NONE = 0;
	private static final int ERR_NO_DATA = 1;
	private static final int ERR_NO_ROUTE = 2;
	private static final int ERR_PARAM = 3;
	private static final int ERR_NOT_SIMULATING = 4;
	private static final int ERR_IO = 5;

	private static final int ARRIVE_DISTANCE = 20;
	private static final int LEEWAY_DISTANCE = 150;
	private static final int TYPE_CROSS = 800;
	private static final int TYPE_ROAD_POINT = 0x064A;
	private static final int CLASS_SERVICE_AREA = 0x0305;

	private static final class Admin {
		int code, lon, lat;
		String name;
	}

	private static final class Road {
		int id, type, flags;
		String name, lanes;
		int[] lon, lat;
	}

	private static final class Area {
		int type;
		int[] lon, lat;
	}

	private static final class Poi {
		POI poi;
		String name, addr, py;
	}

	private static final class ClassInfo {
		short code;
		String name;
	}

	/** nearest point of a polyline */
	private static final class Snap {
		double dist, along;
		int lon, lat;
	}

	/** a projection of a map window */
	private static final class View {
		int cLon, cLat, level, w, h, ax, ay;
		double mpp, cos;

		View(int cLon, int cLat, int level, int size, int anchor) {
			this.cLon = cLon;
			this.cLat = cLat;
			this.level = Math.max(0, Math.min(12, level));
			w = size & 0xFFFF;
			h = (size >>> 16) & 0xFFFF;
			ax = anchor != 0 ? anchor & 0xFFFF : w / 2;
			ay = anchor != 0 ? (anchor >>> 16) & 0xFFFF : h / 2;
			mpp = Math.pow(2, 12 - this.level);
			cos = Math.cos(Math.toRadians(cLat / 1e6));
		}

		int x(int lon) {
			return ax + (int) Math.round((lon - (double) cLon) * M_PER_E6 * cos / mpp);
		}

		int y(int lat) {
			return ay - (int) Math.round((lat - (double) cLat) * M_PER_E6 / mpp);
		}

		int lon(int x) {
			return cLon + (int) Math.round((x - ax) * mpp / (M_PER_E6 * cos));
		}

		int lat(int y) {
			return cLat - (int) Math.round((y - ay) * mpp / M_PER_E6);
		}

		MAPPOINT point(int lon, int lat) {
			MAPPOINT p = new MAPPOINT();
			p.x = x(lon);
			p.y = y(lat);
			return p;
		}

		boolean sees(int[] lon, int[] lat) {
			int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
			for (int i = 0; i < lon.length; i++) {
				int x = x(lon[i]), y = y(lat[i]);
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
			return maxX >= 0 && minX <= w && maxY >= 0 && minY <= h;
		}

		MAPPOINT[] points(int[] lon, int[] lat) {
			MAPPOINT[] p = new MAPPOINT[lon.length];
			for (int i = 0; i < p.length; i++)
				p[i] = point(lon[i], lat[i]);
			return p;
		}
	}

	private static String dataPath;
	private static final List<Admin> admins = new ArrayList<Admin>();
	private static final List<ClassInfo> classes = new ArrayList<ClassInfo>();
	private static final List<Poi> pois = new ArrayList<Poi>();
	private static final List<Road> roads = new ArrayList<Road>();
	private static final List<Area> areas = new ArrayList<Area>();
	private static final HashMap<Integer, List<POI>> often = new HashMap<Integer, List<POI>>();

	private static final int[] params = new int[32];
	private static short gpsBadSpeedAngle = 30, gpsBadSpeedPos = 20;
	private static int mapLon, mapLat, carLon, carLat, carAngle;
	private static int lastError;

	// route: nodes, their names and kinds, the polyline and its cumulative distances
	private static int[] routeLon, routeLat, routeKind;
	private static String[] routeName;
	private static double[] routeCum;
	private static double progress;
	private static boolean offRoute, simulating;
	private static int promptNode = -1, promptBand = 99;

	private static List<POI> searchResult = new ArrayList<POI>();
	private static int searchFlag;
	private static final LinkedHashMap<Long, EventContentEx> trafficEvents = new LinkedHashMap<Long, EventContentEx>();

	// ------------------------------------------------------------------ start-up and licence

	public static synchronized int MEK_Initialize(String mapPath, String poiPath, String userPath) {
		lastError = ERR_NONE;
		if (mapPath == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		String path = mapPath.endsWith("/") ? mapPath : mapPath + "/";
		admins.clear();
		classes.clear();
		pois.clear();
		roads.clear();
		areas.clear();
		often.clear();
		List<String[]> rows = readRows(path + "admin.txt");
		if (rows == null || rows.isEmpty()) {
			lastError = ERR_NO_DATA;
			return 0;
		}
		dataPath = path;
		for (String[] r : rows) {
			Admin a = new Admin();
			a.code = Integer.parseInt(r[0]);
			a.lon = Integer.parseInt(r[1]);
			a.lat = Integer.parseInt(r[2]);
			a.name = r[3];
			admins.add(a);
		}
		for (String[] r : list(readRows(path + "class.txt"))) {
			ClassInfo c = new ClassInfo();
			c.code = (short) Integer.parseInt(r[0], 16);
			c.name = r[1];
			classes.add(c);
		}
		for (String[] r : list(readRows(path + "poi.txt"))) {
			Poi p = new Poi();
			p.poi = makePoi(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2], 16),
					Integer.parseInt(r[3]), r[4], r[5], r[6], townName(Integer.parseInt(r[3])));
			p.name = norm(r[4]);
			p.addr = norm(r[5]);
			p.py = r.length > 7 ? norm(r[7]) : "";
			pois.add(p);
		}
		// road.txt: id|type|flags|name|points, and optionally |lanes (one lane image digit per lane,
		// left to right, e.g. 4115); a road without it has no lane guidance
		for (String[] r : list(readRows(path + "road.txt"))) {
			Road road = new Road();
			road.id = Integer.parseInt(r[0]);
			road.type = Integer.parseInt(r[1]);
			road.flags = Integer.parseInt(r[2]);
			road.name = r[3];
			road.lanes = r.length > 5 ? r[5].trim() : "";
			int[][] pts = parsePoints(r[4]);
			road.lon = pts[0];
			road.lat = pts[1];
			roads.add(road);
		}
		for (String[] r : list(readRows(path + "area.txt"))) {
			Area area = new Area();
			area.type = Integer.parseInt(r[0]);
			int[][] pts = parsePoints(r[2]);
			area.lon = pts[0];
			area.lat = pts[1];
			areas.add(area);
		}
		for (int type : new int[] { 5, 7 }) {
			List<POI> l = new ArrayList<POI>();
			for (String[] r : list(readRows(path + "often" + type + ".txt")))
				l.add(makePoi(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2], 16),
						Integer.parseInt(r[3]), r[4], r[5], r[6], r.length > 7 ? r[7] : ""));
			often.put(type, l);
		}
		defaultParams();
		// the map starts on the first city of the data unless saved parameters say otherwise
		for (Admin a : admins) {
			if (a.code % 100 == 0 && a.code % 10000 != 0 && a.lon != 0) {
				mapLon = carLon = a.lon;
				mapLat = carLat = a.lat;
				break;
			}
		}
		for (String[] r : list(readRows(path + "param.txt"))) {
			int key = Integer.parseInt(r[0]);
			int value = Integer.parseInt(r[1]);
			if (key >= 0 && key < params.length)
				params[key] = value;
			else if (key == 100)
				mapLon = carLon = value;
			else if (key == 101)
				mapLat = carLat = value;
		}
		clearRoute();
		simulating = false;
		trafficEvents.clear();
		return 1;
	}

	public static synchronized int MEK_Release() {
		clearRoute();
		simulating = false;
		dataPath = null;
		return 1;
	}

	/** Writes the parameters and the map centre to param.txt in the data folder. */
	public static synchronized int MEK_SaveParam() {
		if (dataPath == null) {
			lastError = ERR_NO_DATA;
			return 0;
		}
		StringBuilder sb = new StringBuilder("# parameters saved by the map engine stand-in: key|value\n");
		for (int i = 0; i < params.length; i++)
			sb.append(i).append('|').append(params[i]).append('\n');
		sb.append(100).append('|').append(mapLon).append('\n');
		sb.append(101).append('|').append(mapLat).append('\n');
		return writeText(dataPath + "param.txt", sb.toString()) ? 1 : 0;
	}

	/** Reads the data version from map_v.dat ("数据版本:" line, GBK). Returns 1, or 0 without it. */
	public static synchronized int MEK_GetVersion(String path, NAVIVERSION version) {
		if (path == null || version == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		byte[] raw = readBytes((path.endsWith("/") ? path : path + "/") + "map_v.dat");
		if (raw == null) {
			lastError = ERR_NO_DATA;
			return 0;
		}
		String mapVersion = null;
		for (String line : new String(raw, GBK).split("\r?\n")) {
			if (line.startsWith("数据版本:"))
				mapVersion = line.substring(5).trim();
		}
		if (mapVersion == null) {
			lastError = ERR_NO_DATA;
			return 0;
		}
		// nData1 is major * 10 + minor of the data version, e.g. MV5.0.1 gives 50
		String[] nums = mapVersion.replaceAll("^[^0-9]*", "").split("\\D+");
		int major = nums.length > 0 && nums[0].length() > 0 ? Integer.parseInt(nums[0]) : 0;
		int minor = nums.length > 1 ? Integer.parseInt(nums[1]) : 0;
		version.Map.nData1 = (short) (major * 10 + minor);
		putString(version.Map.szVersion, mapVersion);
		putString(version.Engine.szVersion, ENGINE_VERSION);
		return 1;
	}

	/** The licence check of this stand-in always refuses. */
	public static int MEK_IsValidateUserToC(String navidata, String serial, int dataVersion, int clientNo,
			int modelNo, int type) {
		return 0;
	}

	/** The licence check of this stand-in always refuses. */
	public static int MEK_IsValidateUser(String navidata, String serial, int dataVersion, int clientNo,
			int modelNo, int type) {
		return 0;
	}

	/** Registration with this stand-in always fails. */
	public static int MEK_Register(String activeCode) {
		return 0;
	}

	/**
	 * The install code identifying this installation to the activation server: 20 characters from
	 * a digest of the serial and the device id; null when either is missing.
	 */
	public static String MEK_GetInstallCode(String serial, String deviceId) {
		if (serial == null || deviceId == null || serial.length() == 0 || deviceId.length() == 0)
			return null;
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest((serial + "|" + deviceId).getBytes(UTF8));
			final String alphabet = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 20; i++)
				sb.append(alphabet.charAt((d[i] & 0xFF) % alphabet.length()));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static synchronized int MEK_GetLastError() {
		return lastError;
	}

	// ------------------------------------------------------------------ parameters

	private static void defaultParams() {
		Arrays.fill(params, 0);
		params[Const.GD_MAPWIN_SIZE] = 480 << 16 | 320;
		params[Const.GD_ZOOMWIN_SIZE] = 480 << 16 | 320;
		params[Const.GD_WHOLEVIEW_SIZE] = 480 << 16 | 320;
		params[Const.GD_CAR_DIR_NUM] = 32;
		params[Const.GD_ICON_SIZE] = 24 << 16 | 24;
		params[Const.GD_FONT_SIZE] = 16 << 16 | 16;
		params[Const.GD_POI_DENSITY] = 1;
		params[Const.GD_DEMO_SPEED] = 1;
		params[Const.GD_SCALE_LEVEL] = 10;
		params[Const.GD_ZOOM_VISIBLE] = 1;
		params[Const.GD_MAP_ELEVATION] = 6;
	}

	/**
	 * GD_PATHING tells whether a route exists; GD_MAP_BLOCK whether real-3D block data exists
	 * (never, in this data set).
	 */
	public static synchronized int MEK_GetParam(int key) {
		if (key == Const.GD_PATHING)
			return routeLon != null ? 1 : 0;
		if (key == Const.GD_MAP_BLOCK)
			return 0;
		if (key < 0 || key >= params.length) {
			lastError = ERR_PARAM;
			return 0;
		}
		return params[key];
	}

	/** Setting GD_PATHING to 0 deletes the route; the scale level is kept within 0..12. */
	public static synchronized int MEK_SetParam(int key, int value) {
		if (key < 0 || key >= params.length) {
			lastError = ERR_PARAM;
			return 0;
		}
		if (key == Const.GD_PATHING) {
			if (value == 0)
				clearRoute();
			return 1;
		}
		if (key == Const.GD_MAP_BLOCK)
			return 0;
		if (key == Const.GD_SCALE_LEVEL)
			value = Math.max(0, Math.min(12, value));
		if (key == Const.GD_MAP_ANGLE)
			value = ((value % 360) + 360) % 360;
		params[key] = value;
		return 1;
	}

	/** mode 0 reads the GPS filter parameters, 1 writes them. */
	public static synchronized int MEK_GpsParameter(GPSPARAMETER p, short mode) {
		if (p == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		if (mode == 0) {
			p.siBadSpeedAngle = gpsBadSpeedAngle;
			p.siBadSpeedPos = gpsBadSpeedPos;
		} else {
			gpsBadSpeedAngle = p.siBadSpeedAngle;
			gpsBadSpeedPos = p.siBadSpeedPos;
		}
		return 1;
	}

	// ------------------------------------------------------------------ map and car

	/**
	 * mode 0: the screen point (a, b) becomes the map centre; 1: the map centre moves to lon/lat
	 * (a, b); 2: the map centre moves to the car; 3: the car is set at lon/lat (a, b), or at the map
	 * centre when both are 0.
	 */
	public static synchronized int MEK_MoveMap(int mode, int a, int b) {
		switch (mode) {
		case 0: {
			View v = mainView();
			int lon = v.lon(a), lat = v.lat(b);
			mapLon = lon;
			mapLat = lat;
			return 1;
		}
		case 1:
			mapLon = a;
			mapLat = b;
			return 1;
		case 2:
			mapLon = carLon;
			mapLat = carLat;
			return 1;
		case 3:
			if (a == 0 && b == 0) {
				carLon = mapLon;
				carLat = mapLat;
			} else {
				carLon = a;
				carLat = b;
			}
			if (routeLon != null)
				followRoute();
			return 1;
		default:
			lastError = ERR_PARAM;
			return 0;
		}
	}

	public static synchronized int MEK_GetMapInfo(MAPINFO info) {
		info.lLon = mapLon;
		info.lLat = mapLat;
		return 1;
	}

	public static synchronized int MEK_GetCarInfo(CARINFO info) {
		fillCar(info, mainView());
		return 1;
	}

	private static void fillCar(CARINFO info, View v) {
		info.lLon = carLon;
		info.lLat = carLat;
		info.lAngle = carAngle;
		info.nScrX = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v.x(carLon)));
		info.nScrY = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v.y(carLat)));
	}

	private static View mainView() {
		return new View(mapLon, mapLat, params[Const.GD_SCALE_LEVEL], params[Const.GD_MAPWIN_SIZE],
				params[Const.GD_CAR_POS]);
	}

	/** Moves the car; the map goes along when it was centred on the car. */
	private static void setCar(int lon, int lat, int angle) {
		if (mapLon == carLon && mapLat == carLat) {
			mapLon = lon;
			mapLat = lat;
		}
		carLon = lon;
		carLat = lat;
		carAngle = angle;
	}

	// ------------------------------------------------------------------ coordinates

	/** Great-circle distance in metres. */
	public static int MEK_CalcDistance(int lon1, int lat1, int lon2, int lat2) {
		return (int) Math.round(distance(lon1, lat1, lon2, lat2));
	}

	/** mode 0: screen (x, y) to lon/lat; mode 1: lon/lat to screen (x, y), negative when left/above. */
	public static synchronized int MEK_ConvertCoord(int mode, int[] x, int[] y, int[] lon, int[] lat) {
		if (x == null || y == null || lon == null || lat == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		View v = mainView();
		int n = Math.min(Math.min(x.length, y.length), Math.min(lon.length, lat.length));
		for (int i = 0; i < n; i++) {
			if (mode == 0) {
				lon[i] = v.lon(x[i]);
				lat[i] = v.lat(y[i]);
			} else {
				x[i] = v.x(lon[i]);
				y[i] = v.y(lat[i]);
			}
		}
		return n;
	}

	/**
	 * Unit conversion for wgtochina_lb: mode 1 turns degrees x 1e6 (lon1/lat1) into milliseconds
	 * of arc (lon/lat); mode 0 turns them back.
	 */
	public static int MEK_WGSToGD(int mode, int[] lon, int[] lat, int[] lon1, int[] lat1) {
		if (mode == 1) {
			lon[0] = (int) Math.round(lon1[0] * 3.6);
			lat[0] = (int) Math.round(lat1[0] * 3.6);
		} else {
			lon1[0] = (int) Math.round(lon[0] / 3.6);
			lat1[0] = (int) Math.round(lat[0] / 3.6);
		}
		return 1;
	}

	/**
	 * Converts a GPS position (milliseconds of arc) to map coordinates. This data set is surveyed
	 * in the GPS datum, so the position is handed back unchanged; a position outside China or a
	 * time before the first GPS week is refused.
	 */
	public static int wgtochina_lb(int mode, int lon, int lat, int height, int week, int ms, int[] outLon,
			int[] outLat) {
		boolean inChina = lon >= 72 * 3600000 && lon <= 136 * 3600000 && lat >= 3 * 3600000 && lat <= 54 * 3600000;
		if (mode != 1 || !inChina || week <= 0 || ms < 0) {
			outLon[0] = 0;
			outLat[0] = 0;
			return 0;
		}
		outLon[0] = lon;
		outLat[0] = lat;
		return 1;
	}

	/** Turns a geographic line (x = lon, y = lat) into screen points of the main map. */
	public static synchronized int MEK_LineToLine(MAPPOINT[] in, int n, MAPPOINT[] out, int[] outN, MAPRECT rect) {
		if (in == null || out == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		View v = mainView();
		int count = Math.min(Math.min(n, in.length), out.length);
		for (int i = 0; i < count; i++) {
			if (out[i] == null)
				out[i] = new MAPPOINT();
			out[i].x = v.x(in[i].x);
			out[i].y = v.y(in[i].y);
		}
		if (outN != null && outN.length > 0)
			outN[0] = count;
		return count;
	}

	// ------------------------------------------------------------------ administrative areas

	/** The nearest district (or city) of the data set; 0 without data. */
	public static synchronized int MEK_GetAdmincode(int lon, int lat) {
		Admin a = nearestAdmin(lon, lat);
		return a == null ? 0 : a.code;
	}

	/** Like MEK_GetAdmincode, but 0 when the point is more than 60 km from any district or city. */
	public static synchronized int MEK_GetAdmincodeEx(int lon, int lat) {
		Admin a = nearestAdmin(lon, lat);
		return a == null || distance(lon, lat, a.lon, a.lat) > 60000 ? 0 : a.code;
	}

	/** The nearest district; the nearest city when the data set has no districts. */
	private static Admin nearestAdmin(int lon, int lat) {
		Admin best = null;
		double bestD = Double.MAX_VALUE;
		for (int level = 0; level < 2 && best == null; level++) {
			for (Admin a : admins) {
				boolean district = a.code % 100 != 0;
				if (a.lon == 0 || a.code % 10000 == 0 || district != (level == 0))
					continue;
				double d = distance(lon, lat, a.lon, a.lat);
				if (d < bestD) {
					best = a;
					bestD = d;
				}
			}
		}
		return best;
	}

	/** Province, city and district names of a code; a city named like its province stays empty. */
	public static synchronized int MEK_GetAdminInfo(int code, ADMININFOEX info) {
		Admin prov = admin(code / 10000 * 10000);
		Admin city = admin(code / 100 * 100);
		Admin town = code % 100 != 0 ? admin(code) : null;
		if (prov == null && city == null && town == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		putString(info.szProvName, prov != null ? prov.name : "");
		putString(info.szCityName, city != null && city != prov && (prov == null || !city.name.equals(prov.name)) ? city.name : "");
		putString(info.szTownName, town != null ? town.name : "");
		return 1;
	}

	/** parent 0: provinces, then the whole country; a province: its cities; a city: its districts. */
	public static synchronized int MEK_GetSubAdmin(int parent, wrapperADMININFO out) {
		List<ADMININFO> list = new ArrayList<ADMININFO>();
		for (Admin a : admins) {
			boolean child;
			if (parent == 0)
				child = a.code % 10000 == 0;
			else if (parent % 10000 == 0)
				child = a.code / 10000 == parent / 10000 && a.code % 100 == 0 && a.code != parent;
			else
				child = a.code / 100 == parent / 100 && a.code != parent && parent % 100 == 0;
			if (child) {
				ADMININFO info = new ADMININFO();
				info.lAdminCode = a.code;
				putString(info.szAdminName, a.name);
				list.add(info);
			}
		}
		if (parent == 0) {
			// As the engine's, the province list ends with one entry for the whole country.
			ADMININFO all = new ADMININFO();
			putString(all.szAdminName, "全国");
			list.add(all);
		}
		out.admininfo = list.toArray(new ADMININFO[list.size()]);
		return list.size();
	}

	/** 1 when the data set knows the province or city code (its traffic directory). */
	public static synchronized int MEK_TmcSelectCityDir(int code) {
		return admin(code) != null ? 1 : 0;
	}

	private static Admin admin(int code) {
		for (Admin a : admins)
			if (a.code == code)
				return a;
		return null;
	}

	private static String townName(int code) {
		Admin a = admin(code);
		return a != null ? a.name : "";
	}

	// ------------------------------------------------------------------ POI classes and search

	/** code 0: the main classes (the first is "all"); a main class: its sub classes. */
	public static synchronized int MEK_GetClassInfo(short code, wrapperCLASSINFO out) {
		List<CLASSINFO> list = new ArrayList<CLASSINFO>();
		for (ClassInfo c : classes) {
			boolean take;
			if (code == 0)
				take = (c.code & 0xFF) == 0;
			else if ((code & 0xFF) == 0)
				take = (c.code & 0xFF00) == (code & 0xFF00) && (c.code & 0xFF) != 0;
			else
				take = c.code == code;
			if (take)
				list.add(classInfo(c));
		}
		if (list.isEmpty() && code != 0) {
			for (ClassInfo c : classes)
				if (c.code == code)
					list.add(classInfo(c));
		}
		out.ci = list.toArray(new CLASSINFO[list.size()]);
		return list.size();
	}

	private static CLASSINFO classInfo(ClassInfo c) {
		CLASSINFO ci = new CLASSINFO();
		ci.nType = c.code;
		putString(ci.szName, c.name);
		return ci;
	}

	/** 0 before a search, 1 to stop searching. */
	public static synchronized int MEK_SetSearchFlag(int flag) {
		searchFlag = flag;
		return 1;
	}

	/**
	 * Searches the data set and returns the hit count. nSearchType 0: name contains the keyword
	 * (nClassType 800: crossings of roads whose name contains it); 2: spelling initials; 4: within
	 * lAroundRange metres of lLon/lLat, nearest first, with optional keyword and class; 6: address
	 * (and road names); 8: name, address or spelling. lAdminCode, when set, limits all but 4 to that
	 * province, city or district; nClassType, when set, to that class.
	 */
	public static synchronized int MEK_SearchPOI(SEARCHCONDITION c) {
		searchResult = new ArrayList<POI>();
		if (c == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		String key = c.szKeyWord != null ? norm(getString(c.szKeyWord)) : "";
		if (c.nSearchType == 0 && c.nClassType == TYPE_CROSS) {
			searchCross(key, c.lAdminCode);
			return searchResult.size();
		}
		for (Poi p : pois) {
			if (searchFlag == 1)
				break;
			boolean hit;
			switch (c.nSearchType) {
			case 0:
				hit = p.name.contains(key);
				break;
			case 2:
				hit = key.length() > 0 && p.py.contains(key);
				break;
			case 4:
				hit = (key.length() == 0 || p.name.contains(key))
						&& distance(c.lLon, c.lLat, p.poi.lLon, p.poi.lLat) <= c.lAroundRange;
				break;
			case 6:
				hit = key.length() > 0 && p.addr.contains(key);
				break;
			case 8:
				hit = key.length() > 0 && (p.name.contains(key) || p.addr.contains(key) || p.py.contains(key));
				break;
			default:
				lastError = ERR_PARAM;
				return 0;
			}
			if (hit && c.nClassType != 0 && !classMatches(c.nClassType, p.poi.nPOIType))
				hit = false;
			if (hit && c.nSearchType != 4 && !adminMatches(c.lAdminCode, p.poi.lAdminCode))
				hit = false;
			if (hit) {
				POI poi = POI.myClone(p.poi);
				if (c.nSearchType == 4)
					poi.lDistance = MEK_CalcDistance(c.lLon, c.lLat, poi.lLon, poi.lLat);
				searchResult.add(poi);
			}
		}
		if (c.nSearchType == 6 && key.length() > 0) {
			for (Road r : roads) {
				int mid = r.lon.length / 2;
				int admin = MEK_GetAdmincode(r.lon[mid], r.lat[mid]);
				if (norm(r.name).contains(key) && adminMatches(c.lAdminCode, admin))
					searchResult.add(makePoi(r.lon[mid], r.lat[mid], TYPE_ROAD_POINT, admin, r.name,
							townName(admin), "", townName(admin)));
			}
		}
		if (c.nSearchType == 4) {
			Collections.sort(searchResult, new Comparator<POI>() {
				public int compare(POI a, POI b) {
					return a.lDistance - b.lDistance;
				}
			});
		}
		return searchResult.size();
	}

	/** Hands out the hits of the last search. */
	public static synchronized int MEK_SearchPOI(wrapperPOI out) {
		POI[] result = new POI[searchResult.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = POI.myClone(searchResult.get(i));
		out.pois = result;
		return result.length;
	}

	public static synchronized int MEK_FreeAllPOI(int flag) {
		searchResult = new ArrayList<POI>();
		return 1;
	}

	private static void searchCross(String key, int adminCode) {
		if (key.length() == 0)
			return;
		for (Road r : roads) {
			if (!norm(r.name).contains(key))
				continue;
			for (Road s : roads) {
				if (s == r)
					continue;
				for (int i = 0; i + 1 < r.lon.length; i++) {
					for (int j = 0; j + 1 < s.lon.length; j++) {
						double[] p = intersect(r.lon[i], r.lat[i], r.lon[i + 1], r.lat[i + 1], s.lon[j], s.lat[j],
								s.lon[j + 1], s.lat[j + 1]);
						if (p == null)
							continue;
						int lon = (int) Math.round(p[0]), lat = (int) Math.round(p[1]);
						int admin = MEK_GetAdmincode(lon, lat);
						if (!adminMatches(adminCode, admin) || containsAt(lon, lat))
							continue;
						searchResult.add(makePoi(lon, lat, TYPE_CROSS, admin, r.name + "与" + s.name + "交叉口",
								townName(admin), "", townName(admin)));
					}
				}
			}
		}
	}

	private static boolean containsAt(int lon, int lat) {
		for (POI p : searchResult)
			if (Math.abs(p.lLon - lon) <= 1 && Math.abs(p.lLat - lat) <= 1)
				return true;
		return false;
	}

	private static boolean classMatches(short wanted, short type) {
		if ((wanted & 0xFF) == 0)
			return (wanted & 0xFF00) == (type & 0xFF00);
		return wanted == type;
	}

	private static boolean adminMatches(int wanted, int code) {
		if (wanted == 0)
			return true;
		if (wanted % 10000 == 0)
			return wanted / 10000 == code / 10000;
		if (wanted % 100 == 0)
			return wanted / 100 == code / 100;
		return wanted == code;
	}

	/** The POI nearest to the point (within 30 pixels); otherwise the point itself, named after its road. */
	public static synchronized int MEK_GetNearPOI(int lon, int lat, POI poi) {
		double radius = 30 * mainView().mpp;
		Poi best = null;
		double bestD = Double.MAX_VALUE;
		for (Poi p : pois) {
			double d = distance(lon, lat, p.poi.lLon, p.poi.lLat);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		if (best != null && bestD <= radius) {
			poi.copyPoi(best.poi);
			poi.lDistance = (int) Math.round(bestD);
			return 1;
		}
		int admin = MEK_GetAdmincode(lon, lat);
		Road road = nearestRoad(lon, lat, 500);
		poi.copyPoi(makePoi(lon, lat, TYPE_ROAD_POINT, admin, road != null ? road.name : "", townName(admin), "",
				townName(admin)));
		return 0;
	}

	// ------------------------------------------------------------------ favourites and history

	/** type 5 favourites, 7 history; returns the count. */
	public static synchronized int MEK_GetFavorite(wrapperOFTENINFO out, int type) {
		List<POI> list = often(type);
		OFTENINFO[] result = new OFTENINFO[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new OFTENINFO();
			result[i].stPOI.copyPoi(list.get(i));
		}
		out.wrapper = result;
		return result.length;
	}

	/**
	 * The list is chosen by the high byte of nPOIType. A POI at the same place with the same name
	 * replaces the old entry; history puts the newest first and keeps 50.
	 */
	public static synchronized int MEK_AddFavorite(OFTENINFO info) {
		if (info == null || info.stPOI == null) {
			lastError = ERR_PARAM;
			return 0;
		}
		int type = (info.stPOI.nPOIType >> 8) & 0xFF;
		List<POI> list = often(type);
		int at = indexOf(list, info.stPOI);
		if (at >= 0)
			list.remove(at);
		POI poi = POI.myClone(info.stPOI);
		if (type == 7) {
			list.add(0, poi);
			while (list.size() > 50)
				list.remove(list.size() - 1);
		} else {
			list.add(at >= 0 ? at : list.size(), poi);
		}
		return 1;
	}

	/** Writes the list to often<type>.txt in the data folder. */
	public static synchronized int MEK_SaveFavorite(int type) {
		if (dataPath == null) {
			lastError = ERR_NO_DATA;
			return 0;
		}
		StringBuilder sb = new StringBuilder("# places kept by the map engine stand-in: lon|lat|class|admin|name|address|phone|town\n");
		for (POI p : often(type)) {
			sb.append(p.lLon).append('|').append(p.lLat).append('|').append(Integer.toHexString(p.nPOIType & 0xFFFF))
					.append('|').append(p.lAdminCode).append('|').append(clean(getString(p.szName))).append('|')
					.append(clean(getString(p.szAddr))).append('|').append(clean(getString(p.szTel))).append('|')
					.append(clean(getString(p.szTown))).append('\n');
		}
		if (!writeText(dataPath + "often" + type + ".txt", sb.toString())) {
			lastError = ERR_IO;
			return 0;
		}
		return 1;
	}

	/** Deletes entry index, or every entry for -1. */
	public static synchronized int MEK_DelFavorite(int index, int type) {
		List<POI> list = often(type);
		if (index == -1) {
			list.clear();
			return 1;
		}
		if (index < 0 || index >= list.size()) {
			lastError = ERR_PARAM;
			return 0;
		}
		list.remove(index);
		return 1;
	}

	/** Deletes the entry at the same place with the same name. */
	public static synchronized int MEK_DelFavoriteEx(OFTENINFO info, int type) {
		List<POI> list = often(type);
		int at = info != null && info.stPOI != null ? indexOf(list, info.stPOI) : -1;
		if (at < 0) {
			lastError = ERR_PARAM;
			return 0;
		}
		list.remove(at);
		return 1;
	}

	private static List<POI> often(int type) {
		List<POI> list = often.get(type);
		if (list == null) {
			list = new ArrayList<POI>();
			often.put(type, list);
		}
		return list;
	}

	private static int indexOf(List<POI> list, POI poi) {
		String name = getString(poi.szName);
		for (int i = 0; i < list.size(); i++) {
			POI p = list.get(i);
			if (p.lLon == poi.lLon && p.lLat == poi.lLat && getString(p.szName).equals(name))
				return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ roads

	/** Snaps the point to the nearest road (within 5 km). */
	public static synchronized int MEK_GetBindRoad(wrapperROADINFO out, int lon, int lat, int a, int b) {
		Road road = nearestRoad(lon, lat, 5000);
		if (road == null) {
			out.roadinfo = null;
			lastError = ERR_NO_DATA;
			return 0;
		}
		Snap s = snap(road.lon, road.lat, lon, lat);
		ROADINFO info = new ROADINFO();
		info.lLon = s.lon;
		info.lLat = s.lat;
		putString(info.szRoadName, road.name);
		out.roadinfo = new ROADINFO[] { info };
		return 1;
	}

	/** The name of the road at the map centre (within 200 m); returns its length in bytes. */
	public static synchronized int MEK_GetCurRoadName(byte[] buf, int len, int id) {
		Road road = nearestRoad(mapLon, mapLat, 200);
		Arrays.fill(buf, 0, Math.min(len, buf.length), (byte) 0);
		if (road == null)
			return 0;
		byte[] name = road.name.getBytes(GBK);
		int n = Math.min(name.length, Math.min(len, buf.length) - 1);
		System.arraycopy(name, 0, buf, 0, n);
		return n;
	}

	private static Road nearestRoad(int lon, int lat, double maxDistance) {
		Road best = null;
		double bestD = maxDistance;
		for (Road r : roads) {
			Snap s = snap(r.lon, r.lat, lon, lat);
			if (s.dist <= bestD) {
				bestD = s.dist;
				best = r;
			}
		}
		return best;
	}

	// ------------------------------------------------------------------ route

	private static void clearRoute() {
		routeLon = routeLat = routeKind = null;
		routeName = null;
		routeCum = null;
		progress = 0;
		offRoute = false;
		promptNode = -1;
		promptBand = 99;
	}

	/**
	 * Plans a route straight through the given nodes in order (start, middle stops, end); empty
	 * slots (lon and lat 0) are skipped. At least two nodes are needed.
	 */
	public static synchronized int MEK_GetRoutePlan(int n, ROADINFO[] nodes, int flag) {
		List<ROADINFO> used = new ArrayList<ROADINFO>();
		for (int i = 0; nodes != null && i < Math.min(n, nodes.length); i++)
			if (nodes[i] != null && (nodes[i].lLon != 0 || nodes[i].lLat != 0))
				used.add(nodes[i]);
		if (used.size() < 2) {
			lastError = ERR_PARAM;
			return 0;
		}
		int m = used.size();
		int[] lon = new int[m], lat = new int[m], kind = new int[m];
		String[] name = new String[m];
		for (int i = 0; i < m; i++) {
			lon[i] = used.get(i).lLon;
			lat[i] = used.get(i).lLat;
			name[i] = getString(used.get(i).szRoadName);
			kind[i] = i == 0 ? 1 : i == m - 1 ? 2 : 10 + (i - 1);
		}
		setRoute(lon, lat, kind, name);
		return 1;
	}

	private static void setRoute(int[] lon, int[] lat, int[] kind, String[] name) {
		clearRoute();
		routeLon = lon;
		routeLat = lat;
		routeKind = kind;
		routeName = name;
		routeCum = new double[lon.length];
		for (int i = 1; i < lon.length; i++)
			routeCum[i] = routeCum[i - 1] + distance(lon[i - 1], lat[i - 1], lon[i], lat[i]);
	}

	/** Replans from the car through the stops not yet passed. */
	public static synchronized int MEK_ResetRoutePlan() {
		if (routeLon == null) {
			lastError = ERR_NO_ROUTE;
			return 0;
		}
		List<Integer> rest = new ArrayList<Integer>();
		for (int i = 1; i < routeLon.length; i++)
			if (routeCum[i] > progress || i == routeLon.length - 1)
				rest.add(i);
		int m = rest.size() + 1;
		int[] lon = new int[m], lat = new int[m], kind = new int[m];
		String[] name = new String[m];
		lon[0] = carLon;
		lat[0] = carLat;
		kind[0] = 1;
		Road road = nearestRoad(carLon, carLat, 500);
		name[0] = road != null ? road.name : "";
		for (int i = 1; i < m; i++) {
			int k = rest.get(i - 1);
			lon[i] = routeLon[k];
			lat[i] = routeLat[k];
			name[i] = routeName[k];
			kind[i] = i == m - 1 ? 2 : 10 + (i - 1);
		}
		setRoute(lon, lat, kind, name);
		return 1;
	}

	/** The route's nodes: start first, end last. */
	public static synchronized int MEK_GetDestinations(wrapperROADINFO out) {
		if (routeLon == null) {
			out.roadinfo = null;
			lastError = ERR_NO_ROUTE;
			return 0;
		}
		out.roadinfo = new ROADINFO[routeLon.length];
		for (int i = 0; i < routeLon.length; i++) {
			ROADINFO r = new ROADINFO();
			r.lLon = routeLon[i];
			r.lLat = routeLat[i];
			putString(r.szRoadName, routeName[i]);
			out.roadinfo[i] = r;
		}
		return routeLon.length;
	}

	/** Total length, and the toll gates: nodes lying on a freeway (type 33). */
	public static synchronized int MEK_GetPathStatisticInfo(PATHSTATISTICINFO info, int flag) {
		if (routeLon == null) {
			lastError = ERR_NO_ROUTE;
			return 0;
		}
		info.lTotalDis = (int) Math.round(routeCum[routeCum.length - 1]);
		int tolls = 0;
		for (int i = 0; i < routeLon.length; i++) {
			Road r = nearestRoad(routeLon[i], routeLat[i], 100);
			if (r != null && r.type == 33)
				tolls++;
		}
		info.lTotalTollGate = tolls;
		return 1;
	}

	/** One ROADNODE per route node: sound type, distance to the next node and to the end. */
	public static synchronized int MEK_GetPathList(wrapperROADNODE out) {
		if (routeLon == null) {
			out.roadnode = null;
			lastError = ERR_NO_ROUTE;
			return 0;
		}
		int m = routeLon.length;
		double total = routeCum[m - 1];
		out.roadnode = new ROADNODE[m];
		for (int i = 0; i < m; i++) {
			ROADNODE node = new ROADNODE();
			node.cSoundType = soundType(i);
			node.lLon = routeLon[i];
			node.lLat = routeLat[i];
			node.lNextDis = i + 1 < m ? (int) Math.round(routeCum[i + 1] - routeCum[i]) : 0;
			node.lRemainDis = (int) Math.round(total - routeCum[i]);
			putString(node.szNextName, routeName[Math.min(i + 1, m - 1)]);
			out.roadnode[i] = node;
		}
		return m;
	}

	/** 21 start, 86..89 middle stops 1..4, 22 end. */
	private static byte soundType(int i) {
		int kind = routeKind[i];
		return (byte) (kind == 1 ? 21 : kind == 2 ? 22 : 86 + Math.min(kind - 10, 3));
	}

	private static double total() {
		return routeCum[routeCum.length - 1];
	}

	/** The point at the given distance along the route, with the bearing there. */
	private static int[] routePoint(double at) {
		int m = routeLon.length;
		at = Math.max(0, Math.min(at, total()));
		int i = 1;
		while (i < m - 1 && routeCum[i] < at)
			i++;
		double seg = routeCum[i] - routeCum[i - 1];
		double t = seg > 0 ? (at - routeCum[i - 1]) / seg : 1;
		int lon = (int) Math.round(routeLon[i - 1] + (routeLon[i] - routeLon[i - 1]) * t);
		int lat = (int) Math.round(routeLat[i - 1] + (routeLat[i] - routeLat[i - 1]) * t);
		return new int[] { lon, lat, bearing(routeLon[i - 1], routeLat[i - 1], routeLon[i], routeLat[i]) };
	}

	/** Sets progress from the car's position on the route; far from it counts as off the route. */
	private static void followRoute() {
		double bestD = Double.MAX_VALUE, bestAt = progress;
		for (int i = 1; i < routeLon.length; i++) {
			Snap s = snap(new int[] { routeLon[i - 1], routeLon[i] }, new int[] { routeLat[i - 1], routeLat[i] },
					carLon, carLat);
			if (s.dist < bestD) {
				bestD = s.dist;
				bestAt = routeCum[i - 1] + s.along;
			}
		}
		offRoute = bestD > LEEWAY_DISTANCE;
		if (!offRoute)
			progress = bestAt;
	}

	// ------------------------------------------------------------------ guidance and simulation

	/**
	 * Guidance at the car's place on the route: the next node, its distance, the distance left and
	 * the sound type (99 at arrival, 96 off the route). A prompt text is written when the car comes
	 * within 1000, 300 and 50 m of the next node, and at arrival. Within 1000 m of a next node that
	 * lies on a road with lanes, szLane holds them (see lanes). Returns 0 without a route.
	 */
	public static synchronized int MEK_GetNavigateInfo(ROADNODE node, NAVISOUND sound, byte[] text, int len, int flag) {
		if (text != null && text.length > 0)
			text[0] = 0;
		if (routeLon == null) {
			lastError = ERR_NO_ROUTE;
			return 0;
		}
		int m = routeLon.length;
		int next = 1;
		while (next < m - 1 && routeCum[next] <= progress)
			next++;
		double remain = total() - progress;
		double toNext = routeCum[next] - progress;
		node.lLon = routeLon[next];
		node.lLat = routeLat[next];
		node.lRemainDis = (int) Math.round(remain);
		node.lNextDis = (int) Math.round(Math.max(0, toNext));
		putString(node.szNextName, routeName[next]);
		node.szLane = null;
		String prompt = null;
		if (offRoute) {
			node.cSoundType = 96;
		} else if (remain <= ARRIVE_DISTANCE) {
			node.cSoundType = 99;
			node.lNextDis = 0;
			if (promptBand != -1)
				prompt = "已到达目的地，本次导航结束";
			promptBand = -1;
		} else {
			node.cSoundType = soundType(next);
			int band = toNext <= 50 ? 0 : toNext <= 300 ? 1 : toNext <= 1000 ? 2 : 3;
			if (band < 3)
				node.szLane = lanes(next);
			if (next != promptNode) {
				promptNode = next;
				promptBand = 99;
			}
			if (band < promptBand && band < 3) {
				promptBand = band;
				String what = routeKind[next] == 2 ? "目的地" : "途经点";
				prompt = band == 0 ? "即将到达" + what : "前方" + node.lNextDis + "米到达" + what;
			}
		}
		if (prompt != null && text != null && len > 0)
			putString(text, prompt, Math.min(len, text.length));
		return 1;
	}

	/**
	 * The lanes before route node i when it lies on a road with lanes: their digits from road.txt,
	 * bit 7 set on the lanes for the turn there (right turn: the rightmost lane, left turn: the
	 * leftmost, straight on or the end: the middle ones, or all of two); null otherwise.
	 */
	private static byte[] lanes(int i) {
		Road road = nearestRoad(routeLon[i], routeLat[i], 100);
		if (road == null || road.lanes.length() == 0)
			return null;
		byte[] lane = road.lanes.getBytes(UTF8);
		int n = lane.length, from = n > 2 ? 1 : 0, to = n > 2 ? n - 2 : n - 1;
		if (i + 1 < routeLon.length) {
			int turn = (bearing(routeLon[i], routeLat[i], routeLon[i + 1], routeLat[i + 1])
					- bearing(routeLon[i - 1], routeLat[i - 1], routeLon[i], routeLat[i]) + 360) % 360;
			if (turn >= 30 && turn <= 180)
				from = to = n - 1;
			else if (turn > 180 && turn <= 330)
				from = to = 0;
		}
		for (int k = from; k <= to; k++)
			lane[k] |= 0x80;
		return lane;
	}

	/** Service areas ahead on the route (within 200 m of it), nearest first, at most three. */
	public static synchronized int MEK_GetGuidePost(wrapperGUIDEPOST out) {
		if (routeLon == null)
			return 0;
		List<GUIDEPOST> list = new ArrayList<GUIDEPOST>();
		for (Poi p : pois) {
			if (p.poi.nPOIType != CLASS_SERVICE_AREA)
				continue;
			for (int i = 1; i < routeLon.length; i++) {
				Snap s = snap(new int[] { routeLon[i - 1], routeLon[i] }, new int[] { routeLat[i - 1], routeLat[i] },
						p.poi.lLon, p.poi.lLat);
				double ahead = routeCum[i - 1] + s.along - progress;
				if (s.dist <= 200 && ahead > 0) {
					GUIDEPOST g = new GUIDEPOST();
					g.szName = p.poi.szName.clone();
					g.lDistance = (int) Math.round(ahead);
					list.add(g);
					break;
				}
			}
		}
		Collections.sort(list, new Comparator<GUIDEPOST>() {
			public int compare(GUIDEPOST a, GUIDEPOST b) {
				return a.lDistance - b.lDistance;
			}
		});
		while (list.size() > 3)
			list.remove(list.size() - 1);
		if (list.isEmpty())
			return 0;
		out.guidepost = list.toArray(new GUIDEPOST[list.size()]);
		return list.size();
	}

	/**
	 * Takes a GPS fix: with status 'A' the car moves to lon/lat and turns to the azimuth (when
	 * moving); fixes are ignored during a simulation. Returns 1 when the car moved (redraw), 0
	 * otherwise.
	 */
	public static synchronized int MEK_DispatchGpsDR(GPSDRINFO info, int lon, int lat) {
		if (info == null || info.Gps == null || info.Gps.cStatus != 'A' || simulating)
			return 0;
		int angle = info.Gps.dSpeed > 1 ? ((int) Math.round(info.Gps.dAzimuth) % 360 + 360) % 360 : carAngle;
		if (lon == carLon && lat == carLat && angle == carAngle)
			return 0;
		setCar(lon, lat, angle);
		if (routeLon != null && !simulating)
			followRoute();
		return 1;
	}

	public static synchronized int MEK_StartSimulate() {
		if (routeLon == null) {
			lastError = ERR_NO_ROUTE;
			return 0;
		}
		simulating = true;
		progress = 0;
		offRoute = false;
		promptNode = -1;
		promptBand = 99;
		int[] p = routePoint(0);
		mapLon = carLon;
		mapLat = carLat;
		setCar(p[0], p[1], p[2]);
		return 1;
	}

	/** One second of the simulated drive at the demo speed (level 0..3: 60, 80, 100, 160 km/h). */
	public static synchronized int MEK_Simulating() {
		if (!simulating || routeLon == null) {
			lastError = ERR_NOT_SIMULATING;
			return 0;
		}
		int level = params[Const.GD_DEMO_SPEED];
		int kmh = level <= 0 ? 60 : level == 1 ? 80 : level == 2 ? 100 : 160;
		progress = Math.min(total(), progress + kmh / 3.6);
		int[] p = routePoint(progress);
		setCar(p[0], p[1], p[2]);
		return 1;
	}

	public static synchronized int MEK_EndSimulate() {
		simulating = false;
		return 1;
	}

	// ------------------------------------------------------------------ layers

	public static synchronized int MEK_GetAreaObject(wrapperAREAOBJECT out) {
		out.aobjs = areaObjects(mainView());
		return out.aobjs.length;
	}

	public static synchronized int MEK_GetLineObject(wrapperLINEOBJECT out) {
		out.lobj = lineObjects(mainView());
		return out.lobj.length;
	}

	public static synchronized int MEK_GetPointObject(wrapperPOINTOBJECT out) {
		out.ptobj = pointObjects(mainView());
		return out.ptobj.length;
	}

	/** The data set has no real-3D blocks, so the 3D layers are empty. */
	public static int MEK_Get3DAreaObject(wrapperAREAOBJECT out) {
		out.aobjs = null;
		return 0;
	}

	public static int MEK_Get3DLineObject(wrapperLINEOBJECT out) {
		out.lobj = null;
		return 0;
	}

	public static int MEK_GetPoint3DObject(wrapperPOINT3D out) {
		out.wrapper = null;
		return 0;
	}

	public static synchronized int MEK_GetPathObject(wrapperPATHOBJECT out) {
		if (routeLon == null) {
			out.path = null;
			return 0;
		}
		out.path = new PATHOBJECT[] { pathObject(mainView()) };
		return 1;
	}

	private static AREAOBJECT[] areaObjects(View v) {
		List<AREAOBJECT> list = new ArrayList<AREAOBJECT>();
		for (Area a : areas) {
			if (!v.sees(a.lon, a.lat))
				continue;
			AREAOBJECT o = new AREAOBJECT();
			o.cType = (byte) a.type;
			o.pPntArray = v.points(a.lon, a.lat);
			list.add(o);
		}
		return list.toArray(new AREAOBJECT[list.size()]);
	}

	/** Visible roads; below level 6 only freeways, national roads and expressways. */
	private static LINEOBJECT[] lineObjects(View v) {
		List<LINEOBJECT> list = new ArrayList<LINEOBJECT>();
		for (Road r : roads) {
			if (v.level < 6 && r.type != 33 && r.type != 38 && r.type != 39)
				continue;
			if (!v.sees(r.lon, r.lat))
				continue;
			LINEOBJECT o = new LINEOBJECT();
			o.cType = (byte) r.type;
			o.cTypeDt = (byte) ((r.flags & 1) != 0 ? 0x01 : 0);
			o.pPntArray = v.points(r.lon, r.lat);
			list.add(o);
		}
		return list.toArray(new LINEOBJECT[list.size()]);
	}

	/** Visible POIs from level 7 up, at most 10 << density of them; type = main class number. */
	private static POINTOBJECT[] pointObjects(View v) {
		List<POINTOBJECT> list = new ArrayList<POINTOBJECT>();
		if (v.level < 7)
			return new POINTOBJECT[0];
		int max = 10 << Math.max(0, Math.min(3, params[Const.GD_POI_DENSITY]));
		for (Poi p : pois) {
			int x = v.x(p.poi.lLon), y = v.y(p.poi.lLat);
			if (x < 0 || y < 0 || x > v.w || y > v.h)
				continue;
			POINTOBJECT o = new POINTOBJECT();
			o.lType = (p.poi.nPOIType >> 8) & 0xFF;
			o.ptPnt.x = x;
			o.ptPnt.y = y;
			o.ptName.x = x;
			o.ptName.y = y + 16;
			o.szName = p.poi.szName.clone();
			list.add(o);
			if (list.size() >= max)
				break;
		}
		return list.toArray(new POINTOBJECT[list.size()]);
	}

	/**
	 * The route in the view: the driven part (flags 0) and the part ahead (0x20), start (1), end
	 * (2) and middle stops (10..13), and the arrow at the next node.
	 */
	private static PATHOBJECT pathObject(View v) {
		PATHOBJECT path = new PATHOBJECT();
		List<LINEOBJECT> lines = new ArrayList<LINEOBJECT>();
		if (progress > 0)
			lines.add(routeLine(v, 0, progress, 0));
		if (progress < total())
			lines.add(routeLine(v, progress, total(), 0x20));
		path.pLine = lines.toArray(new LINEOBJECT[lines.size()]);
		path.lLineNum = path.pLine.length;
		path.pPoint = new POINTOBJECT[routeLon.length];
		for (int i = 0; i < routeLon.length; i++) {
			POINTOBJECT o = new POINTOBJECT();
			o.lType = routeKind[i];
			o.ptPnt = v.point(routeLon[i], routeLat[i]);
			o.ptName = v.point(routeLon[i], routeLat[i]);
			putString(o.szName, routeName[i]);
			path.pPoint[i] = o;
		}
		path.lPointNum = path.pPoint.length;
		path.pLineArrow = new ARROWOBJECT[0];
		path.lLineArrowNum = 0;
		int next = 1;
		while (next < routeLon.length - 1 && routeCum[next] <= progress)
			next++;
		path.Arrow.Arrow.ptArrow = v.point(routeLon[next], routeLat[next]);
		path.Arrow.Arrow.lAngle = routePoint(routeCum[next] - 1)[2];
		path.Arrow.pArrowTail = new LINEOBJECT[] {
				routeLine(v, Math.max(progress, routeCum[next] - 50), routeCum[next], 0x20) };
		return path;
	}

	private static LINEOBJECT routeLine(View v, double from, double to, int flags) {
		List<MAPPOINT> pts = new ArrayList<MAPPOINT>();
		int[] p = routePoint(from);
		pts.add(v.point(p[0], p[1]));
		for (int i = 0; i < routeLon.length; i++)
			if (routeCum[i] > from && routeCum[i] < to)
				pts.add(v.point(routeLon[i], routeLat[i]));
		p = routePoint(to);
		pts.add(v.point(p[0], p[1]));
		LINEOBJECT o = new LINEOBJECT();
		o.cType = 33;
		o.cTypeDt = (byte) flags;
		o.pPntArray = pts.toArray(new MAPPOINT[pts.size()]);
		return o;
	}

	// ------------------------------------------------------------------ traffic

	/**
	 * Keeps the traffic events, one per road and direction: iLocationID names a road of road.txt
	 * and iEventID its state (1 free, 2 slow, 3 jammed, 0 cleared). A later event for the same road
	 * and direction replaces the earlier one. Returns 1 when an event fell on a road of the data set.
	 */
	public static synchronized int MEK_SetTrafficEvent(EventContentEx[] events, int n) {
		int changed = 0;
		for (int i = 0; events != null && i < Math.min(n, events.length); i++) {
			EventContentEx e = events[i];
			if (e == null || road(e.iLocationID) == null)
				continue;
			long key = (long) e.iLocationID << 8 | (e.iDirection & 0xFF);
			if (e.iEventID == 0)
				trafficEvents.remove(key);
			else
				trafficEvents.put(key, e);
			changed = 1;
		}
		return changed;
	}

	/** The kept events on visible roads, one line per event coloured by its state. */
	public static synchronized int MEK_GetTrafficInfo(wrapperTRAFFICINFO out) {
		View v = mainView();
		List<TRAFFICINFO> list = new ArrayList<TRAFFICINFO>();
		for (EventContentEx e : trafficEvents.values()) {
			Road r = road(e.iLocationID);
			if (r == null || e.iEventID < 1 || e.iEventID > 3 || !v.sees(r.lon, r.lat))
				continue;
			TRAFFICINFO t = new TRAFFICINFO();
			t.cEventCode = (byte) e.iEventID;
			t.pPntArray = v.points(r.lon, r.lat);
			list.add(t);
		}
		out.traffic = list.isEmpty() ? null : list.toArray(new TRAFFICINFO[list.size()]);
		return list.size();
	}

	private static Road road(int id) {
		for (Road r : roads)
			if (r.id == id)
				return r;
		return null;
	}

	// ------------------------------------------------------------------ whole view and zoom

	/** The whole route (or the car's surroundings) fitted into the whole-view window. */
	public static synchronized int MEK_GetWholeView(wrapperMAPVIEWOBJECT out, int a, int b) {
		int size = params[Const.GD_WHOLEVIEW_SIZE];
		int w = Math.max(1, size & 0xFFFF), h = Math.max(1, (size >>> 16) & 0xFFFF);
		int minLon = carLon, maxLon = carLon, minLat = carLat, maxLat = carLat;
		if (routeLon != null) {
			for (int i = 0; i < routeLon.length; i++) {
				minLon = Math.min(minLon, routeLon[i]);
				maxLon = Math.max(maxLon, routeLon[i]);
				minLat = Math.min(minLat, routeLat[i]);
				maxLat = Math.max(maxLat, routeLat[i]);
			}
		}
		int cLon = (int) (((long) minLon + maxLon) / 2), cLat = (int) (((long) minLat + maxLat) / 2);
		int level = 12;
		while (level > 0) {
			View v = new View(cLon, cLat, level, size, 0);
			if (Math.abs(v.x(maxLon) - v.x(minLon)) <= w * 0.9 && Math.abs(v.y(minLat) - v.y(maxLat)) <= h * 0.9)
				break;
			level--;
		}
		View v = new View(cLon, cLat, level, size, 0);
		MAPVIEWOBJECT o = new MAPVIEWOBJECT();
		o.lScaleLevel = level;
		o.nMapMode = 0;
		o.pArea = areaObjects(v);
		o.lAreaNum = o.pArea.length;
		o.pLine = lineObjects(v);
		o.lLineNum = o.pLine.length;
		o.pPoint = pointObjects(v);
		o.lPointNum = o.pPoint.length;
		o.Path = routeLon != null ? pathObject(v) : null;
		fillCar(o.Car, v);
		out.mapviewobj = new MAPVIEWOBJECT[] { o };
		return 1;
	}

	/**
	 * The close-up of the next middle stop, shown (1) while the car is within 300 m of it and the
	 * zoom view is enabled; drawn as vectors (lFlag 0) at level 12.
	 */
	public static synchronized int MEK_GetZoomObject(ZOOMOBJECT z) {
		if (routeLon == null || params[Const.GD_ZOOM_VISIBLE] == 0)
			return 0;
		int next = 1;
		while (next < routeLon.length - 1 && routeCum[next] <= progress)
			next++;
		if (routeKind[next] == 2 || routeCum[next] - progress > 300)
			return 0;
		View v = new View(routeLon[next], routeLat[next], 12, params[Const.GD_ZOOMWIN_SIZE], 0);
		Road road = nearestRoad(routeLon[next], routeLat[next], 100);
		z.lFlag = 0;
		z.lPicNo = 0;
		z.lArrNo = 0;
		z.lChinaRoadID = road != null ? road.id : 0;
		z.pLine = lineObjects(v);
		z.lLineNum = z.pLine.length;
		z.pPoint = pointObjects(v);
		z.lPointNum = z.pPoint.length;
		z.Path = pathObject(v);
		fillCar(z.Car, v);
		return 1;
	}

	// ------------------------------------------------------------------ bitmaps

	/** A 64x48 24-bit BMP in one colour derived from the picture number; 0 for picture 0. */
	public static int MEK_GetBMPBuf(int kind, int pic, int roadId, wrapperByteBuffer out) {
		if (pic <= 0) {
			out.buffer = null;
			return 0;
		}
		int w = 64, h = 48, row = w * 3, size = 54 + row * h;
		byte[] b = new byte[size];
		b[0] = 'B';
		b[1] = 'M';
		le(b, 2, size);
		le(b, 10, 54);
		le(b, 14, 40);
		le(b, 18, w);
		le(b, 22, h);
		b[26] = 1;
		b[28] = 24;
		le(b, 34, row * h);
		int rgb = colour(pic);
		for (int i = 54; i + 2 < size; i += 3) {
			b[i] = (byte) rgb;
			b[i + 1] = (byte) (rgb >> 8);
			b[i + 2] = (byte) (rgb >> 16);
		}
		out.buffer = b;
		return 1;
	}

	/**
	 * ARGB pixels in one colour derived from the id: kind 10 (POI type icon, 16x16) for types
	 * 1..99, kind 9 (image, 24x24) and kind 0 (arrow, 64x48) for ids above 0. A colour equal to
	 * colorKey comes out transparent. Returns 1 and the size, or 0 (buffer null).
	 */
	public static int MEK_GetBMPBuf2(int kind, int id, int roadId, wrapperIntegerBuffer out, int[] size, int colorKey) {
		int w, h;
		if (kind == 10 && id >= 1 && id <= 99) {
			w = 16;
			h = 16;
		} else if ((kind == 9 || kind == 0) && id > 0) {
			w = kind == 9 ? 24 : 64;
			h = kind == 9 ? 24 : 48;
		} else {
			out.buffer = null;
			return 0;
		}
		int rgb = colour(id);
		int argb = rgb == (colorKey & 0xFFFFFF) ? 0 : 0xFF000000 | rgb;
		out.buffer = new int[w * h];
		Arrays.fill(out.buffer, argb);
		if (size != null && size.length >= 2) {
			size[0] = w;
			size[1] = h;
		}
		return 1;
	}

	/** A negative type stands for a group of POIs; its type is the absolute value. */
	public static int MEK_GetSumType(int type, int[] out) {
		out[0] = Math.abs(type);
		return 1;
	}

	private static int colour(int id) {
		int[] palette = { 0xD04040, 0x40A040, 0x4060D0, 0xD0A020, 0x9040C0, 0x20A0A0, 0xE07020, 0x606060 };
		return palette[Math.abs(id) % palette.length];
	}

	private static void le(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	// ------------------------------------------------------------------ configuration

	/**
	 * Reads the feature configuration (a "key=value" text file): "version", "config" (0/1 flags,
	 * comma separated), then rtUser, rtPwd, rtId, ClientNo, [RegisteType, ActiveCode if version >
	 * 0], [DataVersion, ModelNo if version > 1], Syscode, Url, handed out in that order as
	 * zero-terminated GBK strings. Returns the version; without the file the buffers stay null.
	 */
	public static int UI_LoadGDConfig(String path, wrapperIntegerBuffer flags, wrapperwrapperByteBuffer strings) {
		byte[] raw = readBytes(path);
		if (raw == null)
			return 0;
		HashMap<String, String> values = new HashMap<String, String>();
		for (String line : new String(raw, UTF8).split("\r?\n")) {
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq <= 0)
				continue;
			values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		int version = values.containsKey("version") ? Integer.parseInt(values.get("version")) : 0;
		String config = values.get("config");
		String[] bits = config == null || config.length() == 0 ? new String[0] : config.split(",");
		flags.buffer = new int[bits.length];
		for (int i = 0; i < bits.length; i++)
			flags.buffer[i] = Integer.parseInt(bits[i].trim());
		List<String> keys = new ArrayList<String>(Arrays.asList("rtUser", "rtPwd", "rtId", "ClientNo"));
		if (version > 0)
			keys.addAll(Arrays.asList("RegisteType", "ActiveCode"));
		if (version > 1)
			keys.addAll(Arrays.asList("DataVersion", "ModelNo"));
		keys.addAll(Arrays.asList("Syscode", "Url"));
		strings.wrapper = new wrapperByteBuffer[keys.size()];
		for (int i = 0; i < keys.size(); i++) {
			String v = values.get(keys.get(i));
			byte[] s = (v == null ? "" : v).getBytes(GBK);
			strings.wrapper[i] = new wrapperByteBuffer();
			strings.wrapper[i].buffer = Arrays.copyOf(s, s.length + 1);
		}
		return version;
	}

	// ------------------------------------------------------------------ 3D renderer (draws nothing)

	public static int GRE_ClearGLES() {
		return 1;
	}

	public static int GRE_DestroyAllModelsOnMapES() {
		return 1;
	}

	public static int GRE_InitGLES(int width, int height, String resDir, int night) {
		return 1;
	}

	public static int GRE_GetMapData() {
		return 1;
	}

	/** 0 = rendering may go on. */
	public static int GRE_BeginRend3DES(int rgb) {
		return 0;
	}

	public static int GRE_SetDayNight(int night) {
		return 1;
	}

	public static int GRE_DrawGroundES(int day) {
		return 1;
	}

	public static int GRE_DrawAreaES() {
		return 1;
	}

	public static int GRE_DrawLineES() {
		return 1;
	}

	public static int GRE_DrawSkyES(int day) {
		return 1;
	}

	public static int GRE_DrawGreenBelt(float width) {
		return 1;
	}

	public static int GRE_DrawPathES(int mode, int day) {
		return 1;
	}

	public static int GRE_DrawBuildingES(int mode, int day) {
		return 1;
	}

	public static int GRE_DrawPoiES(int mode) {
		return 1;
	}

	public static int GRE_DrawArrowES(int day) {
		return 1;
	}

	public static int GRE_DrawCarES(int lon, int lat, float scale) {
		return 1;
	}

	public static int GRE_EndRend3DES(int mode) {
		return 1;
	}

	// ------------------------------------------------------------------ helpers

	private static double distance(int lon1, int lat1, int lon2, int lat2) {
		double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
		double dp = p2 - p1, dl = Math.toRadians((lon2 - (double) lon1) / 1e6);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Bearing in degrees, 0 = north, clockwise. */
	private static int bearing(int lon1, int lat1, int lon2, int lat2) {
		double cos = Math.cos(Math.toRadians(lat1 / 1e6));
		double dx = (lon2 - (double) lon1) * cos, dy = lat2 - (double) lat1;
		if (dx == 0 && dy == 0)
			return carAngle;
		return ((int) Math.round(Math.toDegrees(Math.atan2(dx, dy))) + 360) % 360;
	}

	/** Nearest point of a polyline to (lon, lat), in local metres. */
	private static Snap snap(int[] lon, int[] lat, int pLon, int pLat) {
		double cos = Math.cos(Math.toRadians(pLat / 1e6));
		Snap best = new Snap();
		best.dist = Double.MAX_VALUE;
		double along = 0;
		for (int i = 0; i < lon.length; i++) {
			double ax = (lon[i] - (double) pLon) * M_PER_E6 * cos, ay = (lat[i] - (double) pLat) * M_PER_E6;
			double t = 0, len = 0;
			double bx = ax, by = ay;
			if (i + 1 < lon.length) {
				bx = (lon[i + 1] - (double) pLon) * M_PER_E6 * cos;
				by = (lat[i + 1] - (double) pLat) * M_PER_E6;
				len = Math.hypot(bx - ax, by - ay);
				if (len > 0)
					t = Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / (len * len)));
			}
			double x = ax + (bx - ax) * t, y = ay + (by - ay) * t;
			double d = Math.hypot(x, y);
			if (d < best.dist) {
				best.dist = d;
				best.along = along + len * t;
				best.lon = (int) Math.round(lon[i] + (i + 1 < lon.length ? (lon[i + 1] - lon[i]) * t : 0));
				best.lat = (int) Math.round(lat[i] + (i + 1 < lat.length ? (lat[i + 1] - lat[i]) * t : 0));
			}
			along += len;
		}
		return best;
	}

	/** Crossing point of two segments, or null. */
	private static double[] intersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
			double y4) {
		double d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
		if (d == 0)
			return null;
		double t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
		double u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
		if (t < 0 || t > 1 || u < 0 || u > 1)
			return null;
		return new double[] { x1 + t * (x2 - x1), y1 + t * (y2 - y1) };
	}

	private static POI makePoi(int lon, int lat, int type, int admin, String name, String addr, String tel, String town) {
		POI p = new POI();
		p.lLon = lon;
		p.lLat = lat;
		p.nPOIType = (short) type;
		p.lAdminCode = admin;
		putString(p.szName, name);
		putString(p.szAddr, addr);
		putString(p.szTel, tel);
		putString(p.szTown, town);
		return p;
	}

	/** Zero-terminated GBK, cut to the array. */
	private static void putString(byte[] dst, String s) {
		putString(dst, s, dst.length);
	}

	private static void putString(byte[] dst, String s, int len) {
		Arrays.fill(dst, 0, len, (byte) 0);
		byte[] b = s.getBytes(GBK);
		System.arraycopy(b, 0, dst, 0, Math.min(b.length, len - 1));
	}

	private static String getString(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n, GBK);
	}

	/** Lower case, full-width letters and digits as half-width, no spaces. */
	private static String norm(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c >= '\uFF01' && c <= '\uFF5E')
				c = (char) (c - 0xFEE0);
			if (c == '\u3000' || Character.isWhitespace(c))
				continue;
			sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}

	private static String clean(String s) {
		return s.replace('|', ' ').replace('\n', ' ');
	}

	private static int[][] parsePoints(String s) {
		String[] pts = s.split(";");
		int[][] r = new int[2][pts.length];
		for (int i = 0; i < pts.length; i++) {
			String[] xy = pts[i].split(",");
			r[0][i] = Integer.parseInt(xy[0].trim());
			r[1][i] = Integer.parseInt(xy[1].trim());
		}
		return r;
	}

	private static <T> List<T> list(List<T> l) {
		return l != null ? l : new ArrayList<T>();
	}

	/** The '|'-separated rows of a UTF-8 text file, without comments and blank lines; null without the file. */
	private static List<String[]> readRows(String file) {
		byte[] raw = readBytes(file);
		if (raw == null)
			return null;
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : new String(raw, UTF8).split("\r?\n")) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	private static byte[] readBytes(String file) {
		if (file == null)
			return null;
		File f = new File(file);
		if (!f.isFile())
			return null;
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] b = new byte[(int) f.length()];
				int n = 0;
				while (n < b.length) {
					int r = in.read(b, n, b.length - n);
					if (r < 0)
						break;
					n += r;
				}
				return Arrays.copyOf(b, n);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean writeText(String file, String text) {
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(file), UTF8);
			try {
				w.write(text);
			} finally {
				w.close();
			}
			return true;
		} catch (IOException e) {
			lastError = ERR_IO;
			return false;
		}
	}

	private MapEngine() {
	}
}
