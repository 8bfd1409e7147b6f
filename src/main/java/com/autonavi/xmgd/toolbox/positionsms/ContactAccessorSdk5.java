/*
 * Picks a contact through the ContactsContract API and resolves it into a ContactInfo holding a
 * display name and one phone number.
 */
package com.autonavi.xmgd.toolbox.positionsms;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * 
 * 2.0联系人
 * 
 */
public class ContactAccessorSdk5 extends ContactAccessor {

	@Override
	public Intent getPickContactIntent() 
	{
		return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}

	@Override
	public ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri)
	{
		ContactInfo mContactInfo = new ContactInfo();
		
		final String[] PROJECTION =
		{
			ContactsContract.Contacts._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		};
		final int ID_IDX = 0;
		final int DISPLAY_NAME_IDX = 1;
		final int NUMBER_IDX = 0;

		// Column 0 of this row is the contact's _ID, and column 1 its display name.
		Cursor cursor = contentResolver.query(contactUri, PROJECTION, null, null, null);

		// Stays -1 when the contact row is missing. The name and number are then set only if the
		// queries below return rows.
		long contactId = -1;
		
		try{
			if (cursor.moveToFirst())
			{
				contactId = cursor.getLong(ID_IDX);
				mContactInfo.setDisplayName(cursor.getString(DISPLAY_NAME_IDX));
			}
		} finally {
			cursor.close();
		}
				
		// Returns the phone rows of that contact with the super-primary number first, so the first
		// row gives the preferred number.
		Cursor telCursor = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.DATA1 },
			Phone.CONTACT_ID + "=" + contactId, null, Phone.IS_SUPER_PRIMARY + " DESC");
			
		try{
			if (telCursor.moveToFirst())
		    	mContactInfo.setPhoneNumber(telCursor.getString(NUMBER_IDX));
		} finally {
			telCursor.close();
		}
				
		return mContactInfo;
	}
}
