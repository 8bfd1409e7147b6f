/*
 * Stand-in for the map engine's wrapperMAPVIEWOBJECT: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperMAPVIEWOBJECT {

	public MAPVIEWOBJECT[] mapviewobj;
}
