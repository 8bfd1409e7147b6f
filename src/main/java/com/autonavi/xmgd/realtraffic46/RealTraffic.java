/*
 * Runs a logon, fetch and re-fetch exchange with a real-time traffic server over UDPService,
 * building and parsing the packets through the native RtEngine. Each request has a slot in
 * rtRequestId that holds its id while pending and RT_REQ_STATE_COMPLETE when idle, and a new
 * request is sent only when its slot is idle. One rtTimer covers whichever request is pending.
 * Replies and errors arrive in onReceived and onException, and timer expiry runs doTimeout, which
 * retries, re-fetches or parses what has arrived. Results go to the IRealTrafficListener, which
 * must be set before any reply or timeout.
 */
package com.autonavi.xmgd.realtraffic46;

import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.GDRealtraffic;
import com.autonavi.xmgd.networkapp.GDTimer;
import com.autonavi.xmgd.networkapp.IRealTrafficListener;
import com.autonavi.xmgd.networkapp.ITimerListener;
import com.autonavi.xmgd.networkapp.UDPService;
import com.meltadex.mek.EventContentEx;
import com.meltadex.mek.wrapperEventContentEx;

import java.net.DatagramPacket;

public final class RealTraffic extends GDRealtraffic implements UDPService.IUdpListener
{
	private static final String RT_DEFAULT_IP    = "rt-server.example";
	private static final int   RT_DEFAULT_PORT  = 6666;
	private static final int   RT_LISTENER_ID   = 1985;
	private static final int  RT_DELAY_TIME    = 8000;
	/**
	 * Marks an idle slot; UDPService ids count up from 0, so a freshly issued id is never this
	 * value.
	 */
	private static final int  RT_REQ_STATE_COMPLETE = -2000;
	private static final int  RT_MAX_REQ_NUM  = 3;
	/**
	 * With the post-increment test in doTimeout, a request is resent twice, and the third timeout
	 * takes the give-up path.
	 */
	private static final int  RT_MAX_RESEND   = 2;
	private static RealTraffic rtService = null;
	
	private IRealTrafficListener   rtListener = null;
	/**
	 * Shared by the logon retries and the re-fetch retries.
	 */
	private int                    rtResendCt = 0;   
	/**
	 * Slot 0 is the logon, 1 the fetch, 2 the re-fetch.
	 */
	private int[]                 rtRequestId = null;
	private boolean                 rtLogon = false;
	private UDPService         mService = null; 
	/**
	 * Stops itself before doTimeout, so a resend inside doTimeout can start it again.
	 */
	private GDTimer               rtTimer = new GDTimer(RT_DELAY_TIME, new ITimerListener()
	{
		public void onTimer()
		{
			rtTimer.stop();
			doTimeout();
		}		
	});
	
	private RealTraffic()
	{
		rtRequestId = new int[RT_MAX_REQ_NUM];
		for (int i = 0; i < RT_MAX_REQ_NUM; i++)
		{
			rtRequestId[i] = RT_REQ_STATE_COMPLETE;
		}
        rtLogon = false;
        // Registers this object as the listener for all UDP replies.
        mService = UDPService.getService(this);
        RtEngine.RT_Parse_Init();
	}
	
	/**
	 * Lazily creates the single instance; its constructor also initializes the native parser.
	 */
	public static GDRealtraffic getService()
	{
		if (rtService == null)
		{
			rtService = new RealTraffic();
		}

		return rtService;
	}
	
	/**
	 * After this, the next getService builds a fresh instance and initializes the parser again.
	 */
	public void freeService()
	{
		if(null != rtService)
		{
			rtTimer.stop();
			mService.freeService();
			rtService = null;
			RtEngine.RT_Parse_Release();			
		}
	}
	
	public void cancelRequest()
	{

	}
	
	public void setListener(IRealTrafficListener rtListener)
	{
		this.rtListener = rtListener;
	}
	
	public void setCurCity(int cityCode)
    {
		RtEngine.Rt_Setup_CityCode(cityCode);
    }	

