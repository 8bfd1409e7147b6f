/*
 * Chooses at run time which contacts-provider implementation serves the abstract add, list and
 * delete operations for contacts tagged with a named field. getInstance loads one of two
 * subclasses by class name according to the platform's SDK level. It keeps that subclass as a
 * single shared instance. GDContactInfo carries one contact's name, phone number and two
 * coordinate strings from the provider to callers.
 */
package com.autonavi.xmgd.contact;

import android.content.ContentResolver;
import android.os.Build;

import java.util.ArrayList;

public abstract class ContactsTool {

	// 导航联系人分组
	public final static String CONTACT_FIELDNAME = "高德导航";

	// 联系人信息类
	public class GDContactInfo {

		private String displayName; // 联系人名称
		private String phoneNum; // 号码
		private String coordX; // 坐标X
		private String coordY; // 坐标Y

		public String getContactName() {
			return displayName;
		}

		public void setContactName(String displayName) {
			this.displayName = displayName;
		}

		public String getContactPhoneNum() {
			return phoneNum;
		}

		public void setContactPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getCoordX() {
			return coordX;
		}

		public void setCoordX(String coordX) {
			this.coordX = coordX;
		}

		public String getCoordY() {
			return coordY;
		}

		public void setCoordY(String coordY) {
			this.coordY = coordY;
		}

	}

	// 在联系人中添加字段, 该字段可用于设置联系人的所属分组
	public abstract void addContactFieldSdk(ContentResolver resolver, String s_findName, String s_fieldName,
			String s_CoordX, String s_CoordY);

	// 根据分组名称获取联系人列表
	public abstract ArrayList<GDContactInfo> getNaviContacts(ContentResolver resolver, String groupName);

	public abstract void deleteContactFieldName(ContentResolver resolver, String s_findName, String s_fieldName);

	/**
	 * Created on the first getInstance call and returned as is on every later call.
	 */
	private static ContactsTool sInstance = null;

	public static ContactsTool getInstance() {

		Class<? extends ContactsTool> clz = null;
		String className = "";
		if (sInstance == null) {
			// Build.VERSION.SDK holds the SDK level as a string. Below level 5 the older
			// Contacts-API subclass is chosen, otherwise the ContactsContract one. Both are named
			// as strings, so only the chosen class is loaded.
			int n_version = Integer.parseInt(Build.VERSION.SDK);
			if (n_version < 5) {
				className = "com.autonavi.xmgd.contact.ContactsTool3_4";
			} else {
				className = "com.autonavi.xmgd.contact.ContactsTool5";

			}

			// Any reflection failure is rethrown as an unchecked exception, so this method never
			// returns null.
			try {
				clz = Class.forName(className).asSubclass(ContactsTool.class);
				sInstance = clz.newInstance();
			} catch (Exception e) {
				// should never happen
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}
}
