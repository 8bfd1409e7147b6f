/*
 * Stand-in for the map engine's wrapperPOI: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperPOI {

	public POI[] pois;
}
