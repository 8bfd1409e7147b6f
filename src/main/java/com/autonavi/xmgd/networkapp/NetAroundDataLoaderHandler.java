/*
 * Holds the data behind the nearby search. It builds a GBK XML request with the keyword, center
 * point, range, page size 10 and page number, posts it through HTTPService, and parses the XML
 * reply into POI objects. Replies come back through the listener callbacks, and only those
 * carrying this handler's listener id are handled. A good page is appended to mValues, copied into
 * PoiSearchResult, passed to the observers, and moves the page counter forward. A new search needs
 * setSearchParm, then removeAll, then getValues; getNext sends nothing until getValues has set
 * isAlreadyGetData.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 联网周边搜索的数据模型
 */
public class NetAroundDataLoaderHandler implements IDataLoaderHandler<POI>, HTTPService.IHttpListener, Serializable{
	
	private static final long serialVersionUID = 1L;
	private static final String mUrl = 
		"http://poisearch.example:8080/giswireless/service"; 			// 服务器地址
	private final static int WAIT_TIME = 10; 				//超时时间
	private final static int MAX_SIZE_PER_PAGE = 10; 		// 每页返回结果数
	private String mKey;
	private String mDistance;
	private String mLon;
	private String mLat;

	// 数据定义
	private ArrayList<POI> mValues = new ArrayList<POI>(); 	// 结果列表
	/**
	 * Set when a request is sent and cleared in resultAvailable, on success or failure.
	 */
	private boolean mLoading; 							// 是否正在加载
	/**
	 * Page numbers start at 1; the counter advances only after a reply parses into a list.
	 */
	private int mCurPage = 1; 								// 当前页码
	/**
	 * Total number of results as reported by the reply's poilist count, capped at MAX_ITEM.
	 */
	private int mMaxItems = 0; 								//最大数据条数
	// 存放所有的数据观察者对象
	private ArrayList<IDataLoadedCallback<POI>> observers;
	
	/**
	 * Until getValues sets this, getNext sends nothing and resultAvailable ignores replies.
	 */
	private boolean isAlreadyGetData = false; 			// 第一次获取数据

	private int mListernerId; 							// 网络服务的listerId
	private static int MAX_ITEM = 500;
	
	public NetAroundDataLoaderHandler(int listernerId) {
		mListernerId = listernerId;
		
		observers = new ArrayList<IDataLoadedCallback<POI>>();
	}
	
	public void setIsAlreadyGetData(boolean isAlreadyGetData){
		this.isAlreadyGetData = isAlreadyGetData;
	}
	
	public boolean getIsAlreadyGetData(){
		return isAlreadyGetData;
	}
	
	/**
	 * 设置搜索参数
	 * @param key keyword
	 * @param distance distance
	 * @param lon Longitude
	 * @param lat Latitude
	 */
	public void setSearchParm(String key, String distance, String lon, String lat) {
		mKey = key;
		mDistance = distance;
		mLon = lon;
		mLat = lat;
	}

	/**
	 * 获取最大数据总数
	 * 
	 * @return 最大数据总数
	 */
	public int getMaxItems() {
		return mMaxItems;
	}

	/**
	 * 获取当前节点总数
	 * 
	 * @return 当前节点总数
	 */
	public int getCurItems() {
		return mValues.size();
	}

	/**
	 * 获取下一页数据
	 */
	public void getNext() {
		// 仅在已发起过初始请求后才获取下一页
		if (isAlreadyGetData) { 
			mLoading = true;
			int[] requestId = new int[1];
			String data;
			
			data = requestPoi(mKey, mDistance, mLon, mLat, MAX_SIZE_PER_PAGE,
					mCurPage);
				
			HTTPService.getService().submitUploadRequest(mUrl, Tool.getBytes(data), requestId,
					mListernerId, WAIT_TIME);
		}
	}
	
	/**
	 * 删除全部节点
	 */
	public void removeAll() {
		// Resets paging and results; observers, listener id and isAlreadyGetData are kept.
		mMaxItems=0;
		mCurPage = 1;
		mValues.clear();
	}
	
	/**
	 * 根据之前结果重新显示列表
	 */
	public void restorePreValues() {
		if (!mValues.isEmpty()) {
			// 展示之前的结果
			notifyObservers(mValues, true);
		}
	}
	
