/*
 * Shows each position-SMS record as one group row with exactly one child row, where the child
 * holds the details and the action buttons. Group rows show a direction icon, the name, the date
 * and an unread marker. Each button stores its group position in its tag, and its listener looks
 * up the record in the current `alist` when clicked, so after `setList` the views must be rebound
 * with `notifyDataSetChanged`. Delete is passed on to `PositionSmsActivity`. View-map, set-start
 * and set-destination first put a `POI` into the `PoiSearchResult` singleton and then fire an
 * action intent, so the receiving screen depends on that slot being filled first.
 */
package com.autonavi.xmgd.toolbox.positionsms;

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
import com.autonavi.xmgd.navigator.phone.moto.xt910.MainMenu;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiApply;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.meltadex.mek.POI;

import java.util.ArrayList;

public class PosSmsAdapter extends BaseExpandableListAdapter {
	private final static long serialVersionUID = 1;

	/**
	 * The caller's list object is held by reference, so changes the activity makes to it, such as
	 * marking a record read, show up here after a rebind.
	 */
	private ArrayList<PosSMSPOI> alist;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Sent to the map screen inside the "bundle" extra; it stays empty until `setActivityName` is
	 * called.
	 */
	private String activityName = "";

	/**
	 * The inflater is built from this same context, so the listeners that use
	 * `mInflater.getContext()` reach the same activity as `mContext`.
	 */
	public PosSmsAdapter(Context context, ArrayList<PosSMSPOI> Posalist) {
		mContext = context;
		alist = Posalist;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(ArrayList<PosSMSPOI> Posalist) {
		alist = Posalist;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, and these shift when a record is deleted, so they cannot be
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Children are not selectable because all interaction in a child row goes through its
		// buttons.
		return false;
	}

	class ViewHolderGroup {
		public ImageView itemIcon;
		public TextView itemPpoiName;
		public TextView itemDate;
		public ImageView itemIsRead;
	}

	@Override
	public int getGroupCount() {
		// A null list is swapped for an empty one, so the list view shows zero groups instead of
		// failing.
		if (alist == null)
			alist = new ArrayList<PosSMSPOI>();
		return alist.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// This returns the position itself, not the `PosSMSPOI` record.
		return groupPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		ViewHolderGroup holder;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.group_item_possms, null);
			holder = new ViewHolderGroup();

			holder.itemIcon = (ImageView) view.findViewById(R.id.item_icon_possms);
			holder.itemPpoiName = (TextView) view.findViewById(R.id.item_name_possms);
			holder.itemDate = (TextView) view.findViewById(R.id.item_date_possms);
			holder.itemIsRead = (ImageView) view.findViewById(R.id.item_isread_possms);
			// The holder rides on the view, so a recycled `convertView` skips the `findViewById`
			// lookups.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolderGroup) convertView.getTag();
		}

