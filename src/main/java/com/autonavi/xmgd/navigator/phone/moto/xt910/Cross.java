/*
 * Runs a keyword search with PoiSearchResult.requestSearchByCross inside the area whose admin code
 * the PoiSearchResult singleton holds, and opens the results screen when the search returns.
 * onCreate loads past keywords from shared preferences into the auto-complete adapter; init then
 * wires the area label, the area and search buttons and the keyword field, and this activity is
 * registered as the search listener. A search shows a non-cancelable progress dialog. onFinish,
 * called through IProgressListener, dismisses it, stores the POI array, and either shows a toast
 * that nothing was found or hands a configured adapter to SearchResult. The area button
 * round-trips through CitySelect and rereads the admin code on RESULT_OK.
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
import com.autonavi.xmgd.controls.POIExpandableListAdapter;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.IProgressListener;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.POI;

import java.util.ArrayList;

public class Cross extends GDActivity implements IProgressListener{
	/**
	 * onActivityResult checks this request code to recognise the CitySelect result.
	 */
	private static final int REQUEST_CODE = 14;
	private GDTitle title;
	private AutoCompleteTextView actv;
	private TextView tvarea;
	private ImageButton btnarea;
	private ImageButton btnsearch;
	private String strarea = " ";
	private ArrayAdapter<String> adapter;
	
	/**
	 * Next slot to write in the keyword history; it is kept in Global.cache_Statu under PREF_CROSS
	 * and wraps back to 0 after 50.
	 */
	private int pref_statu;
	private final String PREF_CROSS = "CACHE_CROSS";
	/**
	 * Past keywords with the latest insert first; this list backs the drop-down adapter.
	 */
	private ArrayList<String> autoCache = new ArrayList<String>();
	private int size;
	
	private final int DIALOG_LOAD = 1;
	private Dialog loadProgress;
	
	/**
	 * Zero or less means no area is available, and onSearchClick then refuses to search.
	 */
	private int admincode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.instance != null) {
			setContentView(R.layout.search);
			// Must run before init, which hands the adapter built here to the keyword field.
			fillAutoCache();
			init();
			// Registered so that onFinish receives the search result; onDestroy clears it again.
			PoiSearchResult.getIntentance().setSeachListener(this);
		}
	}
	
	private void init() {
		PoiController pController = new PoiController();
		
		strarea = Tool.getString(this, R.string.text_defaultarea);
		admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
		// The area text is the province name followed by the city name; without a positive code
		// the default area text stays and a no-map-data toast appears.
		if (admincode > 0){
			strarea = pController.getProvinceName(admincode) + pController.getCityName(admincode);
		}
		else
			App.getApp().showToast(R.string.text_nomapdata);
		
		title = (GDTitle)findViewById(R.id.title_search);
		title.setText(R.string.title_name_cross);	
		
		tvarea = (TextView)findViewById(R.id.text_area);
		tvarea.setText(strarea);
		
		btnarea = (ImageButton)findViewById(R.id.btn_area);
		btnarea.setBackgroundResource(R.drawable.cityselect_button);
		btnarea.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onAreaClick();
			}
		});
		
		btnsearch = (ImageButton)findViewById(R.id.btn_search);
		btnsearch.setBackgroundResource(R.drawable.search_button);
		btnsearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onSearchClick();
			}
		});
		
		// actv is still null on the first call, so the field starts empty; a later call would keep
		// whatever was typed.
		String oldInput = "";
		if (actv != null)
			oldInput =  actv.getText().toString();

		actv = (AutoCompleteTextView) findViewById(R.id.edit_keyword);
		
		actv.setAdapter(adapter);
		actv.setText(oldInput);
		actv.setHint(R.string.hint_cross);
		actv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				actv.showDropDown();
			}
		});
		
		actv.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		actv.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent arg2) {
				// The keyboard search action runs the same path as tapping the search button.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					btnsearch.performClick();
					return true;
				}
				else 
					return false;
			}
		});
		
		actv.setFocusable(true);
		actv.requestFocus();	
	}
	
	private void fillAutoCache(){
		Global.cache_Cross = getSharedPreferences(PREF_CROSS, 0);
		pref_statu = Global.cache_Statu.getInt(PREF_CROSS, 0);
		
		size = Global.cache_Cross.getAll().size();
		// Keys are read from the oldest (pref_statu, wrapping to 0) to the newest and each is
		// inserted at the front, so the newest text is shown first.
		for (int i = 0; i < size; i++)
			autoCache.add(0, (String)Global.cache_Cross.getAll().get(String.valueOf((pref_statu + i) % size)));
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoCache);
	}
	
	private boolean isTextReinput(String text){
		if (autoCache != null){
			int size = autoCache.size();
			for (int i = 0; i < size; i++){
				if (autoCache.get(i).equalsIgnoreCase(text))
					return true;
			}
			return false;
		}
		return false;
	}
	
	private void onAreaClick(){
		startActivityForResult(new Intent(this, CitySelect.class), REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			PoiController pController = new PoiController();
			admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
			strarea = pController.getProvinceName(admincode) + pController.getCityName(admincode);
			tvarea.setText(strarea);
		}
	}
	
	private void onSearchClick(){
		if (admincode <= 0){
			App.getApp().showToast(R.string.text_nomapdata);
			return;
		}
		
		// Search results restart at the first item.
		PoiSearchResult.getIntentance().setCurrentItemPosition(0);
		
		// Line breaks are stripped so that pasted text forms a single keyword.
		String text = actv.getText().toString().replaceAll("\n", "");
		
		if (text.length() == 0){
			App.getApp().showToast(R.string.hint_cross);
			return;
		}
		
		// A keyword is stored only if no cached entry matches it, ignoring case. Slots run from 0
		// to 50: at pref_statu 50 the text goes to slot 50 and the counter becomes 51, and the
		// next new keyword resets the counter to 0 and overwrites slot 0.
		if (!(text.equalsIgnoreCase("") || isTextReinput(text))){
			if (pref_statu > 50)
				pref_statu = 0;

			Global.cache_Cross.edit().putString(String.valueOf(pref_statu), text).commit();
			pref_statu = pref_statu + 1;
			Global.cache_Statu.edit().putInt(PREF_CROSS, pref_statu).commit();
			
			// The in-memory list and the adapter are refreshed so the new keyword shows in the
			// drop-down straight away.
			autoCache.add(0, text);
			
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoCache);
			actv.setAdapter(adapter);
		}
		
		// 非中文系统语言时，关键字转换成全角后再搜索
		String keyword = "";
		if (App.getApp().getSystemLanguage() != 1){
			keyword = Tool.ToSBC(text);
			
			// A true return means the search started and the progress dialog waits for onFinish;
			// false shows the searching toast instead.
			if (PoiSearchResult.getIntentance().requestSearchByCross(keyword))
				showDialog(DIALOG_LOAD);
			else
				App.getApp().showToast(R.string.text_searching);
		}
		else{
			keyword = text;
			if (PoiSearchResult.getIntentance().requestSearchByCross(keyword))
				showDialog(DIALOG_LOAD);
			else
				App.getApp().showToast(R.string.text_searching);	
		}
	}
	
	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {

		case DIALOG_LOAD:
		    loadProgress = new Dialog(this);
	        loadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        loadProgress.setContentView(R.layout.progress_dlg);
	        ((TextView) loadProgress.findViewById(R.id.message))
	        .setText(R.string.dialog_message_searching);
	        // Not cancelable, so it closes only through dismissDialog in onFinish.
	        loadProgress.setCancelable(false);
			dialog = loadProgress;
			break;
			
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Any exception from clearing the listener is ignored, so onDestroy still returns
		// normally.
		try {
			PoiSearchResult.getIntentance().setSeachListener(null);
		}
		catch (Exception e) {};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens SearchPoi explicitly and closes this screen, instead of returning to
			// whatever activity lies below.
			startActivity(new Intent(this, SearchPoi.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Bundle bundle = new Bundle();
		// Adds an empty Bundle keyed by Cross.class to the object passed up from the superclass.
		UiActivity.UiObject uiObject = (UiActivity.UiObject) super.onRetainNonConfigurationInstance();
		return uiObject.addObject(Cross.class, bundle);
	}

	@Override
	public void onWillStart() {
		
	}

	@Override
	public void onProgressUpdate(int progress) {
		
	}

	@Override
	public void onFinish(Object object) {
		dismissDialog(DIALOG_LOAD);
		
		// Anything other than a POI array is stored as null, which then counts as no result.
		if (object instanceof POI[])
			PoiSearchResult.getIntentance().setResult((POI[])object);
		else
			PoiSearchResult.getIntentance().setResult(null);
		
		if (PoiSearchResult.getIntentance().getResult() == null ||
				PoiSearchResult.getIntentance().getResult().length == 0)
			App.getApp().showToast(R.string.toast_nodata);
		else{
			// The adapter carries the class to return to, a sort index and the title id. It is
			// handed to SearchResult through the singleton before this screen finishes.
			POIExpandableListAdapter adapter = new POIExpandableListAdapter();
			adapter.setBackClass(this.getClass().getName());
			adapter.setsortIndex(1);
			adapter.setTitleNameId(R.string.title_name_cross);
			
			PoiSearchResult.getIntentance().setAdapter(adapter);
			// Next activity
			Intent intent = new Intent(this, SearchResult.class);
			startActivity(intent);
			finish();
		}
	}
}
