/*
 * Stand-in for the map engine's wrapperPATHOBJECT: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperPATHOBJECT {

	public PATHOBJECT[] path;
}
