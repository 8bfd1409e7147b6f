/*
 * Stand-in for the safety-camera engine's byte-buffer holder (com.meltadex.dog50), which carries
 * a camera's sound text (GBK bytes) in ASESAFEDATA.szSound.
 */
package com.meltadex.dog50;

import java.io.Serializable;

public class wrapperByteBuffer implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] buffer;
}