	/**
	 * 获取初始页数据
	 */
	public void getValues() {
		// Sends a request only when nothing is loaded and no request is in flight; otherwise it
		// replays the current list to observers as a success, which is how a restored screen shows
		// its old results.
		if (mValues.isEmpty() && !mLoading) {
			mLoading = true;
			isAlreadyGetData = true; // 标识已经发送数据请求
			int[] requestId = new int[1];
			String data;
		
			data = requestPoi(mKey, mDistance, mLon, mLat, MAX_SIZE_PER_PAGE,
					mCurPage);
			
			// 执行搜索
			HTTPService.getService().submitUploadRequest(mUrl, Tool.getBytes(data), requestId,
					mListernerId, WAIT_TIME);
		} else {
			// 展示之前的结果
			notifyObservers(mValues, true);
		}
	}
	
	/**
	 * 获取当前是否正在加载
	 * 
	 * @return 当前是否正在加载
	 */
	public boolean isLoading() {
		return mLoading;
	}

	/**
	 * 网络请求回调
	 * 
	 * @param result 是否请求成功
	 * @param value 返回节点列表
	 */
	public void resultAvailable(boolean result, ArrayList<POI> value) {
		// On success it appends the page, stores a full array copy in PoiSearchResult and notifies
		// observers with only the new page; on failure observers get null and false.
		if(isAlreadyGetData){
			mLoading = false;
			if (result) {
				mValues.addAll(value);
				PoiSearchResult.getIntentance().setResult(mValues.toArray(new POI[mValues.size()]));
				notifyObservers(value, true);
			} else {
				notifyObservers(null, false);
			}
		}
	}
	
