/*
 * Collects orientation readings from SensorManager and rebroadcasts only the latest one to the
 * registered listeners on each timer tick, which limits delivery to the timer's period. start
 * registers for readings and starts the timer, and stop undoes both.
 */
package com.autonavi.xmgd.middleware.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import com.autonavi.xmgd.middleware.utility.Timer;

import java.util.ArrayList;

/**
 * 传感器调度器，定时把最近的传感器数据分发给多个listener
 *
 */
class SensorDispatcher implements SensorListener, Timer.ITimerListener {


	/**
	 * SensorDispatcher的构造函数
	 * @param activity 传入的Activity对象，用于获取服务
	 */
	public SensorDispatcher(Activity activity)
	{
		m_sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		m_timer = new Timer(m_timerPeriod, this);
		m_listeners = new ArrayList();
	}

	/**
	 * 添加SensorListener
	 * @param sensorListener 传感器监听器
	 * @return 是否添加成功
	 */
	public boolean addListener(SensorListener sensorListener)
	{
		// Duplicates are allowed, so a listener added twice is called twice per tick; remove drops
		// only the first occurrence.
		return m_listeners.add(sensorListener);
	}

	/**
	 * 删除SensorListener
	 * @param sensorListener 传感器监听器
	 * @return 是否删除成功
	 */
	public boolean removeListener(SensorListener sensorListener)
	{
		return m_listeners.remove(sensorListener);
	}

	/**
	 * 开启方向传感器
	 */
	public void start()
	{
		m_sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
		m_timer.start();
	}

	/**
	 * 关闭方向传感器
	 */
	public void stop()
	{
		m_sensorManager.unregisterListener(this);
		m_timer.stop();
	}

	/**
	 * 传感器数据变化
	 * @param sensor 传感器的类型
	 * @param values 感应参数
	 */
	public void onSensorChanged(int sensor, float[] values)
	{
		m_sensorType = sensor;
		// Only the latest reading is kept, and this array itself is handed on to every listener
		// without copying here.
		m_sensorValues = values;
	}

	/**
	 * 准确性变动
	 * @param sensor 类型,目前不用
	 * @param accuracy 准确性
	 */
	public void onAccuracyChanged(int sensor, int accuracy)
	{
	}

	/**
	 * 定时器时间到了
	 */
	public void onTimer()
	{
		// Nothing is dispatched until the first reading arrives; after that, the last reading is
		// sent again every tick even if it has not changed.
		if (m_sensorValues != null)
		{
			int size = m_listeners.size();
			for (int i = 0; i < size; i++)
			{
				((SensorListener)m_listeners.get(i)).onSensorChanged(m_sensorType, m_sensorValues);
			}

		}
	}

	

	private float[] m_sensorValues;		//传感器的感应参数
	private int m_sensorType;		//传感器的类型
	/**
	 * Field initializers run before the constructor body, so the Timer is built with this value.
	 */
	private int m_timerPeriod = 1188;		//定时时间
	private ArrayList	 m_listeners;		//传感器监听器
	private SensorManager m_sensorManager;	//传感器管理器
	private Timer m_timer;	//定时器

}
