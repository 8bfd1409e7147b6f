/*
 * Drives the app's start sequence as a user meets it: the launcher intent, the disclaimer dialog
 * on Start, the serial and activation-code dialogs on Register, the Warn screen, and Logo on the
 * way to Map. Each test prepares outside state before launching. That state is mounted external
 * storage, a Wi-Fi network from NetworkSetup and StubServer on port 8080, or a data tree that
 * ScreenWalker.setUpBehindRegister writes into a temporary folder. A ScreenWalker then launches an
 * intent and runs until a target activity class is current within a time limit, answering dialogs
 * through an optional callback that returns the button to press.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.autonavi.xmgd.networkapp.NetworkSetup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import stubserver.StubServer;

/**
 * The start chain as a user goes through it. Also the README's start command: each screen reached
 * is printed with its texts, and its screenshot written under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartChainTest {

    /**
     * Holds the data tree that setUpBehindRegister writes; JUnit deletes it after each test, so no
     * test sees another's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, including those that never called StubServer.start.
        StubServer.stop();
    }

    @Test
    public void fromLauncherTheDisclaimerLeadsToTheRegistrationThatRefuses() throws Exception {
        // Storage, network and server are all set before the launcher intent fires, since the
        // chain starts reacting as soon as the first activity is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkSetup.connectWifi();
        StubServer.start(8080);
        Context context = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker(new File("target/screens/launcher"));
        walker.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // A one-element array, because the lambda below can only change state through an
        // effectively final reference.
        final boolean[] disclaimer = {false};
        // The callback presses the positive button only on dialogs owned by Start and returns 0
        // for any other, so the run only gets past the disclaimer by accepting it.
        assertTrue(walker.run(Register.class, true, 20000, (owner, dialog, texts) -> {
            if (owner instanceof Start) {
                disclaimer[0] = true;
                return DialogInterface.BUTTON_POSITIVE;
            }
            return 0;
        }));
        // Proves the disclaimer was really shown on the way, not skipped.
        assertTrue(disclaimer[0]);

        // The serial goes to the activation server, which refuses it.
        AlertDialog serial = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) serial.findViewById(R.id.sn_edit)).setText("ABCDEFGHJKLMNPQRSTUVWXYZ");
        // Submitting the serial starts a request whose reply arrives on another thread, so the
        // result dialog is not there yet.
        serial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String fail = context.getString(R.string.register_fail);
        // Polls the main looper for up to 5 s until a dialog other than the serial one is the
        // latest; the comparison is by reference.
        NetworkSetup.await(() -> ShadowAlertDialog.getLatestAlertDialog() != serial);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fail, shadowOf(refusal).getMessage().toString());
        walker.report(walker.current(), refusal);
        // A refusal keeps the user on Register instead of closing it.
        assertFalse(walker.current().isFinishing());
    }

    @Test
    public void withoutANetworkTheOfflineCodeIsRefusedByTheEngine() {
        Context context = RuntimeEnvironment.getApplication();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // The network is removed only after setup, so Register is created with the default network
        // and only the serial submission sees none.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlertDialog serial = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) serial.findViewById(R.id.sn_edit)).setText("ABCDEFGHJKLMNPQRSTUVWXYZ");
        serial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run, so the next dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog local = ShadowAlertDialog.getLatestAlertDialog();
        // With no network, the second dialog asks for an activation code, which is told apart here
        // by its title.
        assertEquals(context.getString(R.string.dialog_message_inputactivecode), shadowOf(local).getTitle().toString());
        ((EditText) local.findViewById(R.id.sn_edit)).setText("HK4WGR9ALKGZHTZD3ZSVNCP4");
        local.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The local code is refused with the same register_fail message as the server refusal in
        // the first test.
        assertEquals(context.getString(R.string.register_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(register.isFinishing());
    }

    @Test
    public void behindTheLicenceWarnLeadsThroughLogoToTheMap() throws Exception {
        // Starts past Register with prepared data, so Warn can be launched directly.
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker(new File("target/screens/behind"));
        Warn warn = (Warn) walker.launch(new Intent(context, Warn.class));
        ((CheckBox) warn.findViewById(R.id.check_remind)).setChecked(true);
        // The remind box is checked before accepting, so the stored preference below can be
        // verified.
        warn.findViewById(R.id.btn_accept).performClick();
        assertTrue(walker.run(Map.class, false, 30000, null));
        // Accepting with the box checked stores DO_NOT_REMIND/remind as true; the default false
        // would fail this assertion if nothing were written.
        assertTrue(context.getSharedPreferences("DO_NOT_REMIND", Context.MODE_PRIVATE).getBoolean("remind", false));
        // A second, shorter run on Map precedes the report.
        walker.run(Map.class, true, 3000, null);
        walker.report(walker.current(), null);
    }

    @Test
    public void refusingTheDisclaimerOrTheWarningEndsTheStart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker(null);
        Activity start = walker.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Every dialog shown on the way is answered with the negative button.
        walker.run(Start.class, true, 3000, (owner, dialog, texts) -> DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        // Refusing the disclaimer leaves the Start preference DISCLSIMER unset or false.
        assertFalse(context.getSharedPreferences("Start", Context.MODE_PRIVATE).getBoolean("DISCLSIMER", false));

        // The same walker launches Warn directly, and refusing there also finishes the activity.
        Warn warn = (Warn) walker.launch(new Intent(context, Warn.class));
        warn.findViewById(R.id.btn_refuse).performClick();
        assertTrue(warn.isFinishing());
    }

    @Test
    public void anEngineThatFailsToStartStopsAtLogoWithItsError() throws Exception {
        File data = ScreenWalker.setUpBehindRegister(tmp.getRoot());
        // Removing mapdata/cameras.txt from the prepared tree makes the engine fail at Logo, which
        // must show text_initmapdataerror and go no further.
        new File(data, "mapdata/cameras.txt").delete();
        Context context = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker(null);
        walker.launch(new Intent(context, Logo.class));
        assertTrue(walker.run(Logo.class, true, 20000, null));
        assertEquals(context.getString(R.string.text_initmapdataerror),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withNoAllowedProvidersSettingTheMapOpensAndAsksToTurnOnGps() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        // Removing location_providers_allowed from the secure settings leaves no provider allowed,
        // so the map, once open, asks to turn GPS on.
        ShadowSettings.ShadowSecure.remove("location_providers_allowed");
        Context context = RuntimeEnvironment.getApplication();
        ScreenWalker walker = new ScreenWalker(new File("target/screens/nogps"));
        walker.launch(new Intent(context, Logo.class));
        assertTrue(walker.run(Map.class, true, 30000, null));
        assertEquals(context.getString(R.string.dialog_message_gpsoffisturnon),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Closes the map the way MapRouteTest does.
        MapRouteTest.closeMap(walker, (Map) walker.current());
    }
}
