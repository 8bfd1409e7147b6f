package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.meltadex.mek.POI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Route planning, simulation and guidance on the map screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapRouteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the map behind the licence check, as Logo hands on to it. */
    static Map openMap(ScreenWalker walker, File tmp) throws Exception {
        ScreenWalker.setUpBehindRegister(tmp);
        Context context = RuntimeEnvironment.getApplication();
        Map map = (Map) walker.launch(new Intent(context, Map.class));
        walker.run(Map.class, true, 1000, null);
        return map;
    }

    /** Sends a command as other screens do (Map is singleTask, so it arrives through onNewIntent). */
    static void send(Map map, String action) {
        ReflectionHelpers.callInstanceMethod(map, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent("com.autonavi.xmgd.action." + action)));
    }

    @Test
    public void aRouteToADataSetPoiSimulatesToArrival() throws Exception {
        ScreenWalker walker = new ScreenWalker(new File("target/screens/route"));
        Map map = openMap(walker, tmp.getRoot());
        POI poi = new PoiApply().getPoiFromCoord(116427000, 39903000);
        PoiSearchResult.getIntentance().setPoi(poi);
        send(map, "setDest");
        walker.run(Map.class, true, 3000, (owner, dialog, texts) -> DialogInterface.BUTTON_POSITIVE);
        walker.run(Map.class, false, 2000, null);
        walker.report(map, null);
        send(map, "beginMock");
        final List<String> rest = new ArrayList<String>();
        TextView restDistance = (TextView) map.findViewById(R.id.restDistance);
        boolean ended = walker.run(Map.class, true, 30000, (owner, dialog, texts) -> 0);
        walker.report(map, null);
        System.out.println("REST " + restDistance.getText());
        assertTrue(ended);
    }
}
