/*
 * Stand-in for the map engine's wrapperROADNODE: the array the engine fills for its caller.
 */
package com.meltadex.mek;

public class wrapperROADNODE {

	public ROADNODE[] roadnode;
}
