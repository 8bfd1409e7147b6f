/*
 * Stand-in for the map engine's wrapperOFTENINFO: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperOFTENINFO {

	public OFTENINFO[] wrapper;
}
