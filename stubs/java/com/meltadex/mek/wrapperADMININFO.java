/*
 * Stand-in for the map engine's wrapperADMININFO: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperADMININFO {

	public ADMININFO[] admininfo;
}
