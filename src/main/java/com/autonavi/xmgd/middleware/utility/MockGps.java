/*
 * Records navigation points as GPSINFO entries in a list and writes them to a timestamped log
 * through GPSDRWriter, or loads such a log back through GPSDRReader. The pull methods then read
 * the list in order through readIndex. Records carry a fixed date and a simulated clock that
 * starts at 01:01:01 and advances one second per written record.
 */
package com.autonavi.xmgd.middleware.utility;

import android.text.format.Time;

import com.autonavi.xmgd.middleware.map.BaseNavigate;
import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MapEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟gps类,用于两种情况下 1.没有gps信号,用录像的方式回放导航路径 2.当进行i路行时候将原始gps信号录像,本地存放在sd卡当中,下次报错时候取出来分析
 *
 */
public class MockGps {
	private List pushed = new ArrayList();
	private int readIndex;
	private int lastLon, lastLat;

	// 模拟的时间
	private final int startHour = 1;
	private final int startMinute = 1;
	private final int startSecond = 1;
	private int hour = startHour;
	private int minute = startMinute;
	private int second = startSecond;

	private GPSDRWriter writer;
	private GPSDRReader reader;

	/**
	 * 预处理，清缓冲区,创建Mock文件名
	 */
	public void prePush() {
		// Clears the records and rewinds readIndex; the simulated clock carries over from
		// earlier sessions.
		pushed.clear();
		readIndex = 0;

		// 设置文件名称
		Time time = new Time();
		time.setToNow();
		if (writer != null) {
			writer.close();
		}
		writer = new GPSDRWriter("/sdcard/mockgps" + time.year + "."
				+ (time.month + 1) + "." + time.monthDay + "_" + time.hour
				+ "." + time.minute + "." + time.second + ".log");

	}

	/**
	 * 模拟GPS信号发出,并写到SD卡上的文件中
	 * 
	 * @param info
	 */
	public void push(BaseNavigate.NavigateInfo info) {
		GPSINFO gi = new GPSINFO();
		// The record joins the list before its fields are set, so the list holds the finished
		// object.
		pushed.add(gi);

		gi.lLon = info.mGaoLonE6;
		gi.lLat = info.mGaoLatE6;

		gi.cStatus = 0x41;
		gi.cLongitude = 0x45;
		gi.cLatitude = 0x4E;
		gi.cYear = 0x0B;
		gi.cMonth = 0x08;
		gi.cDay = 0x08;
		gi.cHour = (byte) hour;
		gi.cMinute = (byte) minute;
		gi.cSecond = (byte) second;
		gi.cSatelliteNum = 0x08;

		gi.dSpeed = info.mSpeed;
		gi.dAzimuth = info.mAngle;
		gi.dHDOP = 0.9;
		gi.dAltitude = 58.0;

		// The first point keeps info.mSpeed and is not written. Each later point takes its speed
		// from the distance to the previous point times 3.6, moves the clock one second and is
		// written to the log.
		if (pushed.size() > 1) {
			gi.dSpeed=3.6 * MapEngine.MEK_CalcDistance(lastLon, lastLat, info.mGaoLonE6, info.mGaoLatE6);
			advanceClock();
			if( writer != null)
				writer.writeOneSignInfo(gi);
		}

		lastLon = info.mGaoLonE6;
		lastLat = info.mGaoLatE6;
	}

	public void endPush() {
		if( writer != null )
			writer.close();
	}

	/**
	 * 取出GPS信息,正常情况下此方法不会用到
	 * 
	 * @return
	 */
	public GPSINFO pull() {
		int size = pushed.size();
		if (size > 0) {
			if (readIndex < size) {
				return (GPSINFO) pushed.get(readIndex++);
			} else {
			}
		} else {
		}
		return null;
	}

	/**
	 * 
	 * @param status
	 *            取对应某种类型的信号
	 * @return
	 */
	public GPSINFO pull(char status) {
		GPSINFO gi = null;
		int size = pushed.size();

		while (readIndex < size) {
			// Records whose cStatus differs are consumed and skipped; null means the list ran out
			// without a match.
			gi = (GPSINFO) pushed.get(readIndex++);
			if (gi.cStatus == status) {
				break;
			} else {
				gi = null;
			}
		}
		return gi;
	}

	public GPSINFO pullLast() {
		return pushed.size() > 0 ? (GPSINFO) pushed.get(pushed.size() - 1)
				: null;
	}

	public GPSINFO pullFirst() {
		return pushed.size() > 0 ? (GPSINFO) pushed.get(0) : null;
	}

	/**
	 * 从文件路径中找到模拟的导航数据文件
	 * 给出的是全路径文件名称
	 * @param filePath
	 * @return
	 */
	public boolean loadMockFile(String filePath) {
		// Replaces any earlier records and rewinds reading, so pull starts from the first loaded
		// record.
		pushed.clear();
		readIndex = 0;
		
		reader = new GPSDRReader(filePath);
		// Reads until readOneSignInfo reports no further record; the result is true only if at
		// least one record was loaded.
		while (true) {
			GPSINFO gi = new GPSINFO();
			if (!reader.readOneSignInfo(gi)) {
				break;
			}
			pushed.add(gi);
		}

		reader.close();

		if (pushed.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Carries over like a clock: 00:59:59 becomes 01:00:00 and 23:59:59 wraps to 00:00:00.
	 */
	private void advanceClock() {
		second = (second + 1);
		if (second == 60) {
			second = 0;
			minute = minute + 1;
			if (minute == 60) {
				minute = 0;
				hour = (hour + 1);
				if (hour == 24) {
					hour = 0;
				}
			}
		}
	}
}
