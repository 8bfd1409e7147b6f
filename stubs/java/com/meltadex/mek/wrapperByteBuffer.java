/*
 * Stand-in for the map engine's wrapperByteBuffer: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperByteBuffer {

	public byte[] buffer;
}
