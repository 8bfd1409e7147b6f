/*
 * Shows a navigation settings screen where each option reads and writes one integer under a
 * numeric key of a GDSystemConfig. `creatMenuItems` builds the option list once, and `init`
 * renders it in one of two layouts: a plain list when key 4 is 0, or a grid of car-mode buttons
 * otherwise. A list tap calls an item's `onItemClick`, which either toggles its value or opens a
 * dialog from `onCreateDialog`. A car-mode tap calls `onItemClickInCarMode`, which steps the value
 * to the next choice in place. After each change `updateViews` redraws the affected row or button.
 * Across configuration changes, `priority` and `selectItem` are carried through
 * `onRetainNonConfigurationInstance` and restored in `onCreate`.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.autonavi.xmgd.controls.GDSystemConfig;
import com.autonavi.xmgd.controls.GDSystemConfigMenuItem;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.map.ThemeObject;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.middleware.utility.Yaho;

import java.util.ArrayList;

/**
 * The activity owns every piece of state the menu items and dialogs share: the settings object,
 * the item list and the values a dialog is working on.
 */
public class SystemConfig extends GDActivity
{
	/**
	 * Store of all values this screen edits, keyed by small integers; created in onCreate before
	 * any item or dialog reads it.
	 */
	private GDSystemConfig systemconfig;
	/**
	 * Adapter for list mode; only set when init takes the list branch, so updateViews touches it
	 * only when key 4 is 0.
	 */
	private SettingSimpleAdapter mAdapter;
	private ListView mlistView;
	private Button btnreset;
	/**
	 * Order of insertion fixes each option's list position and car-mode button index; the two
	 * layouts and updateViews all address items by this index.
	 */
	private ArrayList<GDSystemConfigMenuItem> listItems = new ArrayList<GDSystemConfigMenuItem>();

	// 其他变量
	private final int DLG_RESET = 0;
	/**
	 * Ids handed to showDialog and switched on in onCreateDialog; each maps to exactly one case
	 * there.
	 */
	private final int DLG_FONT = 1;
	private final int DLG_VIEWMODE = 2;
	private final int DLG_DAYANDNIGHT = 3;
	private final int DLG_SPEEDMODE = 4;
	private final int DLG_VOICEFREQ = 5;
	private final int DLG_VOICEROLE = 6;
	private final int DLG_CUSTOMMAP = 7;
	private final int DLG_BACKLIGHT = 8;
	private final int DLG_POIPRIORITY = 9;
	/**
	 * pendingValue holds the stored value when a dialog opens (or the working bitmask for the
	 * priority dialog), and checkedItem is the row first checked in some dialogs. priority is the
	 * working POI-priority bitmask. selectItem is -1 while no row has been picked in the open
	 * dialog.
	 */
	private int pendingValue, checkedItem, priority=0, selectItem=-1;
	
	// 车机下的引用
	private GDCarModeBuilder mCarModeBuilder;
	
	// 菜单项目
	private GDSystemConfigMenuItem font;
	/**
	 * These fields keep references to items that open dialogs, so a dialog's OK handler can find
	 * the item's current position with listItems.indexOf and refresh just that row.
	 */
	private GDSystemConfigMenuItem poiPriority;		//搜索优先权限设置菜单
	private GDSystemConfigMenuItem viewmode;
	private GDSystemConfigMenuItem daynight;
	private GDSystemConfigMenuItem speed;
	private GDSystemConfigMenuItem voicefreq;
	private GDSystemConfigMenuItem role;
	private GDSystemConfigMenuItem custommap;
	private GDSystemConfigMenuItem backlight;
	private GDSystemConfigMenuItem mapdetial;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// super runs first, so the retained UiObject from the framework base class is available
		// below.
		super.onCreate(savedInstanceState);
		
    	// With no App instance, setup stops here and the screen gets no content or items.
    	if (App.instance == null)
    	{
    		return;
    	}

    	systemconfig = new GDSystemConfig();
    	
    	// Items must exist before init, because both layouts are sized and filled from listItems.
    	creatMenuItems(); // 创建菜单项

    	// A non-null object means the activity is being recreated after a configuration change.
    	// The in-progress priority bitmask and dialog pick are then taken from the Bundle saved
    	// under this class; otherwise priority starts from the stored value under key 19.
    	UiActivity.UiObject obj = (UiActivity.UiObject) getLastNonConfigurationInstance();
    	if (obj != null)
    	{
	        Bundle icicle = (Bundle) obj.getObject(SystemConfig.class);
	        priority = icicle.getInt("priority");
	        selectItem = icicle.getInt("selectItem");
    	}
    	else
    	{
    		priority = systemconfig.getValue(19);
    	}
    	
    	// Picks and builds the layout from the current value of key 4.
    	init();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the car-mode builder so it is not held after the activity ends.
		mCarModeBuilder = null;
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Packs the two values that must outlive recreation, so an open priority or choice dialog
		// keeps its unsaved state after rotation.
		Bundle bundle = new Bundle();
		bundle.putInt("priority", priority);
		bundle.putInt("selectItem", selectItem);
		
