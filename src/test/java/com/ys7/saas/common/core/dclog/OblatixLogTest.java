/*
 * Checks that OblatixLog uploads events. The first test saves a MockWebServer address under
 * OblatixLog.KEY_LOG_SERVER before onCreate, then calls setLogServer with another address and logs
 * an INSTANT event. It expects a JSON POST at the saved address carrying the event's three fields,
 * so the saved address is the one used. The second test logs two score answers through
 * DCLogUtil.Score and reads them back from the events the BackendStandIn server collected.
 */
package com.ys7.saas.common.core.dclog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ys7.backend.BackendStandIn;
import com.ys7.backend.SecondDevice;
import com.ys7.saas.common.core.util.DCLogUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.account.ui.AccountTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OblatixLogTest {

    /**
     * JUnit makes a new instance per test, so each test has its own server, and tearDown shuts it
     * down whether or not the test started it.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * These three fields are what the first test expects in the posted body. params is a string
     * holding JSON and must arrive as that same string, not as a nested object.
     */
    static class LoginEvent {
        String systemName = "app_mixun_remote_assistant_event";
        String event = "app_login";
        String params = "{\"success\":false}";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void instantEventIsPostedAsJsonToTheConfiguredServer() throws Exception {
        // One empty response is queued for the one expected POST, before start.
        server.enqueue(new MockResponse());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        SPUtil.init(app);
        // The address is saved before onCreate, with the path /dclog, so the upload path can be
        // checked exactly.
        SPUtil.putString(OblatixLog.KEY_LOG_SERVER, server.url("/dclog").toString());

        OblatixLog.enable(true);
        OblatixLog.onCreate(app, OblatixLog.optionsBuilder().build());
        // This address is set after the saved one, yet the assertions below expect the request at
        // the saved address.
        OblatixLog.setLogServer("http://log.vendor.example");
        OblatixLog.log(new LoginEvent(), LogType.INSTANT);

        // takeRequest gives null after 5 s with no request, so the assertNotNull turns a missing
        // upload into a clear failure.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no event reached the log server", request);
        assertEquals("POST", request.getMethod());
        assertEquals("/dclog", request.getPath());
        // The check uses startsWith so that a charset suffix on the header still passes.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("app_mixun_remote_assistant_event", body.get("systemName").getAsString());
        assertEquals("app_login", body.get("event").getAsString());
        assertEquals("{\"success\":false}", body.get("params").getAsString());
    }

    @Test
    public void scoreCancelAndSuggestionAreSentWithTheirResult() throws Exception {
        BackendStandIn backend = AccountTestSupport.start();
        OblatixLog.enable(true);
        OblatixLog.onCreate(RuntimeEnvironment.getApplication(), OblatixLog.optionsBuilder().build());

        DCLogUtil.Score.logScoreCancel();
        DCLogUtil.Score.logScoreSuggest();
        // This polls for up to 5000 ms while driving the main looper, until exactly two events
        // have arrived.
        assertTrue("the score answers reached no log server",
                SecondDevice.await(() -> backend.dcLogEvents().size() == 2, 5000));
        List<JsonObject> events = backend.dcLogEvents();
        assertEquals("app_score_event", events.get(0).get("systemName").getAsString());
        // The events are checked in logging order: the cancel answer carries result 3 and the
        // suggestion carries 2.
        assertEquals(3, events.get(0).get("result").getAsInt());
        assertEquals(2, events.get(1).get("result").getAsInt());
        // This is reached only if every assertion passed.
        backend.shutdown();
    }
}
