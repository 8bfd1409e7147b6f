/*
 * Offers two data-feedback choices, each opening DataFeedback with an extra feedback_type of 1 or
 * 2. createMenuItems builds the GDMenuItem list first. init then lays that list out either as a
 * plain list through GDSimpleAdapter or as buttons from GDCarModeBuilder, depending on a system
 * config value. Both layouts route a tap back to the matching item's onItemClick by index, and the
 * back key returns to Map.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDCarModeBuilder;
import com.autonavi.xmgd.controls.GDMenuItem;
import com.autonavi.xmgd.controls.GDSystemConfig;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;

import java.util.ArrayList;

public class DataFeedbackList extends GDActivity {
	private GDCarModeBuilder mCarModeBuilder;
	/**
	 * Shared by both layouts; list positions and button tags are indexes into this list.
	 */
	private ArrayList<GDMenuItem> listItems = new ArrayList<GDMenuItem>();
	private ListAdapter lAdapter;
	private ListView lView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createMenuItems must run before init, because init sizes and fills the view from
		// listItems.
		if (App.instance != null)
		{
			createMenuItems();
			init();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released so this activity no longer references the car-mode builder and its views.
		mCarModeBuilder = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes straight to Map and closes this screen, rather than returning to whatever
			// opened it.
			Intent intent = new Intent(this, Map.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void createMenuItems() {
		// Each item's onItemClick starts DataFeedback with its type and finishes this screen, so
		// this screen is not left underneath the form.
		GDMenuItem menuItem = new GDMenuItem(Tool.getString(DataFeedbackList.this, R.string.feedback_poi)) {
			public void onItemClick() {
				Intent intent = new Intent(DataFeedbackList.this, DataFeedback.class);
				intent.putExtra("feedback_type", 1);
				startActivity(intent);
				finish();
			}
		};
		menuItem.setTitleId(R.string.feedback_poi);
		// The icon path is built from App.NAVIDATA and App.ImageOnSDCard followed by a file name.
		menuItem.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "main_icon/poi_feedback.png"));
		listItems.add(menuItem);

		menuItem = new GDMenuItem(Tool.getString(DataFeedbackList.this, R.string.feedback_road)) {
			public void onItemClick() {
				Intent intent = new Intent(DataFeedbackList.this, DataFeedback.class);
				intent.putExtra("feedback_type", 2);
				startActivity(intent);
				finish();
			}
		};
		menuItem.setTitleId(R.string.feedback_road);
		menuItem.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "main_icon/road_feedback.png"));
		listItems.add(menuItem);
	}

	private void init() {
		GDSystemConfig config = new GDSystemConfig();
		// 普通列表模式，否则使用车载模式
		if (config.getValue(4) == 0) {
			mCarModeBuilder = null;
			setContentView(R.layout.simplelist_activity);
			GDTitle title = (GDTitle)findViewById(R.id.title_simplelist);
			title.setText(R.string.feedback_data);
			
			lAdapter = new GDSimpleAdapter(this);
			lView = (ListView)findViewById(R.id.list_listactivity);
			lView.setAdapter(lAdapter);
			lView.setFastScrollEnabled(true);
			lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position maps one-to-one onto listItems, because getCount returns the list's
					// size.
					listItems.get(position).onItemClick();
				}
			});
		} else {
			// The builder is created with the item count so that it provides one button slot per
			// item.
			mCarModeBuilder = new GDCarModeBuilder(this, listItems.size());
			setContentView(mCarModeBuilder.getView());
			mCarModeBuilder.setEnableScreenIndicator(true);
			mCarModeBuilder.getGDTitle().setText(R.string.feedback_data);
			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(android.view.View v) {
					// The tag is the item's index, set on each button in the loop below; it is
					// boxed to Integer there and cast back here.
					listItems.get((Integer)v.getTag()).onItemClick();
				}
			};
			
			for(int i = 0, size = listItems.size(); i < size; i++) {
				mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
				Button button = mCarModeBuilder.getButton(i);
				button.setTag(i);
				button.setText(listItems.get(i).getTitle());
				button.setOnClickListener(onClickListener);
			}
		}
	}
	
   	public class GDSimpleAdapter extends BaseAdapter {
        private LayoutInflater mInflater;  
        public GDSimpleAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public int getCount() {
        	return listItems.size();
        }
        public Object getItem(int position) {
            // Returns the position itself; callers read listItems directly instead.
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        
        class ViewHolder {
            TextView text;
            ImageView icon;
        }
        
        /**
         * Inflates menu_item only when no convertView is given, otherwise reuses its ViewHolder
         * tag, then fills the title and icon from listItems at position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v;
            ViewHolder holder;       
            if (convertView == null) {
                v = mInflater.inflate(R.layout.menu_item, null);
                
                holder = new ViewHolder();
                holder.text = (TextView) v.findViewById(R.id.item_text_listactivity);
                holder.icon = (ImageView) v.findViewById(R.id.item_icon_listactivity);
                
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            holder.text.setText(listItems.get(position).getTitle()); 
            holder.icon.setImageBitmap(listItems.get(position).getIcon());
            return v;
        }
    }
}