		// Type 0 shows the incoming icon and type 1 the outgoing icon; any other value leaves
		// whatever icon the view already shows.
		if (alist.get(groupPosition).getType() == PosSMSPOI.SMSPOI_RECIEVE) {
			holder.itemIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.incoming_sms));

		} else if (alist.get(groupPosition).getType() == PosSMSPOI.SMSPOI_SEND) {
			holder.itemIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.outgoing_sms));

		}
		holder.itemPpoiName.setText(alist.get(groupPosition).getPpoiName());
		holder.itemDate.setText(alist.get(groupPosition).getSmsDate());
		if (alist.get(groupPosition).isRead()) {

			// The drawable must be cleared explicitly, because a recycled view may still carry the
			// unread icon from another record.
			holder.itemIsRead.setImageDrawable(null);
		} else {

			holder.itemIsRead.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.unread_sms));
		}

		return view;
	}

	class ViewHolderChild {
		public TextView itemContactName;
		public TextView itemPhone;
		public TextView itemArea;
		public Button btnSend;
		public Button btnDel;
		public Button btnView;
		public Button btnStart;
		public Button btnDest;
	}// 用于优化

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, so `childPosition` is always 0 and the record is
		// found by `groupPosition`.
		return 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		ViewHolderChild holder;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.child_item_possms, null);
			holder = new ViewHolderChild();

			holder.itemContactName = (TextView) view.findViewById(R.id.contact_content_possms);
			holder.itemPhone = (TextView) view.findViewById(R.id.tel_content_possms);
			holder.itemArea = (TextView) view.findViewById(R.id.area_content_possms);
			holder.btnSend = (Button) view.findViewById(R.id.send_possms);
			holder.btnDel = (Button) view.findViewById(R.id.delete_possms);
			holder.btnView = (Button) view.findViewById(R.id.view_map_possms);
			holder.btnStart = (Button) view.findViewById(R.id.setStart_possms);
			holder.btnDest = (Button) view.findViewById(R.id.setDest_possms);
		
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolderChild) convertView.getTag();
		}

		
		holder.itemContactName.setText(alist.get(groupPosition).getContactName());
		holder.itemPhone.setText(alist.get(groupPosition).getPhoneNumber());
		holder.itemArea.setText(alist.get(groupPosition).getPpoiArea());
		// The tag is reset on every bind because a recycled button may have belonged to a
		// different group, and the listeners read it only at click time.
		holder.btnSend.setTag(groupPosition);
		holder.btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PosSmsSend.class);
				// The whole record goes as the extra, and `PosSmsSend` reads it back with
				// `getSerializableExtra`.
				intent.putExtra(PosSmsSend.INTENTKEY_POSPOI, alist.get((Integer) v.getTag()));
				// This is set only when the host is `PositionSmsActivity`; `PosSmsSend` later
				// loads this class name with `Class.forName` when the back key is pressed.
				if (mContext instanceof PositionSmsActivity) {
					intent.putExtra(
							"backactivity",
							mContext.getClass()
									.getName());
				}
				mContext.startActivity(intent);
			}
		});
		holder.btnDel.setTag(groupPosition);
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is deleted here; the activity keeps the index and asks for confirmation
				// first.
				Context context = mInflater.getContext();
				if (context instanceof PositionSmsActivity) {
					((PositionSmsActivity) context).deleteItem((Integer) v.getTag());
				
				}
			}
		});
		holder.btnView.setTag(groupPosition);
		holder.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.autonavi.xmgd.action.showMap");
				POI poi = new POI();
				// Only the name (via `Tool.getBytes`) and the coordinates are set for the map
				// view; no phone number is copied.
				poi.copyName(Tool.getBytes(alist.get((Integer) v.getTag()).getPpoiName()));
				poi.lLon = alist.get((Integer) v.getTag()).getLongitude();
				poi.lLat = alist.get((Integer) v.getTag()).getLatitude();
				// The `POI` is handed over through the shared singleton rather than in the intent,
				// so it must be stored before the activity starts.
				PoiSearchResult.getIntentance().setPoi(poi);
				Bundle data = new Bundle();
				data.putString("activityName", activityName);
				intent.putExtra("bundle", data);
				mInflater.getContext().startActivity(intent);
			}
		});
		holder.btnStart.setTag(groupPosition);
		holder.btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiApply poiobj = new PoiApply();
				// This tries to resolve a full `POI` from the coordinates; if that returns null,
				// it builds a bare one with only the coordinates. In both cases the name and phone
				// are then overwritten from the record.
				POI poi = poiobj.getPoiFromCoord(alist.get((Integer) v.getTag()).getLongitude(), alist.get((Integer) v.getTag()).getLatitude());
				if (poi == null) {
					poi = new POI();
					poi.lLon = alist.get((Integer) v.getTag()).getLongitude();
					poi.lLat = alist.get((Integer) v.getTag()).getLatitude();
				}
				poi.copyName(Tool.getBytes(alist.get((Integer) v.getTag()).getPpoiName()));
				poi.copyTel(Tool.getBytes(alist.get((Integer) v.getTag()).getPhoneNumber()));
				PoiSearchResult.getIntentance().setPoi(poi);

				Intent intent = new Intent();
				intent.setAction("com.autonavi.xmgd.action.setStart");
				mInflater.getContext().startActivity(intent);
			}
		});
		holder.btnDest.setTag(groupPosition);
		holder.btnDest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiApply poiobj = new PoiApply();
				// Same steps as set-start, but ends with the setDest action.
				POI poi = poiobj.getPoiFromCoord(alist.get((Integer) v.getTag()).getLongitude(), alist.get((Integer) v.getTag()).getLatitude());
				if (poi == null) {
					poi = new POI();
					poi.lLon = alist.get((Integer) v.getTag()).getLongitude();
					poi.lLat = alist.get((Integer) v.getTag()).getLatitude();
				}
				poi.copyName(Tool.getBytes(alist.get((Integer) v.getTag()).getPpoiName()));
				poi.copyTel(Tool.getBytes(alist.get((Integer) v.getTag()).getPhoneNumber()));
				PoiSearchResult.getIntentance().setPoi(poi);
				
				Intent intent = new Intent();
				intent.setAction("com.autonavi.xmgd.action.setDest");
				mInflater.getContext().startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Returns to `MainMenu` and finishes the hosting activity; it is called after all records have
	 * been cleared.
	 */
	public void onBackClick() {
		Intent intent = new Intent();
		Context context = mInflater.getContext();
		intent.setClass(context, MainMenu.class);
		mInflater.getContext().startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public void setActivityName(String name) {
		activityName = name;
	}
}
