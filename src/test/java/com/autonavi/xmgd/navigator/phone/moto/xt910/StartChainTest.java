package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The start chain as a user goes through it. Also the README's start command: each screen reached
 * is printed with its texts, and its screenshot written under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartChainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fromLauncherTheDisclaimerLeadsToTheRegistrationThatRefuses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker(new File("target/screens/launcher"));
        walker.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        final boolean[] disclaimer = {false};
        assertTrue(walker.run(Register.class, true, 20000, (owner, dialog, texts) -> {
            if (owner instanceof Start) {
                disclaimer[0] = true;
                return DialogInterface.BUTTON_POSITIVE;
            }
            return 0;
        }));
        assertTrue(disclaimer[0]);
        assertFalse(walker.current().isFinishing());
    }

    @Test
    public void behindTheLicenceWarnLeadsThroughLogoToTheMap() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker(new File("target/screens/behind"));
        Warn warn = (Warn) walker.launch(new Intent(context, Warn.class));
        ((CheckBox) warn.findViewById(R.id.check_remind)).setChecked(true);
        warn.findViewById(R.id.btn_accept).performClick();
        assertTrue(walker.run(Map.class, false, 30000, null));
        assertTrue(context.getSharedPreferences("DO_NOT_REMIND", Context.MODE_PRIVATE).getBoolean("remind", false));
        walker.run(Map.class, true, 3000, null);
        walker.report(walker.current(), null);
    }
}
