/*
 * Replays recorded positions from a comma-separated text file, one record per line. A constructor
 * or setFile opens a LineNumberReader, and each readOneSignInfo call consumes the next line. One
 * overload fills a caller's GPSINFO from the first 12 fields; the other fills a single reused
 * GPSDRINFO with those fields plus four gyro integers. Reaching end of file closes the reader. A
 * line that fails to parse counts as a failed read, and the next call moves on to the following
 * line. The layout matches what GPSDRWriter writes.
 */
package com.autonavi.xmgd.middleware.utility;

import com.meltadex.mek.GPSDRINFO;
import com.meltadex.mek.GPSINFO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class GPSDRReader
{
	private FileReader fileReader;
	private LineNumberReader lineReader;
	private GPSDRINFO gpsDrInfo;
	/**
	 * Chooses the dwFlag stored in each GPSDRINFO: 2 when enabled, 1 otherwise; the file itself
	 * carries no flag.
	 */
	private boolean gyroEnabled = false;
	
	
	/**
	 * GPSDR读文件器，文件由文本组成，每一行是一条GPS信息，
	 * 每个元素用逗号切开，即由逗号切开的元素为：Lon,Lat,
	 * Azimuth,HDOP,Longitude,Latitude,SatelliteNum,Altitude,Speed,
	 * Status,Year-Month-Day,Hour-Minute-Second
	 * @param file 要读的文件句柄
	 */
	public GPSDRReader(File file)
	{
		setFile(file);
	}
	
	/**
	 * GPSDR读文件器，文件由文本组成，每一行是一条GPS信息，
	 * 每个元素用逗号切开，即由逗号切开的元素为：Lon,Lat,
	 * Azimuth,HDOP,Longitude,Latitude,SatelliteNum,Altitude,Speed,
	 * Status,Year-Month-Day,Hour-Minute-Second
	 * @param fileName 要读的文件路径名
	 */
	public GPSDRReader(String fileName)
	{
		this(new File(fileName));
	}
	
	/**
	 * 读GPSINFO信息
	 * @param info 要接收读的数据对象
	 * @return 是否读到数据
	 */
	public boolean readOneSignInfo(GPSINFO info)
	{
		boolean returnValue = true;
		try 
		{
			// Each call consumes one line, so the line number advances even when that line then
			// fails to parse.
			String gpsData = lineReader.readLine();
			if (gpsData == null)
			{
				close();
				return false;
			}

			// Fields 10 and 11 are split again on '-' into year, month, day and hour, minute,
			// second. A short line or a bad number throws, and the catch turns that into false.
			// Fields assigned before the failure keep their new values in info.
			String[] gpsInfoItem = gpsData.split(",");
		    info.lLon				= Integer.parseInt(gpsInfoItem[0]);
		    info.lLat				= Integer.parseInt(gpsInfoItem[1]);
		    info.dAzimuth			= Double.parseDouble(gpsInfoItem[2]);
		    info.dHDOP				= Double.parseDouble(gpsInfoItem[3]);
		    // Hemisphere and status letters are kept as the byte value of their first character,
		    // the reverse of the char cast in GPSDRWriter.
		    info.cLongitude			= (byte) gpsInfoItem[4].charAt(0);
		    info.cLatitude			= (byte) gpsInfoItem[5].charAt(0);
		    info.cSatelliteNum		= Byte.parseByte(gpsInfoItem[6]);
		    info.dAltitude			= Double.parseDouble(gpsInfoItem[7]);
		    info.dSpeed				= Double.parseDouble(gpsInfoItem[8]);
		    info.cStatus			= (byte)gpsInfoItem[9].charAt(0);
		    
		    String[] date			= gpsInfoItem[10].split("-");
		    info.cYear				= Byte.parseByte(date[0]);
		    info.cMonth				= Byte.parseByte(date[1]);
		    info.cDay				= Byte.parseByte(date[2]);
		    
		    String[] time			= gpsInfoItem[11].split("-");
		    info.cHour				= Byte.parseByte(time[0]);
		    info.cMinute			= Byte.parseByte(time[1]);
		    info.cSecond			= Byte.parseByte(time[2]);
		} 
		catch (Exception e) 
		{ returnValue = false; }

		return returnValue;
	}

	/**
	 * 读GPSDRINFO
	 * 
	 * @return 读到的GPSDRINFO，读不到时为null
	 * 
	 * */
	public GPSDRINFO readOneSignInfo()
	{
		// One GPSDRINFO is created lazily and reused, so every successful call returns the same
		// object, overwritten by the next call; a caller holding an earlier result sees it change.
		if (gpsDrInfo == null)
			gpsDrInfo = new GPSDRINFO();
		
		GPSDRINFO returnValue = null;
		try 
		{
			String gpsData = lineReader.readLine();
			if (gpsData == null)
			{
				close();
				return  null;
			}
			
			String[] gpsInfoItem = gpsData.split(",");
			gpsDrInfo.dwFlag = gyroEnabled ? 2 : 1;
			
		    gpsDrInfo.Gps.lLon			= Integer.parseInt(gpsInfoItem[0]);
		    gpsDrInfo.Gps.lLat			= Integer.parseInt(gpsInfoItem[1]);
		    gpsDrInfo.Gps.dAzimuth		= Double.parseDouble(gpsInfoItem[2]);
		    gpsDrInfo.Gps.dHDOP			= Double.parseDouble(gpsInfoItem[3]);
		    gpsDrInfo.Gps.cLongitude	= (byte) gpsInfoItem[4].charAt(0);
		    gpsDrInfo.Gps.cLatitude		= (byte) gpsInfoItem[5].charAt(0);
		    gpsDrInfo.Gps.cSatelliteNum	= Byte.parseByte(gpsInfoItem[6]);
		    gpsDrInfo.Gps.dAltitude		= Double.parseDouble(gpsInfoItem[7]);
		    gpsDrInfo.Gps.dSpeed		= Double.parseDouble(gpsInfoItem[8]);
		    gpsDrInfo.Gps.cStatus		= (byte)gpsInfoItem[9].charAt(0);
		    
	        String[] date				= gpsInfoItem[10].split("-");
	        gpsDrInfo.Gps.cYear			= Byte.parseByte(date[0]);
	        gpsDrInfo.Gps.cMonth		= Byte.parseByte(date[1]);
	        gpsDrInfo.Gps.cDay			= Byte.parseByte(date[2]);
	        
		    String[] time				= gpsInfoItem[11].split("-");
		    gpsDrInfo.Gps.cHour			= Byte.parseByte(time[0]);
		    gpsDrInfo.Gps.cMinute		= Byte.parseByte(time[1]);
		    gpsDrInfo.Gps.cSecond		= Byte.parseByte(time[2]);
		    
		    // Fields 12 to 15 are the gyro values; a line carrying only the 12 GPS fields throws
		    // here, so that call returns null.
		    gpsDrInfo.Gyro.lUseable		= Integer.parseInt(gpsInfoItem[12]);
		    gpsDrInfo.Gyro.ldAngle		= Integer.parseInt(gpsInfoItem[13]);
		    gpsDrInfo.Gyro.ldTime		= Integer.parseInt(gpsInfoItem[14]);
		    gpsDrInfo.Gyro.ldPules		= Integer.parseInt(gpsInfoItem[15]);
		} 
		catch (Exception e) 
		{
			// A parse failure returns null just as end of file does, but the reader stays open and
			// the next call reads the following line.
			return returnValue;
		}
		
		returnValue = gpsDrInfo;

		return returnValue;
	}
	
	/**
	 * 设置要读取的文件，并打开新的文件对象
	 * @param file 句柄
	 */
	public void setFile(File file)
	{
		try 
		{
			// If the file cannot be opened the exception is dropped and the previous readers stay
			// in place; on a first open they stay null, so reads then fail inside their try blocks
			// and return false or null.
			FileReader newReader = new FileReader(file);
			if (this.lineReader != null || this.fileReader != null)
				close();
			this.fileReader = newReader;
			this.lineReader = new LineNumberReader(this.fileReader);
		}
		catch (FileNotFoundException e) {}
	}
	
	/**
	 * 设置要读取的文件，并打开新的文件对象
	 * @param filePath 文件完整路径
	 */
	public void setFile(String filePath)
	{
		setFile(new File(filePath));
	}
	
	/**
	 * 设置是否使用陀螺仪
	 * @param enabled true:使用，false:不使用
	 */
	public void setGyroEnabled(boolean enabled)
	{ this.gyroEnabled = enabled; }
	
	/** 
	 * 返回当前已读到的行号
	 */
	public int getLineNumber()
	{
		return lineReader == null ? 0 : lineReader.getLineNumber();
	}
	
	/**
	 * 关闭文件
	 */
	public void close()
	{
		try 
		{
			// Also called by both read methods at end of file, so an explicit close afterwards
			// repeats it on already closed readers.
			if (lineReader != null)
				lineReader.close();
			if (fileReader != null)
				fileReader.close();
		} catch (IOException e)	{}
	}
}
