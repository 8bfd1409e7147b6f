/*
 * A serializable record of a location shared by SMS. It holds the place name, contact, phone, area
 * code, integer coordinates, SMS time, direction and read flag.
 */
package com.autonavi.xmgd.toolbox.positionsms;

import java.io.Serializable;

/***
 * 位置短信POI类，包含地址信息、短信信息、联系人信息
 */
public final class PosSMSPOI implements Serializable 
{
	private String ppoiName;		// 位置短信POI名(位置名)	
	private String contactName; 	// 联系人名
	private String phoneNumber; 	// 电话号码
	private String area; 			// 行政区划代码
	private int lon; 				// 经度
	private int lat; 				// 纬度
	private String date; 			// 短信时间
	private int type; 				// 类型(发 或 收)
	/**
	 * New objects start as read, from either constructor.
	 */
	private boolean isRead; 		// 是否已读到
	
	//短信类型
	public static final int SMSPOI_RECIEVE 	= 0;	//	收件箱(已接收)
	/**
	 * The only values setType accepts.
	 */
	public static final int SMSPOI_SEND 	= 1;	//发件箱(已发送)
	
	public PosSMSPOI()
	{
		isRead = true;
	}
	
	/**
	 * Fields not passed here stay null, and type stays 0, which is SMSPOI_RECIEVE.
	 */
	public PosSMSPOI(String ppoiName, int lon, int lat)
	{
		this.ppoiName = ppoiName;
		this.lon = lon;
		this.lat = lat;
		isRead = true;
	}
	
	public void setPpoiName(String ppoiName)
	{
		this.ppoiName = ppoiName;
	}
	
	public String getPpoiName()
	{
		return ppoiName;
	}
	
	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}
	
	public String getContactName()
	{
		return contactName;
	}
	
	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
	
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	
	public void setPpoiArea(String area)
	{
		this.area = area;
	}
	
	public String getPpoiArea()
	{
		return area;
	}
	
	public void setLongitude(int lon)
	{
		this.lon = lon;
	}
	
	public int getLongitude()
	{
		return lon;
	}
	
	public void setLatitude(int lat)
	{
		this.lat = lat;
	}
	
	public int getLatitude()
	{
		return lat;
	}
	
	/**
	 * Accepts only 0 or 1. Any other value leaves the current type unchanged and returns false.
	 */
	public boolean setType(int type)
	{
		if (type == SMSPOI_RECIEVE || type == SMSPOI_SEND)
		{
			this.type = type;
			return true;
		}
		return false;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setSmsDate(String date)
	{
		this.date = date;
	}
	
	public String getSmsDate()
	{
		return date;
	}
	
	public boolean isRead()
	{
		return isRead;
	}
	
	public void setRead(boolean isRead)
	{
		this.isRead = isRead;
	}
	
	/**
	 * Builds an independent copy field by field through the setters. Strings are shared, which is
	 * harmless because they are immutable.
	 */
	static public PosSMSPOI myClone(PosSMSPOI src)
	{
		PosSMSPOI newSMSPOI = new PosSMSPOI();
		newSMSPOI.setContactName(src.getContactName());
		newSMSPOI.setLatitude(src.getLatitude());
		newSMSPOI.setLongitude(src.getLongitude());
		newSMSPOI.setPpoiName(src.getPpoiName());
		newSMSPOI.setPhoneNumber(src.getPhoneNumber());
		newSMSPOI.setPpoiArea(src.getPpoiArea());
		newSMSPOI.setSmsDate(src.getSmsDate());
		newSMSPOI.setType(src.getType());
		newSMSPOI.setRead(src.isRead());
		return newSMSPOI;
	}
}
