/*
 * Drives activation as a chain of calls that share the context, the callback and requestId.
 * doRegister must run first, because it stores the context and callback that register,
 * isNetworkAvailable and the HTTP callbacks use. register leads either to offline code entry or to
 * sendMessageToServer. Its reply arrives in onHttpRequestFinish and ends in registerDellStreak,
 * the same as an offline code. requestId ties each HTTP callback to the request still open, so
 * stale replies, and any after onDestroy cleared the callback, are dropped.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.NAVIVERSION;

/**
 * Licence check and registration behind the Register screen. doRegister validates the licence
 * through the engine with the Yaho inputs; when it does not hold, the user is offered the serial
 * entry (online activation at Yaho.Url) or, without a network, the offline activation code.
 * Dialog ids are Register's.
 */
public final class RegisterModel implements HTTPService.IHttpListener {

	/**
	 * Implemented by the screen: it shows and dismisses dialogs by the ids below and supplies the
	 * IMEI, which is asked for again each time it is needed.
	 */
	public interface IRegisterCallBack {
		void goNextActivity();
		void showGDDialog(int id);
		void dismissGDDialog(int id);
		String getImei();
	}

	private static final int DLG_SUCCESS = 1;
	private static final int DLG_FAIL = 2;
	private static final int DLG_PARSE_ACTIVECODE_ERR = 5;
	private static final int DLG_SERIES_ERR = 6;
	private static final int DLG_NETWORK_REGISTER = 7;
	private static final int DLG_IMEIERROR = 9;
	private static final int DLG_REGISTER = 10;
	private static final int DLG_REGISTER_LOCAL = 11;
	private static final int DLG_NETWORK_ERROR = 12;

	/**
	 * Listener id under which this model registers with HTTPService; it is passed back with every
	 * HTTP callback.
	 */
	private static final int ID_LISTENER = 0x5245;

	public String iCarActiveCodeError = "";

	private Context context;
	private IRegisterCallBack callBack;
	private String networkError = "";
	/**
	 * Id of the open upload request, or -1 when there is none. It is set from the id HTTPService
	 * writes into its array and reset when the request finishes, fails or is cancelled.
	 */
	private int requestId = -1;

	/**
	 * True when the licence holds. Otherwise the IMEI error (no usable IMEI) or the registration
	 * dialog is shown and false is returned.
	 */
	public boolean doRegister(Context context, IRegisterCallBack callBack) {
		this.context = context;
		this.callBack = callBack;

		NAVIVERSION naviversion = new NAVIVERSION();
		int dataVersion = 0;
		// The engine's map data version is used only when Yaho.Version is below 2, together with
		// model 1; later versions take Yaho.DataVersion and Yaho.ModelNo instead.
		if (1 == MapEngine.MEK_GetVersion(App.NAVIDATA + "mapdata/", naviversion)) {
			dataVersion = naviversion.Map.nData1;
		}
		int model = Yaho.Version < 2 ? 1 : Yaho.ModelNo;
		if (Yaho.Version >= 2) {
			dataVersion = Yaho.DataVersion;
		}
		String imei = callBack.getImei();
		int valid = 0;
		// RegisteType picks the engine check. Any other value leaves valid at 0, so the licence
		// counts as not holding.
		if (Yaho.RegisteType == 0) {
			valid = MapEngine.MEK_IsValidateUserToC(App.NAVIDATA, imei, dataVersion, Yaho.ClientNo, model, 24);
		} else if (Yaho.RegisteType == 1) {
			valid = MapEngine.MEK_IsValidateUser(App.NAVIDATA, imei, dataVersion, Yaho.ClientNo, model, 24);
		}
		if (valid != 0) {
			return true;
		}
		// A null IMEI, or one that is not 15 characters long, gets the IMEI error instead of the
		// registration dialog.
		if (imei == null || imei.length() != 15) {
			callBack.showGDDialog(DLG_IMEIERROR);
		} else {
			callBack.showGDDialog(DLG_REGISTER);
		}
		return false;
	}

	/**
	 * Serial from the entry dialog: 24 characters, activated online, or offline when there is no
	 * network.
	 */
	public void register(String serial) {
		// A serial of any length but 24 goes to the serial error without asking the engine; an
		// install code of null from the engine has the same result.
		String installCode = serial.length() == 24 ? MapEngine.MEK_GetInstallCode(serial, callBack.getImei()) : null;
		if (installCode == null) {
			callBack.showGDDialog(DLG_SERIES_ERR);
		} else if (!isNetworkAvailable()) {
			callBack.showGDDialog(DLG_REGISTER_LOCAL);
		} else {
			callBack.showGDDialog(DLG_NETWORK_REGISTER);
			sendMessageToServer(serial, installCode, callBack.getImei());
		}
	}

	/** Offline activation: the activation code the user got for the shown install code. */
	public void registerDellStreak(String code) {
		// A non-zero result from MEK_Register counts as accepted.
		callBack.showGDDialog(0 != MapEngine.MEK_Register(code) ? DLG_SUCCESS : DLG_FAIL);
	}

