/*
 * Builds the rows of a history list of POIs, with one group per entry in the inherited poiList and
 * one detail child under it. getGroupView fills in the name, the city-plus-district area and the
 * distance to the car, and stores the area in strarea; getChildView shows the entry's own area
 * beside the phone and address. Child buttons carry the group position as their tag and pass it to the
 * inherited favourite, map, start and destination handlers. Delete and upload go to the hosting
 * SearchResult screen. Back returns to SearchPoi.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchPoi;

import java.text.DecimalFormat;

public class HistoryExpandableListAdapter extends GDExpandableListAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * Area text of the group most recently bound by getGroupView.
	 */
	String strarea = "";

    /**
     * Each row of menuArray pairs a label string with its menu icon drawable.
     */
    public HistoryExpandableListAdapter(){
	    //clear; upload; download
	    menuArray = new int[3][2];
	    menuArray[0][0] = R.string.menu_clear;
	    menuArray[0][1] = R.drawable.menu_icon_clear;
	    menuArray[1][0] = R.string.menu_allupload;
	    menuArray[1][1] = R.drawable.menu_icon_upload;
	    menuArray[2][0] = R.string.menu_download;
	    menuArray[2][1] = R.drawable.menu_icon_download;
    }

	class ViewHolderChild {
		TextView itemPhone;// 电话
		TextView itemAddr;// 地址
		TextView itemArea;// 区域
		Button btnFavo;// 收藏
		Button btnDel;// 删除
		Button btnView;// 查看地图
		Button btnStart;// 设为起点
		Button btnDest;// 设为终点
		Button btnUpload;// 上传
	}

	class ViewHolderGroup {
		ImageView itemIcon;
		TextView itemName; // 名称
		TextView itemArea; // 区域
		TextView itemDis; // 距离
	}

	/**
	 * Builds the expanded detail row for a group; childPosition is ignored because every field is
	 * read from poiList[groupPosition].
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderChild child = null;

		// A recycled row already holds its ViewHolderChild in its tag, so the findViewById lookups
		// run only when a new row is inflated.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.child_item_histroy, null);

			child = new ViewHolderChild();
			child.itemPhone = (TextView) view
					.findViewById(R.id.tel_historycontent);
			child.itemAddr = (TextView) view
					.findViewById(R.id.addr_historycontent);
			child.itemArea = (TextView) view
					.findViewById(R.id.area_historycontent);
			child.btnFavo = (Button) view.findViewById(R.id.favorite_history);
			child.btnDel = (Button) view.findViewById(R.id.delete_history);
			child.btnView = (Button) view.findViewById(R.id.view_historymap);
			child.btnStart = (Button) view.findViewById(R.id.setStart_history);
			child.btnDest = (Button) view.findViewById(R.id.setDest_history);
			child.btnUpload = (Button) view.findViewById(R.id.upload_history);
			view.setTag(child);
		} else {
			view = convertView;
			child = (ViewHolderChild) view.getTag();
		}

		child.itemPhone.setText(Tool.getString(poiList[groupPosition].szTel));
		child.itemAddr.setText(Tool.getString(poiList[groupPosition].szAddr));
		PoiController controller = new PoiController();
		child.itemArea.setText(controller.getCityName(poiList[groupPosition].lAdminCode)
				+ controller.getDistrictName(poiList[groupPosition].lAdminCode));

		// Each button stores the group position in its tag, and the click handlers read it back
		// from the clicked view rather than from this call's arguments.
		child.btnFavo.setTag(Integer.valueOf(groupPosition));
		child.btnFavo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A result of 1 means added, -1 means the favourites are full, and any other value
				// is reported as a failure.
				int result = onBtnAddFavoClick((Integer) v.getTag());
				if (result == 1) {
					App.getApp().showToast(R.string.toast_addfavosuccess);
				} else {
					if (result == -1) {
						App.getApp().showToast(R.string.toast_favofull);
					} else {
						App.getApp().showToast(R.string.toast_addfavofailure);
					}
				}
			}
		});

		child.btnDel.setTag(Integer.valueOf(groupPosition));
		child.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = mInflater.getContext();
				// Deleting only works when the inflater's context is a SearchResult; under any
				// other context the click does nothing.
				if (context instanceof com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult) {
					((com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult) context).delete((Integer) v.getTag());
				}
			}
		});

		child.btnView.setTag(Integer.valueOf(groupPosition));
		child.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnViewClick((Integer) v.getTag());
			}
		});

		child.btnStart.setTag(Integer.valueOf(groupPosition));
		child.btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnStartClick((Integer) v.getTag());
			}
		});

		child.btnDest.setTag(Integer.valueOf(groupPosition));
		child.btnDest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnDestClick((Integer) v.getTag());
			}
		});

		child.btnUpload.setTag(Integer.valueOf(groupPosition));
		child.btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = mInflater.getContext();
				// As with delete, upload reaches the SearchResult screen, but here it passes the
				// POI object itself rather than its index.
				if (context instanceof  com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult) {
                    ((com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult) context).upload(poiList[(Integer) v.getTag()]);
                }
			}
		});

		return view;
	}

	/**
	 * Fills the collapsed row for poiList[groupPosition] and, as a side effect, refreshes strarea.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderGroup group = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.group_item_poiinfo, null);

			group = new ViewHolderGroup();
			group.itemIcon = (ImageView) view.findViewById(R.id.item_icon);
			group.itemName = (TextView) view.findViewById(R.id.item_text);
			group.itemArea = (TextView) view.findViewById(R.id.item_area);
			group.itemDis = (TextView) view.findViewById(R.id.item_dis);
			view.setTag(group);
		} else {
			view = convertView;
			group = (ViewHolderGroup) view.getTag();
		}

		group.itemIcon
				.setBackgroundResource(R.drawable.list_icon);
		group.itemName.setText(Tool.getString(poiList[groupPosition].szName));

		// 获取区域：地市+县区
		PoiController controller = new PoiController();
		// The area is the city name followed directly by the district name, both looked up from
		// the same admin code.
		strarea = controller.getCityName(poiList[groupPosition].lAdminCode)
				+ controller.getDistrictName(poiList[groupPosition].lAdminCode);
		group.itemArea.setText(strarea);

		// 添加距离
		String strDistance = "0m";
		int distace = PoiSearchResult.getIntentance().CalculateDistanceToCar(
				poiList[groupPosition].lLon, poiList[groupPosition].lLat);
		// Distances of 1000 m and up are shown in km with one decimal, e.g. 1234 → 1.234 →
		// "1.2km"; smaller ones stay whole metres, e.g. 850 → "850m".
		if (distace >= 1000) {
			DecimalFormat df = new DecimalFormat("####.0");
			float fDis = (float) ((float) distace / 1000.0);
			String strDis = df.format(fDis);
			strDistance = strDis + "km";
		} else {
			strDistance = String.valueOf(distace) + "m";
		}
		group.itemDis.setText(strDistance);

		return view;
	}

	@Override
	public void release() {
	}

	@Override
	public boolean DeleteAllPoi() {
		return onBtnDellAllHistory();
	}

	@Override
	public void onBackClick() {
		// Calls release, which is empty here, then opens SearchPoi from the inflater's context.
		release();

        Intent intent = new Intent();
        Context context = mInflater.getContext();
        intent.setClass(context, SearchPoi.class);
        context.startActivity(intent);
	}

	@Override
	public String toString()
	{
		return "HistoryExpandableListAdapter";
	}
};
