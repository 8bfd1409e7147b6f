/*
 * Stand-in for the map engine's wrapperLINEOBJECT: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperLINEOBJECT {

	public LINEOBJECT[] lobj;
}
