/*
 * Stand-in for the map engine's wrapperAREAOBJECT: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperAREAOBJECT {

	public AREAOBJECT[] aobjs;
}
