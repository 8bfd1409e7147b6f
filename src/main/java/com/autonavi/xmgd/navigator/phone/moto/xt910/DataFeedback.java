/*
 * Lets the user report an error about a place or a road at the current map center, then uploads
 * the report as XML and shows the server's answer. onCreate reads the report type and the map
 * center, and picks the POI whose details prefill the form. It also registers this activity for
 * HTTP callbacks, picks one of two layouts, and calls init to bind the views. The submit button
 * runs doUpRequest, which checks the form, builds the body with asmUpReqData, posts it and shows a
 * modal progress dialog. The HTTP callbacks dismiss that dialog and show a toast. mUpRequestId
 * links the pending upload to its response and is carried across configuration changes through
 * onRetainNonConfigurationInstance.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.logcat.NetLogcat;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.meltadex.mek.POI;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public final class DataFeedback extends GDActivity implements HTTPService.IHttpListener{
	
	/**
	 * Intent extra key holding POI_FEEDBACK or ROAD_FEEDBACK; onCreate falls back to POI_FEEDBACK
	 * when it is absent.
	 */
	public static final String FEEDBACK_TYPE = "feedback_type";
	
	/**
	 * Endpoint every report is posted to by doUpRequest.
	 */
	private static final String HOST_URI = "http://feedback.example:8080/naviservices/data";
	/**
	 * Listener id used both when registering with HTTPService and when submitting the upload, so
	 * the two must stay equal.
	 */
	private static final int ID_LISTENER = 0x07dd;
	
	public static final int POI_FEEDBACK = 1;
	public static final int ROAD_FEEDBACK = 2;
	
	/**
	 * Chosen once in onCreate. It decides the layout, the spinner entries, the value array for the
	 * error type and which XML elements asmUpReqData writes.
	 */
	private int mCurFeedBackType;
	private EditText mNameEditText;
	private EditText mAddreEditText;
	private EditText mTelEditText;
	private EditText mCommentEditText;
	private Dialog dialog;
	private Spinner mTypeSpinner;
	private int mUpRequestId = -1985; //marks that no upload request is pending
	/**
	 * Id shared by showDialog, onCreateDialog and every dismissDialog call for the progress
	 * dialog.
	 */
	private final int DLG_COMMIT = 0;
	
	/**
	 * Map center longitude and latitude as text, computed once in onCreate and sent as the x and y
	 * elements, so a later map move does not change them.
	 */
	private String mCurlLon;
	private String mCurlLat;

	/**
	 * Source of the prefilled name, address and phone and of the admin code sent as city. After
	 * onCreate runs past its early return it is never null.
	 */
	private POI mCurPoi = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the app instance the activity returns before any layout, listener or POI is set
		// up.
		if (App.instance == null)
			return;
		Intent intent =getIntent();
		mCurFeedBackType = intent.getIntExtra(FEEDBACK_TYPE, POI_FEEDBACK);
		
		GaoCoordinate gc = new GaoCoordinate(0,0);
		
		MapObject.getObject().getMapCenter(gc);
		// The raw center values (degrees x 1000000) are turned into degrees with their fraction.
		mCurlLon = String.valueOf(gc.getLongitude()/1000000.0);
		mCurlLat = String.valueOf(gc.getLatitude()/1000000.0);
		
		if (mCurFeedBackType == POI_FEEDBACK)
		{
			PoiController cPoi = new PoiController();
			POI tempPOI = PoiSearchResult.getIntentance().getPoi();
			// The last search result is reused only when its coordinates match the map center
			// exactly. Otherwise the POI at the center is looked up, so a result from elsewhere
			// never fills the form.
			if (tempPOI != null && tempPOI.lLon == gc.getLongitude()&& tempPOI.lLat == gc.getLatitude())
			{
				mCurPoi = PoiSearchResult.getIntentance().getPoi();
			}
			else
			{
				mCurPoi =cPoi.getPoi(gc.getLongitude(),gc.getLatitude());
			}
		}
		else if (mCurFeedBackType == ROAD_FEEDBACK)
		{
			PoiController cPoi = new PoiController();
			mCurPoi =cPoi.getPoi(gc.getLongitude(),gc.getLatitude());
		}
		
		// A blank POI stands in when nothing is found, so init and asmUpReqData can read its
		// fields without null checks.
		if (mCurPoi == null)
		{
			mCurPoi = new POI();
		}
		
		// Registered before any request can be made. onKeyDown and onDestroy both unregister it.
		HTTPService.getService().registerListener(this, ID_LISTENER);
		
		if (mCurFeedBackType == POI_FEEDBACK)
		{
			setContentView(R.layout.poi_feedback);
		}
		else
		{
			setContentView(R.layout.road_feedback);
		}
		
		// init needs the layout chosen just above, because it looks up the views by id.
		init();
		// After a configuration change the previous instance handed over its pending request id.
		// Restoring it lets onHttpRequestFinish still match the response to this upload.
		UiActivity.UiObject uiObj = (UiActivity.UiObject)getLastNonConfigurationInstance();
		if (uiObj != null) {
			Bundle bl = (Bundle)uiObj.getObject(DataFeedback.class);
			this.mUpRequestId = bl.getInt("mUpRequestId");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed, so teardown always finishes.
		try {
			HTTPService.getService().unregisterListener(this);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		boolean ret;
		// Back does not just close the screen: it drops the HTTP listener, opens DataFeedbackList
		// and finishes this activity. Returning true keeps the default back handling from running
		// as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HTTPService.getService().unregisterListener(this);  
			Intent intent = new Intent(this, DataFeedbackList.class); 
			startActivity(intent);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle bl = new Bundle();
		bl.putInt("mUpRequestId", this.mUpRequestId);
		UiActivity.UiObject uiObj = (UiActivity.UiObject)super.onRetainNonConfigurationInstance();
		return uiObj.addObject(DataFeedback.class, bl);
	}
	
	/**
	 * Falls back to defValue while the view field is still null. init uses this to prefer text
	 * already in a bound view over the POI's value.
	 */
	private String getText(EditText view, String defValue) {
		return view != null ? view.getText().toString() : defValue;
	}
	
	/**
	 * Same fallback for the spinner position; def is returned while the spinner has not been
	 * bound.
	 */
	private int getSelection(Spinner spinner, int def) {
		return spinner != null ? spinner.getSelectedItemPosition() : def;
	}
	
	
	/**
	 * Binds the form views and fills them in. Each field is read from the old view reference
	 * before that reference is replaced by findViewById. On the call from onCreate the fields are
	 * still null, so the POI's values and spinner position 0 are used.
	 */
	private void init() {
		GDTitle gdTitle;
		gdTitle = (GDTitle)findViewById(R.id.title);

		// Read before mTypeSpinner is reassigned below, so it reflects the previous spinner if one
		// was bound.
		int errType = getSelection(this.mTypeSpinner, 0);

		// Only the POI form has address and phone fields, so only this branch binds mAddreEditText
		// and mTelEditText. doUpRequest reads them only for POI reports.
		if (mCurFeedBackType == POI_FEEDBACK)
		{
			gdTitle.setText(R.string.feedback_poi);
			
			String addr = this.getText(this.mAddreEditText, Tool.getString(mCurPoi.szAddr));
			mAddreEditText = (EditText)findViewById(R.id.addr_edit);
			mAddreEditText.setText(addr);
			
			String tel = this.getText(this.mTelEditText, Tool.getString(mCurPoi.szTel));
			mTelEditText = (EditText)findViewById(R.id.tel_edit);
			mTelEditText.setText(tel);
			
			mTypeSpinner = (Spinner)this.findViewById(R.id.err_type_spinner);
			// The display array chosen here must line up by position with the matching value array
			// that doUpRequest indexes.
			ArrayAdapter<CharSequence> adapter =
						ArrayAdapter.createFromResource(
					this, R.array.poi_err_type, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mTypeSpinner.setAdapter(adapter);
		}
		else if (mCurFeedBackType == ROAD_FEEDBACK)
		{
			gdTitle.setText(R.string.feedback_road);
			mTypeSpinner = (Spinner)this.findViewById(R.id.err_type_spinner);
			ArrayAdapter<CharSequence> adapter =
						ArrayAdapter.createFromResource(
					this, R.array.road_err_type, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mTypeSpinner.setAdapter(adapter);
		}
		
		// Applied after the adapter is set, since a selection needs the adapter's items to exist.
		mTypeSpinner.setSelection(errType);
		
		String name = this.getText(this.mNameEditText, Tool.getString(mCurPoi.szName));
		mNameEditText = (EditText)findViewById(R.id.name_edit);
		mNameEditText.setText(name);
		
		// The comment field has no POI source and starts empty.
		String detail = this.getText(this.mCommentEditText, "");
		mCommentEditText = (EditText)findViewById(R.id.entry_detail);
		mCommentEditText.setText(detail);
		
		Button bt = (Button)this.findViewById(R.id.up);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean cmd = true;
				// A second tap while the progress dialog is up is ignored, so at most one upload
				// is started from this screen at a time.
				if (dialog != null && dialog.isShowing()) {
					cmd = false;
				}
				// The dialog is shown only when the request was accepted. A form that fails
				// validation leaves only a toast.
				if (cmd && doUpRequest()) {
					showDialog(DLG_COMMIT);
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DLG_COMMIT:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progress_dlg);
			TextView tv = (TextView)dialog.findViewById(R.id.message);
			tv.setText(R.string.feedback_plswait);
			// Not cancelable, so back cannot close it. It goes away only through the cancel button
			// or one of the HTTP callbacks.
			dialog.setCancelable(false);
			Button bt = (Button)dialog.findViewById(R.id.button_cancel);
			bt.setVisibility(View.VISIBLE);
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismisses first and then cancels the pending request by its id. The empty
					// onHttpTaskCanceled relies on the dialog already being gone.
					dismissDialog(DLG_COMMIT);
					HTTPService.getService().cancelRequest(mUpRequestId);
				}
			});
			dlg = dialog;
			break;
		}

		return dlg;
	}
	
	/**
	 * Validates the form, builds the XML body and submits it. It returns true only when
	 * HTTPService accepted the upload. An empty comment or name, after newlines are removed, shows
	 * a toast and returns false without sending. For example, a comment of only line breaks
	 * becomes empty and is rejected.
	 */
	private boolean doUpRequest() {
		String comment = mCommentEditText.getText().toString().replaceAll("\n", "");
		if (comment.length() == 0) {
			App.getApp().showToast(Tool.getString(this, R.string.feedback_fill_notfull));
			return false;
		}

		String name = mNameEditText.getText().toString().replaceAll("\n", "");
		if (name.length() == 0) {
			App.getApp().showToast(Tool.getString(this, R.string.feedback_fill_notfull));
			return false;
		}
		
		// The position picks the entry at the same index in the value array. Position 2 sends the
		// third string of poi_err_type_value or road_err_type_value, not the label shown to the
		// user.
		int err_type_index = mTypeSpinner.getSelectedItemPosition();
		String tel = "";
		String addr = "";
		String err_type = "";
		
		// Road reports keep addr and tel as empty strings; asmUpReqData does not write them for
		// that type anyway.
		if (mCurFeedBackType == POI_FEEDBACK) {
			addr = mAddreEditText.getText().toString();
			tel = mTelEditText.getText().toString();
			err_type = getResources().getStringArray(R.array.poi_err_type_value)[err_type_index];
		} else {
			err_type = getResources().getStringArray(R.array.road_err_type_value)[err_type_index];
		}
		
		// Newlines are removed from every field before it goes into the XML.
		String xml = asmUpReqData(name, addr.replaceAll("\n", ""), tel.replaceAll("\n", ""), comment, err_type.replaceAll("\n", ""));
		Log.i("data", xml);
		// One-element array through which submitUploadRequest hands back the new request id.
		int[] uiId = new int[1];
		boolean result = HTTPService.getService().submitUploadRequest(HOST_URI, Tool.getBytes(xml), uiId, ID_LISTENER, 10);
		if (result){
			// Stored only on success, so mUpRequestId keeps its sentinel when nothing was sent.
			// onHttpRequestFinish compares incoming ids against it.
			mUpRequestId = uiId[0];
		}
		return result;
	}

	/**
	 * Writes the report as an XML document rooted at opg. The header fields activitycode,
	 * processtime and actioncode come first, then svccont and info holding the report. The element
	 * order and fixed values are written exactly as below. Any serializer exception is rethrown
	 * unchecked, so it reaches the button's click handler rather than returning a partial body.
	 */
	private String asmUpReqData(String name, String addr, String tel, String comment, String errType) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("GBK", true);
			serializer.startTag("", "opg");
			serializer.startTag("", "activitycode");
			serializer.text("0012");
			serializer.endTag("", "activitycode");
			serializer.startTag("", "processtime");
			// Formats the current time as fourteen digits, four for the year followed by two each
			// for month, day, hour, minute and second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			serializer.text(sdf.format(new Date(System.currentTimeMillis())));
			serializer.endTag("", "processtime");
			serializer.startTag("", "actioncode");
			serializer.text("0");
			serializer.endTag("", "actioncode");
			serializer.startTag("", "svccont");
			
			serializer.startTag("", "info");
			serializer.startTag("", "syscode");
			serializer.text(String.valueOf(3076));
			serializer.endTag("", "syscode");
			serializer.startTag("", "imei");
			serializer.text(App.getApp().getImei());
			serializer.endTag("", "imei");
			serializer.startTag("", "city");
			// The city text comes from the POI's admin code through getAreaCode. It is empty when
			// that code is not in the table, including the blank POI fallback's code if it matches
			// no case.
			serializer.text(getAreaCode(mCurPoi.lAdminCode));
			serializer.endTag("", "city");
			
			serializer.startTag("", "type");//0-POI 3-ROAD
			if (mCurFeedBackType == POI_FEEDBACK)
			{
				serializer.text("0");
			}
			else if (mCurFeedBackType == ROAD_FEEDBACK)
			{
				serializer.text("3");
			}
			serializer.endTag("","type");
			
			serializer.startTag("", "errtype");//feedback type
			serializer.text(errType);
			serializer.endTag("", "errtype");
			
			serializer.startTag("", "name");//poi name
			serializer.text(name);
			serializer.endTag("", "name");
			
			// Address and phone are written only for POI reports; road reports get roadlevel
			// instead.
			if (mCurFeedBackType == POI_FEEDBACK)
			{
				// An empty address is replaced by a fixed placeholder, so the address element
				// always has text; the phone is sent even when empty.
				if(addr.length() == 0)
					addr = "无";
				serializer.startTag("", "address");//poi address
				serializer.text(addr);
				serializer.endTag("", "address");
				
				serializer.startTag("", "tel");//poi tel
				serializer.text(tel);
				serializer.endTag("", "tel");
			}
			
			// Both coordinates come from the strings built in onCreate, not from the POI, so a
			// reused search result still reports the map center.
			serializer.startTag("", "x");//map center lon
			serializer.text(mCurlLon);
			serializer.endTag("", "x");
			
			serializer.startTag("", "y");//map center lat
			serializer.text(mCurlLat);
			serializer.endTag("", "y");
			
			if (mCurFeedBackType == ROAD_FEEDBACK)
			{
				serializer.startTag("", "roadlevel");//default
				serializer.text("05");
				serializer.endTag("", "roadlevel");
			}
			
			serializer.startTag("", "comment");//comment to this 
			serializer.text(comment);
			serializer.endTag("", "comment");
			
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
	public void onHttpException(Exception e, int requestId, int listenerId) {
		dismissDialog(DLG_COMMIT);
		App.getApp().showToast(Tool.getString(this, R.string.update_servererror));
	}

	@Override
	public void onHttpRequestByteReceived(int bytes, int requestId, int listenerId) {
	}

	@Override
	public void onHttpRequestFinish(byte[] rsp, int length, int requestId, int listenerId) {
		dismissDialog(DLG_COMMIT);

		Log.i("data", Tool.getString(rsp));
		if (requestId == mUpRequestId) {
			// Cleared before parsing, so a second delivery of the same id is ignored even if
			// parsing below throws.
			mUpRequestId = -1985; //no upload request pending any more
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DTDs so the response cannot pull in external entities
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// parser does not know this feature
			}
			// Entity references are left as nodes rather than expanded into the tree.
			dbf.setExpandEntityReferences(false);
  
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document document = db.parse(new ByteArrayInputStream(rsp, 0, length));
				Element root = document.getDocumentElement(); 
				
				// Reads the text of the first rsptype element. A missing element or an empty one
				// throws here and falls into the catch below.
				String rep_type = root.getElementsByTagName("rsptype").item(0).getFirstChild().getNodeValue();
				// Success is any case-insensitive spelling of ok. Any other value is treated as a
				// failure and its rspcode is logged.
				if (rep_type.equalsIgnoreCase("ok")) {
					App.getApp().showToast(Tool.getString(this, R.string.feedback_committed));
				} else {
					String err_code = root.getElementsByTagName("rspcode").item(0).getFirstChild().getNodeValue();
					App.getApp().showToast(Tool.getString(this, R.string.feedback_request_fail));
					// The error code goes to NetLogcat under this class's tag; the user sees only
					// the generic failure toast.
					NetLogcat.getIntentance().addError("DataFeedback", err_code);
				}
			} catch (Exception e) { 
				// Parse failures and missing elements show the exception's text as the toast.
				App.getApp().showToast(e.toString());
			}
		}
	}

	@Override
	public void onHttpTaskCanceled(byte[] data, int length, int requestId, int listenerId) {
	}

	@Override
	public void onHttpTimeOut(String error, int requestId, int listenerId) {
		dismissDialog(DLG_COMMIT);
		App.getApp().showToast(Tool.getString(this, R.string.update_timeout));
	}
	
	/**
	 * Maps an admin code to the text sent as city. Integer division clears the last two digits
	 * before the lookup, so every code within a block of 100 gets the same answer. For example,
	 * 440305 / 100 = 4403, times 100 is 440300, which returns "0755". Several keys share one
	 * result, and any code with no case returns an empty string.
	 */
	private String getAreaCode(int head)
	{
		String code = "";
		switch (head/100*100)
		{
		case 110000:
			code = "010";
			break;
		case 110100:
			code = "010";
			break;
		case 110200:
			code = "010";
			break;
		case 120000:
			code = "022";
			break;
		case 120100:
			code = "022";
			break;
		case 120200:
			code = "022";
			break;
		case 130100:
			code = "0311";
			break;
		case 130200:
			code = "0315";
			break;
		case 130300:
			code = "0335";
			break;
		case 130400:
			code = "0310";
			break;
		case 130500:
			code = "0319";
			break;
		case 130600:
			code = "0312";
			break;
		case 130700:
			code = "0313";
			break;
		case 130800:
			code = "0314";
			break;
		case 130900:
			code = "0317";
			break;
		case 131000:
			code = "0316";
			break;
		case 131100:
			code = "0318";
			break;
		case 140100:
			code = "0351";
			break;
		case 140200:
			code = "0352";
			break;
		case 140300:
			code = "0353";
			break;
		case 140400:
			code = "0355";
			break;
		case 140500:
			code = "0356";
			break;
		case 140600:
			code = "0349";
			break;
		case 140700:
			code = "0354";
			break;
		case 140800:
			code = "0359";
			break;
		case 140900:
			code = "0350";
			break;
		case 141000:
			code = "0357";
			break;
		case 141100:
			code = "0358";
			break;
		case 150100:
			code = "0471";
			break;
		case 150200:
			code = "0472";
			break;
		case 150300:
			code = "0473";
			break;
		case 150400:
			code = "0476";
			break;
		case 150500:
			code = "0475";
			break;
		case 150600:
			code = "0477";
			break;
		case 150700:
			code = "0470";
			break;
		case 150800:
			code = "0478";
			break;
		case 150900:
			code = "0474";
			break;
		case 152200:
			code = "0482";
			break;
		case 152500:
			code = "0479";
			break;
		case 152900:
			code = "0483";
			break;
		case 210100:
			code = "024";
			break;
		case 210200:
			code = "0411";
			break;
		case 210300:
			code = "0412";
			break;
		case 210400:
			code = "0413";
			break;
		case 210500:
			code = "0414";
			break;
		case 210600:
			code = "0415";
			break;
		case 210700:
			code = "0416";
			break;
		case 210800:
			code = "0417";
			break;
		case 210900:
			code = "0418";
			break;
		case 211000:
			code = "0419";
			break;
		case 211100:
			code = "0427";
			break;
		case 211200:
			code = "0410";
			break;
		case 211300:
			code = "0421";
			break;
		case 211400:
			code = "0429";
			break;
		case 220100:
			code = "0431";
			break;
		case 220200:
			code = "0432";
			break;
		case 220300:
			code = "0434";
			break;
		case 220400:
			code = "0437";
			break;
		case 220500:
			code = "0435";
			break;
		case 220600:
			code = "0439";
			break;
		case 220700:
			code = "0438";
			break;
		case 220800:
			code = "0436";
			break;
		case 222400:
			code = "0433";
			break;
		case 230100:
			code = "0451";
			break;
		case 230200:
			code = "0452";
			break;
		case 230300:
			code = "0467";
			break;
		case 230400:
			code = "0468";
			break;
		case 230500:
			code = "0469";
			break;
		case 230600:
			code = "0459";
			break;
		case 230700:
			code = "0458";
			break;
		case 230800:
			code = "0454";
			break;
		case 230900:
			code = "0464";
			break;
		case 231000:
			code = "0453";
			break;
		case 231100:
			code = "0456";
			break;
		case 231200:
			code = "0455";
			break;
		case 232700:
			code = "0457";
			break;
		case 310000:
			code = "021";
			break;
		case 310100:
			code = "021";
			break;
		case 310200:
			code = "021";
			break;
		case 320100:
			code = "025";
			break;
		case 320200:
			code = "0510";
			break;
		case 320300:
			code = "0516";
			break;
		case 320400:
			code = "0519";
			break;
		case 320500:
			code = "0512";
			break;
		case 320600:
			code = "0513";
			break;
		case 320700:
			code = "0518";
			break;
		case 320800:
			code = "0517";
			break;
		case 320900:
			code = "0515";
			break;
		case 321000:
			code = "0514";
			break;
		case 321100:
			code = "0511";
			break;
		case 321200:
			code = "0523";
			break;
		case 321300:
			code = "0527";
			break;
		case 330100:
			code = "0571";
			break;
		case 330200:
			code = "0574";
			break;
		case 330300:
			code = "0577";
			break;
		case 330400:
			code = "0573";
			break;
		case 330500:
			code = "0572";
			break;
		case 330600:
			code = "0575";
			break;
		case 330700:
			code = "0579";
			break;
		case 330800:
			code = "0570";
			break;
		case 330900:
			code = "0580";
			break;
		case 331000:
			code = "0576";
			break;
		case 331100:
			code = "0578";
			break;
		case 340100:
			code = "0551";
			break;
		case 340200:
			code = "0553";
			break;
		case 340300:
			code = "0552";
			break;
		case 340400:
			code = "0554";
			break;
		case 340500:
			code = "0555";
			break;
		case 340600:
			code = "0561";
			break;
		case 340700:
			code = "0562";
			break;
		case 340800:
			code = "0556";
			break;
		case 341000:
			code = "0559";
			break;
		case 341100:
			code = "0550";
			break;
		case 341200:
			code = "0558";
			break;
		case 341300:
			code = "0557";
			break;
		case 341400:
			code = "0565";
			break;
		case 341500:
			code = "0564";
			break;
		case 341600:
			code = "0558";
			break;
		case 341700:
			code = "0566";
			break;
		case 341800:
			code = "0563";
			break;
		case 350100:
			code = "0591";
			break;
		case 350200:
			code = "0592";
			break;
		case 350300:
			code = "0594";
			break;
		case 350400:
			code = "0598";
			break;
		case 350500:
			code = "0595";
			break;
		case 350600:
			code = "0596";
			break;
		case 350700:
			code = "0599";
			break;
		case 350800:
			code = "0597";
			break;
		case 350900:
			code = "0593";
			break;
		case 360100:
			code = "0791";
			break;
		case 360200:
			code = "0798";
			break;
		case 360300:
			code = "0799";
			break;
		case 360400:
			code = "0792";
			break;
		case 360500:
			code = "0790";
			break;
		case 360600:
			code = "0701";
			break;
		case 360700:
			code = "0797";
			break;
		case 360800:
			code = "0796";
			break;
		case 360900:
			code = "0795";
			break;
		case 361000:
			code = "0794";
			break;
		case 361100:
			code = "0793";
			break;
		case 370100:
			code = "0531";
			break;
		case 370200:
			code = "0532";
			break;
		case 370300:
			code = "0533";
			break;
		case 370400:
			code = "0632";
			break;
		case 370500:
			code = "0546";
			break;
		case 370600:
			code = "0535";
			break;
		case 370700:
			code = "0536";
			break;
		case 370800:
			code = "0537";
			break;
		case 370900:
			code = "0538";
			break;
		case 371000:
			code = "0631";
			break;
		case 371100:
			code = "0633";
			break;
		case 371200:
			code = "0634";
			break;
		case 371300:
			code = "0539";
			break;
		case 371400:
			code = "0534";
			break;
		case 371500:
			code = "0635";
			break;
		case 371600:
			code = "0543";
			break;
		case 371700:
			code = "0530";
			break;
		case 410100:
			code = "0371";
			break;
		case 410200:
			code = "0378";
			break;
		case 410300:
			code = "0379";
			break;
		case 410400:
			code = "0375";
			break;
		case 410500:
			code = "0372";
			break;
		case 410600:
			code = "0392";
			break;
		case 410700:
			code = "0373";
			break;
		case 410800:
			code = "0391";
			break;
		case 410900:
			code = "0393";
			break;
		case 411000:
			code = "0374";
			break;
		case 411100:
			code = "0395";
			break;
		case 411200:
			code = "0398";
			break;
		case 411300:
			code = "0377";
			break;
		case 411400:
			code = "0370";
			break;
		case 411500:
			code = "0376";
			break;
		case 411600:
			code = "0394";
			break;
		case 411700:
			code = "0396";
			break;
		case 411800:
			code = "0391";
			break;
		case 420100:
			code = "027";
			break;
		case 420200:
			code = "0714";
			break;
		case 420300:
			code = "0719";
			break;
		case 420500:
			code = "0717";
			break;
		case 420600:
			code = "0710";
			break;
		case 420700:
			code = "0711";
			break;
		case 420800:
			code = "0724";
			break;
		case 420900:
			code = "0712";
			break;
		case 421000:
			code = "0716";
			break;
		case 421100:
			code = "0713";
			break;
		case 421200:
			code = "0715";
			break;
		case 421300:
			code = "0722";
			break;
		case 422800:
			code = "0718";
			break;
		case 429100:
			code = "0728";
			break;
		case 429200:
			code = "0728";
			break;
		case 429300:
			code = "0728";
			break;
		case 429400:
			code = "0719";
			break;
		case 430100:
			code = "0731";
			break;
		case 430200:
			code = "0733";
			break;
		case 430300:
			code = "0732";
			break;
		case 430400:
			code = "0734";
			break;
		case 430500:
			code = "0739";
			break;
		case 430600:
			code = "0730";
			break;
		case 430700:
			code = "0736";
			break;
		case 430800:
			code = "0744";
			break;
		case 430900:
			code = "0737";
			break;
		case 431000:
			code = "0735";
			break;
		case 431100:
			code = "0746";
			break;
		case 431200:
			code = "0745";
			break;
		case 431300:
			code = "0738";
			break;
		case 433100:
			code = "0743";
			break;
		case 440100:
			code = "020";
			break;
		case 440200:
			code = "0751";
			break;
		case 440300:
			code = "0755";
			break;
		case 440400:
			code = "0756";
			break;
		case 440500:
			code = "0754";
			break;
		case 440600:
			code = "0757";
			break;
		case 440700:
			code = "0750";
			break;
		case 440800:
			code = "0759";
			break;
		case 440900:
			code = "0668";
			break;
		case 441200:
			code = "0758";
			break;
		case 441300:
			code = "0752";
			break;
		case 441400:
			code = "0753";
			break;
		case 441500:
			code = "0660";
			break;
		case 441600:
			code = "0762";
			break;
		case 441700:
			code = "0662";
			break;
		case 441800:
			code = "0763";
			break;
		case 441900:
			code = "0769";
			break;
		case 442000:
			code = "0760";
			break;
		case 445100:
			code = "0768";
			break;
		case 445200:
			code = "0663";
			break;
		case 445300:
			code = "0766";
			break;
		case 450100:
			code = "0771";
			break;
		case 450200:
			code = "0772";
			break;
		case 450300:
			code = "0773";
			break;
		case 450400:
			code = "0774";
			break;
		case 450500:
			code = "0779";
			break;
		case 450600:
			code = "0770";
			break;
		case 450700:
			code = "0777";
			break;
		case 450800:
			code = "0755";
			break;
		case 450900:
			code = "0775";
			break;
		case 451000:
			code = "0776";
			break;
		case 451100:
			code = "0774";
			break;
		case 451200:
			code = "0778";
			break;
		case 451300:
			code = "0772";
			break;
		case 451400:
			code = "0771";
			break;
		case 460100:
			code = "0898";
			break;
		case 460200:
			code = "0899";
			break;
		case 460300:
			code = "0898";
			break;
		case 460400:
			code = "0898";
			break;
		case 460500:
			code = "0898";
			break;
		case 460600:
			code = "0898";
			break;
		case 460700:
			code = "0898";
			break;
		case 460800:
			code = "0898";
			break;
		case 460900:
			code = "0898";
			break;
		case 461000:
			code = "0898";
			break;
		case 461100:
			code = "0898";
			break;
		case 461200:
			code = "0898";
			break;
		case 461300:
			code = "0898";
			break;
		case 461400:
			code = "0898";
			break;
		case 461500:
			code = "0898";
			break;
		case 461600:
			code = "0898";
			break;
		case 461700:
			code = "0898";
			break;
		case 461800:
			code = "0898";
			break;
		case 461900:
			code = "0898";
			break;
		case 462000:
			code = "0898";
			break;
		case 462100:
			code = "0898";
			break;
		case 500000:
			code = "023";
			break;
		case 500100:
			code = "023";
			break;
		case 500200:
			code = "023";
			break;
		case 510100:
			code = "028";
			break;
		case 510300:
			code = "0813";
			break;
		case 510400:
			code = "0812";
			break;
		case 510500:
			code = "0830";
			break;
		case 510600:
			code = "0838";
			break;
		case 510700:
			code = "0816";
			break;
		case 510800:
			code = "0839";
			break;
		case 510900:
			code = "0825";
			break;
		case 511000:
			code = "0832";
			break;
		case 511100:
			code = "0833";
			break;
		case 511300:
			code = "0817";
			break;
		case 511400:
			code = "0833";
			break;
		case 511500:
			code = "0831";
			break;
		case 511600:
			code = "0826";
			break;
		case 511700:
			code = "0818";
			break;
		case 511800:
			code = "0835";
			break;
		case 511900:
			code = "0827";
			break;
		case 512000:
			code = "0832";
			break;
		case 513200:
			code = "0837";
			break;
		case 513300:
			code = "0836";
			break;
		case 513400:
			code = "0834";
			break;
		case 520100:
			code = "0851";
			break;
		case 520200:
			code = "0858";
			break;
		case 520300:
			code = "0852";
			break;
		case 520400:
			code = "0853";
			break;
		case 522200:
			code = "0856";
			break;
		case 522300:
			code = "0859";
			break;
		case 522400:
			code = "0857";
			break;
		case 522600:
			code = "0855";
			break;
		case 522700:
			code = "0854";
			break;
		case 530100:
			code = "0871";
			break;
		case 530300:
			code = "0874";
			break;
		case 530400:
			code = "0877";
			break;
		case 530500:
			code = "0875";
			break;
		case 530600:
			code = "0870";
			break;
		case 530700:
			code = "0888";
			break;
		case 530800:
			code = "0879";
			break;
		case 530900:
			code = "0883";
			break;
		case 532300:
			code = "0878";
			break;
		case 532500:
			code = "0873";
			break;
		case 532600:
			code = "0876";
			break;
		case 532800:
			code = "0691";
			break;
		case 532900:
			code = "0872";
			break;
		case 533100:
			code = "0692";
			break;
		case 533300:
			code = "0886";
			break;
		case 533400:
			code = "0887";
			break;
		case 540100:
			code = "0891";
			break;
		case 542100:
			code = "0895";
			break;
		case 542200:
			code = "0893";
			break;
		case 542300:
			code = "0892";
			break;
		case 542400:
			code = "0896";
			break;
		case 542500:
			code = "0897";
			break;
		case 542600:
			code = "0894";
			break;
		case 610100:
			code = "029";
			break;
		case 610200:
			code = "0919";
			break;
		case 610300:
			code = "0917";
			break;
		case 610400:
			code = "0910";
			break;
		case 610500:
			code = "0913";
			break;
		case 610600:
			code = "0911";
			break;
		case 610700:
			code = "0916";
			break;
		case 610800:
			code = "0912";
			break;
		case 610900:
			code = "0915";
			break;
		case 611000:
			code = "0914";
			break;
		case 620100:
			code = "0931";
			break;
		case 620200:
			code = "0937";
			break;
		case 620300:
			code = "0935";
			break;
		case 620400:
			code = "0943";
			break;
		case 620500:
			code = "0938";
			break;
		case 620600:
			code = "0935";
			break;
		case 620700:
			code = "0936";
			break;
		case 620800:
			code = "0933";
			break;
		case 620900:
			code = "0937";
			break;
		case 621000:
			code = "0934";
			break;
		case 621100:
			code = "0932";
			break;
		case 621200:
			code = "0935";
			break;
		case 622900:
			code = "0930";
			break;
		case 623000:
			code = "0941";
			break;
		case 630100:
			code = "0971";
			break;
		case 632100:
			code = "0972";
			break;
		case 632200:
			code = "0970";
			break;
		case 632300:
			code = "0973";
			break;
		case 632500:
			code = "0974";
			break;
		case 632600:
			code = "0975";
			break;
		case 632700:
			code = "0976";
			break;
		case 632800:
			code = "0977";
			break;
		case 640100:
			code = "0951";
			break;
		case 640200:
			code = "0952";
			break;
		case 640300:
			code = "0953";
			break;
		case 640400:
			code = "0954";
			break;
		case 640500:
			code = "0953";
			break;
		case 650100:
			code = "0991";
			break;
		case 650200:
			code = "0990";
			break;
		case 652100:
			code = "0995";
			break;
		case 652200:
			code = "0902";
			break;
		case 652300:
			code = "0994";
			break;
		case 652700:
			code = "0909";
			break;
		case 652800:
			code = "0996";
			break;
		case 652900:
			code = "0997";
			break;
		case 653000:
			code = "0908";
			break;
		case 653100:
			code = "0998";
			break;
		case 653200:
			code = "0903";
			break;
		case 654000:
			code = "0999";
			break;
		case 654200:
			code = "0901";
			break;
		case 654300:
			code = "0906";
			break;
		case 659100:
			code = "0993";
			break;
		case 810000:
			code = "00852";
			break;
		case 820000:
			code = "00853";
			break;
		// Unknown codes give an empty string rather than null, so asmUpReqData can always write
		// the city text.
		default:
			code = "";
			break;
		}
		return code;
	}

	
}
