/*
 * Lists four feedback actions and runs the one the user picks: software feedback, camera feedback,
 * feedback history, or a call to the service center. createMenuItems builds the entries into
 * listItems, each with its own click action, and init then lays them out. init uses either a
 * scrolling list backed by GDSimpleAdapter or the car-mode button grid from GDCarModeBuilder. Both
 * layouts send a click to the item at the same index in listItems, so createMenuItems must run
 * before init. Back always returns to MainMenu.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class Feedback extends GDActivity {
	
	private ListView lView;
	private ListAdapter lAdapter;
	/**
	 * Single ordered source for both layouts; an entry's index here is its list position and its
	 * button index.
	 */
	private ArrayList<GDMenuItem> listItems = new ArrayList<GDMenuItem>();

	private final int DLG_SERVICE_CENTER = 0;
	private GDCarModeBuilder mCarModeBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no App.instance no content view is set, so the screen stays empty.
		if (App.instance != null) {
			createMenuItems();
			init();
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		mCarModeBuilder = null;
	}
	
	private void createMenuItems() {
		// Each navigating entry calls finish() after starting its target, so this screen is
		// removed from the back stack.
		GDMenuItem item = new GDMenuItem(Tool.getString(this,R.string.feedback_software)) {
			@Override
			public void onItemClick() {
				Intent intent = new Intent(Feedback.this, GeneralFeedback.class);
				// Software and camera feedback open the same screen and differ only in this extra,
				// 1 here and 2 for camera.
				intent.putExtra("feedback_type", 1);
				Feedback.this.startActivity(intent);
				Feedback.this.finish();
			}
		};
		item.setTitleId(R.string.feedback_software);
		// Icon paths are App.NAVIDATA plus App.ImageOnSDCard plus "main_icon/" plus the file name.
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "main_icon/" + "software_feedback.png"));
		listItems.add(item);
		
		item = new GDMenuItem(Tool.getString(this,R.string.feedback_camera)) {
			@Override			
			public void onItemClick() {
				Intent intent = new Intent(Feedback.this, GeneralFeedback.class);
				intent.putExtra("feedback_type", 2);
				Feedback.this.startActivity(intent);
				Feedback.this.finish();
			}
		};
		item.setTitleId(R.string.feedback_camera);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "main_icon/" + "camera_feedback.png"));
		listItems.add(item);
		
		item = new GDMenuItem(Tool.getString(this,R.string.feedback_history)) {
			@Override
			public void onItemClick() {
				Intent intent = new Intent(Feedback.this, FeedbackHistory.class);
				Feedback.this.startActivity(intent);
				Feedback.this.finish();
			}
		};
		item.setTitleId(R.string.feedback_history);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "main_icon/" + "history_feedback.png"));
		listItems.add(item);
		
		item = new GDMenuItem(Tool.getString(this,R.string.feedback_service_center))  {
			@Override
			public void onItemClick() {
				// Unlike the other entries this one stays on the screen; the first showDialog call
				// for this id builds the dialog through onCreateDialog.
				showDialog(DLG_SERVICE_CENTER);
			}
		};
		item.setTitleId(R.string.feedback_service_center);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "main_icon/" + "call_server.png"));
		listItems.add(item);
	}
	
	private void init() {
		GDSystemConfig mSysConfig = new GDSystemConfig();
		// A zero selects the list layout; any other value selects the car-mode button grid.
		if (mSysConfig.getValue(4) == 0) {// 非车机模式
			setContentView(R.layout.simplelist_activity);
			
			GDTitle gdTitle = (GDTitle) findViewById(R.id.title_simplelist);		
			gdTitle.setText(R.string.feedback_main);// 标题文本
			
			lAdapter = new GDSimpleAdapter(this);
	        lView = (ListView)findViewById(R.id.list_listactivity);
	        lView.setAdapter(lAdapter);	        
	        lView.setFastScrollEnabled(true);
	        
	        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter serves listItems in order, so the click position indexes the
					// same list directly.
					GDMenuItem mi = listItems.get(position);
					mi.onItemClick();
				}
			});
		} else {			
			// The builder is sized from listItems.size(), so it is only correct once
			// createMenuItems has filled the list.
			mCarModeBuilder = new GDCarModeBuilder(this, listItems.size());
			setContentView(mCarModeBuilder.getView());
	        GDTitle gdTitle = mCarModeBuilder.getGDTitle();
	        gdTitle.setText(R.string.feedback_main);// 标题文本
	        
			final int size = listItems.size();
	        for (int i = 0; i < size; i++) {
	        	mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
	        	final Button btn = mCarModeBuilder.getButton(i);
				// The loop index is not final, so it is stored as the button tag and read back in
				// onClick to find the item.
				btn.setTag(i);
	        	btn.setText(listItems.get(i).getTitle());
	        	btn.setOnClickListener( new View.OnClickListener() {
					public void onClick(View view) {
						listItems.get((Integer)(view.getTag())).onItemClick();
					}
	        	});
	        }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed here and always opens MainMenu, instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainMenu.class);
			this.startActivity(intent);
			this.finish();
			ret = true;
		} else {			
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Only DLG_SERVICE_CENTER is built; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;        
        switch (id)
        {
	        case DLG_SERVICE_CENTER:
	        	dialog = new AlertDialog.Builder(this)
	        			.setMessage(R.string.feedback_prompt_call)
	        			.setPositiveButton(R.string.alert_dialog_yes,
	        					new DialogInterface.OnClickListener() {
	        						public void onClick(DialogInterface dialog, int whichButton) {
	        							// ACTION_CALL dials at once rather than opening the
	        							// dialer, which needs the CALL_PHONE permission.
	        							Intent phoneIntent = new Intent(
	        									"android.intent.action.CALL", Uri
	        											.parse("tel:" + SERVICE_CENTER_NUMBER));
	        							startActivity(phoneIntent);
	        						}
	        					}).setNegativeButton(R.string.alert_dialog_no,
	        					new DialogInterface.OnClickListener() {
	        						// Empty on purpose; AlertDialog closes itself when a button is
	        						// clicked.
	        						public void onClick(DialogInterface dialog, int whichButton) {
	        						}
	        					}).create();
	        	
		    	break;
        }
        
        return dialog;
    }
    
	
	/**
	 * Reads titles and icons straight from the enclosing activity's listItems.
	 */
	public class GDSimpleAdapter extends BaseAdapter{
		public GDSimpleAdapter(Context context) { 
			mInflater = LayoutInflater.from(context);  
		}
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {	
			ViewHolder holder;
			// A new row is inflated only when no recycled view exists; its child views are cached
			// in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.item_text_listactivity);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_icon_listactivity);
				convertView.setTag(holder);
			} else {			
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(listItems.get(position).getTitle());
			holder.icon.setImageBitmap(listItems.get(position).getIcon());
			
			return convertView;
		}
		
		@Override 
		public int getCount() {
			return listItems.size();
		}
		@Override 
		public long getItemId(int position) { 
			return position; 
		} 
		@Override 
		public Object getItem(int position) { 
			// Returns the position rather than the menu item; the click listener looks items up in
			// listItems itself.
			return position; 
		}
		private LayoutInflater mInflater;
		
		class ViewHolder{
			TextView text;
			ImageView icon;
		}
	}
	
    protected static final String SERVICE_CENTER_NUMBER = "4005550100";
}
