/*
 * Logging in printf style. A Throwable given as the first argument after the format is logged
 * with its stack trace and is not used by the format; the other arguments fill the format.
 */
package com.prilaren.utility;

public class Log 
{
	private static final String TAG = "Prilaren";
	
	public static void e( String szFmt, Object... oArgs )
	{
		android.util.Log.e( TAG, format( szFmt, oArgs ), getThrowable( oArgs ) );
	}
	
	public static void w( String szFmt, Object... oArgs )
	{
		android.util.Log.w( TAG, format( szFmt, oArgs ), getThrowable( oArgs ) );
	}
	
	public static void i( String szFmt, Object... oArgs )
	{
		android.util.Log.i( TAG, format( szFmt, oArgs ), getThrowable( oArgs ) );
	}
	
	private static Throwable getThrowable( Object[] oArgs )
	{
		if ( oArgs.length > 0 && oArgs[0] instanceof Throwable )
			return (Throwable) oArgs[0];
		return null;
	}
	
	private static String format( String szFmt, Object[] oArgs )
	{
		if ( getThrowable( oArgs ) != null )
		{
			Object[] oRest = new Object[oArgs.length - 1];
			System.arraycopy( oArgs, 1, oRest, 0, oRest.length );
			oArgs = oRest;
		}
		
		return oArgs.length > 0 ? String.format( szFmt, oArgs ) : szFmt;
	}
}
