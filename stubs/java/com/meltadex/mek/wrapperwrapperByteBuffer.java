/*
 * Stand-in for the map engine's wrapperwrapperByteBuffer: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperwrapperByteBuffer {

	public wrapperByteBuffer[] wrapper;
}
