/*
 * Stand-in for the safety-camera engine's list holder (com.meltadex.dog50.wrapperASESAFEDATA):
 * the cameras a search found, or null.
 */
package com.meltadex.dog50;

import java.io.Serializable;

public class wrapperASESAFEDATA implements Serializable {
	private static final long serialVersionUID = 1L;

	public ASESAFEDATA[] wrapper;

	public void zero() {
		wrapper = null;
	}
}
