/*
 * Shows the user's earlier feedback as an expandable list grouped by category, and lets the user
 * clear one category at a time. On first creation it posts an XML request carrying the device IMEI
 * and shows a blocking progress dialog. The HTTP listener callbacks parse the XML reply into three
 * per-category maps, and a combined map exposes them to the list adapter under localized titles. A
 * clear button on each group header stores the category code, asks for confirmation, and posts a
 * second request whose success removes that group. Request ids, the maps and the chosen category
 * are kept across configuration changes through the retained non-configuration object, so a
 * rotation does not send the history request again.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.logcat.NetLogcat;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.HTTPService;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Listens for HTTP results under ID_LISTENER and tells the two kinds of reply apart by comparing
 * the callback id with the two stored request ids.
 */
public class FeedbackHistory extends GDActivity implements HTTPService.IHttpListener {
	/**
	 * Both the history request and the clear request are uploaded to this one endpoint.
	 */
	private final static String HOST_URI = "http://service.example:8080/naviservices/data";
	// HttpService监听队列ID
	private final static int ID_LISTENER = 3015;
	// 数据上行请求
	private int mUpRequestId = -1985;
	// 清空数据上行请求
	private int mClearRequestId = -1985;
	// 选择要清空的数据类型
	private String mType;
	// 对话框ID
	private final int DLG_DEL_ALL = 0;
	/**
	 * Shared by the history and clear requests: the same progress dialog is shown for either one
	 * and is dismissed by the callbacks that handle success, error and timeout.
	 */
	private final int DLG_GETDATA = 1;

	/**
	 * Built once by onCreateDialog for DLG_GETDATA; the field gives access to its message view and
	 * its cancel button.
	 */
	private Dialog mProgressDialog;

	/**
	 * The adapter is an inner class that reads mAllMap and the three category maps through the
	 * outer instance, so reassigning those fields before init is enough for it to show them.
	 */
	private MyExpandableListAdapter mAdapter;
	private ExpandableListView mListView;
	/**
	 * Set to true after every finished response, whatever id it carries, and carried across
	 * configuration changes.
	 */
	private boolean isCompleted = false;

	/**
	 * Entries of category "0", keyed by their position 0..n-1 in the reply; mAllMap refers to this
	 * same object.
	 */
	private HashMap<Integer, DataInner> mDataMap = new HashMap<Integer, DataInner>();
	/**
	 * Entries of category "1", filled and keyed the same way as mDataMap.
	 */
	private HashMap<Integer, DataInner> mEyeMap = new HashMap<Integer, DataInner>();
	/**
	 * Entries of category "2", filled and keyed the same way as mDataMap.
	 */
	private HashMap<Integer, DataInner> mSoftwareMap = new HashMap<Integer, DataInner>();
	/**
	 * Maps each group title to one of the three category maps. A group exists only if the reply
	 * held an <all> element of that type. Clearing a group removes its key here but leaves the
	 * category map's entries in place.
	 */
	private HashMap<String, HashMap<Integer, DataInner>> mAllMap = new HashMap<String, HashMap<Integer, DataInner>>();

