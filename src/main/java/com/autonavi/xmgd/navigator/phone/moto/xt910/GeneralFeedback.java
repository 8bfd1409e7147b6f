/*
 * Lets the user type a free-text problem report of one of two kinds, wraps it in an XML envelope
 * with the device IMEI and a timestamp, and uploads it through the shared HTTPService while a wait
 * dialog is shown. The activity registers itself as the HTTP listener under ID_LISTENER in
 * onCreate and unregisters on destroy or Back. The HTTP callbacks dismiss the dialog and report
 * the outcome as a toast. mUpRequestId links the pending upload to its response and survives
 * configuration changes through the retained-instance bundle.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * 软件相关问题、电子眼数据相关问题反馈
 * 
 */
public final class GeneralFeedback extends GDActivity implements HTTPService.IHttpListener {

	/**
	 * Listener id passed both to registerListener and to each upload, so the service routes this
	 * activity's replies back here.
	 */
	private static final int ID_LISTENER = 2012;
	/**
	 * Dialog id shared by showDialog, onCreateDialog and dismissDialog.
	 */
	private final int DLG_COMMIT = 0;

	// 软件反馈
	public static final int SOFTWARE_FEEDBACK = 0x1;
	// 电子眼反馈
	public static final int CAMERA_FEEDBACK = 0x2;
	/**
	 * Intent extra key that selects SOFTWARE_FEEDBACK or CAMERA_FEEDBACK; a missing extra defaults
	 * to 1, the software kind.
	 */
	public static final String FEEDBACK_TYPE = "feedback_type";

	// 当前反馈类型
	private int mCurFeedBackType;

	private EditText edit_detail;

	// 反馈提交地址
	private static final String HOST_URI = "http://feedback-service.example:8080/naviservices/feedback.do";

	// 上传请求id
	private int mUpRequestId = -1985;

