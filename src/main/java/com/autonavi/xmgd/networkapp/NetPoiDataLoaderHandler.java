/*
 * Loads online POI search results one page at a time for the search screen. getValues starts page
 * 1 and opens the isAlreadyGetData gate, and getNext asks for later pages; each request is a GBK
 * XML document sent through HTTPService under this handler's listener ID. The HTTP callbacks parse
 * the reply, append its POIs to mValues, publish the whole list to PoiSearchResult, and call every
 * registered observer's dataLoaded. The class is Serializable so the activity can put the whole
 * handler, with its loaded pages and page counter, into a bundle and restore it later.
 */
package com.autonavi.xmgd.networkapp;

import android.util.Xml;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.meltadex.mek.POI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class NetPoiDataLoaderHandler implements IDataLoaderHandler<POI>,
		HTTPService.IHttpListener, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Upper bound for the server's reported total; a reported 800 is stored as 500.
	 */
	private static int MAX_ITEM = 500;
	private static final String mUrl = "http://poi-search.example:8080/giswireless/service";
	// 设置每页最大记录数量
	private static final int MAX_SIZE_PER_PAGE = 10;

	// 设置网络连接超时时间
	private static final int WAIT_TIME = 10;

	// 数据变量
	private ArrayList<POI> mValues = new ArrayList<POI>();
	/**
	 * One-based page requested next; advanced only after a reply parses without an exception.
	 */
	private int mCurPage = 1;
	/**
	 * Total reported by the server for the current search; zero until the first page arrives.
	 */
	private int mMaxItems = 0;
	private String mKey = "";
	/**
	 * Admin code as a decimal string, set through setSearchParm.
	 */
	private String mCityCode = "000";
	// 监听器相关变量
	private int mListernerId; // 异步事务监听ID

	// 数据加载标记对象
	private boolean mLoading;

	// 通知观察者类
	private ArrayList<IDataLoadedCallback<POI>> observers;

	// 为true时才发送“下一页”请求并处理返回的结果
	private boolean isAlreadyGetData = false;

	/**
	 * Replies carrying a different listener ID are ignored by every HTTP callback.
	 */
	public NetPoiDataLoaderHandler(int listernerId) {
		mListernerId = listernerId;
		observers = new ArrayList<IDataLoadedCallback<POI>>();
	}

	// 设置是否允许发送“下一页”请求并处理返回的结果
	public void setIsAlreadyGetData(boolean b) {
		isAlreadyGetData = b;
	}

	public boolean getIsAlreadyGetData() {
		return isAlreadyGetData;
	}

	public void setSearchParm(String Key, String CityCode) {
		// Loaded pages are not cleared here; callers pair this with removeAll.
		mKey = Key;
		mCityCode = CityCode;
	}

	/**
	 * 清除所有加载的数据，或者说恢复到未开始时的状态
	 */
	public void removeAll() {
		// The page is reset to 1 so the next getValues asks again from the start.
		mMaxItems = 0;
		mCurPage = 1;
		mValues.clear();
	}

	/**
	 * 功能描述：获取最大允许的结果项数量
	 */
	public int getMaxItems() {
		// Falls back to the loaded count while the server total is zero.
		return mMaxItems == 0 ? mValues.size() : mMaxItems;
	}

	/**
	 * 功能描述：获取当前已经获得的结果项数量
	 */
	public int getCurItems() {
		return mValues.size();
	}

	/**
	 * 功能描述：获取下一组结果项
	 */
	public void getNext() {
		// Does nothing until getValues has opened the gate, so no later page can be asked for
		// before the first search.
		if (isAlreadyGetData) {
			mLoading = true;
			int[] requestId = new int[1];

			String doc = requestPoi(mKey, mCityCode, MAX_SIZE_PER_PAGE,
					mCurPage);

			HTTPService.getService().submitUploadRequest(mUrl, Tool.getBytes(doc),
					requestId, mListernerId, WAIT_TIME);
		}
	}

	/**
	 * 功能恢复之前的值
	 */
	public void restorePreValues() {
		// Sends the whole stored list only when something is loaded; an empty list triggers no
		// callback.
		if (!mValues.isEmpty()) {
			notifyObservers(mValues, true);
		}
	}

	/**
	 * 功能描述：获取结果项
	 */
	public void getValues() {
		// A request goes out only when nothing is loaded and none is in flight; otherwise the
		// cached list is handed straight to the observers.
		if (mValues.isEmpty() && !mLoading) {
			mLoading = true;
			// 打开开关，允许后续的“下一页”请求及其结果的处理
			isAlreadyGetData = true;
			int[] requestId = new int[1];

			String doc = requestPoi(mKey, mCityCode, MAX_SIZE_PER_PAGE,
					mCurPage);

			HTTPService.getService().submitUploadRequest(mUrl, Tool.getBytes(doc),
					requestId, mListernerId, WAIT_TIME);
		} else {
			notifyObservers(mValues, true);
		}
	}

	/**
	 * 功能描述：是否处于加载状态中
	 */
	public boolean isLoading() {
		return mLoading;
	}

	/**
	 * 功能描述：结果可用判断，将结果返回
	 * 
	 * @param success
	 *            结果是否可用
	 * @param values
	 *            结果数值
	 */
	public void resultAvailable(boolean success, ArrayList<POI> values) {
		// Results are dropped while the gate is closed, and mLoading is cleared only when it is
		// open.
		if (isAlreadyGetData) {
			mLoading = false;
			if (success) {
				// Pages accumulate: after three 10-item pages mValues holds 30, and that array
				// replaces the shared result each time.
				mValues.addAll(values);
				// 更新结果列表
				PoiSearchResult.getIntentance().setResult(
						mValues.toArray(new POI[mValues.size()]));
				// Observers get only the new page in the argument; the full list is read from
				// PoiSearchResult.
				notifyObservers(values, true);
			} else {
				notifyObservers(null, false);
			}
		}
	}

	/**
	 * 按照给定的参数生成请求的Xml文档
	 */
	private String requestPoi(String key, String city, int size, int page) {
		// Builds og with servcode, search, city, size, page, the device IMEI and syscode in that
		// order; serializer errors are rethrown unchecked.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("GBK", true);
			serializer.startTag("", "og");
			serializer.startTag("", "servcode");
			serializer.text("0005");
			serializer.endTag("", "servcode");
			serializer.startTag("", "search");
			serializer.text(key);
			serializer.endTag("", "search");
			serializer.startTag("", "city");
			serializer.text(city);
			serializer.endTag("", "city");
			serializer.startTag("", "size");
			serializer.text(size + "");
			serializer.endTag("", "size");
			serializer.startTag("", "page");
			serializer.text(page + "");
			serializer.endTag("", "page");
			serializer.startTag("", "imei");
			serializer.text(App.getApp().getImei());
			serializer.endTag("", "imei");
			serializer.startTag("", "syscode");
			serializer.text("9041");
			serializer.endTag("", "syscode");
			serializer.endTag("", "og");
			serializer.endDocument();
			// 返回生成的请求Xml文档
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 功能描述：处理异常，当用户请求处理异常时候的处理
	 **/
	public void onHttpException(Exception e, int requestIndex, int listernerId) {
		// Exceptions and timeouts both end as a failed result, which clears mLoading.
		if (listernerId == mListernerId) {
			resultAvailable(false, null);
		}
	}

	public void onHttpRequestByteReceived(int bytesReceived, int requestIndex,
			int listernerId) {
	}

	/**
	 * 功能描述：处理http请求完成时候，返回数据的处理
	 **/
	public void onHttpRequestFinish(byte[] data, int length, int requestIndex,
			int listernerId) {
		Tool.getString(data);

		if (listernerId == mListernerId) {
			new ArrayList<POI>();
			ArrayList<POI> ptsTmp = (ArrayList<POI>) parseDom(new ByteArrayInputStream(
					data, 0, length));
			// Null means an exception while parsing; an empty list counts as success and still
			// advances the page.
			if (ptsTmp == null) {
				resultAvailable(false, null);
				return;
			}
			resultAvailable(true, ptsTmp);

			mCurPage++;

		}
	}

	/**
	 * 功能描述：处理被取消的网络请求的数据
	 **/
	public void onHttpTaskCanceled(byte[] data, int length, int requestIndex,
			int listernerId) {
	}

	/**
	 * 功能描述：处理访问超时的网络请求
	 **/
	public void onHttpTimeOut(String error, int requestIndex, int listernerId) {

		if (listernerId == mListernerId) {
			resultAvailable(false, null);
		}
	}

	/**
	 * 解析返回的DOM节点信息
	 */
	private List<POI> parseDom(InputStream stream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		// Three outcomes: null on any exception, an empty list when errorcode is missing, repeated
		// or not "0000", otherwise the parsed POIs.
		List<POI> result = new ArrayList<POI>();
		try {
			builder = factory.newDocumentBuilder();
			org.w3c.dom.Document doc = null;
			Element root = null;
			// 设置字符编码为GBK
			doc = builder.parse(stream, "GBK");
			root = doc.getDocumentElement();

			NodeList list;
			// 检查服务器返回包的合法性
			list = root.getElementsByTagName("errorcode");
			if (list.getLength() != 1) {
				return result;
			}
			// 检验服务器返回值
			if (list.item(0).getFirstChild().getNodeValue()
					.equalsIgnoreCase("0000") == false) {
				return result;
			}
			// 取得服务器返回的数据信息总数
			list = root.getElementsByTagName("count");

			for (int i = 0; i < list.getLength(); i++) {
				Node nodedatacount = list.item(i);
				// Only a count directly under poilist sets mMaxItems; other count elements are
				// skipped.
				if (nodedatacount.getParentNode().getNodeName()
						.equalsIgnoreCase("poilist")) {
					int newcount = Integer.parseInt(nodedatacount
							.getFirstChild().getNodeValue());
					mMaxItems = newcount > MAX_ITEM ? MAX_ITEM : newcount;
					if (mMaxItems == 0) {
					}

				}
			}

			list = root.getElementsByTagName("poi");
			for (int i = 0; i < list.getLength(); i++) {
				POI ps = new POI();
				Node node = list.item(i);
				NodeList nodepoi = node.getChildNodes();
				for (int j = 0; j < nodepoi.getLength(); j++) {
					Node nodepoichild = nodepoi.item(j);
					String childNodeName = nodepoichild.getNodeName();
					if (nodepoichild.getFirstChild() != null) {
						if (childNodeName.equalsIgnoreCase("name")) {
							String nodeValue = nodepoichild.getFirstChild()
									.getNodeValue();
							// GBK bytes are copied into the POI's fixed byte field; if they are
							// longer than the field, arraycopy throws and the whole page comes
							// back null.
							System.arraycopy(nodeValue.getBytes("GBK"), 0,
									ps.szName, 0,
									nodeValue.getBytes("GBK").length);
						} else if (childNodeName.equalsIgnoreCase("address")) {
							String nodeValue = nodepoichild.getFirstChild()
									.getNodeValue();
							System.arraycopy(nodeValue.getBytes("GBK"), 0,
									ps.szAddr, 0,
									nodeValue.getBytes("GBK").length);
						} else if (childNodeName.equalsIgnoreCase("tel")) {
							String nodeValue = nodepoichild.getFirstChild()
									.getNodeValue();
							System.arraycopy(nodeValue.getBytes("GBK"), 0,
									ps.szTel, 0,
									nodeValue.getBytes("GBK").length);
						} else if (childNodeName.equalsIgnoreCase("code")) {
							ps.lAdminCode = Integer.parseInt(nodepoichild
									.getFirstChild().getNodeValue());
						} else if (childNodeName.equalsIgnoreCase("x")) {
							// Degrees become integer millionths, e.g. 116.397128 becomes
							// 116397128.
							ps.lLon = (int) Math.round(Double.parseDouble(nodepoichild
									.getFirstChild().getNodeValue()) * 1000000);
						} else if (childNodeName.equalsIgnoreCase("y")) {
							ps.lLat = (int) Math.round(Double.parseDouble(nodepoichild
									.getFirstChild().getNodeValue()) * 1000000);
						}
					}
				}
				result.add(ps);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 功能描述：通知观察者方法
	 * 
	 * @param value
	 * @param isSuccess
	 **/
	public void notifyObservers(ArrayList<POI> value, boolean isSuccess) {
		// Observers are called in registration order on the thread that delivered the HTTP
		// callback.
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).dataLoaded(value, isSuccess);
		}
	}

	/**
	 * 功能描述：注册观察者方法
	 * 
	 * @param observer
	 **/
	public void registerObserver(IDataLoadedCallback<POI> observer) {
		observers.add(observer);

	}

	/**
	 * 功能描述：移除观察者方法
	 * 
	 * @param observer
	 **/
	public void removeObserver(IDataLoadedCallback<POI> observer) {
		// Removes only the first match, so an observer registered twice remains registered once.
		int index = observers.indexOf(observer);
		if (index >= 0) {
			observers.remove(index);
		}
	}

}
