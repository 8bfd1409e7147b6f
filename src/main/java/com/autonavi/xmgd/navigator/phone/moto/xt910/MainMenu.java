/*
 * Builds the system menu screen. createMenuItems runs once in onCreate and fills listItems with
 * GDMenuItem entries. Each entry has a title, an icon loaded from the SD-card image folder and an
 * onItemClick action, and several entries are added only when a Yaho.config flag is set. init then
 * shows that same list in one of two ways, chosen by GDSystemConfig value 4: a scrolling ListView
 * backed by GDSimpleAdapter, or car-mode buttons from GDCarModeBuilder. Both views send a tap to
 * listItems.get(index).onItemClick(), so list order is on-screen order. Most actions start another
 * activity and finish this one, while exit goes through a confirmation dialog.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.autonavi.xmgd.toolbox.gpscamera.ImageExplorer;
import com.autonavi.xmgd.toolbox.positionsms.PosSMSPOI;
import com.autonavi.xmgd.toolbox.positionsms.PositionSmsActivity;
import com.autonavi.xmgd.toolbox.positionsms.PositionSmsManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 系统菜单界面
 */
public class MainMenu extends GDActivity {
	/**
	 * Menu entries in display order. Filled once by createMenuItems and indexed by both the list
	 * adapter and the car-mode buttons, so a position always maps to the same entry in either
	 * layout.
	 */
	private ArrayList<GDMenuItem> listItems = new ArrayList<GDMenuItem>();
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DLG_EXITAPP = 0;
	private ListView lView;
	private ListAdapter lAdapter;
	/** 当前项索引 */
	public static int ItemPosition = 0;

	/**
	 * Created only in the car-mode branch of init; it stays null when the list layout is used.
	 */
	private GDCarModeBuilder mCarModeBuilder;

	/**
	 * Menu items and views are built only when App.instance exists; otherwise the activity has no
	 * content at all.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.instance != null) {
			createMenuItems();
			init();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		mCarModeBuilder = null;
	}

	/**
	 * init runs again and re-reads GDSystemConfig value 4, so the layout follows the current mode
	 * after a restart. listItems is not rebuilt, so the same entries and icons are reused.
	 */
	protected void onRestart() {
		init();
		super.onRestart();
	}

