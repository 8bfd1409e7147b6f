/*
 * Runs the nearby-search screen: it takes a keyword, one of four fixed ranges and the current map
 * center, and passes them to a NetAroundDataLoaderHandler that sends the search and reports each
 * page back through dataLoaded. On finish or destroy, the handler, the chosen range index and the
 * typed text go into the PoiSearchResult singleton's bundle. onCreate reads them back whenever the
 * static status is nonzero, so a reopened screen keeps earlier results. Typed keywords are saved
 * in SharedPreferences under numbered keys and offered as autocomplete suggestions, and the title
 * counter shows loaded/total results.
 */
package com.autonavi.xmgd.networkapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.controls.POIExpandableListAdapter;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchPoi;
import com.meltadex.mek.POI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 周边搜索窗口
 */
public class NetAroundActivity extends GDActivity implements IDataLoaderHandler.IDataLoadedCallback<POI>{
	
	/**
	 * A value of 0 makes the next onCreate build a new handler and reset paging; any other value
	 * restores the handler from the PoiSearchResult bundle. A fresh start sets it back to 1, and
	 * nothing in this class sets it to 0.
	 */
	public static int status = 1;
	private AutoCompleteTextView actv;

	private static final int ID_LISTENER = 1215;			// 网络搜索listener ID
	private String[] mDistanceItems;				// 距离名列表
	private int mSelDistanceItem;					// 选择的距离为下标
	private String mSearchDistance;					// 搜索的距离
	private String mSearchlLon;						// 搜索的经度
	private String mSearchlLat;						// 搜索的纬度
	private NetAroundDataLoaderHandler mHandler;	// 网络搜索句柄
	private POIExpandableListAdapter mAdapter;		// 结果列表适配器
	private GDPageableListView<POI> lView;			// 结果列表视图
	private ImageButton btnSearch;							// 搜索圆形按钮
    private Button btnDis;								//	距离按钮
	/**
	 * Maps each distance label to the range text sent in the request; onCreate fills it from the
	 * first four labels of around_distance.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private int ItemPosition = 0;
	private ArrayAdapter<String> adapter;       //自动补全adapter
    private TextView textArea;                  // 地图区域
    private TextView totalNum;         //记录数显示
    /**
     * Number of saved keywords found when fillAutoCache ran; it is also the modulus for reading
     * the numbered keys back in order.
     */
    private int size;           //AutoCompleteTextView的新的history容量
    private final String PREF_NETAROUND="CACHE_NETAROUND";        //SharePreferences的自定义参数
    /**
     * Key of the next keyword slot to write, stored in Global.cache_Statu under PREF_NETAROUND;
     * onSearch wraps it to 0 once it passes 50, so keys run from 0 to 50.
     */
    private int pref_statu;         //此Activity的SharedPreferences状态存储
    private ArrayList<String> autoCache=new ArrayList<String>();        //存储过的记录
    
    /**
     * A value of 0 or less means no map data at the map center, and onSearch then refuses to
     * search.
     */
    private int admincode=0;																	//地图中心点的行政区编码
    private String strarea="";
    private String strActv="";
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(App.instance == null) return;
		setContentView(R.layout.net_around_query);
		mDistanceItems = getResources().getStringArray(R.array.around_distance);
		
		// Restore path: both the observer and the HTTP listener were removed when state was saved,
		// so both are registered again here.
		if(status != 0){
			Bundle _bundle = PoiSearchResult.getIntentance().getBundle();
			mHandler = (NetAroundDataLoaderHandler)_bundle.getSerializable(
						"mHandler");
			mSelDistanceItem = _bundle.getInt("mSelDistanceItem");
			mHandler.registerObserver(this);
			HTTPService.getService().registerListener(mHandler,ID_LISTENER);
			strActv = _bundle.getString("strActv");
		}else{
			//重新初始化分页参数
			GDPageableListView.InitParam();
			mHandler = new NetAroundDataLoaderHandler(ID_LISTENER);
			mHandler.registerObserver(this);
			HTTPService.getService().registerListener(mHandler,ID_LISTENER);
			mSelDistanceItem = 0;
			status = 1;
		}
		
		// Labels and values pair by position: index 0 sends "1000", 1 sends "5000", 2 sends
		// "10000" and 3 sends "2000000"; the string array must hold at least four entries.
		int i = 0;
		map.put(mDistanceItems[i++], "1000");
		map.put(mDistanceItems[i++], "5000");
		map.put(mDistanceItems[i++], "10000");
		map.put(mDistanceItems[i++], "2000000");
		
