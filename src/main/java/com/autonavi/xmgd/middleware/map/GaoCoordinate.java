/*
 * Holds a position in the map engine's coordinate space as two integers. It can be built directly,
 * from a screen point through MEK_ConvertCoord, or from a GeoCoordinate through a chain of engine
 * conversions. The GeoCoordinate path stores its result only when the conversion succeeds; on
 * failure both fields stay 0.
 */
package com.autonavi.xmgd.middleware.map;

import android.util.Log;

import com.meltadex.mek.GPSINFO;
import com.meltadex.mek.MapEngine;

public final class GaoCoordinate {
    private int mGaoLonE6;
    private int mGaoLatE6;
    private GPSINFO mGpsInfo = new GPSINFO();
    
    public GaoCoordinate(int longitudeE6, int latitudeE6) {
        mGaoLonE6 = longitudeE6;
        mGaoLatE6 = latitudeE6;
    }

    public GaoCoordinate(GeoCoordinate geo) {
        if (convertWgsCoords(geo.getLongitude(), geo.getLatitude())) {
            mGaoLonE6 = mGpsInfo.lLon;
            mGaoLatE6 = mGpsInfo.lLat;
        }
    }

    public GaoCoordinate(ScrCoordinate pic) {
    	int[] sx = new int[1];
    	int[] sy = new int[1];
    	int[] gx = new int[1];
    	int[] gy = new int[1];
    	sx[0] = pic.getCoordinateX();
    	sy[0] = pic.getCoordinateY();
        // Mode 0 takes the screen x and y from the first two arrays and writes the map position
        // into the last two; DogObject uses mode 1 in the other direction.
        MapEngine.MEK_ConvertCoord(0, sx, sy, gx, gy);
        mGaoLonE6 = gx[0];
        mGaoLatE6 = gy[0];
    }

    public void setLongitude(int longititudeE6) {
        mGaoLonE6 = longititudeE6;
    }

    public void setLatitude(int latitudeE6) {
        mGaoLatE6 = latitudeE6;
    }

    public int getLongitude() {
        return mGaoLonE6;
    }

    public int getLatitude() {
        return mGaoLatE6;
    }
    
    /**
     * Converts gpsinfo's position in place and returns true. Any exception, such as a month
     * outside 1 to 12 indexing DaysToMonth, is swallowed; the method then returns false and leaves
     * gpsinfo's position unchanged.
     */
    private boolean convertWgsGps(GPSINFO gpsinfo)
    {
    	boolean flag = false;
    	try
    	{
    		int WeekCount = 0, Seconds = 0, DayOfYear = 0;
    		int Second1000=0, lGdLon=0, lGdLat=0;
    		int[] tlGdLon = new int[1];
    		int[] tlGdLat = new int[1];
    		int[] outLon = new int[1];
            int[] outLat = new int[1];
            int[] tlGdLon1 = new int[1];
            int[] tlGdLat1 = new int[1];
            int[] DaysToMonth = new int[]{0, 31, 59, 90, 120, 151, 181,
    		    212, 243, 273, 304, 334};
            int lyear = gpsinfo.cYear + 2000;
            int cMonth = gpsinfo.cMonth;
            int cDay = gpsinfo.cDay;
            int cHour = gpsinfo.cHour;
            int cMinute = gpsinfo.cMinute;
            int cSecond = gpsinfo.cSecond;
            int hihg = (int)gpsinfo.dAltitude;

            // Counts days from the base year using year, month and day; the leap-year test adds
            // one day only for months after February.
            DayOfYear = DaysToMonth[cMonth-1] + (lyear-1980)*365 + cDay +
            (lyear-1980+3) / 4 - 6;
            if(((lyear % 4 == 0) && (lyear % 100 != 0)) ||
                    (lyear % 400 == 0))
            if (cMonth > 2)
            	DayOfYear++;

            // Gives the week number and the seconds within that week, later scaled by 1000. The
            // largest result stays below 604,800,000, which fits in an int.
            WeekCount = DayOfYear / 7 + 1;

            Seconds = (DayOfYear % 7) * 24 * 3600 +
                      cHour * 3600 +
                      cMinute * 60 + cSecond;

            Second1000 = Seconds * 1000; // 累计秒数；

            tlGdLon1[0] = gpsinfo.lLon;
            tlGdLat1[0] = gpsinfo.lLat;
            // Mode 1 reads tlGdLon1 and tlGdLat1 and writes tlGdLon and tlGdLat. The mode 0 call
            // at the end goes the other way, and its output is what gets written back.
            MapEngine.MEK_WGSToGD(1, tlGdLon, tlGdLat, tlGdLon1, tlGdLat1);
            lGdLon = tlGdLon[0];
            lGdLat = tlGdLat[0];
            Log.i("wgtochina_lb", "1," + lGdLon + "," + lGdLat + "," + hihg + "," + WeekCount + "," + Second1000 + "," + outLon[0] + "," + outLat[0]);
            // outLon and outLat are out parameters, so the first log line shows them as 0.
            MapEngine.wgtochina_lb(1, lGdLon, lGdLat, hihg, WeekCount, Second1000, outLon, outLat);
            Log.i("wgtochina_lb", "2," + lGdLon + "," + lGdLat + "," + hihg + "," + WeekCount + "," + Second1000 + "," + outLon[0] + "," + outLat[0]);
            tlGdLon[0] = outLon[0];
            tlGdLat[0] = outLat[0];
            MapEngine.MEK_WGSToGD(0, tlGdLon, tlGdLat, tlGdLon1, tlGdLat1);
            
            gpsinfo.lLon = tlGdLon1[0];
            gpsinfo.lLat = tlGdLat1[0];
            
            flag = true;
    	}catch(Exception e)
    	{}
    	
    	return flag;
    }
    
    /**
     * Only longitude and latitude come from the caller; time and altitude are fixed values that
     * feed the week and seconds in convertWgsGps.
     */
    private boolean convertWgsCoords(int longitude, int latitude)
    {
    	mGpsInfo.zero();
    	mGpsInfo.lLon = longitude;
    	mGpsInfo.lLat = latitude;
    	mGpsInfo.cYear = (byte) 10;
    	mGpsInfo.cMonth = (byte) 8;
    	mGpsInfo.cDay = (byte) 8;
    	mGpsInfo.cHour = (byte) 8;
    	mGpsInfo.cMinute = (byte) 8;
    	mGpsInfo.cSecond = (byte) 8;
    	mGpsInfo.dAltitude = (double) 58.0;
    	
        return convertWgsGps(mGpsInfo);
    }
}