		UiActivity.UiObject obj = (UiActivity.UiObject) super.onRetainNonConfigurationInstance();
		
		// Adds the Bundle to the base class's retained object under this class as key; onCreate
		// reads it back with the same key.
		return obj.addObject(SystemConfig.class, bundle);
	}

	/**
	 * Each option is an anonymous GDSystemConfigMenuItem that binds one settings key to list-mode
	 * and car-mode click behaviour and a subtitle. Options behind a Yaho.config flag or the
	 * language check are added only when that holds, so positions after them shift. That is why
	 * positions are always looked up with indexOf rather than fixed.
	 */
	private void creatMenuItems()
	{
		GDSystemConfigMenuItem item;

		// 字体大小
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_poifont))
		{
			public void onItemClick()
			{
				fontDialog();
			}

			// Car mode cycles key 0 without a dialog, 0 -> 1 -> 2 -> 0; for example, a stored 1
			// becomes 2 and the button text is redrawn.
			public void onItemClickInCarMode()
			{
				int val = systemconfig.getValue(0);
				if (val == 2)
				{
					val = 0;
				}
				else if (val == 1)
				{
					val = 2;
				}
				else if (val == 0)
				{
					val = 1;
				}

				setting(val);
				updateViews(listItems.indexOf(this));
			}

			public String getSecondTitle()
			{
				// The stored value is used directly as the index into the font choices array, so
				// it must lie inside that array.
				int val = systemconfig.getValue(0);
				String[] temp = getResources().getStringArray(R.array.font_dialog_items);
				return temp[val];
			}

			private void setting(int value)
			{
				systemconfig.putValue(0, value);
			}

			private void fontDialog()
			{
				showDialog(DLG_FONT);
			}
		};
		item.setTitleId(R.string.list_poifont);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/font.png"));
		listItems.add(item);
		font = item;

		//搜索优先权限设置
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_poipriority))
		{
			// Both modes open the multi-choice dialog, because a bitmask cannot be stepped through
			// with a single tap.
			public void onItemClick()
			{
				showDialog(DLG_POIPRIORITY);
			}

			public void onItemClickInCarMode()
			{
				showDialog(DLG_POIPRIORITY);
			}
			// A null subtitle makes the car-mode button show a blank second line instead of a
			// value.
			public String getSecondTitle()
			{
				return null;
			}
		};
		item.setTitleId(R.string.list_poipriority);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/first.png"));
		listItems.add(item);
		poiPriority = item;
		
		// 导航视图模式
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_viewmode))
		{
			public void onItemClick()
			{
				showDialog(DLG_VIEWMODE);
			}

			// Steps key 1 through 0 -> 1 -> 2 -> 0; any other stored value is written back
			// unchanged.
			public void onItemClickInCarMode()
			{
				int val = systemconfig.getValue(1);
				if (val == 0)
				{
					val = 1;
				}
				else if (val == 1)
				{
					val = 2;
				}
				else if (val == 2)
				{
					val = 0;
				}
				setting(val);
				updateViews(listItems.indexOf(this));
			}

			private void setting(int value)
			{
				systemconfig.putValue(1, value);
			}

			public String getSecondTitle()
			{
				// Values outside 0..2 yield an empty subtitle rather than an array lookup.
				int val = systemconfig.getValue(1);
				String[] temp = getResources().getStringArray(R.array.view_dialog_items);

				String string = "";
				if (val == 0)
					string = temp[0];
				else if (val == 1)
					string = temp[1];
				else if (val == 2)
				{
					string = temp[2];
				}

				return string;
			}
		};
		item.setTitleId(R.string.list_viewmode);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/viewmode.png"));
		listItems.add(item);
		viewmode = item;

		// 昼夜模式
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_dayandnight))
		{
			public void onItemClick()
			{
				showDialog(DLG_DAYANDNIGHT);
			}

			// Same three-step cycle as view mode, on key 3.
			public void onItemClickInCarMode()
			{
				int val = systemconfig.getValue(3);
				if (val == 0)
				{
					val = 1;
				}
				else if (val == 1)
				{
					val = 2;
				}
				else if (val == 2)
				{
					val = 0;
				}
				setting(val);
				// Refers to the daynight field, not this. The field is assigned right after
				// construction, so it is the same object by the time a click can arrive.
				updateViews(listItems.indexOf(daynight));
			}

			private void setting(int value)
			{
				systemconfig.putValue(3, value);
			}

			public String getSecondTitle()
			{
				int val = systemconfig.getValue(3);
				String[] temp = getResources().getStringArray(R.array.theme_dialog_items);

				String string = "";
				if (val == 0)
					string = temp[0];
				else if (val == 1)
					string = temp[1];
				else if (val == 2)
				{
					string = temp[2];
				}

				return string;
			}
		};
		item.setTitleId(R.string.list_dayandnight);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/daynight.png"));
		listItems.add(item);
		daynight = item;

		// The toggle for key 4 is offered only when this flag is set, and it switches between the
		// two layouts.
		if (Yaho.config[2])
		{
			// 进入车机模式
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_carmode))
			{
				public void onItemClick()
				{
					onItemClickInCarMode();
				}

				// Flips key 4 between 0 and 1; any other value is written back unchanged.
				public void onItemClickInCarMode()
				{
					int val = systemconfig.getValue(4);
					if (val == 0)
					{
						val = 1;
					}
					else if (val == 1)
					{
						val = 0;
					}
					setting(val);
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(4);
					String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
					if (val == 0)
						return temp[0];
					else if (val == 1)
						return temp[1];
					else
						return "";
				}

				// Instead of updateViews, this calls init, because changing key 4 replaces the
				// whole content view with the other layout.
				private void setting(int value)
				{
					systemconfig.putValue(4, value);
					init();
				}
			};
			item.setTitleId(R.string.list_carmode);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/carmode.png"));
			listItems.add(item);
		}

		// 低能耗
		if (Yaho.config[29])
		{
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_lowenergy))
			{
				public void onItemClick()
				{
					onItemClickInCarMode();
				}

				public void onItemClickInCarMode()
				{
					// Plain on/off toggle: 0 becomes 1, and any non-zero value becomes 0.
					setting(systemconfig.getValue(5) == 0 ? 1 : 0);
					updateViews(listItems.indexOf(this));
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(5);
					String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
					if (val == 0)
						return temp[0];
					else if (val == 1)
						return temp[1];
					else
						return "";
				}

				private void setting(int value)
				{
					systemconfig.putValue(5, value);
				}
			};
			item.setTitleId(R.string.list_lowenergy);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/lowenergy.png"));
			listItems.add(item);
		}

		//天气信息
		if (Yaho.config[36])
		{
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_weather))
			{
				public void onItemClick()
				{
					onItemClickInCarMode();
				}

				// Toggles key 6 between 0 and 1 and refreshes only this item's row or button.
				public void onItemClickInCarMode()
				{
					int val = systemconfig.getValue(6);
					if (val == 0)
					{
						val = 1;
					}
					else if (val == 1)
					{
						val = 0;
					}

					setting(val);
					updateViews(listItems.indexOf(this));
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(6);

					String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
					if (val == 0)
						return temp[0];
					else if (val == 1)
						return temp[1];
					else
						return "";
				}

				private void setting(int value)
				{
					systemconfig.putValue(6, value);
				}
			};

			item.setTitleId(R.string.list_weather);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/weather.png"));
			listItems.add(item);
		}

		//实时路况设置
		if (Yaho.config[37])
		{
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_realtrafficsetting))
			{
				public void onItemClick()
				{
					onItemClickInCarMode();
				}

				// Same 0/1 toggle pattern, on key 7.
				public void onItemClickInCarMode()
				{
					int val = systemconfig.getValue(7);
					if (val == 0)
					{
						val = 1;
					}
					else if (val == 1)
					{
						val = 0;
					}
					setting(val);
					updateViews(listItems.indexOf(this));
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(7);

					String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
					if (val == 0)
						return temp[0];
					else if (val == 1)
						return temp[1];
					else
						return "";
				}

				private void setting(int value)
				{
					systemconfig.putValue(7, value);
				}
			};

			item.setTitleId(R.string.list_realtrafficsetting);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/traffic.png"));
			listItems.add(item);
		}
		
		// 自车速度
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_speed))
		{
			public void onItemClick()
			{
				showDialog(DLG_SPEEDMODE);
			}

			// Cycles key 8 through four values, 0 -> 1 -> 2 -> 3 -> 0, matching the four rows of
			// the speed dialog.
			public void onItemClickInCarMode()
			{
				int val = systemconfig.getValue(8);
				if (val == 0)
					val = 1;
				else if (val == 1)
					val = 2;
				else if (val == 2)
					val = 3;
				else if (val == 3)
					val = 0;
				setting(val);
				updateViews(listItems.indexOf(this));
			}

			private void setting(int value)
			{
				systemconfig.putValue(8, value);
			}

			public String getSecondTitle()
			{
				int val = systemconfig.getValue(8);
				String[] temp = getResources().getStringArray(R.array.speed_dialog_items);

				String string = "";
				if (val == 0)
					string = temp[0];
				else if (val == 1)
					string = temp[1];
				else if (val == 2)
					string = temp[2];
				else if (val == 3)
					string = temp[3];

				return string;
			}
		};
		item.setTitleId(R.string.list_speed);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/speed.png"));
		listItems.add(item);
		speed = item;

		if (Yaho.config[4])
		{
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_autobackcar))
			{
				public void onItemClick()
				{
					onItemClickInCarMode();
				}

				public void onItemClickInCarMode()
				{
					// Toggles key 9 between 0 and 1; this item exists only when Yaho.config[4] is
					// set.
					int val = systemconfig.getValue(9);
					if (val == 0)
					{
						val = 1;
					}
					else if (val == 1)
					{
						val = 0;
					}
					setting(val);
					updateViews(listItems.indexOf(this));
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(9);
					String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
					if (val == 0)
						return temp[0];
					else if (val == 1)
						return temp[1];
					else
						return "";
				}

				private void setting(int value)
				{
					systemconfig.putValue(9, value);
				}
			};
			item.setTitleId(R.string.list_autobackcar);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/autobackcar.png"));
			listItems.add(item);
		}
		
		//语音播报开关

		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_voice)) {
			public void onItemClick() {
				onItemClickInCarMode();
			}

			public void onItemClickInCarMode() {
				// Key 10: 0 becomes 1 and anything else becomes 0.
				setting(systemconfig.getValue(10) == 0 ? 1 : 0);
				updateViews(listItems.indexOf(this));
			}

			public String getSecondTitle() {
				int val = systemconfig.getValue(10);
				String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
				if (val == 0)
					return temp[0];
				else if (val == 1)
					return temp[1];
				else
					return "";
			}

			private void setting(int value) {
				systemconfig.putValue(10, value);
			}
		};
		item.setTitleId(R.string.list_voice);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/voice.png"));
		listItems.add(item);
		
		// 语音频率
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_voicefreq))
		{
			public void onItemClick()
			{
				showDialog(DLG_VOICEFREQ);
			}

			public void onItemClickInCarMode()
			{
				// In car mode the two-choice frequency setting is toggled directly instead of
				// opening its dialog.
				setting(systemconfig.getValue(11) == 0 ? 1 : 0);
				updateViews(listItems.indexOf(this));
			}

			private void setting(int value)
			{
				systemconfig.putValue(11, value);
			}

			public String getSecondTitle()
			{
				int val = systemconfig.getValue(11);
				String[] temp = getResources().getStringArray(R.array.tts_dialog_items);
				// Any non-zero value shows the second label, so the subtitle never comes out
				// empty.
				if (val == 0)
					return temp[0];
				else
					return temp[1];
			}
		};
		item.setTitleId(R.string.list_voicefreq);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/warnfreq.png"));
		listItems.add(item);
		voicefreq = item;

		// The voice-role option is skipped for system language 1. role then stays null, and its
		// dialog is never reachable.
		if (App.getApp().getSystemLanguage() != 1)
		{
			// 语音风格
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_voicerole))
			{
				public void onItemClick()
				{
					showDialog(DLG_VOICEROLE);
				}

				public void onItemClickInCarMode()
				{
					setting(systemconfig.getValue(12) == 0 ? 1 : 0);
					updateViews(listItems.indexOf(this));
				}

				private void setting(int value)
				{
					systemconfig.putValue(12, value);
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(12);
					String[] temp = getResources().getStringArray(R.array.role_dialog_items);
					if (val == 0)
						return temp[0];
					else if (val == 1)
						return temp[1];
					else
						return "";
				}
			};
			item.setTitleId(R.string.list_voicerole);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/role.png"));
			listItems.add(item);
			role = item;
		}

		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_dog))
		{
			public void onItemClick()
			{
				onItemClickInCarMode();
			}

			public void onItemClickInCarMode()
			{
				// Key 17 toggles the other way round: 1 becomes 0, and any other value becomes 1.
				int value = systemconfig.getValue(17);
				
				value = (value == 1)? 0:1;
				
				systemconfig.putValue(17, value);
				updateViews(listItems.indexOf(this));
			}

			public String getSecondTitle()
			{
				String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
				int val = systemconfig.getValue(17);
				
				// Indexes the switch labels directly with the stored value.
				return temp[val];
			}
		};
		item.setTitleId(R.string.list_dog);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/dog.png"));
		listItems.add(item);
		
		if (Yaho.config[39])
		{
			// 路书播放设置
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_playroadbook))
			{
				public void onItemClick()
				{
					onItemClickInCarMode();
				}

				public void onItemClickInCarMode()
				{
					// Toggles key 18 between 0 and 1; this item exists only when Yaho.config[39]
					// is set.
					setting(systemconfig.getValue(18) == 0 ? 1 : 0);
					updateViews(listItems.indexOf(this));
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(18);
					String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
					if (val == 0)
						return temp[0];
					else if (val == 1)
						return temp[1];
					else
						return "";
				}

				private void setting(int value)
				{
					systemconfig.putValue(18, value);
				}
			};
			item.setTitleId(R.string.list_playroadbook);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/roadbook.png"));
			listItems.add(item);
		}
		
		// 自定义地图
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_custommap))
		{
			public void onItemClick()
			{
				showDialog(DLG_CUSTOMMAP);
			}

			// Advances the palette index with wrap-around using (idx+1)%cnt; with 4 palettes and
			// index 3 this writes 0. The new index is stored under key 13.
			public void onItemClickInCarMode()
			{
				int cnt = ThemeObject.getPaletteCount();
				int idx = ThemeObject.getPaletteIndex();
				int value = (idx+1)%cnt;
				systemconfig.putValue(13, value);
				updateViews(listItems.indexOf(this));
			}

			// The subtitle is the name of the current palette in the system language, read from
			// ThemeObject rather than from the settings object.
			public String getSecondTitle()
			{
				int language = App.getApp().getSystemLanguage();
				String[] palettes = ThemeObject.getAllPalettleName(language);
				int index = ThemeObject.getPaletteIndex();
				return palettes[index];
			}
		};
		item.setTitleId(R.string.list_custommap);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/pattle.png"));
		listItems.add(item);
		custommap = item;

		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_zoomfont)) {
			public void onItemClick() {
				onItemClickInCarMode();
			}

			public void onItemClickInCarMode() {
				// Key 14: 0 becomes 1 and anything else becomes 0.
				setting(systemconfig.getValue(14) == 0 ? 1 : 0);
				updateViews(listItems.indexOf(this));
			}

			public String getSecondTitle() {
				int val = systemconfig.getValue(14);

				String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
				if (val == 0)
					return temp[0];
				else if (val == 1)
					return temp[1];
				else
					return "";
			}

			private void setting(int value) {
				systemconfig.putValue(14, value);
			}
		};

		item.setTitleId(R.string.list_zoomfont);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/zoomfont.png"));
		listItems.add(item);
		
		//背光灯
		item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_backlight))
		{
			public void onItemClick()
			{
				showDialog(DLG_BACKLIGHT);
			}

			public void onItemClickInCarMode()
			{
				// In car mode, key 15 is toggled between its two choices instead of opening the
				// dialog.
				int val = systemconfig.getValue(15) == 0 ? 1 : 0;
				setting(val);
				updateViews(listItems.indexOf(this));
			}

			private void setting(int value)
			{
				systemconfig.putValue(15, value);
			}

			public String getSecondTitle()
			{
				int val = systemconfig.getValue(15);
				String[] temp = getResources().getStringArray(R.array.wakelock_dialog_items);
				if (val == 0)
					return temp[0];
				else if (val == 1)
					return temp[1];
				else
					return "";
			}
		};
		item.setTitleId(R.string.list_backlight);
		item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "system_icon/backlight.png"));
		listItems.add(item);
		backlight = item;

		if (Yaho.config[26])
		{
			item = new GDSystemConfigMenuItem(Tool.getString(this, R.string.list_debugmode))
			{
				public void onItemClick()
				{
					onItemClickInCarMode();
				}

				public void onItemClickInCarMode()
				{
					// Toggles key 20; the subtitle shows the second label only for 1 and the first
					// label for any other value.
					setting(systemconfig.getValue(20) == 0 ? 1 : 0);
					updateViews(listItems.indexOf(this));
				}

				public String getSecondTitle()
				{
					int val = systemconfig.getValue(20);
					String[] temp = getResources().getStringArray(R.array.switch_dialog_items);
					if (val == 1)
						return temp[1];
					else
						return temp[0];
				}

				private void setting(int value)
				{
					systemconfig.putValue(20, value);
				}
			};
			item.setTitleId(R.string.list_debugmode);
			item.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard + "main_icon/setting.png"));
			listItems.add(item);
		}
	}

	/**
	 * Builds the whole content view for the current mode and is called again whenever the mode or
	 * all values may have changed, such as after a car-mode toggle or a reset. Listeners are
	 * reattached each time because setContentView discards the old views.
	 */
	private void init()
	{
		if (systemconfig.getValue(4) == 0)
		{
			// List mode: the car-mode builder is dropped so no stale button grid stays referenced.
			mCarModeBuilder = null;
			setContentView(R.layout.simplelist_activity);
			GDTitle title = (GDTitle)findViewById(R.id.title_simplelist);
			title.setText(R.string.title_systemconfig);
	        btnreset = title.getLeftView();
			btnreset.setVisibility(View.VISIBLE);
			btnreset.setText(Tool.getString(this, R.string.text_reset));
			btnreset.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showDialog(DLG_RESET);
				}
			});

			mlistView = (ListView) findViewById(R.id.list_listactivity);
			mAdapter = new SettingSimpleAdapter(this);
			mlistView.setAdapter(mAdapter);
			mlistView.setFastScrollEnabled(true);
			// The tapped row index equals the item's position in listItems, because the adapter
			// serves the list in that order.
			mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> adapterView, View view, int index, long l)
				{
					listItems.get(index).onItemClick();
				}
			});
			return;
		}

		// 进入车机模式
		mCarModeBuilder = new GDCarModeBuilder(this, listItems.size());

		setContentView(mCarModeBuilder.getView());

		GDTitle title = mCarModeBuilder.getGDTitle();
		title.setText(R.string.title_systemconfig);

		btnreset = title.getLeftView();
		btnreset.setText(R.string.text_reset);
		btnreset.setVisibility(View.VISIBLE);
		btnreset.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDialog(DLG_RESET);
			}
		});

		for (int i = 0, size = listItems.size(); i < size; i++)
		{
			mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
			Button button = mCarModeBuilder.getButton(i);
			// The index is stored as the button's tag, so the shared click handler below can
			// recover which item was tapped.
			button.setTag(i);

	        GDSystemConfigMenuItem item = listItems.get(i);
	        
	        String subtitle =item.getSecondTitle();
	        
	        // An empty or null subtitle still gets a second line holding a non-breaking space, so
	        // every button has the same two-line layout.
	        if(subtitle==null||subtitle.equals(""))
	        {
	        	subtitle = "<br /><font color=#009186><small>&nbsp;</small></font>";
	        }
	        else
	        {
	        	subtitle = "<br /><font color=#009186><small>[ "+subtitle+" ]</small></font>";
	        }

			String buttonstr = item.getTitle()+subtitle;
			// Title and subtitle are joined as HTML and rendered with Html.fromHtml, so the
			// subtitle appears smaller and coloured.
			button.setText(Html.fromHtml(buttonstr));

			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Reads back the Integer tag set above to dispatch to the matching item.
					listItems.get((Integer)v.getTag()).onItemClickInCarMode();
				}
			});
		}

	}

	/**
	 * Refreshes the display after a value change. In list mode the whole adapter is notified,
	 * whatever the position. In car mode a negative position, such as the -1 that indexOf returns
	 * for an absent item, redraws every button; otherwise only that button is redrawn.
	 */
	private void updateViews(int position)
	{
		if (systemconfig.getValue(4) == 0)
		{
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			if (position < 0)
			{
				for (int i = 0, size = listItems.size(); i < size; i++)
				{
					updateCarModeButtonText(i);
				}
			}
			else
			{
				updateCarModeButtonText(position);
			}
		}
	}

	/**
	 * Rebuilds one car-mode button's text from its item's current title and subtitle, using the
	 * same HTML as init. Only valid while mCarModeBuilder is set, that is, while key 4 is
	 * non-zero.
	 */
	private void updateCarModeButtonText(int index)
	{
		Button button = mCarModeBuilder.getButton(index);

		GDSystemConfigMenuItem item = listItems.get(index);
        String subtitle =item.getSecondTitle();
        
        if(subtitle==null||subtitle.equals(""))
        {
        	subtitle = "<br /><font color=#009186><small>&nbsp;</small></font>";
        }
        else
        {
        	subtitle = "<br /><font color=#009186><small>[ "+subtitle+" ]</small></font>";
        }

		String buttonstr = item.getTitle()+subtitle;
		button.setText(Html.fromHtml(buttonstr));
	}

	/**
	 * List-mode adapter backed directly by listItems, so notifyDataSetChanged re-reads every
	 * item's current subtitle.
	 */
	public class SettingSimpleAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		public SettingSimpleAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Recycles row views and caches their child views in a holder stored as the view's tag, so
		 * findViewById runs only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder1 holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.system_config_item, null);
				holder = new ViewHolder1();
				holder.text = (TextView) convertView.findViewById(R.id.item_text);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.item_icon1);
				holder.value = (TextView) convertView.findViewById(R.id.item_value);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.item_icon2);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder1) convertView.getTag();
			}

	        holder.text.setText(listItems.get(position).getTitle());
	        holder.icon1.setImageBitmap(listItems.get(position).getIcon());
	        holder.value.setText(listItems.get(position).getSecondTitle());
			holder.icon2.setImageResource(R.drawable.list_image);
			
			return convertView;
		}

		public int getCount()
		{
			return listItems.size();
		}

		/**
		 * Returns the position rather than the item; the click listener in init ignores this and
		 * indexes listItems itself.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		class ViewHolder1
		{
			ImageView icon1;

			ImageView icon2;

			TextView text;

			TextView value;
		}
	}

	/**
	 * Back opens MainMenu explicitly and finishes this activity, instead of returning to whatever
	 * screen opened it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			startActivity(new Intent(SystemConfig.this, MainMenu.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds each dialog when showDialog is first called for its id. Every choice dialog calls
	 * removeDialog on OK and Cancel, so the next open is built again and reads the current stored
	 * value instead of a cached one. Every path except the priority dialog's also resets
	 * selectItem to -1.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DLG_RESET:
		{
			dialog = new AlertDialog.Builder(SystemConfig.this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.dialog_message_systemreset).setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// SETTING_COMPUTERULE is read before the reset and written back after
							// it, so a reset leaves that one setting unchanged.
							int supportEmulator = Setting.getObject().getValue(Setting.SETTING_COMPUTERULE); 
							
							systemconfig.reset();
							// Sets remind to false in the DO_NOT_REMIND preferences as part of the
							// reset.
							getSharedPreferences("DO_NOT_REMIND", Context.MODE_PRIVATE).edit().putBoolean("remind", false).commit();
							// priority is re-read because the reset may have changed key 19, and
							// the priority dialog starts from this field.
							priority = systemconfig.getValue(19);
							
							Setting.getObject().putValue(Setting.SETTING_COMPUTERULE, supportEmulator);
							// init rebuilds the view, since the reset may have changed key 4 and
							// so the layout.
							init();
							selectItem=-1;
						}
					}).setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							selectItem = -1;
						}
					}).create();
			break;
		}

		case DLG_FONT:
		{
			// pendingValue is the stored font value, used both as the initially checked row and as
			// the fallback when OK is pressed without a new pick.
			pendingValue = systemconfig.getValue(0);
			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_poifont)
					.setSingleChoiceItems(R.array.font_dialog_items, pendingValue, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case 0:
								selectItem = 0;
								break;
							case 1:
								selectItem = 1;
								break;
							case 2:
								selectItem = 2;
								break;
							default:
								break;
							}
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							// selectItem is -1 when no row was tapped. For example, opening with 2
							// checked and pressing OK at once writes 2 back.
							if(selectItem == -1)
							{
								selectItem = pendingValue;
							}
							systemconfig.putValue(0, selectItem);
							updateViews(listItems.indexOf(font));
							removeDialog(DLG_FONT);
							// Resets the sentinel so the next dialog does not reuse this pick.
							selectItem =-1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_FONT);
							selectItem = -1;
						}
					}).create();
			break;
		}

		case DLG_VIEWMODE:
		{
			// For stored values 0..2 the checked row equals the value; any other value leaves
			// checkedItem as whatever the last dialog set.
			pendingValue = systemconfig.getValue(1);
			if (pendingValue == 0)
			{
				checkedItem = 0;
			}
			else if (pendingValue == 1)
			{
				checkedItem = 1;
			}
			else if (pendingValue == 2)
			{
				checkedItem = 2;
			}

			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_viewmode)
					.setSingleChoiceItems(R.array.view_dialog_items, checkedItem, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case 0:
								selectItem = 0;
								break;
							case 1:
								selectItem = 1;
								break;
							case 2:
								selectItem = 2;
								break;
							default:
								break;
							}
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(selectItem == -1)
							{
								selectItem = checkedItem;
							}
							systemconfig.putValue(1, selectItem);
							updateViews(listItems.indexOf(viewmode));

							removeDialog(DLG_VIEWMODE);
							selectItem=-1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_VIEWMODE);
							selectItem = -1;
						}
					}).create();
			break;
		}

		case DLG_DAYANDNIGHT:
		{
			// The stored day/night value is used directly as the checked row and as the fallback.
			pendingValue = systemconfig.getValue(3);

			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_dayandnight)
					.setSingleChoiceItems(R.array.theme_dialog_items, pendingValue, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case 0:
								selectItem = 0;
								break;
							case 1:
								selectItem = 1;
								break;
							case 2:
								selectItem = 2;
								break;
							default:
								break;
							}
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(selectItem == -1)
							{
								selectItem = pendingValue;
							}
							systemconfig.putValue(3, selectItem);
							updateViews(listItems.indexOf(daynight));

							removeDialog(DLG_DAYANDNIGHT);
							selectItem = -1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_DAYANDNIGHT);
							selectItem = -1;
						}
					}).create();
			break;
		}

		case DLG_SPEEDMODE:
		{
			// Four rows map one-to-one onto speed values 0..3; checkedItem is also the fallback on
			// OK.
			pendingValue = systemconfig.getValue(8);
			if (pendingValue == 0)
				checkedItem = 0;
			else if (pendingValue == 1)
				checkedItem = 1;
			else if (pendingValue == 2)
				checkedItem = 2;
			else if (pendingValue == 3)
				checkedItem = 3;

			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_speed)
					.setSingleChoiceItems(R.array.speed_dialog_items, checkedItem, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case 0:
								selectItem = 0;
								break;
							case 1:
								selectItem = 1;
								break;
							case 2:
								selectItem = 2;
								break;
							case 3:
								selectItem = 3;
								break;
							default:
								break;
							}
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							if(selectItem == -1)
							{
								selectItem = checkedItem;
							}
							systemconfig.putValue(8, selectItem);
							updateViews(listItems.indexOf(speed));

							removeDialog(DLG_SPEEDMODE);
							selectItem = -1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_SPEEDMODE);
							selectItem = -1;
						}
					}).create();
			break;
		}

		case DLG_VOICEFREQ:
		{
			// Zero checks the first row, and any non-zero value checks the second, matching how
			// the subtitle reads this key.
			pendingValue = systemconfig.getValue(11);
			if (pendingValue == 0)
				checkedItem = 0;
			else
				checkedItem = 1;
			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_voicefreq)
					.setSingleChoiceItems(R.array.tts_dialog_items, checkedItem, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case 0:
								selectItem = 0;
								break;
							case 1:
								selectItem = 1;
								break;
							default:
								break;
							}
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(selectItem == -1)
							{
								selectItem = checkedItem;
							}
							systemconfig.putValue(11, selectItem);
							updateViews(listItems.indexOf(voicefreq));

							removeDialog(DLG_VOICEFREQ);
							selectItem = -1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_VOICEFREQ);
							selectItem = -1;
						}
					}).create();
			break;
		}

		case DLG_VOICEROLE:
		{
			pendingValue = systemconfig.getValue(12);

			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_voicerole)
					.setSingleChoiceItems(R.array.role_dialog_items, pendingValue, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							// The tapped row index is the value stored under key 12.
							selectItem = which;
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(selectItem == -1)
							{
								selectItem = pendingValue;
							}
							systemconfig.putValue(12, selectItem);
							updateViews(listItems.indexOf(role));
							removeDialog(DLG_VOICEROLE);
							selectItem = -1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_VOICEROLE);
							selectItem = -1;
						}
					}).create();
			break;
		}

		case DLG_CUSTOMMAP:
		{
			// Palette names come from ThemeObject for the system language. The current palette
			// index is the checked row, and the picked row index is written under key 13.
			checkedItem = ThemeObject.getPaletteIndex();
			int language = App.getApp().getSystemLanguage();
			String[] gallery = ThemeObject.getAllPalettleName(language);

			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_custommap)
					.setSingleChoiceItems(gallery, checkedItem, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							selectItem = which;
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(selectItem == -1)
							{
								selectItem = checkedItem;
							}
							systemconfig.putValue(13, selectItem);
							updateViews(listItems.indexOf(custommap));

							removeDialog(DLG_CUSTOMMAP);
							selectItem = -1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_CUSTOMMAP);
							selectItem = -1;
						}
					}).create();
			break;
		}
		case DLG_BACKLIGHT:
		{
			// The stored backlight value is the checked row and the fallback on OK.
			pendingValue = systemconfig.getValue(15);

			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.list_backlight)
					.setSingleChoiceItems(R.array.wakelock_dialog_items, pendingValue, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case 0:
								selectItem = 0;
								break;
							case 1:
								selectItem = 1;
								break;
							default:
								break;
							}
						}
					}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(selectItem == -1)
							{
								selectItem = pendingValue;
							}
							systemconfig.putValue(15, selectItem);
							updateViews(listItems.indexOf(backlight));

							removeDialog(DLG_BACKLIGHT);
							selectItem = -1;
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(DLG_BACKLIGHT);
							selectItem = -1;
						}
					}).create();
			break;
		}
		case DLG_POIPRIORITY:
		{
			// 每个选项对应优先级中的一位
			pendingValue = priority;
			// Seven options, each mirroring bit i (value 1<<i) of the bitmask. For example,
			// pendingValue 5 (binary 101) checks options 0 and 2 only.
			boolean[] checkedItems = { false, false, false, false, false, false, false };

			if((pendingValue&1)==1)
			{
				checkedItems[0] = true;
			}
			if((pendingValue&2)==2)
			{
				checkedItems[1] = true;
			}
			if((pendingValue&4)==4)
			{
				checkedItems[2] = true;
			}
			if((pendingValue&8)==8)
			{
				checkedItems[3] = true;
			}
			if((pendingValue&0x10)==0x10)
			{
				checkedItems[4] = true;
			}
			if((pendingValue&0x20)==0x20)
			{
				checkedItems[5] = true;
			}
			if((pendingValue&0x40)==0x40)
			{
				checkedItems[6] = true;
			}
			dialog = new AlertDialog.Builder(SystemConfig.this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.list_poipriority)
			.setMultiChoiceItems(R.array.priority_dialog_items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
					// Checking option i ORs its bit in, and unchecking ANDs with a mask that
					// clears that bit. For example, 5 with option 1 checked becomes 7, then
					// unchecking option 0 gives 6.
					switch (which) 
					{
					case 0:
						if (isChecked) 
						{
							pendingValue|=1;
						} else
						{
							pendingValue&=0xfffe;
						}
						break;
					case 1:
						if (isChecked) 
						{
							pendingValue|=2;
						} else 
						{
							pendingValue&=0xfffd;
						}
						break;
					case 2:
						if (isChecked)
						{
							pendingValue|=4;
							
						} else 
						{
							pendingValue&=0xfffb;
						}
						break;
					case 3:
						if (isChecked)
						{
							pendingValue|=8;
						} else 
						{
							pendingValue&=0xfff7;
						}
						break;
					case 4:
						if (isChecked)
						{
							pendingValue|=0x10;
						} else 
						{
							pendingValue&=0xffef;
						}
						break;
					case 5:
						if (isChecked)
						{
							pendingValue|=0x20;
						} else 
						{
							pendingValue&=0xffdf;
						}
						break;
					case 6:
						if (isChecked)
						{
							pendingValue|=0x40;
						} else 
						{
							pendingValue&=0xffbf;
						}
						break;
					default:
						break;
					}
					// priority follows every toggle, so the bitmask retained across recreation
					// includes changes made since the dialog opened.
					priority=pendingValue;
				}
			}).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only OK stores the bitmask under key 19.
					systemconfig.putValue(19, pendingValue);
					updateViews(listItems.indexOf(poiPriority));
					priority=pendingValue;
					removeDialog(DLG_POIPRIORITY);
				}
			}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Cancel discards the in-progress toggles by reloading priority from the
					// stored value.
					priority = systemconfig.getValue(19);
					removeDialog(DLG_POIPRIORITY);
				}
			}).create();
		}
		break;
		default:
			// Unknown ids return null.
			dialog = null;
		}
		return dialog;
	}
}
