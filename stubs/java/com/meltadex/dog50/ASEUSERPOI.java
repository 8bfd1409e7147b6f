/*
 * Stand-in for the safety-camera engine's user point (com.meltadex.dog50.ASEUSERPOI): a header
 * plus fixed-size, NUL-terminated GBK name, area name and date-time fields.
 */
package com.meltadex.dog50;

import java.io.Serializable;
import java.util.Arrays;

public class ASEUSERPOI implements Serializable {
	private static final long serialVersionUID = 1L;

	public ASEUDHEAD stPH = new ASEUDHEAD();
	public byte[] szName = new byte[64];
	public byte[] szAreaName = new byte[64];
	public byte[] szDateTime = new byte[20];

	public void zero() {
		stPH.copy(new ASEUDHEAD());
		Arrays.fill(szName, (byte) 0);
		Arrays.fill(szAreaName, (byte) 0);
		Arrays.fill(szDateTime, (byte) 0);
	}

	public void myCopy(ASEUSERPOI other) {
		stPH.copy(other.stPH);
		copyName(other.szName);
		copyAreaName(other.szAreaName);
		copyDateTime(other.szDateTime);
	}

	public void copyASEUDHEAD(ASEUDHEAD head) {
		stPH.copy(head);
	}

	public void copyName(byte[] name) {
		copyText(name, szName);
	}

	public void copyAreaName(byte[] name) {
		copyText(name, szAreaName);
	}

	public void copyDateTime(byte[] dateTime) {
		copyText(dateTime, szDateTime);
	}

	/**
	 * Copies GBK text up to its first NUL, cut at a whole character so that the terminator
	 * still fits.
	 */
	private static void copyText(byte[] src, byte[] dst) {
		Arrays.fill(dst, (byte) 0);
		if (src == null) {
			return;
		}
		int n = 0;
		while (n < src.length && src[n] != 0) {
			int step = (src[n] & 0xff) >= 0x81 ? 2 : 1;
			if (n + step > dst.length - 1 || n + step > src.length) {
				break;
			}
			n += step;
		}
		System.arraycopy(src, 0, dst, 0, n);
	}
}
