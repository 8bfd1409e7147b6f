/*
 * Edits the telephone and address of a favorite POI. init takes the edit POI from PoiSearchResult
 * through POI.myClone, shows its name read-only, and fills the two edit fields. On Save, the field
 * texts are converted to bytes and written into that POI, and PoiApply.editFavorite stores it. A
 * successful save refreshes the favorites and makes the edited POI both the current and the edit
 * POI in PoiSearchResult. The back key opens the activity named by the "backactivity" extra.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.POI;

public class FavoriteEdit extends GDActivity {

	private GDTitle title;
	private Button btnSave;
	
	private EditText etTel,etAddr;
	private String backactivity;

	private POI poiedit = new POI();
	
	public static int index ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(App.instance == null)
		{
			return;
		}
		
		setContentView(R.layout.favoriteedit);

		init();

		backactivity = getIntent().getStringExtra("backactivity");
	}

	private void init() {
		
		poiedit = POI.myClone(PoiSearchResult.getIntentance().getEditPoi());
		
		title = (GDTitle) findViewById(R.id.title_favoriteedit);
		title.setText(R.string.title_name_favoriteedit);

		btnSave = (Button) this.findViewById(R.id.btn_poiedit_save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onEditSave();
			}
		});

		tvName = (TextView) findViewById(R.id.name_poiedit);
		tvName.setText(Tool.getString(poiedit.szName));

		String tel = Tool.getString(poiedit.szTel);
		etTel = (EditText) findViewById(R.id.tel_edit);
		etTel.setText(tel);
		
		// On the first init etAddr is still null, so the address comes from the POI; if etAddr
		// already exists, its current text is kept.
		String addr = (etAddr != null) ? etAddr.getText().toString()
				: Tool.getString(poiedit.szAddr);
		etAddr = (EditText) findViewById(R.id.addr_edit);
		etAddr.setText(addr);
	}
	
	private TextView tvName;

	private void onEditSave() {
		
		if(etTel.getText().toString().length()==0){
			poiedit.copyTel(Tool.getBytes(""));
		}else{
			poiedit.copyTel(Tool.getBytes(etTel.getText().toString()));
		}
		
		if(etAddr.getText().toString().length()==0){
			poiedit.copyAddr(Tool.getBytes(""));
		}else{
			poiedit.copyAddr(Tool.getBytes(etAddr.getText().toString()));
		}
		
		PoiApply poiapply = new PoiApply();
		// PoiSearchResult is updated only after editFavorite succeeds; on failure it keeps its
		// earlier POIs and only the failure toast is shown.
		if(poiapply.editFavorite(poiedit)){			
			// The favorites are searched again before the POI is stored back, so the refreshed
			// list already includes the edit.
			PoiSearchResult.getIntentance().searchFavorite();
			
			PoiSearchResult.getIntentance().setPoi(poiedit);
			PoiSearchResult.getIntentance().setEditPoi(poiedit);
			
			App.getApp().showToast(R.string.toast_savesuccess);
		}else{
			App.getApp().showToast(R.string.toast_savafailure);
		}
		 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A missing class only prints its stack trace; the activity still finishes below.
			try {

				if (backactivity != null)
					startActivity(new Intent(this, Class.forName(backactivity)));

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
