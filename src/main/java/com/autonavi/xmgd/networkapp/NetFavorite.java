/*
 * Builds GBK-encoded XML requests that sync favorite or history POIs with a remote service, sends
 * them through the shared HTTPService, and parses the XML replies back into POI objects. The
 * constructor fixes the request type and endpoint. setListener registers this object with
 * HTTPService under the listener id. download and upload each pass a one-element array to
 * HTTPService. onHttpRequestFinish compares each incoming request id against the first slot of
 * these arrays to send the reply to parseDown or parseUpload. Results, failures, exceptions and
 * timeouts go to the single IResultListener.
 */
package com.autonavi.xmgd.networkapp;

import android.util.Log;
import android.util.Xml;

import com.autonavi.xmgd.logcat.NetLogcat;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.POI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class NetFavorite implements HTTPService.IHttpListener, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Callbacks for sync outcomes; onResult receives the parsed list together with this instance's
	 * TYPE_ constant.
	 */
	public interface IResultListener {
		void onResult(ArrayList<POI> result, int iType);
		void onException(String error);
		void onFailure(String error);
		void onTimeOut();
		void onUploadFinish();
	}

	public static final int TYPE_FAVORITE = 0;
	public static final int TYPE_HISTORY = 1;

	/**
	 * Passed as the wait argument on every submit to HTTPService.
	 */
	private final int WAIT_TIME = 10;
	private String mUrl;
	private int mType;
	private int mListenerId;

	private final String URL_FAVORITE = "http://services.example:8080/naviservices/col.do";
	private final String URL_HISTORY = "http://services.example:8080/naviservices/dest.do";

	private IResultListener mListener;

	/**
	 * One-element holders handed to HTTPService so the submitted request id can be read back here;
	 * -1 marks a slot with no known request, and cancelRequest skips such a slot.
	 */
	private int[] requestUpload = new int[1];
	private int[] requestDown = new int[1];
	
	/**
	 * Computed once in the constructor and written into the cellid element of every request.
	 */
	private String composeCellId;

	/**
	 * Written as the opr value of every uploaded info element.
	 */
	public static final int ACTION_ADD = 0;
	public static final int ACTION_EDIT = 1;
	public static final int ACTION_DEL = 2;

	/**
	 * A type other than the two TYPE_ constants leaves mUrl, mListenerId and composeCellId unset.
	 */
	public NetFavorite(int type, int listenerId) {
		if (type == TYPE_FAVORITE || type == TYPE_HISTORY) {
			if (type == TYPE_FAVORITE) {
				mType = type;
				mUrl = URL_FAVORITE;
			} else {
				mType = type;
				mUrl = URL_HISTORY;
			}
			mListenerId = listenerId;
			CellIdInfoManager CellManager = new CellIdInfoManager();
			composeCellId = CellManager.getComposeCellId(App.getApp().getApplicationContext());
		}
	}

	/**
	 * A non-null listener registers this object with HTTPService under mListenerId; null
	 * unregisters it.
	 */
	public void setListener(IResultListener listener) {
		mListener = listener;
		if (mListener != null) {
			HTTPService.getService().registerListener(this, mListenerId);
		} else {
			HTTPService.getService().unregisterListener(this);
		}
	}

	public void release() {
	}

	/**
	 * Resets both slots before submitting, so a later reply to an earlier upload no longer matches
	 * and falls through to onException; the new download id is read from requestDown.
	 */
	public void download() {
		requestDown[0] = -1;
		requestUpload[0] = -1;
		String xml = requestDownload();
		HTTPService.getService().submitUploadRequest(mUrl, Tool.getBytes(xml),
				requestDown, mListenerId, WAIT_TIME);
	}

	/**
	 * Sends a clone wrapped in a one-element array; a null POI sends nothing.
	 */
	public void upload(POI poi, int action) {
		if (poi != null) {
			upload(new POI[] { POI.myClone(poi) }, action);
		}
	}

	/**
	 * A null or empty array sends nothing. Only the upload slot is reset here, so a reply to a
	 * pending download is still routed to parseDown.
	 */
	public void upload(POI[] pois, int action) {
		if (pois == null || pois.length == 0) {
			return;
		}
		requestUpload[0] = -1;

		String xml = null;
		// Favorites are sent with activity code 0001, history with 0003.
		if (mType == NetFavorite.TYPE_FAVORITE) {
			xml = requestUpload(pois, action, "0001");
		} else {
			xml = requestUpload(pois, action, "0003");
		}
		HTTPService.getService().submitUploadRequest(mUrl, Tool.getBytes(xml),
				requestUpload, mListenerId, WAIT_TIME);
	}

	/**
	 * Cancels each stored request whose id is not -1.
	 */
	public void cancelRequest() {
		if (requestDown[0] != -1) {
			HTTPService.getService().cancelRequest(requestDown[0]);
		}
		if (requestUpload[0] != -1) {
			HTTPService.getService().cancelRequest(requestUpload[0]);
		}
	}

	/**
	 * Writes an opg envelope with the activity code, a yyyyMMddHHmmss timestamp, actioncode 0, and
	 * an svccont holding the device IMEI as udid, syscode, cellid and one info element per
	 * non-null POI. Any serializer error is rethrown as an unchecked exception.
	 */
	private String requestUpload(POI[] pois, int action, String activitycode) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		String out = null;
		try {
			serializer.setOutput(writer);
			serializer.startDocument("GBK", true);

			serializer.startTag("", "opg");

			serializer.startTag("", "activitycode");
			serializer.text(activitycode);
			serializer.endTag("", "activitycode");

			serializer.startTag("", "processtime");
			String time = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date(System.currentTimeMillis()));
			serializer.text(time);
			serializer.endTag("", "processtime");

			serializer.startTag("", "actioncode");
			serializer.text("0");
			serializer.endTag("", "actioncode");

			serializer.startTag("", "svccont");

			serializer.startTag("", "udid");
			serializer.text(App.getApp().getImei());
			serializer.endTag("", "udid");

			serializer.startTag("", "syscode");
			serializer.text(String.valueOf(3076));
			serializer.endTag("", "syscode");

			serializer.startTag("", "cellid");
			serializer.text(composeCellId);
			serializer.endTag("", "cellid");
			
			serializer.startTag("", "list");
			for (int i = 0, j = pois.length; i < j; i++) {
				// Null entries are skipped, so the list can hold fewer info elements than the
				// array has slots.
				if (pois[i] == null) {
					continue;
				}
				serializer.startTag("", "info");

				serializer.startTag("", "opr");
				serializer.text(String.valueOf(action));
				serializer.endTag("", "opr");

				serializer.startTag("", "x");
				serializer.text(String.valueOf(pois[i].lLon));
				serializer.endTag("", "x");

				serializer.startTag("", "y");
				serializer.text(String.valueOf(pois[i].lLat));
				serializer.endTag("", "y");

				serializer.startTag("", "name");
				// The admin code is joined to the name with a plus sign, and parseDown splits on
				// the first plus to recover both; admin code 110000 and name Park give
				// 110000+Park.
				String name = pois[i].lAdminCode + "+"
						+ Tool.getString(pois[i].szName);
				serializer.text(name);
				serializer.endTag("", "name");

				serializer.startTag("", "address");
				serializer.text(Tool.getString(pois[i].szAddr));
				serializer.endTag("", "address");

				serializer.startTag("", "tel");
				serializer.text(Tool.getString(pois[i].szTel));
				serializer.endTag("", "tel");

				// Index is sent as 0 for every POI.
				serializer.startTag("", "index");
				serializer.text("0");
				serializer.endTag("", "index");
				serializer.endTag("", "info");
			}
			serializer.endTag("", "list");

			serializer.endTag("", "svccont");

			serializer.endTag("", "opg");

			serializer.endDocument();

			out = writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return out;
	}

	/**
	 * Uses the same envelope as requestUpload, with activity code 0004 for history and 0002
	 * otherwise, and a single info element that carries only udid, syscode and cellid.
	 */
	private String requestDownload() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		String out = null;
		try {
			serializer.setOutput(writer);
			serializer.startDocument("GBK", true);

			serializer.startTag("", "opg");

			serializer.startTag("", "activitycode");
			if (mType == TYPE_HISTORY) {
				serializer.text("0004");
			} else {
				serializer.text("0002");
			}
			serializer.endTag("", "activitycode");

			serializer.startTag("", "processtime");
			String time = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date(System.currentTimeMillis()));
			serializer.text(time);
			serializer.endTag("", "processtime");

			serializer.startTag("", "actioncode");
			serializer.text("0");
			serializer.endTag("", "actioncode");

			serializer.startTag("", "svccont");

			serializer.startTag("", "info");

			serializer.startTag("", "udid");
			serializer.text(App.getApp().getImei());
			serializer.endTag("", "udid");

			serializer.startTag("", "syscode");
			serializer.text(String.valueOf(3076));
			serializer.endTag("", "syscode");
			
			serializer.startTag("", "cellid");
			serializer.text(composeCellId);
			serializer.endTag("", "cellid");

			serializer.endTag("", "info");

			serializer.endTag("", "svccont");

			serializer.endTag("", "opg");

			serializer.endDocument();
			out = writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * Handles a reply only when registerID matches mListenerId and iRequestID equals one of the
	 * two stored ids; any other reply is reported as onException. A null parse result skips
	 * onResult because parseDown has already notified the listener.
	 */
	public void onHttpRequestFinish(byte[] receivedData, int length,
			int iRequestID, int registerID) {
		Log.i("http", iRequestID + " " + requestUpload[0]);
		Log.i("httpl", Tool.getString(receivedData));
		if (registerID == mListenerId) {
			if (iRequestID == requestDown[0]) {
				ArrayList<POI> result = new ArrayList<POI>();
				InputStream input = new ByteArrayInputStream(receivedData, 0,
						length);
				result = parseDown(input);
				if (result != null && mListener != null) {
					mListener.onResult(result, mType);
				}
			} else if (iRequestID == requestUpload[0]) {
				InputStream input = new ByteArrayInputStream(receivedData, 0,
						length);
				if (parseUpload(input) && mListener != null) {
					mListener.onUploadFinish();
				}
			} else {
				if (mListener != null) {
					mListener.onException("error");
				}
			}
		} else {
			if (mListener != null) {
				mListener.onException("error");
			}
		}
	}

	public void onHttpRequestByteReceived(int bytes, int requestId, int listenerId) {

	}

	/**
	 * Forwards the exception text without checking the request or listener id.
	 */
	public void onHttpException(Exception e, int requestId, int listenerId) {
		if (mListener != null) {
			mListener.onException(e.toString());
		}
	}

	/**
	 * Reports every timeout to onTimeOut, whatever its request id.
	 */
	public void onHttpTimeOut(String error, int requestID,
			int listenerId) {
		if (mListener != null) {
			mListener.onTimeOut();
		}
	}

	public void onHttpTaskCanceled(byte[] data, int length, int requestId, int listenerId) {

	}

	/**
	 * If the first rsptype text is FAIL, sends the first rspcode to onFailure, logs it and returns
	 * null. Otherwise each info element becomes a POI whose child elements fill the name, address,
	 * phone, admin code and coordinates, and a child with no content is skipped. Any parse or
	 * number error calls onException and returns null.
	 */
	private ArrayList<POI> parseDown(InputStream input) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder;
		ArrayList<POI> result = new ArrayList<POI>();
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(input, "GBK");
			final Element root = document.getDocumentElement();
			NodeList nodeList = root.getElementsByTagName("rsptype");
			if (nodeList.item(0).getFirstChild().getNodeValue()
					.equalsIgnoreCase("FAIL")) {
				String error = root.getElementsByTagName("rspcode").item(0)
						.getFirstChild().getNodeValue();
				if (mListener != null) {
					mListener.onFailure("请求异常:" + error);
				}
				NetLogcat.getIntentance().addError("NetFavorite", error);
				return null;
			}
			nodeList = root.getElementsByTagName("info");
			for (int i = 0; i < nodeList.getLength(); i++) {
				POI tip = new POI();
				Node poi = nodeList.item(i);
				NodeList poiParts = poi.getChildNodes();
				for (int j = 0; j < poiParts.getLength(); j++) {
					Node part = poiParts.item(j);
					String partName = part.getNodeName();
					if (part.getFirstChild() == null) {
						continue;
					}
					if (partName.equalsIgnoreCase("name")) {
						String valuetmp = part.getFirstChild().getNodeValue();
						int index = valuetmp.indexOf("+");
						// With no plus, the whole value is the name, and the admin code is looked
						// up from tip.lLon and tip.lLat as set by any x and y elements that come
						// before name.
						if (index == -1) {
							System.arraycopy(valuetmp.getBytes("GBK"), 0,
									tip.szName, 0, valuetmp.getBytes("GBK").length);
							PoiController poiController = new PoiController();
							tip.lAdminCode = poiController
									.getAdminCode(new GaoCoordinate(tip.lLon,
											tip.lLat));
						} else {
							// GBK bytes before the first plus are parsed as the admin code, and
							// the bytes after it become the name; 110000+Park gives code 110000
							// and name Park.
							byte[] cityCode = new byte[10];
							System.arraycopy(valuetmp.getBytes("GBK"), 0,
									cityCode, 0, index);
							System.arraycopy(valuetmp.getBytes("GBK"), index + 1,
									tip.szName, 0, valuetmp.getBytes("GBK").length-index-1);
							tip.lAdminCode = Integer
									.parseInt(Tool.getString(cityCode));
						}
					} else if (partName.equalsIgnoreCase("address")) {
						String address = part.getFirstChild().getNodeValue();
						System.arraycopy(address.getBytes("GBK"), 0, tip.szAddr,
								0, address.getBytes("GBK").length);
					} else if (partName.equalsIgnoreCase("tel")) {
						String tel = part.getFirstChild().getNodeValue();
						System.arraycopy(tel.getBytes("GBK"), 0, tip.szTel, 0,
								tel.getBytes("GBK").length);
					} else if (partName.equalsIgnoreCase("code")) {

						// Sets the admin code directly; when both code and name carry one,
						// whichever comes later in the element wins.
						tip.lAdminCode = Integer.parseInt(part.getFirstChild()
								.getNodeValue());
					} else if (partName.equalsIgnoreCase("x")) {
						tip.lLon = Integer.parseInt(part.getFirstChild()
								.getNodeValue());
					} else if (partName.equalsIgnoreCase("y")) {
						tip.lLat = Integer.parseInt(part.getFirstChild()
								.getNodeValue());
					}
				}
				// Stores the district name for the final admin code as the POI's town.
				PoiController poiController = new PoiController();
				String city = poiController.getDistrictName(tip.lAdminCode);
				tip.copyTown(Tool.getBytes(city));
				result.add(tip);
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onException("error");
			}
			return null;
		}
		return result;
	}

	/**
	 * Returns true unless rsptype is FAIL or parsing throws. Those two cases already notify
	 * onFailure or onException, so the caller only signals success.
	 */
	private boolean parseUpload(InputStream input) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(input, "GBK");
			final Element root = document.getDocumentElement();
			NodeList nodeList = root.getElementsByTagName("rsptype");
			if (nodeList.item(0).getFirstChild().getNodeValue()
					.equalsIgnoreCase("FAIL")) {
				String error = root.getElementsByTagName("rspcode").item(0)
						.getFirstChild().getNodeValue();
				if (mListener != null) {
					mListener.onFailure("请求异常:" + error);
				}
				NetLogcat.getIntentance().addError("NetFavorite", error);
				return false;
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onException("error");
			}
			return false;
		}
		return true;
	}
}
