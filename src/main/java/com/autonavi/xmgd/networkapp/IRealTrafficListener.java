/*
 * Callbacks for real-time traffic: a timeout by request id, updated content, an update failure,
 * and the logon result.
 */
package com.autonavi.xmgd.networkapp;

import com.meltadex.mek.wrapperEventContentEx;

public interface IRealTrafficListener {
	
	public void onTimeOut(int requestId);
	public void onRealTrafficUpdated(wrapperEventContentEx content);
	public void onRealTrafficUpdatedFail();
	public void onLogonResult(boolean bSuccess);

}
