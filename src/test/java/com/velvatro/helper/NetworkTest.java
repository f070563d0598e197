/*
 * Tests the network probes and the engine's HTTP and WebSocket wrappers against local OkHttp
 * MockWebServer instances. Line and CDN calls answer from background threads, so tests wait with
 * awaitScripts. Between rounds they clear the shared Cocos2dxJavascriptJavaBridge.scripts list so
 * that one round's answer is not read in the next. Unreachable hosts come from a port that was
 * bound and released. The HTTPS line test swaps the global default SSL socket factory to trust a
 * locally generated certificate and restores it in finally.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.cocos.helper.RGAndroidCocosHelper;
import com.velvatro.AppTestBase;

import org.cocos2dx.lib.Cocos2dxHttpURLConnection;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxWebsocket;
import org.cocos2dx.lib.HttpURLConnection;
import org.cocos2dx.lib.ShadowCocos2dxWebsocket;
import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;

public class NetworkTest extends AppTestBase {
    /**
     * Binding port 0 yields a free ephemeral port; closing the socket right away leaves nothing
     * listening there, so connections to it are refused.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Each server starts with exactly one queued response of the given code; the false argument
     * turns off tunnel-proxy mode.
     */
    private static MockWebServer https(HandshakeCertificates certificates, int code) throws IOException {
        MockWebServer server = new MockWebServer();
        server.useHttps(certificates.sslSocketFactory(), false);
        server.enqueue(new MockResponse().setResponseCode(code));
        server.start();
        return server;
    }

    /**
     * Host and port with no scheme, the form in which the line and CDN callbacks name a host.
     */
    private static String host(MockWebServer server) {
        return "localhost:" + server.getPort();
    }

    /**
     * Exact callback script; the line test compares whole strings, so any change in quoting fails
     * it.
     */
    private static String lineCallback(String host) {
        return "window.AppNativeJSCallback.js_findBestConnectIpCallback(\"android\",\"" + host + "\");";
    }

    /** Runs a bridge call the way the engine does: from its own thread. */
    private static void fromGameThread(Runnable call) throws InterruptedException {
        // join returns once the call itself returns, so calls made one after another start in
        // order.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    /** Runs a line test and waits for the thread of each line, so that none answers into the next round. */
    private static void lineTest(String hosts) throws InterruptedException {
        // Threads alive before the call are noted so only new ones are joined; the filter keeps
        // default Thread-N names, and each join waits at most 5 seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RGAndroidCocosHelper.GetFastLineHost(hosts);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }

    @Test
    public void lineTestSendsTheFirstHostThatAnswersOrTheFallbacks() throws Exception {
        // One locally generated localhost certificate serves both HTTPS servers, and the client
        // factory below trusts just that certificate.
        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(localhost).build();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory is global to HttpsURLConnection, so it is restored in finally.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
        try (MockWebServer failing = https(serverCerts, 503); MockWebServer good = https(serverCerts, 200)) {
            lineTest("[\"" + host(failing) + "\",\"https://" + host(good) + "\"]");
            assertEquals(lineCallback(host(good)), awaitScripts("js_findBestConnectIpCallback").get(0));
            assertEquals("/appServerListServlet", good.takeRequest().getPath());
            Cocos2dxJavascriptJavaBridge.scripts.clear();
            // The second round needs another queued response, since each server was started with
            // one.
            good.enqueue(new MockResponse());
            lineTest("[\"" + host(good) + "\"]");
            assertEquals(lineCallback(host(good)), awaitScripts("js_findBestConnectIpCallback").get(0));
        }
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        try (MockWebServer a = https(serverCerts, 500); MockWebServer b = https(serverCerts, 404)) {
            // When no host answers 200 (here 500 and 404), the first host of the list is sent.
            lineTest("[\"" + host(a) + "\",\"" + host(b) + "\"]");
            assertEquals(lineCallback(host(a)), awaitScripts("js_findBestConnectIpCallback").get(0));
            Cocos2dxJavascriptJavaBridge.scripts.clear();
            // Input that is not JSON answers with the host sent in the previous round.
            lineTest("not json");
            assertEquals(lineCallback(host(a)), awaitScripts("js_findBestConnectIpCallback").get(0));
            Cocos2dxJavascriptJavaBridge.scripts.clear();
            String offline = "localhost:" + closedPort();
            // A refused connection to a lone host still sends that host.
            lineTest("[\"" + offline + "\"]");
            assertEquals(lineCallback(offline), awaitScripts("js_findBestConnectIpCallback").get(0));
            Cocos2dxJavascriptJavaBridge.scripts.clear();
            // An empty list sends nothing; the short sleep gives a late callback time to arrive
            // before the check.
            lineTest("[]");
            Thread.sleep(100);
            assertTrue(scriptsStartingWith("js_findBestConnectIpCallback").isEmpty());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        }
    }

    @Test
    public void cdnBenchmarkSendsTheFastestHostAndIgnoresACallWhileRunning() throws Exception {
        try (MockWebServer slow = new MockWebServer(); MockWebServer fast = new MockWebServer();
             MockWebServer missing = new MockWebServer()) {
            // Each body is 64 KiB of zeros; the slow server throttles it to 16 KiB per 100 ms,
            // about 400 ms in all.
            Buffer body = new Buffer().write(new byte[64 * 1024]);
            slow.enqueue(new MockResponse().setBody(body.clone()).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS));
            fast.enqueue(new MockResponse().setBody(body.clone()));
            missing.enqueue(new MockResponse().setResponseCode(404).setBody(body.clone()));
            // A 404 and the slow host come before a closed port and the fast host, so the answer
            // must come from timing, not list position.
            String hosts = "[\"" + host(missing) + "\",\"" + host(slow) + "\",\"localhost:" + closedPort() + "\",\"" + host(fast) + "\"]";
            fromGameThread(() -> RGAndroidCocosHelper.GetFastCDNAsync("http://", hosts, "/probe.bin"));
            // A second call while the first is still running is ignored: slow gets one request and
            // only one callback is sent.
            fromGameThread(() -> RGAndroidCocosHelper.GetFastCDNAsync("http://", "[\"" + host(slow) + "\"]", "/other.bin"));
            assertEquals("window.AppNativeJSCallback.js_findBestCDNCallback(\"android\",\"" + host(fast) + "\");",
                    awaitScripts("js_findBestCDNCallback").get(0));
            assertEquals("/probe.bin", fast.takeRequest().getPath());
            assertEquals(1, slow.getRequestCount());
            assertEquals(1, awaitScripts("js_findBestCDNCallback").size());

            Cocos2dxJavascriptJavaBridge.scripts.clear();
            // A lone 404 host is still sent, so a single-host list is answered with that host
            // whatever its status.
            missing.enqueue(new MockResponse().setResponseCode(404));
            fromGameThread(() -> RGAndroidCocosHelper.GetFastCDNAsync("http://", "[\"" + host(missing) + "\"]", "/probe.bin"));
            assertEquals("window.AppNativeJSCallback.js_findBestCDNCallback(\"android\",\"" + host(missing) + "\");",
                    awaitScripts("js_findBestCDNCallback").get(0));
        }
    }

    @Test
    public void netCheckReportsTypeDnsAndHttp() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(204));
            String url = server.url("/ping").toString();
            // The report is URL-encoded inside js_ReportNetLog; decoded, it gives the network
            // type, DNS for localhost and the 204 status of the given URL.
            RGAndroidCocosHelper.startNetCheck(url);
            String script = awaitScripts("js_ReportNetLog").get(0);
            String log = Uri.decode(script.substring(script.indexOf("(\"") + 2, script.lastIndexOf("\")")));
            assertTrue(log, log.startsWith("network: "));
            assertTrue(log, log.contains("dns localhost: "));
            assertTrue(log, log.contains("http " + url + ": 204"));
        }
    }

    @Test
    public void engineHttpRequestsSendHeadersBodiesAndTimeouts() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Four queued responses for the four requests below: a 201 with custom status text and
            // a header, two plain bodies, and one whose headers arrive after a 1 second delay.
            server.enqueue(new MockResponse().setResponseCode(201).setStatus("HTTP/1.1 201 Made").addHeader("X-Id", "9").setBody("ok"));
            server.enqueue(new MockResponse().setBody("gone"));
            server.enqueue(new MockResponse().setBody("gone"));
            server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
            HttpURLConnection post = Cocos2dxHttpURLConnection.createHttpURLConnection(server.url("/save").toString());
            post.setRequestProperty("Content-Type", "application/json");
            post.setRequestProperty("X-Token", "t1");
            post.setRequestBody("{\"a\":1}".getBytes());
            assertEquals("ok", new String(Cocos2dxHttpURLConnection.sendRequest(post, "POST", "xhr")));
            // Code, message and headers are read from the finished request; getResponseHeaders
            // maps each name to a list, printed as [9].
            assertEquals(201, post.getResponseCode());
            assertEquals("Made", post.getResponseMessage());
            assertEquals("9", post.getResponseHeaderByKey("X-Id"));
            assertEquals("[9]", post.getResponseHeaders().get("X-Id").toString());
            post.disconnect();
            // After disconnect the response code reads 0.
            assertEquals(0, post.getResponseCode());
            RecordedRequest saved = server.takeRequest();
            assertEquals("POST", saved.getMethod());
            assertEquals("t1", saved.getHeader("X-Token"));
            assertEquals("{\"a\":1}", saved.getBody().readUtf8());

            HttpURLConnection plain = Cocos2dxHttpURLConnection.createHttpURLConnection(server.url("/note").toString());
            // A body is sent even without a Content-Type header.
            plain.setRequestBody("hi".getBytes());
            Cocos2dxHttpURLConnection.sendRequest(plain, "POST", "xhr");
            assertEquals("hi", server.takeRequest().getBody().readUtf8());

            HttpURLConnection delete = Cocos2dxHttpURLConnection.createHttpURLConnection(server.url("/item").toString());
            // DELETE sends no body even when one is set, so the server records 0 bytes.
            delete.setRequestBody("ignored".getBytes());
            Cocos2dxHttpURLConnection.sendRequest(delete, "DELETE", "xhr");
            assertEquals(0, server.takeRequest().getBodySize());

            HttpURLConnection slow = Cocos2dxHttpURLConnection.createHttpURLConnection(server.url("/slow").toString());
            // A 100 ms read timeout against a 1 second header delay must throw
            // SocketTimeoutException.
            slow.setConnectTimeout(1000);
            slow.setReadTimeout(100);
            try {
                Cocos2dxHttpURLConnection.sendRequest(slow, "GET", "xhr");
                fail("read timeout");
            } catch (java.net.SocketTimeoutException expected) {
            }
        }
        // A refused connection surfaces from sendRequest as an IOException.
        HttpURLConnection closed = Cocos2dxHttpURLConnection.createHttpURLConnection("http://localhost:" + closedPort() + "/");
        try {
            Cocos2dxHttpURLConnection.sendRequest(closed, "GET", "xhr");
            fail("closed port");
        } catch (IOException expected) {
        }
    }

    @Test
    public void websocketReportsOpenMessagesCloseAndFailure() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        try (MockWebServer server = new MockWebServer()) {
            // On open, the server sends one text frame and binary frames of 10, 100 and 50 bytes;
            // it queues text it receives for the test and returns any close it is sent.
            server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket socket, Response response) {
                    socket.send("hello");
                    socket.send(ByteString.of(new byte[10]));
                    socket.send(ByteString.of(new byte[100]));
                    socket.send(ByteString.of(new byte[50]));
                }

                @Override
                public void onMessage(WebSocket socket, String text) {
                    received.add(text);
                }

                @Override
                public void onClosing(WebSocket socket, int code, String reason) {
                    socket.close(code, reason);
                }
            }));
            // Replacing http with ws gives the WebSocket URL; ShadowCocos2dxWebsocket.callbacks
            // then holds one string per event.
            Cocos2dxWebsocket ws = Cocos2dxWebsocket.Create(1, server.url("/ws").toString().replace("http", "ws"), true);
            List<String> callbacks = ShadowCocos2dxWebsocket.callbacks;
            // Polls up to 5 seconds (500 × 10 ms) for the open plus four messages.
            for (int i = 0; i < 500 && callbacks.size() < 5; i++) {
                Thread.sleep(10);
            }
            // The open callback carries id 1, a number and the peer address 127.0.0.1.
            assertTrue(callbacks.get(0), callbacks.get(0).matches("open 1 \\d+ 127\\.0\\.0\\.1"));
            assertEquals(java.util.Arrays.asList("message 1 hello", "binary 1 10", "binary 1 100", "binary 1 50"),
                    callbacks.subList(1, 5));
            // The 100-byte buffer is reused for the 50-byte frame, while the 10-byte one is
            // replaced because 100 bytes do not fit.
            List<ByteBuffer> buffers = ShadowCocos2dxWebsocket.buffers;
            assertEquals(10, buffers.get(0).capacity());
            assertNotSame(buffers.get(0), buffers.get(1));
            assertEquals(100, buffers.get(1).capacity());
            assertSame(buffers.get(1), buffers.get(2));

            // A sent text reaches the server, and the send queue drains to 0 before the socket is
            // closed.
            ws.send("ping");
            assertEquals("ping", received.poll(5, TimeUnit.SECONDS));
            for (int i = 0; i < 500 && ws.queueSize() > 0; i++) {
                Thread.sleep(10);
            }
            assertEquals(0, ws.queueSize());
            // Closing with 1000 and bye ends with a closed callback carrying the same code and
            // reason.
            ws.close(1000, "bye");
            for (int i = 0; i < 500 && !callbacks.get(callbacks.size() - 1).startsWith("closed"); i++) {
                Thread.sleep(10);
            }
            assertEquals("closed 1 1000 bye", callbacks.get(callbacks.size() - 1));
        }
        // Id 2 pointed at a refused port ends in a failure callback naming the connection error.
        Cocos2dxWebsocket.Create(2, "ws://localhost:" + closedPort() + "/", false);
        for (int i = 0; i < 500 && !ShadowCocos2dxWebsocket.callbacks.get(ShadowCocos2dxWebsocket.callbacks.size() - 1).startsWith("failure"); i++) {
            Thread.sleep(10);
        }
        String failure = ShadowCocos2dxWebsocket.callbacks.get(ShadowCocos2dxWebsocket.callbacks.size() - 1);
        assertTrue(failure, failure.startsWith("failure 2 Failed to connect to localhost"));
    }
}
