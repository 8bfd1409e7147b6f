/*
 * Stand-in for the map engine's wrapperIntegerBuffer: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperIntegerBuffer {

	public int[] buffer;
}
