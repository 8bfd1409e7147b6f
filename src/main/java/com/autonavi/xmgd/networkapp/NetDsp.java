/*
 * Sends user POI records to a remote sync service and fetches them back, using GBK-declared XML
 * over the shared HTTPService. download() and upload() each build a request body, write -1 into a
 * one-element task slot and hand that slot to submitUploadRequest; onHttpRequestFinish and
 * cancelRequest later read the slot as the task id. Replies are routed by listener id and task id
 * to parseUpload or parseDown, and their outcome reaches the registered IResultListener.
 * setListener must be given a non-null listener first, because only that registers this object
 * with HTTPService for callbacks.
 */
package com.autonavi.xmgd.networkapp;

import android.util.Xml;

import com.autonavi.xmgd.controls.ASEUSERPOIEx;
import com.autonavi.xmgd.logcat.NetLogcat;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;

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

public class NetDsp implements Serializable, HTTPService.IHttpListener {
    // 动作代码
    public static final int ACTION_ADD = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_DEL = 2;

    private static final long serialVersionUID = 1L;

    /**
     * Passed as the wait argument of each submitUploadRequest call; the unit is whatever
     * HTTPService expects.
     */
    private final int WAIT_TIME = 10; // 网络等待时间

    private final String URL = "http://poi-sync.example:8080/naviservices/edog.do"; // url

    /**
     * Sent as the user tag of every request and compared with dwUser in onHttpRequestFinish to
     * accept a reply.
     */
    private int mListenerId;
    
    /**
     * onResult gets parsed download records, onFailure gets a server FAIL reply with its rspcode,
     * onException gets transport, parse or unmatched-reply errors, and onUploadFinish fires only
     * after a non-FAIL upload reply.
     */
    public interface IResultListener {
        public void onResult(ArrayList<ASEUSERPOIEx> res);

        public void onFailure(String err);

        public void onException(String err);

        public void onTimeOut();
        public void onUploadFinish();
    }
    
    /**
     * The cell id string is computed once here, so every later request carries the cell info from
     * construction time.
     */
    public NetDsp(int listenerId){
        mListenerId = listenerId;
        CellIdInfoManager id = new CellIdInfoManager();
        composeCellId = id.getComposeCellId(App.getApp().getApplicationContext());
    }
    
    private IResultListener mListener = null;

    public void release() {

    }
    
    /**
     * A non-null listener registers this object with HTTPService under mListenerId; null
     * unregisters it, after which no HTTP callbacks are routed here.
     */
    public void setListener(IResultListener listener){
        mListener = listener;
        if(mListener != null){
            HTTPService.getService().registerListener(this, mListenerId);
        }else{
            HTTPService.getService().unregisterListener(this);
        }
    }

    /**
     * Task id slot for the latest upload; -1 is written before each submit, and cancelRequest
     * skips a slot holding -1.
     */
    private int[] requestUpload = new int[1];

    /**
     * Task id slot for the latest download, handled the same way as the upload slot.
     */
    private int[] requestDown = new int[1];

    /**
     * 只下载
     */
    public void download() {
        // Both slots are reset, so a reply to an earlier upload no longer matches requestUpload
        // and falls to the onException branch of onHttpRequestFinish.
        requestDown[0] = -1;
        requestUpload[0] = -1;
        String requestStrDownload = requestDownload();
        HTTPService.getService().submitUploadRequest(URL, Tool.getBytes(requestStrDownload), requestDown,
                mListenerId, WAIT_TIME);

    }

    /**
     * Wraps one POI in an array; a null POI sends nothing.
     */
    public void upload(ASEUSERPOIEx asePoiEx, int action) {
        if (asePoiEx != null) {
            upload(new ASEUSERPOIEx[]{asePoiEx}, action);
        }
    }