	/**
	 * Does nothing while a logon is pending. The native call writes the packet into the 256-byte
	 * buffer and its length into iLen[0]; only that many bytes are copied and sent.
	 */
	public void logon()
	{
		if (rtRequestId[0] == RT_REQ_STATE_COMPLETE)
		{
			RT_Logon logon_info = new RT_Logon();
			logon_info.szProvider  = Tool.getBytes("PROVIDER_PLACEHOLDER");
			logon_info.szUserID    = Tool.getBytes("USER_ID_PLACEHOLDER");
			logon_info.szSID       = Tool.getBytes("SID_PLACEHOLDER");
			logon_info.szPwd       = Tool.getBytes("PASSWORD_PLACEHOLDER");
			
			
			byte [] sendData = new byte[256];
			int[] iLen = new int[1];
			RtEngine.RT_Logon_CombStr(logon_info, sendData, iLen);
			byte[] realData = new byte[iLen[0]];
			System.arraycopy(sendData, 0, realData, 0, iLen[0]);	
			
			int[] iRequestID = new int[1];
			int listenerId=0;
			mService.sendUdpDatagram(RT_DEFAULT_IP, RT_DEFAULT_PORT, realData, iRequestID,listenerId);
			// Recording the id marks the slot pending, and the timer restart gives the reply 8000
			// ms.
			rtRequestId[0] = iRequestID[0];
			
			rtTimer.stop();
			rtTimer.start(RT_DELAY_TIME);		
		}
	}
	
	public void getRealTraffic()
	{
		byte[] sendData = new byte[256];
		int[] iLen = new int[1];
		
		// Logs on instead of fetching, so the caller must call again after a successful
		// onLogonResult.
		if (rtLogon == false)
		{
			logon();
		}
		else
		{	
			// A fetch starts only when neither a fetch nor a re-fetch is pending; stored data
			// groups are cleared first so the new reply starts from nothing.
			if((rtRequestId[1] == RT_REQ_STATE_COMPLETE) && (rtRequestId[2] == RT_REQ_STATE_COMPLETE))
			{
				RtEngine.RT_DataGroup_DeleteAll();
				RtEngine.RT_GetRTData_CombStr(sendData, iLen);
						
				byte[] realData = new byte[iLen[0]];
				System.arraycopy(sendData, 0, realData, 0, iLen[0]);
				
				int[] iRequestID = new int[1];
				int listenerId = 0;
				mService.sendUdpDatagram(RT_DEFAULT_IP, RT_DEFAULT_PORT, realData, iRequestID,listenerId);
				rtRequestId[1] = iRequestID[0];
				
				rtTimer.stop();		
				rtTimer.start(RT_DELAY_TIME);
			}
		}
		
	}
	
	public void reGetRealTraffic()
	{
		byte[] sendData = new byte[256];
		int[] iLen = new int[1];
		byte[] realData = null;
		
		if (rtLogon == false)
		{
			logon();
		}
		else
		{
			// Unlike getRealTraffic, this keeps the data groups already input and checks only the
			// re-fetch slot.
			if(rtRequestId[2] == RT_REQ_STATE_COMPLETE)
			{
				RtEngine.RT_ReGetRTData_CombStr(sendData, iLen);	
				
				realData = new byte[iLen[0]];
				System.arraycopy(sendData, 0, realData, 0, iLen[0]);
				
				int[] iRequestID = new int[1];
				int listenerId = 0;
				mService.sendUdpDatagram(RT_DEFAULT_IP, RT_DEFAULT_PORT, realData, iRequestID,listenerId);
				rtRequestId[2] = iRequestID[0];
				
				rtTimer.stop();
				rtTimer.start(RT_DELAY_TIME);
			}
		}
	}
	
