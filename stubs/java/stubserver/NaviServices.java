/*
 * Stand-in for the navi service servers the app posts "opg" documents to (see StubServer):
 *   /navisoftware/qdactive.do   online activation (Yaho.Url): always refuses;
 *   /navisoftware/userreg.do    account e-mail and password (UserData, 0002 read, 0003 change);
 *   /naviservices/col.do        favourites sync (NetFavorite, 0001 upload, 0002 download);
 *   /naviservices/dest.do       history sync (NetFavorite, 0003 upload, 0004 download);
 *   /naviservices/edog.do       user e-eye points sync (NetDsp, 0001 upload, 0002 download);
 *   /naviservices/feedback.do   software / e-eye feedback (GeneralFeedback, 0001);
 *   /naviservices/data          map-data feedback (DataFeedback 0012), feedback history (0013),
 *                               clearing a history group (0014) and one report (0015).
 * Replies are opg documents with rsptype ok|FAIL and rspcode 0000 or an error code. All state
 * lives in memory, keyed by the device id (udid / imei) the requests carry.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class NaviServices implements HttpHandler {

	/** Reply codes besides 0000. */
	static final String ERR_BAD_REQUEST = "0001";
	static final String ERR_NO_DEVICE = "0002";
	static final String ERR_UNKNOWN_ACTIVITY = "0003";
	static final String ERR_NOT_FOUND = "0004";
	static final String ERR_EMPTY_FIELD = "0005";
	static final String ERR_ACTIVATION_REFUSED = "2001";
	static final String ERR_USER_EXISTS = "1009";

	private static final String PATH_ACTIVATE = "/navisoftware/qdactive.do";
	private static final String PATH_ACCOUNT = "/navisoftware/userreg.do";
	private static final String PATH_FAVORITE = "/naviservices/col.do";
	private static final String PATH_HISTORY = "/naviservices/dest.do";
	private static final String PATH_EDOG = "/naviservices/edog.do";
	private static final String PATH_FEEDBACK = "/naviservices/feedback.do";
	private static final String PATH_DATA = "/naviservices/data";

	/** udid -> {username, pwd}. */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/** list name ("col", "dest", "edog") + udid -> entries, each a tag -> text map. */
	private final Map<String, List<Map<String, String>>> lists = new HashMap<String, List<Map<String, String>>>();
	/** Feedback reports in arrival order, id -> report fields. */
	private final Map<String, Map<String, String>> reports = new LinkedHashMap<String, Map<String, String>>();
	private int nextReportId = 1;

	static void install() {
		NaviServices s = new NaviServices();
		for (String p : new String[] { PATH_ACTIVATE, PATH_ACCOUNT, PATH_FAVORITE, PATH_HISTORY, PATH_EDOG,
				PATH_FEEDBACK, PATH_DATA }) {
			StubServer.register(p, s);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Element req = XmlMessage.parse(StubServer.readBody(exchange));
		String code = XmlMessage.text(req, "activitycode");
		XmlMessage.Out out = new XmlMessage.Out().open("opg").el("activitycode", code);
		synchronized (this) {
			if (path.equals(PATH_ACTIVATE)) {
				// Licence checks stay in force: every activation request is refused.
				fail(out, ERR_ACTIVATION_REFUSED, "activation refused");
			} else if (req == null) {
				fail(out, ERR_BAD_REQUEST, "request is not an XML document");
			} else if (path.equals(PATH_ACCOUNT)) {
				account(req, code, out);
			} else if (path.equals(PATH_FAVORITE)) {
				sync("col", "0001", "0002", req, code, out);
			} else if (path.equals(PATH_HISTORY)) {
				sync("dest", "0003", "0004", req, code, out);
			} else if (path.equals(PATH_EDOG)) {
				sync("edog", "0001", "0002", req, code, out);
			} else if (path.equals(PATH_FEEDBACK)) {
				generalFeedback(req, code, out);
			} else {
				data(req, code, out);
			}
		}
		XmlMessage.send(exchange, out.close("opg"));
	}

	private static void ok(XmlMessage.Out out) {
		out.el("rsptype", "ok").el("rspcode", "0000");
	}

	private static void fail(XmlMessage.Out out, String code, String desc) {
		out.el("rsptype", "FAIL").el("rspcode", code).el("rspdesc", desc);
	}

	/** 0002 reads the device's account (empty fields when none), 0003 sets it. */
	private void account(Element req, String code, XmlMessage.Out out) {
		String udid = XmlMessage.text(req, "udid");
		if (udid.length() == 0) {
			fail(out, ERR_NO_DEVICE, "no udid");
			return;
		}
		String[] acc = accounts.get(udid);
		if (code.equals("0002")) {
			ok(out);
			out.open("svccont").open("info").el("username", acc == null ? "" : acc[0])
					.el("pwd", acc == null ? "" : acc[1]).close("info").close("svccont");
		} else if (code.equals("0003")) {
			String name = XmlMessage.text(req, "username");
			String pwd = XmlMessage.text(req, "pwd");
			if (name.length() == 0 || pwd.length() == 0) {
				fail(out, ERR_EMPTY_FIELD, "username and pwd are required");
				return;
			}
			for (Map.Entry<String, String[]> e : accounts.entrySet()) {
				if (!e.getKey().equals(udid) && e.getValue()[0].equalsIgnoreCase(name)) {
					fail(out, ERR_USER_EXISTS, "user exists");
					return;
				}
			}
			accounts.put(udid, new String[] { name, pwd });
			ok(out);
			out.open("svccont").open("info").el("username", name).el("pwd", pwd).close("info").close("svccont");
		} else {
			fail(out, ERR_UNKNOWN_ACTIVITY, "unknown activitycode " + code);
		}
	}

	/**
	 * Upload applies each info by its opr (0 add, 1 edit, 2 delete; points are matched by x,y,
	 * an add replaces an entry at the same point); download answers the device's list.
	 */
	private void sync(String list, String up, String down, Element req, String code, XmlMessage.Out out) {
		String udid = XmlMessage.text(req, "udid");
		if (udid.length() == 0) {
			fail(out, ERR_NO_DEVICE, "no udid");
			return;
		}
		String[] fields = list.equals("edog") ? new String[] { "name", "x", "y", "angle", "v", "type" }
				: new String[] { "name", "address", "tel", "x", "y" };
		List<Map<String, String>> entries = lists.get(list + udid);
		if (entries == null) {
			entries = new ArrayList<Map<String, String>>();
			lists.put(list + udid, entries);
		}
		if (code.equals(up)) {
			NodeList infos = XmlMessage.all(req, "info");
			for (int i = 0; i < infos.getLength(); i++) {
				Element info = (Element) infos.item(i);
				Map<String, String> entry = new LinkedHashMap<String, String>();
				for (String f : fields) {
					entry.put(f, XmlMessage.child(info, f));
				}
				String opr = XmlMessage.child(info, "opr");
				int at = indexOf(entries, entry.get("x"), entry.get("y"));
				if (opr.equals("2")) {
					if (at >= 0) {
						entries.remove(at);
					}
				} else if (opr.equals("0") || opr.equals("1")) {
					if (at >= 0) {
						entries.set(at, entry);
					} else {
						entries.add(entry);
					}
				} else {
					fail(out, ERR_BAD_REQUEST, "unknown opr " + opr);
					return;
				}
			}
			ok(out);
		} else if (code.equals(down)) {
			ok(out);
			out.open("svccont").open("list");
			for (Map<String, String> entry : entries) {
				out.open("info");
				for (Map.Entry<String, String> f : entry.entrySet()) {
					out.el(f.getKey(), f.getValue());
				}
				out.close("info");
			}
			out.close("list").close("svccont");
		} else {
			fail(out, ERR_UNKNOWN_ACTIVITY, "unknown activitycode " + code);
		}
	}

	private static int indexOf(List<Map<String, String>> entries, String x, String y) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).get("x").equals(x) && entries.get(i).get("y").equals(y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 0001 stores a software (history type 2) or e-eye (type 1) report; the title tells which:
	 * GeneralFeedback titles the e-eye kind "电子狗数据相关问题".
	 */
	private void generalFeedback(Element req, String code, XmlMessage.Out out) {
		String udid = XmlMessage.text(req, "udid");
		String problem = XmlMessage.text(req, "problem");
		if (!code.equals("0001")) {
			fail(out, ERR_UNKNOWN_ACTIVITY, "unknown activitycode " + code);
		} else if (udid.length() == 0) {
			fail(out, ERR_NO_DEVICE, "no udid");
		} else if (problem.length() == 0) {
			fail(out, ERR_EMPTY_FIELD, "problem is required");
		} else {
			String title = XmlMessage.text(req, "title");
			Map<String, String> r = new HashMap<String, String>();
			r.put("imei", udid);
			r.put("type", title.contains("电子狗") ? "1" : "2");
			r.put("datatype", "");
			r.put("name", title);
			r.put("comment", problem);
			out.el("id", store(r));
			ok(out);
		}
	}

	private String store(Map<String, String> report) {
		String id = String.valueOf(nextReportId++);
		report.put("id", id);
		reports.put(id, report);
		return id;
	}

	/** The /naviservices/data activities 0012 to 0015. */
	private void data(Element req, String code, XmlMessage.Out out) {
		String imei = XmlMessage.text(req, "imei");
		if (code.equals("0015")) {
			Map<String, String> r = reports.get(XmlMessage.text(req, "id"));
			if (r == null || !r.get("type").equals(XmlMessage.text(req, "type"))) {
				fail(out, ERR_NOT_FOUND, "no such report");
				return;
			}
			ok(out);
			out.open("svccont").open("info");
			for (String f : new String[] { "id", "type", "datatype", "cityname", "name", "address", "tel", "errtype",
					"x", "y", "comment", "statusdesc_cn" }) {
				out.el(f, r.get(f));
			}
			out.close("info").close("svccont");
		} else if (imei.length() == 0) {
			fail(out, ERR_NO_DEVICE, "no imei");
		} else if (code.equals("0012")) {
			String name = XmlMessage.text(req, "name");
			String datatype = XmlMessage.text(req, "type");
			if (name.length() == 0 || !(datatype.equals("0") || datatype.equals("3"))) {
				fail(out, ERR_EMPTY_FIELD, "name and type 0|3 are required");
				return;
			}
			Map<String, String> r = new HashMap<String, String>();
			r.put("imei", imei);
			r.put("type", "0");
			r.put("datatype", datatype);
			r.put("cityname", XmlMessage.text(req, "city"));
			r.put("name", name);
			for (String f : new String[] { "address", "tel", "errtype", "x", "y", "comment" }) {
				r.put(f, XmlMessage.text(req, f));
			}
			out.el("id", store(r));
			ok(out);
		} else if (code.equals("0013")) {
			ok(out);
			out.open("svccont");
			for (String type : new String[] { "0", "1", "2" }) {
				boolean open = false;
				for (Map<String, String> r : reports.values()) {
					if (r.get("imei").equals(imei) && r.get("type").equals(type)) {
						if (!open) {
							out.open("all", "type", type);
							open = true;
						}
						out.open("item").el("id", r.get("id")).el("name", r.get("name"))
								.el("datatype", r.get("datatype")).close("item");
					}
				}
				if (open) {
					out.close("all");
				}
			}
			out.close("svccont");
		} else if (code.equals("0014")) {
			String type = XmlMessage.text(req, "type");
			for (Iterator<Map<String, String>> it = reports.values().iterator(); it.hasNext();) {
				Map<String, String> r = it.next();
				if (r.get("imei").equals(imei) && r.get("type").equals(type)) {
					it.remove();
				}
			}
			ok(out);
		} else {
			fail(out, ERR_UNKNOWN_ACTIVITY, "unknown activitycode " + code);
		}
	}
}
