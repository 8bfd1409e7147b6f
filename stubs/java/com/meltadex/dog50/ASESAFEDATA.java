/*
 * Stand-in for the safety-camera engine's camera record (com.meltadex.dog50.ASESAFEDATA):
 * position (degrees x 1e6), screen position (filled by the caller), kind, and the sound text.
 */
package com.meltadex.dog50;

import java.io.Serializable;

public class ASESAFEDATA implements Serializable {
	private static final long serialVersionUID = 1L;

	public int lCamXLon;
	public int lCamYLat;
	public int lScrX;
	public int lScrY;
	public short ucKind;
	public wrapperByteBuffer szSound = new wrapperByteBuffer();

	public void zero() {
		lCamXLon = 0;
		lCamYLat = 0;
		lScrX = 0;
		lScrY = 0;
		ucKind = 0;
		szSound.buffer = null;
	}
}
