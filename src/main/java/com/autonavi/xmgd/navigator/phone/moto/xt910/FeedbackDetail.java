/*
 * Fetches one feedback record from the server and shows its details as text. onCreate reads the
 * record's id, datatype and type from the intent and registers for HTTP callbacks under
 * ID_LISTENER. On a first start it submits an XML request and shows a progress dialog until a
 * callback arrives. onHttpRequestFinish parses the reply, appends the fields to info and displays
 * it; errors, timeouts and failed replies show a toast and finish the activity. Across
 * configuration changes, isCompleted, mUpRequestId and info are passed to the new instance, so the
 * request is not sent again.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.logcat.NetLogcat;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.HTTPService;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public class FeedbackDetail extends GDActivity implements
		HTTPService.IHttpListener {

	/**
	 * Intent extra keys; onCreate reads the extras with the same literal strings.
	 */
	public static final String ID = "id";
	public static final String DATATYPE = "datatype";
	public static final String TYPE = "type";

	/**
	 * Passed both to registerListener and submitUploadRequest, which ties the request's callbacks
	 * to this listener.
	 */
	private final static int ID_LISTENER = 3020;
	private static final String HOST_URI = "http://navi-service.example:8080/naviservices/data";
	private Dialog dialog;

	private String mId;
	private String mDataType;
	private String mType;
	private TextView mTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.instance != null) {
			mId = getIntent().getStringExtra("id");
			mDataType = getIntent().getStringExtra("datatype");
			mType = getIntent().getStringExtra("type");
			HTTPService.getService().registerListener(this, ID_LISTENER);
			// When a previous instance handed over its state, no new request is sent; the kept
			// mUpRequestId still lets a pending reply match.
			UiActivity.UiObject oldInstance = (UiActivity.UiObject) getLastNonConfigurationInstance();

			if (oldInstance != null) {
				Bundle bundle = (Bundle) oldInstance.getObject(FeedbackDetail.class);
				// info is restored only after a reply was handled; otherwise it stays "".
				isCompleted = Boolean.valueOf(bundle.getBoolean("isCompleted"));
				mUpRequestId = bundle.getInt("mUpRequestId");
				if (isCompleted) {
					info = bundle.getString("info");
				}
			} else {
				// The progress dialog appears only when the submit was accepted; if it was
				// refused, info stays empty and no dialog shows.
				if (doUpRequest()) {
					showDialog(DLG_GETDATA);
				}
			}
			// Runs after the state is restored, so a retained info is shown at once.
			init();
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Back may already have unregistered this listener in onKeyDown, so any exception from a
		// second unregister is ignored.
		try {
			HTTPService.getService().unregisterListener(this);
		} catch (Exception e) {
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCompleted", isCompleted);
		bundle.putInt("mUpRequestId", mUpRequestId);
		if (isCompleted) {
			bundle.putString("info", info);
		}
		// The bundle is stored under this class as key, and onCreate reads it back with
		// getObject(FeedbackDetail.class).
		Object uiObject = ((UiActivity.UiObject) super
				.onRetainNonConfigurationInstance()).addObject(
				FeedbackDetail.class, bundle);
		return uiObject;
	}

	private void init() {
		setContentView(R.layout.feedback_detail);

		GDTitle gdTitle = (GDTitle) findViewById(R.id.title);
		gdTitle.setText(R.string.feedback_detail);

		mTextView = (TextView) findViewById(R.id.info);
		mTextView.setText(info);
	}

	private final int DLG_GETDATA = 0;

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_GETDATA:
			this.dialog = new Dialog(this);
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.progress_dlg);
			TextView tv = (TextView) this.dialog.findViewById(R.id.message);
			tv.setText(R.string.feedback_plswait);
			// The dialog cannot be cancelled by Back or touch; only its cancel button leaves it.
			this.dialog.setCancelable(false);
			Button btn = (Button) this.dialog.findViewById(R.id.button_cancel);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Cancel dismisses the dialog, drops the request by id, then sends a Back down
					// and up pair so onKeyDown unregisters the listener and default Back handling
					// follows.
					dismissDialog(DLG_GETDATA);
					HTTPService.getService().cancelRequest(mUpRequestId);
					KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_BACK);
					dispatchKeyEvent(ke);
					KeyEvent ke2 = new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_BACK);
					dispatchKeyEvent(ke2);
				}
			});
			dialog = this.dialog;
			break;
		}
		return dialog;

	}

	/**
	 * Holds -1985 when no request is pending; it starts there and is reset to it once a reply
	 * matches.
	 */
	private int mUpRequestId = -1985;
	private String info = "";
	private boolean isCompleted = false;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HTTPService.getService().unregisterListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean doUpRequest() {
		boolean ret = false;
		String reqData = asmUpReqData();

		Log.i("httptd", reqData);

		// One-element out parameter that submitUploadRequest fills with the new request id.
		int[] xy = new int[1];
		// Cleared before each submit, so a state handover made mid-request does not carry an
		// unfinished info.
		isCompleted = false;
		ret = HTTPService.getService().submitUploadRequest(HOST_URI,
				Tool.getBytes(reqData), xy, ID_LISTENER, 10);
		if (!ret) {

		} else {
			mUpRequestId = xy[0];
		}

		return ret;
	}

	/**
	 * Builds the request as opg with activitycode, processtime (yyyyMMddHHmmss, 14 digits),
	 * actioncode and svccont/info holding the id, type and datatype from the intent.
	 */
	private String asmUpReqData() {
		String GbkEncode = "GBK";

		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xmlSerializer.setOutput(writer);

			// Declares GBK in the prolog with standalone true; the writer holds characters, and
			// Tool.getBytes turns the result into the bytes sent.
			xmlSerializer.startDocument(GbkEncode, true);

			xmlSerializer.startTag("", "opg");
			xmlSerializer.startTag("", "activitycode");
			xmlSerializer.text("0015");
			xmlSerializer.endTag("", "activitycode");

			xmlSerializer.startTag("", "processtime");
			String szTime = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date(System.currentTimeMillis()));
			xmlSerializer.text(szTime);
			xmlSerializer.endTag("", "processtime");

			xmlSerializer.startTag("", "actioncode");
			xmlSerializer.text("0");
			xmlSerializer.endTag("", "actioncode");

			xmlSerializer.startTag("", "svccont");
			xmlSerializer.startTag("", "info");

			xmlSerializer.startTag("", "id");
			xmlSerializer.text(mId);
			xmlSerializer.endTag("", "id");

			xmlSerializer.startTag("", "type");
			xmlSerializer.text(mType);
			xmlSerializer.endTag("", "type");

			xmlSerializer.startTag("", "datatype");
			xmlSerializer.text(mDataType);
			xmlSerializer.endTag("", "datatype");

			xmlSerializer.endTag("", "info");
			xmlSerializer.endTag("", "svccont");
			xmlSerializer.endTag("", "opg");
			xmlSerializer.endDocument();
		} catch (Exception e) {
			// Serializer errors are rethrown unchecked, so doUpRequest and onCreate do not declare
			// them.
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	/**
	 * Gives the default when an element has no text child, for example an empty tel element yields
	 * "".
	 */
	private String getNodeValue(Node node, String defaultValue) {
		String ret;
		if (node != null) {
			ret = node.getNodeValue();
		} else {
			ret = defaultValue;
		}
		return ret;
	}

	/**
	 * Returns the first case-insensitive match index or -1, for example {"a","B"} with key "b"
	 * gives 1.
	 */
	private int getMatch(String[] all, String key) {
		int ret = -1;
		for (int i = 0; i < all.length; i++) {
			if (all[i].equalsIgnoreCase(key)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	public void onHttpException(Exception e, int reqId, int listenerId) {
		// Like the other failure paths, this dismisses the progress dialog, shows a toast and
		// closes the screen.
		dismissDialog(DLG_GETDATA);
		App.getApp().showToast(Tool.getString(this,R.string.update_servererror));
		this.finish();
	}

	public void onHttpRequestByteReceived(int bytes, int reqId, int listenerId) {
	}

	public void onHttpRequestFinish(byte[] data, int length, int reqId, int listenerId) {
		dismissDialog(DLG_GETDATA);
		Log.i("httpd", Tool.getString(data));
		// Only the reply to the current request is parsed; any other reqId skips to the final
		// flag.
		if (reqId == mUpRequestId) {
			mUpRequestId = -1985;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				ByteArrayInputStream byteInStream = new ByteArrayInputStream(
						data, 0, length);
				Document document = db.parse(byteInStream);
				Element e = document.getDocumentElement();
				// A case-insensitive rsptype of ok selects the success branch; anything else goes
				// to the error branch.
				if (e.getElementsByTagName("rsptype")
						.item(0).getFirstChild().getNodeValue()
						.equalsIgnoreCase("ok")) {
					Node nodeItem = e.getElementsByTagName(
							"cityname").item(0);
					nodeItem = nodeItem.getFirstChild();
					String cityname = "0";
					cityname = getNodeValue(nodeItem, "0");

					// 获取名称
					nodeItem = e.getElementsByTagName(
							"name").item(0);
					nodeItem = nodeItem.getFirstChild();
					String name = "";
					name = getNodeValue(nodeItem, "");

					// 获取地址
					nodeItem = e.getElementsByTagName(
							"address").item(0);
					nodeItem = nodeItem.getFirstChild();
					String address = "";
					address = getNodeValue(nodeItem, "");

					// 获取电话
					nodeItem = e.getElementsByTagName(
							"tel").item(0);
					nodeItem = nodeItem.getFirstChild();
					String tel = "";
					tel = getNodeValue(nodeItem, "");

					// 获取错误
					nodeItem = e.getElementsByTagName(
							"errtype").item(0);
					nodeItem = nodeItem.getFirstChild();
					String type = "";
					type = getNodeValue(nodeItem, "");

					// 获取备注
					nodeItem = e.getElementsByTagName(
							"comment").item(0);
					nodeItem = nodeItem.getFirstChild();
					String comment = "";
					comment = getNodeValue(nodeItem, "");

					// 获取状态
					nodeItem = e.getElementsByTagName("statusdesc_cn").item(0);
					nodeItem = nodeItem.getFirstChild();
					String status = "";
					status = getNodeValue(nodeItem, "");
					// An empty status is replaced by the feedback_status_no text.
					if (status.length() == 0) {
						status = FeedbackDetail.this
								.getString(R.string.feedback_status_no);
					}

					// Name is listed only when type is "0"; address and telephone need datatype
					// "0" as well.
					if (mType.equalsIgnoreCase("0")) {
						info += "\n";
						info += getString(R.string.feedback_data_name) + name
								+ "\n";
						if (mDataType.equalsIgnoreCase("0")) { // poi
							info += getString(R.string.feedback_data_addr)
									+ address + "\n";
							info += getString(R.string.feedback_data_tel) + tel
									+ "\n";
						}
					}

					// The error code is looked up in the value array, and the label at the same
					// index is shown; for example a match at index 2 shows poi_err_type[2], and no
					// match shows the raw code.
					if (mDataType.equalsIgnoreCase("0")) { // poi
						info += getString(R.string.feedback_datatype)
								+ getString(R.string.feedback_poi) + "\n";
						int index = getMatch(
								getResources().getStringArray(
										R.array.poi_err_type_value), type);
						String[] allPoiType = getResources().getStringArray(
								R.array.poi_err_type);
						info += getString(R.string.feedback_data_err)
								+ (index >= 0 ? allPoiType[index] : type) + "\n";
					} else if (mDataType.equalsIgnoreCase("3")) { // road
						info += getString(R.string.feedback_datatype)
								+ getString(R.string.feedback_road) + "\n";
						int index = getMatch(
								getResources().getStringArray(
										R.array.road_err_type_value), type);
						String[] allPoiType = getResources().getStringArray(
								R.array.road_err_type);
						info += getString(R.string.feedback_data_err)
								+ (index >= 0 ? allPoiType[index] : type) + "\n";
					}
					info += "\n";
					info += getString(R.string.feedback_comment) + "\n";
					info += comment + "\n";

					info += "\n";
					info += getString(R.string.feedback_status) + "\n";
					info += status + "\n";

					// info was "" on a fresh start, so this shows just the text built above.
					mTextView.setText(info);

				} else {
					// The rspcode text goes to NetLogcat under "FeedbackDetail" alongside the
					// toast.
					Node nodeItem = e.getElementsByTagName(
							"rspcode").item(0);

					this.finish();
					String errString = nodeItem.getFirstChild()
							.getNodeValue();

					App.getApp().showToast(Tool.getString(this,R.string.feedback_request_fail));
					NetLogcat.getIntentance().addError("FeedbackDetail",errString);
				}
			} catch (Exception ex) {
				App.getApp().showToast(Tool.getString(this,R.string.feedback_request_fail));
				NetLogcat.getIntentance().addError("FeedbackDetail",ex.toString());
				this.finish();
			}

		}
		// Set even when reqId did not match, so a later state handover carries info along.
		isCompleted = true;

	}

	/**
	 * Ignored; cancellation is handled entirely by the dialog's cancel button.
	 */
	public void onHttpTaskCanceled(byte[] data, int length, int reqId, int listenerId) {
	}

	public void onHttpTimeOut(String message, int reqId, int listenerId) {
		dismissDialog(DLG_GETDATA);
		App.getApp().showToast(Tool.getString(this,R.string.update_timeout));
		this.finish();
	}

}
