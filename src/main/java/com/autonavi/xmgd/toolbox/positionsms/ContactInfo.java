/*
 * Plain holder for a picked contact's display name and phone number; either may be null.
 */
package com.autonavi.xmgd.toolbox.positionsms;

/**
 * 
 * 联系人信息
 * 
 */
public class ContactInfo 
{
	private String mDisplayName;
	private String mPhoneNumber;
	
	public void setDisplayName(String DisplayName)
	{
		this.mDisplayName = DisplayName;
	}
	
	public String getDisplayName()
	{
		return mDisplayName;
	}
	
	public void setPhoneNumber(String PhoneNumber)
	{
		this.mPhoneNumber = PhoneNumber;
	}
	
	public String getPhoneNumber()
	{
		return mPhoneNumber;
	}
}
