/*
 * Checks that GDSystemConfig reads and writes settings through the Setting singleton, and that
 * SettingChangedNotifier reports a change only when the value really differs, as an int array of
 * key, old value and new value. One test saves a value, rebuilds Setting from the stored
 * preferences to show the value persists, and then resets to the defaults. The other stores a role
 * value directly in Setting and reads it back through GDSystemConfig. App, Setting, Resource and
 * the notifier are static singletons, so setUp builds them in a fixed order and tearDown takes
 * them all down for the next test.
 */
package com.autonavi.xmgd.controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.Notifier;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GDSystemConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // App is initialised before Setting is created from the same context.
        App.getApp().initFirst(context);
        Setting.getObject().create(context).load();
    }

    @After
    public void tearDown() {
        // Each singleton is destroyed and App.instance cleared, so the next test's getApp() and
        // getObject() start fresh.
        Setting.getObject().destroy();
        SettingChangedNotifier.getNotifier().destroy();
        Resource.getResource().destroy();
        App.instance = null;
    }

    @Test
    public void settingIsKeptAndReportedOnlyWhenItChanges() {
        final List<int[]> events = new ArrayList<int[]>();
        SettingChangedNotifier.getNotifier().addListener(new Notifier.IEventListener() {
            public void onEventOccured(Notifier notifier, Object param) {
                // The event parameter is cast to an int array of key, old value and new value, the
                // shape asserted below.
                events.add((int[]) param);
            }
        });
        GDSystemConfig config = new GDSystemConfig();
        // Defaults come from R.array.xmgd_default_preferences: voice on, automatic day/night.
        assertEquals(1, config.getValue(config.GDSETTING_VOICE));
        assertEquals(2, config.getValue(config.GDSETTING_THEMEMODE));

        assertTrue(config.putValue(config.GDSETTING_VOICE, 0));
        // Writing the value that is already stored still returns true but fires no second event,
        // so the list stays at one entry.
        assertTrue(config.putValue(config.GDSETTING_VOICE, 0));
        assertEquals(1, events.size());
        assertArrayEquals(new int[] { Setting.SETTING_VOICE, 1, 0 }, events.get(0));

        // Saved, the value survives a new Setting object loaded from the preferences.
        Setting.getObject().save();
        // Destroying the object and creating and loading it again makes the next read come from
        // the saved preferences, not from memory.
        Setting.getObject().destroy();
        Setting.getObject().create(context).load();
        config = new GDSystemConfig();
        assertEquals(0, config.getValue(config.GDSETTING_VOICE));

        // Reset puts voice back from 0 to 1, so one more event {SETTING_VOICE, 0, 1} is added.
        config.reset();
        assertEquals(1, config.getValue(config.GDSETTING_VOICE));
        assertArrayEquals(new int[] { Setting.SETTING_VOICE, 0, 1 }, events.get(1));
        assertEquals(2, events.size());
    }

    @Test
    public void aStoredRoleOtherThanTheTwoVoicesReadsAsNoChoice() {
        // Role 7 is written straight into Setting, without going through GDSystemConfig; key 12
        // then reads as -1.
        Setting.getObject().putValue(Setting.SETTING_ROLE, 7);
        Setting.getObject().putValue(Setting.SETTING_CUSTOMMAP, 1);
        assertEquals(-1, new GDSystemConfig().getValue(12));
    }
}
