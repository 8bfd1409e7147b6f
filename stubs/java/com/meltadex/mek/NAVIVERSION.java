/*
 * Stand-in for the map engine's NAVIVERSION struct (com.meltadex.mek): versions of the map data
 * and of the engine.
 */
package com.meltadex.mek;

public class NAVIVERSION {

	public static class VERSION {
		public short nData1;
		public byte[] szVersion = new byte[32];
	}

	public VERSION Map = new VERSION();
	public VERSION Engine = new VERSION();
}
