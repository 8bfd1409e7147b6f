/*
 * Shows the search, favorite or history results held by the PoiSearchResult singleton in an
 * expandable list, and lets the user delete, upload or download entries through a NetFavorite
 * request object. onCreate takes the shared adapter from PoiSearchResult, applies its sort, and
 * builds the title and list in init. The adapter calls back into delete, upload, collapseGroup and
 * numberChange. Network replies arrive through the IResultListener callbacks, which close the
 * matching progress dialog. mType records which request is in flight: -1 for none, 0 for upload, 1
 * for download. The NetFavorite object and mType survive a configuration change through
 * onRetainNonConfigurationInstance.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDExpandableListAdapter;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.poi.FavoritePOI;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.NetFavorite;
import com.meltadex.mek.POI;

import java.util.ArrayList;

public class SearchResult extends GDActivity implements NetFavorite.IResultListener {
	private GDExpandableListAdapter lAdapter;
	private ExpandableListView lView;
	private TextView totalNum;
	private GDTitle title;
	/**
	 * First visible group position; it is restored from PoiSearchResult in init and written back
	 * to it when scrolling stops.
	 */
	private int ItemPosition = 0;
	/**
	 * Request in flight: -1 none, 0 upload, 1 download; the timeout, failure and exception
	 * callbacks use it to pick which dialog to close.
	 */
	private int mType = -1;
	private final int LISTENER_ID = 9228;
	/**
	 * Null unless the adapter is the favorite or history one, so the upload and download paths
	 * assume one of those adapters is active.
	 */
	private NetFavorite netfavo = null;
	private final int DIALOG_UPLOADING = 0;
	private final int DIALOG_DOWNLOADING = 1;
	private final int DIALOG_DEL = 3;
	private final int DIALOG_DELALL = 4;
	/**
	 * The adapter's toString() result, compared against fixed names to decide whether this list
	 * holds favorites, history or plain results.
	 */
	private String adapterName = "";
	private int sortIndex;
	// 删除一个点标示位
	private int delIndex;
	// 上传对话框
	private Dialog dlgUploading;
	// 下载对话框
	private Dialog dlgDownloading;
	// 删除对话框
	private Dialog dlgDel;
	// 清空对话框
	private Dialog dlgDelAll;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if (App.instance == null) {
			return;
		}	
		
		setContentView(R.layout.expandablelist_activity);

		// The adapter is owned by the PoiSearchResult singleton and is only rebound here; the Back
		// key clears it from the singleton again.
		lAdapter = PoiSearchResult.getIntentance().getAdapter();
		lAdapter.setContext(this);
		lAdapter.setActivityName(this.getClass().getName());

		adapterName = lAdapter.toString();
		sortIndex = lAdapter.getsortIndex();

		// init must run before the sort below because it sets lView, which the last line of this
		// method uses.
		init();
		UiActivity.UiObject uiObj = (UiActivity.UiObject) getLastNonConfigurationInstance();
		if (uiObj != null) {
			Bundle bd = (Bundle) uiObj.getObject(SearchResult.class);
			// After a configuration change, the previous instance's state is read back from the
			// bundle stored by onRetainNonConfigurationInstance.
			mType = bd.getInt("mType"); // 恢复请求类型
			netfavo = (NetFavorite) bd.getSerializable("netfavo"); // 恢复网络收藏对象
			// 此种方式可避免异常恢复后无监听器
			if (netfavo != null)
				netfavo.setListener(this);
		} else {
			// On a fresh start, the favorite adapter gets a NetFavorite built with 0 and the
			// history adapter one built with 1; any other adapter leaves netfavo null.
			if (adapterName.equalsIgnoreCase("FavoriteExpandableListAdapter")) {
				netfavo = new NetFavorite(0, LISTENER_ID);
				netfavo.setListener(this);
			} else if (adapterName
					.equalsIgnoreCase("HistoryExpandableListAdapter")) {
				netfavo = new NetFavorite(1, LISTENER_ID);
				netfavo.setListener(this);
			}
		}

		// 在Poi排序后需要进行搜索结果更新
		if (sortIndex == 1)
			PoiSearchResult.getIntentance().sortByName(
					PoiSearchResult.getIntentance().getResult());
		else if (sortIndex == 2)
			PoiSearchResult.getIntentance().sortByDistance(
					PoiSearchResult.getIntentance().getResult());
		// The adapter is given the sorted result after init, so the list shows the newly sorted
		// order.
		lAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());
		lView.setFocusable(true);
	}

	private void init() {
		// title
		title = (GDTitle) findViewById(R.id.title_expandablelist);

		int titleNameId = lAdapter.getTitleNameId();
		// 根据adapter里提供的val对标题进行显示
		if (titleNameId == 0) {
			title.setText(R.string.title_name_searchresult);
		} else {
			title.setText(titleNameId);
		}

		// 设置左边显示的字符串（显示搜索结果总数）
		totalNum = title.getLeftView();
		totalNum.setVisibility(View.VISIBLE);
		BitmapDrawable bmpDraw = new BitmapDrawable(Tool.loadImage(this,
				R.drawable.search_num));
		totalNum.setBackgroundDrawable(bmpDraw);
		totalNum.setText(Tool.getString(this, R.string.text_numtotal)
				+ PoiSearchResult.getIntentance().getTotalNumber()
				+ Tool.getString(this, R.string.text_numunit));
		totalNum.setFocusable(false);

		lView = (ExpandableListView) findViewById(R.id.list_expandablelist);
		// Places the expand indicator at a fixed distance from the right edge, using the screen
		// width minus two resource offsets.
		lView.setIndicatorBounds(App.getApp().getScreenSize()[0]
				- getResources().getInteger(R.integer.indicatorbounds_left),
				App.getApp().getScreenSize()[0]
						- getResources().getInteger(R.integer.indicatorbounds_right));
		lView.setAdapter(lAdapter);
		lView.setFocusable(true);

		int count = lAdapter.getGroupCount();
		ItemPosition = PoiSearchResult.getIntentance().getCurrentItemPosition();
		// Clamps the saved position to the last group: with 5 groups and a saved position of 7,
		// the selection is 4. With no groups the value passed is -1.
		lView.setSelection(ItemPosition >= count ? count - 1 : ItemPosition);

		lView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止时记录当前第一个可见位置
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// Only the idle state is stored, so that reopening the list returns to where
					// scrolling last stopped.
					ItemPosition = lView.getFirstVisiblePosition();
					PoiSearchResult.getIntentance().setCurrentItemPosition(
							ItemPosition);
				}
			}

		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back releases the network object, lets the adapter react, and detaches the adapter
			// from the singleton before finishing, so the next screen must supply a fresh adapter.
			if (netfavo != null) {
				netfavo.release();
			}
			lAdapter.onBackClick();
			PoiSearchResult.getIntentance().setAdapter(null);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void onDestroy() {
		super.onDestroy();
		if (netfavo != null)
			netfavo.setListener(null);
	}

	public Object onRetainNonConfigurationInstance() {
		
		// The listener is detached so the old instance gets no callbacks after this point;
		// onCreate of the new instance attaches itself again.
		if (netfavo != null)
			netfavo.setListener(null);
		Bundle bd = new Bundle();
		bd.putSerializable("netfavo", netfavo);
		bd.putInt("sortIndex", sortIndex);
		bd.putInt("mType", mType);
		return ((UiActivity.UiObject) super.onRetainNonConfigurationInstance())
				.addObject(SearchResult.class, bd);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 由adapter提供按钮名和图片id
		int[][] btnArray = lAdapter.getMenuArray();
		boolean flg = true;
		// With no menu array from the adapter, returning false shows no menu.
		if ((btnArray == null) || (btnArray.length == 0))
			flg = false;
		else {
			for (int i = 0; i < btnArray.length; i++) {
				// Item ids and order start at 1, so the adapter's first three menu entries map to
				// delete all, upload and download in onOptionsItemSelected.
				menu.add(0, i + 1, i + 1,
						Tool.getString(this, btnArray[i][0])).setIcon(
						btnArray[i][1]);
			}
			flg = super.onCreateOptionsMenu(menu);
		}
		return flg;
	}

	/**
	 * 用户在选项菜单中选择选项的后调用，此方法处理用户选择
	 * 
	 * @param item
	 *            选项菜单条目类
	 * @return 处理结果
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids follow the menu built in onCreateOptionsMenu, and every id is reported as handled.
		switch (item.getItemId()) {
		case 1:
			if (PoiSearchResult.getIntentance().getTotalNumber() <= 0)
				App.getApp().showToast(R.string.toast_nodata);
			else
				showDialog(DIALOG_DELALL);
			break;
		// 上传
		case 2:
			UploadAll();
			break;
		// 下载
		case 3:
			Download();
			break;
		default:
			break;
		}
		return true;
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Both progress dialogs cannot be dismissed with Back; only their cancel button closes
		// them and cancels the NetFavorite request.
		case DIALOG_UPLOADING:
			dlgUploading = new Dialog(this);
			dlgUploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlgUploading.setContentView(R.layout.progress_dlg);
			TextView txt = (TextView) dlgUploading.findViewById(R.id.message);
			txt.setText(R.string.dialog_message_uploading);
			dlgUploading.setCancelable(false);
			Button btnCancelUpload = (Button) dlgUploading
					.findViewById(R.id.button_cancel);
			btnCancelUpload.setVisibility(View.VISIBLE);
			btnCancelUpload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dismissDialog(DIALOG_UPLOADING);
					netfavo.cancelRequest();
				}
			});
			return dlgUploading;
		case DIALOG_DOWNLOADING:
			dlgDownloading = new Dialog(this);
			dlgDownloading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlgDownloading.setContentView(R.layout.progress_dlg);
			TextView txtdown = (TextView) dlgDownloading
					.findViewById(R.id.message);
			txtdown.setText(R.string.dialog_message_downloading);
			dlgDownloading.setCancelable(false);
			Button btnCancel = (Button) dlgDownloading
					.findViewById(R.id.button_cancel);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dismissDialog(DIALOG_DOWNLOADING);
					netfavo.cancelRequest();
				}
			});
			return dlgDownloading;
		case DIALOG_DEL:
			dlgDel = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.dialog_message_deletepoi)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only the favorite and history adapters delete the entry
									// saved by delete(); for any other adapter, Yes does nothing.
									if (adapterName
											.contentEquals("FavoriteExpandableListAdapter")) {
										if (lAdapter
												.onBtnDelFavoriteClick(delIndex)) {
											App.getApp().showToast(
													R.string.toast_delsuccess);
										} else {
											App.getApp().showToast(
													R.string.toast_delfailure);
										}
									} else if (adapterName
											.contentEquals("HistoryExpandableListAdapter")) {
										if (lAdapter
												.onBtnDelHistoryClick(delIndex)) {
											App.getApp().showToast(
													R.string.toast_delsuccess);
										} else {
											App.getApp().showToast(
													R.string.toast_delfailure);
										}
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
	
								}
							}).create();
			return dlgDel;
		case DIALOG_DELALL:
			dlgDelAll = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.dialog_message_clearpoi)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// On success, both the singleton result and the adapter data
									// are cleared before the count is refreshed, so the title
									// reads the new total.
									if (!lAdapter.DeleteAllPoi()) {
										App.getApp().showToast(
												R.string.toast_delfailure);
									} else {
										PoiSearchResult.getIntentance()
												.setResult(null);
										lAdapter.setPoiArray(null);
										numberChange();
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			return dlgDelAll;
		}
		return null;
	}

	/**
	 * Called when a group is collapsed; it also refreshes the count in case the total changed.
	 */
	public void collapseGroup(int nPoiIndex) {
		lView.collapseGroup(nPoiIndex);
		totalNum.setText(Tool.getString(this, R.string.text_numtotal)
				+ PoiSearchResult.getIntentance().getTotalNumber()
				+ Tool.getString(this, R.string.text_numunit));
	}

	/**
	 * 让listview的数量栏的文字改变
	 */
	public void numberChange() {
		totalNum.setText(Tool.getString(this, R.string.text_numtotal)
				+ PoiSearchResult.getIntentance().getTotalNumber()
				+ Tool.getString(this, R.string.text_numunit));
	}

	/**
	 * 上传单个收藏点
	 * 
	 * @param poi
	 *            要上传的点
	 */
	public void upload(POI poi) {
		// Starts the request before showing the dialog and marking mType as upload, so a callback
		// that fires very early finds mType still at its previous value.
		netfavo.upload(poi, 0);
		showDialog(DIALOG_UPLOADING);
		mType = 0;
	}

	public void UploadAll() {
		// An empty result list only gets a toast and no request.
		if (PoiSearchResult.getIntentance().getTotalNumber() <= 0)
			App.getApp().showToast(R.string.toast_nodata);
		else {
			netfavo.upload(PoiSearchResult.getIntentance().getResult(),
					0);
			showDialog(DIALOG_UPLOADING);
			mType = 0;
		}
	}

	public void Download() {
		netfavo.download();
		showDialog(DIALOG_DOWNLOADING);
		mType = 1;
	}

	/**
	 * 删除单个收藏点
	 * 
	 * @param position
	 *            要删除的点的位置
	 */
	public void delete(int position) {
		// The position is kept in a field because the confirmation dialog's Yes handler reads it
		// later.
		delIndex = position;
		showDialog(DIALOG_DEL);
	}

	@Override
	public void onException(String error) {
		// The first branch sets mType to -1, so at most one of the two blocks runs.
		if (mType == 1) {
			dismissDialog(DIALOG_DOWNLOADING);
			mType = -1;
		}
		if (mType == 0) {
			dismissDialog(DIALOG_UPLOADING);
			mType = -1;
		}
		App.getApp().showToast(R.string.update_servererror);
	}

	@Override
	public void onResult(ArrayList<POI> pois, int type) {
		// The download dialog is closed at the end on every path, including an empty reply.
		mType = -1;
		if (pois == null || pois.size() == 0) {
			App.getApp().showToast(R.string.toast_nodata);
		} else {
			if (adapterName.equalsIgnoreCase("FavoriteExpandableListAdapter")) {
				FavoritePOI favoPoi;
				int numFavorite = pois.size();
				ArrayList<FavoritePOI> arFavorite = new ArrayList<FavoritePOI>();
				PoiApply apply = new PoiApply();
				// Fewer than 200 downloaded favorites are merged with the local ones, and the list
				// is capped at 200. Each old entry replaces any matching downloaded entry and is
				// appended at the end. Example: 3 downloaded and 2 old entries, where the first
				// old one matches one of the downloaded ones, gives 3 after the first old entry
				// and 4 after the second.
				if (numFavorite < 200) {
					POI[] OldFavorite = (POI[]) PoiSearchResult.getIntentance()
							.getResult();
					int nums = 0;
					apply.delAllFavorite();
					if (OldFavorite != null)
						nums = OldFavorite.length;
					for (int i = 0; i < numFavorite; i++) {
						favoPoi = FavoritePOI.POItoFavoritePOI(pois.get(i));
						arFavorite.add(favoPoi);
					}
					for (int i = 0; i != nums; i++) {
						int size = arFavorite.size();
						for (int j = 0; j < size; j++) {
							if (arFavorite.get(j).isSame(
									FavoritePOI
											.POItoFavoritePOI(OldFavorite[i]))) {
								arFavorite.remove(j);
								break;
							}
						}
						arFavorite.add(FavoritePOI
								.POItoFavoritePOI(OldFavorite[i]));
						if (arFavorite.size() >= 200)
							break;
					}
					apply.saveFavorite(arFavorite);
				} else {
					apply.delAllFavorite();
					for (int i = 0; i < 200; i++) {
						favoPoi = FavoritePOI.POItoFavoritePOI(pois.get(i));
						arFavorite.add(favoPoi);
					}
					apply.saveFavorite(arFavorite);
				}
				// Re-reading the favorites refreshes the singleton result that setPoiArray reads
				// below.
				PoiSearchResult.getIntentance().searchFavorite();
			} else if (adapterName
					.equalsIgnoreCase("HistoryExpandableListAdapter")) {
				FavoritePOI favoPoi ;
				int numHis = pois.size();
				int HisMax = 50;
				// The local history is loaded into the singleton first, so getResult returns the
				// old history and newnum is its count.
				int newnum = PoiSearchResult.getIntentance().searchHistory();
				PoiApply apply  = new PoiApply() ;
				// Merges the same way as favorites but caps at 50. At 50 or more downloaded items,
				// only the first 50 are kept.
				if (numHis < HisMax) {
					POI[] OldHistory = (POI[])PoiSearchResult.getIntentance().getResult();
					int nums = newnum;
					apply.delAllHistroy();
					ArrayList<FavoritePOI> arFavorHis = new ArrayList<FavoritePOI>();
					for (int i = 0; i < numHis; i++) {
						favoPoi = FavoritePOI.POItoFavoritePOI(pois.get(i));
						arFavorHis.add(favoPoi);
					}
					for (int i = 0; i != nums; i++) {

						int size = arFavorHis.size();
						for (int j = 0; j < size; j++) {
							if (arFavorHis.get(j).isSame(FavoritePOI.POItoFavoritePOI(OldHistory[i]))) {
								arFavorHis.remove(j);
								break;
							}
						}
						arFavorHis.add(FavoritePOI.POItoFavoritePOI(OldHistory[i]));
						if (arFavorHis.size() >= HisMax)
							break;
					}
					apply.saveHistroy(arFavorHis);
				} else {
					apply.delAllHistroy();
					ArrayList<FavoritePOI> arFavorHis = new ArrayList<FavoritePOI>();
					for (int i = 0; i < HisMax; i++) {
						favoPoi = FavoritePOI.POItoFavoritePOI(pois.get(i));
						arFavorHis.add(favoPoi);
					}
					apply.saveHistroy(arFavorHis);
				}
				PoiSearchResult.getIntentance().searchHistory();
			}
			lAdapter.setPoiArray(PoiSearchResult.getIntentance().getResult());
			lAdapter.notifyDataSetChanged();
			App.getApp().showToast(R.string.toast_downloadsuccess);
			numberChange();
		}
		dismissDialog(DIALOG_DOWNLOADING);
	}

	@Override
	public void onUploadFinish() {
		// Reports success without checking mType; the dialog being closed is always the upload
		// one.
		dismissDialog(DIALOG_UPLOADING);
		mType = -1;
		App.getApp().showToast(R.string.toast_uploadsuccess);
	}

	@Override
	public void onTimeOut() {
		if (mType == 1) {
			dismissDialog(DIALOG_DOWNLOADING);
			mType = -1;
		}
		if (mType == 0) {
			dismissDialog(DIALOG_UPLOADING);
			mType = -1;
		}
		App.getApp().showToast(R.string.update_timeout);
	}

	@Override
	public void onFailure(String msg) {
		// The failure toast depends on the request type; with mType at -1 nothing is shown.
		if (mType == 1) {
			dismissDialog(DIALOG_DOWNLOADING);
			mType = -1;
			App.getApp().showToast(R.string.toast_downloadfail);
		}
		if (mType == 0) {
			dismissDialog(DIALOG_UPLOADING);
			mType = -1;
			App.getApp().showToast(R.string.toast_uploadfail);
		}
	}
}
