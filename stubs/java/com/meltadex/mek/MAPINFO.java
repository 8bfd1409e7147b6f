/*
 * Stand-in for the map engine's MAPINFO struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class MAPINFO {

	public int lLon;
	public int lLat;
}
