/*
 * Stand-in for the map engine's wrapperTRAFFICINFO: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperTRAFFICINFO {

	public TRAFFICINFO[] traffic;
}
