/*
 * Lists the stored position-SMS records in an expandable list backed by `PosSmsAdapter`, and
 * registers with `PositionSmsManager` so that pushed list changes rebind the adapter. Expanding a
 * group marks that record read. Deleting one record and clearing all records both go through
 * confirmation dialogs. The delete index is kept in `delIndex` from `deleteItem` until the
 * dialog's yes button is pressed. The back key goes to `MainMenu`.
 */
package com.autonavi.xmgd.toolbox.positionsms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.navigator.phone.moto.xt910.MainMenu;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import java.util.ArrayList;

public class PositionSmsActivity extends GDActivity {
	private ExpandableListView possmsLView;
	private PosSmsAdapter possmsAdapter;
	private ArrayList<PosSMSPOI> possmsList;
	/**
	 * Ids passed to `showDialog` and switched on in `onCreateDialog`.
	 */
	private final int DIALOG_ISCLEAR = 1;
	private final int DIALOG_DEL = 2;
	/**
	 * Holds -1 until `deleteItem` stores the position picked in the adapter.
	 */
	private int delIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no `App` instance, the method returns before the listener and widgets are set up.
		if (App.instance == null) {
			return;
		}
		setContentView(R.layout.position_sms);

		// Whenever the manager reports a new list, `updateList` hands it to the adapter and
		// rebinds.
		PositionSmsManager.getService()
				.setDataChangedListener(
						new PositionSmsManager.IPosSMSDataChanged() {
							@Override
							public void dataChanged(
									ArrayList<PosSMSPOI> possmslist) {
								updateList(possmslist);
							}
						});

		initWidget();
	}

	private void initWidget() {
		
		// Any exception during setup is caught and ignored, which leaves the screen only partly
		// built.
		try {
			GDTitle t = (GDTitle) findViewById(R.id.title_possms);
			t.setText(R.string.title_positionsms);
			possmsLView = (ExpandableListView) findViewById(R.id.list_possms);
			possmsList = PositionSmsManager.getService().getPosSMSList();
			possmsAdapter = new PosSmsAdapter(this, possmsList);
			possmsAdapter.setActivityName(this.getClass().getName());
			possmsLView.setAdapter(possmsAdapter);
			possmsLView.setFastScrollEnabled(true);
			possmsLView.setGroupIndicator(null);
			possmsLView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int groupPosition) {
					// The flag changes on the shared list object; rebinding then clears the unread
					// icon in `getGroupView`.
					possmsList.get(groupPosition).setRead(true);
					updateList(possmsList);
				}

			});
		} catch (Exception e) {

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		
		case DIALOG_ISCLEAR:
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.dialog_message_clearpoi)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PositionSmsManager.getService()
											.clearPosSMS();
									// After clearing, this leaves for `MainMenu` and finishes the
									// activity.
									possmsAdapter.onBackClick();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();

			break;
		case DIALOG_DEL:
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.dialog_message_deletepoi)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The record is removed by position, and the group at that
									// position is then collapsed.
									PositionSmsManager.getService()
											.deletePosSMSPOI(delIndex);
									possmsLView.collapseGroup(delIndex);
								}
							})
					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		// The `DIALOG_DEL` case has no `break` and falls into `default`, which only breaks, so the
		// result is the same.
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The adapter takes the new list and redraws through `notifyDataSetChanged`.
	 */
	private void updateList(ArrayList<PosSMSPOI> poilist) {
		possmsAdapter.setList(poilist);
		possmsAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by the adapter's delete button, with the group position as the index.
	 */
	public void deleteItem(int position) {
		this.delIndex = position;
		this.showDialog(DIALOG_DEL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// GroupId: 0; MenuId：0； Order：0;
		MenuItem item_clear = menu.add(0, 0, 0, R.string.menu_clear);
		// The single menu item, with id 0, is the clear-all entry.
		item_clear.setIcon(R.drawable.menu_icon_clear);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens the clear-all confirmation, since only one item exists.
		showDialog(DIALOG_ISCLEAR);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to `MainMenu` and finishes this screen, whatever screen was shown
		// before.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainMenu.class));
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
