/*
 * Stand-in for the map engine's wrapperCLASSINFO: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperCLASSINFO {

	public CLASSINFO[] ci;
}