    /**
     * 只上传
     */
    public void upload(ASEUSERPOIEx[] asePoiEx, int action) {
        // A null or empty array sends nothing; only the upload slot is reset, so a pending
        // download reply still matches.
        if(asePoiEx != null && asePoiEx.length != 0){
            requestUpload[0] = -1;
            String requestStrUpload = requestUpload(asePoiEx, action);
            HTTPService.getService().submitUploadRequest(URL, Tool.getBytes(requestStrUpload), requestUpload,
                    mListenerId, WAIT_TIME);

        }
    }

    /**
     * Cancels whichever requests have a recorded id; both may be cancelled in one call.
     */
    public void cancelRequest(){
        if(requestDown[0] != -1){
            HTTPService.getService().cancelRequest(requestDown[0]);
        }
        if(requestUpload[0] != -1){
            HTTPService.getService().cancelRequest(requestUpload[0]);
        }
    }
    
    /**
     * Builds the upload envelope: activitycode 0001, a timestamp, actioncode 0, then svccont with
     * device id, syscode, cell id and a list holding one info element per non-null POI.
     */
    private String requestUpload(ASEUSERPOIEx[] asePoiEx, int action) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
        //<?xml version="1.0" encoding="GBK" standalone="yes"?>
            serializer.setOutput(writer);
            // Declares GBK and standalone="yes" in the XML header; the text itself goes to a
            // StringWriter, so the header only states the encoding.
            serializer.startDocument("GBK", true);
            
            //<opg>
            serializer.startTag("", "opg");
                
                //<activitycode>0001</activitycode>
                serializer.startTag("", "activitycode");
                serializer.text("0001");
                serializer.endTag("", "activitycode");
                
                //<processtime>yyyyMMddHHmmss</processtime>
                serializer.startTag("", "processtime");
                // Yields 14 digits, year down to second, in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                serializer.text(sdf.format(new Date(System.currentTimeMillis())));
                serializer.endTag("", "processtime");
                
                //<actioncode>0</actioncode>
                serializer.startTag("", "actioncode");
                serializer.text("0");
                serializer.endTag("", "actioncode");
                
                //<svccont>
                serializer.startTag("", "svccont");

                    //<udid>123456</udid>
                    serializer.startTag("", "udid");
                    // The udid element carries the device IMEI.
                    serializer.text(App.getApp().getImei());
                    serializer.endTag("", "udid");
                    
                    //<syscode>3076</syscode>
                    serializer.startTag("", "syscode");
                    serializer.text(String.valueOf(3076));
                    serializer.endTag("", "syscode");
                    
                    //<cellid>460-01-2052-55006,460-01-2052-55006</cellid>
                    serializer.startTag("", "cellid");
                    serializer.text(composeCellId);
                    serializer.endTag("", "cellid");
                    
                    //<list>
                    serializer.startTag("", "list");
                        
