/*
 * Stand-in for the map engine's CARINFO struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class CARINFO {

	public int lLon;
	public int lLat;
	public int lAngle;
	public short nScrX;
	public short nScrY;
}
