/*
 * One entry of a menu list (GDListAdapter rows, car-mode buttons): a title, an icon, the string
 * id of its title, an int tag callers use to find it, and whether it can be chosen. Subclasses say
 * what a click does, and may say what a long click does (by default nothing).
 */
package com.autonavi.xmgd.controls;

import android.graphics.Bitmap;

public abstract class GDMenuItem {

	private String title;
	private int titleId;
	private Bitmap icon;
	private int tag;
	private boolean enabled = true;

	public GDMenuItem(String title) {
		this.title = title;
	}

	public GDMenuItem() {
	}

	public abstract void onItemClick();

	public void onItemLongClick() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
