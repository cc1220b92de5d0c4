/*
 * Runs a JDK HttpServer on a free loopback port for each test, where /ok answers 200 with the JSON
 * in OK and any other path answers 500. Each test makes three rounds of a failing POST and a
 * failing GET, each expected to throw IOException, and then needs a GET to /ok to return its body.
 */
package com.ixtevel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Failed requests give their pooled connection back, so the next request still gets one. */
@RunWith(RobolectricTestRunner.class)
public class PooledClientTest {

    private static final String OK = "{\"code\":1}";

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base below; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the whole request body before replying, so a POST body is not left unread on
            // the connection.
            exchange.getRequestBody().readAllBytes();
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = (ok ? OK : "server error").getBytes(StandardCharsets.UTF_8);
            // Giving the exact body length as the content length tells the client where the
            // response ends without closing the connection.
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void lssHttpClientKeepsWorkingAfterFailedRequests() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertThrows(IOException.class, () -> LssHttpClient.post("t", base + "/fail", null));
            assertThrows(IOException.class, () -> LssHttpClient.get(true, "t", base + "/fail", null));
        }
        // LssHttpClient.get returns its result in the form createJson builds, so the expected
        // value is built the same way from the raw body.
        assertEquals(LssHttpClient.createJson("t", OK), LssHttpClient.get(true, "t", base + "/ok", null));
    }

    @Test
    public void httpClientHelperKeepsWorkingAfterFailedRequests() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertThrows(IOException.class, () -> HttpClientHelper.post(null, base + "/fail", null));
            assertThrows(IOException.class, () -> HttpClientHelper.get(true, null, base + "/fail", null));
        }
        assertEquals(OK, HttpClientHelper.get(true, null, base + "/ok", null));
    }
}
