/*
 * Runs the online POI keyword search screen: it takes a keyword and a search city, hands them to a
 * NetPoiDataLoaderHandler, and shows the paged results in a pageable expandable list with a
 * "loaded/total" counter in the title. The handler and the typed text outlive the screen: finish
 * and onDestroy store them in the PoiSearchResult singleton's bundle, and onCreate takes them back
 * whenever status is nonzero. Past keywords are kept in a SharedPreferences ring of at most 51
 * slots and offered, newest first, as autocomplete suggestions. The activity registers itself and
 * the list as observers of the handler, and the handler calls dataLoaded after each page.
 */
package com.autonavi.xmgd.networkapp;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.controls.POIExpandableListAdapter;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.CitySelect;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchPoi;
import com.meltadex.mek.POI;

import java.util.ArrayList;

/**
 * 在线搜索
 */
public class NetPoiActivity extends GDActivity implements
		IDataLoaderHandler.IDataLoadedCallback<POI> {

	// 监听ID，用于在HTTPService中区分不同Activity的监听请求
	private static final int ID_LISTENER = 1213;

	// 主要在poiresult的返回状态属性
	public static int status = 1;

	// 用于缓存的参数
	private final String PREF_NETPOI = "CACHE_NETPOI";

	// currentStatu
	private int pref_statu;

	// 选择城市的请求码
	private static final int REQUEST_CODE = 0;

	// 界面控件
	private GDTitle title; // 标题
	/**
	 * Title's left view, showing "loaded/total" such as "10/35".
	 */
	private TextView totalNum; // 总信息数
	private ImageButton btnSearch;
	private ImageButton btnCity;
	private AutoCompleteTextView actv;
	/**
	 * Suggestion adapter over autoCache; rebuilt whenever a new keyword is added.
	 */
	private ArrayAdapter<String> adapter; // 自动推荐文本框数据适配

	/**
	 * Registered as a second observer of mHandler in init, so it is told about each loaded page
	 * too.
	 */
	private GDPageableListView<POI> lView; // 数据列表
	private POIExpandableListAdapter mAdapter;
	private TextView textArea;

	// 数据变量
	private String mTelArea; // 区域编码

	/**
	 * Either restored from the saved bundle or created fresh in onCreate; its listener ID is
	 * always ID_LISTENER.
	 */
	private NetPoiDataLoaderHandler mHandler; // 数据管理
	/**
	 * Saved scroll position from PoiSearchResult; init clamps it to the group count.
	 */
	private int ItemPosition = 0;

	// 自动推荐缓存
	private ArrayList<String> autoCache = new ArrayList<String>();

	/**
	 * Admin code of the search city; zero or less means no map data and blocks searching.
	 */
	private int admincode = 0;
	// 城市名称
	private String strarea = "";

	// 当前输入的查询文本框内容
	private String strActv = "";
	/**
	 * Number of cached keywords found by fillAutoCache.
	 */
	private int size;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When App.instance is null the method returns right after super.onCreate, before any
		// layout or handler is set up.
		super.onCreate(savedInstanceState);

		// 检查程序是否正常终止.
		if (App.instance == null)
			return;

		setContentView(R.layout.net_poi_query);

		// 是否是从poi详细信息界面跳转回来的
		if (status != 0) {
			// Restore path: the bundle written by finish or onDestroy holds the serialized handler
			// and the last typed text.
			Bundle bundle = PoiSearchResult.getIntentance().getBundle();
			mHandler = (NetPoiDataLoaderHandler) bundle
					.getSerializable("mHandler");
			// The handler's observer list was cleared of this activity when the previous screen
			// went away, so it must be registered again before any result arrives.
			mHandler.registerObserver(this);
			HTTPService.getService().registerListener(mHandler, ID_LISTENER);
			strActv = bundle.getString("strActv");
		} else {
			// 列表初始化参数
			GDPageableListView.InitParam();
			// 初始化变量
			mHandler = new NetPoiDataLoaderHandler(ID_LISTENER);
			// Fresh path: the list's static state is reset and a new handler is bound to the HTTP
			// service under ID_LISTENER.
			mHandler.registerObserver(this);
			HTTPService.getService().registerListener(mHandler, ID_LISTENER);
			status = 1;
		}
		// 加载搜索缓存
		fillAutoCache();
		// 初始化界面和控件
		init();

	}

	/**
	 * Saves the same bundle as finish; whichever runs later overwrites the bundle left by the
	 * other.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Both observers are removed first so the stored handler keeps no reference to this
			// destroyed activity or its list.
			mHandler.removeObserver(lView);
			mHandler.removeObserver(this);
			// 释放Service中的ID_Listener引用
			HTTPService.getService().unregisterListener(mHandler);
			// 跳转到详细poi信息界面之前把这些参数保存一下
			Bundle b = new Bundle();
			b.putSerializable("mHandler", mHandler);
			// actv is read here; if init never ran, the exception is swallowed and no bundle is
			// saved.
			strActv = actv.getText().toString();
			b.putString("strActv", strActv);
			PoiSearchResult.getIntentance().setBundle(b);
		} catch (Exception e) {
		}

	}

	/**
	 * 功能描述：初始化所有界面控件
	 **/
	private void init() {
		// 标题
		title = (GDTitle) findViewById(R.id.title_netpoi);
		title.setText(R.string.title_netpoi);

		// 初始化适配器
		mAdapter = new POIExpandableListAdapter();
		mAdapter.setActivityName(this.getClass().getName());
		mAdapter.setContext(this);
		// Seeds the list with results already held by PoiSearchResult, which is how a restored
		// screen shows its old results without a new request.
		mAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());
		// 数据列表
		lView = (GDPageableListView) findViewById(R.id.list_netpoi);
		lView.setDataLoaderHandler(mHandler);
		lView.setAdapter(mAdapter);
		lView.setFastScrollEnabled(true);
		// Clamp example: with 5 groups and a saved position of 7, the selection becomes 4.
		int count = mAdapter.getGroupCount();
		ItemPosition = PoiSearchResult.getIntentance().getCurrentItemPosition();
		lView.setSelection(ItemPosition >= count ? count - 1 : ItemPosition);
		// Both indicator bounds are measured from the screen width minus resource offsets, so the
		// expand arrow sits near the right edge.
		lView.setIndicatorBounds(
				App.getApp().getScreenSize()[0]
						- getResources().getInteger(
								R.integer.indicatorbounds_left),
				App.getApp().getScreenSize()[0]
						- getResources().getInteger(
								R.integer.indicatorbounds_right));
		// Registered after setDataLoaderHandler so the list gets every dataLoaded callback as
		// well.
		mHandler.registerObserver(lView);

		// 总信息数
		totalNum = title.getLeftView();
		totalNum.setVisibility(View.VISIBLE);
		totalNum.setBackgroundDrawable(new BitmapDrawable(Tool.loadImage(this,
				R.drawable.search_num)));
		if (PoiSearchResult.getIntentance().getResult() != null) {
			int currentAmount = PoiSearchResult.getIntentance().getResult().length;
			int totalAmount = mHandler.getMaxItems();
			// A total of 0, or one smaller than what is loaded, shows loaded/loaded; e.g. 10
			// results with total 0 show "10/10", with total 35 show "10/35".
			if (totalAmount == 0 || totalAmount < currentAmount) {
				totalNum.setText(currentAmount + "/" + currentAmount);
			} else {
				totalNum.setText(currentAmount + "/" + totalAmount);
			}

		} else {
			totalNum.setText("0" + "/" + "0");
		}
		// 查询
		btnSearch = (ImageButton) findViewById(R.id.btn_query_keyword);
		btnSearch.setBackgroundResource(R.drawable.search_button);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSearch();
			}
		});

		// 搜索城市
		btnCity = (ImageButton) findViewById(R.id.btn_query_city);
		btnCity.setBackgroundResource(R.drawable.cityselect_button);
		btnCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAdmin();
			}
		});

		// 查询条件
		actv = (AutoCompleteTextView) findViewById(R.id.actv_key_word);
		// 输入文本推荐
		actv.setAdapter(adapter);
		actv.setHint(R.string.hint_netpoi);
		// Restores the text saved before the screen was left; empty on a fresh start.
		actv.setText(strActv);
		actv.setFocusable(true);
		actv.requestFocus();
		actv.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// 设置监听事件
		actv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actv.showDropDown();
			}
		});
		// 软键盘上做搜素操作
		actv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Routes the keyboard's search key through the same onSearch path as the
					// button.
					btnSearch.performClick();
					return true;
				}
				return false;
			}
		});

		// 屏蔽软键盘
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(actv.getWindowToken(), 0);

		// 行政区域
		textArea = (TextView) findViewById(R.id.text_netpoi_city);
		// 默认城市名称
		PoiController poiControl = new PoiController();
		// Fallback city name, used when no admin code is available.
		strarea = Tool.getString(NetPoiActivity.this,
				R.string.text_defaultarea);
		// 地图城市名和id
		admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
		// A positive admin code names the area as province plus city; otherwise the user is told
		// there is no map data and searching is refused later.
		if (admincode > 0) {
			strarea = poiControl.getProvinceName(admincode)
					+ poiControl.getCityName(admincode);
		} else {
			App.getApp().showToast(R.string.text_nomapdata);
		}

		// The handler sends this decimal string as the city element of the request.
		mTelArea = admincode + "";
		textArea.setText(strarea);
	}

	/**
	 * 功能描述：搜索条件注册
	 **/
	private void onSearch() {
		// Checks run in order: no map data, a request already in flight, then an empty keyword;
		// each one shows a toast and stops the search.
		if (admincode <= 0) {
			App.getApp().showToast(R.string.text_nomapdata);
			return;
		}
		if (mHandler.isLoading()) {
			App.getApp().showToast(R.string.text_netdownloading);
			return;
		}

		String strkey = actv.getText().toString();
		if (strkey == null || strkey.length() == 0) {
			App.getApp().showToast(R.string.hint_netpoi);
			return;
		}
		// 判断用户又没有重复输入
		if (!strkey.equalsIgnoreCase("") && !isTextReinput(strkey)) {
			// Ring buffer of preference keys "0" to "50": after slot 50 is written pref_statu
			// becomes 51, so the next write wraps to "0" and overwrites the oldest entry.
			if (pref_statu > 50) {
				pref_statu = 0;
			}
			// The keyword goes in the current slot, then the advanced slot index is stored so
			// fillAutoCache knows where the oldest entry is.
			Global.cache_NetPoi.edit().putString(pref_statu + "", strkey)
					.commit();
			pref_statu++;
			Global.cache_Statu.edit().putInt(PREF_NETPOI, pref_statu).commit();
			// 输入文本推荐，添加新的推荐文本
			autoCache.add(0, strkey);
			// 重新设置adapter
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, autoCache);
			actv.setAdapter(adapter);
		}

		// 隐藏软键盘
		((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(actv.getWindowToken(), 0);
		// 不显示自动推荐结果
		actv.dismissDropDown();

		// 设置查询的条件
		mHandler.setSearchParm(strkey, mTelArea);
		// 因为Adapter中数据源不支持实时更新，所以每次重新搜索时先设置一个空的PoiArray
		mAdapter.setPoiArray(null);
		// The shared result array is cleared as well, so a later restore does not show results
		// from the previous keyword.
		PoiSearchResult.getIntentance().setResult(null);
		mAdapter.notifyDataSetChanged();
		// 先把之前加载到缓存的数据全部清除
		mHandler.removeAll();
		// 再去更新数据源
		lView.getValues();
	}

	// 加载搜索缓存内容
	private void fillAutoCache() {
		// Must run before init, because init attaches the adapter built here.
		Global.cache_NetPoi = getSharedPreferences(PREF_NETPOI, 0);
		pref_statu = Global.cache_Statu.getInt(PREF_NETPOI, 0);
		size = Global.cache_NetPoi.getAll().size();
		// Reads slots from the oldest (pref_statu) forward and inserts each at the front, so the
		// newest ends up first; e.g. 3 slots with pref_statu 1 are read 1, 2, 0 and listed as [0,
		// 2, 1].
		for (int i = 0; i < size; i++) {
			autoCache.add(0, (String) Global.cache_NetPoi.getAll().get((pref_statu + i) % size + ""));
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, autoCache);
	}

	/**
	 * Case-insensitive duplicate check against the suggestions, so "Bank" and "bank" are stored
	 * only once.
	 */
	private boolean isTextReinput(String text) {
		boolean result = false;
		if (autoCache != null) {
			int size = autoCache.size();
			for (int i = 0; i < size; i++) {
				if (autoCache.get(i).equalsIgnoreCase(text)) {
					result = true;
					break;
				}
			}
		} else {
			return false;
		}
		return result;
	}

	/**
	 * 功能描述：搜索IDataLoadedCallback接口，数据加载完毕更新界面
	 * 
	 * @param result
	 * @param isSuccess
	 **/
	public void dataLoaded(ArrayList<POI> result, boolean isSuccess) {
		// isSuccess = true页面数据返回 isSuccess = false中的result为null
		// isSuccess = true 但接口result为空，说明“查询结果为空”
		int totalAmount = mHandler.getMaxItems();
		// getMaxItems already falls back to the loaded count when the server total is zero, so
		// this only matters when both are zero.
		int currentAmount = mHandler.getCurItems();
		if (totalAmount == 0 && currentAmount > 0) {
			totalAmount = currentAmount;
		}
		totalNum.setText(currentAmount + "/" + totalAmount);
		// A successful reply with nothing in it, such as a server error code parsed to an empty
		// list, shows the no-data toast and leaves the list unchanged.
		if (totalAmount == 0 && isSuccess) {
			App.getApp().showToast(R.string.toast_nodata);
			return;
		}

		// The adapter gets the whole accumulated array from PoiSearchResult, not just the page
		// passed in result.
		mAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());
		mAdapter.notifyDataSetChanged();
	}

	/** 选择城市 */

	private void showAdmin() {
		// The chosen city is read back from PoiSearchResult in onActivityResult, not from the
		// returned Intent.
		Intent itent = new Intent(NetPoiActivity.this, CitySelect.class);
		startActivityForResult(itent, REQUEST_CODE);
	}

	/**
	 * 功能描述：接收按键事件
	 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the keyword search screen instead of returning to whatever came
		// before.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 清除操作新增的HttpService不需要的listener引用
			HTTPService.getService().unregisterListener(mHandler);
			startActivity(new Intent(this, SearchPoi.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能描述：接收返回事件
	 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			PoiController poiControl = new PoiController();
			// The new admin code also goes into mTelArea, so the next search uses the chosen city.
			admincode = PoiSearchResult.getIntentance().getSearchAdminCode();
			mTelArea = admincode + "";
			strarea = poiControl.getProvinceName(admincode)
					+ poiControl.getCityName(admincode);
			textArea.setText(strarea);
		}
	}

	@Override
	public void finish() {
		try {
			mHandler.removeObserver(lView);
			mHandler.removeObserver(this);
			// 释放Service中的ID_Listener引用
			HTTPService.getService().unregisterListener(mHandler);
			// 跳转到详细poi信息界面之前把这些参数保存一下
			Bundle b = new Bundle();
			b.putSerializable("mHandler", mHandler);
			strActv = actv.getText().toString();
			b.putString("strActv", strActv);
			PoiSearchResult.getIntentance().setBundle(b);
		} catch (Exception e) {
		}
		// super.finish runs even if saving the bundle failed, because the exception is swallowed
		// above.
		super.finish();
	}

}
