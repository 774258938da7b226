/*
 * Plays the controlled device in tests. It opens an OkHttp WebSocket to the BackendStandIn
 * server's WEBSOCKET_PATH, reports its code and safe password, and registers, then queues each
 * incoming message as JSON for next() to pick out by serverType. From a remote_control_req,
 * genRoom asks the server's HTTP endpoint for an RTC room, startUpside joins that room on the
 * EzDeskApi engine and collects pair results, and answer sends the remote_control_resp. The static
 * await drives Robolectric's main looper, so work that the code under test posts there runs while
 * a test waits.
 */
package com.ys7.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblatix.ezdesksdk.EzDeskApi;
import com.oblatix.ezdesksdk.bean.UpsideParam;
import com.oblatix.ezdesksdk.bean.VtmParam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Tests' other device: registered on the stand-in's WebSocket, with its safe password reported. */
public final class SecondDevice extends WebSocketListener {
    /**
     * OkHttp fills this from its reader thread and next() drains it from the test thread, which is
     * why it is a concurrent queue.
     */
    public final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    /**
     * The engine's pair callback writes to this list while tests poll it through await, so it is a
     * concurrent list.
     */
    public final List<Integer> pairResults = new CopyOnWriteArrayList<>();
    /**
     * This stays 0 until startUpside runs, and tearDown uses that to decide whether there is an
     * engine session to stop.
     */
    public long upside;
    public final WebSocket socket;
    public final String code;
    private final BackendStandIn server;

    /** Runs the main looper until done, for at most timeoutMs. */
    public static boolean await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The deadline is fixed once, and the do/while checks done at least once, even when
        // timeoutMs is 0.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            if (done.getAsBoolean()) {
                return true;
            }
            // Running the due main-looper tasks lets posted callbacks advance, and the 10 ms sleep
            // gives socket and HTTP threads time to deliver. An 8000 ms timeout therefore allows
            // at most about 800 rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public SecondDevice(BackendStandIn server, String code, String safePassword) throws InterruptedException {
        this.server = server;
        this.code = code;
        // The socket opens asynchronously, but OkHttp queues sends made before the connection is
        // open, so both messages below go out in order once it opens.
        socket = new OkHttpClient().newWebSocket(
                new Request.Builder().url(server.url() + BackendStandIn.WEBSOCKET_PATH).build(), this);
        JsonObject report = new JsonObject();
        report.addProperty("serverType", "device_report_req");
        report.addProperty("deviceCode", code);
        report.addProperty("safePassword", safePassword);
        socket.send(report.toString());
        socket.send("{\"serverType\":\"register_req\",\"clientCode\":\"" + code + "\"}");
        // The constructor blocks until register_resp arrives, for up to next's 8 s. It fails
        // unless the code is "200", so every constructed device is registered, and its queue holds
        // nothing received before that reply.
        assertEquals("200", next("register_resp").get("code").getAsString());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Each text frame is parsed as a JSON object; a frame that is not an object makes
        // getAsJsonObject throw here.
        received.add(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The next message of that type, skipping others. */
    public JsonObject next(String serverType) throws InterruptedException {
        // A one-slot array lets the lambda hand back the match, because a captured local must be
        // effectively final.
        JsonObject[] found = new JsonObject[1];
        assertTrue(serverType + " not received", await(() -> {
            // This polls until a match is found or the queue is empty. Messages of other types are
            // removed and lost: with [register_resp, remote_control_req] queued,
            // next("remote_control_req") throws away register_resp.
            for (JsonObject m; found[0] == null && (m = received.poll()) != null; ) {
                // Every message is expected to carry a string serverType; without one, get returns
                // null and this line throws.
                if (serverType.equals(m.get("serverType").getAsString())) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        }, 8000));
        return found[0];
    }

    /** Makes the RTC room for a request, as the controlled side does; returns its id. */
    public String genRoom(JsonObject req) throws Exception {
        // The appId, customId and rtcToken of the request are reused as query parameters and the
        // accessToken header, with groupLineId fixed at 2 and an empty JSON object as the body.
        Request gen = new Request.Builder()
                .url(server.url() + "/api/v3/ertc/gen?groupLineId=2&appId=" + req.get("appId").getAsString()
                        + "&customId=" + req.get("customId").getAsString())
                .addHeader("accessToken", req.get("rtcToken").getAsString())
                .post(RequestBody.create(MediaType.parse("application/json"), "{}"))
                .build();
        // The call is synchronous on the test thread, and try-with-resources closes the response.
        // A body lacking data.conferenceInfos.roomId makes the chain below throw.
        try (Response response = new OkHttpClient().newCall(gen).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return body.getAsJsonObject("data").getAsJsonObject("conferenceInfos").get("roomId").getAsString();
        }
    }

    /** The device's side of the engine in the room, with that password, telling its pair results. */
    public UpsideParam upsideParam(String roomId, String password) {
        UpsideParam param = new UpsideParam();
        param.password = password;
        param.vtmInfo = new VtmParam();
        param.vtmInfo.pairId = roomId;
        // Only the pair code is kept; monitors and status are ignored, and tests compare the codes
        // with EzDeskApi.EZDESK_OK.
        param.cb2 = (pairCode, monitors, status) -> pairResults.add(pairCode);
        return param;
    }

    public void startUpside(String roomId, String password) {
        // The handle is kept so tearDown can stop this engine session.
        upside = EzDeskApi.getInstance().startUpside(upsideParam(roomId, password));
    }

    /**
     * remote_control_resp to a request, as the controlled side answers (pairId for an acceptance,
     * with the temporary password it hands out, if any).
     */
    public void answer(JsonObject req, String answerCode, String msg, String pairId, String tempPassword) {
        // customContent is built as an object and sent as a string, so the receiver must parse it
        // a second time, as the tests do with JsonParser.parseString.
        JsonObject content = new JsonObject();
        // deviceCode is the requester's sourceCode and targetCode is this device, so from the
        // controller's view the two are swapped.
        content.addProperty("deviceCode", req.get("sourceCode").getAsString());
        content.addProperty("targetCode", code);
        content.addProperty("hostname", "device-" + code);
        content.addProperty("platform", "Windows");
        // tempPassword and pairId are added only when non-null, so a refusal carries neither.
        if (tempPassword != null) {
            content.addProperty("tempPassword", tempPassword);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("serverType", "remote_control_resp");
        // These six fields are copied unchanged so the controller can match the answer to its
        // request. A field missing from req is sent as JSON null, because Gson's add stores null
        // as JsonNull.
        for (String name : new String[]{"reqId", "sourceCode", "targetCode", "appId", "rtcToken", "customId"}) {
            resp.add(name, req.get(name));
        }
        resp.addProperty("code", answerCode);
        resp.addProperty("msg", msg);
        if (pairId != null) {
            resp.addProperty("pairId", pairId);
        }
        resp.addProperty("customContent", content.toString());
        socket.send(resp.toString());
    }
}
