package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.junit.Assert.assertEquals;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import com.autonavi.xmgd.networkapp.HTTPService;
import com.autonavi.xmgd.networkapp.NetworkSetup;

import stubserver.StubServer;

/** Online activation: the activation server refuses, so registration fails. */
@RunWith(RobolectricTestRunner.class)
public class OnlineActivationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ArrayList<String> dialogs = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        NetworkSetup.connectWifi();
        StubServer.start(8080);
    }

    @After
    public void tearDown() {
        HTTPService.getService().freeService();
        StubServer.stop();
    }

    @Test
    public void theServersRefusalEndsInTheFailDialog() throws Exception {
        RegisterModel model = new RegisterModel();
        RegisterModel.IRegisterCallBack callBack = new RegisterModel.IRegisterCallBack() {
            public void goNextActivity() {
                dialogs.add("next");
            }

            public void showGDDialog(int id) {
                dialogs.add("show " + id);
            }

            public void dismissGDDialog(int id) {
                dialogs.add("dismiss " + id);
            }

            public String getImei() {
                return "123456789012345";
            }
        };
        model.doRegister(RuntimeEnvironment.getApplication(), callBack);
        dialogs.clear();
        model.sendMessageToServer("088003590001090930000001", "1234567890", "123456789012345");
        NetworkSetup.await(() -> dialogs.size() == 2);
        // 7 = the progress dialog, 2 = registration failed
        assertEquals("[dismiss 7, show 2]", dialogs.toString());
    }
}
