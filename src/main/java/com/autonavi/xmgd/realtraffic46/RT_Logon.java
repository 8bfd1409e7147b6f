/*
 * Logon account passed to RtEngine.RT_Logon_CombStr: provider, user id, SID and password as GBK
 * bytes without a terminating NUL.
 */
package com.autonavi.xmgd.realtraffic46;

public final class RT_Logon 
{
	public byte[] szProvider;
	public byte[] szUserID;
	public byte[] szSID;
	public byte[] szPwd;
}
