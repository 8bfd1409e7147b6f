/*
 * Stand-in for the giswireless service (see StubServer), /giswireless/service on every host that
 * names it (poi-search.example, poisearch.example, location.example). The posted "og" document's
 * servcode picks the job:
 *   0005  keyword POI search in a city (NetPoiDataLoaderHandler): search, city (admin code),
 *         size, page;
 *   0006  nearby search (NetAroundDataLoaderHandler): search, cx, cy (degrees), range (m), size,
 *         page; results sorted by distance;
 *   14    network positioning (MapOpera): mnc, lac, cellid, macs "BSSID,RSSI", or CDMA nid,
 *         sid, bid, lon, lat (0.25 s units); answers cenx/ceny in degrees.
 * Both searches run over the map data set's POIs (PoiData), matching the keyword in the name or
 * at the start of the name's spelling initials; an empty keyword in a nearby search takes every
 * POI in range. Positioning answers a CDMA base station's own coordinates; a GSM cell (or a CDMA
 * one without coordinates) or a Wi-Fi access point is placed once, from a hash of its id, near
 * one of the data set's POIs, and keeps that place; with both, the two places are averaged. With
 * neither (no cell, no usable BSSID) it answers errorcode 0002 and no cenx/ceny. Replies carry
 * errorcode 0000 or an error code.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

final class GisService implements HttpHandler {

	static final String ERR_BAD_REQUEST = "0001";
	static final String ERR_NO_POSITION = "0002";
	static final String ERR_UNKNOWN_SERVCODE = "0003";

	/** Known transmitters (cell or access point id) -> {lon, lat} in 1e-6 degrees. */
	private final Map<String, int[]> places = new HashMap<String, int[]>();

	static void install() {
		StubServer.register("/giswireless/service", new GisService());
	}

	public void handle(HttpExchange exchange) throws IOException {
		Element req = XmlMessage.parse(StubServer.readBody(exchange));
		String servcode = XmlMessage.text(req, "servcode");
		XmlMessage.Out out = new XmlMessage.Out().open("og").el("servcode", servcode);
		if (req == null) {
			out.el("errorcode", ERR_BAD_REQUEST);
		} else if (servcode.equals("0005")) {
			keywordSearch(req, out);
		} else if (servcode.equals("0006")) {
			nearbySearch(req, out);
		} else if (servcode.equals("14")) {
			locate(req, out);
		} else {
			out.el("errorcode", ERR_UNKNOWN_SERVCODE);
		}
		XmlMessage.send(exchange, out.close("og"));
	}

	private static int number(Element req, String tag, int def) {
		try {
			return Integer.parseInt(XmlMessage.text(req, tag));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A number such as "1676124.0", or 0 when absent. */
	private static double real(Element req, String tag) {
		try {
			return Double.parseDouble(XmlMessage.text(req, tag));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean matches(PoiData.Poi p, String key) {
		String k = key.toLowerCase(Locale.ROOT);
		return p.name.toLowerCase(Locale.ROOT).contains(k) || p.initials.toLowerCase(Locale.ROOT).startsWith(k);
	}

	/**
	 * Admin codes are six digits: a code ending in 0000 names a province, one ending in 00 a
	 * city; a POI belongs to the area its code falls in.
	 */
	static boolean inArea(int poiCode, int area) {
		if (area % 10000 == 0) {
			return poiCode / 10000 == area / 10000;
		}
		if (area % 100 == 0) {
			return poiCode / 100 == area / 100;
		}
		return poiCode == area;
	}

	private void keywordSearch(Element req, XmlMessage.Out out) {
		String key = XmlMessage.text(req, "search");
		int city = number(req, "city", -1);
		if (key.length() == 0 || city <= 0) {
			out.el("errorcode", ERR_BAD_REQUEST);
			return;
		}
		List<PoiData.Poi> found = new ArrayList<PoiData.Poi>();
		for (PoiData.Poi p : PoiData.get()) {
			if (inArea(p.adminCode, city) && matches(p, key)) {
				found.add(p);
			}
		}
		page(req, found, null, out);
	}

	private void nearbySearch(Element req, XmlMessage.Out out) {
		String key = XmlMessage.text(req, "search");
		double cx, cy, range;
		try {
			cx = Double.parseDouble(XmlMessage.text(req, "cx"));
			cy = Double.parseDouble(XmlMessage.text(req, "cy"));
			range = Double.parseDouble(XmlMessage.text(req, "range"));
		} catch (NumberFormatException e) {
			out.el("errorcode", ERR_BAD_REQUEST);
			return;
		}
		final Map<PoiData.Poi, Integer> dist = new HashMap<PoiData.Poi, Integer>();
		List<PoiData.Poi> found = new ArrayList<PoiData.Poi>();
		for (PoiData.Poi p : PoiData.get()) {
			double d = distance(cx, cy, p.lon / 1e6, p.lat / 1e6);
			if (d <= range && matches(p, key)) {
				found.add(p);
				dist.put(p, (int) Math.round(d));
			}
		}
		Collections.sort(found, new Comparator<PoiData.Poi>() {
			public int compare(PoiData.Poi a, PoiData.Poi b) {
				return dist.get(a) - dist.get(b);
			}
		});
		page(req, found, dist, out);
	}

	/** One page of found (size per page, 1-based page) with the total count. */
	private static void page(Element req, List<PoiData.Poi> found, Map<PoiData.Poi, Integer> dist, XmlMessage.Out out) {
		int size = Math.max(1, number(req, "size", 10));
		int page = Math.max(1, number(req, "page", 1));
		out.el("errorcode", "0000").open("poilist").el("count", found.size()).el("page", page).el("size", size);
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			PoiData.Poi p = found.get(i);
			out.open("poi").el("name", p.name).el("address", p.address).el("tel", p.tel).el("code", p.adminCode)
					.el("x", degrees(p.lon)).el("y", degrees(p.lat));
			if (dist != null) {
				out.el("distance", dist.get(p));
			}
			out.close("poi");
		}
		out.close("poilist");
	}

	private static String degrees(int micro) {
		return String.format(Locale.ROOT, "%.6f", micro / 1e6);
	}

	/** Great-circle distance in metres. */
	static double distance(double lon1, double lat1, double lon2, double lat2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private void locate(Element req, XmlMessage.Out out) {
		int[] at = null;
		double lon = real(req, "lon");
		double lat = real(req, "lat");
		if (XmlMessage.text(req, "cdma").equals("1") && lon != 0 && lat != 0) {
			// CdmaCellLocation gives the base station in units of 0.25 seconds.
			at = new int[] { (int) Math.round(lon / 14400.0 * 1e6), (int) Math.round(lat / 14400.0 * 1e6) };
		} else {
			List<int[]> seen = new ArrayList<int[]>();
			String cell = XmlMessage.text(req, "cellid");
			if (number(req, "cellid", -1) >= 0) {
				add(seen, place("cell:" + XmlMessage.text(req, "mnc") + "|" + XmlMessage.text(req, "lac") + "|" + cell));
			} else if (XmlMessage.text(req, "bid").length() > 0) {
				add(seen, place("cdma:" + XmlMessage.text(req, "sid") + "|" + XmlMessage.text(req, "nid") + "|"
						+ XmlMessage.text(req, "bid")));
			}
			String macs = XmlMessage.text(req, "macs");
			String bssid = macs.indexOf(',') >= 0 ? macs.substring(0, macs.indexOf(',')) : macs;
			if (bssid.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}") && !bssid.equals("00:00:00:00:00:00")
					&& !bssid.equalsIgnoreCase("02:00:00:00:00:00")) {
				add(seen, place("wifi:" + bssid.toLowerCase(Locale.ROOT)));
			}
			if (!seen.isEmpty()) {
				long x = 0, y = 0;
				for (int[] p : seen) {
					x += p[0];
					y += p[1];
				}
				at = new int[] { (int) (x / seen.size()), (int) (y / seen.size()) };
			}
		}
		if (at == null) {
			out.el("errorcode", ERR_NO_POSITION);
		} else {
			out.el("errorcode", "0000").el("cenx", degrees(at[0])).el("ceny", degrees(at[1]));
		}
	}

	private static void add(List<int[]> seen, int[] place) {
		if (place != null) {
			seen.add(place);
		}
	}

	/**
	 * The place of a transmitter: the first time it is asked for, a hash of its id picks one of
	 * the data set's POIs and an offset of up to about 300 m from it. Null without POIs.
	 */
	private synchronized int[] place(String id) {
		int[] p = places.get(id);
		if (p == null) {
			List<PoiData.Poi> pois = PoiData.get();
			if (pois.isEmpty()) {
				return null;
			}
			int h = id.hashCode() * 0x9E3779B1;
			PoiData.Poi near = pois.get((h >>> 1) % pois.size());
			int dx = ((h >>> 8) & 0xff) - 128;
			int dy = ((h >>> 16) & 0xff) - 128;
			p = new int[] { near.lon + dx * 20, near.lat + dy * 20 };
			places.put(id, p);
		}
		return p;
	}
}
