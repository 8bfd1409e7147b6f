/*
 * Sends a single position SMS for the `PosSMSPOI` passed in the intent. The number field is
 * prefilled from the record. Picking a contact loads its name and number on a background task and
 * writes them into the field and the record. Send copies the typed number into the record and
 * hands it to `PositionSmsManager`. The back key returns to the class named in the "backactivity"
 * extra.
 */
package com.autonavi.xmgd.toolbox.positionsms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

public class PosSmsSend extends GDActivity {

	/**
	 * Used both to build the contact-picker intent and to load the chosen contact.
	 */
	private final ContactAccessor mContactAccessor = ContactAccessor
			.getInstance();
	private static final int PICK_CONTACT_REQUEST = 1;

	private String backactivity = "";

	private Button btnSend;
	private Button btnContact;
	private EditText et;
	private PosSMSPOI ppoi;
	/**
	 * This extra key is shared with `PosSmsAdapter`, which puts the record under it.
	 */
	public static final String INTENTKEY_POSPOI = "possmspoi";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When there is no `App` instance, the method returns before any layout or listener is set
		// up.
		if (App.instance == null) {
			return;
		}
		setContentView(R.layout.possms_send);

		// `ppoi` is set only when the extra is present, and `init` reads its phone number straight
		// away.
		if (this.getIntent().getSerializableExtra(INTENTKEY_POSPOI)!=null) {
			ppoi = (PosSMSPOI) getIntent().getSerializableExtra(INTENTKEY_POSPOI);
		}

		// The extra is set only when the sender was `PositionSmsActivity`.
		backactivity = getIntent().getStringExtra("backactivity");
		init();
	}

	private void init() {
		GDTitle t =  (GDTitle) findViewById(R.id.title_sendpossms);
		t.setText(R.string.title_possmssend);
		et = (EditText) findViewById(R.id.number_sendpossms);
		et.setText(ppoi.getPhoneNumber());
		btnContact = (Button) findViewById(R.id.contact_sendpossms);
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PosSmsSend.this.startActivityForResult(
						mContactAccessor.getPickContactIntent(),
						PICK_CONTACT_REQUEST);
			}
		});
		btnSend = (Button) findViewById(R.id.possms_send);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number only shows a toast; nothing is sent.
				if (et.getText().toString().equals("")) {
					App.getApp()
							.showToast(R.string.toast_possms_needtelnumber);
				} else {
					if (ppoi != null) {
						// The number in the field overrides the record's stored number before
						// sending, so an edit or a picked contact takes effect.
						ppoi.setPhoneNumber(et.getText().toString());
						PositionSmsManager.getService()
								.sendPositionSMS(ppoi);
						App.getApp().showToast(
								R.string.toast_possms_sendyet);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		// Cancelled picks and results from other requests are ignored.
		if (requestCode == PICK_CONTACT_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			Uri contactData = resultData.getData();
			loadContactInfo(contactData);
		}

	}

	private void loadContactInfo(Uri contactUri) {
		// The contacts lookup runs off the UI thread; `onPostExecute` then calls `bindView` back
		// on the UI thread.
		AsyncTask<Uri, Void, ContactInfo> task = new AsyncTask<Uri, Void, ContactInfo>() {
			@Override
			protected ContactInfo doInBackground(Uri... uris) {
				return mContactAccessor.loadContact(getContentResolver(),
						uris[0]);
			}

			@Override
			protected void onPostExecute(ContactInfo result) {
				bindView(result);
			}
		};

		task.execute(contactUri);
	}

	/**
	 * The contact name is read back from the button text right after it is set, so the record gets
	 * the same display name as the button.
	 */
	protected void bindView(ContactInfo contactInfo) {
		btnContact.setText(contactInfo.getDisplayName());
		et.setText(contactInfo.getPhoneNumber());
		ppoi.setContactName(String.valueOf(btnContact.getText()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the stored class name cannot be loaded, the stack trace is printed and the screen
		// still finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				startActivity(new Intent(this, Class.forName(backactivity)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
