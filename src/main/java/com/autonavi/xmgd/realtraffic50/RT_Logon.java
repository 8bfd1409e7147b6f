package com.autonavi.xmgd.realtraffic50;

/**
 * logon account passed to {@link RtEngine#RT_Logon_CombURL}: provider, user id, sid and password
 * as GBK bytes without a terminating NUL
 */
public final class RT_Logon {
	public byte[] szProvider;
	public byte[] szUserID;
	public byte[] szSID;
	public byte[] szPwd;
}
