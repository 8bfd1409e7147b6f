/*
 * Registration screen shown at startup: it prepares the shared App, asks the RegisterModel field
 * to register, and then either moves to the next screen or drives a chain of dialogs. Register
 * passes itself to that object as the IRegisterCallBack, so showGDDialog, dismissGDDialog,
 * goNextActivity and getImei are the hooks it calls back into. Every dialog is built in
 * onCreateDialog from an int id. The entry dialogs pass the typed serial to a register call, and
 * error dialogs mostly reopen an entry dialog, so the user loops until success, cancel or a dialog
 * that finishes the activity.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.networkapp.HTTPService;
import com.meltadex.mek.MapEngine;

import java.io.File;

public final class Register extends Activity implements
		RegisterModel.IRegisterCallBack {

	/**
	 * Dialog ids passed to showDialog and dismissDialog, directly or through the callback methods.
	 * Each one selects a case in onCreateDialog, and an id with no case there yields a null
	 * dialog.
	 */
	private static final int DLG_SUCCESS = 1;
	private static final int DLG_FAIL = 2;
	private static final int DLG_LIB_FAIL = 3;
	private static final int DLG_INIT_LIB = 4;
	private static final int DLG_PARSE_ACTIVECODE_ERR = 5;
	private static final int DLG_SERIES_ERR = 6;
	private static final int DLG_NETWORK_REGISTER = 7;
	private static final int DLG_OUTTIME = 8;
	private static final int DLG_IMEIERROR = 9;
	private static final int DLG_REGISTER = 10;
	private static final int DLG_REGISTER_LOCAL = 11;
	private static final int DLG_NETWORK_ERROR = 12;
	private static final int DLG_ICAR_REGISTER = 13;
	private static final int DLG_ICAR_FAIL = 14;
	private static final int DLG_ICAR_PARSE_ACTIVECODE_ERR = 15;
	private static final int DLG_ICAR_NETWORK_ERROR = 16;

	private Button btnCancel;
	private Button btnRegister;
	private EditText edtActiveCode;
	/**
	 * Serial input field of whichever entry dialog (plain, local or iCar) was created most
	 * recently, since all three assign it. The OK and IME handlers read it at click time.
	 */
	private EditText edt_sn;
	/**
	 * Progress dialog kept in a field so its cancel listener can be attached when it is built.
	 */
	private Dialog dlgRegister = null;
	private RegisterModel rm;

	/**
	 * Startup order: the App setup calls and the data-path switch run before the model is created,
	 * and init() wires the buttons before doRegister runs. doRegister returns true when the licence
	 * holds, and then the next screen follows; otherwise it has shown the IMEI error or the
	 * registration dialog itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		App.getApp().setRegisteByUI(true);
		App.getApp().initFirst(getApplicationContext());
		App.getApp().initResource();
		// Runs after initResource and before the crash-report and initYaho setup, so anything
		// those later calls read from App.NAVIDATA sees the chosen path.
		changeNaviData();
		App.getApp().initCrashReport();
		App.getApp().initYaho();
		rm = new RegisterModel();
		init();
		if (rm.doRegister(this, this)) {
			goNextActivity();
		}
	}

	/**
	 * Picks the navigation data root. If the mapdata directory is absent under /sdcard,
	 * App.NAVIDATA is pointed at the /sdcard-ext tree. Otherwise it is left as App already set it.
	 */
	public void changeNaviData()
	{
		File file = new File("/sdcard/autonavidata50/mapdata");
		if(!file.exists())
		{
			App.NAVIDATA = "/sdcard-ext/autonavidata50/";
		}
	}
	
	/**
	 * Both buttons share doBtnClick, which tells them apart by view id, so a new button only needs
	 * another id branch there.
	 */
	private void init() {
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setTextSize(20);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBtnClick(v);
			}
		});
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setTextSize(20);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBtnClick(v);
			}
		});
		edtActiveCode = (EditText) findViewById(R.id.edit_register_activecode);
		edtActiveCode.setHint(R.string.hint_register);
	}

	/**
	 * The exception from rm.onDestroy is caught and ignored, so teardown of the activity always
	 * completes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			rm.onDestroy();
		} catch (Exception e) {

		}
	}

	/**
	 * Chooses the follow-up screen from two preference files. If MINIMAP_ACTION_URI is stored, it
	 * goes to Logo. Otherwise the "remind" flag decides: false, also the default when unset, goes
	 * to Warn, and true goes to Logo.
	 */
	@Override
	public void goNextActivity() {
		// Global.cache_autonavi is shared global state opened lazily here, so later readers can
		// use it without opening the preferences again.
		if (Global.cache_autonavi == null) {
			Global.cache_autonavi = this.getSharedPreferences("autonavi",
					Context.MODE_PRIVATE);
		}
		String minimapActionUri = Global.cache_autonavi.getString(
				"MINIMAP_ACTION_URI", null);

		SharedPreferences spf = this.getSharedPreferences("DO_NOT_REMIND",
				Context.MODE_PRIVATE);
		boolean remind = spf.getBoolean("remind", false);

		if (minimapActionUri != null) {
			Intent it = new Intent(Register.this, Logo.class);
			startActivity(it);
		} else {
			if (!remind) {
				Intent it = new Intent(Register.this, Warn.class);
				startActivity(it);
			} else {
				Intent it = new Intent(Register.this, Logo.class);
				startActivity(it);
			}
		}
		// Finishing removes the registration screen from the back stack, so back from the next
		// screen does not return here.
		finish();
	}

	/**
	 * Activity.showDialog calls this only the first time an id is shown and then reuses the cached
	 * dialog. Text built here, such as the network-error message, is fixed at first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_SUCCESS:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.register_titile)
					.setMessage(R.string.register_success)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// A successful registration always leads to Warn, without the
									// MINIMAP_ACTION_URI and "remind" checks that goNextActivity
									// makes.
									Intent it = new Intent(Register.this,
											Warn.class);
									startActivity(it);
									Register.this.finish();
								}
							}).setCancelable(false).create();
			break;
		case DLG_FAIL:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.register_titile)
					.setMessage(R.string.register_fail)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setCancelable(false).create();
			break;
		case DLG_OUTTIME:
			break;
		// The parse-error and series-error dialogs both return the user to the serial entry
		// dialog.
		case DLG_PARSE_ACTIVECODE_ERR:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.register_parse_err)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showGDDialog(DLG_REGISTER);
								}
							}).create();
			break;
		// Shown by doBtnClick when MEK_GetInstallCode returns null for the fixed code and the
		// IMEI.
		case DLG_SERIES_ERR:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.register_series_err)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_return,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showGDDialog(DLG_REGISTER);
								}
							}).create();
			break;
		// A cancelable progress dialog. Cancelling it, by back press for example, cancels the
		// current HTTP request through HTTPService.
		case DLG_NETWORK_REGISTER:
			dlgRegister = new Dialog(this);
			dlgRegister.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlgRegister.setContentView(R.layout.progress_dlg);
			TextView tv = (TextView) dlgRegister.findViewById(R.id.message);
			tv.setText(R.string.dialog_message_activingwihtnet);
			dlgRegister.setCancelable(true);
			dlgRegister
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							HTTPService.getService().cancelCurrentRequest();
						}
					});
			dialog = dlgRegister;
			break;
		case DLG_INIT_LIB:
			break;
		case DLG_IMEIERROR:

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.register_imei_err)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();
			break;
		// Serial-only entry: the field from R.id.ac_edit is hidden, and OK or the keyboard's Done
		// action pass the serial to rm.register.
		case DLG_REGISTER: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_text_entry, null);
			final EditText ac_edit = (EditText) textEntryView
					.findViewById(R.id.ac_edit);
			ac_edit.setVisibility(View.GONE);
			edt_sn = (EditText) textEntryView.findViewById(R.id.sn_edit);
			// The length filter rejects characters past 24, and AllCaps upper-cases input as it is
			// typed, so "ab12" is stored as "AB12".
			InputFilter[] filters = {
					new InputFilter.LengthFilter(24),
					new InputFilter.AllCaps() };
			edt_sn.setFilters(filters);
			edt_sn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					 // Done consumes the event by returning true. Any other action returns false
					 // and gets the keyboard's default handling.
					 if (actionId == EditorInfo.IME_ACTION_DONE) {
						 rm.register(edt_sn.getText().toString());
						 return true;
					 }
					return false;
				}
			});
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.dialog_message_inputserial)
					.setView(textEntryView)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									rm.register(edt_sn.getText().toString());
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only calls freeHttpService and leaves the activity open
								// on its two buttons. The local variant below also finishes.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									rm.freeHttpService();
								}
							}).create();
		}
			break;
		// Same layout as DLG_REGISTER, but the R.id.ac_edit field stays visible with the install
		// code filled in, and the serial goes to rm.registerDellStreak instead of rm.register.
		case DLG_REGISTER_LOCAL: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView1 = factory.inflate(
					R.layout.alert_dialog_text_entry, null);
			edt_sn = (EditText) textEntryView1.findViewById(R.id.sn_edit);
			InputFilter[] filters1 = {
					new InputFilter.LengthFilter(24),
					new InputFilter.AllCaps() };
			edt_sn.setFilters(filters1);
			edt_sn.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

					if (actionId == EditorInfo.IME_ACTION_DONE) {

						rm.registerDellStreak(edt_sn.getText().toString());
						return true;
					}
					return false;
				}
			});
			// The same fixed code and IMEI used in doBtnClick, so this field shows the same value
			// the register button computes.
			String activeCode = MapEngine.MEK_GetInstallCode(
					"088003590001090930000001", getImei());
			final EditText ac_edit = (EditText) textEntryView1
					.findViewById(R.id.ac_edit);
			ac_edit.setText(activeCode);
			// Disabled so the user can read or copy the code but not edit it.
			ac_edit.setEnabled(false);
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.dialog_message_inputactivecode)
					.setView(textEntryView1)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									rm.registerDellStreak(edt_sn.getText()
											.toString());
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									rm.freeHttpService();
									finish();
								}
							}).create();
		}
			break;
		// The message comes from rm.getNetworkError() when the dialog is first created, and OK
		// reopens the serial entry dialog.
		case DLG_NETWORK_ERROR:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.register_titile)
					.setMessage(rm.getNetworkError())
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showGDDialog(DLG_REGISTER);
								}
							}).create();
			break;
		// iCar serial entry. Its Done handler returns true and its OK handler is empty, so neither
		// passes the typed serial on. Cancel calls freeHttpService.
		case DLG_ICAR_REGISTER: {
			LayoutInflater icarfactory = LayoutInflater.from(this);
			final View textEntryView = icarfactory.inflate(
					R.layout.alert_dialog_text_entry, null);
			final EditText ac_edit = (EditText) textEntryView
					.findViewById(R.id.ac_edit);
			ac_edit.setVisibility(View.GONE);
			edt_sn = (EditText) textEntryView.findViewById(R.id.sn_edit);
			InputFilter[] filters = {
					new InputFilter.LengthFilter(24),
					new InputFilter.AllCaps() };
			edt_sn.setFilters(filters);
			edt_sn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						return true;
					}
					return false;
				}
			});
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.dialog_message_inputserial)
					.setView(textEntryView)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									rm.freeHttpService();
								}
							}).create();
		}
			break;
		// The iCar failure, parse-error and network-error dialogs all lead back to
		// DLG_ICAR_REGISTER.
		case DLG_ICAR_FAIL:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.register_titile)
					.setMessage(R.string.register_fail)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showGDDialog(DLG_ICAR_REGISTER);
								}
							}).setCancelable(false).create();
			break;
		// Appends rm.iCarActiveCodeError, read once when the dialog is first created, after the
		// localized parse-error text.
		case DLG_ICAR_PARSE_ACTIVECODE_ERR:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(
							getResources().getString(
									R.string.register_parse_err)
									+ rm.iCarActiveCodeError)
					.setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showGDDialog(DLG_ICAR_REGISTER);
								}
							}).create();
			break;
		case DLG_ICAR_NETWORK_ERROR:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.register_titile)
					.setMessage(rm.getNetworkError())
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showGDDialog(DLG_ICAR_REGISTER);
								}
							}).create();
			break;
		}
		return dialog;
	}

	/**
	 * The cancel button calls freeHttpService and then finishes. The register button computes the
	 * install code from the fixed code and the IMEI and chooses the next dialog from it.
	 */
	private void doBtnClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			rm.freeHttpService();
			finish();
		} else if (id == R.id.btn_register) {
			String activeCode = MapEngine.MEK_GetInstallCode(
					"088003590001090930000001", getImei());
			if (activeCode != null) {
				// The progress dialog is shown before the request is sent, so its cancel listener
				// is already in place while sendMessageToServer runs.
				showGDDialog(DLG_NETWORK_REGISTER);
				rm.sendMessageToServer("088003590001090930000001", activeCode,
						getImei());
			} else {
				showGDDialog(DLG_SERIES_ERR);
			}
		}
	}

	/**
	 * Callback hook. dismissDialog needs an id that was shown through showDialog earlier.
	 */
	@Override
	public void dismissGDDialog(int id) {
		dismissDialog(id);
	}

	/**
	 * Callback hook that routes model-side requests into the showDialog and onCreateDialog
	 * machinery.
	 */
	@Override
	public void showGDDialog(int id) {
		showDialog(id);
	}

	/**
	 * Used both for the install code and as the value sent with it, so the fallback below makes
	 * both use the same fixed string.
	 */
	@Override
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) this
				.getApplicationContext().getSystemService(
						Activity.TELEPHONY_SERVICE);

        String IMEI_ID = tm.getDeviceId();

		// fallback when the device reports no IMEI
		if (IMEI_ID == null) {
			IMEI_ID = "123456789012345";
		}
		return IMEI_ID;
	}
}
