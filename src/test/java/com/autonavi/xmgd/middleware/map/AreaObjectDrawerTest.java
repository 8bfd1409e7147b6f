/*
 * Checks that AreaObjectDrawer fills an area object with the colour of the palette chosen in the
 * settings, and that it follows a later change of palette. Native graphics mode makes Robolectric
 * rasterise the drawing, so getPixel returns the colour that was actually painted. setUp builds
 * App and Setting and then creates ThemeObject with the stored SETTING_CUSTOMMAP value, so the
 * drawer starts from the saved palette. tearDown destroys ThemeObject before the singletons it was
 * built from.
 */
package com.autonavi.xmgd.middleware.map;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.autonavi.xmgd.controls.GDSystemConfig;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.app.Resource;
import com.autonavi.xmgd.middleware.app.Setting;
import com.autonavi.xmgd.middleware.notifier.SettingChangedNotifier;
import com.meltadex.mek.AREAOBJECT;
import com.meltadex.mek.MAPPOINT;
import com.meltadex.mek.wrapperAREAOBJECT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaObjectDrawerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        App.getApp().initFirst(context);
        Setting.getObject().create(context).load();
        // The theme is created with the palette index currently stored under SETTING_CUSTOMMAP.
        ThemeObject.getObject().create(Setting.getObject().getValue(Setting.SETTING_CUSTOMMAP));
    }

    @After
    public void tearDown() {
        // Destroyed first, ahead of the Setting it was created from.
        ThemeObject.getObject().destroy();
        Setting.getObject().destroy();
        SettingChangedNotifier.getNotifier().destroy();
        Resource.getResource().destroy();
        App.instance = null;
    }

    @Test
    public void waterIsFilledInTheColourOfTheChosenPalette() {
        wrapperAREAOBJECT areas = new wrapperAREAOBJECT();
        areas.aobjs = new AREAOBJECT[] { new AREAOBJECT() };
        // Only the area's cType is set; the colour asserted below is the one the palette gives to
        // this type.
        areas.aobjs[0].cType = 2;
        // The square covers the whole 20 by 20 bitmap, so the centre pixel (10, 10) lies inside
        // the fill.
        areas.aobjs[0].pPntArray = new MAPPOINT[] { point(0, 0), point(20, 0), point(20, 20), point(0, 20) };
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        AreaObjectDrawer drawer = new AreaObjectDrawer();

        drawer.drawAreas(new Canvas(bitmap), areas, new Rect(0, 0, 20, 20));
        assertEquals(0xff9cc3f0, bitmap.getPixel(10, 10));

        // Picking the second palette in the settings changes the colours the drawer uses.
        new GDSystemConfig().putValue(13, 1);
        // The same drawer object and bitmap are reused, so the new colour has to come from the
        // changed setting and not from a rebuilt drawer.
        drawer.drawAreas(new Canvas(bitmap), areas, new Rect(0, 0, 20, 20));
        assertEquals(0xff1c3a5c, bitmap.getPixel(10, 10));
    }

    /**
     * Builds a map point from two plain ints.
     */
    private static MAPPOINT point(int x, int y) {
        MAPPOINT p = new MAPPOINT();
        p.x = x;
        p.y = y;
        return p;
    }
}
