/*
 * Shows a keyword search screen with a title, the current search area as province plus city name,
 * an area button, a search button and an auto-complete text field. The area comes from the admin
 * code held by the PoiSearchResult singleton. The area button opens CitySelect for a result, and a
 * successful return re-reads that code and refreshes the label. Both the search button and the
 * keyboard's search action run onSearchClick, which runs a keyword search whose hits go to
 * SearchResult, and back returns to SearchPoi.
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
import com.autonavi.xmgd.middleware.utility.Tool;

public class KeyWord extends GDActivity implements IProgressListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 未初始化/初始化失败后, 不显示其他画面
        if (App.instance == null) {
            return;
        }

        setContentView(R.layout.search);

        init();

        PoiSearchResult.getIntentance().setSeachListener(this);
	}
	
	/**
	 * Must run after setContentView because every view is looked up by id; the admin code is read
	 * first so the area label is right when shown.
	 */
	void init(){
		PoiController poiMgr = new PoiController();
    	admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
    	strarea = poiMgr.getProvinceName(admincode) + poiMgr.getCityName(admincode);
    	title = (GDTitle) findViewById(R.id.title_search);
		title.setText(R.string.title_name_keyword);
		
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

    	// If init has already run on this instance, the old text is copied into the newly found
    	// view; on the first call the field is null, so the text starts empty.
    	String last = "";
    	if(actvedittext != null){
    		last = actvedittext.getText().toString();
    	}
    	
    	actvedittext = (AutoCompleteTextView) findViewById(R.id.edit_keyword);
    	
    	actvedittext.setAdapter(adapter);
    	
    	actvedittext.setText(last);
    	actvedittext.setHint(R.string.hint_keyword);
    	actvedittext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actvedittext.showDropDown();
			}
		});
    	
    	actvedittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    	actvedittext.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Routes the keyboard search key through the search button so both paths share
				// onSearchClick; other actions return false and keep default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btnsearch.performClick();
					return true;
				}
				return false;
			}
    	});
    	
    	actvedittext.setFocusable(true);
    	actvedittext.requestFocus();
	}
	
	private void onAreaClick() {
		Intent intent = new Intent(KeyWord.this, CitySelect.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return refreshes the area; the Intent data is ignored, so the new area
		// is whatever PoiSearchResult holds at this point.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
			PoiController poiMgr = new PoiController();
	    	admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
	    	strarea = poiMgr.getProvinceName(admincode) + poiMgr.getCityName(admincode);
	    	tvarea.setText(strarea);
		}
	}

	private void onSearchClick() {
		// Newlines are stripped before the empty check, so input made only of line breaks counts
		// as empty and shows the hint as a toast.
		String keyword = actvedittext.getText().toString().replaceAll("\n", "");
		
		if(keyword.length() == 0){
			App.getApp().showToast(R.string.hint_keyword);
			return;
		}
		
		if (PoiSearchResult.getIntentance().requestSearchByKeyword(Tool.ToSBC(keyword))) {
			showDialog(1);
		} else {
			App.getApp().showToast(R.string.text_searching);
		}
	}

	@Override
	public void onWillStart() {
	}

	@Override
	public void onProgressUpdate(int progresInPercent) {
	}

	@Override
	public void onFinish(Object result) {
		dismissDialog(1);
		PoiSearchResult.getIntentance().listResult(this, result, R.string.title_name_keyword);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PoiSearchResult.getIntentance().setSeachListener(null);
	}

	@Override
	protected Dialog onCreateDialog(int id){
		loadProgress = new Dialog(this);
		loadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadProgress.setContentView(R.layout.progress_dlg);
		TextView tv = (TextView)loadProgress.findViewById(R.id.message);
		tv.setText(R.string.dialog_message_searching);
		loadProgress.setCancelable(false);
		
		return loadProgress;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false; 
		// Back starts SearchPoi and finishes this activity instead of popping the stack; other
		// keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, SearchPoi.class);
	        this.startActivity(intent);
	        this.finish();
	        ret = true;
        }
		else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
        // Adds an empty Bundle keyed by KeyWord.class to what the superclass retains, so the cast
        // requires the superclass to return a UiActivity.UiObject.
        Bundle bd = new Bundle();
		UiActivity.UiObject obj = (UiActivity.UiObject) super.onRetainNonConfigurationInstance();
		return obj.addObject(KeyWord.class, bd);
	}

	//GD基础控件
	private GDTitle title;//标题栏
    
	private ArrayAdapter<String> adapter;
	private Dialog loadProgress;
	
	//地区范围
	private TextView tvarea;
	private ImageButton btnarea;
	private String strarea=" ";
	private ImageButton btnsearch;
	private AutoCompleteTextView actvedittext;
	private static final int REQUEST_CODE = 12;
	int admincode=0;
	
}
