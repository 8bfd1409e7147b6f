/*
 * Supplies the group and child rows of an expandable contact list, one group per entry of the
 * inherited poiList array. Each group row shows the entry's name, its city and district, and its
 * distance from the car. Its child row shows phone, address and town, with delete, view-on-map,
 * set-start and set-destination buttons. Every button carries its group index as its tag, and the
 * click handlers read that index back at click time. A delete reloads poiList from the
 * PoiSearchResult singleton, then either leaves the screen when nothing is left or refreshes the
 * list.
 */
package com.autonavi.xmgd.contact;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDExpandableListAdapter;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchResult;

import java.text.DecimalFormat;

public class ContactExpandableListAdapter extends GDExpandableListAdapter {
	private static final long serialVersionUID = 8708936901985528058L;
	
	/**
	 * Holds a single menu entry stored as a pair of a string resource id and a drawable resource
	 * id.
	 */
	public ContactExpandableListAdapter(){
		menuArray = new int[1][2];
		menuArray[0] = new int[]{com.autonavi.xmgd.navigator.phone.moto.xt910.R.string.menu_clear,
				com.autonavi.xmgd.navigator.phone.moto.xt910.R.drawable.menu_icon_clear
		};
	}
	
	/**
	 * Fills the child row from poiList[groupPosition] alone; childPosition is never read, so every
	 * child of a group shows the same data.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		View v = null;
		// Views are looked up and cached in a holder only for a newly inflated row; a recycled
		// convertView already carries its holder as its tag, which is read back below in both
		// cases.
		if (convertView == null) {
			v = mInflater.inflate(
					com.autonavi.xmgd.navigator.phone.moto.xt910.R.layout.child_item_contact,
					null);
			ViewHolderChild holder = new ViewHolderChild();

			holder.itemPhone = (TextView) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.tel_contactcontent);
			holder.itemAddr = (TextView) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.addr_contactcontent);
			holder.itemArea = (TextView) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.area_contactcontent);
			holder.btnDel = (Button) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.delete_contact);
			holder.btnView = (Button) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.view_contactmap);
			holder.btnStart = (Button) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.setStart_contact);
			holder.btnDest = (Button) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.setDest_contact);

			v.setTag(holder);
		} else {
			v = convertView;
		}

		ViewHolderChild holder = (ViewHolderChild) v.getTag();

		holder.itemPhone.setText(Tool.getString(poiList[groupPosition].szTel));
		holder.itemAddr.setText(Tool.getString(poiList[groupPosition].szAddr));
		holder.itemArea.setText(Tool.getString(poiList[groupPosition].szTown));
		// The index is stored on the button rather than captured, and both tag and listener are
		// overwritten here each time a recycled row is rebound to another group.
		holder.btnDel.setTag(groupPosition);
		holder.btnDel.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Integer tag = (Integer) v.getTag();
				// Removes the contact field from the contact whose name equals this entry's name;
				// the index must be used before poiList is replaced by the reload below.
				ContactsTool.getInstance().deleteContactFieldName(mInflater.getContext().getContentResolver(), Tool.getString(poiList[tag.intValue()].szName), ContactsTool.CONTACT_FIELDNAME);
				
				App.getApp().showToast(com.autonavi.xmgd.navigator.phone.moto.xt910.R.string.toast_delsuccess);
				
				// Re-runs the contact search so that poiList reflects the provider after the
				// deletion; the returned count decides which branch follows.
				int n_size = PoiSearchResult.getIntentance().searchContact(mInflater.getContext().getContentResolver());
				// With no contacts left, it calls onBackClick and also finishes the hosting
				// activity when the inflater's context is one.
				if(n_size == 0){
					onBackClick();  //返回上一页面
					Context c = mInflater.getContext();
					if(c instanceof Activity){
						Activity act = (Activity)c;
						act.finish();
					}
				}
				else{
					poiList = PoiSearchResult.getIntentance().getResult();
					
					// 收起被删除项所在的分组
					Context c = mInflater.getContext();
				    // Only a SearchResult host gets the deleted entry's group collapsed and its
				    // count updated, because after the reload that index refers to a different
				    // entry.
				    if(c instanceof SearchResult){
				    	int in = (Integer)v.getTag();
				      	((SearchResult)c).collapseGroup(in);
				      	((SearchResult)c).numberChange();
				    }
					
					// Redraws all rows from the reloaded poiList.
					notifyDataSetChanged();
				}
				
			}
			
		});
		holder.btnView.setTag(groupPosition);
		holder.btnView.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Integer tag = (Integer) v.getTag();
				onBtnViewClick(tag);				
			}
			
		});
		holder.btnStart.setTag(groupPosition);
		holder.btnStart.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Integer tag = (Integer) v.getTag();
				onBtnStartClick(tag);
			}
			
		});
		holder.btnDest.setTag(groupPosition);
		holder.btnDest.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Integer tag = (Integer) v.getTag();
				onBtnDestClick(tag);
			}
			
		});
		return v;
	}


	/**
	 * Builds the group header for poiList[groupPosition], using the same holder-in-tag recycling
	 * as getChildView.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = mInflater.inflate(
					com.autonavi.xmgd.navigator.phone.moto.xt910.R.layout.group_item_poiinfo, null);
			ViewHolderGroup holder = new ViewHolderGroup();
			holder.itemIcon = (ImageView) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.item_icon);
			holder.itemName = (TextView) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.item_text);
			holder.itemArea = (TextView) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.item_area);
			holder.itemDis = (TextView) v.findViewById(com.autonavi.xmgd.navigator.phone.moto.xt910.R.id.item_dis);

			v.setTag(holder);
		} else {
			v = convertView;
		}

		ViewHolderGroup holder = (ViewHolderGroup) v.getTag();
		holder.itemIcon.setBackgroundResource(com.autonavi.xmgd.navigator.phone.moto.xt910.R.drawable.list_icon);
		holder.itemName.setText(Tool.getString(poiList[groupPosition].szName));
		
		PoiController oPoiController = new PoiController();
		// poi所在城镇名称
		String szTown = "";
		
		// The area text is the city name followed directly by the district name, both looked up
		// from the entry's administrative code, with no separator between them.
		int lAdminCode = poiList[groupPosition].lAdminCode;

		// 获取poi所在城镇名称
		szTown = oPoiController.getCityName(lAdminCode)
			   + oPoiController.getDistrictName(lAdminCode);
		
		holder.itemArea.setText(szTown);
		// 计算与车位的距离
		String distanceText;
		// Distance from the car to the entry's longitude and latitude; the formatting below treats
		// the value as metres.
		int distance = PoiSearchResult.getIntentance().CalculateDistanceToCar(poiList[groupPosition].lLon, poiList[groupPosition].lLat);
		// From 1000 up the distance is shown in km with one decimal: 2345 becomes 2.345 and is
		// formatted by "####.0" as 2.3km. Below 1000 the raw number gets an m suffix, for example
		// 850m.
		if(distance >= 1000){
			DecimalFormat tempDF = new DecimalFormat("####.0");
			double km = (float) ((float) distance / 1000.0);
			distanceText = tempDF.format(km) + "km";
		}
		else
		distanceText = distance + "m";
		holder.itemDis.setText(distanceText);
		return v;
	}


	/**
	 * Clearing the whole list removes the navigation field from every listed contact, as the
	 * row's delete button does for one.
	 */
	@Override
	public boolean DeleteAllPoi() {
		for (int i = 0; i < getGroupCount(); i++) {
			ContactsTool.getInstance().deleteContactFieldName(mInflater.getContext().getContentResolver(), Tool.getString(poiList[i].szName), ContactsTool.CONTACT_FIELDNAME);
		}
		return true;
	}
	
	@Override
	public String toString(){
		return "ContactExpandableListAdapter";
	}
	
	/**
	 * Caches the child row's views, which are attached to the row as its tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolderChild{
		TextView itemPhone;
		TextView itemAddr;
		TextView itemArea;
		Button btnEdit;
		Button btnDel;
		Button btnView;
		Button btnStart;
		Button btnDest;
	}
	
	/**
	 * Caches the group row's views in the same way as the child row's.
	 */
	class ViewHolderGroup{
		ImageView itemIcon;
		TextView itemName;
		TextView itemArea;
		TextView itemDis;		
	}
}
