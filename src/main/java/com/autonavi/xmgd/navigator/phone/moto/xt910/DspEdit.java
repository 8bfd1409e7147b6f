/*
 * Edits the electronic-eye type and speed limit of one stored user POI. onCreate takes the POI
 * from ASEUserPoiExManage and finds its index in the result list, then init copies its type and
 * speed into usType/usSpeed and selects the matching spinner row via getSelection. The spinner
 * listener rewrites usType/usSpeed. The save button writes them back into the POI and stores it
 * through modifyASEUserPoi at mIndex. The back key opens the activity named by the "backactivity"
 * extra.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.autonavi.xmgd.controls.ASEUSERPOIEx;
import com.autonavi.xmgd.controls.ASEUserPoiExManage;
import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;

public class DspEdit extends GDActivity{
	
	private TextView etName;
	private Spinner spType;
	private Button btnSave;
	private String mBackActivity;
	private ASEUSERPOIEx stPoi = null;
	/**
	 * Position of stPoi in the manager's result list, used as the target of modifyASEUserPoi and
	 * looked up again after each successful save.
	 */
	private int mIndex = 0;
	
	/**
	 * Pending values chosen in the spinner; they only reach stPoi when Save is pressed.
	 */
	private short usType = 0, usSpeed = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without the app instance the layout is never set and the fields stay null, so the
		// activity shows nothing.
		if(App.instance == null)
		{
			return;
		}
		
		setContentView(R.layout.dsp_edit);
		
		stPoi = ASEUserPoiExManage.getManage().getDsp();
		mIndex = ASEUserPoiExManage.getManage().ListContains(ASEUserPoiExManage.getManage().getResult(), stPoi);
		
		init();
		
		mBackActivity = getIntent().getStringExtra("backactivity");
	}
	
	private void init(){
		
		GDTitle title;
		
		title = (GDTitle)findViewById(R.id.title_dspedit);
		title.setText(R.string.title_dspedit);
		
		btnSave = (Button)this.findViewById(R.id.btn_dspedit_save);
		btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The spinner changes only the local copies, so they are copied into the POI here,
				// just before it is stored.
				stPoi.mASEUserPoi.stPH.usType = usType;
				stPoi.mASEUserPoi.stPH.usSpeed = usSpeed;
				
				if(ASEUserPoiExManage.getManage().modifyASEUserPoi(mIndex, stPoi)){
					App.getApp().showToast(R.string.toast_savesuccess);
					
					// The index is looked up again after a successful save so that later saves
					// target wherever the modified POI now sits in the list.
					mIndex = ASEUserPoiExManage.getManage().ListContains(ASEUserPoiExManage.getManage().getResult(), stPoi);
				}else{
					App.getApp().showToast(R.string.toast_savafailure);
				}
			}});
		
		String name;
		
		name = Tool.getString(stPoi.mASEUserPoi.szName);
		etName = (TextView)findViewById(R.id.name_dsp);
		etName.setText(name);
		
		// These are initialised from the POI before the spinner is wired, so a save with no
		// spinner change keeps the stored type and speed.
		usType = stPoi.mASEUserPoi.stPH.usType;
		usSpeed = stPoi.mASEUserPoi.stPH.usSpeed;
		
		// type spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.dsptype_choose, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spType = (Spinner) findViewById(R.id.type_dspedit);

        spType.setAdapter(adapter);
        // The initial row comes from the POI's stored values and must use the same row order as
        // onItemSelected below.
        spType.setSelection(getSelection());
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row 0 means no electronic eye (type 0). Rows 1 to 11 mean type 0x3 with limits
				// 20 to 120 in steps of 10, so speed = 10 * (row + 1), e.g. row 5 gives 60. Row 0
				// leaves usSpeed at its previous value.
				switch( position ){
				case 0: // 无电子眼
					usType = 0;
					break;
				case 1: // 限速
					usType = 0x3;
					usSpeed = 20;
					break;
				case 2: // 限速
					usType = 0x3;
					usSpeed = 30;
					break;
				case 3: // 限速
					usType = 0x3;
					usSpeed = 40;
					break;
				case 4: // 限速
					usType = 0x3;
					usSpeed = 50;
					break;
				case 5: // 限速
					usType = 0x3;
					usSpeed = 60;
					break;
				case 6: // 限速
					usType = 0x3;
					usSpeed = 70;
					break;
				case 7: // 限速
					usType = 0x3;
					usSpeed = 80;
					break;
				case 8: // 限速
					usType = 0x3;
					usSpeed = 90;
					break;
				case 9: // 限速
					usType = 0x3;
					usSpeed = 100;
					break;
				case 10: // 限速
					usType = 0x3;
					usSpeed = 110;
					break;
				case 11: // 限速
					usType = 0x3;
					usSpeed = 120;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				usType = 0;
			}
        	
        });
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If the class named by the extra cannot be loaded, the stack trace is printed and the
			// activity still finishes.
			try {
				
				if (mBackActivity != null)
					startActivity(new Intent(this, Class.forName(mBackActivity)));
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		
			finish();
		
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Inverse of the spinner mapping: type 0 gives row 0, and type 0x3 with speed 20..120 gives
	 * row speed/10 - 1, e.g. 0x3 with 80 gives 7. Any other type, or a speed outside that list,
	 * falls back to row 0.
	 */
	private int getSelection(){
		int nSelect = 0;
		
		if( stPoi.mASEUserPoi.stPH.usType == 0 ){ // 无电子眼
			return 0;
		}
		else if( stPoi.mASEUserPoi.stPH.usType == 0x3 ){ // 限速
			if( stPoi.mASEUserPoi.stPH.usSpeed == 20 ){
				return 1;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 30 ){
				return 2;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 40 ){
				return 3;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 50 ){
				return 4;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 60 ){
				return 5;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 70 ){
				return 6;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 80 ){
				return 7;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 90 ){
				return 8;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 100 ){
				return 9;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 110 ){
				return 10;
			}
			else if( stPoi.mASEUserPoi.stPH.usSpeed == 120 ){
				return 11;
			}
		}
		
		return nSelect;
	}
}
