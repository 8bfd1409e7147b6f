/*
 * Shows a live GPS status screen: an earth image with each tracked satellite placed by azimuth and
 * elevation, a signal-strength bar per satellite (up to 12), and text rows for date, time,
 * satellite count, heading, speed and fix state. Location, satellite and status events arrive from
 * LocationNotifier through onEventOccured, which hands them to three handlers that replace the
 * shared fields and invalidate the view. A one-second timer also invalidates the view, so the
 * screen keeps redrawing between events. drawGPSInfo reads those fields onto the Canvas it is
 * given. The listener and timer start in onCreate and stop in onDestroy. The fix data and
 * satellite count survive a configuration change through the retained bundle that onCreate reads
 * back.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.GpsSatellite;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.controls.GPSInfoView;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.notifier.LocationNotifier;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.NotifierParam;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.GraphicCanvas;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.GDTimer;
import com.autonavi.xmgd.networkapp.ITimerListener;
import com.meltadex.mek.GPSINFO;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class GPSInfo extends GDActivity implements Notifier.IEventListener {

	private GPSINFO m_GPSInfo = null;							//更新的GPS位置数据
	private Iterable<GpsSatellite> m_GPSSatellites = null;		//更新的卫星数据
	private GPSInfoView m_View = null;							//自定义的View
	private int m_ScreenHeight = 0;								//获取的手机屏幕高度
	private int m_ScreenWidth = 0;								//获取的手机屏幕宽度
	/**
	 * Placeholder only; onCreate replaces it with the earth_radius integer resource before
	 * anything is drawn.
	 */
	private int radius = 126;									//地球图片半径像素
	/**
	 * Written by drawGPSInfo and onGPSStatusChanged; while empty or equal to the no-fix text, each
	 * draw takes its date and time from the system clock.
	 */
	private String m_locateState = "";
	private Bitmap m_imgSatellite = null;
	/**
	 * Recounted on every draw while satellite data is present; otherwise it keeps the value
	 * restored in onCreate, or 0 after a lost fix.
	 */
	private int m_SatellitesCount = 0;

	//每秒刷新一次界面
	private final GDTimer mCalendarTimer = new GDTimer(1000, new ITimerListener() {

		@Override
		public void onTimer() {
			// The null check covers the case where onCreate returned early before the view was
			// looked up.
			if(m_View != null)
			{
				m_View.invalidate();
			}
		}
	});

	/**
	 * 创建Activity
	 * @see com.autonavi.xmgd.controls.GDActivity
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here skips the layout, the listener and the timer, so m_View stays null.
		if (App.instance == null)
			return;
		setContentView(R.layout.gpsinfo);
		GDTitle gdTitle = (GDTitle) findViewById(R.id.title_gps);
		gdTitle.setText(R.string.title_name_gpsinfo);
		
		m_View = (GPSInfoView)findViewById(R.id.GpsInfoView);
		radius = getResources().getInteger(R.integer.earth_radius);
		
		// The intent bundle is read only on a fresh start; after a rotation the retained object
		// below supplies the values instead.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (bundle != null) {
				m_SatellitesCount = bundle.getInt("satelliteCount");
				m_GPSInfo =  (GPSINFO)bundle.getSerializable("info");
			}
		}
		UiActivity.UiObject uiObject = (UiActivity.UiObject) getLastNonConfigurationInstance();
		if (uiObject != null) {
			Bundle bundle = (Bundle) uiObject.getObject(GPSInfo.class);
			m_SatellitesCount = bundle.getInt("satelliteCount");
			m_GPSInfo = (GPSINFO)bundle.getSerializable("info");
		}
		
		// Without a fix, these defaults are the same values onGPSStatusChanged resets to; status
		// 'V' makes drawGPSInfo show the no-fix text.
		if (m_GPSInfo == null) {
			m_GPSInfo = new GPSINFO();
			m_GPSInfo.lLon = 0;
			m_GPSInfo.lLat = 0;
			m_GPSInfo.cStatus = 'V';
			m_GPSInfo.cLongitude = 'E';
			m_GPSInfo.cLatitude = 'N';
			m_GPSInfo.cYear = 0;
			m_GPSInfo.cMonth = 1;
			m_GPSInfo.cDay = 1;
			m_GPSInfo.cHour = 1;
			m_GPSInfo.cMinute = 1;
			m_GPSInfo.cSecond = 1;
			m_GPSInfo.cSatelliteNum = 0;
			m_GPSInfo.dSpeed = 0.0000;
			m_GPSInfo.dAzimuth = 0.0000;
			m_GPSInfo.dHDOP = 0.0000;
			m_GPSInfo.dAltitude = 0.0000;
		}
		// getScreenSize returns width at index 0 and height at index 1.
		m_ScreenHeight = App.getApp().getScreenSize()[1];
		m_ScreenWidth = App.getApp().getScreenSize()[0];
		m_imgSatellite = Tool.loadImage(this, R.drawable.satellite);
		LocationNotifier.getNotifier().addListener(this);
		mCalendarTimer.start();
	}
	
	/**
	 * 销毁Activity
	 * @see com.autonavi.xmgd.controls.GDActivity
	 */
	public void onDestroy()
	{
		super.onDestroy();

		//停止计时器
		try {
			// Any exception from stopping the timer or removing the listener is swallowed, so the
			// teardown never throws.
			mCalendarTimer.stop();
            LocationNotifier.getNotifier().removeListener(this);
		} catch (Exception e) {
		}
	}

	/**
	 * 在窗口上绘制GPS信息图
	 */
	public void drawGPSInfo(Canvas canvas) {
		Log.i("locate",m_locateState);
		
		//定义画笔对象，大小，坐标，颜色全由画笔来完成
		Paint paint = new Paint();
		//定义地球半径
		int r = radius;
		//地球中心的x，y坐标
		int x = 0;
		int y = 0;
		int cyOffset = 0;
		int cyCircle = 0;
		int cxGraph = 0;
		int cyGraph = 0;
		int gap = 0;
		int textSize = 0;
		int yState = 0;
		int yDate = 0;
		int yTime = 0;
		int yNumber = 0;
		int yAzimuth = 0;
		int ySpeed = 0;
		
		int nWidth = m_ScreenWidth;
		int nHeight = m_ScreenHeight;
		Configuration cfg = this.getResources().getConfiguration();
		// Portrait scales rows by width, landscape by height. At 540x960 portrait: earth centre
		// (270,480), bars 27 wide with 16 gaps and 60 tall, baseline y=800, date row at y=135. At
		// 960x540 landscape the centre moves to (720,270), which leaves the left side free for
		// text.
		if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			x = nWidth / 2;
			y = nHeight / 2;
			
			cyOffset = nHeight / 80;
			cxGraph = nWidth / 20;
			cyGraph = nHeight / 16;
			cyCircle = nHeight * 5 / 6;
			gap = nWidth / 32;
			yDate = nWidth * 4 / 16;
			yTime = nWidth * 5 / 16;
			yNumber = nWidth * 6 / 16;
			yAzimuth = nWidth * 7 / 16;
			ySpeed = nWidth * 8 / 16;
			yState = nWidth * 3 / 16;
			
			textSize = nWidth / 20;
		}
		else
		{
			x = nWidth * 3 / 4;
			y = nHeight * 4 / 8;

			cyOffset = nWidth / 80;
			cxGraph = nHeight / 20;
			cyGraph = nWidth / 16;
			cyCircle = nHeight * 5 / 6;
			gap = nHeight / 32;
			yDate = nHeight * 4 / 16;
			yTime = nHeight * 5 / 16;
			yNumber = nHeight * 6 / 16;
			yAzimuth = nHeight * 7 / 16;
			ySpeed = nHeight * 8 / 16;
			yState = nHeight * 3 / 16;
			
			textSize = nHeight / 20;
		}
		
		//绘制地球，画笔填上蓝色
		paint.setColor(0xff0000ff);
		paint.setAntiAlias(true);
		
		// Subtracting radius from the centre makes x,y the middle of the earth image; the bitmap
		// is reloaded on every draw.
		GraphicCanvas.drawImage(canvas, 
				Tool.loadImage(this, R.drawable.earth),
				x - radius, y - radius, paint);

		//未定位时使用系统时间
		paint.setColor(0xffffffff);
		// With no fix the date fields are overwritten from the system clock, so the one-second
		// timer keeps the clock text moving.
		if(m_locateState == "" || m_locateState.equals(Tool.getString(this, R.string.text_gpsnolocate)))
		{
			updateDate();
		}
		
		String str = Tool.getString(this, R.string.text_date);
		// cYear counts years since 2000, so 7 becomes "2007" and 15 becomes "2015".
		if(m_GPSInfo.cYear < 10)
		{
			str +="200" + String.valueOf(m_GPSInfo.cYear) + Tool.getString(this, R.string.text_year);
		}
		else
		{
			str +="20" + String.valueOf(m_GPSInfo.cYear) + Tool.getString(this, R.string.text_year);
		}
		if(m_GPSInfo.cMonth < 10)
		{
			str +="0" + String.valueOf(m_GPSInfo.cMonth) + Tool.getString(this, R.string.text_mouth);
		}
		else
		{
			str +=String.valueOf(m_GPSInfo.cMonth) + Tool.getString(this, R.string.text_mouth);
		}
		if(m_GPSInfo.cDay < 10)
		{
			str +="0" + String.valueOf(m_GPSInfo.cDay) + Tool.getString(this, R.string.text_day);
		}
		else
		{
			str +=String.valueOf(m_GPSInfo.cDay) + Tool.getString(this, R.string.text_day);
		}
		String strTime = Tool.getString(this, R.string.text_time);
		// Each time field is zero-padded to two digits, e.g. 9:05:03 prints as "09:05:03".
		if(m_GPSInfo.cHour < 10)
		{
			strTime +="0" + String.valueOf(m_GPSInfo.cHour) + ":";
		}
		else
		{
			strTime +=String.valueOf(m_GPSInfo.cHour) + ":";
		}
		if(m_GPSInfo.cMinute < 10)
		{
			strTime +="0" + String.valueOf(m_GPSInfo.cMinute) + ":";
		}
		else
		{
			strTime +=String.valueOf(m_GPSInfo.cMinute) + ":";
		}
		if(m_GPSInfo.cSecond < 10)
		{
			strTime +="0" + String.valueOf(m_GPSInfo.cSecond);
		}
		else
		{
			strTime +=String.valueOf(m_GPSInfo.cSecond);
		}
    	//绘制卫星状态
		if (m_GPSSatellites != null) {
			int i = 0;
			Iterator<GpsSatellite> iter = m_GPSSatellites.iterator();
			m_SatellitesCount = 0;
			while (iter.hasNext() && m_SatellitesCount < 12) {
	        	GpsSatellite satellite = iter.next();
	        	int iSnr = (int)(satellite.getSnr());
				if(iSnr >= 0)
				{
		        	float azimuth = satellite.getAzimuth();
		        	float elevation = satellite.getElevation();
		        	int prn = satellite.getPrn();
		        	float snr = satellite.getSnr();
		        	//PRN号码为id
		        	String num = "";
		        	if(prn < 10)
		        	{
		        		num += "0";
		        	}
		        	num += String.valueOf(prn);
		        		        	
		        	//获取卫星图片中心点位置
		        	x = x + (int) (r * Math.cos(elevation * 0.017453) * Math.cos((double) (azimuth - 90.0f) * 0.017453));
		        	y = y + (int) (r * Math.cos(elevation * 0.017453) * Math.sin((double) (azimuth - 90.0f) * 0.017453));
		        	
		        	// Shifting by half the bitmap size (>>1) centres the icon on the computed
		        	// point.
		        	GraphicCanvas.drawImage(canvas, m_imgSatellite, 
		        			x - (m_imgSatellite.getWidth() >> 1), 
		        			y - (m_imgSatellite.getHeight() >> 1), null);
		    		paint.setColor(0xff00ff00);
		    		paint.setTextSize(16);
		        	// The PRN label sits cyOffset up and left of the icon centre.
		        	canvas.drawText(num, x - cyOffset, y - cyOffset, paint);
		        	
		        	//绘制卫星强度柱形图
		        	//画框
				    paint.setColor(0xff888888);
		        		
				    i = m_SatellitesCount;
				    // Column i starts at x=10+i*(cxGraph+gap); with cxGraph 27 and gap 16, column
				    // 2 spans x 96 to 123. The outline is cyGraph tall and rests on the cyCircle
				    // baseline.
				    canvas.drawRoundRect(new RectF(10 + i * (cxGraph + gap), cyCircle - cyGraph, 10 + i * (cxGraph + gap) + cxGraph, cyCircle), 
			    			(float)cxGraph / 8, (float)cxGraph / 8, paint);
				    
				    //画卫星强度
				    paint.setColor(0xffffff00);
				    // An SNR of 60 fills the bar and higher values are clamped. Example: snr 30
				    // with cyGraph 60 gives a 30-pixel bar.
				    int nSnr = Math.min((int)(snr / (60.0) * cyGraph), cyGraph);
				    canvas.drawRoundRect(new RectF(10 + i * (cxGraph + gap), cyCircle - nSnr, 10 + i * (cxGraph + gap) + cxGraph, cyCircle), 
			    			(float)cxGraph / 8, (float)cxGraph / 8, paint);
		        	
		    		//画卫星PRN号码
		    		paint.setColor(0xffffffff);
		    		paint.setTextSize(textSize);
		    		// The PRN is printed below the baseline, offset by a twentieth of the screen
		    		// width.
		    		canvas.drawText(num, 10 + i * (cxGraph + gap), cyCircle + nWidth / 20, paint);
		    		//重置中心坐标
		    		x = x - (int) (r * Math.cos(elevation * 0.017453) * Math.cos((double) (azimuth - 90.0f) * 0.017453));
		        	y = y - (int) (r * Math.cos(elevation * 0.017453) * Math.sin((double) (azimuth - 90.0f) * 0.017453));
		    		m_SatellitesCount++;
				}
				else
				{
					i++;
					break;
				}
	        }
		}
		// When no satellite data is present, this shows the count restored in onCreate or 0 after
		// a lost fix.
		String strNumber = Tool.getString(this, R.string.text_gpsnum)+String.valueOf(m_SatellitesCount);
		
		//获取方向角度和速度
		DecimalFormat form = new DecimalFormat("0.00");
		
		// Heading and speed always print with two decimals, e.g. 3.5 becomes "3.50".
		String strAzimuth = Tool.getString(this, R.string.text_azimuth)+String.valueOf(form.format(m_GPSInfo.dAzimuth))+"°";
		String strSpeed = Tool.getString(this, R.string.text_speed)+String.valueOf(form.format(m_GPSInfo.dSpeed))+" km/h";
    	//绘制文本信息
		paint.setTextSize(textSize);
		canvas.drawText(str, 20, yDate, paint);
		canvas.drawText(strTime, 20, yTime, paint);
		canvas.drawText(strNumber, 20, yNumber, paint);
		canvas.drawText(strAzimuth, 20, yAzimuth, paint);
		canvas.drawText(strSpeed, 20, ySpeed, paint);
    	//绘制GPS状态
		paint.setColor(0xffff0000);
		// Only status 'A' counts as a fix and is drawn green; anything else is drawn red. The
		// state string set here decides the date source on the next draw.
		if(m_GPSInfo.cStatus == 'A')
		{
			m_locateState = Tool.getString(this, R.string.text_gpslocate);
			paint.setColor(0xff00ff00);
		}
		else
		{
			m_locateState = Tool.getString(this, R.string.text_gpsnolocate);
		}
        
        canvas.drawText(m_locateState, 20, yState, paint);
        paint.setColor(0xffffffff);
		// The horizontal rule is the baseline shared by all the signal bars.
		canvas.drawLine(10, cyCircle, nWidth - 10, cyCircle
			, paint);
	}

	/**
	 * Date.getYear counts from 1900, so subtracting 100 gives years since 2000, which matches the
	 * "20"/"200" prefix in drawGPSInfo. The 0-based month is shifted to 1 to 12.
	 */
	public void updateDate() {
		Date date = Calendar.getInstance().getTime();
		m_GPSInfo.cYear = (byte)(date.getYear() - 100);
		m_GPSInfo.cMonth = (byte)(date.getMonth() + 1);
		m_GPSInfo.cDay = (byte)(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		m_GPSInfo.cHour = (byte)(date.getHours());
		m_GPSInfo.cMinute = (byte)(date.getMinutes());
		m_GPSInfo.cSecond = (byte)(date.getSeconds());
	}

	/**
	 * 接收位置定位结果
	 * @param provider
	 * @param info
	 */
	public void onLocationUpdate(int provider, GPSINFO info) {
		// The whole record is replaced by reference; m_View must already be set.
		this.m_GPSInfo = info;
		//刷新界面
		m_View.invalidate();
	}

	/**
	 * 接收卫星找星结果
	 * @param satellites
	 */
	public void onSatellitesUpdate(Iterable<GpsSatellite> satellites) {
		this.m_GPSSatellites = satellites;			
		m_View.invalidate();
	}

	/**
	 * GPS状态变化事件
	 * @param event
	 * @param status 状态为2时表示已定位
	 */
	public void onGPSStatusChanged(int event, int status) {
		// Status 2 means a fix. On any other status the satellites are cleared and the record
		// reset, so the next draw shows a count of 0 and falls back to the system clock.
		if (status == 2) {
			m_locateState = Tool.getString(this, R.string.text_gpslocate);
		} else {
			m_locateState = Tool.getString(this, R.string.text_gpsnolocate);
			m_SatellitesCount = 0;
			m_GPSSatellites = null;
			//重置GPSInfo
			m_GPSInfo.lLon = 0;
			m_GPSInfo.lLat = 0;
			m_GPSInfo.cStatus = 'V';
			m_GPSInfo.cLongitude = 'E';
			m_GPSInfo.cLatitude = 'N';
			m_GPSInfo.cYear = 0;
			m_GPSInfo.cMonth = 1;
			m_GPSInfo.cDay = 1;
			m_GPSInfo.cHour = 1;
			m_GPSInfo.cMinute = 1;
			m_GPSInfo.cSecond = 1;
			m_GPSInfo.cSatelliteNum = 0;
			m_GPSInfo.dSpeed = 0.0000;
			m_GPSInfo.dAzimuth = 0.0000;
			m_GPSInfo.dHDOP = 0.0000;
			m_GPSInfo.dAltitude = 0.0000;
			m_View.invalidate();
		}
	}

    @Override
    public void onEventOccured(Notifier sender, Object param) {
        // mType selects the payload: 0 is a LocationUpdate, 1 is the satellite iterable, and 2 is
        // an int pair [event, status].
        if (sender instanceof LocationNotifier && param instanceof NotifierParam) {
            NotifierParam p = (NotifierParam)param;
            if (p.mType == 0) {
                LocationNotifier.LocationUpdate data = (LocationNotifier.LocationUpdate)p.mObject;
                onLocationUpdate(data.mProvider, data.mGpsInfo);
            } else if (p.mType == 1) {
                onSatellitesUpdate((Iterable<GpsSatellite>)p.mObject);
            } else if (p.mType == 2) {
                int[] data = (int[])p.mObject;
                onGPSStatusChanged(data[0], data[1]);
            }
        }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Stored under the GPSInfo.class key, which onCreate uses to read it back after
    	// recreation.
    	Bundle bundle = new Bundle();
		bundle.putInt("satelliteCount", m_SatellitesCount);
		bundle.putSerializable("info", m_GPSInfo);
        return ((UiActivity.UiObject) super.onRetainNonConfigurationInstance()).addObject(GPSInfo.class, bundle);
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isNotFist", true);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;
		// Back opens the Map activity, finishes this one and consumes the key; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, Map.class));
			finish();
			ok = true;
		} else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}

}
