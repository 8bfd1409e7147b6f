/*
 * Expandable list adapter for saved POIs, built on the poiList, mInflater, menuArray and onBtn*
 * handlers it inherits from GDExpandableListAdapter. A group row shows a POI's name, area and
 * distance to the car. Its child row shows phone, address and area, plus buttons for edit, delete,
 * view on map, set start, set destination and upload. Each button stores its group position as its
 * tag. Edit, view, start and destination go to the inherited handlers, while delete and upload are
 * passed to the host activity only when it is a SearchResult.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchPoi;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult;

import java.text.DecimalFormat;

public class FavoriteExpandableListAdapter extends GDExpandableListAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * Three menu rows, each holding [string resource, icon resource]: clear, upload all and
	 * download.
	 */
	public FavoriteExpandableListAdapter() {
		menuArray = new int[3][];
		menuArray[0] = new int[2];
		menuArray[1] = new int[2];
		menuArray[2] = new int[2];
		menuArray[0][0] = R.string.menu_clear;
		menuArray[0][1] = R.drawable.menu_icon_clear;
		menuArray[1][0] = R.string.menu_allupload;
		menuArray[1][1] = R.drawable.menu_icon_upload;
		menuArray[2][0] = R.string.menu_download;
		menuArray[2][1] = R.drawable.menu_icon_download;
	}
	
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view;
		ViewHolderChild holder;

		// A new view is inflated only when none is offered for reuse; the holder in its tag saves
		// repeating the findViewById lookups on recycled views.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.child_item_favorite, null);

			holder = new ViewHolderChild();
			holder.itemPhone = (TextView) view
					.findViewById(R.id.tel_favoritecontent);
			holder.itemAddr = (TextView) view
					.findViewById(R.id.addr_favoritecontent);
			holder.itemArea = (TextView) view
					.findViewById(R.id.area_favoritecontent);
			holder.btnEdit = (Button) view.findViewById(R.id.edit_favorite);
			holder.btnDel = (Button) view.findViewById(R.id.delete_favorite);
			holder.btnView = (Button) view.findViewById(R.id.view_favoritemap);
			holder.btnStart = (Button) view
					.findViewById(R.id.setStart_favorite);
			holder.btnDest = (Button) view.findViewById(R.id.setDest_favorite);
			holder.btnUpload = (Button) view.findViewById(R.id.upload_favorite);
			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolderChild) view.getTag();
		}

		// The child row reads the POI of its group; childPosition is not used, so each group has
		// one detail row.
		holder.itemPhone.setText(Tool.getString(poiList[groupPosition].szTel));
		holder.itemAddr.setText(Tool.getString(poiList[groupPosition].szAddr));
		PoiController poiController = new PoiController();
		holder.itemArea.setText(poiController.getCityName(poiList[groupPosition].lAdminCode)
				+ poiController.getDistrictName(poiList[groupPosition].lAdminCode));

		// The position goes into the tag so the listener reads it back from the clicked view;
		// listeners are attached again on every bind, so recycled views never keep a stale
		// position.
		holder.btnEdit.setTag(groupPosition);
		holder.btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnFavoriteEditClick((Integer)v.getTag());
			}
		});

		holder.btnDel.setTag(groupPosition);
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete only acts when the inflater's context is a SearchResult; in any other
				// host the click does nothing.
				Context context = mInflater.getContext();
				if(context instanceof SearchResult){
					SearchResult pr = (SearchResult) context;
					pr.delete((Integer) v.getTag());
				}
			}
		});

		holder.btnView.setTag(groupPosition);
		holder.btnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnViewClick((Integer)v.getTag());
			}
		});

		holder.btnStart.setTag(groupPosition);
		holder.btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnStartClick((Integer)v.getTag());
			}
		});

		holder.btnDest.setTag(groupPosition);
		holder.btnDest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnDestClick((Integer)v.getTag());
			}
		});

		holder.btnUpload.setTag(groupPosition);
		holder.btnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Context context = mInflater.getContext();
				if(context instanceof SearchResult){
					SearchResult pr = (SearchResult) context;
					// Upload passes the POI record itself, looked up from the tag, rather than its
					// index.
					pr.upload(poiList[(Integer)v.getTag()]);
				}
			}
		});

		return view;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		ViewHolderGroup holder;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.group_item_poiinfo, null);

			holder = new ViewHolderGroup();
			holder.itemIcon = (ImageView) view.findViewById(R.id.item_icon);
			holder.itemName = (TextView) view.findViewById(R.id.item_text);
			holder.itemArea = (TextView) view.findViewById(R.id.item_area);
			holder.itemDis = (TextView) view.findViewById(R.id.item_dis);
			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolderGroup) view.getTag();
		}

		holder.itemIcon.setBackgroundResource(R.drawable.list_icon);
		holder.itemName.setText(Tool.getString(poiList[groupPosition].szName));

		PoiController poiController = new PoiController();
		// Unlike ASEUserPoiExManage, which derives the code from coordinates, the area here comes
		// from the code already stored in the record.
		int code = poiList[groupPosition].lAdminCode;

		strarea = poiController.getCityName(code);
		strarea += poiController.getDistrictName(code);
		holder.itemArea.setText(strarea);

		// The result is treated as metres: 999 shows "999m", while 15678 is divided by 1000 and
		// formatted with one decimal as "15.7km".
		int dis = PoiSearchResult.getIntentance().CalculateDistanceToCar(poiList[groupPosition].lLon,
				poiList[groupPosition].lLat);
		String strDis;
		String unit;

		if (dis >= 1000) {
			DecimalFormat df = new DecimalFormat("####.0");
			strDis = df.format((float) ((float) dis / 1000.0));
			unit = "km";
		} else {
			strDis = String.valueOf(dis);
			unit = "m";
		}
		strDis += unit;

		holder.itemDis.setText(strDis);

		return view;
	}

	class ViewHolderGroup {
		public ImageView itemIcon;
		public TextView itemName;
		public TextView itemArea;
		public TextView itemDis;
	}

	class ViewHolderChild {
		public TextView itemPhone;
		public TextView itemAddr;
		public TextView itemArea;
		public Button btnView;
		public Button btnEdit;
		public Button btnDel;
		public Button btnStart;
		public Button btnDest;
		public Button btnUpload;
	}
	
	/**
	 * Written by getGroupView: the area of the group bound most recently.
	 */
	String strarea = "";
	
	public String toString() {
		return "FavoriteExpandableListAdapter";
	}
	
	public void release() {}

	/**
	 * Delegates to the inherited onBtnDelAllFavo and returns its result.
	 */
	public boolean DeleteAllPoi() {
		return onBtnDelAllFavo();
	}

	/**
	 * Starts SearchPoi from the inflater's context; this adapter does not finish the current
	 * activity.
	 */
	public void onBackClick() {
		release();
		Intent intent = new Intent();
		Context context = mInflater.getContext();
		intent.setClass(context, SearchPoi.class);
		context.startActivity(intent);
	}
}
