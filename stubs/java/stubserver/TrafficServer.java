/*
 * Stand-in for the real-time traffic servers the app names: rt-server.example:6666 (UDP, used by
 * com.autonavi.xmgd.realtraffic46) and traffic.example:80 (HTTP GET, used by
 * com.autonavi.xmgd.realtraffic50, served on port 80 by StubServer); stubs/hosts points both names
 * at 127.0.0.1. It checks each logon against the accounts it was given and answers the traffic of
 * the requested city, computed from the roads of the data set (NAVIDATA/mapdata). The plain text
 * format it shares with the native RtEngine stand-in (stubs/jni/RtEngine.c):
 *
 * Requests (values percent-encoded, GBK):
 *   UDP  "LOGON provider=P&user=U&sid=S&pwd=W"     HTTP "/rt/logon?provider=P&user=U&sid=S&pwd=W"
 *   UDP  "DATA session=T&city=C"                   HTTP "/rt/data?session=T&city=C&mode=M"
 *   UDP  "REGET session=T&city=C&groups=I,J"       (resends groups I and J of the last answer;
 *                                                   no groups = all of them)
 * Answers (lines ending in '\n', GBK):
 *   "LOGON OK <session>" | "LOGON FAIL <code>"     (code 1: unknown account or wrong password)
 *   UDP  one datagram (at most 1024 bytes, the client's buffer) per group:
 *        "GROUP <i> <n> <city>" then event lines
 *   HTTP "DATA <city> <mode> <count>" then count event lines; mode 1 (incremental) lists only the
 *        events that changed since this session's last answer for the city, eventID 0 = cleared;
 *        mode 1 for another city is answered in full (mode 0)
 *   "DATA FAIL <code>"                             (2: unknown session, 3: no roads in the city)
 *   event "EVENT <locationID> <direction> <distance> <eventID> <startEIflag> <endEIflag>
 *          <lasttime> <suggestdiv> <detail>"
 * One event per road of the city: locationID = road id in the data set, direction 0 (both),
 * distance = road length in metres, eventID = congestion 1 free (green), 2 slow (orange),
 * 3 jammed (red), startEIflag/endEIflag = first and last point index of the road covered,
 * lasttime = minutes the state holds (one 3-minute slot), suggestdiv 1 when jammed,
 * detail = road name and state.
 * Congestion: the demand of the hour (rush hours 7-9 and 17-19 high, day time middle, night low)
 * over the capacity of the road's type (freeway and expressway high, national road middle, main
 * road low), shifted per road and 3-minute slot by up to a fifth.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrafficServer {

	public static final int UDP_PORT = 6666;
	private static final int MAX_DATAGRAM = 1024;
	private static final String GBK = "GBK";

	/** A road of the data set. */
	static final class Road {
		int id;
		int adminCode;
		/** road type: 33 freeway, 39 expressway, 38 national road, 32 main road */
		int type;
		String name;
		int[] lon;
		int[] lat;
	}

	private static final class Session {
		int city;
		/** eventID last answered per road, for incremental answers */
		Map<Integer, Integer> sent = new HashMap<Integer, Integer>();
		/** groups of the last UDP answer, for REGET */
		List<byte[]> groups = new ArrayList<byte[]>();
	}

	private final List<Road> roads;
	private final List<String[]> accounts = new ArrayList<String[]>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();
	private DatagramSocket udp;

	/**
	 * @param navidata the app's data folder (stubs/data or a copy), whose mapdata holds the roads
	 */
	public TrafficServer(String navidata) throws IOException {
		roads = readRoads(new File(navidata, "mapdata"));
	}

	/** Registers an account the provider accepts (provider, user id, SID, password). */
	private synchronized void addAccount(String provider, String user, String sid, String pwd) {
		accounts.add(new String[] { provider, user, sid, pwd });
	}

	/** Registers the accounts the provider issued to this build of the app (rt46 and rt50). */
	public void addAppAccounts() {
		addAccount("PROVIDER_PLACEHOLDER", "USER_ID_PLACEHOLDER", "SID_PLACEHOLDER",
				"PASSWORD_PLACEHOLDER");
		addAccount("", "", "abcdefghijklmnopqrstuvwxyz123456", "");
	}

	/**
	 * Listens for UDP on the loopback address, port 6666, and registers the HTTP paths under /rt/ with StubServer,
	 * whose start serves them on port 80.
	 */
	public void start() throws IOException {
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), UDP_PORT));
		Thread t = new Thread(new Runnable() {
			public void run() {
				serveUdp();
			}
		}, "TrafficServer-udp");
		t.setDaemon(true);
		t.start();

		StubServer.register("/rt/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serveHttp(ex);
			}
		});
	}

	/** Stops the UDP side; the HTTP side stops with StubServer. */
	public void stop() {
		if (udp != null) {
			udp.close();
			udp = null;
		}
	}

	private void serveUdp() {
		DatagramSocket socket = udp;
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				String req = new String(in.getData(), 0, in.getLength(), "ISO-8859-1");
				int sp = req.indexOf(' ');
				String verb = sp < 0 ? req : req.substring(0, sp);
				Map<String, String> q = parseQuery(sp < 0 ? "" : req.substring(sp + 1));
				List<byte[]> out = new ArrayList<byte[]>();
				if ("LOGON".equals(verb)) {
					out.add(logon(q).getBytes(GBK));
				} else if ("DATA".equals(verb)) {
					out.addAll(udpData(q, null));
				} else if ("REGET".equals(verb)) {
					out.addAll(udpData(q, q.get("groups")));
				}
				for (byte[] b : out) {
					socket.send(new DatagramPacket(b, b.length, in.getAddress(), in.getPort()));
				}
			} catch (SocketException e) {
				return;
			} catch (IOException e) {
				// a datagram that can't be read or sent is dropped
			}
		}
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
		String body;
		int status = 200;
		if ("/rt/logon".equals(path)) {
			body = logon(q);
		} else if ("/rt/data".equals(path)) {
			body = httpData(q);
		} else {
			status = 404;
			body = "not found\n";
		}
		StubServer.reply(ex, status, "text/plain; charset=GBK", body.getBytes(GBK));
	}

	private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (query == null)
			return q;
		for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), GBK));
		}
		return q;
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	synchronized String logon(Map<String, String> q) {
		String[] given = { q.get("provider"), q.get("user"), q.get("sid"), q.get("pwd") };
		for (String[] a : accounts) {
			if (a[0].equals(given[0]) && a[1].equals(given[1]) && a[2].equals(given[2])
					&& a[3].equals(given[3])) {
				String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				sessions.put(token, new Session());
				return "LOGON OK " + token + "\n";
			}
		}
		return "LOGON FAIL 1\n";
	}

	private synchronized String httpData(Map<String, String> q) {
		Session s = sessions.get(q.get("session"));
		if (s == null)
			return "DATA FAIL 2\n";
		int city = intOf(q.get("city"));
		List<Road> cityRoads = roadsOf(city);
		if (cityRoads.isEmpty())
			return "DATA FAIL 3\n";
		int mode = intOf(q.get("mode")) == 1 && s.city == city ? 1 : 0;
		if (mode == 0)
			s.sent.clear();
		s.city = city;
		StringBuilder lines = new StringBuilder();
		int count = 0;
		long slot = slot();
		int hour = hour();
		for (Road r : cityRoads) {
			int level = level(r, hour, slot);
			Integer before = s.sent.put(r.id, level);
			if (mode == 0 || before == null || before != level) {
				lines.append(eventLine(r, level));
				count++;
			}
		}
		return "DATA " + city + " " + mode + " " + count + "\n" + lines;
	}

	/** Answers a DATA (groups null) or a REGET (the groups asked for, empty = all). */
	private synchronized List<byte[]> udpData(Map<String, String> q, String groups)
			throws UnsupportedEncodingException {
		List<byte[]> out = new ArrayList<byte[]>();
		Session s = sessions.get(q.get("session"));
		int city = intOf(q.get("city"));
		if (s == null) {
			out.add("DATA FAIL 2\n".getBytes(GBK));
			return out;
		}
		if (groups == null || s.city != city || s.groups.isEmpty()) {
			List<Road> cityRoads = roadsOf(city);
			if (cityRoads.isEmpty()) {
				out.add("DATA FAIL 3\n".getBytes(GBK));
				return out;
			}
			s.city = city;
			s.groups = pack(city, cityRoads);
			groups = null;
		}
		if (groups == null || groups.length() == 0) {
			out.addAll(s.groups);
		} else {
			for (String g : groups.split(",")) {
				int i = intOf(g);
				if (i >= 1 && i <= s.groups.size())
					out.add(s.groups.get(i - 1));
			}
		}
		return out;
	}

	/** Packs the city's events into datagrams of at most MAX_DATAGRAM bytes, headers included. */
	private List<byte[]> pack(int city, List<Road> cityRoads) throws UnsupportedEncodingException {
		long slot = slot();
		int hour = hour();
		int room = MAX_DATAGRAM - ("GROUP 999 999 " + city + "\n").length();
		List<byte[]> bodies = new ArrayList<byte[]>();
		ByteArrayOutputStream cur = new ByteArrayOutputStream();
		for (Road r : cityRoads) {
			byte[] line = eventLine(r, level(r, hour, slot)).getBytes(GBK);
			if (cur.size() + line.length > room) {
				bodies.add(cur.toByteArray());
				cur.reset();
			}
			cur.write(line, 0, line.length);
		}
		bodies.add(cur.toByteArray());
		List<byte[]> out = new ArrayList<byte[]>();
		for (int i = 0; i < bodies.size(); i++) {
			byte[] head = ("GROUP " + (i + 1) + " " + bodies.size() + " " + city + "\n")
					.getBytes(GBK);
			byte[] d = new byte[head.length + bodies.get(i).length];
			System.arraycopy(head, 0, d, 0, head.length);
			System.arraycopy(bodies.get(i), 0, d, head.length, bodies.get(i).length);
			out.add(d);
		}
		return out;
	}

	/** Roads of the city (same province and city digits of the admin code). */
	List<Road> roadsOf(int city) {
		List<Road> out = new ArrayList<Road>();
		for (Road r : roads) {
			if (city / 100 != 0 && r.adminCode / 100 == city / 100)
				out.add(r);
		}
		return out;
	}

	private static long slot() {
		return System.currentTimeMillis() / (3 * 60 * 1000);
	}

	private static int hour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** 1 free, 2 slow, 3 jammed: demand of the hour over the capacity of the road's type. */
	static int level(Road r, int hour, long slot) {
		double demand = (hour >= 7 && hour < 9) || (hour >= 17 && hour < 19) ? 0.9
				: hour >= 9 && hour < 17 ? 0.6 : 0.3;
		double capacity = r.type == 33 || r.type == 39 ? 1.0 : r.type == 38 ? 0.75 : 0.5;
		double load = demand / capacity * (1 + 0.2 * ((r.id + slot) % 3 - 1));
		return load < 0.7 ? 1 : load < 1.0 ? 2 : 3;
	}

	private static String eventLine(Road r, int level) {
		String[] state = { "", "畅通", "缓行", "拥堵" };
		return "EVENT " + r.id + " 0 " + length(r) + " " + level + " 0 " + (r.lon.length - 1)
				+ " 3 " + (level == 3 ? 1 : 0) + " " + r.name + " " + state[level] + "\n";
	}

	/** Length in metres along the road's points (coordinates in 1e-6 degrees). */
	static int length(Road r) {
		double m = 0;
		for (int i = 1; i < r.lon.length; i++) {
			double dx = (r.lon[i] - r.lon[i - 1]) * 0.111320
					* Math.cos(Math.toRadians(r.lat[i] / 1e6));
			double dy = (r.lat[i] - r.lat[i - 1]) * 0.110574;
			m += Math.sqrt(dx * dx + dy * dy);
		}
		return (int) Math.round(m);
	}

	/**
	 * Reads the data set's roads (road.txt: id|type|flags|name|lon,lat;...), each in the city of
	 * the city or district (admin.txt: code|lon|lat|name) whose centre lies nearest its middle
	 * point.
	 */
	private static List<Road> readRoads(File mapdata) throws IOException {
		List<int[]> admins = new ArrayList<int[]>();
		for (String[] f : readLines(new File(mapdata, "admin.txt"))) {
			if (f.length >= 3 && intOf(f[1]) != 0 && intOf(f[0]) % 10000 != 0)
				admins.add(new int[] { intOf(f[0]), intOf(f[1]), intOf(f[2]) });
		}
		List<Road> out = new ArrayList<Road>();
		for (String[] f : readLines(new File(mapdata, "road.txt"))) {
			if (f.length < 5)
				continue;
			Road r = new Road();
			r.id = intOf(f[0]);
			r.type = intOf(f[1]);
			r.name = f[3];
			String[] pts = f[4].split(";");
			r.lon = new int[pts.length];
			r.lat = new int[pts.length];
			for (int i = 0; i < pts.length; i++) {
				String[] xy = pts[i].split(",");
				r.lon[i] = intOf(xy[0].trim());
				r.lat[i] = intOf(xy[1].trim());
			}
			int mid = pts.length / 2;
			double best = Double.MAX_VALUE;
			for (int[] a : admins) {
				double dx = (double) a[1] - r.lon[mid];
				double dy = (double) a[2] - r.lat[mid];
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					r.adminCode = a[0];
				}
			}
			out.add(r);
		}
		return out;
	}

	/** The '|'-separated fields of each line of a data set file, without comments and blanks. */
	private static List<String[]> readLines(File file) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					out.add(line.split("\\|"));
			}
		} finally {
			in.close();
		}
		return out;
	}
}
