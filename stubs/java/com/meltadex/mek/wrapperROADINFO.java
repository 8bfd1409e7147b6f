/*
 * Stand-in for the map engine's wrapperROADINFO: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperROADINFO {

	public ROADINFO[] roadinfo;
}
