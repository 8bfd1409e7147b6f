/*
 * Converts a longitude/latitude pair, in millionths of a degree, to and from a 14-character code.
 * Each coordinate becomes six base-24 digits written with 0-9 and A-N. The twelve digits are
 * grouped four-four-four with dashes. WorldToSPCode encodes through encodeDigit into a
 * zero-terminated byte buffer. SPCodeToWorld strips dashes and spaces, decodes through
 * decodeDigit, and rejects values outside the ranges it checks.
 */
package com.autonavi.xmgd.middleware.utility;

/**
 * SP码互相转换类
 */
public final class SPCodeConvert {
	/**
	 * Maps 0..23 to a lowercase digit character; anything else yields '-', which callers treat as
	 * failure.
	 */
	private static byte encodeDigit(int digit) {
		byte[] scan5Table = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
				'l', 'm', 'n' };
		// 无效
		if (digit < 0 || digit > 23) {
			return '-';
		}
		return scan5Table[digit];
	}

	/**
	 * Accepts only '0'-'9' and uppercase 'A'-'N', so lowercase input is rejected; 24 is returned
	 * as the invalid marker, e.g. 'C' gives 12.
	 */
	private static int decodeDigit(byte ch) {
		// 无效
		if (ch < '0'
				|| (ch > '9' && ch < 'A')
				|| ch > 'N') {
			return 24;
		} else if (ch >= 'A') {
			return (ch - 'A') + 10;
		} else {
			return ch - '0';
		}
	}

	private static void fillBytes(byte[] buf, int value, int len) {
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) value;
		}
	}

	/**
	 * NULL值
	 * 
	 * @param buf
	 *            给定缓存
	 * @return 返回第一个字节为NULL值的位置
	 */
	private static int findTerminator(byte[] buf) {
		// The result is the text length in a zero-terminated buffer, or buf.length when no zero
		// byte exists.
		int pos = buf.length;
		for (int i = 0; i < pos; i++) {
			if (buf[i] == 0) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	private static byte[] trimToTerminator(byte[] buf) {
		int endPos = findTerminator(buf);
		byte[] tmpBuf = new byte[endPos];
		for (int i = 0; i < endPos; i++) {
			tmpBuf[i] = buf[i];
		}
		return tmpBuf;
	}

	public static String WorldToSPCode(int longtitude, int latitude) {
		int i, j;
		byte b;
		byte[] buf;
		int powerOf24;

		// 高德坐标系 根据经纬度计算SP码, 经纬度的单位：0.000001度
		String spCode = null;
		int digit = 0;

		buf = new byte[20];
		fillBytes(buf, 0, buf.length);

		// 坐标有效
		if (longtitude < 0 || latitude < 0 || longtitude > 180000000) {
			return spCode;
		}
		// 计算经度参数
		j = 0;
		for (i = 0; i < 6; i++) {
			powerOf24 = 1;
			for (int ii = i + 1; ii < 6; ii++) {
				powerOf24 *= 24;
			}

			// Digit i has weight 24^(5-i), most significant first, e.g. longitude 7962624 (24^5)
			// encodes as "100000"; six digits reach 191102975, which covers the 180000000 bound.
			digit = (longtitude / powerOf24) % 24;
			b = encodeDigit(digit);
			// 无效
			if (b == '-') {
				return spCode;
			}
			buf[j] = b;
			j++;
		}

		// 计算纬度参数
		if (latitude > 90000000) {
			return spCode;
		}

		for (i = 0; i < 6; i++) {
			powerOf24 = 1;
			for (int ii = i + 1; ii < 6; ii++) {
				powerOf24 *= 24;
			}

			digit = (latitude / powerOf24) % 24;
			b = encodeDigit(digit);
			// 无效
			if (b == '-') {
				return spCode;
			}
			buf[j] = b;
			j++;
		}

		// 添加SP码连接符
		int iRow = 0;
		// Only i = 4 and i = 8 insert a dash. Each insert shifts the tail, terminator included,
		// right by one, and iRow moves the second insert past the first, e.g. "100000123456"
		// becomes "1000-0012-3456".
		for (i = 0; i < 10; i++) {
			if (i % 4 == 0 && i != 0) {
				for (j = findTerminator(buf); j > i + iRow; j--) {
					buf[j] = buf[j - 1];
				}

				buf[i + iRow] = '-';
				iRow++;
			} else
				continue;
		}

		spCode = new String(trimToTerminator(buf)).toUpperCase();

		return spCode;
	}

	public static int[] SPCodeToWorld(String spCode) {
		int i, j, len, digit;
		byte[] buf;
		int longtitude = 0;
		int latitude = 0;
		int powerOf24;
		int[] spPos = new int[2];

		// Uses the default charset; a null spCode throws NullPointerException here.
		buf = spCode.getBytes();
		len = findTerminator(buf);

		// 删除字符串前后及中间的空格与连接符"-"
		for (i = 0; i < len; i++) {
			// Shifts the rest left and zeroes the last slot; i-- rechecks the moved-in character
			// so runs of separators are all removed.
			if (buf[i] == '-' || buf[i] == ' ') {
				for (j = i; j < len - 1; j++) {
					buf[j] = buf[j + 1];
				}

				buf[j] = 0;
				i--;
			} else
				continue;
		}

		len = findTerminator(buf);

		// 长度不为12
		if (len != 12) {
			return null;
		}

		// 经度参数计算
		for (i = 0; i < 6; i++) {
			digit = decodeDigit(buf[i]);
			// 无效
			if (digit == 24) {
				return null;
			}
			powerOf24 = 1;
			for (int ii = i + 1; ii < 6; ii++) {
				powerOf24 *= 24;
			}

			longtitude += (digit * powerOf24);
		}

		// 经度有效范围：73度－136度
		if (longtitude > 136000000 || longtitude < 73000000) {
			return null;
		}

		spPos[0] = longtitude;

		// 纬度参数计算
		for (i = 0; i < 6; i++) {
			digit = decodeDigit(buf[i + 6]);
			// 无效
			if (digit == 24) {
				return null;
			}

			powerOf24 = 1;
			for (int ii = i + 1; ii < 6; ii++) {
				powerOf24 *= 24;
			}

			latitude += (digit * powerOf24);
		}

		// 纬度有效范围：17度－55度
		if (latitude > 55000000 || latitude < 17000000) {
			return null;
		}

		spPos[1] = latitude;

		return spPos;
	}
}
