/*
 * Stand-in for the safety-camera engine (com.meltadex.dog50.DogEngine50, native in the product).
 * ASE_Initialize reads the data set's cameras from <dataPath>/cameras.txt (UTF-8, one camera a
 * line: "lon,lat,kind,speed,name", lon/lat in degrees x 1e6, speed limit in km/h, 0 = none) and
 * the user points from <userPath>/userpoi.txt (UTF-8, one point a line, tab-separated:
 * lon, lat, type, speed, angle, date, area, name), which ASE_SaveUserData/ASE_DeleteUserData
 * rewrite when their second argument is not 0. The searches return what lies within RANGE metres
 * ahead of the car (bearing within AHEAD_ANGLE degrees of its heading, 0 = north, clockwise),
 * nearest first. The nearest one within the announce distance (200 m plus 2 m per km/h, at most
 * RANGE) gets a GBK sound text (Chinese, or English after ASE_SetSystemParam(1)), once per
 * approach: it is announced again only after it has left the range ahead. Camera kinds 27-40 and
 * user type 3 are speed-limit points, the rest cameras. Return codes: 1 = done, 0 = refused or
 * nothing found (searches return the count found).
 */
package com.meltadex.dog50;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DogEngine50 {
	static final int RANGE = 500;
	static final int AHEAD_ANGLE = 45;
	/** Closer than this the bearing is meaningless, so the point counts as ahead. */
	private static final int NEAR = 20;
	private static final double METRES_PER_E6_DEGREE = 0.11131949;

	private static final class Camera {
		int lon, lat, kind, speed;
		String name;
	}

	private static final class Hit {
		final Object item;
		final String key;
		final int distance;

		Hit(Object item, String key, int distance) {
			this.item = item;
			this.key = key;
			this.distance = distance;
		}
	}

	private static final Comparator<Hit> BY_DISTANCE = new Comparator<Hit>() {
		@Override
		public int compare(Hit a, Hit b) {
			return a.distance - b.distance;
		}
	};

	private static boolean initialized;
	private static int language;
	private static List<Camera> cameras = new ArrayList<Camera>();
	private static List<ASEUSERPOI> userPois = new ArrayList<ASEUSERPOI>();
	private static File userFile;
	private static Set<String> announcedCameras = new HashSet<String>();
	private static Set<String> announcedUserPois = new HashSet<String>();

	private DogEngine50() {
	}

	public static synchronized int ASE_Initialize(String dataPath, String userPath) {
		List<Camera> list = readCameras(new File(dataPath, "cameras.txt"));
		if (list == null) {
			return 0;
		}
		cameras = list;
		userFile = new File(userPath, "userpoi.txt");
		userPois = readUserPois(userFile);
		announcedCameras.clear();
		announcedUserPois.clear();
		language = 0;
		initialized = true;
		return 1;
	}

	public static synchronized int ASE_Final() {
		if (!initialized) {
			return 0;
		}
		initialized = false;
		cameras = new ArrayList<Camera>();
		userPois = new ArrayList<ASEUSERPOI>();
		announcedCameras.clear();
		announcedUserPois.clear();
		return 1;
	}

	/** 0 = Chinese sound texts, 1 = English. */
	public static synchronized int ASE_SetSystemParam(int lang) {
		language = lang;
		return 1;
	}

	public static synchronized int ASE_SearchInDataWithString(ASESEARCHCOND cond,
			ASESAFEDATA soundable, wrapperASESAFEDATA list) {
		if (!initialized || cond == null) {
			return 0;
		}
		List<Hit> hits = new ArrayList<Hit>();
		for (Camera c : cameras) {
			int d = distanceAhead(cond, c.lon, c.lat);
			if (d >= 0) {
				hits.add(new Hit(c, c.lon + "," + c.lat + "," + c.kind, d));
			}
		}
		Collections.sort(hits, BY_DISTANCE);
		list.wrapper = null;
		if (!hits.isEmpty()) {
			list.wrapper = new ASESAFEDATA[hits.size()];
			for (int i = 0; i < hits.size(); i++) {
				list.wrapper[i] = toSafeData((Camera) hits.get(i).item);
			}
		}
		Hit sound = nextToAnnounce(hits, announcedCameras, cond.usSpeed);
		if (sound != null && soundable != null) {
			Camera c = (Camera) sound.item;
			ASESAFEDATA data = toSafeData(c);
			soundable.lCamXLon = data.lCamXLon;
			soundable.lCamYLat = data.lCamYLat;
			soundable.ucKind = data.ucKind;
			soundable.szSound.buffer = gbk(soundText(sound.distance, c.name, c.kind < 27 || c.kind > 40, c.speed));
		}
		return hits.size();
	}

	public static synchronized int ASE_SearchUserData(ASESEARCHCOND cond, wrapperASEUSERPOI list,
			byte[] sound, ASEUSERPOI soundable) {
		if (!initialized || cond == null) {
			return 0;
		}
		List<Hit> hits = new ArrayList<Hit>();
		for (ASEUSERPOI p : userPois) {
			int d = distanceAhead(cond, p.stPH.lLon, p.stPH.lLat);
			if (d >= 0) {
				hits.add(new Hit(p, p.stPH.lLon + "," + p.stPH.lLat, d));
			}
		}
		Collections.sort(hits, BY_DISTANCE);
		list.wrapper = null;
		if (!hits.isEmpty()) {
			list.wrapper = new ASEUSERPOI[hits.size()];
			for (int i = 0; i < hits.size(); i++) {
				list.wrapper[i] = new ASEUSERPOI();
				list.wrapper[i].myCopy((ASEUSERPOI) hits.get(i).item);
			}
		}
		Hit next = nextToAnnounce(hits, announcedUserPois, cond.usSpeed);
		if (next != null && sound != null && sound.length > 0) {
			ASEUSERPOI p = (ASEUSERPOI) next.item;
			String name = text(p.szName);
			boolean limit = p.stPH.usType == 3;
			byte[] bytes = gbk(soundText(next.distance, name, !limit, limit ? p.stPH.usSpeed : 0));
			int n = Math.min(bytes.length, sound.length - 1);
			System.arraycopy(bytes, 0, sound, 0, n);
			sound[n] = 0;
			if (soundable != null) {
				soundable.myCopy(p);
			}
		}
		return hits.size();
	}

	/** A point at the same place replaces the stored one. */
	public static synchronized int ASE_SaveUserData(ASEUSERPOI poi, int save) {
		if (!initialized || poi == null) {
			return 0;
		}
		removeAt(poi.stPH.lLon, poi.stPH.lLat);
		ASEUSERPOI copy = new ASEUSERPOI();
		copy.myCopy(poi);
		userPois.add(copy);
		if (save != 0) {
			return writeUserPois() ? 1 : 0;
		}
		return 1;
	}

	public static synchronized int ASE_DeleteUserData(ASEUSERPOI poi, int save) {
		if (!initialized || poi == null || !removeAt(poi.stPH.lLon, poi.stPH.lLat)) {
			return 0;
		}
		if (save != 0) {
			return writeUserPois() ? 1 : 0;
		}
		return 1;
	}

	private static boolean removeAt(int lon, int lat) {
		for (int i = 0; i < userPois.size(); i++) {
			ASEUSERPOI p = userPois.get(i);
			if (p.stPH.lLon == lon && p.stPH.lLat == lat) {
				userPois.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Metres to the point when it lies within RANGE ahead of the car, else -1. */
	static int distanceAhead(ASESEARCHCOND cond, int lon, int lat) {
		double dx = (lon - cond.lLon) * METRES_PER_E6_DEGREE
				* Math.cos(Math.toRadians(cond.lLat / 1e6));
		double dy = (lat - cond.lLat) * METRES_PER_E6_DEGREE;
		double d = Math.sqrt(dx * dx + dy * dy);
		if (d > RANGE) {
			return -1;
		}
		if (d > NEAR) {
			double bearing = Math.toDegrees(Math.atan2(dx, dy));
			double diff = Math.abs(((bearing - cond.usAngle) % 360 + 540) % 360 - 180);
			if (diff > AHEAD_ANGLE) {
				return -1;
			}
		}
		return (int) Math.round(d);
	}

	/**
	 * Forgets announced points no longer ahead, then picks the nearest point within the announce
	 * distance that has not been announced yet, and marks it.
	 */
	private static Hit nextToAnnounce(List<Hit> hits, Set<String> announced, int speed) {
		Set<String> present = new HashSet<String>();
		for (Hit h : hits) {
			present.add(h.key);
		}
		announced.retainAll(present);
		int reach = Math.min(RANGE, 200 + 2 * Math.max(speed, 0));
		for (Hit h : hits) {
			if (h.distance <= reach && !announced.contains(h.key)) {
				announced.add(h.key);
				return h;
			}
		}
		return null;
	}

	/**
	 * A camera's text names it and adds its limit; a speed-limit point's English text gives only
	 * the limit.
	 */
	private static String soundText(int distance, String name, boolean camera, int speed) {
		int d = Math.max(10, (distance + 5) / 10 * 10);
		if (language == 1) {
			if (!camera) {
				return "Speed limit " + speed + " in " + d + " meters";
			}
			String s = "Safety camera ahead in " + d + " meters";
			return speed > 0 ? s + ", speed limit " + speed : s;
		}
		String s = "前方" + d + "米" + (name.length() > 0 ? name : camera ? "有电子眼" : "");
		return speed > 0 ? s + "，限速" + speed + "公里" : s;
	}

	private static ASESAFEDATA toSafeData(Camera c) {
		ASESAFEDATA data = new ASESAFEDATA();
		data.lCamXLon = c.lon;
		data.lCamYLat = c.lat;
		data.ucKind = (short) c.kind;
		return data;
	}

	private static byte[] gbk(String s) {
		try {
			return s.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	private static String text(byte[] gbk) {
		int n = 0;
		while (n < gbk.length && gbk[n] != 0) {
			n++;
		}
		try {
			return new String(gbk, 0, n, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(gbk, 0, n);
		}
	}

	private static List<Camera> readCameras(File file) {
		List<String> lines = readLines(file);
		if (lines == null) {
			return null;
		}
		List<Camera> list = new ArrayList<Camera>();
		for (String line : lines) {
			String[] f = line.split(",", 5);
			if (f.length < 4) {
				continue;
			}
			try {
				Camera c = new Camera();
				c.lon = Integer.parseInt(f[0].trim());
				c.lat = Integer.parseInt(f[1].trim());
				c.kind = Integer.parseInt(f[2].trim());
				c.speed = Integer.parseInt(f[3].trim());
				c.name = f.length > 4 ? f[4].trim() : "";
				list.add(c);
			} catch (NumberFormatException e) {
				// A malformed line is skipped.
			}
		}
		return list;
	}

	private static List<ASEUSERPOI> readUserPois(File file) {
		List<ASEUSERPOI> list = new ArrayList<ASEUSERPOI>();
		List<String> lines = readLines(file);
		if (lines == null) {
			return list;
		}
		for (String line : lines) {
			String[] f = line.split("\t", 8);
			if (f.length < 8) {
				continue;
			}
			try {
				ASEUSERPOI p = new ASEUSERPOI();
				p.stPH.lLon = Integer.parseInt(f[0]);
				p.stPH.lLat = Integer.parseInt(f[1]);
				p.stPH.usType = Short.parseShort(f[2]);
				p.stPH.usSpeed = Short.parseShort(f[3]);
				p.stPH.usAngle = Short.parseShort(f[4]);
				p.copyDateTime(gbk(f[5]));
				p.copyAreaName(gbk(f[6]));
				p.copyName(gbk(f[7]));
				p.stPH.ucLength = (short) gbk(f[7]).length;
				list.add(p);
			} catch (NumberFormatException e) {
				// A malformed line is skipped.
			}
		}
		return list;
	}

	private static boolean writeUserPois() {
		File dir = userFile.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		PrintWriter out = null;
		try {
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(userFile), "UTF-8"));
			for (ASEUSERPOI p : userPois) {
				out.print(p.stPH.lLon + "\t" + p.stPH.lLat + "\t" + p.stPH.usType + "\t"
						+ p.stPH.usSpeed + "\t" + p.stPH.usAngle + "\t" + field(p.szDateTime) + "\t"
						+ field(p.szAreaName) + "\t" + field(p.szName) + "\n");
			}
			return !out.checkError();
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private static String field(byte[] gbk) {
		return text(gbk).replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	/** Non-blank lines that do not start with '#', or null when the file cannot be read. */
	private static List<String> readLines(File file) {
		if (!file.isFile()) {
			return null;
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					lines.add(line);
				}
			}
			return lines;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
