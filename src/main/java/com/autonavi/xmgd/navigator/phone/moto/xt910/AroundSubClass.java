/*
 * Lists the POI subclasses held by PoiSearchResult, with every entry shown and no offset. Tapping
 * one runs an around search for that class at the current map centre. Hits are wrapped in an
 * expandable-list adapter stored in PoiSearchResult, then SearchResult opens and this screen
 * finishes; no hits just show a toast. Back returns to AroundMainClass.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.controls.POIExpandableListAdapter;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.CLASSINFO;

public class AroundSubClass extends GDActivity {
	private GDTitle title;
	private ListView lView;
	private ListAdapter lAdapter;
	
	private CLASSINFO pSubClassList[] = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.instance == null) {
			return;
		}
		setContentView(R.layout.simplelist_activity);
		
		init();
	}

	private void init() {
		// The list comes from the no-argument getSubClass, read after AroundMainClass has called
		// the typed getSubClass for the tapped category.
		pSubClassList = PoiSearchResult.getIntentance().getSubClass();
		
		//title
		title = (GDTitle) this.findViewById(R.id.title_simplelist);
		title.setText(R.string.title_name_subaround);
		
		//list
		lAdapter = new SubClassSimpleAdapter(this);
		lView = (ListView) findViewById(R.id.list_listactivity);
		lView.setAdapter(lAdapter);
		lView.setFastScrollEnabled(true);
		lView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map straight to array indexes here, unlike AroundMainClass, which skips its
				// first entry.
				OnItemClick(pSubClassList[position].nType);	
			}
		});
	}
	
	private void OnItemClick(short nClassType){
		// The result cursor is reset to the first item before each search.
		PoiSearchResult.getIntentance().setCurrentItemPosition(0);
		GaoCoordinate pPos = new GaoCoordinate(0, 0);
		// getMapCenter fills pPos, which starts at 0,0, with the current map centre used as the
		// search origin.
		MapObject.getObject().getMapCenter(pPos);
		// A zero return means nothing was found, so the toast shows and the list stays open for
		// another pick.
		if(0 == PoiSearchResult.getIntentance().searchByAround(
							pPos, nClassType, 10000, false)){
			App.getApp().showToast(R.string.toast_nodata);
		}else{
			//实例化适配器
			POIExpandableListAdapter adapter = new POIExpandableListAdapter();
			adapter.setBackClass(getClass().getName());
			// Sort index 2 and the around title are the same values AroundMainClass uses for its
			// direct search.
			adapter.setsortIndex(2);
			adapter.setTitleNameId(R.string.title_name_around);
			PoiSearchResult.getIntentance().setAdapter(adapter);
			Intent in = new Intent(this, SearchResult.class);
			startActivity(in);
			finish();
		}
	}
	
	private class SubClassSimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SubClassSimpleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Every subclass is a row, so an empty array gives an empty list.
			return pSubClassList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.item_text_listactivity);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon_listactivity);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name is set on each row, taken from the subclass at the same index.
			holder.text.setText(Tool.getString(pSubClassList[position].szName));
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
	
	// 覆写手机Back事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens AroundMainClass and finishes this screen, so the category list is rebuilt
		// from PoiSearchResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AroundMainClass.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
