/*
 * Small standalone string helpers for splitting, trimming, testing character classes, reading a
 * UTF-8 stream into a string and replacing patterns.
 */
package Prilaren.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class StringUtility{
	/**
	 * Keeps empty pieces between separators and a leading empty piece, but drops a trailing one:
	 * ",a,,b," gives ["", "a", "", "b"].
	 */
	static public String[] split(String str, char chSplit) {
		int iStart = 0;
		Vector<String> vStr = new Vector<String>();
		for (int i=0; i<str.length(); i++) {
			if (str.charAt(i) == chSplit) {
				vStr.addElement(str.substring(iStart, i));
				iStart = i+1;
			}
		}
		if (iStart < str.length())
			vStr.addElement(str.substring(iStart));
		
		String[] resu = new String[vStr.size()];
		vStr.copyInto(resu);
		
		return resu;
	}
	static public String[] split(String str, String separator) {
		int iStart = 0;
		Vector<String> vStr = new Vector<String>();
		while (true) {
			int idx = str.indexOf(separator,iStart);
			if (idx < 0 || separator.length() == 0)
				break;
			vStr.addElement(str.substring(iStart, idx));
			iStart = idx + separator.length();
		}
		// The piece after the last separator is added only when it is non-empty.
		if (iStart < str.length())
			vStr.addElement(str.substring(iStart));
		
		String[] resu = new String[vStr.size()];
		vStr.copyInto(resu);
		
		return resu;
	}
	
	static public String trimStart(String str) {
		for (int i=0; i<str.length(); i++) {
			if (!isWhiteSpace( str.charAt(i) )) {
				return str.substring(i);
			}
		}
		return "";
	}
	static public boolean isDigit(char chr) {
		return (chr>='0' && chr<='9');
	}
	static public boolean isHex(char chr) {
		return  (chr>='0' && chr<='9') ||
			(chr>='A' && chr<='F') ||
			(chr>='a' && chr<='f'); 
	}
	static public boolean isChar(char chr) {
		return 	(chr>='A' && chr<='Z') ||
			(chr>='a' && chr<='z'); 
	}
	
	static public boolean isCharOrDigit(char chr) {
		return	isChar(chr) || isDigit(chr);
	}
	
	/**
	 * Every character at or below space counts, so tabs, line feeds and other control characters
	 * are whitespace too.
	 */
	static public boolean isWhiteSpace(char chr) {
		return	(chr<=' ');
	}

	/**
	 * Reads 100 characters at a time until read returns -1 at the end; the stream is left open.
	 */
	public static String convert(InputStream utfStream) throws IOException {
		StringBuffer strBuf = new StringBuffer();
		InputStreamReader stmReader = new InputStreamReader(utfStream,"UTF-8") ;
		char[] chrBuf = new char[100];
		while (true) {
			int iLen = stmReader.read(chrBuf);
			if (iLen <= 0) {
				break;
			} else {
				strBuf.append(chrBuf,0,iLen);
			}
		}
		return strBuf.toString();
	}

  	static public String replace(String str, String old_pattern, String new_pattern) {
  		
		int ii = 0;
		int oo = 0;
		StringBuffer buffer = new StringBuffer();
		// Scans left to right and never rescans inserted text, so matches do not overlap:
		// replacing "aa" with "b" in "aaa" gives "ba".
		while (ii < str.length()) {
			oo = str.indexOf(old_pattern,ii);
			if (oo >= 0) {
				buffer.append(str.substring(ii,oo));
				buffer.append(new_pattern);
				ii = oo + old_pattern.length();
			} else {
				break;
			}
		}
		if (ii < str.length()) {
			buffer.append(str.substring(ii));
		}
		return buffer.toString();
  	}
}
