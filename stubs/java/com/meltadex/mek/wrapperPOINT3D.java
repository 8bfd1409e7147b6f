/*
 * Stand-in for the map engine's wrapperPOINT3D: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperPOINT3D {

	public POINT3D[] wrapper;
}