                        int length = asePoiEx.length;
                        for(int i = 0;i < length; ++i){
                            // Null entries are skipped, so an array of only nulls still sends a
                            // request with an empty list.
                            if(asePoiEx[i] == null){
                                continue;
                            }
                            //<info>
                            serializer.startTag("", "info");
        
                                //<opr>action</opr>
                                serializer.startTag("", "opr");
                                serializer.text(String.valueOf(action));
                                serializer.endTag("", "opr");

                                //<x>12888340</x>
                                serializer.startTag("", "x");
                                // x holds the raw integer longitude and y the raw integer
                                // latitude, matching how parseDown reads them back.
                                serializer.text(String.valueOf(asePoiEx[i].mASEUserPoi.stPH.lLon));
                                serializer.endTag("", "x");
                                
                                //<y>4820714</y>
                                serializer.startTag("", "y");
                                serializer.text(String.valueOf(asePoiEx[i].mASEUserPoi.stPH.lLat));
                                serializer.endTag("", "y");
                                
                                //<name>area+name</name>
                                serializer.startTag("", "name");
                                // Joins area and name with '+', e.g. area "CityX" and name "Gate"
                                // give "CityX+Gate"; parseDown splits at the first '+'.
                                serializer.text(Tool.getString(asePoiEx[i].mASEUserPoi.szAreaName)+"+"+Tool.getString(asePoiEx[i].mASEUserPoi.szName));
                                serializer.endTag("", "name");
                                
                                //<angle>0</angle>
                                serializer.startTag("", "angle");
                                serializer.text(String.valueOf(asePoiEx[i].mASEUserPoi.stPH.usAngle));
                                serializer.endTag("", "angle");
                                
                                //<v>30</v>
                                serializer.startTag("", "v");
                                serializer.text(String.valueOf(asePoiEx[i].mASEUserPoi.stPH.usSpeed));
                                serializer.endTag("", "v");
                                
                                //<type>1</type>
                                serializer.startTag("", "type");
                                serializer.text(String.valueOf(asePoiEx[i].mASEUserPoi.stPH.usType));
                                serializer.endTag("", "type");

                                //<index>0</index>
                                serializer.startTag("", "index");
                                // Index is always sent as 0.
                                serializer.text("0");
                                serializer.endTag("", "index");

                            serializer.endTag("", "info");
                        }
                        
                    serializer.endTag("", "list");

                serializer.endTag("", "svccont");
                        
            serializer.endTag("", "opg");
            
