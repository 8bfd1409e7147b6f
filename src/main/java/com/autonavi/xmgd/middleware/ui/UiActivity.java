/*
 * Base activity that carries orientation state across recreation and tells subclasses when the
 * process was restarted. onRetainNonConfigurationInstance packs the current configuration and the
 * saved requested orientation into a UiObject. The next instance's onCreate unpacks them, and
 * onStart passes the old configuration to onUiConfigurationChanged once. If a saved Bundle arrives
 * while App.instance is null, onCreate calls onUiProcessKilled instead. lockCurrentOrientation and
 * unlockCurrentOrientation share m_savedOrientation.
 */
package com.autonavi.xmgd.middleware.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.autonavi.xmgd.middleware.app.App;

import java.util.HashMap;
import java.util.Map;

public class UiActivity extends Activity
{

    /**
     * @param savedInstanceState 冬眠前收集信息的类
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A saved Bundle with no App.instance means the process was recreated, and then the
        // retained-object path below is skipped entirely.
        if ((savedInstanceState != null) && (App.instance == null))
        {
            // 进程被ACRA杀死
            boolean bIsAcraKill = getSharedPreferences("ACRA_KILL_PROCESS", 0)
                    .getBoolean("KEY_ACRA_KILL_PROCESS", false);
            Log.i("test", "demo process has been killed by android...jane.doe");
            // The argument is true unless the shared-preferences flag was set; for example, flag
            // false gives onUiProcessKilled(true).
            onUiProcessKilled(!bIsAcraKill);
        }
        else
        {
            // 取出上一次的方向
            App.setTo(m_currentConfiguration, getResources().getConfiguration());
            final UiObject uiObject = (UiObject)getLastNonConfigurationInstance();
            // Non-null only when this instance replaces one that was destroyed for a configuration
            // change.
            if (uiObject != null)
            {
                // The array layout must match onRetainNonConfigurationInstance: index 0 holds the
                // old Configuration and index 1 the boxed requested orientation.
                Object[] infos = (Object[])uiObject.getObject(UiActivity.class);
                m_pendingConfiguration = (Configuration)infos[0];
                m_savedOrientation = (Integer)infos[1];
                App.getApp().onConfigurationChanged(m_currentConfiguration);
            }
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 根据需要更改当前的方向
     */
    protected void onStart()
    {
        super.onStart();

        if (m_pendingConfiguration != null)
        {
            this.onUiConfigurationChanged(m_pendingConfiguration, getResources().getConfiguration());
            // Cleared after one delivery, so later onStart calls, such as a return from the
            // background, do not repeat it.
            m_pendingConfiguration = null;
        }
    }

    /**
     * 监听窗口变化
     * 当屏幕从横屏到竖屏之间转换时，会将当前方向发送过来
     * @param newConfig 当前方向
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        App.getApp().onConfigurationChanged(newConfig);
    }

    /**
     * @param oldConfig 原来的方向
     * @param newConfig 应该改变到的方向
     */
    protected void onUiConfigurationChanged(Configuration oldConfig, Configuration newConfig)
    {
    }

    protected void onUiProcessKilled(boolean bLaunch)
    {
    }

    /**
     * 锁定当前方向
     */
    protected void lockCurrentOrientation()
    {
        // Overwritten on every call, so a second lock before unlock would save the locked value;
        // pair each lock with exactly one unlock.
        m_savedOrientation = getRequestedOrientation();
        int nOrientation = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getOrientation();
        // From API 9 the reverse and sensor landscape constants exist: ROTATION_270 gives reverse
        // landscape, ROTATION_90 gives landscape, and 0 or 180 gives portrait.
        if (Build.VERSION.SDK_INT >= 9)
        {
            if (nOrientation == Surface.ROTATION_270)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            else if (nOrientation == Surface.ROTATION_90)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else
        {
            // Older APIs can only pin portrait, so any landscape rotation falls back to the user's
            // preference.
            if ((nOrientation == Surface.ROTATION_0) || (nOrientation == Surface.ROTATION_180))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    /**
     * 恢复锁定前的方向
     */
    protected void unlockCurrentOrientation()
    {
        setRequestedOrientation(m_savedOrientation);
    }

    /**
     * 创建一个对象；记录当前方向和之前的方向
     */
    public Object onRetainNonConfigurationInstance()
    {
        Object[] infos = new Object[]{m_currentConfiguration, m_savedOrientation};
        return new UiObject().addObject(UiActivity.class, infos);
    }

    /**
     * 按类名保存对象的容器
     */
    public final class UiObject
    {

        /**
         * Keys are class names, so adding under the same class replaces the earlier value; returns
         * this so calls can be chained.
         */
        public UiObject addObject(Class class1, Object obj)
        {
            m_objectMap.put(class1.getName(), obj);
            return this;
        }

        public Object getObject(Class class1)
        {
            return m_objectMap.get(class1.getName());
        }

        private Map m_objectMap;

        public UiObject()
        {
            m_objectMap = new HashMap();
        }
    }

    private Configuration m_currentConfiguration;
    private int m_savedOrientation;
    private Configuration m_pendingConfiguration;

    public UiActivity()
    {
        m_currentConfiguration = new Configuration();
    }
}
