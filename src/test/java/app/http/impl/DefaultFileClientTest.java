/*
 * Runs DefaultFileClient against a local HTTP server with a single-thread executor, so every
 * transfer runs on one background thread. The test can wait for that thread by queueing an empty
 * task behind the transfers. Recorder listeners capture each outcome and can pause or cancel from
 * inside a progress callback, which interrupts the transfer at a known point. The tests check that
 * a resume meeting a server error fails and leaves no file. They also check that cancelling
 * mid-upload reports an error and that cancelling a finished upload returns true.
 */
package app.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.http.HttpException;
import app.http.ProgressListener;
import app.http.TaskControl;
import app.http.client.GsonConverter;
import app.request.Cancelable;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultFileClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private HttpServer server;
    private String base;
    private DefaultFileClient client;

    /** Records what a transfer reports, and runs pause at the given progress call. */
    private static class Recorder<T> implements ProgressListener<T> {
        /**
         * Counting starts at 1, so a pauseAt of 0 never triggers pause.
         */
        final int pauseAt;
        Runnable pause;
        int progressCalls;
        /**
         * These are volatile because the transfer thread writes them and the test thread reads
         * them.
         */
        volatile T success;
        volatile HttpException error;

        Recorder(int pauseAt) {
            this.pauseAt = pauseAt;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long progress, long total) {
            if (++progressCalls == pauseAt) {
                pause.run();
            }
        }

        @Override
        public void onSuccess(T result) {
            success = result;
        }

        @Override
        public void onError(HttpException e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A download from byte 0 gets the whole 4096 bytes; a resumed one gets a server error.
        server.createContext("/file", exchange -> {
            if ("bytes=0-".equals(exchange.getRequestHeaders().getFirst("Range"))) {
                exchange.sendResponseHeaders(200, 4096);
                exchange.getResponseBody().write(new byte[4096]);
            } else {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.createContext("/upload", exchange -> {
            // Reading the upload body fully lets the client's write complete before the reply
            // arrives.
            exchange.getRequestBody().readAllBytes();
            byte[] body = "\"ok\"".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new DefaultFileClient(folder.newFolder(), executor, new GsonConverter(new Gson()), null);
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts any task still running, so a failed test does not leave the
        // thread busy.
        executor.shutdownNow();
        server.stop(0);
    }

    private void awaitTasks() throws Exception {
        // A single thread runs tasks in submit order, so once this empty task finishes, everything
        // queued before it has finished.
        executor.submit(() -> { }).get();
    }

    @Test
    public void aPausedDownloadResumedIntoAServerErrorFails() throws Exception {
        File target = new File(folder.getRoot(), "target");
        Recorder<File> listener = new Recorder<File>(1);
        TaskControl control = client.download(base + "/file", target, listener);
        // pause can only be bound after the control exists, and it must be bound before start so
        // the first progress call finds it.
        listener.pause = control::pause;
        control.start();
        awaitTasks();
        control.resume();
        awaitTasks();
        assertNull(listener.success);
        assertNotNull(listener.error);
        // A failed download must not leave a partial target file behind.
        assertFalse(target.exists());
    }

    @Test
    public void anUploadStoppedMidFileFailsAndStoppingAFinishedOneIsQuiet() throws Exception {
        File file = folder.newFile("upload");
        Files.write(file.toPath(), new byte[4096]);
        // A pauseAt of 0 never fires, so this upload runs to completion.
        Recorder<String> finished = new Recorder<String>(0);
        Cancelable done = client.upload(base + "/upload", "file", file, String.class, finished);
        awaitTasks();
        assertEquals("ok", finished.success);
        // cancel on an upload that has already finished must still return true.
        assertTrue(done.cancel());

        // The third progress call follows the first 1024 file bytes.
        Recorder<String> stopped = new Recorder<String>(3);
        CountDownLatch hold = new CountDownLatch(1);
        // Blocking the only executor thread keeps the next upload queued until its pause is bound.
        // Otherwise its progress calls could run before stopped.pause is set.
        executor.submit(() -> { hold.await(); return null; });
        Cancelable upload = client.upload(base + "/upload", "file", file, String.class, stopped);
        stopped.pause = upload::cancel;
        hold.countDown();
        awaitTasks();
        assertNull(stopped.success);
        assertNotNull(stopped.error);
    }
}