		// Must run before init, because init attaches the adapter that fillAutoCache builds to the
		// text field.
		fillAutoCache();
        init();
        return;
	}
	
	@Override
	public void onDestroy() {
		// Saves the same state as finish. Any exception, such as a NullPointerException after
		// onCreate returned early with fields still null, is swallowed.
		super.onDestroy();
		try{
			mHandler.removeObserver(lView);
			mHandler.removeObserver(this);
			HTTPService.getService().unregisterListener(mHandler);
			Bundle _bundle = new Bundle();
			_bundle.putSerializable("mHandler", mHandler);
			_bundle.putSerializable("mSelDistanceItem", mSelDistanceItem);
			strActv = actv.getText().toString();
			_bundle.putString("strActv", strActv);
			PoiSearchResult.getIntentance().setBundle(_bundle);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Builds the view from whatever PoiSearchResult already holds, so a restored screen shows old
	 * results before any new search.
	 */
	private void init() {
		GDTitle title = (GDTitle)this.findViewById(R.id.title_netpoi);
        title.setText(R.string.title_netaround);
		
		mAdapter = new POIExpandableListAdapter();
		mAdapter.setActivityName(this.getClass().getName());
        mAdapter.setContext(this);
		mAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());

		lView = (GDPageableListView<POI>)findViewById(R.id.list_netpoi);
		lView.setDataLoaderHandler(mHandler);
        lView.setAdapter(mAdapter);
        lView.setFastScrollEnabled(true);
        // Restores the saved scroll position, clamped to the last group: with 10 groups and a
        // saved position of 12, the selection becomes 9.
        int count = mAdapter.getGroupCount();
			ItemPosition = PoiSearchResult.getIntentance().getCurrentItemPosition();
			lView.setSelection(ItemPosition >= count?count-1:ItemPosition);

        // 设置展开/收缩按钮位置
        lView.setIndicatorBounds(App.getApp().getScreenSize()[0]
                                      - getResources().getInteger(R.integer.indicatorbounds_left), 
                                 App.getApp().getScreenSize()[0] 
                                      - getResources().getInteger(R.integer.indicatorbounds_right));

		// Registered after this activity, so each update calls dataLoaded here first and the list
		// second.
		mHandler.registerObserver(lView);
		totalNum = title.getLeftView();
        totalNum.setVisibility(TextView.VISIBLE);
        totalNum.setBackgroundDrawable(new BitmapDrawable(Tool.loadImage(this, R.drawable.search_num)));

        if(PoiSearchResult.getIntentance().getResult() != null){
            int nCurItems = PoiSearchResult.getIntentance().getResult().length;
            int nMaxItems = mHandler.getMaxItems();

            // The counter falls back to cur/cur when the total is unknown or too small: 25
            // restored results with a total of 0 show "25/25", and with a total of 40 show
            // "25/40".
            if(nMaxItems == 0 || nMaxItems < nCurItems)
                totalNum.setText("" + nCurItems + "/" + nCurItems);
            else
            	totalNum.setText("" + nCurItems + "/" + nMaxItems);
        }else{
            totalNum.setText("0/0");
        }
        
        btnSearch = (ImageButton)findViewById(R.id.btn_query_keyword);
        btnSearch.setBackgroundResource(R.drawable.search_button);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSearch();
			}
		});
		
		// 初始化距离按钮
		btnDis = (Button)findViewById(R.id.btn_query_dis);
		// The range sent with a search always follows mSelDistanceItem, both here and in the
		// dialog below.
		mSearchDistance = map.get(mDistanceItems[mSelDistanceItem]);
		btnDis.setText(mDistanceItems[mSelDistanceItem]);
		btnDis.setGravity(Gravity.CENTER);
		btnDis.setBackgroundResource(R.drawable.button_distance);
		btnDis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = 
					new AlertDialog.Builder(NetAroundActivity.this);
				builder.setTitle(R.string.dialog_title_netarounddistance);
				builder.setSingleChoiceItems(mDistanceItems, mSelDistanceItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							mSelDistanceItem = item;
							mSearchDistance = 
								map.get(mDistanceItems[item]);
							btnDis.setText(mDistanceItems[item]);
							dialog.dismiss();
						}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		actv = (AutoCompleteTextView)findViewById(R.id.actv_key_word);
	    actv.setAdapter(adapter);
		actv.setHint(R.string.hint_netaround);
		actv.setText(strActv);
		actv.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		actv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actv.showDropDown();
			}
		});
		// The keyboard's search key goes through btnSearch, so it runs the same checks in onSearch
		// as a tap.
		actv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					btnSearch.performClick();
					handled = true;
				}
				return handled;
			}
		});
		actv.setFocusable(true);
		actv.requestFocus();
		
		// Hides the soft keyboard that requestFocus might otherwise bring up when the screen
		// opens.
		InputMethodManager imm = (InputMethodManager)(this.getSystemService(INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(actv.getWindowToken(), 0);
		
        textArea = (TextView)findViewById(R.id.text_netpoi_city);
        GaoCoordinate loc = new GaoCoordinate(0, 0);
		MapObject.getObject().getMapCenter(loc);
		PoiController objPoi = new PoiController();
		// The admin code of the map center decides both the area label and whether searching is
		// allowed.
		admincode = objPoi.getAdminCode(loc);
		strarea = Tool.getString(this, R.string.text_defaultarea);
		if(admincode>0)     //判断地图中心是否有地图，若有，显示地图所在省地市
		{
			strarea	= objPoi.getProvinceName(admincode)+objPoi.getCityName(admincode);			 
		}
		else
		{
			App.getApp().showToast(R.string.text_nomapdata);
		}
		textArea.setText(strarea);
	}
	
	/**
	 * Checks map data and whether a load is running, caches a new keyword, takes the map center as
	 * the search point, clears old results and starts loading page one through lView.getValues().
	 */
	private void onSearch()
	{		
		if(admincode<=0)    //判断地图中心是否有地图
		{
			App.getApp().showToast(R.string.text_nomapdata);
		}else if(mHandler.isLoading())  //判断是否正在进行搜索操作
		{			
			App.getApp().showToast(R.string.text_netdownloading);
		}else
		{
			String temp_str=actv.getText().toString();
			// Empty text skips caching only; the search itself still goes ahead.
			if(!temp_str.equalsIgnoreCase(""))   //非空信息
			{			
				if(!isTextReinput(temp_str))    //非重复信息
				{
					if(pref_statu>50)
					{
						pref_statu=0;
					}								
					//存入缓存文件，并修改Activity状态记录位
					Global.cache_NetAround.edit().putString(String.valueOf(pref_statu), temp_str).commit();
					pref_statu++;
					Global.cache_Statu.edit().putInt(PREF_NETAROUND, pref_statu).commit();
					//加入adapter数据源
					autoCache.add(0, temp_str);
					adapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,autoCache);
					actv.setAdapter(adapter);
				}
			}
			
			InputMethodManager imm = (InputMethodManager)(this.getSystemService(INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(actv.getWindowToken(), 0);
			
			actv.dismissDropDown();
			GaoCoordinate loc = new GaoCoordinate(0, 0);
			MapObject.getObject().getMapCenter(loc);
			// Map coordinates are in millionths of a degree, so 116397000 becomes about "116.397"
			// here.
			mSearchlLon = String.valueOf((float)loc.getLongitude()/1000000);
			mSearchlLat = String.valueOf((float)loc.getLatitude()/1000000);
			mHandler.setSearchParm(actv.getText().toString(), mSearchDistance,mSearchlLon, mSearchlLat);
			//清除列表，重新装载
			mAdapter.setPoiArray(null);
			PoiSearchResult.getIntentance().setResult(null);
			mHandler.removeAll();
			
			lView.getValues();
		}
	}
	
	private void fillAutoCache()
    {
		Global.cache_NetAround = getSharedPreferences(PREF_NETAROUND, 0);
		pref_statu = Global.cache_Statu.getInt(PREF_NETAROUND, 0);
		size = Global.cache_NetAround.getAll().size();
		for(int i=0;i<size;i++)		
		{
			// Reads keys starting at pref_statu and inserts each at the front, so the most
			// recently written key ends up first. Example: with size 3 and pref_statu 1, keys 1, 2
			// and 0 are read and the list becomes [0, 2, 1].
			autoCache.add(0, (String)Global.cache_NetAround.getAll().get(String.valueOf((pref_statu + i) % size)));
		}
		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,autoCache);// 创建适配器
    }
    
    /**
     * Compares against saved keywords ignoring case, so "Bank" repeats "bank" and is not saved
     * twice.
     */
    private boolean isTextReinput(String text)  //判断是否与history记录重复
    {
    	if(autoCache != null)
    	{
    		int nSize = autoCache.size();
    		// 重复检查
    		for(int i = 0; i < nSize; i++)
    		{
    			if(autoCache.get(i).equalsIgnoreCase(text))
    				return true;
    		}
    		return false;
    	}
    	else {
    		return false;
    	}
    	
    }
    /**
     * 数据模型更新
     */
	public void dataLoaded(ArrayList<POI> mValue, boolean status) {
		int nMaxItems = mHandler.getMaxItems();
		int nCurItems = mHandler.getCurItems();

		if (nMaxItems == 0 && nCurItems > 0)
			nMaxItems = nCurItems;

		totalNum.setText("" + nCurItems + "/" + nMaxItems);

		if (nMaxItems == 0 && status)
			App.getApp().showToast(R.string.toast_nodata);
		else {
			mAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        {
        	// Back opens SearchPoi and then finishes; finish also removes the listener again and
        	// saves state.
        	HTTPService.getService().unregisterListener(mHandler);
        	Intent _intent = new Intent(this, 
        			SearchPoi.class);
			startActivity(_intent);
        	finish();
        	return true;
        }
        default:
        {     
        	break;
        }
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Saves the handler, range index and text for the next onCreate before closing; exceptions are
	 * swallowed so the screen still closes.
	 */
	public void finish() {
		try{
			mHandler.removeObserver(lView);
			mHandler.removeObserver(this);
			HTTPService.getService().unregisterListener(mHandler);
			Bundle _bundle = new Bundle();
			_bundle.putSerializable("mHandler", mHandler);
			_bundle.putSerializable("mSelDistanceItem", mSelDistanceItem);
			strActv = actv.getText().toString();
			_bundle.putString("strActv", strActv);
			PoiSearchResult.getIntentance().setBundle(_bundle);
		}catch(Exception e){
			
		}
		super.finish();
	}
}
