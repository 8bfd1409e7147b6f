/*
 * Stand-in for the map engine's NAVISOUND struct (com.meltadex.mek): what the last guidance
 * prompt was about.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class NAVISOUND implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte cSoundType;
	public int lDistance;

	public void zero() {
		cSoundType = 0;
		lDistance = 0;
	}
}
