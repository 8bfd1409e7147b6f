/*
 * Builds group and detail rows for a POI search result list backed by the inherited poiList.
 * getGroupView shows the name, area and distance to the car, and saves the area in strarea. The
 * child row shows the entry's own area; its favourite, map, start and destination buttons pass the
 * group position to the base class handlers. Back opens whichever activity class was named through
 * setBackClass.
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

import java.text.DecimalFormat;

public class POIExpandableListAdapter extends GDExpandableListAdapter {

	private static final long serialVersionUID = 1L;

	 /**
	  * Area string last computed by getGroupView.
	  */
	 String strarea = "";
	 /**
	  * Fully qualified class name of the activity to open on back; set through setBackClass.
	  */
	 String backclassname = "";

	class ViewHolderChild {
		TextView itemPhone;// 电话
		TextView itemAddr;// 地址
		TextView itemArea;// 区域
		Button btnFavo;// 收藏
		Button btnView;// 查看地图
		Button btnStart;// 设为起点
		Button btnDest;// 设为终点
	}

	class ViewHolderGroup {
		ImageView itemIcon;
		TextView itemName; // 名称
		TextView itemArea; // 区域
		TextView itemDis; // 距离
	}

	/**
	 * childPosition is unused; a group has a single detail row built entirely from
	 * poiList[groupPosition].
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderChild child = null;

		// New rows are inflated and their views cached in a ViewHolderChild tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.child_item_poi, null);

			child = new ViewHolderChild();
			child.itemPhone = (TextView) view.findViewById(R.id.tel_poicontent);
			child.itemAddr = (TextView) view.findViewById(R.id.addr_poicontent);
			child.itemArea = (TextView) view.findViewById(R.id.area_poicontent);
			child.btnFavo = (Button) view.findViewById(R.id.favorite_poi);
			child.btnView = (Button) view.findViewById(R.id.view_poimap);
			child.btnStart = (Button) view.findViewById(R.id.setStart_poi);
			child.btnDest = (Button) view.findViewById(R.id.setDest_poi);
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

		// The position is stored on each button and read back from the clicked view when the
		// listener runs.
		child.btnFavo.setTag(Integer.valueOf(groupPosition));
		child.btnFavo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int result = onBtnAddFavoClick((Integer)v.getTag());

				// 1 is shown as success, -1 as a full favourites list, and anything else as a
				// failed add.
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

		child.btnView.setTag(Integer.valueOf(groupPosition));
		child.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnViewClick((Integer)v.getTag());
			}
		});
		
		child.btnStart.setTag(Integer.valueOf(groupPosition));
		child.btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnStartClick((Integer)v.getTag());
			}
		});
		
		
		
		child.btnDest.setTag(Integer.valueOf(groupPosition));
		child.btnDest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnDestClick((Integer)v.getTag());
			}
		});

		return view;
	}

	/**
	 * Binds the collapsed row and updates strarea.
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
			group.itemDis = (TextView) view
					.findViewById(R.id.item_dis);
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
		// City and district names are joined with no separator, both derived from the same
		// lAdminCode.
		strarea = controller.getCityName(poiList[groupPosition].lAdminCode)
				+ controller.getDistrictName(poiList[groupPosition].lAdminCode);
		group.itemArea.setText(strarea);

		// 添加距离
		String strDistance = "0m";
		int distace = PoiSearchResult.getIntentance().CalculateDistanceToCar(
				poiList[groupPosition].lLon, poiList[groupPosition].lLat);
		// At 1000 m or more the value becomes km with one decimal, e.g. 2560 → 2.56 → "2.6km";
		// below that it stays in metres, e.g. 430 → "430m".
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

	/**
	 * Must be given a name that Class.forName can load, or back will do nothing.
	 */
	public void setBackClass(String name){
		backclassname = name;
	}

	@Override
	public void onBackClick() {
	    try {
	        Intent intent = new Intent();
	        Context context = mInflater.getContext();
            // An unloadable backclassname only prints the stack trace, and no activity is started.
            intent.setClass(context, Class.forName(backclassname));
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
	}


};
