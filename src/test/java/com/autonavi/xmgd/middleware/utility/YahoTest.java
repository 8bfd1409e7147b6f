/*
 * Checks that Yaho.load fills Yaho's static fields (version and client numbers, user strings, the
 * URL and the config flag array) from a file in the data folder, and that it keeps the defaults
 * when the file is missing. The return value tells the two cases apart: 2 when the file was read,
 * 1 when it was absent.
 */
package com.autonavi.xmgd.middleware.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YahoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadTakesFlagsAndStringsFromTheDataFolder() {
        // 2 means the file was found and read.
        assertEquals(2, Yaho.load("stubs/data/autonavidata50/yaho"));

        assertEquals(2, Yaho.Version);
        assertEquals(88, Yaho.ClientNo);
        assertEquals(0, Yaho.RegisteType);
        assertEquals(50, Yaho.DataVersion);
        assertEquals(1, Yaho.ModelNo);
        assertEquals(3008, Yaho.Syscode);
        assertEquals("rtuser", Yaho.RealTrafficUserInfo[0]);
        assertEquals("http://activation.example:8080/navisoftware/qdactive.do", Yaho.Url);
        assertTrue(Yaho.config[Yaho.needCarMode]);
        assertFalse(Yaho.config[Yaho.needPrintTestString]);
        assertFalse(Yaho.config[Yaho.needUdpRealtraffic]);
    }

    @Test
    public void loadWithoutTheFileKeepsTheDefaults() {
        // The temporary folder is empty, so no file exists at this path and load returns 1.
        assertEquals(1, Yaho.load(new File(tmp.getRoot(), "yaho").getPath()));

        assertTrue(Yaho.config[Yaho.needCurrentPoint]);
        assertFalse(Yaho.config[Yaho.needCarMode]);
    }
}
