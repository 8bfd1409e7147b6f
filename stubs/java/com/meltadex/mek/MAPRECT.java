/*
 * Stand-in for the map engine's MAPRECT struct (com.meltadex.mek), with the fields its callers use.
 */
package com.meltadex.mek;

public class MAPRECT {

	public int x1;
	public int y1;
	public int x2;
	public int y2;
}
