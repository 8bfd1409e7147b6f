/*
 * Checks that DayNightNotifier decides between day and night from the local hour, tells its
 * listeners again after a time-change broadcast, and follows a forced theme set through Setting.
 * The local hour is controlled by moving the JVM's default time zone, and the original zone is
 * saved in setUp and restored in tearDown. The broadcast is delivered on the main looper, so it
 * needs an idle; the setting change reaches the listener with no idle. App, Setting, Resource and
 * both notifiers are static and are destroyed after each test.
 */
package com.autonavi.xmgd.middleware.notifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.app.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayNightNotifierTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The JVM default zone is global state; it is saved here and put back in tearDown.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        App.getApp().initFirst(context);
        Setting.getObject().create(context).load();
    }

    @After
    public void tearDown() {
        DayNightNotifier.getNotifier().destroy();
        SettingChangedNotifier.getNotifier().destroy();
        Setting.getObject().destroy();
        Resource.getResource().destroy();
        App.instance = null;
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void dayAndNightFollowTheHourAndTheThemeSetting() {
        // The local hour is set through the time zone: 2 o'clock lies outside the day hours 6 to 18.
        setLocalHour(2);
        // judge() gives 1 for night at 2 o'clock and 0 for day, the value the listener receives at
        // noon.
        assertEquals(1, DayNightNotifier.judge());
        final List<Object> events = new ArrayList<Object>();
        DayNightNotifier.getNotifier().addListener(new Notifier.IEventListener() {
            public void onEventOccured(Notifier notifier, Object param) {
                events.add(param);
            }
        });

        // At noon the time-set broadcast makes the automatic theme switch to day.
        setLocalHour(12);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Broadcast receivers run on the main looper, so it has to be idled before the event is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList((Object) 0), events);

        // Forcing the night theme reaches the listeners through the setting.
        Setting.getObject().putValue(Setting.SETTING_THEMEMODE, 1);
        // The setting change reaches the listener at once, with no looper idle.
        assertEquals(Arrays.asList((Object) 0, 1), events);
    }

    private static void setLocalHour(int hour) {
        // Milliseconds since the epoch divided by 3600000 give whole hours, and modulo 24 gives
        // the current UTC hour of the day.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        // Gives an offset from -12 to +11; for hour 12 at UTC hour 20: (12 - 20) % 24 = -8, then
        // (-8 + 36) % 24 = 4, then 4 - 12 = -8, and 20 - 8 = 12.
        int offset = ((hour - utcHour) % 24 + 36) % 24 - 12;
        // %+03d always writes a sign and two digits, for example GMT-08:00 or GMT+06:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }
}
