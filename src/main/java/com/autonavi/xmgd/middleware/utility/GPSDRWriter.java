/*
 * Records positions as comma-separated text lines that GPSDRReader can read back. A constructor or
 * setFile opens a FileWriter; constructors given only a path or File append, while the
 * one-argument setFile overloads truncate. Each writeOneSignInfo call formats one GPSINFO (12
 * fields) or GPSDRINFO (the same 12 plus four gyro fields) into a line ending in CR LF, then
 * writes, flushes and counts it. writeCount is shared by both write methods and reset whenever a
 * new file opens.
 */
package com.autonavi.xmgd.middleware.utility;

import android.util.Log;

import com.meltadex.mek.GPSDRINFO;
import com.meltadex.mek.GPSINFO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GPSDRWriter
{
	private FileWriter fileWriter;
	/**
	 * Lines written successfully since the last successful setFile; a write that throws is not
	 * counted.
	 */
	private int writeCount = 0;
	
	/**
	 * @brief 基于文本的GPS信息写文件器，写入的每条GPS信息为一行，
	 * 每个元素用逗号切开，即由逗号切开的元素为：Lon,Lat,
	 * Azimuth,HDOP,Longitude,Latitude,SatelliteNum,Altitude,Speed,
	 * Status,Year-Month-Day,Hour-Minute-Second
	 * 
	 * @param file 要写的文件
	 * @param isAppend 是否追加到文件后面
	 */
	public GPSDRWriter(File file, boolean isAppend)
	{
		setFile(file, isAppend);
	}
	
	/**
	 * @brief 基于文本的GPS信息写文件器，写入的每条GPS信息为一行，
	 * 每个元素用逗号切开，即由逗号切开的元素为：Lon,Lat,
	 * Azimuth,HDOP,Longitude,Latitude,SatelliteNum,Altitude,Speed,
	 * Status,Year-Month-Day,Hour-Minute-Second
	 * 
	 * @param filePath 要写的文件路径
	 */
	public GPSDRWriter(String filePath)
	{
		setFile(new File(filePath), true);
	}
	
	/**
	 * @brief 基于文本的GPS信息写文件器
	 * @param file 要写的文件句柄
	 */
	public GPSDRWriter(File file)
	{
		this(file, true);
	}
	
	/**
	 * @brief 基于文本的GPS信息写文件器，写入的每条GPS信息为一行，
	 * 每个元素用逗号切开，即由逗号切开的元素为：Lon,Lat,
	 * Azimuth,HDOP,Longitude,Latitude,SatelliteNum,Altitude,Speed,
	 * Status,Year-Month-Day,Hour-Minute-Second
	 * @param filePath 要写的文件路径
	 * @param isAppend 是否追加到文件后面
	 */
	public GPSDRWriter(String filePath, boolean isAppend)
	{
		this(new File(filePath), isAppend);
	}
	
	/**
	 * @brief 写GPS信息
	 * @param info GPSINFO对象
	 * @return 是否写入成功
	 */
	public boolean writeOneSignInfo(GPSINFO info)
	{
		boolean returnValue = true;

		// A null writer is left when the first open failed, so nothing is written and false is
		// returned.
		if (fileWriter == null || info == null)
			return false;

		StringBuilder sb = new StringBuilder();

		// Numbers use StringBuilder's decimal form, so byte fields appear as digits (a
		// cSatelliteNum of 7 becomes "7"). The three letter fields are cast to char so the
		// reader's charAt(0) recovers the same byte. Date and time parts are joined by '-' to
		// match the reader's second split.
		sb.append(info.lLon).append(',')
		  .append(info.lLat).append(',')
		  .append(info.dAzimuth).append(',')

		  .append(info.dHDOP).append(',')
		  .append((char)info.cLongitude).append(',')
		  .append((char)info.cLatitude).append(',')
		  .append(info.cSatelliteNum).append(',')

		  .append(info.dAltitude).append(',')
		  .append(info.dSpeed).append(',')
		  .append((char)info.cStatus).append(',')
		  .append(info.cYear).append('-')
		  .append(info.cMonth).append('-')
		  .append(info.cDay).append(',')
		 
		  .append(info.cHour).append('-')
		  .append(info.cMinute).append('-')
		  .append(info.cSecond)
		  .append("\r\n");

		try 
		{
			// Flushing after every line keeps the file complete up to the last record; writeCount
			// rises only after both write and flush succeed.
			fileWriter.write(sb.toString());
			fileWriter.flush();
			++writeCount;
		}
		catch (IOException e) 
		{ 
			returnValue = false; 
		} 

		return returnValue;
	}
	

	/**
	 * @brief 写GPS信息
	 * @param info GPS_DR_INFO对象
	 * @return 是否写入成功
	 */
	public boolean writeOneSignInfo(GPSDRINFO info)
	{
		boolean returnValue = true;

		if (fileWriter == null || info == null)
			return false;

		StringBuilder sb = new StringBuilder();

		// Same layout as the GPSINFO overload, except the seconds are followed by a comma and the
		// four gyro integers, giving the 16 fields the GPSDRINFO reader expects.
		sb.append(info.Gps.lLon).append(',')
		  .append(info.Gps.lLat).append(',')
		  .append(info.Gps.dAzimuth).append(',')

		  .append(info.Gps.dHDOP).append(',')
		  .append((char)info.Gps.cLongitude).append(',')
		  .append((char)info.Gps.cLatitude).append(',')
		  .append(info.Gps.cSatelliteNum).append(',')

		  .append(info.Gps.dAltitude).append(',')
		  .append(info.Gps.dSpeed).append(',')
		  .append((char)info.Gps.cStatus).append(',')
		  .append(info.Gps.cYear).append('-')
		  .append(info.Gps.cMonth).append('-')
		  .append(info.Gps.cDay).append(',')
		 
		  .append(info.Gps.cHour).append('-')
		  .append(info.Gps.cMinute).append('-')
		  .append(info.Gps.cSecond).append(',')
// for Gyro Collect
		  .append(info.Gyro.lUseable).append(',')
		  .append(info.Gyro.ldAngle).append(',')
		  .append(info.Gyro.ldTime).append(',')
		  .append(info.Gyro.ldPules)
		  .append("\r\n");

		try 
		{
			fileWriter.write(sb.toString());
			fileWriter.flush();
			++writeCount;
		}
		catch (IOException e) 
		{ returnValue = false; } 

		return returnValue;
	}
	 
	
	/**
	 * @brief 设置要写的文件
	 */
	public void setFile(File file, boolean isAppend)
	{
		try 
		{
			// On failure the error is logged, and the previous writer and count stay in place; on
			// a first open the writer stays null, so writes return false.
			FileWriter newWriter = new FileWriter(file, isAppend);
			if (fileWriter != null)
			{
				try { fileWriter.close(); } catch (IOException e) {}
			}
			fileWriter = newWriter;
			writeCount = 0;
		}
		catch (IOException e) 
		{
			Log.e("GPSDRWriter", e.toString());
		}
	}
	
	/**
	 * @brief 设置要写的文件，假如不存在会创建此文件，
	 * 不追加到原有文件后面
	 */
	public void setFile(File file)
	{
		// Unlike the one-argument constructors, which append, the one-argument setFile overloads
		// truncate an existing file.
		setFile(file, false);
	}
	
	/**
	 * @brief 设置要写的文件，假如不存在会创建此文件
	 */
	public void setFile(String filePath, boolean isAppend)
	{
		setFile(new File(filePath), isAppend);
	}
	
	/**
	 * @brief 设置要写的文件，假如不存在会创建此文件，
	 * 不追加到原有文件后面
	 */
	public void setFile(String filePath)
	{
		setFile(filePath, false);
	}
	
	/**
	 * 返回成功写入的GPS信息条数
	 * @return 写入的GPS信息条数
	 */
	public int getCount()
	{ return writeCount; }
	
	/**
	 * 关闭文件
	 */
	public void close()
	{
		try 
		{ 
			// Flushes before closing; any IOException from either call is dropped, so close
			// reports nothing to the caller.
			fileWriter.flush();
			fileWriter.close(); 
		} 
		catch (IOException e) {}
	}
}
