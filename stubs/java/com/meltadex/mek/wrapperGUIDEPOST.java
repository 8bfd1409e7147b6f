/*
 * Stand-in for the map engine's wrapperGUIDEPOST: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperGUIDEPOST {

	public GUIDEPOST[] guidepost;
}