	private void parseRTData()
	{
		rtResendCt = 0;
		// A zero result from the native parse reports failure without reading road info.
		if(RtEngine.RT_RoadInfo_Parse() == 0)
		{
			rtListener.onRealTrafficUpdatedFail();
			return;
		}		
		
		// RT_GetRoadInfo fills eventContents; null means there is nothing to report.
		wrapperEventContentEx_RT admin_info_RT = new wrapperEventContentEx_RT();
		RtEngine.RT_GetRoadInfo(admin_info_RT);
		
		if (null == admin_info_RT.eventContents)
		{
			rtListener.onRealTrafficUpdatedFail();
			return;
		}

		
		wrapperEventContentEx admin_info = new wrapperEventContentEx();
		admin_info.admininfo = new EventContentEx[admin_info_RT.eventContents.length];
		
		// Copies each native event, field by field and in the same order, into the EventContentEx
		// type the listener expects.
		for (int i = 0; i < admin_info_RT.eventContents.length; i++)
		{
		    admin_info.admininfo[i] = new EventContentEx();
		    admin_info.admininfo[i].iDistance = admin_info_RT.eventContents[i].distance;
		    admin_info.admininfo[i].iDirection = admin_info_RT.eventContents[i].direction;
		    admin_info.admininfo[i].iEndEIflag = admin_info_RT.eventContents[i].endEIflag;
		    admin_info.admininfo[i].iEventBitLength = admin_info_RT.eventContents[i].eventBitLength;
		    admin_info.admininfo[i].iEventID = admin_info_RT.eventContents[i].eventID;
		    admin_info.admininfo[i].iLasttime = admin_info_RT.eventContents[i].lasttime;
		    admin_info.admininfo[i].iLocationID = admin_info_RT.eventContents[i].locationID;
		    admin_info.admininfo[i].iStartEIflag = admin_info_RT.eventContents[i].startEIflag;
		    admin_info.admininfo[i].iSuggestdiv = admin_info_RT.eventContents[i].suggestdiv;
		    admin_info.admininfo[i].szEnventDetail = admin_info_RT.eventContents[i].enventDetail;
		}
		
		rtListener.onRealTrafficUpdated(admin_info);
	}
	
	public void onRequestStatusChanged(int oldStatus)
	{
	}
	
	/**
	 * Each expiry handles only the first pending slot, checked in the order 0, 1, 2.
	 */
	protected void doTimeout()
	{
        if(rtRequestId[0] != RT_REQ_STATE_COMPLETE)
        {
        	rtRequestId[0] = RT_REQ_STATE_COMPLETE;
            
        	// Post-increment: with rtResendCt at 0 or 1 the logon is resent; at 2 the test fails,
        	// the count resets and onTimeOut(0) is reported.
        	if((rtResendCt++) < RT_MAX_RESEND)
        	{
        		logon();
        	}
        	else
        	{        		
        		rtResendCt = 0;
        		rtListener.onTimeOut(0);
        	}
        }
        else if(rtRequestId[1] != RT_REQ_STATE_COMPLETE)
        {
        	rtRequestId[1] = RT_REQ_STATE_COMPLETE;
        	
	        // One-element arrays that receive the two values from RT_GetDataState.
	        int[] receivedGroups = {0};
	        int[] expectedGroups = {0};
	        RtEngine.RT_GetDataState(receivedGroups, expectedGroups);
	        
	        // If the second value is 0, timeout code 1 is reported; if the values match, the data
	        // already input is parsed; if they differ, the data is asked for again with
	        // reGetRealTraffic.
	        if(expectedGroups[0] == 0)
	        {
	        	rtListener.onTimeOut(1);
	        }
	        else if(receivedGroups[0] == expectedGroups[0])
	        {
	        	parseRTData();
	        }
	        else if( receivedGroups[0] != expectedGroups[0] ) 
	        {
	        	reGetRealTraffic();
	        }
	        

        }
        
		else if(rtRequestId[2] != RT_REQ_STATE_COMPLETE)
		{
			rtRequestId[2] = RT_REQ_STATE_COMPLETE;
			
			int[] receivedGroups = {0};
			int[] expectedGroups = {0};
			
			RtEngine.RT_GetDataState(receivedGroups, expectedGroups);
			
			// After two re-fetches, the data collected so far is parsed anyway.
			if((rtResendCt++) < RT_MAX_RESEND)
			{        		
				reGetRealTraffic();
			}
			else
			{
				rtResendCt = 0;
				parseRTData();
			}
		}
	}
	
	
	/**
	 * Stops the timer whatever the id, then clears the matching slot; a failed re-fetch reports
	 * both an update failure and timeout code 1.
	 */
	public void onException(String reason, int iRequestID)
	{
		rtTimer.stop();
		if(iRequestID == rtRequestId[0])
		{			
			rtRequestId[0] = RT_REQ_STATE_COMPLETE;
			rtListener.onTimeOut(0);
		}
		else if(iRequestID == rtRequestId[1])
		{
			rtRequestId[1] = RT_REQ_STATE_COMPLETE;
			rtListener.onTimeOut(1);
		}
		else if(iRequestID == rtRequestId[2])
		{
			rtRequestId[2] = RT_REQ_STATE_COMPLETE;
			rtListener.onRealTrafficUpdatedFail();
			rtListener.onTimeOut(1);
		}
	}
	
