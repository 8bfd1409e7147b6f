/*
 * Shows a route-management menu with four actions: route rule, start/stop simulation, route
 * details and delete route. The menu is drawn either as a list or as a car-mode button grid,
 * chosen by system config value 4. createMenuItems builds the shared listItems, which init then
 * renders. The flags hasroute and ismock gate every action; they are read once from MapObject at
 * creation and later updated by NavigateNotifier and RouteNotifier events. Most actions end by
 * starting an activity, either the Map activity or one addressed by an action string, and
 * finishing this one. The path-rule dialog saves a new rule at once and, when a route exists, asks
 * whether to recalculate it.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDCarModeBuilder;
import com.autonavi.xmgd.controls.GDMenuItem;
import com.autonavi.xmgd.controls.GDRouteManagerMenuItem;
import com.autonavi.xmgd.controls.GDSystemConfig;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.middleware.map.MockNavigate;
import com.autonavi.xmgd.middleware.map.PathObject;
import com.autonavi.xmgd.middleware.map.PathRule;
import com.autonavi.xmgd.middleware.notifier.NavigateNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.notifier.RouteNotifier;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;

import java.util.ArrayList;

/**
 * Registered with both notifiers in onCreate and removed in onDestroy, so onEventOccured only
 * receives events while the activity is alive.
 */
public class RoutesManage extends GDActivity implements Notifier.IEventListener {
	
	/**
	 * Set only in car mode; stays null in list mode and is cleared in onDestroy.
	 */
	private GDCarModeBuilder      mCarModeBuilder;
	/**
	 * Created only in list mode, which is why the event handler checks it for null before calling
	 * notifyDataSetChanged.
	 */
	private GDSimpleAdapter      lAdapter;
	private ListView             lView;	
	private GDRouteManagerMenuItem routerule;
	/**
	 * The event handler keeps these references so it can retitle or disable the matching items in
	 * place.
	 */
	private GDRouteManagerMenuItem simulate;
	private GDRouteManagerMenuItem wholeview;
	private GDRouteManagerMenuItem customize;
	private GDRouteManagerMenuItem routedetail;
	private GDRouteManagerMenuItem delete;
	/**
	 * Index of the rule picked in the path-rule dialog.
	 */
	private int    lValue;
	/**
	 * Rule that was in effect when the path-rule dialog was built. The "no" button of the
	 * recalculate dialog restores it, and it survives configuration changes through the retained
	 * Bundle.
	 */
	private int oldValue;
	/**
	 * Filled only when a route exists and the extras carry "pathInfo". It is forwarded to
	 * RoutesInfo and refreshed when the locale changes.
	 */
	SerialPathInfo sPathInfo = null;
	
	/**
	 * The order of items fixes the index used by both the list positions and the car-mode button
	 * tags.
	 */
	private ArrayList<GDRouteManagerMenuItem> listItems = 
		new ArrayList<GDRouteManagerMenuItem>();
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private final int ISRECALROUTE_DLG    = 0;
	private final int CONFIRMDELETE_DLG   = 1;
	private final int PATHRULE_DLG        = 2;

	/**
	 * A snapshot taken in onCreate and then updated by notifier events. Each item's click handler
	 * checks these flags before acting.
	 */
	private boolean hasroute = false;
	private boolean ismock = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Returning here skips building the menu and registering listeners, so the screen stays
		// empty.
		if( App.instance == null ){
			return;
		}
		Bundle bundle = getIntent().getExtras();

		// Without extras both flags stay false, so every item except the route rule is disabled.
		if (bundle != null) {
			hasroute = MapObject.getObject().getPathObject().routeExist();
			ismock = MapObject.getObject().getMockNavigate().getStatus() == 1;
			if (hasroute) {
				sPathInfo = (SerialPathInfo) bundle.getSerializable("pathInfo");
			}
		}
		// Must run before init, because init reads simulate and walks listItems.
		createMenuItems();
		init();
		
