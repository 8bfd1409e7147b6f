/*
 * Keeps a newest-first list of sent and received position texts (PosSMSPOI). The list is loaded
 * from pospoi.dat under App.NAVIDATA/mapdata when the singleton is built, and written back by
 * saveSR or freeService. Sent positions go out as one text headed by FLAG_MESSAGE, while received
 * texts pass through parseMessage first. Every add, delete and clear hands the current list, which
 * may be null, to the single listener.
 */
package com.autonavi.xmgd.toolbox.positionsms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.poi.PoiController;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.meltadex.mek.ADMININFOEX;
import com.meltadex.mek.MapEngine;
import com.meltadex.mek.POI;
import com.meltadex.mek.wrapperROADINFO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class PositionSmsManager 
{
	// 短信接收的标签
	private final String 		FLAG_MESSAGE 		= "(autonavi)";
	
	public static final int		FLAG_RECIEVE		= 0;
	public static final int		FLAG_SEND			= 1;
	
	private final String  		SMS_RECEIVED 		= "android.provider.Telephony.SMS_RECEIVED";
	
	private final String 		NAME_POSPOIFILE		= "pospoi.dat";
	
	/**
	 * Dropped by freeService; the next getService builds a new instance, which reloads the list
	 * from the file.
	 */
	private static PositionSmsManager instance = null;
	
	/**
	 * Handed out as the same object by getPosSMSList; null until the file yields a list or the
	 * first add, and null again after clearPosSMS.
	 */
	private ArrayList<PosSMSPOI>	posSmsList;
	
	public interface IPosSMSDataChanged{
		public void dataChanged(ArrayList<PosSMSPOI> smsList);
	}
	
	private Context		mContext;
	
	private BroadcastReceiver smsReciever;
	
	private IPosSMSDataChanged listener;
	
	private SmsManager	smsManager;
	
	/**
	 * Starts at -1; removals and prepends elsewhere do not shift it.
	 */
	private int	smsIndex = -1;		//短信在列表中的索引
	
	private PositionSmsManager ()
	{
		initSRList();
		mContext = App.getApp().getApplicationContext();
		smsManager = 	SmsManager.getDefault();
		smsReciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				doReceive(context, intent);
			}
		};
		mContext.registerReceiver(smsReciever, new IntentFilter(SMS_RECEIVED));
	}
	
	public static PositionSmsManager getService()
	{
		if ( null == instance ) {
			instance = new PositionSmsManager();
		}
		return instance;
	}
	
	public void freeService()
	{
		saveSR();
		mContext.unregisterReceiver(smsReciever);
		instance = null;
	}
	
	public void setDataChangedListener(IPosSMSDataChanged listener)
	{
		this.listener = listener;
	}
	
	public void clearPosSMS()
	{
		// Only memory is cleared; the file keeps the old list until saveSR runs again, and the
		// listener gets null.
		posSmsList = null;
		if ( null != listener ) {
			listener.dataChanged(posSmsList);
		}
	}
	
	public void sendPositionSMS (PosSMSPOI poi)
	{
		Intent it=new Intent("cc.androidos.smsdemo.IGNORE_ME");
		
		PendingIntent pt=PendingIntent.getBroadcast(mContext, 0, it, 0);
		
		// Body example: name "Home", longitude 121473000 and latitude 31230000 become
		// "(autonavi)Home,121473000,31230000", the form parseMessage reads back.
		smsManager.sendTextMessage( poi.getPhoneNumber(), 
										null, 
										FLAG_MESSAGE + poi.getPpoiName() + "," + poi.getLongitude() + "," + poi.getLatitude(),
										pt, 
										pt);
		// The clone, not the caller's object, gets the send time and FLAG_SEND; addPosSMS then
		// prepends it and notifies the listener.
		PosSMSPOI spoi	= PosSMSPOI.myClone(poi);
		spoi.setSmsDate(new SimpleDateFormat("yyyy-MMM-d HH:mm:ss").format(new Date()));
		spoi.setType(FLAG_SEND);
		addPosSMS(spoi);
		
	}
	
	public boolean deletePosSMSPOI ( int at )
	{
		if ( null == posSmsList || at < 0 ) {
			return false;
		}
		if ( at > posSmsList.size() -1 ) {
			return false;
		}
		
		posSmsList.remove(at);
		
		if ( null != listener ) {
			listener.dataChanged(posSmsList);
		}
		
		return true;
	}
	
	public boolean deletePosSMSPOI ( PosSMSPOI sms )
	{
		if ( null == posSmsList || null == sms ) {
			return false;
		}
		int size = posSmsList.size();
		// Only the first equal entry is removed; returning at once means the cached size is never
		// used after the list shrinks.
		for ( int i = 0; i < size; i++ ) {
			if ( posSmsList.get(i).equals(sms) ) {
				posSmsList.remove(i);
				if ( null != listener ) {
					listener.dataChanged(posSmsList);
				}
				return true;
			}
		}
		return false;
	}
	
	public ArrayList<PosSMSPOI> getPosSMSList()
	{
		return posSmsList;
	}
	
	public void addPosSMS(PosSMSPOI poi)
	{
		if ( null == posSmsList ) {
			posSmsList = new ArrayList<PosSMSPOI>();
		}
		
		if ( null != poi ) {
			posSmsList.add(0,poi);
			if ( null != listener ) {
				listener.dataChanged(posSmsList);
			}
		}
		
	}
	
	public boolean addPosSMS(String msg , String adress, String time)
	{
		// msg must be non-null, as parseMessage is called outside the try; time is a decimal
		// millisecond count, and a bad value returns false before anything is inserted.
		PosSMSPOI sms = parseMessage(msg);
		if ( null == sms ) {
			return false;
		}
		try {
			sms.setPhoneNumber(adress);
			sms.setSmsDate(getDate(Long.parseLong(time)));
			sms.setType(FLAG_RECIEVE);
			sms.setRead(false);
			if ( null == posSmsList ) {
				posSmsList = new ArrayList<PosSMSPOI>();
			}
			posSmsList.add(0,sms);
			if ( null != listener ) {
				listener.dataChanged(posSmsList);
			}
		} catch (Exception e) {
			return false;
		}
		return true; 
	}
	
	public void showOnMap ( PosSMSPOI poi )
	{
		
	}
	
	public void saveSR()
	{
		if ( null == posSmsList ) {
			posSmsList = new ArrayList<PosSMSPOI>();
		}
		
		Tool.writeObjectFile(App.NAVIDATA + "mapdata/"+NAME_POSPOIFILE, posSmsList, false);
	}
	
	@SuppressWarnings("unchecked")
	private void initSRList()
	{
		// May leave the list null; the add methods create one when needed.
		posSmsList = (ArrayList<PosSMSPOI>) Tool.readObjectFile(App.NAVIDATA + "mapdata/"+NAME_POSPOIFILE);
	}
	
	/**
	 * A received text is listed when it is a position text (parseMessage); others are ignored.
	 */
	private void doReceive(Context context,Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		for (int i = 0; pdus != null && i < pdus.length; i++) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
			addPosSMS(sms.getMessageBody(), sms.getOriginatingAddress(), String.valueOf(sms.getTimestampMillis()));
		}
	} 
	
	
	/**
	 * Time-first, unlike the date-first stamp sendPositionSMS writes; formatted in the default
	 * time zone.
	 */
	private String getDate( long milliSeconds )
	{
		Date date = new Date(milliSeconds);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");
		return sdf.format(date);
	}
	
	public PosSMSPOI parseMessage(String message)
	{
		if ( !message.startsWith(FLAG_MESSAGE) ) {
			return null;
		}
		PosSMSPOI sms = null;
		try {
			// For "(autonavi)Home,121473000,31230000", ')' at 9 and ',' at 14 give "Home"; the
			// next ',' at 24 gives longitude 121473000 and the rest latitude 31230000. A comma in
			// the name or a decimal coordinate makes a number fail, giving null.
			int start = message.indexOf(")");
			int end = message.indexOf(",");
			String name = message.substring(start+1,end);
			start = end;
			end = message.indexOf(",", start + 1);
			int longitude = Integer.valueOf(message.substring(start +1 , end));
			start = end;
			int latitude  = Integer.valueOf(message.substring(start + 1));
			sms = new PosSMSPOI(name, longitude, latitude);
		} catch (NumberFormatException e) {
			return null;
		} catch (StringIndexOutOfBoundsException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
		return sms;
	}
	
	
	
	public PosSMSPOI getSmsPoiFromPosition ( int longitude, int latitude )
	{
		wrapperROADINFO roadinfo = new wrapperROADINFO();
		// Only a positive return counts; the first road entry supplies name and coordinates, so
		// the result holds the road's point, which need not equal the input.
		int nret = MapEngine.MEK_GetBindRoad ( roadinfo, longitude, latitude, 0, 0);
		PosSMSPOI poi = null;
		if ( nret <= 0 || null == roadinfo) {
			return poi;
		}
		poi = new PosSMSPOI();
		poi.setPpoiName(Tool.getString(roadinfo.roadinfo[0].szRoadName));
		poi.setLongitude(roadinfo.roadinfo[0].lLon);
		poi.setLatitude(roadinfo.roadinfo[0].lLat);
		int adcode = MapEngine.MEK_GetAdmincode(roadinfo.roadinfo[0].lLon, roadinfo.roadinfo[0].lLat);
		// Area is set only for a non-zero admin code, as province, city and town names joined
		// directly.
		if ( adcode != 0 ) {
			ADMININFOEX adm = new ADMININFOEX();
			
			MapEngine.MEK_GetAdminInfo(adcode, adm);
			poi.setPpoiArea(Tool.getString(adm.szProvName) + Tool.getString(adm.szCityName) + Tool.getString(adm.szTownName) );
		}

		return poi;
	}
	
	public PosSMSPOI getSmsPoiFromPoi ( POI poi )
	{
		PosSMSPOI pPoi = null;
		// Null in gives null out; the area comes from PoiController only for a non-zero admin
		// code.
		if ( null == poi ) {
			return pPoi;
		}
		pPoi = new PosSMSPOI();
		pPoi.setPpoiName(Tool.getString(poi.szName));
		pPoi.setLongitude(poi.lLon);
		pPoi.setLatitude(poi.lLat);
		GaoCoordinate point = new GaoCoordinate(poi.lLon , poi.lLat);
		PoiController poictr = new PoiController();
		int admincode = poictr.getAdminCode(point);
		if ( admincode != 0 ) {
			pPoi.setPpoiArea(poictr.getFullName(admincode));
		}
		return pPoi;
	}

	/**
	 * @param smsIndex the smsIndex to set
	 */
	public void setIndex(int smsIndex) {
		this.smsIndex = smsIndex;
	}

	/**
	 * @return the smsIndex
	 */
	public int getIndex() {
		return smsIndex;
	}
}
