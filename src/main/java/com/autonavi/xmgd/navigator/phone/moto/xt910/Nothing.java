/*
 * Invisible trampoline activity that receives an external launch or command intent and always
 * finishes itself afterwards. It inspects the running tasks to see whether the navigator already
 * has a task and which activity is at its base. Depending on that, it reopens Map, runs the
 * command at once, or stores the command URI in shared preferences and launches Start in a new
 * task. A command is a URI whose scheme is SHOWMAP or NAVI and whose scheme-specific part holds
 * comma-separated longitude and latitude. doRequest turns these into integer coordinates, resolves
 * a POI through PoiApply, hands it to the PoiSearchResult singleton and starts the next screen.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.meltadex.mek.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 空Activity。
 * 
 */
public final class Nothing extends Activity {
	
	/**
	 * Used by doRequest to turn integer coordinates into a POI.
	 */
	PoiApply poiapply= new PoiApply();

	/**
	 * @brief 地图显示命令。
	 */
	public static final String ACTION_NAVI = "com.autonavi.xmgd.ACTION";
	private static final String SCHEME_NAVI = "NAVI";
	private static final String SCHEME_SHOW = "SHOWMAP";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nothing);
		process();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and ignored while this activity is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void process() {
		// The incoming intent must carry an action, because every branch compares it with equals.
		String action = this.getIntent().getAction();

		// 当前任务栈就根activity是Map
		if (getMyTaskBaseActivity().equalsIgnoreCase("com.autonavi.xmgd.navigator.phone.moto.xt910.Map")) {
			// 启动命令直接打开地图界面，其他命令交给doRequest处理
			if (action.equals("com.autonavi.xmgd.action.START")) {
				// Map already roots the navigator task. START just reopens Map, and any other
				// action is run at once by doRequest with the intent's data URI.
				Intent mmsIntent = new Intent(this, Map.class);
				startActivity(mmsIntent);
			} else {
				doRequest(this.getIntent().getData());
			}
		}
		// 当前任务栈就根activity是导航程序
		else if (getMyTaskBaseActivity().startsWith(
				"com.autonavi.xmgd.navigator.phone.moto.xt910")) {
			// A navigator task exists but Map is not its base. Any non-START command is stored
			// under MINIMAP_ACTION_URI, overwriting an earlier one, and Start is launched. The
			// intent data must be non-null here because uri.toString() is called.
			if (!action.equals("com.autonavi.xmgd.action.START")) {
				// 缓存命令
				if (Global.cache_autonavi == null) {
					// The preferences handle is created on first need and then kept in Global for
					// later use.
					Global.cache_autonavi = getSharedPreferences("autonavi",
							Context.MODE_PRIVATE);
				}
				Uri uri = getIntent().getData();
				Global.cache_autonavi.edit().putString("MINIMAP_ACTION_URI",
						uri.toString()).commit();
			}
			// 启动导航程序只显示地图，不做其他操作
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(
					"com.autonavi.xmgd.navigator.phone.moto.xt910",
					"com.autonavi.xmgd.navigator.phone.moto.xt910.Start"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// No navigator task was found, so getMyTaskBaseActivity returned an empty string. This
			// branch does the same caching and Start launch as the branch above.
			if (!action.equals("com.autonavi.xmgd.action.START")) {
				// 缓存命令
				if (Global.cache_autonavi == null) {
					Global.cache_autonavi = getSharedPreferences("autonavi",
							Context.MODE_PRIVATE);
				}
				Uri uri = getIntent().getData();
				Global.cache_autonavi.edit().putString("MINIMAP_ACTION_URI",
						uri.toString()).commit();
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(
					"com.autonavi.xmgd.navigator.phone.moto.xt910",
					"com.autonavi.xmgd.navigator.phone.moto.xt910.Start"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Runs in every branch, so this activity never stays on the stack.
		finish();
	}

	private void doRequest(Uri uri) {
		// 如果是无效的命令
		if (null == uri) {
			return;
		}
		try {
			// getScheme returns null for a URI without a scheme. The resulting
			// NullPointerException is caught below like any parse error and shows the parameter
			// toast.
			if (uri.getScheme().equalsIgnoreCase(SCHEME_SHOW)) {
				ArrayList<String> items = parseData(uri.getSchemeSpecificPart());
				// Both the first and second fields must be non-empty. With fewer than two fields,
				// get(1) throws IndexOutOfBoundsException, which the catch-all turns into the same
				// toast.
				if (items != null && items.get(0) != null
						&& !items.get(0).equals("") && items.get(1) != null
						&& !items.get(1).equals("")) {
					// Degrees are scaled to millionths and truncated toward zero. For example,
					// fields "116.397" and "39.908" give about 116397000 and 39908000, within
					// float rounding.
					int lon = (int)(Float.parseFloat(items.get(0))*1e6f);
					int lat = (int)(Float.parseFloat(items.get(1))*1e6f);
					Log.i("Nothing", "lon="+lon+" lat="+lat);
					POI p = poiapply.getPoiFromCoord(lon, lat);
					if(p!=null)
					{
						Log.i("Nothing", "poi  lon="+p.lLon+" lat="+p.lLat);
					}
					PoiSearchResult sPoiSearchResult = PoiSearchResult.getIntentance();
					// The resolved POI is passed through the PoiSearchResult singleton rather than
					// the intent, and setPoi receives p even when it is null.
					sPoiSearchResult.setPoi(p);
					Intent intent = new Intent();
					intent.setAction("com.autonavi.xmgd.action.setStart");
					startActivity(intent);
				}
			} else if (uri.getScheme().equalsIgnoreCase(SCHEME_NAVI)) {
				ArrayList<String> items = parseData(uri.getSchemeSpecificPart());
				if (items != null && items.get(0) != null
						&& !items.get(0).equals("") && items.get(1) != null
						&& !items.get(1).equals("")) {
					int lon = (int)(Float.parseFloat(items.get(0))*1e6f);
					int lat = (int)(Float.parseFloat(items.get(1))*1e6f);
					PoiSearchResult sPoiSearchResult = PoiSearchResult.getIntentance();
					sPoiSearchResult.setPoi(poiapply.getPoiFromCoord(lon, lat));
					Intent intent = new Intent(this, Map.class);
					// NAVI targets Map explicitly with the setDest action, whereas SHOWMAP uses an
					// implicit intent with the setStart action.
					intent.setAction("com.autonavi.xmgd.action.setDest");
					startActivity(intent);
				}
			}
		} catch (NumberFormatException e) {
			App.getApp().showToast("请正确传入参数！");
		} catch (Exception e) {
			App.getApp().showToast("请正确传入参数！");
		}
	}

	/**
	 * Splits on commas; a trailing comma is optional. "a,b," and "a,b" both give [a, b]; empty
	 * fields between consecutive commas are kept as empty strings.
	 */
	private ArrayList<String> parseData(String pData) {
		if (pData == null) {
			return null;
		}
		// 按逗号解析
		ArrayList<String> ItemArray = new ArrayList<String>();

		// 每次走过的索引长度
		int c = 0;
		int nLength = pData.length();
		for (int i = 0; i < nLength; i++) {
			if (pData.charAt(i) == ',') {
				ItemArray.add(pData.substring(c, i));
				c = i + 1;
			}
		}
		if (c < nLength) {
			ItemArray.add(pData.substring(c));
		}
		return ItemArray;
	}

	/**
	 * Asks ActivityManager for up to 10 running tasks and checks them in the returned order. It
	 * returns the class name of the base activity of the first task whose base belongs to this
	 * package, or an empty string when there is none.
	 */
	public String getMyTaskBaseActivity() {
		String activityName = "";
		int MyTaskNum = 10;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> mTaskInfo = am.getRunningTasks(MyTaskNum);
		int size = mTaskInfo.size();
		for (int i = 0; i < size; i++) {
			if (mTaskInfo.get(i).baseActivity.getPackageName()
					.equalsIgnoreCase("com.autonavi.xmgd.navigator.phone.moto.xt910")) {
				activityName = mTaskInfo.get(i).baseActivity.getClassName();
				break;
			}
		}
		return activityName;
	}
}
