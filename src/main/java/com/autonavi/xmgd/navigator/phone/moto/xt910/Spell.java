/*
 * Screen for searching by spelled keyword within an administrative area. init reads the area code
 * from PoiSearchResult, shows its province and city names, and wires the area, search and keyboard
 * search actions. The area button opens CitySelect for a result, and a successful return re-reads
 * the area from PoiSearchResult. Search runs a spell search with a waiting dialog when the keyword
 * is not empty and hands the hits to SearchResult, and Back returns to SearchPoi.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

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
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.IProgressListener;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.ui.UiActivity;

public class Spell extends GDActivity implements IProgressListener {
	/** 标题栏 */
	private GDTitle title;
	/** actvieEditText */
	private AutoCompleteTextView actvedittext;
	/** 适配器 */
	private ArrayAdapter<String> adapter;
	/** loading对话框 */
	private Dialog loadProgress;
	/** 区域标注栏 */
	private TextView tvarea;
	/** 区域选择选择按钮 */
	private ImageButton btnarea;
	/** 搜索按钮 */
	private ImageButton btnsearch;
	/** 要显示的区域信息 */
	private String strarea = " ";
	/** 行政区划信息 */
	private int admincode = 0;
	/** 发送给城市区域活动的请求码 */
	private final static int REQUEST_CODE = 11;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (App.instance == null) {
			return;
		}

		setContentView(R.layout.search);
		init();
		PoiSearchResult.getIntentance().setSeachListener(this);
	}

	private void init() {
		PoiController pController = new PoiController();
		// 行政区信息
		admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
		// The shown area is the province name followed directly by the city name for the same
		// admin code.
		strarea = pController.getProvinceName(admincode)
				+ pController.getCityName(admincode);

		// 标题
		title = (GDTitle) findViewById(R.id.title_search);
		title.setText(R.string.title_name_spell);

		// 显示所选区域
		tvarea = (TextView) findViewById(R.id.text_area);
		tvarea.setText(strarea);

		// 城市选择大图标
		btnarea = (ImageButton) findViewById(R.id.btn_area);
		btnarea.setBackgroundResource(R.drawable.cityselect_button);
		btnarea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAreaClick();
			}
		});

		// 搜索按钮
		btnsearch = (ImageButton) findViewById(R.id.btn_search);
		btnsearch.setBackgroundResource(R.drawable.search_button);
		btnsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick();
			}
		});

		// On the first init actvedittext is still null, so the field starts as an empty string;
		// any earlier text is carried over only if init runs again.
		String stredit = "";
		if (actvedittext != null) {
			stredit = actvedittext.getText().toString();
		}
		actvedittext = (AutoCompleteTextView) findViewById(R.id.edit_keyword);
		actvedittext.setAdapter(adapter);
		actvedittext.setText(stredit);
		actvedittext.setHint(R.string.hint_spell);
		actvedittext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actvedittext.showDropDown();
			}
		});
		actvedittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		actvedittext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 如果是搜索的消息点击就搜索
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// The keyboard's search action goes through the search button, so both
							// paths share the empty-keyword check.
							btnsearch.performClick();
							return true;
						}
						return false;
					}
				});
		actvedittext.setFocusable(true);
		actvedittext.requestFocus();
	}

	/**
	 * 区域选择处理函数，用于切换到区域选择界面
	 */
	private void onAreaClick() {
		Intent intent = new Intent(this, CitySelect.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the admin code again from PoiSearchResult instead of from the returned intent, so
		// the label shows whatever value the singleton holds after an OK result.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			PoiController pController = new PoiController();
			admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
			strarea = pController.getProvinceName(admincode)
					+ pController.getCityName(admincode);
			tvarea.setText(strarea);
		}
	}

	/**
	 * 搜索按钮事件处理函数
	 */
	private void onSearchClick() {
		// Only newline characters are removed, so a keyword made only of spaces still counts as
		// non-empty and opens the dialog.
		if (actvedittext.getText().toString().replaceAll("\n", "").length() == 0) {
			App.getApp().showToast(R.string.hint_spell);
		} else if (PoiSearchResult.getIntentance().requestSearchBySpell(
				actvedittext.getText().toString().replaceAll("\n", ""))) {
			// 显示搜索中对话框
			showDialog(1);
		} else {
			App.getApp().showToast(R.string.text_searching);
		}
	}

	public void onWillStart() {
	}

	public void onProgressUpdate(int progresInPercent) {
	}

	public void onFinish(Object result) {
		dismissDialog(1);
		PoiSearchResult.getIntentance().listResult(this, result, R.string.title_name_spell);
	}

	public void onDestroy() {
		super.onDestroy();
		PoiSearchResult.getIntentance().setSeachListener(null);
	}

	/**
	 * Ignores nID and always builds the searching dialog; it cannot be cancelled with Back.
	 */
	protected Dialog onCreateDialog(int nID) {
		// 显示请稍等
		loadProgress = new Dialog(this);
		loadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadProgress.setContentView(R.layout.progress_dlg);
		TextView txt = (TextView) loadProgress.findViewById(R.id.message);
		txt.setText(R.string.dialog_message_searching);
		loadProgress.setCancelable(false);
		return loadProgress;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always opens SearchPoi before finishing, rather than going back through the
			// activity stack.
			Intent intent = new Intent(Spell.this, SearchPoi.class);
			startActivity(intent);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public Object onRetainNonConfigurationInstance() {
		Bundle bd = new Bundle();
		// Stores an empty bundle under this class, so no screen state is carried across a
		// configuration change.
		return ((UiActivity.UiObject) super.onRetainNonConfigurationInstance())
				.addObject(Spell.class, bd);
	}

}