	/**
	 * Back explicitly opens the map screen and finishes the menu instead of using the default back
	 * handling, so the menu is not left on the stack behind Map.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回到地图界面
			Intent intent = new Intent(MainMenu.this, Map.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建列表项
	 */
	private void createMenuItems() {
		// 安全助手
		if (Yaho.config[30]) {
			// Every entry follows the same pattern: an anonymous GDMenuItem subclass overriding
			// onItemClick, its title resource id, and an icon path built as NAVIDATA +
			// ImageOnSDCard + a relative file name.
			GDMenuItem temItem = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_safehelper)) {
				@Override
				public void onItemClick() {
					App.getApp().showToast("开发中...");
				}
			};
			temItem.setTitleId(R.string.mainmenu_safehelper);
			temItem
					.setIcon(Tool
							.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
									+ "main_icon/trace.png"));
			listItems.add(temItem);
		}
		// 软件分享
		if (Yaho.config[32]) {
			GDMenuItem temItem = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_share)) {
				@Override
				public void onItemClick() {
					App.getApp().showToast("开发中...");
				}
			};
			temItem.setTitleId(R.string.mainmenu_share);
			temItem
					.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
							+ "main_icon/trace.png"));
			listItems.add(temItem);
		}
		// 位置短信
		if (Yaho.config[5]) {
			GDMenuItem temItem = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_positionmsg)) {
				@Override
				public void onItemClick() {
					// The position-message list opens only when the service returns at least one
					// stored entry. A null or empty list shows the no-data toast and keeps the
					// menu open.
					ArrayList<PosSMSPOI> array = PositionSmsManager
							.getService().getPosSMSList();
					if (array != null && array.size() != 0) {
						Intent intent = new Intent(MainMenu.this,
								PositionSmsActivity.class);
						startActivity(intent);
						finish();
					} else {
						App.getApp().showToast(R.string.toast_nodata);
					}
				}
			};
			temItem.setTitleId(R.string.mainmenu_positionmsg);
			temItem
					.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
							+ "main_icon/sms.png"));
			listItems.add(temItem);
		}
		// 彩信
		if (Yaho.config[6]) {
			GDMenuItem temItem = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_mms)) {
				@Override
				public void onItemClick() {
					// Looks in the CameraNavi folder under NAVIDATA. listFiles returns null when
					// the folder is missing or unreadable, and that is treated like an empty
					// folder: the no-data toast is shown and ImageExplorer is not started.
					File file = new File(App.NAVIDATA + "CameraNavi/");
					if (null != file) {
						File[] files = file.listFiles();

						if ((files == null) || (files.length == 0)) {
							App.getApp().showToast(R.string.toast_nodata);
						} else {
							Intent intent = new Intent(MainMenu.this,
									ImageExplorer.class);
							startActivity(intent);
							finish();
						}
					}
				}
			};
			temItem.setTitleId(R.string.mainmenu_mms);
			temItem
					.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
							+ "main_icon/sms.png"));
			listItems.add(temItem);
		}
		// 系统设置
		GDMenuItem temItem1 = new GDMenuItem(Tool.getString(MainMenu.this,
				R.string.mainmenu_systemconfig)) {
			// System settings is added regardless of any config flag.
			@Override
			public void onItemClick() {
				Intent intent = new Intent(MainMenu.this, SystemConfig.class);
				startActivity(intent);
				finish();
			}
		};
		temItem1.setTitleId(R.string.mainmenu_systemconfig);
		temItem1.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
				+ "main_icon/setting.png"));
		listItems.add(temItem1);
		if (Yaho.config[33]) {

		}
		// 历史轨迹
		if (Yaho.config[24]) {
			GDMenuItem temItem3 = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_trace)) {
				@Override
				public void onItemClick() {
					App.getApp().showToast("开发中...");
				}
			};
			temItem3.setTitleId(R.string.mainmenu_trace);
			temItem3
					.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
							+ "main_icon/trace.png"));
			listItems.add(temItem3);
		}
		// 公交查询
		if (Yaho.config[28]) {
			GDMenuItem temItem = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_bus)) {
				@Override
				public void onItemClick() {
					App.getApp().showToast("开发中...");
				}
			};
			temItem.setTitleId(R.string.mainmenu_bus);
			temItem
					.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
							+ "main_icon/trace.png"));
			listItems.add(temItem);
		}
		if (Yaho.config[7]) {
			GDMenuItem temItem = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_tour)) {
				@Override
				public void onItemClick() {
				}
			};
			temItem.setTitleId(R.string.mainmenu_tour);
			temItem.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
					+ "main_icon/tour.png"));
			listItems.add(temItem);
		}

		if (Yaho.config[7]) {
		}

		// 用户数据
		GDMenuItem temItem = new GDMenuItem(Tool.getString(MainMenu.this,
				R.string.mainmenu_userdata)) {
			// User data, about, help and exit are added regardless of flags. Feedback, placed
			// between user data and about, is the only flag-dependent entry after this point, so
			// the list always ends with about, help and exit.
			@Override
			public void onItemClick() {
				Intent intent = new Intent(MainMenu.this, UserData.class);
				startActivity(intent);
				finish();
			}
		};
		temItem.setTitleId(R.string.mainmenu_userdata);
		temItem.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
				+ "system_icon/user.png"));
		listItems.add(temItem);
		// 意见反馈
		if (Yaho.config[22]) {
			GDMenuItem temItem2 = new GDMenuItem(Tool.getString(MainMenu.this,
					R.string.mainmenu_feedback)) {
				@Override
				public void onItemClick() {
					Intent intent = new Intent(MainMenu.this, Feedback.class);
					startActivity(intent);
					finish();
				}
			};
			temItem2.setTitleId(R.string.mainmenu_feedback);
			temItem2.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
					+ "main_icon/feedback.png"));
			listItems.add(temItem2);
		}
		// 关于软件
		GDMenuItem temItem7 = new GDMenuItem(Tool.getString(MainMenu.this,
				R.string.mainmenu_about)) {
			@Override
			public void onItemClick() {
				Intent intent = new Intent(MainMenu.this, Version.class);
				startActivity(intent);
				finish();
			}
		};
		temItem7.setTitleId(R.string.mainmenu_about);
		temItem7.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
				+ "system_icon/about.png"));
		listItems.add(temItem7);
		// 帮助
		GDMenuItem temItem6 = new GDMenuItem(Tool.getString(MainMenu.this,
				R.string.mainmenu_help)) {
			@Override
			public void onItemClick() {
				Intent intent = new Intent(MainMenu.this, Help.class);
				startActivity(intent);
				finish();
			}
		};
		temItem6.setTitleId(R.string.mainmenu_help);
		temItem6.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
				+ "system_icon/help.png"));
		listItems.add(temItem6);
		// 退出程序
		GDMenuItem temItem5 = new GDMenuItem(Tool.getString(MainMenu.this,
				R.string.mainmenu_exitapp)) {
			@Override
			public void onItemClick() {
				// Exit does not quit directly; it opens the confirmation dialog built by
				// onCreateDialog.
				showDialog(DLG_EXITAPP);
			}
		};
		temItem5.setTitleId(R.string.mainmenu_exitapp);
		temItem5.setIcon(Tool.loadImage(App.getApp().NAVIDATA + App.getApp().ImageOnSDCard
				+ "main_icon/exit.png"));
		listItems.add(temItem5);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Value 4 of the system configuration selects the layout: 0 gives the plain list, and any
		// other value gives the car-mode button grid.
		GDSystemConfig sysconfig = new GDSystemConfig();
		if (sysconfig.getValue(4) == 0) {
			// 设置布局管理器
			setContentView(R.layout.simplelist_activity);
			// 标题
			GDTitle Title = (GDTitle) findViewById(R.id.title_simplelist);
			Title.setText(R.string.menu_mainmenu);
			// 适配器
			lAdapter = new GDSimpleAdapter(MainMenu.this);
			// 获取列表视图
			lView = (ListView) findViewById(R.id.list_listactivity);
			// 为列表视图添加适配器
			lView.setAdapter(lAdapter);
			// Fast scrolling plus the restored ItemPosition let a long menu reopen where the user
			// left it.
			lView.setFastScrollEnabled(true);
			// 将列表框的当前项设置为：用户之前退出时候所在的位置
			lView.setSelection(ItemPosition);
			// 添加一个单击事件监听器
			lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The adapter row position is used directly as the listItems index, because
					// getView draws row n from listItems.get(n).
					listItems.get(position).onItemClick();
				}
			});
			// 设置滚动监听器
			lView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// The first visible row is saved only once scrolling stops. Because
					// ItemPosition is static, the next init restores that scroll position, even in
					// a new MainMenu instance.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						ItemPosition = lView.getFirstVisiblePosition();
					}
				}
			});
		} else {
			// Car mode gets one button per menu entry, so the builder is sized by the entry count.
			int nSize = listItems.size();

			// 车模跳车模
			mCarModeBuilder = new GDCarModeBuilder(this, nSize);
			setContentView(mCarModeBuilder.getView());
			mCarModeBuilder.setEnableScreenIndicator(true);
			mCarModeBuilder.getGDTitle().setText(R.string.menu_mainmenu);

			for (int i = 0; i < nSize; i++) {
				mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
				Button btn = mCarModeBuilder.getButton(i);
				// The loop counter i cannot be captured by the anonymous listener because it is
				// not effectively final. The index is therefore carried in the button tag and
				// unboxed in onClick.
				btn.setTag(i);
				btn.setText(listItems.get(i).getTitle());
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listItems.get((Integer) v.getTag()).onItemClick();
					}
				});
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only DLG_EXITAPP produces a dialog; any other id returns null.
		switch (id) {
		case DLG_EXITAPP:
			dialog = new AlertDialog.Builder(MainMenu.this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
					R.string.dialog_exit_title).setMessage(
					R.string.dialog_exit_msg).setPositiveButton(
					R.string.alert_dialog_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirming calls doExitApp; the negative button only closes the
							// dialog.
							doExitApp();
						}
					}).setNegativeButton(R.string.alert_dialog_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	private void doExitApp() {
		Intent intent = new Intent();
		// Exit is delegated through an implicit intent to the activity registered for this custom
		// action, and then the menu finishes.
		intent.setAction("com.autonavi.xmgd.action.exitApp");
		startActivity(intent);
		finish();
	}

	/**
	 * GDSimpleAdapter 类
	 */
	public class GDSimpleAdapter extends BaseAdapter {
		/**
		 * Created once from the activity context and reused for every inflated row.
		 */
		private LayoutInflater mInflater;

		public GDSimpleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reuses recycled row views. A new row is inflated from menu_item, and its text and icon
		 * views are cached in a ViewHolder stored as the view tag; a recycled row just fetches
		 * that holder. In both cases the title and icon of listItems at position are then applied.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.item_text_listactivity);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_icon_listactivity);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(listItems.get(position).getTitle());
			holder.icon.setImageBitmap(listItems.get(position).getIcon());

			return convertView;
		}

		public int getCount() {
			// The row count follows listItems, which is only filled in createMenuItems before init
			// sets the adapter, so no change notification is ever needed.
			return listItems.size();
		}

		public long getItemId(int position) {
			// The row id is the position itself; getItem likewise returns the boxed position
			// rather than the GDMenuItem.
			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		// ViewHolder类中的属性即为每一行需要显示的组件
		class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
}
