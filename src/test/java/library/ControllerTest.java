/*
 * Checks how Controller reports network results to Unity. A local HTTP server on a free port
 * serves a JSON reply, a 500 error, a 404 image and a three-byte file. Each test points a
 * Controller at one path, then waits for the matching ConnectionController message recorded by
 * UnityPlayer and parses its JSON argument.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import velvinix.Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControllerTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port; base reads the actual one once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest", exchange -> {
            byte[] body = "{\"s\":true,\"c\":\"track\",\"a\":\"sync\",\"d\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/gone.png", exchange -> {
            byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.createContext("/file.bin", exchange -> {
            byte[] body = {1, 2, 3};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Messages left by earlier tests would otherwise satisfy awaitUnity.
        UnityPlayer.sentMessages.clear();
        Util.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper so that posted sends run. A
     * message such as ConnectionController.HandleFileDownloadResult({...}) yields the JSON between
     * its first '(' and its final character. The match is removed, so a later wait for the same
     * method needs a new message; removing it during iteration does not throw because the loop is
     * left at once.
     */
    private static JSONObject awaitUnity(String method) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                for (String m : UnityPlayer.sentMessages) {
                    if (m.startsWith("ConnectionController." + method + "(")) {
                        UnityPlayer.sentMessages.remove(m);
                        return new JSONObject(m.substring(m.indexOf('(') + 1, m.length() - 1));
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + method);
    }

    @Test
    public void serverRequestResultsGoToUnityForSuccessAndFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("data", "{\"q\":1}");

        new Controller(base + "/rest", context).sendHttpRequest("game", "load", params, false, "");
        JSONObject ok = awaitUnity("HandleRequestAndResultDataFromAndroid");
        // The success message carries the HTTP code, the action name and the raw body.
        assertEquals(200, ok.getInt("responseCode"));
        assertEquals("load", ok.getString("a"));
        assertTrue(ok.getString("response").contains("\"s\":true"));

        new Controller(base + "/broken", context).sendHttpRequest("game", "load", params, false, "");
        JSONObject failed = awaitUnity("HandleRequestAndResultDataFromAndroid");
        // An HTTP 500 is reported with responseCode -1 and isHttpError true, and the request's
        // data parameter comes back as requestData.
        assertEquals(-1, failed.getInt("responseCode"));
        assertTrue(failed.getBoolean("isHttpError"));
        assertEquals("{\"q\":1}", failed.getString("requestData"));
    }

    @Test
    public void failedImageDownloadSendsTheMetadataBackToUnity() throws Exception {
        new Controller(RuntimeEnvironment.getApplication()).downloadImage(base + "/gone.png", "{\"type\":\"badge\",\"badgeId\":\"b7\"}");

        JSONObject failed = awaitUnity("HandleImageDownloadResult");
        // The metadata's fields come back in the failure message, with no fileName added.
        assertEquals("b7", failed.getString("badgeId"));
        assertTrue(!failed.has("fileName"));
    }

    @Test
    public void downloadedFileIsSavedUnderTheRequestedName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new Controller(context).sendFileDownloadRequest(base + "/file.bin", "{\"fileName\":\"pack1.bin\"}", "assets", "fetch");

        JSONObject done = awaitUnity("HandleFileDownloadResult");
        assertEquals("assets", done.getString("controller"));
        assertEquals("fetch", done.getString("action"));
        // The file is written to the app's files directory under the fileName from the metadata,
        // holding the three bytes served.
        assertEquals(3, Files.readAllBytes(new File(context.getFilesDir(), "pack1.bin").toPath()).length);
    }
}
