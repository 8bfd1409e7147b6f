/*
 * Abstract configuration menu item whose subclasses must supply a second title string and their
 * own click handling for car mode.
 */
package com.autonavi.xmgd.controls;

/**
 * Menu item for a system configuration entry.
 */
public abstract class GDSystemConfigMenuItem extends GDMenuItem {

	public GDSystemConfigMenuItem(String title){
		super(title);
	}
	
	public GDSystemConfigMenuItem(){
		super();
	}
	
	public abstract String getSecondTitle();
	
	/**
	 * Handles a click on this item while in car mode.
	 */
	public abstract void onItemClickInCarMode();
	
}