	public void onReceived(DatagramPacket datagram, int iRequestID)
	{
        if(iRequestID == rtRequestId[0])
        {
        	rtTimer.stop();
        	rtRequestId[0] = RT_REQ_STATE_COMPLETE;
            // Cleared before parsing so a rejected logon leaves it false; RT_Logon_Parse returning
            // 1 means success.
            rtLogon    = false;
            Tool.getString(datagram.getData());
            int logon_result = RtEngine.RT_Logon_Parse(datagram.getData(), datagram.getLength());
            RtEngine.RT_GetErrorCode();
            
            if(logon_result == 1)
            {
            	rtLogon = true;
            	rtResendCt = 0;
            }
            
            rtListener.onLogonResult(rtLogon);
        }
        else if(iRequestID == rtRequestId[1])
        {
			// Each packet is fed to the native data group: 0 means failure, 1 means more packets
			// are expected so the timer restarts, and 3 means the data is complete; any other
			// result leaves the timer running.
			int result = RtEngine.RT_DataGroup_Input(datagram.getData(), datagram.getLength());
	        int[] receivedGroups = {0};
	        int[] expectedGroups = {0};
	        RtEngine.RT_GetDataState(receivedGroups, expectedGroups);
			
        	if (result == 0)
        	{
        		rtTimer.stop();
        		rtRequestId[1] = RT_REQ_STATE_COMPLETE;
        		rtListener.onRealTrafficUpdatedFail();
        	}
        	else if (result == 1)
        	{
        		rtTimer.start(RT_DELAY_TIME);
        	}
        	else if (result == 3)
        	{

        		rtTimer.stop();
        		rtRequestId[1] = RT_REQ_STATE_COMPLETE;
        		parseRTData();
        	}
        }
		else if(iRequestID == rtRequestId[2])
		{
			int result = RtEngine.RT_DataGroup_Input(datagram.getData(), datagram.getLength());
	        int[] receivedGroups = {0};
	        int[] expectedGroups = {0};
	        RtEngine.RT_GetDataState(receivedGroups, expectedGroups);
	        
	        // Unlike the fetch, a 0 result here still parses what was collected.
	        if (result == 0)
	        {
	        	rtTimer.stop();
	        	rtRequestId[2] = RT_REQ_STATE_COMPLETE;
	        	parseRTData();
	        }
        	else if (result == 1)
        	{
        		rtTimer.start(RT_DELAY_TIME);
        	}
        	else if (result == 3)
        	{

        		rtTimer.stop();
        		rtRequestId[2] = RT_REQ_STATE_COMPLETE;
        		parseRTData();
        	}
		}
	}
	
	/**
	 * UDP-level timeouts are ignored; rtTimer drives timeouts through doTimeout.
	 */
	public void onTimeout(String reason, int iRequestID)
	{
	}
}
