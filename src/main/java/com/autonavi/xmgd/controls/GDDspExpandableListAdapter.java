/*
 * Adapts a list of saved user points to an expandable list. Each group row shows the point's name,
 * area and distance to the car, and each group has exactly one child row of action buttons. Every
 * button carries its group position in its tag, and its click handler uses that to look up
 * `poiList`. Handlers either delegate to the host when it is a DspManage, or store a POI in the
 * PoiSearchResult singleton and then start the activity that reads it. `setContext` must be called
 * before any view is requested, because the inflater's context also serves as the host for
 * launching activities.
 */
package com.autonavi.xmgd.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.DspEdit;
import com.autonavi.xmgd.navigator.phone.moto.xt910.DspManage;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiApply;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.SearchPoi;
import com.meltadex.mek.POI;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 
 * 该类的目的是设置点收藏或者目的地收藏的列表的相关属性，
 * 本地保存的自定义点收藏（目的地）GDExpandableListAdapter
 */
public class GDDspExpandableListAdapter extends BaseExpandableListAdapter
		implements Serializable {

	private static final long serialVersionUID = 1L;

	protected LayoutInflater mInflater;

	protected ArrayList<ASEUSERPOIEx> poiList;

	/**
	 * This is sent to the map screen inside the bundle built by `onBtnViewClick`; it stays empty
	 * unless `setActivityName` is called.
	 */
	private String activityName = "";

	// 保存Group
	static class ViewHolderGroup {
		ImageView itemIcon;
		TextView itemName;
		TextView itemArea;
		TextView itemDis;

	}

	// 保存Child
	class ViewHolderChild {
		Button btnDel;
		Button btnEdit;
		Button btnView;
		Button btnStart;
		Button btnDest;
		Button btnUpload;
	}

	public void setContext(Context context) {
		// The context given here is reused by every click handler, for `startActivity` and for the
		// DspManage and Activity checks.
		mInflater = LayoutInflater.from(context);
	}

	public void setASEUserPoiArray(ArrayList<ASEUSERPOIEx> array) {
		poiList = array;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// The child object and child id are just the position, because each group has a single
		// action row.
		return childPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	public int getGroupCount() {
		int number = 0;

		// Before `setASEUserPoiArray` is called, or if it is given null, the list shows no groups.
		if (poiList == null) {
			number = 0;
		} else {
			number = poiList.size();
		}

		return number;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean hasStableIds() {
		// Ids are plain positions, which shift after a delete, so they are reported as unstable.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so the action row reacts only through its own buttons.
		return false;
	}

	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		ViewHolderChild holder;

		// getChildView方法中第二个参数View
		// convertView是之前显示过的一行。一般的做法是先判断它是否能复用，方法是判断它是否为null，如果为null则说明之前没显示过，要创建一个新的View。
		// 如果convertView不为null，一般是直接拿来复用（而不判断它与要显示的是否相同）。
		if (convertView == null) {
			view = mInflater.inflate(R.layout.child_item_dsp, null);
			holder = new ViewHolderChild();
			holder.btnEdit = (Button) view.findViewById(R.id.edit_dsp);
			holder.btnDel = (Button) view.findViewById(R.id.delete_dsp);
			holder.btnView = (Button) view.findViewById(R.id.view_dspmap);
			holder.btnStart = (Button) view.findViewById(R.id.setStart_dsp);
			holder.btnDest = (Button) view.findViewById(R.id.setDest_dsp);
			holder.btnUpload = (Button) view.findViewById(R.id.upload_dsp);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolderChild) view.getTag();
		}

		// Tags and listeners are reset on every bind, because a recycled row may have belonged to
		// another group. Each handler reads the tag at click time.
		holder.btnEdit.setTag(groupPosition);
		holder.btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnEditClick((Integer) (v.getTag()));
			}
		});

		holder.btnDel.setTag(groupPosition);
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion is left to the DspManage host; in any other context the button does
				// nothing.
				Context context = mInflater.getContext();
				if (context instanceof DspManage) {
					DspManage manage = (DspManage) context;
					manage.delete((Integer) (v.getTag()));
				}
			}
		});

		holder.btnView.setTag(groupPosition);
		holder.btnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnViewClick((Integer) (v.getTag()));
			}
		});

		holder.btnStart.setTag(groupPosition);
		holder.btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnStartClick((Integer) (v.getTag()));
			}
		});

		holder.btnDest.setTag(groupPosition);
		holder.btnDest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnDestClick((Integer) (v.getTag()));
			}
		});

		holder.btnUpload.setTag(groupPosition);
		holder.btnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Context context = mInflater.getContext();
				if (context instanceof DspManage) {
					DspManage manage = (DspManage) context;
					// The whole saved entry at the tagged position is passed to the host, not just
					// its index.
					manage.upload(poiList.get((Integer) (v.getTag())));
				}
			}
		});
		
		return view;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		ViewHolderGroup holder;

		// getView方法中第二个参数View
		// convertView是之前显示过的一行。一般的做法是先判断它是否能复用，方法是判断它是否为null，如果为null则说明之前没显示过，要创建一个新的View。
		// 如果convertView不为null，一般是直接拿来复用（而不判断它与要显示的是否相同）。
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

		// 默认ICON
		holder.itemIcon.setBackgroundResource(R.drawable.list_icon);

		holder.itemName.setText(Tool.getString(poiList.get(groupPosition).mASEUserPoi.szName));

		holder.itemArea.setText(Tool.getString(poiList.get(groupPosition).mASEUserPoi.szAreaName));
		// The result is formatted as metres below 1000 and as kilometres with one decimal
		// otherwise. For example, 1234 shows as "1.2km" and 999 shows as "999m".
		int distance = PoiSearchResult.getIntentance().CalculateDistanceToCar(
				poiList.get(groupPosition).mASEUserPoi.stPH.lLon,
				poiList.get(groupPosition).mASEUserPoi.stPH.lLat);
		String dis = "";
		String postfix = "";
		if (distance >= 1000) {
			DecimalFormat df = new DecimalFormat("####.0");
			dis = df.format((float) ((float) distance / 1000.0));
			postfix = "km";
		} else {
			dis = String.valueOf(distance);
			postfix = "m";
		}

		holder.itemDis.setText(dis + postfix);

		return view;
	}

	/**
	 * 
	 * 编辑时修改自定义点收藏（目的地）的相关属性
	 * 
	 */
	protected void onBtnEditClick(int id) {
		// The entry is stored in the shared manager for DspEdit to read. The host's class name
		// goes along as "backactivity", and the host is then finished if it is an Activity.
		ASEUserPoiExManage.getManage().setDsp(poiList.get(id));
		Context context = mInflater.getContext();
		Intent intent = new Intent(context, DspEdit.class);
		intent.putExtra("backactivity", context.getClass().getName());

		context.startActivity(intent);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.finish();
		}
	}

	/**
	 * 
	 * 删除这条收藏
	 * 
	 */
	public boolean onBtnDelClick(int id) {
		boolean isRemove = false;

		// A non-null result from the manager means the entry was removed. The list is then
		// reloaded from the manager so positions match its contents again.
		if (ASEUserPoiExManage.getManage().delASEUserPoi(id) != null) {

			poiList = ASEUserPoiExManage.getManage().getList();
			Context context = mInflater.getContext();
			if (context instanceof DspManage) {
				DspManage manage = (DspManage) context;
				// The host collapses the group at the deleted position and refreshes its count
				// before the list is redrawn.
				manage.collapseGroup(id);
				manage.numberChange();
			}

			this.notifyDataSetChanged();
			// 操作成功
			isRemove = true;
		} else {
			// 操作失败
			isRemove = false;
		}

		return isRemove;
	}

	/**
	 * 
	 * 进行地图显示时，, 点收藏, 目的地收藏,
	 * 采取先调用精准搜索, 如果精确搜不到, 再构造POI信息来显示在地图中间
	 * 
	 */
	protected void onBtnViewClick(int id) {
		// 先调用精准搜
		PoiApply poiSearch = new PoiApply();
		// A lookup by the saved coordinates comes first. If it finds nothing, a POI is built from
		// those coordinates, and in both cases the saved name replaces the found one.
		POI poiResult = poiSearch.getPoiFromCoord(poiList.get(id).mASEUserPoi.stPH.lLon,
				poiList.get(id).mASEUserPoi.stPH.lLat);

		// 构造POI
		if (poiResult == null) {
			poiResult = new com.meltadex.mek.POI();
			poiResult.lLon = poiList.get(id).mASEUserPoi.stPH.lLon;
			poiResult.lLat = poiList.get(id).mASEUserPoi.stPH.lLat;
			poiResult.copyName(poiList.get(id).mASEUserPoi.szName);

		} else {
			// 用当前名字
			poiResult.copyName(poiList.get(id).mASEUserPoi.szName);
		}
		// The POI must be stored in the singleton before the activity starts, because the target
		// screen takes it from there.
		PoiSearchResult.getIntentance().setPoi(poiResult);

		Intent intent = new Intent();
		// The map screen is reached by action string, with `activityName` nested in a Bundle under
		// the "bundle" extra.
		intent.setAction("com.autonavi.xmgd.action.showMap");
		Bundle bundle = new Bundle();
		bundle.putString("activityName", activityName);
		intent.putExtra("bundle", bundle);

		mInflater.getContext().startActivity(intent);
	}

	/**
	 * 
	 * 进行设置起点的时候，点收藏，目的地收藏，采取先调用精准搜索，如果精确搜不到，再构造POI信息给用户选择
	 * 
	 */
	protected void onBtnStartClick(int id) {
		// 先调用精准搜
		PoiApply poiSearch = new PoiApply();
		POI poiResult = poiSearch.getPoiFromCoord(poiList.get(id).mASEUserPoi.stPH.lLon,
				poiList.get(id).mASEUserPoi.stPH.lLat);

		// 构造POI
		if (poiResult == null) {
			poiResult = new com.meltadex.mek.POI();
			poiResult.lLon = poiList.get(id).mASEUserPoi.stPH.lLon;
			poiResult.lLat = poiList.get(id).mASEUserPoi.stPH.lLat;
			poiResult.copyName(poiList.get(id).mASEUserPoi.szName);

		} else {
			poiResult.copyName(poiList.get(id).mASEUserPoi.szName);
		}
		PoiSearchResult.getIntentance().setPoi(poiResult);

		Intent intent = new Intent();
		// This follows the same POI preparation as viewing, but the implicit intent goes to the
		// set-start action with no extras.
		intent.setAction("com.autonavi.xmgd.action.setStart");
		mInflater.getContext().startActivity(intent);
	}

	/**
	 * 
	 * 进行设置终点的时候，如果是点收藏，目的地收藏，先调用精准搜索，如果精确搜不到，再构造POI信息给用户选择
	 * 
	 */
	protected void onBtnDestClick(int id) {
		// 先调用精准搜
		PoiApply poiSearch = new PoiApply();
		POI poiResult = poiSearch.getPoiFromCoord(poiList.get(id).mASEUserPoi.stPH.lLon,
				poiList.get(id).mASEUserPoi.stPH.lLat);

		// 构造POI
		if (poiResult == null) {
			poiResult = new com.meltadex.mek.POI();
			poiResult.lLon = poiList.get(id).mASEUserPoi.stPH.lLon;
			poiResult.lLat = poiList.get(id).mASEUserPoi.stPH.lLat;
			poiResult.copyName(poiList.get(id).mASEUserPoi.szName);

		} else {
			poiResult.copyName(poiList.get(id).mASEUserPoi.szName);
		}
		PoiSearchResult.getIntentance().setPoi(poiResult);

		Intent intent = new Intent();
		// This mirrors `onBtnStartClick`, using the set-destination action instead.
		intent.setAction("com.autonavi.xmgd.action.setDest");
		mInflater.getContext().startActivity(intent);
	}

	protected boolean onBtnDelAllClick() {
		boolean isRemove = false;

		// Only when the manager reports a successful clear is the list reloaded and redrawn;
		// otherwise the current data stays as it is.
		if (ASEUserPoiExManage.getManage().clear()) {

			setASEUserPoiArray(ASEUserPoiExManage.getManage().getList());
			this.notifyDataSetChanged();
			// 操作成功
			isRemove = true;
		} else {
			// 操作失败
			isRemove = false;
		}

		return isRemove;
	}

	/**
	 * Public entry point for clearing everything, returning the same success flag.
	 */
	public boolean DeleteAllPoi() {
		return onBtnDelAllClick();
	}

	public void onBackClick() {
		release();

		Intent intent = new Intent();
		Context context = mInflater.getContext();
		// The back action always opens SearchPoi explicitly, whatever screen hosts the adapter.
		intent.setClass(context, SearchPoi.class);
		context.startActivity(intent);
	}

	@Override
	public String toString() {
		// The string is fixed and does not describe the adapter's contents.
		return "BaseExpandableListAdapter";
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void release() {

	}
}