	public void sendMessageToServer(String serial, String installCode, String imei) {
		StringWriter write = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(write);
			serializer.startDocument("GBK", true);
			serializer.startTag("", "opg");
			addTag(serializer, "activitycode", "0001");
			// processtime is 14 digits of local time, from the year down to the seconds.
			addTag(serializer, "processtime", new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()));
			addTag(serializer, "actioncode", "0");
			serializer.startTag("", "svccont");
			serializer.startTag("", "info");
			addTag(serializer, "serial", serial);
			addTag(serializer, "installcode", installCode);
			addTag(serializer, "udid", imei);
			addTag(serializer, "clientno", String.valueOf(Yaho.ClientNo));
			addTag(serializer, "syscode", String.valueOf(Yaho.Syscode));
			serializer.endTag("", "info");
			serializer.endTag("", "svccont");
			serializer.endTag("", "opg");
			serializer.endDocument();
		} catch (Exception e) {
			// A serialiser failure is rethrown unchecked, so nothing is sent and requestId stays
			// as it was.
			throw new RuntimeException(e);
		}
		HTTPService service = HTTPService.getService();
		// The listener is registered before the submit so the callbacks for this request find it;
		// submitUploadRequest writes the new request id into id[0].
		service.registerListener(this, ID_LISTENER);
		int[] id = new int[1];
		service.submitUploadRequest(Yaho.Url, write.toString().getBytes(), id, ID_LISTENER, 20);
		requestId = id[0];
	}

	private static void addTag(XmlSerializer serializer, String tag, String text) throws Exception {
		serializer.startTag("", tag);
		// Null text is written as an empty element.
		serializer.text(text == null ? "" : text);
		serializer.endTag("", tag);
	}

	/**
	 * Cancels the open request, if any, and unregisters; it does nothing when the HTTP service no
	 * longer exists. A second call finds requestId at -1 and only unregisters.
	 */
	public void freeHttpService() {
		if (HTTPService.serviceExisted()) {
			if (requestId != -1) {
				HTTPService.getService().cancelRequest(requestId);
				requestId = -1;
			}
			HTTPService.getService().unregisterListener(this);
		}
	}

	public String getNetworkError() {
		return networkError;
	}

	public void onDestroy() {
		freeHttpService();
		callBack = null;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void onHttpRequestByteReceived(int bytes, int requestId, int listenerId) {
	}

	/**
	 * The reply is an opg document: rsptype "ok" with rspcode "0000" carries the activation code
	 * in activecode, which the engine must accept; any other answer is a refusal.
	 */
	public void onHttpRequestFinish(byte[] aStream, int length, int requestId, int listenerId) {
		// The parameter requestId shadows the field. Replies for another request, or replies after
		// onDestroy, are dropped.
		if (callBack == null || requestId != this.requestId) {
			return;
		}
		this.requestId = -1;
		callBack.dismissGDDialog(DLG_NETWORK_REGISTER);
		String activeCode = null;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(aStream, 0, length)).getDocumentElement();
			// rsptype is compared ignoring case and rspcode exactly. A refusal or a missing
			// activecode leaves activeCode null, so it still reaches registerDellStreak as an
			// empty code.
			if ("ok".equalsIgnoreCase(text(root, "rsptype")) && "0000".equals(text(root, "rspcode"))) {
				activeCode = text(root, "activecode");
			}
		} catch (Exception e) {
			// Only a reply that cannot be parsed shows the parse error; the network dialog was
			// already dismissed above.
			callBack.showGDDialog(DLG_PARSE_ACTIVECODE_ERR);
			return;
		}
		registerDellStreak(activeCode == null ? "" : activeCode);
	}

	private static String text(Element root, String tag) {
		NodeList list = root.getElementsByTagName(tag);
		// Takes the first element with the tag anywhere under the root and reads its first child's
		// value. A missing element or an empty one gives null.
		Node child = list.getLength() == 0 ? null : list.item(0).getFirstChild();
		return child == null ? null : child.getNodeValue();
	}

	/**
	 * Exceptions and timeouts both go through onNetworkError and differ only in the message.
	 */
	public void onHttpException(Exception e, int requestId, int listenerId) {
		onNetworkError(Tool.getString(context, R.string.dialog_message_netexception), requestId);
	}

	public void onHttpTimeOut(String error, int requestId, int listenerId) {
		onNetworkError(Tool.getString(context, R.string.dialog_message_nettimeout), requestId);
	}

	/**
	 * A cancel only clears the matching id; no dialog changes.
	 */
	public void onHttpTaskCanceled(byte[] aStream, int length, int requestId, int listenerId) {
		if (requestId == this.requestId) {
			this.requestId = -1;
		}
	}

	/**
	 * The message is kept in networkError, which the screen reads through getNetworkError for the
	 * network error dialog.
	 */
	private void onNetworkError(String error, int requestId) {
		if (callBack == null || requestId != this.requestId) {
			return;
		}
		this.requestId = -1;
		networkError = error;
		callBack.dismissGDDialog(DLG_NETWORK_REGISTER);
		callBack.showGDDialog(DLG_NETWORK_ERROR);
	}
}
