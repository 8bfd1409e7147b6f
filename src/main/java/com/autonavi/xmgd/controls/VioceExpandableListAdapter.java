/*
 * Builds rows for a list of POIs in the inherited poiList, with one detail row per group that
 * offers map, start and destination buttons but no favourite. getGroupView fills in the name, area
 * and distance; the detail row shows its own entry's area. Back handling is left entirely to the
 * base class.
 */
package com.autonavi.xmgd.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import java.text.DecimalFormat;

public class VioceExpandableListAdapter extends GDExpandableListAdapter {
	private static final long serialVersionUID = 1L;
	
	class ViewHolderChild {
		TextView itemPhone;// 电话
		TextView itemAddr;// 地址
		TextView itemArea;// 区域
		Button btnView;// 查看地图
		Button btnStart;// 设为起点
		Button btnDest;// 设为终点
	}

	class ViewHolderGroup {
		ImageView itemIcon;
		TextView itemName;	// 名称
		TextView itemArea;	// 区域
		TextView itemDis;	// 距离
	}
	
	/**
	 * Set only in getGroupView, so before any group has been bound it is still null when a child
	 * row reads it.
	 */
	String strarea;
	String backclassname = "";
	
	/**
	 * Every field of the detail row comes from poiList[groupPosition]; childPosition is ignored.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolderChild child = null;
		
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.child_item_voicepoi, null);
            
			child = new ViewHolderChild();
			child.itemPhone = (TextView) view.findViewById(R.id.tel_voicepoicontent);
			child.itemAddr = (TextView) view.findViewById(R.id.addr_voicepoicontent);
			child.itemArea = (TextView) view.findViewById(R.id.area_voicepoicontent);
			child.btnView = (Button) view.findViewById(R.id.view_voicepoimap);
			child.btnStart = (Button) view.findViewById(R.id.setStart_voicepoi);
			child.btnDest = (Button) view.findViewById(R.id.setDest_voicepoi);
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
		
		// Buttons carry the group position as their tag and hand it to the base class handlers on
		// click.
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
	 * Binds the collapsed row; its area result is also kept in strarea.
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
		}else{
			view = convertView;
			group = (ViewHolderGroup) view.getTag();
		}
		
		group.itemIcon.setBackgroundResource(R.drawable.list_icon);		
		group.itemName.setText(Tool.getString(poiList[groupPosition].szName));
		
		// 获取区域：地市+县区
		PoiController controller = new PoiController();
		// The area text is the city name immediately followed by the district name for the POI's
		// admin code.
		strarea = controller.getCityName(poiList[groupPosition].lAdminCode) + controller.getDistrictName(poiList[groupPosition].lAdminCode);
		group.itemArea.setText(strarea);
		
		// 添加距离
		String strDistance = "0m";
		int distace = PoiSearchResult.getIntentance().CalculateDistanceToCar(poiList[groupPosition].lLon, poiList[groupPosition].lLat);
		
		// From 1000 m the distance is shown in km with one decimal, e.g. 3700 → 3.7 → "3.7km";
		// below that it stays in metres, e.g. 999 → "999m".
		if(distace >= 1000)
		{
			DecimalFormat df = new DecimalFormat("####.0");
			float fDis = (float) ((float) distace / 1000.0);
			String strDis = df.format(fDis);
			strDistance = strDis + "km"; 
		}
		else
		{
			strDistance = String.valueOf(distace) + "m";
		}	
		group.itemDis.setText(strDistance);
		
		return view;
	}

	/**
	 * Just defers to GDExpandableListAdapter's onBackClick, unlike the other adapters, which start
	 * a screen themselves.
	 */
	@Override
	public void onBackClick() {
		super.onBackClick();
 	}
	
	 
}
