/*
 * Stand-in for the map engine's NAVISOUND struct (com.meltadex.mek). The app only passes it to
 * MapEngine.MEK_GetNavigateInfo and clears it; the prompt itself comes back as text.
 */
package com.meltadex.mek;

import java.io.Serializable;

public class NAVISOUND implements Serializable {

	private static final long serialVersionUID = 1L;

	public void zero() {
	}
}
