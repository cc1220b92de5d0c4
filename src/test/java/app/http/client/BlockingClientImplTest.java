/*
 * Checks against a real local HTTP server that every post and put overload of BlockingClientImpl
 * sends its matching HTTP method, with and without headers and body. The server echoes the method
 * as a JSON string, which the Gson converter turns into the String being compared. One dispatcher
 * thread and direct delivery keep every response off the main looper.
 */
package app.http.client;

import static org.junit.Assert.assertEquals;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BlockingClientImplTest {

    @Test
    public void postAndPutSendTheMethodTheyAreNamedFor() throws Exception {
        // The server answers every request with its method as a JSON string.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is drained before answering so the client can finish sending it.
            exchange.getRequestBody().readAllBytes();
            byte[] body = ("\"" + exchange.getRequestMethod() + "\"").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                new ExecutorDelivery(Runnable::run));
        queue.start();
        BlockingClientImpl client = new BlockingClientImpl(new GsonConverter(new Gson()), queue, 10000);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Map<String, String> headers = Collections.singletonMap("X-Client", "test");
        try {
            assertEquals("POST", client.post(url, headers, String.class));
            assertEquals("POST", client.post(url, String.class));
            assertEquals("POST", client.post(url, headers, "data", String.class));
            assertEquals("POST", client.post(url, "data", String.class));
            assertEquals("PUT", client.put(url, headers, String.class));
            assertEquals("PUT", client.put(url, String.class));
            assertEquals("PUT", client.put(url, headers, "data", String.class));
            assertEquals("PUT", client.put(url, "data", String.class));
        } finally {
            // The finally block frees the dispatcher thread and the port even when an assertion
            // fails.
            queue.stop();
            server.stop(0);
        }
    }
}