		// Restores oldValue from the object saved in onRetainNonConfigurationInstance, looked up
		// under the same Map.class key.
		final UiActivity.UiObject cached = (UiActivity.UiObject) getLastNonConfigurationInstance();
		if (cached != null) {
			Bundle save = (Bundle)cached.getObject(Map.class);
	    	oldValue = save.getInt("oldValue");
		}
		NavigateNotifier.getNotifier().addListener(this);
		RouteNotifier.getNotifier().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception thrown while unregistering is swallowed so teardown continues.
		try {
			NavigateNotifier.getNotifier().removeListener(this);
			RouteNotifier.getNotifier().removeListener(this);
			mCarModeBuilder = null;
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent msg) {
		// Back always opens the Map activity and finishes this one, instead of returning through
		// the activity stack.
		if(KeyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent map = new Intent(this, Map.class);
			startActivity(map);
     		finish();
     		return true;
		}
		return super.onKeyDown(KeyCode, msg);
	}
	
	private void init() {	
		// createMenuItems always gives simulate its begin wording, so the stop wording is applied
		// here when mock navigation is running.
		if (!ismock) {
			simulate.setTitle(Tool.getString(this, R.string.list_beginsimu));
			simulate.setDescript(Tool.getString(this, R.string.list_beginsimu_description));
		} else {
			simulate.setTitle(Tool.getString(this, R.string.list_stopsimu));
			simulate.setDescript(Tool.getString(this, R.string.list_stopsimu_description));
		}
		GDSystemConfig config = new GDSystemConfig();
		// A value of 0 selects the list layout; any other value builds a car-mode view with one
		// button per item.
		if (config.getValue(4) == 0) {
			setContentView(R.layout.simplelist_activity);			
			lAdapter = new GDSimpleAdapter(this);
			lView = (ListView) findViewById(R.id.list_listactivity);
			lView.setAdapter(lAdapter);
			//通过内部类（GDSimpleAdapter）方式构建显示列表项
			lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position indexes listItems directly, because the adapter's count is
					// listItems.size().
					listItems.get(position).onItemClick();
				}
			});
			GDTitle title = (GDTitle)findViewById(R.id.title_simplelist);
			title.setText(R.string.title_name_routemanage);
		} else {
			mCarModeBuilder = new GDCarModeBuilder(this, listItems.size());
			setContentView(mCarModeBuilder.getView());
			mCarModeBuilder.getGDTitle().setText(R.string.title_name_routemanage);
			int size = listItems.size();
			for (int i = 0; i < size; ++i) {
				mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
				Button button = mCarModeBuilder.getButton(i);
				// The tag stores the item index so the shared listener style can find its item;
				// for example, button 2 resolves to the details item.
				button.setTag(i);
				GDMenuItem mlist = listItems.get(i);
				// This only disables buttons. An enabled item leaves its button in its existing
				// state.
				if (!listItems.get(i).isEnabled()){
					button.setEnabled(false);
					button.setTextColor(-10987432);
					button.setFocusable(false);
				}
				button.setText(mlist.getTitle());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listItems.get((Integer) v.getTag()).onItemClick();
					}
				});
				button.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						listItems.get((Integer) v.getTag()).onItemLongClick();
						return true;
					}
				});
			}
		}
	}
	
	public Object onRetainNonConfigurationInstance() {
    	
		Bundle bundle = new Bundle();
		bundle.putInt("oldValue", oldValue);
    	
        // Casts the superclass's retained object to UiObject and adds the Bundle under Map.class,
        // the key onCreate reads back.
        return ((UiActivity.UiObject)super.onRetainNonConfigurationInstance()).addObject(Map.class, bundle);
    }
	
	protected void onUiConfigurationChanged(Configuration oldConfig, Configuration newConfig) {
		// Only a locale change matters here. sPathInfo is then rebuilt from the live PathObject's
		// navigate info, path info and road nodes.
		if(!newConfig.locale.equals(oldConfig.locale)){
			if(hasroute){
				PathObject pObject = MapObject.getObject().getPathObject();
				sPathInfo.setPathInfo(pObject.getPathInfo().mNavigateInfo, pObject.getPathInfo().mPathInfo, pObject.getPathInfo().mRoadNode);
			}
		}
	}
	
    private void createMenuItems() {
    	// Clearing first means a repeated call cannot duplicate entries.
    	listItems.clear();
    	
    	// 菜单项1:"算路规则"
    	GDRouteManagerMenuItem temp = new GDRouteManagerMenuItem(Tool.getString(this,R.string.list_routerule)) {
			@Override
			public void onItemClick() {
				showDialog(PATHRULE_DLG);
			}
		};
		temp.setTitleId(R.string.list_routerule);
		temp.setIcon(Tool.loadImage(App.NAVIDATA+App.ImageOnSDCard + "system_icon/routerule.png"));
		temp.setDescript(Tool.getString(this, R.string.list_routerule_description));
		temp.setDescriptId(R.string.list_routerule_description);
		listItems.add(temp);
		// The route rule is always enabled, whether or not a route exists.
		temp.setEnabled(true);
		routerule = temp;
		
		// 菜单项2:"开始模拟/停止模拟"
		GDRouteManagerMenuItem temp1 = new GDRouteManagerMenuItem(Tool.getString(this, R.string.list_beginsimu)) {
			@Override
			public void onItemClick() {
				// Both checks are separate ifs, but finish does not change ismock, so at most one
				// matches. With a route and no mock this sends beginMock; with no route nothing
				// happens.
				if( hasroute && !ismock ) {
					Intent intent = new Intent();
					intent.setClass(RoutesManage.this, Map.class);
					intent.setAction("com.autonavi.xmgd.action.beginMock");
					startActivity( intent );
					finish();
				}
				
				if (hasroute && ismock) {
					Intent intent = new Intent();
					intent.setClass(RoutesManage.this, Map.class);
					intent.setAction("com.autonavi.xmgd.action.stopMock");
					startActivity( intent );
					finish();
				}
				
			}
		};
		temp1.setTitleId(R.string.list_beginsimu);
		temp1.setIcon(Tool.loadImage(App.NAVIDATA+App.ImageOnSDCard + "route_icon/simulate.png"));
		temp1.setDescript(Tool.getString(this, R.string.list_beginsimu_description));
		temp1.setDescriptId(R.string.list_beginsimu_description);
		temp1.setEnabled(hasroute);
		listItems.add(temp1);
		simulate = temp1;
		
		// 菜单项3:"详细"
		GDRouteManagerMenuItem temp3 = new GDRouteManagerMenuItem(Tool.getString(this,R.string.title_name_routeinfo)) {
			@Override
			public void onItemClick() {
				{
					// Hands both flags and sPathInfo to RoutesInfo so it can show the same route.
					if (hasroute) {
				    	Intent intent = new Intent(RoutesManage.this,RoutesInfo.class);
						Bundle bundle =new Bundle();
						bundle.putBoolean("hasRoute", hasroute);
						bundle.putBoolean("isMock", ismock);
						bundle.putSerializable("pathInfo", sPathInfo);
						intent.putExtras(bundle);
						startActivity(intent);
				    	finish();
					} else {
						return;
					}
				}
			}
		};
		temp3.setTitleId(R.string.title_name_routeinfo);
		temp3.setIcon(Tool.loadImage(App.NAVIDATA+App.ImageOnSDCard + "route_icon/detail.png"));
		temp3.setDescript(Tool.getString(this, R.string.list_routeinfo_description));
		temp3.setDescriptId(R.string.list_routeinfo_description);
		temp3.setEnabled(hasroute);
		listItems.add(temp3);
		routedetail = temp3;
		
		// 菜单项4:"删除线路"
		GDRouteManagerMenuItem temp4 = new GDRouteManagerMenuItem(Tool.getString(this,R.string.list_deleteroute)) {
			@Override
			public void onItemClick() {
				// Deletion always asks for confirmation before anything is sent.
				if (hasroute) {
					showDialog(CONFIRMDELETE_DLG);
				}
			}

		};
		temp4.setTitleId(R.string.list_deleteroute);
		temp4.setIcon(Tool.loadImage(App.NAVIDATA+App.ImageOnSDCard + "route_icon/delete.png"));
		temp4.setDescript(Tool.getString(this, R.string.list_deleteroute_description));
		temp4.setDescriptId(R.string.list_deleteroute_description);
		temp4.setEnabled(hasroute);
		listItems.add(temp4);
		delete = temp4;
    }
    
    /**
     * Android's managed dialogs call this only the first time an id is shown, and later showDialog
     * calls reuse the dialog built here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	AlertDialog.Builder builder = null;
    	switch (id) {
    	//算路规则修改查询
    	case PATHRULE_DLG:
    		final PathRule pathRule = new PathRule();
    		String [] tmp1 = pathRule.getAllPathRuleName(App.getApp().getSystemLanguage()); 
    		// Offers only the first four rule names, so tmp1 must hold at least four entries.
    		String [] tmp2 = { tmp1[0], tmp1[1], tmp1[2], tmp1[3] };
    		// Preselects the current rule and records it as the value to compare against and
    		// restore.
    		lValue = pathRule.getRule();
    		oldValue = lValue;
    		builder = new AlertDialog.Builder(this);
    		dialog = builder.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle(R.string.list_routerule)
    			.setSingleChoiceItems(tmp2, lValue, new DialogInterface.OnClickListener() {	
    			public void onClick(DialogInterface dialog, int which) {
    				
    				// Copies the tapped row index into lValue; an index outside the cases leaves
    				// lValue unchanged.
    				switch (which) {
    				case 0:
    					lValue = 0;
    					break;
    				case 1:
    					lValue = 1;
    					break;
    				case 2:
    					lValue = 2;
    					break;
    				case 3:
    					lValue = 3;
    					break;
    				case 4:
    					lValue = 4;
    					break;
    				case 5:
    					lValue = 5;
    					break;
    				}
    				
    				removeDialog(PATHRULE_DLG);
    				// Picking the same rule does nothing. Otherwise the new rule is saved at once.
    				// For example, with rule 1 current and a route present, picking 2 calls
    				// setRule(2) and then asks whether to recalculate.
    				if (oldValue != lValue) {
    					if (!hasroute) {
    						pathRule.setRule(lValue);
    					}else {
    						pathRule.setRule(lValue);
    						showDialog(ISRECALROUTE_DLG);
    					}
    				}  				
    			}
    		})
    		.create();
    		break;
    		
    	//重算路线
        case ISRECALROUTE_DLG:
        	// Not cancelable, so the user must choose yes or no, and the rule is either used for
        	// recalculation or reverted.
        	dialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_title)
				.setMessage(R.string.dialog_message_isreplanroute)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// Yes starts whichever activity handles the recalRoute action, then leaves
						// this screen.
						intent.setAction("com.autonavi.xmgd.action.recalRoute");
						startActivity(intent);
						finish();
					}
				})
				.setNeutralButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// No undoes the setRule from the picker by writing back oldValue.
						new PathRule().setRule(oldValue);
					}
				})
				.create();
        	break;
    
        //删除确认
        case CONFIRMDELETE_DLG:
        	// Yes sends the deleteRoute action and finishes. No only closes the dialog.
        	dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_title)
				.setMessage(R.string.dialog_message_deleteroute)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("com.autonavi.xmgd.action.deleteRoute");
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
        	break;
        
    	}
    	return dialog;
    }

    /**
     * An inner class, so it reads listItems live and picks up title and enable changes after
     * notifyDataSetChanged.
     */
    public class GDSimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GDSimpleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int position) {
			// Returns the position rather than the menu item; callers use listItems for the item.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and caches its child views in
			// the tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.route_manage_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.item_text_route_manage);
				holder.text1 = (TextView) convertView
						.findViewById(R.id.item_text1_route_manage);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon_route_manage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// a clickable row consumes the click, so disabled items don't reach onItemClick
			if (!listItems.get(position).isEnabled()) {
				holder.text.setTextColor(-10987432);
				convertView.setClickable(true);
				Log.i("RoutesManage", "position=" + position);
			} else {
				holder.text.setTextColor(-1);
				convertView.setClickable(false);
				}
			// Title, description and icon are rebound on every call, because a recycled row may
			// have shown a different item.
			holder.text.setText(listItems.get(position).getTitle());
			holder.text1.setText(listItems.get(position).getDescript());
			holder.icon.setImageBitmap(listItems.get(position).getIcon());
			return convertView;
		}

		class ViewHolder {
			TextView text;
			TextView text1;
			ImageView icon;
		}
	}

	public void onEventOccured(Notifier notifier, Object object) {
		//mock navigation stopped, refresh the simulate item
		if(notifier instanceof NavigateNotifier && object instanceof NotifierParam){
			// Only MockNavigate events with type 3 change anything. Other types, including 0, are
			// ignored.
			int type = ((NotifierParam)object).mType;
			
			Log.i("RouteManage", "NavigateNotifier_object=" + ((NotifierParam)object).mObject);
			if(((NotifierParam)object).mObject instanceof MockNavigate){
				Log.i("RouteManage", "NavigateNotifier_MockNavigate_type=" + type);
				if(type != 0){
					if(type == 3){
						// Puts simulate back to its begin wording so the next tap starts a new
						// mock.
						simulate.setTitle(Tool.getString(this, R.string.list_beginsimu));
						simulate.setDescript(Tool.getString(this, R.string.list_beginsimu_description));
						
						// Redraws in whichever layout init chose: the list through the adapter, or
						// by resetting every car-mode button's icon, label and listeners.
						GDSystemConfig config = new GDSystemConfig();
						if (config.getValue(4) == 0) {
							if(lAdapter!=null){
								lAdapter.notifyDataSetChanged();
							}
						} else {
							int size = listItems.size();
							for (int i = 0; i < size; ++i) {
								mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
								Button button = mCarModeBuilder.getButton(i);
								button.setTag(i);
								GDMenuItem mlist = listItems.get(i);
								if (!listItems.get(i).isEnabled()){
									button.setEnabled(false);
									button.setTextColor(-10987432);
									button.setFocusable(false);
								}
								button.setText(mlist.getTitle());
								button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										listItems.get((Integer) v.getTag()).onItemClick();
									}
								});
								button.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										listItems.get((Integer) v.getTag()).onItemLongClick();
										return true;
									}
								});
							}
						}
						// Keeps the flags in line with the new wording, so the next simulate tap
						// sends beginMock.
						hasroute = true;
						ismock = false;
					}
				}
			}
		}
		
		//delete the route success, refresh the ListItem 
		if(notifier instanceof RouteNotifier && object instanceof NotifierParam){
			int type = ((NotifierParam)object).mType;
			
			// Type 0 disables the three route-dependent items and resets simulate's wording before
			// redrawing.
			if(type == 0){
				simulate.setEnabled(false);
				routedetail.setEnabled(false);
				delete.setEnabled(false);
				
				simulate.setTitle(Tool.getString(this, R.string.list_beginsimu));
				simulate.setDescript(Tool.getString(this, R.string.list_beginsimu_description));
				
				GDSystemConfig config = new GDSystemConfig();
				if (config.getValue(4) == 0) {
					if(lAdapter!=null){
						lAdapter.notifyDataSetChanged();
					}
				} else {
					int size = listItems.size();
					for (int i = 0; i < size; ++i) {
						mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
						Button button = mCarModeBuilder.getButton(i);
						button.setTag(i);
						GDMenuItem mlist = listItems.get(i);
						if (!listItems.get(i).isEnabled()){
							button.setEnabled(false);
							button.setTextColor(-10987432);
							button.setFocusable(false);
						}
						button.setText(mlist.getTitle());
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								listItems.get((Integer) v.getTag()).onItemClick();
							}
						});
						button.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								listItems.get((Integer) v.getTag()).onItemLongClick();
								return true;
							}
						});
					}
				}
				// With hasroute false, those items' click handlers do nothing even if a click
				// still reaches them.
				hasroute = false;
				ismock = false;
			}

		}
	}
}