	/**
	 * Same instance that onCreateDialog builds; the upload button checks it to ignore taps while
	 * the wait dialog is showing.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a running App the screen stays blank: no listener is registered and init is
		// skipped, and onDestroy ignores any failure from its unregister call.
		if (App.instance == null) {
			// App未启动
			return;
		}

		final Intent intent = getIntent();
		mCurFeedBackType = intent.getIntExtra(FEEDBACK_TYPE, 1);

		HTTPService.getService().registerListener(this, ID_LISTENER);

		// 初始化控件
		init();

		// 恢复请求
		UiActivity.UiObject object = (UiActivity.UiObject) this
				.getLastNonConfigurationInstance();
		// A non-null retained object means the activity was recreated after a configuration
		// change; restoring the id after init lets a reply to an upload started before the change
		// still match in onHttpRequestFinish.
		if (object != null) {
			Bundle bundle = (Bundle) object.getObject(GeneralFeedback.class);
			mUpRequestId = bundle.getInt("mUpRequestId");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// 注销监听
			final HTTPService service = HTTPService.getService();
			service.unregisterListener(this);
		} catch (final Exception e) {

		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Stores the pending request id under the same key that onCreate reads back.
		Bundle bundle = new Bundle();
		bundle.putInt("mUpRequestId", mUpRequestId);
		return ((UiActivity.UiObject) super.onRetainNonConfigurationInstance())
				.addObject(GeneralFeedback.class, bundle);
	}

	/**
	 * 获得EditText内容
	 */
	private String getText(EditText edit, String defStr) {
		return edit != null ? edit.getText().toString() : defStr;
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		setContentView(R.layout.general_feedback);
		// 初始化标题
		GDTitle title = (GDTitle) findViewById(R.id.title);

		if (mCurFeedBackType == SOFTWARE_FEEDBACK)
			title.setText(R.string.feedback_software);
		else if (mCurFeedBackType == CAMERA_FEEDBACK)
			title.setText(R.string.feedback_camera);

		// On the first call edit_detail is still null, so detail falls back to the empty string;
		// reading it before findViewById would carry earlier text into a new view.
		String detail = getText(edit_detail, "");
		edit_detail = (EditText) findViewById(R.id.entry_detail);
		edit_detail.setText(detail);
		edit_detail.requestFocus();

		Button bt_up = (Button) findViewById(R.id.up);
		bt_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores repeat taps while an upload is in progress, so only one request is
				// submitted at a time.
				if (dialog != null && dialog.isShowing())
					return;

				// The dialog appears only after the service accepted the request, so an empty
				// report or a refused submit leaves the screen unchanged.
				if (doUpRequest() == true) {
					showDialog(DLG_COMMIT);
				}
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_COMMIT: {
			// 提交反馈对话框
			this.dialog = new Dialog(this);
			dialog = this.dialog;
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.progress_dlg);
			((TextView) this.dialog.findViewById(R.id.message))
					.setText(R.string.feedback_plswait);
			// Back cannot close it, so the Cancel button below is the only way for the user to
			// close it before a reply arrives.
			this.dialog.setCancelable(false);
			final Button btnCancel = (Button) this.dialog
					.findViewById(R.id.button_cancel);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Closes the dialog and asks the service to drop the upload with mUpRequestId;
					// onHttpTaskCanceled does nothing further.
					dismissDialog(DLG_COMMIT);
					// 取消请求
					final HTTPService service = HTTPService.getService();
					service.cancelRequest(mUpRequestId);
				}
			});
			break;
		}
		default:
			dialog = null;
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回
			HTTPService.getService().unregisterListener(this);
			this.startActivity(new Intent(this, Feedback.class));
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 建立请求数据并发送HTTP请求
	 */
	private boolean doUpRequest() {
		String title = null;
		if (mCurFeedBackType == SOFTWARE_FEEDBACK)
			title = "软件相关问题";
		else if (mCurFeedBackType == CAMERA_FEEDBACK)
			title = "电子狗数据相关问题";

		// Newlines are removed before the emptiness check, so input made only of line breaks
		// counts as empty and is refused with a toast.
		String problem = edit_detail.getText().toString();
		problem = problem.replaceAll("\n", "");

		if (0 == problem.length()) {
			App.getApp()
					.showToast(Tool.getString(this, R.string.feedback_notnull));
			return false;
		} else {
			// 创建请求数据
			String data = asmUpReqData(title, problem);

			// Single-element out array that submitUploadRequest fills with the new request id when
			// it returns true.
			int[] requestIds = new int[1];
			boolean ret = HTTPService.getService().submitUploadRequest(
					HOST_URI, Tool.getBytes(data), requestIds, ID_LISTENER, 10);
			if (ret == false) {
				return false;
			} else {
				mUpRequestId = requestIds[0];
				return true;
			}
		}
	}

	/**
	 * 创建请求XML
	 * 
	 * @param title
	 *            标题
	 * @param problem
	 *            问题
	 */
	private String asmUpReqData(String title, String problem) {
		final XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			xs.setOutput(sw);
			// Declares GBK in the XML header; the envelope is opg with activitycode, processtime
			// and actioncode, then svccont/info holding udid, title and problem.
			xs.startDocument("GBK", true);
			xs.startTag("", "opg");
			xs.startTag("", "activitycode");
			xs.text("0001");
			xs.endTag("", "activitycode");
			xs.startTag("", "processtime");
			// This pattern gives a 14-digit timestamp string; HH is the 24-hour hour field.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = sdf.format(new Date(System.currentTimeMillis()));
			xs.text(time);
			xs.endTag("", "processtime");
			xs.startTag("", "actioncode");
			xs.text("0");
			xs.endTag("", "actioncode");
			xs.startTag("", "svccont");
			xs.startTag("", "info");
			xs.startTag("", "udid");
			// The device IMEI from App is sent as udid.
			xs.text(App.getApp().getImei());
			xs.endTag("", "udid");
			xs.startTag("", "title");
			xs.text(title);
			xs.endTag("", "title");
			xs.startTag("", "problem");
			xs.text(problem);
			xs.endTag("", "problem");
			xs.endTag("", "info");
			xs.endTag("", "svccont");
			xs.endTag("", "opg");

			xs.endDocument();
		} catch (final Exception e) {
			// Any serializer failure becomes an unchecked exception, so doUpRequest never returns
			// false for it.
			throw new RuntimeException(e);
		}
		return sw.toString();
	}

	// Http监听
	@Override
	public void onHttpException(Exception ex, int requestId, int listenerId) {

		// Every completion path, including failure and timeout, closes the wait dialog.
		dismissDialog(DLG_COMMIT);

		// 程序异常
		App.getApp()
				.showToast(
						Tool.getString(this, R.string.update_servererror));

	}

	@Override
	public void onHttpRequestByteReceived(int bytes, int requestId, int listenerId) {

	}

	@Override
	public void onHttpRequestFinish(byte[] data, int size, int requestId, int listenerId) {
		// The dialog is dismissed before the id check, so even a reply for another request closes
		// it.
		dismissDialog(DLG_COMMIT);

		if (requestId == mUpRequestId) {
			// Reset to the initial value, so a later reply carrying this id no longer matches.
			mUpRequestId = -1985;

			final DocumentBuilderFactory dbf = DocumentBuilderFactory
					.newInstance();
			try {
				// 禁止DOCTYPE声明, 防止外部实体注入
				dbf.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (final ParserConfigurationException e) {
				// 解析器不支持该特性
			}
			try {
				final DocumentBuilder db = dbf.newDocumentBuilder();
				final Document doc = db.parse(new ByteArrayInputStream(data, 0, size));
				final Element root = doc.getDocumentElement();

				// 获取响应类型
				String responseCode = root.getElementsByTagName("rsptype")
						.item(0).getFirstChild().getNodeValue();
				// A rsptype of ok in any letter case means success; any other value reads rspcode,
				// shows a generic failure toast and logs the code through NetLogcat.
				if (responseCode.equalsIgnoreCase("ok")) {
					// 提交成功
					App.getApp().showToast(
							Tool.getString(this,
									R.string.feedback_committed));
				} else {
					String err = root.getElementsByTagName("rspcode").item(0)
							.getFirstChild().getNodeValue();
					App.getApp().showToast(
							Tool.getString(this,
									R.string.feedback_request_fail));

					NetLogcat.getIntentance().addError("GeneralFeedback", err);
				}

			} catch (final Exception e) {
				// Malformed XML, or a missing rsptype or rspcode element where item(0) returns
				// null, ends here, and the raw exception text is shown as the toast.
				App.getApp().showToast(e.toString());
			}
		}
	}

	@Override
	public void onHttpTaskCanceled(byte[] data, int size, int requestId, int listenerId) {
	}

	@Override
	public void onHttpTimeOut(String error, int requestId, int listenerId) {
		dismissDialog(DLG_COMMIT);

		// 超时
		App.getApp()
				.showToast(
						Tool.getString(this, R.string.update_timeout));

	}
}
