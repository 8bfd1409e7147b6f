/*
 * Stand-in for the map engine's wrapperEventContentEx: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperEventContentEx {

	public EventContentEx[] admininfo;
}