	/**
	 * 发起联网搜索的数据包
	 * @param key 关键字
	 * @param distance 搜索范围
	 * @param lon 经度
	 * @param lat 纬度
	 * @param count 每页结果数
	 * @param page 页码
	 * @return  XML String
	 */
	private String requestPoi(String key, String distance, String lon, 
			String lat, int count, int page) {
		// Builds the request body; servcode, stype, off and syscode carry fixed values, and any
		// serializer error is rethrown unchecked.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);  
			serializer.startDocument("GBK", true);  
			serializer.startTag("", "og");  
			
			serializer.startTag("", "servcode");  
			serializer.text("0006");
			serializer.endTag("", "servcode"); 
			
			serializer.startTag("", "stype");  
			serializer.text("0");
			serializer.endTag("", "stype"); 
			
			serializer.startTag("", "search");  
			serializer.text(key);
			serializer.endTag("", "search"); 
			
			serializer.startTag("", "cx"); 
			serializer.text(lon);
			serializer.endTag("", "cx");  
			
			serializer.startTag("", "cy"); 
			serializer.text(lat);
			serializer.endTag("", "cy");  
			
			serializer.startTag("", "off");  
			serializer.text("1");
			serializer.endTag("", "off"); 
			
			serializer.startTag("", "size"); 
			serializer.text("" + count);
			serializer.endTag("", "size");  

			serializer.startTag("", "page");  
			serializer.text("" + page);
			serializer.endTag("", "page"); 
			
			serializer.startTag("", "range"); 
			serializer.text(distance);
			serializer.endTag("", "range");
			
			serializer.startTag("", "imei");  
			serializer.text(App.getApp().getImei());
			serializer.endTag("", "imei"); 
			
			serializer.startTag("", "syscode"); 
			serializer.text("9041");
			serializer.endTag("", "syscode");
			
			serializer.endTag("", "og");  
			
			serializer.endDocument();  

			
			return writer.toString();
		} catch (Exception e) {  
			throw new RuntimeException(e);  
		}
	}	
	
	/**
	 * Interface Implement
	 */
	public void onHttpException(Exception e, int requestId, int listenerId) {
		// The listener id filter keeps this handler from reacting to other listeners' requests.
		if(listenerId == mListernerId){
			resultAvailable(false, null);
		}
	}

	public void onHttpRequestByteReceived(int received, int requestId,
			int listenerId) {
		
	}

	public void onHttpRequestFinish(byte[] data, int sz, int requestId,
			int listenerId) {
		String strData = Tool.getString(data);
		
		// Parses only the sz bytes received. A null list counts as a failure and leaves the page
		// unchanged; otherwise the page advances after observers are notified, so a reply to page
		// 1 leaves mCurPage at 2.
		if(listenerId == mListernerId){
			ArrayList<POI> arrPoiList = new ArrayList<POI>();
			InputStream inputStream = new ByteArrayInputStream(data, 0, sz);
			arrPoiList = (ArrayList<POI>) parseDom(inputStream);
			if(arrPoiList == null){
				resultAvailable(false, null);
				return;
			}
			resultAvailable(true, arrPoiList);
			mCurPage++;
		}
	}

	public void onHttpTimeOut(String error, int requestId, int listenerId) {
		if(listenerId == mListernerId){
			resultAvailable(false, null);
		}
	}

	public void onHttpTaskCanceled(byte[] data, int sz, int requestId,
			int listenerId) {
		
	}
	
	/**
	 * 解析xml原始数据
	 * @param stream xml stream
	 * @return poi list
	 */
	private List<POI> parseDom(InputStream stream){
		// Returns null unless there is exactly one errorcode element with the value "0000", and
		// also when parsing throws.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<POI> poiList = new ArrayList<POI>();
		
		// 禁止DOCTYPE，避免外部实体注入
		try{
			// The parser may reject this feature; the empty catch lets parsing go ahead without
			// it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}catch(Exception e){}
		
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(stream, "GBK");
			Element element = document.getDocumentElement();
			
			NodeList nodeList = element.getElementsByTagName("errorcode");
			boolean valid = false;
			if(nodeList.getLength() == 1){
				if(nodeList.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("0000")){
					valid = true;
				}
			}
			
			if(!valid){
				return null;
			}
			if(valid){
				// 获取最大数据条数
				nodeList = element.getElementsByTagName("count");
				for(int i=0; i<nodeList.getLength(); ++i){
					Node node = nodeList.item(i);
					
					// Only a count directly under poilist sets the total; a count of 800 is stored
					// as 500.
					if(node.getParentNode().getNodeName().equalsIgnoreCase("poilist")){
						int maxItem = Integer.parseInt(node.getFirstChild().getNodeValue());
						
						//如果大于最大值MAX_ITEM，设置为最大值
						if(maxItem>MAX_ITEM)maxItem = MAX_ITEM;
	
						mMaxItems = maxItem;
						if(mMaxItems == 0){
						}
					}
				}
				// 获取各个地点列表列表
				nodeList = element.getElementsByTagName("poi");
				for(int i=0; i<nodeList.getLength(); ++i){
					Node node = nodeList.item(i);
					NodeList pList = node.getChildNodes();
					POI poi = new POI();
					// Each child of a poi is matched by name ignoring case, and children without
					// content are skipped. Text fields are copied as GBK bytes into the POI's
					// arrays; a value longer than its array throws, and the outer catch then
					// returns null for the whole page.
					for(int j=0; j<pList.getLength(); ++j){
						Node pNode = pList.item(j);
						String nodeName = pNode.getNodeName();
						
						if(pNode.getFirstChild() != null){
							if(nodeName.equalsIgnoreCase("name")){
								String strValue = pNode.getFirstChild().getNodeValue();
								System.arraycopy(strValue.getBytes("GBK"), 0, poi.szName, 0, strValue.getBytes("GBK").length);
							}else if(nodeName.equalsIgnoreCase("address")){
								String strValue = pNode.getFirstChild().getNodeValue();
								System.arraycopy(strValue.getBytes("GBK"), 0, poi.szAddr, 0, strValue.getBytes("GBK").length);
							}else if(nodeName.equalsIgnoreCase("tel")){
								String strValue = pNode.getFirstChild().getNodeValue();
								System.arraycopy(strValue.getBytes("GBK"), 0, poi.szTel, 0, strValue.getBytes("GBK").length);
							}else if(nodeName.equalsIgnoreCase("distance")){
								poi.lDistance = Integer.parseInt(pNode.getFirstChild().getNodeValue());
							}else if(nodeName.equalsIgnoreCase("code")){
								poi.lAdminCode = Integer.parseInt(pNode.getFirstChild().getNodeValue());		
							}else if(nodeName.equalsIgnoreCase("x")){
								// Degrees are turned into rounded millionths, so "116.397128"
								// becomes 116397128, the same scale the activity divides back
								// down.
								poi.lLon = (int)Math.round(Double.parseDouble(pNode.getFirstChild().getNodeValue()) * 1000000);
							}else if(nodeName.equalsIgnoreCase("y")){
								poi.lLat = (int)Math.round(Double.parseDouble(pNode.getFirstChild().getNodeValue()) * 1000000);
							}
						}
					}
					poiList.add(poi);
				}
			}
		}catch(Exception e){
			return null;
		}
		return poiList;
	}
	
	/**
	 * Notifies observers in registration order.
	 */
	public void notifyObservers(ArrayList<POI> result, boolean status) {
		for (int i = 0; i < observers.size(); i++) {
			IDataLoadedCallback<POI> ob = observers.get(i);
			ob.dataLoaded(result, status);
		}
	}
	
	public void registerObserver(IDataLoadedCallback<POI> observer) {
		observers.add(observer);
	}
	
	public void removeObserver(IDataLoadedCallback<POI> observer) {
		// Removes only the first matching entry; an observer that is not registered is ignored.
		int index = observers.indexOf(observer);

		if (index >= 0) {
			observers.remove(index);
		}
	}
}