            serializer.endDocument();

        } catch (Exception e) {
            // Serializer errors become unchecked, so they surface in the caller of upload instead
            // of reaching the listener.
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    private String composeCellId;

    /**
     * Same envelope with activitycode 0002; svccont holds a single info element with only the
     * device id, syscode and cell id, and no POI list.
     */
    private String requestDownload() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
        //<?xml version="1.0" encoding="GBK" standalone="yes"?>
            serializer.setOutput(writer);
            serializer.startDocument("GBK", true);
            
            //<opg>
            serializer.startTag("", "opg");
                
                //<activitycode>0002</activitycode>
                serializer.startTag("", "activitycode");
                serializer.text("0002");
                serializer.endTag("", "activitycode");
                
                //<processtime>yyyyMMddHHmmss</processtime>
                serializer.startTag("", "processtime");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                serializer.text(sdf.format(new Date(System.currentTimeMillis())));
                serializer.endTag("", "processtime");
                
                //<actioncode>0</actioncode>
                serializer.startTag("", "actioncode");
                serializer.text("0");
                serializer.endTag("", "actioncode");
                
                //<svccont>
                serializer.startTag("", "svccont");

                    //<info>
                    serializer.startTag("", "info");
                    
                        //<udid>123456</udid>
                        serializer.startTag("", "udid");
                        serializer.text(App.getApp().getImei());
                        serializer.endTag("", "udid");
                        
                        //<syscode>3076</syscode>
                        serializer.startTag("", "syscode");
                        serializer.text(String.valueOf(3076));
                        serializer.endTag("", "syscode");
                        
                        //<cellid>460-01-2052-55006,460-01-2052-55006</cellid>
                        serializer.startTag("", "cellid");
                        serializer.text(composeCellId);
                        serializer.endTag("", "cellid");
                        
                    serializer.endTag("", "info");

                serializer.endTag("", "svccont");
                        
            serializer.endTag("", "opg");
            
            serializer.endDocument();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    @Override
    public void onHttpRequestFinish(byte[] buff, int length, int iTaskID, int dwUser) {
        // Replies tagged with another user id are reported as onException("error") rather than
        // parsed.
        if (dwUser == mListenerId) {
            if (iTaskID == requestUpload[0]) {
                // Only the first length bytes of the buffer are parsed.
                boolean isParsed = parseUpload(new ByteArrayInputStream(buff, 0, length));
                // onUploadFinish fires only on success; FAIL replies and parse errors were already
                // reported inside parseUpload.
                if (isParsed && mListener != null) {
                    mListener.onUploadFinish();
                }
            } else if (iTaskID == requestDown[0]) {
                ArrayList<ASEUSERPOIEx> mList;
                mList = new ArrayList<ASEUSERPOIEx>();
                // The list allocated on the line above is replaced; null here means parseDown has
                // already reported a failure or exception.
                mList = parseDown(new ByteArrayInputStream(buff, 0, length));
                if(mList != null){
                    if(mListener != null){
                        mListener.onResult(mList);
                    }
                }
            } else {
                if (mListener != null) {
                    // A matching user id with an unknown task id, e.g. a reply to a request whose
                    // slot was reset, ends here.
                    mListener.onException("error");
                }
            }
        } else {
            if (mListener != null) {
                mListener.onException("error");
            }
        }
    }

    @Override
    public void onHttpRequestByteReceived(int received, int iTaskID, int dwUser) {

    }

    @Override
    public void onHttpException(Exception exception, int iTaskID, int dwUser) {
        // Forwarded without checking task or user id, as the exception's toString text.
        if (mListener != null) {
            mListener.onException(exception.toString());
        }
    }

    @Override
    public void onHttpTimeOut(String str, int iTaskID, int dwUser) {
        // Timeouts are also forwarded without matching the task id.
        if (mListener != null) {
            mListener.onTimeOut();
        }
    }

    @Override
    public void onHttpTaskCanceled(byte[] buff, int length, int iTaskID, int dwUser) {
        
    }

    /**
     * Parses the download reply as a DOM read as GBK; a rsptype of FAIL reports the rspcode and
     * returns null, otherwise each info element becomes a new ASEUSERPOIEx. Any exception, such as
     * a missing rsptype or a non-numeric x, sends onException("error") and returns null, so one
     * bad record drops the whole list.
     */
    private ArrayList<ASEUSERPOIEx> parseDown(InputStream result) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        ArrayList<ASEUSERPOIEx> mList = new ArrayList<ASEUSERPOIEx>();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(result, "GBK");
            Element root = dom.getDocumentElement();

            // If rsptype is absent, item(0) is null and the resulting exception is caught below.
            Node stateNode = root.getElementsByTagName("rsptype").item(0).getFirstChild();

            String state = stateNode.getNodeValue();
            if (state.equalsIgnoreCase("FAIL")) {
                String strErrState = root.getElementsByTagName("rspcode").item(0).getFirstChild().getNodeValue();
                if (mListener != null) {
                    mListener.onFailure("Exception:" + strErrState);
                }
                NetLogcat.getIntentance().addError("NetDsp", strErrState);
                return null;
            }
            // getElementsByTagName matches info elements at any depth, in document order.
            NodeList nlist = root.getElementsByTagName("info");

            int len = nlist.getLength();

            for (int i = 0; i < len; ++i) {
                Node node = nlist.item(i);
                ASEUSERPOIEx mASEUSERPOIEx = new ASEUSERPOIEx();

                NodeList tmpList = node.getChildNodes();
                for (int j = 0; j < tmpList.getLength(); ++j) {
                    Node tmpNode = tmpList.item(j);
                    String name = tmpNode.getNodeName();
                    // Empty elements are skipped, leaving that field at its default in the new
                    // record.
                    if (tmpNode.getFirstChild() != null) {
                        if (name.equalsIgnoreCase("name")) {
                            String str = tmpNode.getFirstChild().getNodeValue();

                            // 名称格式为 "区域+名称"，无区域时按坐标查询行政区
                            int pos = str.indexOf("+");
                            // Without '+', the whole text becomes the name and the area is looked
                            // up from the record's current coordinates; those are only set if x
                            // and y appeared before name in the XML, otherwise the lookup uses
                            // default coordinates.
                            if (pos == -1) {
                                // Copies GBK bytes from index 0; text longer than szName throws,
                                // which aborts the whole parse.
                                System.arraycopy(str.getBytes("GBK"), 0, mASEUSERPOIEx.mASEUserPoi.szName, 0, str.getBytes("GBK").length);
                                PoiController poiController = new PoiController();
                                int code = poiController.getAdminCode(new GaoCoordinate(mASEUSERPOIEx.mASEUserPoi.stPH.lLon,
                                        mASEUSERPOIEx.mASEUserPoi.stPH.lLat));
                                String str_area = poiController.getCityName(code) + poiController.getDistrictName(code);
                                mASEUSERPOIEx.mASEUserPoi.copyAreaName(Tool.getBytes(str_area));
                            } else {
                                // Splits at the first '+': "CityX+Gate" gives area "CityX" and
                                // name "Gate", and any later '+' stays in the name.
                                String area = str.substring(0, pos);
                                System.arraycopy(area.getBytes("GBK"), 0, mASEUSERPOIEx.mASEUserPoi.szAreaName, 0, area.getBytes("GBK").length);
                                String poi_name = str.substring(pos + 1);
                                System.arraycopy(poi_name.getBytes("GBK"), 0, mASEUSERPOIEx.mASEUserPoi.szName, 0, poi_name
                                        .getBytes("GBK").length);
                            }
                        } else if (name.equalsIgnoreCase("x")) {
                            String x = tmpNode.getFirstChild().getNodeValue();
                            mASEUSERPOIEx.mASEUserPoi.stPH.lLon = Integer.parseInt(x);
                        } else if (name.equalsIgnoreCase("y")) {
                            String y = tmpNode.getFirstChild().getNodeValue();
                            mASEUSERPOIEx.mASEUserPoi.stPH.lLat = Integer.parseInt(y);
                        } else if (name.equalsIgnoreCase("angle")) {
                            String angle = tmpNode.getFirstChild().getNodeValue();
                            // Parsed as float and truncated to short, e.g. "12.7" becomes 12;
                            // speed is handled the same way.
                            mASEUSERPOIEx.mASEUserPoi.stPH.usAngle = (short) Float.parseFloat(angle);
                        } else if (name.equalsIgnoreCase("v")) {
                            String v = tmpNode.getFirstChild().getNodeValue();
                            mASEUSERPOIEx.mASEUserPoi.stPH.usSpeed = (short) Float.parseFloat(v);
                        } else if (name.equalsIgnoreCase("type")) {
                            String type = tmpNode.getFirstChild().getNodeValue();
                            // Type must be an integer string; it is narrowed to short.
                            mASEUSERPOIEx.mASEUserPoi.stPH.usType = (short) Integer.parseInt(type);
                        }
                    }
                }

                mList.add(mASEUSERPOIEx);
            }

        } catch (Exception e) {
            if (mListener != null) {
                mListener.onException("error");
            }
            return null;
        }
        return mList;
    }

    /**
     * Returns true only when the reply parses and rsptype is not FAIL. FAIL reports the rspcode
     * through onFailure and the error log; a parse error shows a toast and sends the exception
     * text through onException. Both return false.
     */
    private boolean parseUpload(InputStream result) {
        boolean result_parse = false;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(result, "GBK");
            Element root = dom.getDocumentElement();

            Node stateNode = root.getElementsByTagName("rsptype").item(0).getFirstChild();
            String state = stateNode.getNodeValue();
            if (state.equalsIgnoreCase("FAIL")) {
                String strErrState = root.getElementsByTagName("rspcode").item(0).getFirstChild().getNodeValue();
                if (mListener != null) {
                    mListener.onFailure("Exception:" + strErrState);
                }
                NetLogcat.getIntentance().addError("NetDsp", strErrState);
            } else {
                result_parse = true;
            }

        } catch (Exception e) {
            App.getApp().showToast("Parse xml fail:" + e.toString());
            if (mListener != null) {
                mListener.onException(e.toString());
            }
        }

        return result_parse;
    }
}
