/*
 * Lists the stored user POIs in an expandable list and runs uploads and downloads of them through
 * a NetDsp object. Menu items start a delete-all, upload-all or download. A managed progress
 * dialog is shown while the request runs, and mType records which kind is pending so the NetDsp
 * callbacks dismiss the right dialog. A download result is merged with the local POIs, capped at
 * 100, and pushed back to the list adapter. Across configuration changes the NetDsp and mType are
 * handed to the new instance via onRetainNonConfigurationInstance, with the listener detached and
 * reattached.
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

import com.autonavi.xmgd.controls.ASEUSERPOIEx;
import com.autonavi.xmgd.controls.ASEUserPoiExManage;
import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDDspExpandableListAdapter;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.NetDsp;

import java.util.ArrayList;

public class DspManage extends GDActivity implements  NetDsp.IResultListener {

	private ExpandableListView lView;
	private GDDspExpandableListAdapter lAdapter;
	private TextView totalNum;
	private Dialog dlgUploading;
	private Dialog dlgDownloading;
	public Dialog dlgDel;
	private Dialog dlgDelAll;

	// request type in progress: 0 upload, 1 download, -1 none
	private NetDsp netdsp = null;
	private int mType = -1;
	/**
	 * Identifier passed to the NetDsp constructor when no retained instance exists.
	 */
	private final int LISTENER_ID = 2928;
	/**
	 * First visible group. It is saved in PoiSearchResult so the scroll position survives leaving
	 * and re-entering this screen.
	 */
	private int ItemPosition = 0;

	private final int DIALOG_UPLOADING = 0;
	private final int DIALOG_DOWNLOADING = 1;
	private final int DIALOG_DEL = 3;
	private final int DIALOG_DELALL = 4;
	private int delIndex;	
	private GDTitle title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(App.instance == null)
		{
			return;
		}
		
		setContentView(R.layout.expandablelist_activity);

		lAdapter = new GDDspExpandableListAdapter();
		lAdapter.setContext(this);
		lAdapter.setActivityName(getClass().getName());
		// The adapter must hold the POI list before init, because init reads its group count to
		// clamp the restored scroll position.
		lAdapter.setASEUserPoiArray(ASEUserPoiExManage.getManage().getResult());
		init();

		// A non-null retained object means a configuration change; the earlier NetDsp and its
		// pending mType are reused so an in-flight request still reports to this instance.
		UiActivity.UiObject obj = (UiActivity.UiObject) getLastNonConfigurationInstance();
		if (obj != null) {
			
			Bundle bundle = (Bundle) obj.getObject(DspManage.class);

			mType = bundle.getInt("mType");

			netdsp = (NetDsp) bundle.getSerializable("netdsp");
			// The old instance cleared the listener before handing NetDsp over, so it has to be
			// set again here.
			netdsp.setListener(this);
		} else {
			netdsp = new NetDsp(LISTENER_ID);
			netdsp.setListener(this);
		}
	}	

	private void init() {
		
		title = (GDTitle) findViewById(R.id.title_expandablelist);
		title.setText(R.string.title_name_dsp);
		totalNum = title.getLeftView();
		totalNum.setVisibility(View.VISIBLE);
		totalNum.setBackgroundDrawable(new BitmapDrawable(Tool.loadImage(this, R.drawable.search_num)));
		// The title's left view shows the POI count from getCount; numberChange later refreshes it
		// from the result list size.
		totalNum.setText(Tool.getString(this,R.string.text_numtotal)+ASEUserPoiExManage.getManage().getCount()+Tool.getString(this,R.string.text_numunit));
		
		lView = (ExpandableListView) findViewById(R.id.list_expandablelist);
	
		// Places the expand indicator at fixed offsets from the right edge. For example, a
		// 540-pixel-wide screen with resource values 60 and 20 gives bounds 480 to 520.
		lView.setIndicatorBounds(App.getApp().getScreenSize()[0]
					- getResources().getInteger(R.integer.indicatorbounds_left), App
					.getApp().getScreenSize()[0]
					- getResources().getInteger(R.integer.indicatorbounds_right));
		
		lView.setAdapter(lAdapter);
		lView.setFastScrollEnabled(true);
		int groups = lAdapter.getGroupCount();
		ItemPosition = PoiSearchResult.getIntentance().getCurrentItemPosition();
		// The saved position is clamped to the last group, e.g. saved 7 with 5 groups selects 4.
		lView.setSelection(ItemPosition >= groups ? groups - 1 : ItemPosition);
		lView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// The position is recorded only when scrolling stops, not on every onScroll call.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ItemPosition = lView.getFirstVisiblePosition();
					PoiSearchResult.getIntentance().setCurrentItemPosition(
							ItemPosition);
					break;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The network helper is released before finishing, because leaving via the back key
			// ends this screen's use of it.
			netdsp.release();
			
			lAdapter.onBackClick();

			finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception is swallowed here, e.g. when onCreate returned early without creating
		// netdsp.
		try{
			netdsp.setListener(null);
		}catch(Exception e){
			
		}
	}

	public Object onRetainNonConfigurationInstance() {
		// The listener is detached so callbacks arriving during the restart do not touch this
		// dying activity's views; onCreate of the new instance reattaches it.
		netdsp.setListener(null);

		Bundle bundle = new Bundle();

		bundle.putSerializable("netdsp", netdsp);
		bundle.putInt("mType", mType);

		UiActivity.UiObject obj = (UiActivity.UiObject) super.onRetainNonConfigurationInstance();

		return obj.addObject(DspManage.class, bundle);
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 1, 1, Tool.getString(this, R.string.menu_clear)).setIcon(
				R.drawable.menu_icon_clear);
		menu.add(0, 2, 2, Tool.getString(this, R.string.menu_allupload)).setIcon(
				R.drawable.menu_icon_upload);
		menu.add(0, 3, 3, Tool.getString(this, R.string.menu_download)).setIcon(
				R.drawable.menu_icon_download);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Item ids match those added in onCreateOptionsMenu: 1 clears all, 2 uploads all, 3
		// downloads.
		switch (item.getItemId()) {
		case 1:
			if(ASEUserPoiExManage.getManage().getCount() <=0 ){
				App.getApp().showToast(R.string.toast_nodata);
			}else{
				showDialog(DIALOG_DELALL);
			}
			break;
		case 2:
			UploadAll();
			break;
		case 3:
			Download();
			break;
		}
		return true;
	}

	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case DIALOG_UPLOADING:

			dlgUploading = new Dialog(this);

			dlgUploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlgUploading.setContentView(R.layout.progress_dlg);
			TextView tv_message = (TextView) dlgUploading
					.findViewById(R.id.message);
			tv_message.setText(R.string.dialog_message_uploading);

			// The progress dialog cannot be dismissed with the back key; only its cancel button or
			// a NetDsp callback closes it.
			dlgUploading.setCancelable(false);

			Button btn_cancel = (Button) dlgUploading
					.findViewById(R.id.button_cancel);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_UPLOADING);
					netdsp.cancelRequest();
				}
			});

			dialog = dlgUploading;
			break;
		case DIALOG_DOWNLOADING:

			dlgDownloading = new Dialog(this);

			dlgDownloading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlgDownloading.setContentView(R.layout.progress_dlg);
			TextView tv_message2 = (TextView) dlgDownloading
					.findViewById(R.id.message);
			tv_message2.setText(R.string.dialog_message_downloading);

			dlgDownloading.setCancelable(false);

			Button btn_cancel2 = (Button) dlgDownloading
					.findViewById(R.id.button_cancel);
			btn_cancel2.setVisibility(View.VISIBLE);
			btn_cancel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_DOWNLOADING);
					netdsp.cancelRequest();
				}
			});

			dialog = dlgDownloading;
			break;
		case DIALOG_DEL:
			dlgDel = new AlertDialog.Builder(this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
					R.string.alert_dialog_title).setMessage(
					R.string.dialog_message_deletepoi)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// delIndex is read when the button is clicked, not when the
									// dialog is built. This reused managed dialog therefore always
									// acts on the index most recently passed to delete().
									if (lAdapter.onBtnDelClick(delIndex)) {
										App.getApp()
												.showToast(
														R.string.toast_delsuccess);
									} else {
										App.getApp()
												.showToast(
														R.string.toast_delfailure);
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			dialog = dlgDel;
			break;
		case DIALOG_DELALL:
			dlgDelAll = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.dialog_message_clearpoi)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									if (lAdapter.DeleteAllPoi() == false) {
										App.getApp()
												.showToast(
														R.string.toast_delfailure);
									} else {
										// After a successful clear, the adapter is given the
										// manager's list again and the title count is refreshed.
										lAdapter.setASEUserPoiArray(ASEUserPoiExManage.getManage().getList());
										numberChange();
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog = dlgDelAll;
			break;
		}
		return dialog;
	}

	public void collapseGroup(int groupPosition) {

		lView.collapseGroup(groupPosition);
	}

	public void numberChange() {
		totalNum.setText(Tool.getString(this,R.string.text_numtotal)+ASEUserPoiExManage.getManage().getResult().size()+Tool.getString(this,R.string.text_numunit));
	}

	public void upload(ASEUSERPOIEx stMyDsp) {

		// The request is started before the dialog is shown and mType is set, so the result
		// callbacks can tell an upload from a download.
		netdsp.upload(stMyDsp, 0);
		showDialog(DIALOG_UPLOADING);
		mType = 0;
	}
	
	public void UploadAll(){
		if(ASEUserPoiExManage.getManage().getCount() <=0 ){
			App.getApp().showToast(R.string.toast_nodata);
		}else{
			ArrayList<ASEUSERPOIEx> list = ASEUserPoiExManage.getManage().getResult();
			// The whole result list is copied into an array for the multi-POI form of upload.
			ASEUSERPOIEx[] m = new ASEUSERPOIEx[list.size()];
			list.toArray(m);
			
			netdsp.upload(m, 0);
			showDialog(DIALOG_UPLOADING);
			mType = 0;
		}
		
	}

	public void Download() {
		netdsp.download();
		showDialog(DIALOG_DOWNLOADING);
		mType = 1;
	}
	
	/**
	 * The index is stored first because the confirm dialog's positive button reads it later.
	 */
	public void delete(int index){
		delIndex = index;
		showDialog(DIALOG_DEL);
	}
	
	@Override
	public void onException(String szErrMsg) {
		// mType is reset inside the first branch, so at most one of the two dialogs is dismissed.
		// With no request pending (-1), only the toast is shown.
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
	public void onResult(ArrayList<ASEUSERPOIEx> vPois) {
		
		mType = -1;

		// An empty or null download leaves local data untouched. The downloading dialog is still
		// dismissed below.
		if (vPois == null || vPois.size() == 0){
			App.getApp().showToast(R.string.toast_nodata);
		}else{
			int ServerCount = vPois.size();
			ArrayList<ASEUSERPOIEx> LocalPois = ASEUserPoiExManage.getManage().getResult();
			
			int size = LocalPois != null ? LocalPois.size() : 0;
			// With fewer than 100 server POIs, each local POI replaces its first server match
			// found with isSame, or is appended, and merging stops once 100 entries exist. For
			// example, 98 server POIs plus 5 local POIs, none matching, stop after 2 locals at
			// size 100. With 100 or more server POIs, only the first 100 server entries are kept
			// and the local ones are dropped.
			if(ServerCount<100){
				ASEUserPoiExManage.getManage().clear();
				// merge local points into the downloaded list, replacing duplicates, up to 100
				for(int j=0;j!=size;j++){
					// The size is read again on every pass because the previous pass may have
					// removed and added entries.
					int ListCount = vPois.size();
					for (int i = 0; i < ListCount; i++) {
						if(!vPois.get(i).isSame(LocalPois.get(j))){
							continue;
						}else{
							vPois.remove(i);
							break;
						}
					}
					vPois.add(LocalPois.get(j));
					if(vPois.size() >= 100){
						break;
					}
				}
				// The manager was cleared above, so it ends up holding just the merged list.
				ASEUserPoiExManage.getManage().addASEUserPoi(vPois);
				
			}else{
				ASEUserPoiExManage.getManage().clear();
				ArrayList<ASEUSERPOIEx> sends = new ArrayList<ASEUSERPOIEx>();
				for(int i =0;i<100;i++){
					sends.add(vPois.get(i));
				}
				ASEUserPoiExManage.getManage().addASEUserPoi(sends);
			}
			
			lAdapter.setASEUserPoiArray(ASEUserPoiExManage.getManage().getList());
			lAdapter.notifyDataSetChanged();
			
			App.getApp().showToast(R.string.toast_downloadsuccess);
			
			numberChange();
		}
		// Runs on every result, empty or not, so the downloading dialog never stays open after a
		// result arrives.
		dismissDialog(DIALOG_DOWNLOADING);
	}

	@Override
	public void onUploadFinish() {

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
	public void onFailure(String szErrMsg) {
		// Unlike onException and onTimeOut, a failure with no pending request shows no toast; each
		// branch shows its own upload- or download-specific message.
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
