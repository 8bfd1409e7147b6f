/*
 * Reads contacts for the position SMS and the map's "send to contact": the intent that picks a
 * contact and the lookup of a picked contact's name and number. getInstance loads the subclass
 * for the platform by class name, as ContactsTool.getInstance does, and keeps one shared
 * instance; the ContactsContract one (ContactAccessorSdk5) is the only one there is.
 */
package com.autonavi.xmgd.toolbox.positionsms;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

public abstract class ContactAccessor {

	private static ContactAccessor sInstance = null;

	public static ContactAccessor getInstance() {
		if (sInstance == null) {
			String className = "com.autonavi.xmgd.toolbox.positionsms.ContactAccessorSdk5";
			try {
				Class<? extends ContactAccessor> clz = Class.forName(className).asSubclass(ContactAccessor.class);
				sInstance = clz.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}

	public abstract Intent getPickContactIntent();

	public abstract ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri);
}
