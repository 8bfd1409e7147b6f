/*
 * Stand-in for the map engine's wrapperPOINTOBJECT: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperPOINTOBJECT {

	public POINTOBJECT[] ptobj;
}
