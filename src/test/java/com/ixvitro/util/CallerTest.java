/*
 * Tests Caller, the HTTP helper, on three points. ConventStrToJson decides whether to accept a
 * reply and drops the cache entry of a rejected one. An error page from the server leaves the
 * cached copy as the answer. A POST over Wi-Fi reaches a local server directly even when a mobile
 * APN proxy is set. Each test installs its own CacheInterface and context through
 * Caller.setRequestCache and clears both at the end, because that setting is static.
 */
package com.ixvitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ixvitro.jobs.DeviceProvider;
import com.sun.net.httpserver.HttpServer;
import com.torvira.comm.cache.CacheInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CallerTest {

    @Test
    public void conventStrToJsonChecksCodeThenResult() {
        // Records every key whose cache entry Caller deletes; reads always miss.
        final List<String> deleted = new ArrayList<String>();
        Caller.setRequestCache(new CacheInterface() {
            public String getRequestCache(String key, boolean allowExpired) { return null; }
            public void setRequestCahce(String key, String data) { }
            public void deleteCahce(String key) { deleted.add(key); }
        }, null);

        // With the last argument false only parsing counts, so code 0 passes and plain text fails.
        assertNotNull(Caller.ConventStrToJson("{\"code\":0}", "k0", false));
        assertNull(Caller.ConventStrToJson("not json", "k0", false));
        // With checking on, a code of 1 passes even as a padded string, and any other code fails
        // even when result is 1. Without a code, result must be 1, and a reply with neither field
        // fails.
        assertNotNull(Caller.ConventStrToJson("{\"code\":\" 1\"}", "k1", true));
        assertNull(Caller.ConventStrToJson("{\"code\":2,\"result\":1}", "k2", true));
        assertNotNull(Caller.ConventStrToJson("{\"result\":\"1\"}", "k3", true));
        assertNull(Caller.ConventStrToJson("{\"result\":0}", "k4", true));
        assertNull(Caller.ConventStrToJson("{\"msg\":\"\"}", "k5", true));
        // Only k2 and k4, rejected for a wrong code or result, lose their entry. Text that won't
        // parse and a reply with neither field delete nothing.
        assertEquals("[k2, k4]", deleted.toString());
        Caller.setRequestCache(null, null);
    }

    /** A server on this machine answering every request with this status and body. */
    private static HttpServer server(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // The request body is taken in before the reply, so a POST's upload ends before the
            // response starts.
            ex.getRequestBody().readAllBytes();
            // The exact body length gives the reply a fixed Content-Length.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void aServerErrorPageKeepsTheCachedCopy() throws Exception {
        final Map<String, String> cache = new HashMap<String, String>();
        cache.put("k", "{\"code\":1}");
        Caller.setRequestCache(new CacheInterface() {
            // Hands back the stored copy only when expired entries are allowed, so the expected
            // answer can only come from the fallback path.
            public String getRequestCache(String key, boolean allowExpired) { return allowExpired ? cache.get(key) : null; }
            public void setRequestCahce(String key, String data) { cache.put(key, data); }
            public void deleteCahce(String key) { cache.remove(key); }
        }, RuntimeEnvironment.getApplication());
        HttpServer server = server(500, "<html>Internal Server Error</html>");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // Both GET and POST return the cached reply on a 500 HTML page, and the page doesn't
            // overwrite the entry.
            assertEquals("{\"code\":1}", Caller.doGet(url, "k", null, true));
            assertEquals("{\"code\":1}", Caller.doPost(url, null, "k", null, true));
            assertEquals("{\"code\":1}", cache.get("k"));
        } finally {
            server.stop(0);
            Caller.setRequestCache(null, null);
        }
    }

    @Test
    public void aPostOverWifiLeavesOutTheMobileApnProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates DeviceProvider under the telephony authority; add then stores a preferred APN
        // with a proxy and a port.
        Robolectric.buildContentProvider(DeviceProvider.class).create("telephony");
        Uri apn = DeviceProvider.add(Uri.parse("content://telephony/carriers/preferapn"), "proxy", "10.0.0.172", "port", "80");
        // The active network is connected Wi-Fi. Getting the local server's direct reply shows the
        // APN proxy was left out.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        Caller.setRequestCache(null, app);
        HttpServer server = server(200, "{\"code\":1}");
        try {
            assertEquals("{\"code\":1}", Caller.doPost("http://127.0.0.1:" + server.getAddress().getPort() + "/",
                    null, "k", null, false));
        } finally {
            server.stop(0);
            // Removes the APN row so the proxy doesn't carry over into other tests.
            new DeviceProvider().delete(apn, null, null);
            Caller.setRequestCache(null, null);
        }
    }
}
