/*
 * Stand-in for the map engine's ARROWOBJECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class ARROWOBJECT {

	public MAPPOINT ptArrow = new MAPPOINT();
	public int lAngle;
}
