/*
 * Tests how HTTPService reports failed requests to a listener. The listener is registered under id
 * 46 and appends to events in arrival order: decoded bodies of finished requests, exceptions and
 * timeout messages. setUp prepares the data tree, a Wi-Fi network and StubServer before
 * registering; tearDown frees the service and stops the server. post submits an upload and waits
 * until exactly one new event has arrived.
 */
package com.autonavi.xmgd.networkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import stubserver.StubServer;

/** HTTPService's error path: a request no server answers reaches the listener as an exception. */
@RunWith(RobolectricTestRunner.class)
public class HTTPServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept per test instance, so events.get(0) is the first event of the current test.
     */
    private final ArrayList<Object> events = new ArrayList<Object>();
    /**
     * Byte progress and cancellation are ignored, so only outcomes are recorded.
     */
    private final HTTPService.IHttpListener listener = new HTTPService.IHttpListener() {
        public void onHttpRequestByteReceived(int bytes, int requestId, int listenerId) {
        }

        public void onHttpRequestFinish(byte[] aStream, int length, int requestId, int listenerId) {
            // Only the first length bytes are decoded, as GBK.
            events.add(new String(aStream, 0, length, java.nio.charset.Charset.forName("GBK")));
        }

        public void onHttpException(Exception e, int requestId, int listenerId) {
            events.add(e);
        }

        public void onHttpTimeOut(String error, int requestId, int listenerId) {
            events.add(error);
        }

        public void onHttpTaskCanceled(byte[] aStream, int length, int requestId, int listenerId) {
        }
    };

    @Before
    public void setUp() throws Exception {
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        NetworkSetup.connectWifi();
        StubServer.start(8080);
        // The same id is passed to each submit call, so replies reach this listener.
        HTTPService.getService().registerListener(listener, 46);
    }

    @After
    public void tearDown() {
        HTTPService.getService().freeService();
        StubServer.stop();
    }

    private void post(String url, String body) throws Exception {
        // Taken before submitting, so a reply that arrives quickly is still counted.
        final int count = events.size() + 1;
        assertTrue(HTTPService.getService().submitUploadRequest(url, body.getBytes(), new int[1], 46, 10));
        NetworkSetup.await(() -> events.size() == count);
    }

    /**
     * Builds the XML account request body from the activity code, user name and password; the
     * other fields are fixed.
     */
    private static String account(String activity, String name, String pwd) {
        return "<?xml version='1.0' encoding='GBK' standalone='yes' ?><opg><activitycode>" + activity
                + "</activitycode><processtime>20260101120000</processtime><actioncode>0</actioncode><svccont><info>"
                + "<udid>123456789012345</udid><username>" + name + "</username><pwd>" + pwd + "</pwd>"
                + "<syscode>3076</syscode></info></svccont></opg>";
    }

    @Test
    public void aPathNoServerAnswersIsAnException() throws Exception {
        post("http://service.example:8080/navisoftware/none.do", account("0002", "", ""));
        // The first event is a FileNotFoundException, not a body string or a timeout message.
        assertEquals(FileNotFoundException.class, events.get(0).getClass());
    }

    @Test
    public void aReplyCutOffMidwayIsAnExceptionNotAResult() throws Exception {
        // Port 0 takes any free port, with a backlog of 1, on the loopback address.
        final java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try (java.net.Socket s = server.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    // Reads request lines until the empty line that ends the headers, then
                    // replies.
                    while (in.readLine().length() > 0) {
                    }
                    // The chunk header 20 announces 32 bytes, but only 30 follow before the socket
                    // closes at the end of the try block, so the body is cut off midway.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "20\r\n<?xml version='1.0'?><og><poi>").getBytes());
                    s.getOutputStream().flush();
                } catch (Exception e) {
                }
            }
        }.start();
        assertTrue(HTTPService.getService().submitDownloadRequest("http://127.0.0.1:" + server.getLocalPort() + "/",
                new int[1], 46, 10));
        // Waits for the first event, then sleeps 300 ms and idles once more to catch any late
        // second event.
        NetworkSetup.await(() -> events.size() > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        // Exactly one event, and it is an exception, not a finished body.
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof Exception);
    }
}