	/**
	 * When App.instance is null, nothing is registered and no layout is set. Otherwise the
	 * listener is registered before any request is submitted under ID_LISTENER. A retained bundle
	 * restores the earlier state instead of sending a new request, and init builds the views last
	 * so the adapter sees either the restored maps or empty ones.
	 */
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.instance == null) {
		} else {
			HTTPService.getService().registerListener(this, ID_LISTENER);
			// The retained object is the UiObject built in onRetainNonConfigurationInstance; this
			// class's bundle sits in it under the FeedbackHistory.class key.
			Object obj = this.getLastNonConfigurationInstance();
			if (obj != null) {
				UiActivity.UiObject uiObject = (UiActivity.UiObject) obj;
				Bundle objBundle = (Bundle) uiObject.getObject(FeedbackHistory.class);
				isCompleted = objBundle.getBoolean("isCompleted");
				mUpRequestId = objBundle.getInt("mUpRequestId");
				mClearRequestId = objBundle.getInt("mClearRequestId");
				mAllMap = (HashMap<String, HashMap<Integer, DataInner>>) objBundle
						.getSerializable("mAllMap");
				mDataMap = (HashMap<Integer, DataInner>) objBundle
						.getSerializable("mDataMap");
				mEyeMap = (HashMap<Integer, DataInner>) objBundle
						.getSerializable("mEyeMap");
				mSoftwareMap = (HashMap<Integer, DataInner>) objBundle
						.getSerializable("mSoftwareMap");
				mType = objBundle.getString("mType");
			} else {

				// The progress dialog appears only when the service accepted the submission; if it
				// refused, the list just stays empty.
				if (doUpRequest()) {
					showDialog(DLG_GETDATA);
				}
			}
			init();

		}
	}

	/**
	 * onKeyDown may already have unregistered this listener, so any exception from this second
	 * call is swallowed.
	 */
	public void onDestroy() {
		super.onDestroy();
		try {
			HTTPService.getService().unregisterListener(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Back starts a new Feedback activity instead of relying on the back stack, and removes the
	 * listener before finishing. The progress dialog's cancel button reaches this same path by
	 * sending a synthetic back press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HTTPService.getService().unregisterListener(this);
			Intent intent2 = new Intent(FeedbackHistory.this, Feedback.class);
			startActivity(intent2);
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Runs on every creation, including after rotation, once the state fields are set; it binds
	 * the list to a new adapter.
	 */
	private void init() {
		setContentView(R.layout.feedback_history);
		GDTitle title = (GDTitle) (findViewById(R.id.title));
		title.setText(R.string.feedback_history);
		mAdapter = new MyExpandableListAdapter(this);
		mListView = (ExpandableListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		// Indicator bounds are measured from the right edge as the screen width minus two integer
		// resources. For example, a width of 480 with values 60 and 20 gives bounds from 420 to
		// 460.
		mListView.setIndicatorBounds(
				App.getApp().getScreenSize()[0]
						- getResources().getInteger(
								R.integer.indicatorbounds_left),
				App.getApp().getScreenSize()[0]
						- getResources().getInteger(
								R.integer.indicatorbounds_right));
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The child is a Map.Entry from the category map. Its DataInner value
						// supplies id, datatype and type to FeedbackDetail. Returning false leaves
						// the click unconsumed.
						final DataInner data = (DataInner) (((Entry) mAdapter
								.getChild(groupPosition, childPosition)).getValue());
						Intent intent = new Intent(FeedbackHistory.this,
								FeedbackDetail.class);
						intent.putExtra("id", data.id);
						intent.putExtra("datatype", data.datatype);
						intent.putExtra("type", data.type);
						startActivity(intent);
						return false;
					}
				});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Packs all request and list state into a Bundle and adds it to the parent's UiObject
		// under this class key, which onCreate reads back.
		Bundle objBundle = new Bundle();
		objBundle.putBoolean("isCompleted", isCompleted);
		objBundle.putInt("mUpRequestId", mUpRequestId);
		objBundle.putInt("mClearRequestId", mClearRequestId);
		objBundle.putSerializable("mAllMap", mAllMap);
		objBundle.putSerializable("mDataMap", mDataMap);
		objBundle.putSerializable("mEyeMap", mEyeMap);
		objBundle.putSerializable("mSoftwareMap", mSoftwareMap);
		objBundle.putString("mType", mType);
		UiActivity.UiObject superObject = ((UiActivity.UiObject) super.onRetainNonConfigurationInstance());
		return superObject.addObject(FeedbackHistory.class, objBundle);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DLG_DEL_ALL:
			// Yes sends the clear request for mType, which the group's clear button set just
			// before showing this dialog. The progress dialog follows only if the submission was
			// accepted. No just closes the dialog.
			dlg = new AlertDialog.Builder(this)
					.setMessage(R.string.feedback_clear_prompt)
					.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface confirmdialog,
										int whichButton) {
									if (doClearRequest(mType)) {
										showDialog(DLG_GETDATA);
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface confirmdialog,
										int whichButton) {
								}
							}).create();
			break;

		case DLG_GETDATA:
			mProgressDialog = new Dialog(this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setContentView(R.layout.progress_dlg);
			((TextView) mProgressDialog.findViewById(R.id.message))
					.setText(R.string.feedback_plswait);
			// Because the back key cannot cancel it, the cancel button is the only way out while
			// waiting.
			mProgressDialog.setCancelable(false);
			Button btnOk = (Button) mProgressDialog
					.findViewById(R.id.button_cancel);
			btnOk.setVisibility(View.VISIBLE);
			// Dismisses the dialog first, then cancels both ids; one of them may still hold its
			// initial value when no request of that kind is pending. It then sends a back down/up
			// pair so onKeyDown leaves the screen the same way a hardware back press does.
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DLG_GETDATA);
					HTTPService.getService().cancelRequest(mUpRequestId);
					HTTPService.getService().cancelRequest(mClearRequestId);
					KeyEvent key1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
					FeedbackHistory.this.dispatchKeyEvent(key1);
					KeyEvent key2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
					FeedbackHistory.this.dispatchKeyEvent(key2);
				}
			});
			dlg = mProgressDialog;
			break;
		default:
			break;
		}
		return dlg;
	}


	/**
	 * 请求方法
	 */
	private boolean doUpRequest() {
		// Returns false when the service refuses the submission, leaving mUpRequestId unchanged.
		// On success it stores the id read back from the one-element array so that
		// onHttpRequestFinish can recognise the reply.
		String result = asmUpReqData();
		int[] requestId = new int[1];
		if (!HTTPService.getService().submitUploadRequest(HOST_URI,
				Tool.getBytes(result), requestId, ID_LISTENER,
				10)) {
			return false;
		}

		mUpRequestId = requestId[0];
		return true;
	}

	/**
	 * 拼装
	 */
	private String asmUpReqData() {
		// Builds the history request: an opg root holding activitycode, processtime as a 14-digit
		// local timestamp (year, month, day, hour, minute, second), actioncode 0, and
		// svccont/info/imei. Serializer errors are rethrown unchecked, so they pass up through
		// doUpRequest and onCreate.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("GBK", Boolean.valueOf(true));
			serializer.startTag("", "opg");

			serializer.startTag("", "activitycode");
			serializer.text("0013");
			serializer.endTag("", "activitycode");

			serializer.startTag("", "processtime");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			serializer.text(str);
			serializer.endTag("", "processtime");

			serializer.startTag("", "actioncode");
			serializer.text("0");
			serializer.endTag("", "actioncode");

			serializer.startTag("", "svccont");

			serializer.startTag("", "info");

			serializer.startTag("", "imei");
			serializer.text(App.getApp().getImei());
			serializer.endTag("", "imei");

			serializer.endTag("", "info");

			serializer.endTag("", "svccont");

			serializer.endTag("", "opg");

			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	/**
	 * 清空type网络请求
	 */
	private boolean doClearRequest(String type) {
		// Submits the request the same way doUpRequest does, but records the id in mClearRequestId
		// and logs the XML before sending.
		String result = asmClearReqData(type);
		Log.i("clear", result);
		int[] requestId = new int[1];
		if (!HTTPService.getService().submitUploadRequest(HOST_URI,
				Tool.getBytes(result), requestId, ID_LISTENER,
				10)) {
			return false;
		}
		mClearRequestId = requestId[0];
		return true;
	}

	/**
	 * @return 网络请求包
	 */
	private String asmClearReqData(String type) {
		// Uses the same envelope as asmUpReqData, with activitycode 0014 and an extra type element
		// after imei that carries the category code.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("GBK", Boolean.valueOf(true));
			serializer.startTag("", "opg");

			serializer.startTag("", "activitycode");
			serializer.text("0014");
			serializer.endTag("", "activitycode");

			serializer.startTag("", "processtime");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			serializer.text(str);
			serializer.endTag("", "processtime");

			serializer.startTag("", "actioncode");
			serializer.text("0");
			serializer.endTag("", "actioncode");

			serializer.startTag("", "svccont");

			serializer.startTag("", "info");

			serializer.startTag("", "imei");
			serializer.text(App.getApp().getImei());
			serializer.endTag("", "imei");

			serializer.startTag("", "type");
			serializer.text(type);
			serializer.endTag("", "type");

			serializer.endTag("", "info");

			serializer.endTag("", "svccont");

			serializer.endTag("", "opg");

			serializer.endDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	/**
	 * Handles failures of either request without checking the id: it always closes the progress
	 * dialog and shows a server error toast, and leaves the list state as it was.
	 */
	public void onHttpException(Exception e, int id, int listenerId) {
		dismissDialog(DLG_GETDATA);
		App.getApp().showToast(
				Tool.getString(FeedbackHistory.this,
						R.string.update_servererror));
	}

	public void onHttpRequestByteReceived(int size, int id, int listenerId) {
	}

	public void onHttpRequestFinish(byte[] buf, int size, int id, int listenerId) {
		// The dialog is dismissed before the id is matched, so a reply carrying neither stored id
		// still closes it.
		dismissDialog(DLG_GETDATA);
		if (id == mUpRequestId) {
			// Resetting to the field's initial value means later callbacks with this id no longer
			// match.
			mUpRequestId = -1985;

			NodeList nodeList = null;
			Element parentNode = null;
			Node node = null;
			Node rspcodeNode = null;
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				Document feePointDoc = docBuilder
						.parse(new ByteArrayInputStream(buf, 0, size));
				parentNode = feePointDoc.getDocumentElement();

				// Only the first rsptype element counts; its text is compared with "ok" ignoring
				// case.
				nodeList = parentNode.getElementsByTagName("rsptype");
				node = nodeList.item(0);

				if (node.getFirstChild().getNodeValue()
						.equalsIgnoreCase("ok")) {
					// Clearing before refilling makes a repeated history reply replace the earlier
					// entries instead of adding to them.
					mDataMap.clear();
					mEyeMap.clear();
					mSoftwareMap.clear();
					mAllMap.clear();
					nodeList = parentNode.getElementsByTagName("all");
					String type = null;
					int length = nodeList.getLength();
					HashMap<Integer, DataInner> map = null;
					// Each <all> element is one category. Its type attribute picks the map and
					// registers it in mAllMap under its localized title; for example, type="1"
					// fills mEyeMap and files it under feedback_err_eye.
					for (int i = 0; i < length; i++) {
						node = nodeList.item(i);
						NamedNodeMap namedNodeMap = node.getAttributes();
						Node item = namedNodeMap.getNamedItem("type");
						type = item.getNodeValue();
						if (type.equalsIgnoreCase("0")) {
							map = mDataMap;
							mAllMap.put(getString(R.string.feedback_err_data),
									map);
						} else if (type.equalsIgnoreCase("1")) {
							map = mEyeMap;
							mAllMap.put(getString(R.string.feedback_err_eye),
									map);
						} else if (type.equalsIgnoreCase("2")) {
							map = mSoftwareMap;
							mAllMap.put(
									getString(R.string.feedback_err_software),
									map);
						}
						Node son = null;
						String sonNode = null;
						NodeList sonNodeList = node.getChildNodes();
						int sonNodeLength = sonNodeList.getLength();
						int index = 0;
						// Each child node of <all> becomes one DataInner. Its own children named
						// id, name or datatype (matched ignoring case) supply the text of their
						// first child, or "" when that is absent. The index numbers entries 0, 1,
						// 2 in document order.
						for (int j = 0; j < sonNodeLength; j++) {
							son = sonNodeList.item(j);
							int grandsonNodeLength = son.getChildNodes()
									.getLength();
							String dataId = null;
							String name = null;
							String datatype = null;
							for (int k = 0; k < grandsonNodeLength; k++) {
								Node grandson = son.getChildNodes().item(k);
								sonNode = grandson.getNodeName();
								if (sonNode.equalsIgnoreCase("id")) {
									dataId = getNodeValue(grandson.getChildNodes()
											.item(0), "");
								} else if (sonNode.equalsIgnoreCase("name")) {
									name = getNodeValue(grandson
											.getChildNodes().item(0), "");
								} else if (sonNode.equalsIgnoreCase("datatype")) {
									datatype = getNodeValue(grandson
											.getChildNodes().item(0), "");
								}
							}
							DataInner dataInner = new DataInner(name, dataId,
									datatype, type);
							map.put(index++, dataInner);
						}
					}

					// With no <all> element the maps stay empty after the clear above, and the
					// user gets a toast saying the history is empty.
					if (mAllMap == null || mAllMap.size() == 0) {
						App.getApp().showToast(R.string.feedback_empty);
					} else {
						mAdapter.notifyDataSetChanged();
					}

				} else {
					// A reply other than ok closes the screen, shows a failure toast and logs the
					// rspcode text to NetLogcat.
					rspcodeNode = parentNode.getElementsByTagName("rspcode")
							.item(0);
					finish();
					String content = rspcodeNode.getFirstChild().getNodeValue();
					App.getApp().showToast(
							Tool.getString(this, R.string.feedback_request_fail));
					NetLogcat.getIntentance().addError("FeedbackHistory",
							content);
				}
			} catch (Exception e) {
				// Any parse or lookup failure, including a missing rsptype or rspcode element,
				// shows the failure toast, logs the exception and finishes.
				App.getApp().showToast(
						Tool.getString(this, R.string.feedback_request_fail));
				NetLogcat.getIntentance().addError("FeedbackHistory", e.toString());
				finish();
			}
		} else if (id == mClearRequestId) {
			Log.i("clear", Tool.getString(buf));
			mClearRequestId = -1985;
			NodeList nodeList = null;
			Element parentNode = null;
			Node node = null;
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				Document feePointDoc = docBuilder
						.parse(new ByteArrayInputStream(buf, 0, size));
				parentNode = feePointDoc.getDocumentElement();
				nodeList = parentNode.getElementsByTagName("rsptype");
				node = nodeList.item(0);
				if (node.getFirstChild().getNodeValue()
						.equalsIgnoreCase("ok")) {

					// Only the group's key is removed from mAllMap. For example, mType "2" removes
					// the feedback_err_software group, while mSoftwareMap keeps its entries.
					if (mType.equalsIgnoreCase("0"))
						mAllMap.remove(getString(R.string.feedback_err_data));
					else if (mType.equalsIgnoreCase("1"))
						mAllMap.remove(getString(R.string.feedback_err_eye));
					else if (mType.equalsIgnoreCase("2"))
						mAllMap.remove(getString(R.string.feedback_err_software));
					mAdapter.notifyDataSetChanged();
				} else {
					// Here a reply other than ok keeps the screen open and only shows a toast.
					node = parentNode.getElementsByTagName("rspcode").item(0);
					String content = node.getFirstChild().getNodeValue();
					App.getApp().showToast(
							Tool.getString(this, R.string.feedback_request_fail));
				}
			} catch (Exception e) {
				// Parse errors in this branch show the exception text itself as the toast.
				App.getApp().showToast(e.toString());
			}
		}
		// Reached whether the id matched one of the stored requests or neither.
		isCompleted = true;
	}

	public void onHttpTaskCanceled(byte[] data, int size, int id, int listenerId) {
	}

	/**
	 * Works like onHttpException but shows the timeout message; no request is retried.
	 */
	public void onHttpTimeOut(String error, int id, int listenerId) {
		dismissDialog(DLG_GETDATA);
		App.getApp().showToast(
				Tool.getString(FeedbackHistory.this, R.string.update_timeout));
	}

	/**
	 * Positions are resolved by walking HashMap iterators. Group order therefore follows mAllMap's
	 * iteration order, and each lookup takes time linear in the position.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter
			implements Serializable {
		private static final long serialVersionUID = 1L;

		private LayoutInflater mInflater;

		public MyExpandableListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Returns a Map.Entry whose value is a DataInner. For childPosition 1, remaining starts at
		 * 2: the first pass takes entry 0 and leaves 1, the second takes entry 1 and leaves 0, and
		 * the third pass breaks, so entry 1 is returned. An empty map gives null.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			Iterator iterator = ((HashMap<Integer, DataInner>) ((Entry) (getGroup(groupPosition)))
					.getValue()).entrySet().iterator();
			// 取第childPosition个条目，不足时取最后一个
			int remaining = childPosition + 1;
			Object child = null;
			while (iterator.hasNext()) {
				if (remaining-- == 0) {
					break;
				}
				child = iterator.next();
			}
			return child;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Counts the entries in the category map that the group's entry refers to.
		 */
		public int getChildrenCount(int groupPosition) {
			return ((HashMap<String, String>) ((Entry) (getGroup(groupPosition))).getValue())
					.size(); 
		}

		/**
		 * Builds a new single-line child row on every call. Its height and left padding come from
		 * integer resources, and long names are cut with an ellipsis at the end.
		 */
		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, getResources()
							.getInteger(R.integer.feedback_histroy_childrenitem_height));
			TextView textView = new TextView(FeedbackHistory.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
			textView.setPadding(
					getResources()
							.getInteger(
									R.integer.feedback_histroy_childrenitem_paddingleft), 0, 0, 0);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);

			return textView;
		}

		/**
		 * convertView is ignored; each call makes a fresh TextView that shows the DataInner name.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(((DataInner) (((Entry) getChild(groupPosition, childPosition))
					.getValue())).name);
			return textView;
		}

		/**
		 * Returns a Map.Entry from group title to category map, found with the same counting walk
		 * as getChild. With groupPosition 0, the loop takes the first entry and breaks on the
		 * second pass.
		 */
		public Object getGroup(int groupPosition) {
			Iterator iterator = mAllMap.entrySet().iterator();
			// 取第groupPosition个条目，不足时取最后一个
			int remaining = groupPosition + 1;
			Object group = null;
			while (iterator.hasNext()) {
				if (remaining-- == 0) {
					break;
				}
				group = iterator.next();
			}
			return group;
		}

		public int getGroupCount() {
			return mAllMap.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Caches the two subviews so that recycled header rows skip findViewById.
		 */
		class ViewHolderGroup {
			TextView itemName;
			Button itemClear;
		}

		/**
		 * The clear button's tag is set to the category code by comparing the group's map with the
		 * three category maps. Its click listener reads that tag into mType before asking for
		 * confirmation, and it is replaced on every bind so a recycled row acts on its current
		 * group.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolderGroup holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.feedback_group, null);
				holder = new ViewHolderGroup();
				holder.itemName = (TextView) convertView
						.findViewById(R.id.text);
				holder.itemClear = (Button) convertView
						.findViewById(R.id.clear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGroup) convertView.getTag();
			}
			Entry entry = (Entry) getGroup(groupPosition);
			if (entry.getValue().equals(mDataMap)) {
				holder.itemClear.setTag("0");
			} else if (entry.getValue().equals(mEyeMap)) {
				holder.itemClear.setTag("1");
			} else if (entry.getValue().equals(mSoftwareMap)) {
				holder.itemClear.setTag("2");
			}
			holder.itemName.setText(entry.getKey().toString());
			holder.itemClear.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mType = (String) v.getTag();
					showDialog(DLG_DEL_ALL);

				}
			});
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}

	/**
	 * Used on the first child of the id, name and datatype elements. An element with no child,
	 * such as <name/>, yields defValue instead of throwing.
	 */
	private String getNodeValue(Node node, String defValue) {
		return (node != null) ? node.getNodeValue() : defValue;
	}

	/**
	 * One history entry. type holds the category code of its <all> element, and id, datatype and
	 * type are what FeedbackDetail receives. A field stays null when its element is missing from
	 * the entry entirely.
	 */
	public class DataInner {
		public String name;
		public String id;
		public String datatype;
		public String type;

		public DataInner(String name, String id, String datatype, String type) {
			this.name = name;
			this.id = id;
			this.datatype = datatype;
			this.type = type;
		}

	}
}
