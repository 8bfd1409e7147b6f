/*
 * Keyword search for points of interest within the selected area, with an autocomplete list fed
 * from a rolling history kept in SharedPreferences. The area comes from the admin code held by the
 * PoiSearchResult singleton; CitySelect is launched to change it, and the code is read again on
 * return. A search stores new keywords in the history, starts an asynchronous search on
 * PoiSearchResult with this activity as progress listener, and shows a dialog the user cannot
 * close. onFinish stores the POI array, sets up a result adapter and hands off to SearchResult, or
 * shows a toast when nothing was found.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class GeneralSearch extends GDActivity implements IProgressListener {
	/**
	 * Request code for CitySelect; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE = 15;// 选择城市返回码
	private ArrayAdapter<String> adapter;
	private AutoCompleteTextView actv;
	private String strarea = " ";
	/**
	 * Newest entry first; the same list backs the dropdown adapter.
	 */
	private ArrayList<String> autoCache = new ArrayList<String>();// 缓存词条
	private final String PREF_GENERAL = "CACHE_GENERAL";// 缓存名
	/**
	 * Key under which the next keyword is stored in CACHE_GENERAL, persisted in
	 * Global.cache_Statu; it wraps back to 0 after 50.
	 */
	private int pref_statu;// 缓存当前状态
	private int size;
	/**
	 * Stays 0 or below while no map data is available, and onSearchClick refuses to search in that
	 * case.
	 */
	private int admincode = 0;

	private ImageButton btnsearch, btnarea;
	private GDTitle title;
	private TextView tvarea;
	private Dialog loadProgress;
	private final int DIALOG_LOAD = 1;// 加载对话框ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 当App未启动, 返回
		if (null == App.instance) {
			return;
		}

		// fillAutoCache must run before init, because init attaches the adapter it creates.
		this.setContentView(R.layout.search);
		fillAutoCache();
		init();

		// 设置搜索结果监听器
		PoiSearchResult.getIntentance().setSeachListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		PoiController poiCtrl = new PoiController();
		strarea = Tool.getString(this,R.string.text_defaultarea);
		admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
		// The area label is the province name followed by the city name for the admin code.
		if (admincode > 0) {			
			strarea = poiCtrl.getProvinceName(admincode)
					+ poiCtrl.getCityName(admincode);
		} else {
			// 没有地图数据
			App.getApp().showToast(R.string.text_nomapdata);
		}
		title = (GDTitle) findViewById(R.id.title_search);
		title.setText(R.string.title_name_generalsearch);

		tvarea = (TextView) findViewById(R.id.text_area);
		tvarea.setText(strarea);

		btnarea = (ImageButton) findViewById(R.id.btn_area);
		btnarea.setBackgroundResource(R.drawable.cityselect_button);
		btnarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAreaClick();
			}
		});

		btnsearch = (ImageButton) findViewById(R.id.btn_search);
		btnsearch.setBackgroundResource(R.drawable.search_button);
		btnsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchClick();
			}
		});
		// actv is null on the first call, so the field starts empty; otherwise its text carries
		// over into the new view.
		String strtext = "";
		if (null != actv) {
			strtext = actv.getText().toString();
		}
		actv = (AutoCompleteTextView) findViewById(R.id.edit_keyword);
		actv.setAdapter(adapter);
		actv.setText(strtext);
		actv.setHint(R.string.hint_generalsearch);
		actv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actv.showDropDown();
			}
		});
		actv.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard's search action is routed through the search button's click handler, so
		// both paths behave the same.
		actv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean bRet = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btnsearch.performClick();
					bRet = true;
				}
				return bRet;
			}
		});
		
		// 设置焦点
		actv.setFocusable(true);
		actv.requestFocus();
		
	}

	/**
	 * 装载词条数据
	 */
	private void fillAutoCache() {
		Global.cache_General = this.getSharedPreferences(PREF_GENERAL,
				Activity.MODE_PRIVATE);
		pref_statu = Global.cache_Statu.getInt(PREF_GENERAL, 0);
		size = Global.cache_General.getAll().size();

		for (int i = 0; i < size; i++) {
			// Keys are read from the oldest (pref_statu, wrapping to 0) to the newest, each
			// inserted at the front, so the newest keyword ends up first in the list.
			autoCache.add(0, (String) Global.cache_General.getAll().get(""
					+ (pref_statu + i) % size));

		}

		adapter = new ArrayAdapter<String>(GeneralSearch.this,
				android.R.layout.simple_dropdown_item_1line, autoCache);

	}

	/**
	 * 词条是否已在缓存中
	 * 
	 * @param strtext
	 *            要检查的词条
	 */
	private boolean isTextReinput(String strtext) {
		boolean bRet = false;
		if (null != autoCache) {
			int size = autoCache.size();
			for (int i = 0; i < size; i++) {
				// The comparison ignores case, so Bank and bank count as the same entry.
				if (autoCache.get(i).equalsIgnoreCase(strtext)) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	/**
	 * 改变区域
	 */
	private void onAreaClick() {

		Intent intent = new Intent(GeneralSearch.this, CitySelect.class);
		this.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				PoiController poiCtrl = new PoiController();
				// The new area is read back from PoiSearchResult rather than from the returned
				// Intent.
				admincode = PoiSearchResult.getIntentance()
						.getSearchAdminCode();
				strarea = poiCtrl.getProvinceName(admincode)
						+ poiCtrl.getCityName(admincode);
				tvarea.setText(strarea);
			}
		}
	}

	/**
	 * 搜索
	 */
	private void onSearchClick() {
		if (admincode <= 0) {
			// 没有地图数据
			App.getApp().showToast(R.string.text_nomapdata);
			return;
		}
		// Every new search starts the result list at its first item.
		PoiSearchResult.getIntentance().setCurrentItemPosition(0);
		String keyword = actv.getText().toString();
		keyword = keyword.replaceAll("\n", "");

		if (0 == keyword.length()) {
			App.getApp().showToast(R.string.hint_generalsearch);
		} else {
			if (!keyword.equalsIgnoreCase("") && !isTextReinput(keyword)) {
				// Wrap example: with pref_statu at 50 the keyword goes to key 50 and the counter
				// becomes 51; the next new keyword sees 51, resets to 0 and overwrites key 0, so
				// at most 51 keys exist.
				if (pref_statu > 50) {
					pref_statu = 0;
				}
				Global.cache_General.edit().putString(pref_statu + "", keyword)
						.commit();
				pref_statu++;
				Global.cache_Statu.edit().putInt(PREF_GENERAL, pref_statu)
						.commit();
				// A fresh adapter over the updated list is set so that the dropdown includes the
				// new entry.
				autoCache.add(0, keyword);
				adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_dropdown_item_1line, autoCache);
				actv.setAdapter(adapter);
			}

			// Language code 1 runs a plain keyword search; any other code converts the keyword to
			// full-width characters with ToSBC and runs a mixed search. A false return shows the
			// text_searching toast and no dialog.
			if (App.getApp().getSystemLanguage() == 1) {
				if (PoiSearchResult.getIntentance().requestSearchByKeyword(
						keyword)) {
					// 显示搜索对话框
					showDialog(DIALOG_LOAD);
				} else {
					App.getApp().showToast(R.string.text_searching);
				}
			} else {
				String sbcKeyword = Tool.ToSBC(keyword);// 全角
				if (PoiSearchResult.getIntentance().requestMixedSearch(
						sbcKeyword)) {
					// 显示搜索对话框
					showDialog(DIALOG_LOAD);
				} else {
					App.getApp().showToast(R.string.text_searching);
				}
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOAD:
			// 加载对话框
			loadProgress = new Dialog(this);
			dialog = loadProgress;
			loadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadProgress.setContentView(R.layout.progress_dlg);
			((TextView) loadProgress.findViewById(R.id.message))
					.setText(R.string.dialog_message_searching);
			// The user cannot close it; it stays until onFinish dismisses it.
			loadProgress.setCancelable(false);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onWillStart() {

	}

	@Override
	public void onProgressUpdate(int progresInPercent) {
	}

	@Override
	public void onFinish(Object result) {
		// 关闭搜索对话框
		dismissDialog(DIALOG_LOAD);
		
		// Anything that is not a POI array is stored as null, which leads to the no-data branch
		// below.
		if (result instanceof POI[]) {
			PoiSearchResult.getIntentance().setResult((POI[])result);
		} else {
			PoiSearchResult.getIntentance().setResult(null);
		}
		if (null == PoiSearchResult.getIntentance().getResult()
				|| 0 == PoiSearchResult.getIntentance().getResult().length) {
			App.getApp().showToast(R.string.toast_nodata);
			return;
		}

		// The adapter records this class name as the back target and uses sort index 1 before the
		// hand-off to SearchResult, after which this activity finishes.
		POIExpandableListAdapter adapter = new POIExpandableListAdapter();
		adapter.setBackClass(this.getClass().getName());
		adapter.setsortIndex(1);
		adapter.setTitleNameId(R.string.title_name_generalsearch);
		PoiSearchResult.getIntentance().setAdapter(adapter);
		this.startActivity(new Intent(this, SearchResult.class));
		this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listener so search results no longer reach this finished activity; any
		// exception is ignored.
		try {
			// 取消搜索监听
			PoiSearchResult.getIntentance().setSeachListener(null);
		} catch (final Exception e) {

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always returns to SearchPoi and consumes the key.
			this.startActivity(new Intent(this, SearchPoi.class));
			this.finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Stores an empty bundle under this class, so no state of this screen is carried across
		// configuration changes.
		Bundle bundle = new Bundle();
		return ((UiActivity.UiObject) super.onRetainNonConfigurationInstance())
				.addObject(GeneralSearch.class, bundle);

	}
}
