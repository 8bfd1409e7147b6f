/*
 * Launch screen that decides whether to start, gates entry on storage and a one-time disclaimer,
 * then hands off to Register. onCreate continues only when this app's task is based on Start or on
 * a class outside its package; otherwise it finishes. enterApp shows a dialog for a crash restart,
 * missing storage or an unaccepted disclaimer, or it starts the logo fade and mStayTimer. The
 * fade's end and the timer both call next(), which launches Register at most once. goNext,
 * alreadyDoNext and startTime live across configuration changes through the retained bundle, so
 * the 3 s wait is not restarted and Register is not launched twice.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.autonavi.xmgd.controls.GDPhoneStateListener;
import com.autonavi.xmgd.global.Global;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.networkapp.GDTimer;
import com.autonavi.xmgd.networkapp.ITimerListener;

import java.util.Calendar;
import java.util.List;

public final class Start extends Activity {
	private final int NOSDCARD_DLG = 0;
	private final int DISCLAIMER_DLG = 1;
	private final int CRASH_RESTART_DLG = 3;
	private Dialog dlgNoSDCard;
	private boolean mIsAccepted;
	private AlertDialog dlgDisclaimer;
	/**
	 * Set by the timer when the wait ends while another app is in front; onRestart and enterApp
	 * then finish the hand-off.
	 */
	boolean goNext = false;
	boolean alreadyDoNext = false;
	/**
	 * -1 means the wait has not started; it is kept across recreation so the 3 s counts from the
	 * first display.
	 */
	long startTime = -1;
	private TelephonyManager tm = null;
	private Dialog dlgCrashRestart;
	/**
	 * Registered for call-state changes in onCreate's normal path and unregistered in onDestroy.
	 */
	private GDPhoneStateListener psl = new GDPhoneStateListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// getMyTaskBaseActivity returns "" when no task from this package is found, and ""
			// fails the startsWith test, so the app proceeds. A task based on another class of
			// this package, such as Register, makes this instance finish.
			if (getMyTaskBaseActivity().equalsIgnoreCase(Start.class.getName()) || !getMyTaskBaseActivity().startsWith(Start.class.getPackage().getName())) {
				Bundle extras = getIntent().getExtras();
				// After a killed process, the user must confirm first; the call-state listener is
				// registered only in the else branch.
				if (extras != null && extras.getBoolean("isProcessKilled", false)) {
					showDialog(CRASH_RESTART_DLG);
				} else {
					enterApp(savedInstanceState);
					tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					tm.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
				}
			} else {
				finish();
			}

	}
	
	private void enterApp(Bundle savedInstanceState) {
		// Non-null only after a configuration change, when it carries what
		// onRetainNonConfigurationInstance stored.
		@SuppressWarnings("deprecation") Bundle bundle = (Bundle) getLastNonConfigurationInstance();
		if( bundle != null )
		{
			goNext = bundle.getBoolean("goNext");
			alreadyDoNext = bundle.getBoolean("alreadyDoNext");
			startTime = bundle.getLong("startTime");
		}
		
		// The wait already ended, so the layout is skipped and next() is called directly.
		if(goNext){
			next();
		}else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ 
			showDialog(NOSDCARD_DLG);	
		}else{
		setContentView(R.layout.start);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
		View v = findViewById(R.id.img_logoBackground);
		if( v != null ) v.clearAnimation();
		
			mIsAccepted =  getPreferences(MODE_PRIVATE).getBoolean("DISCLSIMER",false);
			// On recreation savedInstanceState is non-null, so an unaccepted disclaimer is not
			// shown again here; neither the dialog nor the timer is started by this branch.
			if(mIsAccepted == false && savedInstanceState == null)
			{
			        showDialog(DISCLAIMER_DLG);
			}else
			{
				 if( mIsAccepted )
				 {
					
					   // A restored startTime is kept, so a rotation does not lengthen the wait.
					   if( startTime == -1 )
					   {
						   startTime = Calendar.getInstance().getTimeInMillis();
					   }
					   playAnimation();
					   mStayTimer.start();
					  
				 }
			}	
		}

	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (tm != null) {
			tm.listen(psl, PhoneStateListener.LISTEN_NONE);
		}
		try
		{
			mStayTimer.stop();
		}catch (Exception e) {
		}
	}
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Coming back after the timer fired in the background completes the hand-off.
		if( goNext )
		{
			next();
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Bundle bundle=new Bundle();
		bundle.putBoolean("goNext", goNext);
		bundle.putBoolean("alreadyDoNext", alreadyDoNext);
		bundle.putLong("startTime", startTime);
		return bundle;
	}
	private void playAnimation()
	{
		final View mListLogoView = findViewById(R.id.img_logoBackground);
		if( mListLogoView != null )
		{
			 // Fade in from 0.1 to 1.0 over the first 1000 ms.
			 AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f); 	  
			 aa.setDuration(1000);
			 aa.setAnimationListener(new Animation.AnimationListener() {
				 public void onAnimationEnd(Animation animation) {
					 
				 }	   
				 public void onAnimationRepeat(Animation animation) {

				 }

				 public void	onAnimationStart(Animation animation) {

				 }
			 });

			 AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0.1f);    
			 aa1.setDuration(1000);  //设置动画时间 
			 // Starts at 2000 ms and runs 1000 ms, so the fade-out ends at 3000 ms, the same
			 // moment the timer's threshold is reached.
			 aa1.setStartOffset(2000);
			 aa1.setAnimationListener(new Animation.AnimationListener() {
				 // Hides the logo and calls next(); if the timer already called it, alreadyDoNext
				 // makes this a no-op.
				 public void onAnimationEnd(Animation animation) {
					 mListLogoView.setVisibility(View.INVISIBLE);
					 next();
				 }	   
				 public void onAnimationRepeat(Animation animation) {

				 }

				 public void	onAnimationStart(Animation animation) {

				 }
			 });

			 // false makes each animation keep its own interpolator rather than share the set's.
			 AnimationSet as = new AnimationSet(false);
			 as.addAnimation(aa);    //把第1个补间动画装入AnimationSet
			 as.addAnimation(aa1);   //把第2个补间动画装入AnimationSet

			 mListLogoView.startAnimation(as);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("onKeyDown", "keyCode= " + keyCode);
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			// The shared cache is created lazily before use; putting null for MINIMAP_ACTION_URI
			// removes that key.
			if (Global.cache_autonavi == null) {
				Global.cache_autonavi = getSharedPreferences("autonavi", 0);
			}
			Global.cache_autonavi.edit().putString("MINIMAP_ACTION_URI", null).commit();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);

		}
		return ret;
	}
	
	/**
	 * Runs once, whichever caller comes first: the fade-out end, the timer, onRestart or enterApp.
	 */
	private void next()
	{
		if( alreadyDoNext == false )
		{
			
			alreadyDoNext = true;
			App.getApp().setRegisteByUI(false);
			Intent intent = new Intent(this, Register.class);
			startActivity(intent);
			this.finish();		
		}
	}
	
	/**
	 * Created with 200 and started only after startTime is set. Each tick compares the elapsed
	 * time with 3000: with startTime 10000, a tick at 12800 gives 2800 and returns, while a tick
	 * at 13000 stops the timer and goes on.
	 */
	private GDTimer mStayTimer = new GDTimer(200, new ITimerListener(){

		@Override
		public void onTimer() 
		{
			Calendar now = Calendar.getInstance();
		
			if( (now.getTimeInMillis() - startTime) < 3000 )
				return;
			mStayTimer.stop();
			// If another app is now in front, only goNext is set, and the hand-off is completed
			// when this activity is restarted.
			if( isAppActive() )
			{
				next();
			}else
			{
				goNext = true;
			}
		}
    });
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case NOSDCARD_DLG:
			dlgNoSDCard = new AlertDialog.Builder(Start.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.dialog_exit_title)
			.setMessage(R.string.dialog_nosdcard_msg)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(NOSDCARD_DLG);
					Start.this.finish();                      
				}
			})
			.create();
			dialog = dlgNoSDCard;
			break;
		case DISCLAIMER_DLG:
			Log.i("onCreateDialog", "DISCLAIMER_DLG");
			dlgDisclaimer = new AlertDialog.Builder(Start.this)
			.setTitle(R.string.title_disclaimer)
			.setMessage(R.string.text_disclaimer_content)
			.setCancelable(false)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consuming the search key keeps it from acting on the dialog; back is already
					// blocked by setCancelable(false).
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					return false;
				}
			})
			.setPositiveButton(R.string.disclaimer_accept,
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				   mIsAccepted = true;
				   // Persisted under "DISCLSIMER", the same key enterApp reads, so later launches
				   // skip the dialog.
				   getPreferences(MODE_PRIVATE).edit().putBoolean("DISCLSIMER", true).commit();
				   playAnimation();
				   // The same start sequence as the accepted path in enterApp.
				   if( startTime == -1 )
				   {
					   startTime = Calendar.getInstance().getTimeInMillis();
				   }
				   mStayTimer.start();
				}
			})
			.setNegativeButton(R.string.disclaimer_refuse,
					new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Start.this.finish();                      
				}
			}).create();
			dialog = dlgDisclaimer;

			break;
    	case CRASH_RESTART_DLG:
    	{
    		dlgCrashRestart = new AlertDialog.Builder(Start.this)
    		.setIcon(R.drawable.alert_dialog_icon)
    		.setTitle(R.string.alert_dialog_title)
    		.setMessage("导航程序发生异常需要重新启动，是否确定重新启动？")
    		.setCancelable(false)
    		.setPositiveButton(R.string.alert_dialog_yes,
    				new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				dismissDialog(CRASH_RESTART_DLG);
    				getIntent().removeExtra("isProcessKilled");
    				// Passing null lets an unaccepted disclaimer be shown, and the normal entry
    				// checks run again.
    				enterApp(null);
    			}
    		})
    		.setNegativeButton(R.string.alert_dialog_no,new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				dismissDialog(CRASH_RESTART_DLG);
    				Start.this.finish();
    			}
    		})
    		.create();
    		dialog = dlgCrashRestart;
    		break;
    	}
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This gives the recreated activity a non-null savedInstanceState, which enterApp checks
		// before showing the disclaimer.
		outState.putBoolean("isFirst", true);
		super.onSaveInstanceState(outState);
	}

	public boolean isAppActive() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		// Looks only at the frontmost task and tests whether its base class starts with this app's
		// package prefix.
		return taskInfo.get(0).baseActivity.getClassName().startsWith("com.autonavi.xmgd.navigator.phone.moto.xt910");			
	}
	public String getMyTaskBaseActivity() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo taskInfo : list) {
			// Scans up to 10 running tasks and returns the base class of the first one whose base
			// package is this app's.
			if (taskInfo.baseActivity.getPackageName().equalsIgnoreCase("com.autonavi.xmgd.navigator.phone.moto.xt910")) {
				return taskInfo.baseActivity.getClassName();
			}
		}
		return "";
	}
}
