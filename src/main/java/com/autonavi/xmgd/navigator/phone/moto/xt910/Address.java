/*
 * Door-address search screen. The user picks an area, types an address and starts a search through
 * the PoiSearchResult singleton, which reports back through onFinish because onCreate registers
 * this activity as its listener. Typed keywords are kept in shared preferences as a ring of at
 * most 51 numbered entries, with the write cursor stored separately in Global.cache_Statu, and
 * shown again as dropdown suggestions. A successful search stores the results and an
 * expandable-list adapter in PoiSearchResult, then opens SearchResult; Back returns to SearchPoi.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.controls.POIExpandableListAdapter;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.IProgressListener;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.POI;

import java.util.ArrayList;

public class Address extends GDActivity implements IProgressListener {
	/**
	 * Request code for the CitySelect launch; onActivityResult refreshes the area only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE = 13;
	private AutoCompleteTextView actv;
	private ArrayAdapter<String> adapter;
	private GDTitle title;
	private ImageButton btnarea, btnsearch;
	private TextView tvarea;
	private String strarea = "";
	private Dialog loadProgress;
	private final String PREF_ADDRESS = "CACHE_ADDRESS";
	private int size, pref_statu; //缓存大小,游标
	/**
	 * Newest-first suggestion list backing the dropdown; onSearchClick prepends to it and rebuilds
	 * the adapter.
	 */
	private ArrayList<String> autoCache = new ArrayList<String>();
	private int admincode = 0;//区划代码
	private final int DIALOG_LOAD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an App instance onCreate stops here, so no layout, suggestion cache or search
		// listener is set up.
		if (App.instance == null) {
			return;
		}
		setContentView(R.layout.search);
		// fillAutoCache must run before init, because init hands the adapter it builds to the text
		// field.
		fillAutoCache();
		init();
		PoiSearchResult.getIntentance().setSeachListener(this);
	}

	private void init() {
		PoiController pc = new PoiController();
		strarea = Tool.getString(this, R.string.text_defaultarea);
		// init area
		admincode = PoiSearchResult.getIntentance().getSearchAdminCode();

		// A positive admin code yields a province plus city label; otherwise the default area text
		// stays and a no-map-data toast is shown.
		if (admincode > 0) {
			strarea = (pc.getProvinceName(admincode) + pc.getCityName(admincode));
		} else {
			App.getApp().showToast(R.string.text_nomapdata);
		}
		// settitle
		title = (GDTitle) findViewById(R.id.title_search);
		title.setText(R.string.title_name_address);
		// area text
		tvarea = (TextView) findViewById(R.id.text_area);
		tvarea.setText(strarea);
		// area select
		btnarea = (ImageButton) findViewById(R.id.btn_area);
		btnarea.setBackgroundResource(R.drawable.cityselect_button);
		btnarea.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				onAreaClick();
			}
		});
		// search
		btnsearch = (ImageButton) findViewById(R.id.btn_search);
		btnsearch.setBackgroundResource(R.drawable.search_button);
		btnsearch.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				onSearchClick();
			}

		});
		
		// keyword edit
		String temp ;
		if(actv != null)
		{
			temp = actv.getText().toString();
		}
		else
		{
			temp = "";
		}
		
		actv = (AutoCompleteTextView) findViewById(R.id.edit_keyword);
		actv.setAdapter(adapter);
		actv.setText(temp);
		actv.setHint(R.string.hint_dooraddress);
		
		actv.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				actv.showDropDown();
			}
		});

		actv.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		actv.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btnsearch.performClick();
					return true;
				}
				return false;
			}
		});
		actv.setFocusable(true);
		actv.requestFocus();
	}

	private void fillAutoCache() {
		Global.cache_DoorAddress = this.getSharedPreferences(
				PREF_ADDRESS, Activity.MODE_PRIVATE);
		// The write cursor is read from Global.cache_Statu, which must already be set, and
		// defaults to 0 when nothing was saved.
		pref_statu = Global.cache_Statu.getInt(PREF_ADDRESS, 0);
		size = Global.cache_DoorAddress.getAll().size();
		// Entries are read from the oldest key (pref_statu, wrapping to 0) to the newest, each
		// inserted at the front, so the newest entry comes first.
		for (int i = 0; i < size; i++) {
			autoCache.add(0, (String) Global.cache_DoorAddress.getAll().get(
					String.valueOf((pref_statu + i) % size)));
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, autoCache);
	}
	
	/**
	 * Case-insensitive linear check, so "Road" and "road" count as the same suggestion and are
	 * saved only once.
	 */
	private boolean isTextReinput(String text)
	{
		if(autoCache != null)
		{
			int len = autoCache.size();
			for(int i = 0; i < len; i++)
			{
				if(autoCache.get(i).equalsIgnoreCase(text))
					return true;
			}
			return false;
		}
		else
		return false;
	}

	private void onAreaClick() {
		Intent citySelect = new Intent(this, CitySelect.class);
		startActivityForResult(citySelect, REQUEST_CODE);
	}

	/**
	 * On a confirmed city pick, the admin code is read again from PoiSearchResult, not from the
	 * returned intent, and the area label is rebuilt from it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				PoiController pc = new PoiController();
				admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
				strarea = pc.getProvinceName(admincode) + pc.getCityName(admincode);
				tvarea.setText(strarea);
			}
		}
	}

	private void onSearchClick() {
		if (admincode <= 0) {
			App.getApp().showToast(R.string.text_nomapdata);
		} else {
			// The result cursor is reset to the first item before every attempt, even if the
			// keyword later proves empty.
			PoiSearchResult.getIntentance().setCurrentItemPosition(0);
			String keyword = actv.getText().toString();
			// Line breaks are stripped first, so input made only of newlines counts as empty.
			keyword = keyword.replaceAll("\n", "");
			// 非空验证
			if (keyword.length() == 0) {
				App.getApp().showToast(R.string.hint_dooraddress);
			} else {
				if(!keyword.equalsIgnoreCase("") && !isTextReinput(keyword) )
				{
					// The cursor wraps once it passes 50. After key "50" is written the cursor
					// becomes 51, so the next new keyword resets it and overwrites key "0". At
					// most 51 slots are used.
					if(pref_statu > 50) pref_statu = 0;
					Global.cache_DoorAddress.edit().putString(String.valueOf(pref_statu), keyword).commit();
					pref_statu++;
					Global.cache_Statu.edit().putInt(PREF_ADDRESS, pref_statu).commit();
					autoCache.add(0 ,keyword);
					adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line,
							autoCache);
					actv.setAdapter(adapter);
				}
				// For any system language value other than 1, the keyword passes through
				// Tool.ToSBC before the request; for 1 it is sent as typed.
				if (App.getApp().getSystemLanguage() != 1) {
					String strtemp = Tool.ToSBC(keyword);
					if (PoiSearchResult.getIntentance().requestSearchByAddress(
							strtemp)) {
						// A true return means the request started, so the non-cancelable progress
						// dialog stays up until onFinish dismisses it; false shows the searching
						// toast instead.
						showDialog(DIALOG_LOAD);
					} else {
						App.getApp().showToast(R.string.text_searching);
					}
				} else {
					if (PoiSearchResult.getIntentance().requestSearchByAddress(
							keyword)) {
						showDialog(DIALOG_LOAD);
					} else {
						App.getApp().showToast(R.string.text_searching);
					}
				}
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOAD:
			loadProgress = new Dialog(this);
			loadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadProgress.setContentView(R.layout.progress_dlg);
			TextView msg = (TextView) loadProgress.findViewById(R.id.message);
			msg.setText(R.string.dialog_message_searching);
			loadProgress.setCancelable(false);
			return loadProgress;
		default:
			return null;
		}
	}

	@Override
	public void onDestroy() {
		// 解除注册的监听器
		super.onDestroy();
		try { 
			PoiSearchResult.getIntentance().setSeachListener(null);
		} catch (Exception e) {
		}
	}

	// 覆写手机Back事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back explicitly opens SearchPoi and finishes this screen instead of returning through
		// the task stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, SearchPoi.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 线程接口
	public void onWillStart() {
	}

	public void onProgressUpdate(int percent) {
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle data = new Bundle();
		UiActivity.UiObject o = (UiActivity.UiObject) super.onRetainNonConfigurationInstance();
		return o.addObject(Address.class, data);
	}

	/**
	 * Called by PoiSearchResult when a search completes; any parameter that is not a POI array is
	 * stored as a null result.
	 */
	public void onFinish(Object param) {
		dismissDialog(DIALOG_LOAD);

		if (param instanceof POI[]) {
			PoiSearchResult.getIntentance().setResult((POI[]) param);
		} else {
			PoiSearchResult.getIntentance().setResult(null);
		}
		POI[] pResult = PoiSearchResult.getIntentance().getResult();
		// A null or empty result only shows the no-data toast and keeps this screen open for
		// another search.
		if (pResult == null || pResult.length == 0) {
			App.getApp().showToast(R.string.toast_nodata);
		} else {
			POIExpandableListAdapter adapter = new POIExpandableListAdapter();
			adapter.setBackClass(getClass().getName());
			adapter.setsortIndex(1);
			adapter.setTitleNameId(R.string.title_name_address);
			PoiSearchResult.getIntentance().setAdapter(adapter);

			Intent intent = new Intent(this, SearchResult.class);
			startActivity(intent);
			finish();
		}
	}
}
