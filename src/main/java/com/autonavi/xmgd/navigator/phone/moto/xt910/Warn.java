/*
 * Full-screen notice shown at launch with accept and refuse buttons and a do-not-remind check box.
 * If the activity is restored from saved state after the process has lost its App instance, it
 * shows no layout and, unless the KEY_ACRA_KILL_PROCESS preference is true, finishes and
 * relaunches the Start activity in a new task. Otherwise it listens for call-state changes until
 * onDestroy. Accept records the check box in the DO_NOT_REMIND preferences and opens Logo; refuse,
 * also reached with the back key, finishes and clears the stored minimap URI.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDPhoneStateListener;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;

public final class Warn extends Activity {
	private TelephonyManager tm = null;
	/**
	 * Registered only on the normal path of onCreate; tm stays null on the restore path, which
	 * onDestroy checks before unregistering.
	 */
	private GDPhoneStateListener psl = new GDPhoneStateListener();
	
	private CheckBox checkRemind;
	private TextView textview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && App.instance == null) 
		{
			SharedPreferences pref = getSharedPreferences("ACRA_KILL_PROCESS", Context.MODE_PRIVATE);
			// The flag is negated: false or absent relaunches Start, while true leaves this
			// activity open with no layout.
			onProcessKilled(!pref.getBoolean("KEY_ACRA_KILL_PROCESS", false));
		} 
		else 
		{
			setContentView(R.layout.warn);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);			

			init();
			tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	private void onProcessKilled(boolean show) 
	{
		if (show) 
		{
			finish();
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// Builds the same main/launcher intent a home-screen tap would send, aimed at the
			// Start activity.
			i.setComponent(new ComponentName(
					"com.autonavi.xmgd.navigator.phone.moto.xt910",
					"com.autonavi.xmgd.navigator.phone.moto.xt910.Start"));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (null != tm) 
		{
			tm.listen(psl, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Only the down event is handled, and back acts exactly like the refuse button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			doBtnClick(findViewById(R.id.btn_refuse));
			ret = true;
		}
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;	
	}
	
	private boolean isCheck(CheckBox box) 
	{
		return (box == null) ? false : box.isChecked();
	}
	
	protected void init()
	{
		((Button) findViewById(R.id.btn_accept)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				doBtnClick(v);
			}
		});
		
		((Button) findViewById(R.id.btn_refuse)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doBtnClick(v);
			}
		});
		
		 // 做好前一状态的保存
		boolean remind = isCheck(checkRemind); 
		
		// checkRemind is still null on the first call, so remind is false and the box starts
		// unchecked.
		checkRemind = (CheckBox) findViewById(R.id.check_remind);
		checkRemind.setChecked(remind);
		
		textview=(TextView) findViewById(R.id.check_text);
		textview.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Tapping the label toggles the box as well.
				checkRemind.setChecked(!checkRemind.isChecked());
				
			}
		});
	}
	
	private void doBtnClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn_accept)
		{
			if (isCheck(checkRemind)) {
				// Only a checked box writes remind=true; accepting with it unchecked leaves any
				// earlier value in place.
				this.getSharedPreferences("DO_NOT_REMIND", Context.MODE_PRIVATE).edit().putBoolean("remind", true).commit();
			}
			Intent intent = new Intent(this, Logo.class);
			startActivity(intent);
			finish();
			
		}
		else if (id == R.id.btn_refuse)
		{
			finish();
			// The shared preferences object is loaded lazily; clearing MINIMAP_ACTION_URI runs
			// after finish, which only schedules the close.
			if (Global.cache_autonavi == null) {
				Global.cache_autonavi = getSharedPreferences("autonavi", Context.MODE_PRIVATE);
			}
			Global.cache_autonavi.edit().putString("MINIMAP_ACTION_URI", null).commit();
		}
	}
}
