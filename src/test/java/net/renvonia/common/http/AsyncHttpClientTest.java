package net.renvonia.common.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.renvonia.host.server.FleetServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AsyncHttpClient against the server stand-in: login, session cookie, replies on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    private FleetServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new FleetServer();
        base = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject get(String url) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        AsyncHttpClient.sendRequest(this, url, null, new AbstractAsyncResponseListener() {
            @Override
            protected void onSuccess(JSONObject response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                reply[0] = response;
            }
        });
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(reply[0]);
        return reply[0];
    }

    @Test
    public void loginIssuesSessionThatLaterRequestsCarry() throws Exception {
        get(base + "LoginAction_loginMobile.action?userAccount=dispatcher&password=disp1234");
        assertNotNull(AsyncHttpClient.getCookieJsession());
        JSONObject vehicles = get(base + "StandardLoginAction_getUserVehicleEx.action?toMap=1&type=1");
        assertTrue(vehicles.getJSONArray("vehicles").length() > 0);
    }
}
