/*
 * Treats a string as showable when every character has the width of one reference character under
 * the default TextPaint. The reference width is measured once and cached in static fields.
 */
package com.prilaren.utility;

import android.text.TextPaint;

public class StringUtil 
{
	// The reference string must be one that contains only valid characters.
	private final static String REFSTR_CH = new String( new char[] {'\u4e2d'} );
	private static float[] m_fWidthRef = null;
	private static float m_fWidthErr = 0.0f;
	
	
	public static boolean isShowableChString( String szTxt )
	{
		boolean returnVal = true;
		
		if ( szTxt != null )
		{
			TextPaint oPaint = new TextPaint();
			float[] fTxt = new float[szTxt.length()];
			
			// The first call with a non-null string measures the reference once. The tolerance is
			// a tenth of that width.
			if ( m_fWidthRef == null )
			{
				m_fWidthRef = new float[1];
				oPaint.getTextWidths( REFSTR_CH, m_fWidthRef );
				m_fWidthErr = m_fWidthRef[0] / 10.0f;
			}
			
			oPaint.getTextWidths( szTxt, fTxt );
			for ( int i = fTxt.length - 1; returnVal && i >= 0; --i )
			{
				// Example: a reference width of 20 gives a tolerance of 2, so 21.5 passes and 22
				// fails. The loop stops at the first failure. Null and empty strings return true.
				if ( Math.abs( fTxt[i] - m_fWidthRef[0] ) < m_fWidthErr )
					returnVal = true;
				else
					returnVal = false;
			}
		}
		
		return returnVal;
	}

}
