/*
 * Abstract route-manager menu item that adds two separate description fields, an int id and a
 * string, each set and read on its own with no link between them.
 */
package com.autonavi.xmgd.controls;

/**
 * Menu item for the route manager, carrying an optional description.
 */
public abstract class GDRouteManagerMenuItem extends GDMenuItem {
	
	private int				descriptid;
	private String			descript;
    public GDRouteManagerMenuItem(String title){
    	super(title);
    }
	public void setDescriptId(int descriptid) {
		this.descriptid = descriptid;
	}	
	public int getDescriptId() {
		return descriptid;
	}	
	
	public void setDescript(String descript) {
		this.descript = descript;
	}	
	
	public String getDescript() {
		return descript;
	}	
}
