/*
 * Lists the main POI categories from PoiSearchResult, hiding the first entry, each row with an
 * icon loaded from the SD card. Tapping a category asks PoiSearchResult for its subclasses. With
 * exactly one, an around search runs at the current map centre and its hits open SearchResult;
 * otherwise AroundSubClass opens to pick a subclass. Either move finishes this activity, and Back
 * returns to SearchPoi.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class AroundMainClass extends GDActivity {
	private GDTitle title;
	private ListView lView;
	private ListAdapter lAdapter;
	
	private CLASSINFO pMainClassList[] = null;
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
		// The category array must be loaded before the adapter is built, since the adapter sizes
		// its icon array and row count from it.
		pMainClassList = PoiSearchResult.getIntentance().getMainClass();
		
		//title
		title = (GDTitle) this.findViewById(R.id.title_simplelist);
		title.setText(R.string.title_name_around);
		
		//list 
		lAdapter = new MainClassSimpleAdapter(this);
		lView = (ListView) findViewById(R.id.list_listactivity);
		lView.setAdapter(lAdapter);
		lView.setFastScrollEnabled(true);
		lView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第一个成员不在列表中显示，因此位置要+1
				OnItemClick(pMainClassList[position+1].nType);	
			}
		});
	}
		
	private void OnItemClick(short nClassType){
		pSubClassList = PoiSearchResult.getIntentance().getSubClass(nClassType);
		// Only a single-entry subclass list searches directly; any other length defers to
		// AroundSubClass.
		if(pSubClassList.length == 1){
			PoiSearchResult.getIntentance().setCurrentItemPosition(0);
			// pPos starts at 0,0 and getMapCenter fills it, so the search is centred on the map
			// view at the moment of the tap.
			GaoCoordinate pPos = new GaoCoordinate(0, 0);
			MapObject.getObject().getMapCenter(pPos);
			// A return value of 0 means no results, so only the no-data toast shows and this
			// screen stays open.
			if(0 == PoiSearchResult.getIntentance().searchByAround(
								pPos, nClassType, 10000, false)){
				App.getApp().showToast(R.string.toast_nodata);
			}else{
				//实例化适配器
				POIExpandableListAdapter adapter = new POIExpandableListAdapter();
				adapter.setBackClass(getClass().getName());
				// Sort index 2 and the around title go with these results, while Address uses
				// index 1 for its own.
				adapter.setsortIndex(2);
				adapter.setTitleNameId(R.string.title_name_around);
				PoiSearchResult.getIntentance().setAdapter(adapter);
				Intent in = new Intent(this, SearchResult.class);
				startActivity(in);
				finish();
			}
		}else{
			Intent in = new Intent(this, AroundSubClass.class);
			startActivity(in);
			finish();
		}
	}
	
	private class MainClassSimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap[] itemIcon = null;

		public MainClassSimpleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// One icon per visible row: for a category array of length 5, files aroundIcon0 to
			// aroundIcon3 are loaded for rows 0 to 3.
			int nClassNum = pMainClassList.length-1;
			itemIcon = new Bitmap[nClassNum];
			for(int i=0; i<nClassNum;i++){
				itemIcon[i] =  Tool.loadImage(App.NAVIDATA
						+ App.ImageOnSDCard + "around_icon/aroundIcon"+i+".PNG");
			}
		}

		public int getCount() {
			// The row count leaves out the hidden first category, which matches the position+1
			// lookups.
			return pMainClassList.length - 1;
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
			
			// The icon index equals the row position while the name comes from position+1, so row
			// 0 pairs aroundIcon0 with the second category.
			holder.icon.setImageBitmap(itemIcon[position]);
			holder.text.setText(Tool.getString(pMainClassList[position+1].szName));
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
	
	
	// 覆写手机Back事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back explicitly opens SearchPoi and finishes, rather than popping the task stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, SearchPoi.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
