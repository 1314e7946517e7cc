/*
 * Runs HttpRequests' asynchronous and blocking calls against a local HttpServer that the JVM
 * reaches as its HTTP proxy, so absolute http URLs, including the ApiPaths ones, land there. The
 * handler records the method, URI and body of the last request. It replies "reply <path>", with
 * status 500 when the path ends in /fail. await idles the main looper while it polls, so callbacks
 * posted there are delivered. The last test checks buildSignature against an MD5 computed here.
 */
package dvr.oneed.com.ait_wifi_lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.e.ApiPaths;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cloud server is a local HTTP server reached as the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestsTest {
    private HttpServer server;
    private String lastRequest;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; it is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) body.write(b);
                // Through a proxy the request URI is the full absolute URL, which is why the
                // assertions compare against whole ApiPaths URLs.
                lastRequest = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body;
                // Only the path decides failure, so any URL ending in /fail yields status 500.
                boolean fail = ex.getRequestURI().getPath().endsWith("/fail");
                // The reply names only the path, so responses can be matched without the host.
                byte[] reply = ("reply " + ex.getRequestURI().getPath()).getBytes("UTF-8");
                ex.sendResponseHeaders(fail ? 500 : 200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        // Set after the server starts and cleared in stopServer, so the proxy does not carry over
        // to other tests in the same JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private String await(final String[] out) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and returns null if no callback
        // arrived.
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    private StringCallback into(final String[] out) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The error is stored as text rather than thrown, so await still ends and the
                // failed assertion shows the cause.
                out[0] = "error " + e;
            }

            @Override
            public void onResponse(String response) {
                out[0] = response;
            }
        };
    }

    @Test
    public void getAndPostRequestsReachTheCategoryUrl() throws Exception {
        String[] out = new String[1];
        HttpRequests.getRequest(ReqCategory.DEVICE_QUERY, Collections.singletonMap("uid", "7"), into(out));
        assertEquals("reply /dvr/device/query", await(out));
        // GET puts the parameters in the query string and sends an empty body, hence the trailing
        // space.
        assertEquals("GET " + ApiPaths.deviceQueryUrl() + "?uid=7 ", lastRequest);

        out[0] = null;
        HttpRequests.postRequest(ReqCategory.IM_DEL, Collections.singletonMap("id", "3"), into(out));
        assertEquals("reply /dvr/imFriend/del", await(out));
        // POST sends the parameters as the form body id=3, with no query string.
        assertEquals("POST " + ApiPaths.imFriendDelUrl() + " id=3", lastRequest);
    }

    @Test
    public void blockingRequestsReturnStatusAndContent() throws Exception {
        HttpResult r = HttpRequests.requestSync(new URL(ApiPaths.SERVER + "status"));
        assertEquals(200, r.statusCode);
        assertEquals("reply /dvr/status", r.content);

        // A 500 reply keeps its status code, but its body is replaced by the library's fixed
        // failure message instead of the server's text.
        r = HttpRequests.putJson(ApiPaths.SERVER + "fail", "{\"a\":1}");
        assertEquals(500, r.statusCode);
        assertEquals("网络请求失败", r.content);
        assertEquals("PUT " + ApiPaths.SERVER + "fail {\"a\":1}", lastRequest);

        Map<String, String> form = new HashMap<>();
        form.put("k", "v");
        r = HttpRequests.postForm(ApiPaths.SERVER + "form", form);
        assertEquals("reply /dvr/form", r.content);
        assertEquals("POST " + ApiPaths.SERVER + "form k=v", lastRequest);
        // An empty form returns null instead of a result.
        assertNull(HttpRequests.postForm(ApiPaths.SERVER + "form", new HashMap<String, String>()));

        server.stop(0);
        // With the server stopped the connection fails, and requestSync reports status -1 instead
        // of throwing.
        assertEquals(-1, HttpRequests.requestSync(new URL(ApiPaths.SERVER + "status")).statusCode);
    }

    @Test
    public void buildSignatureEncodesTheJoinedParametersAndSalt() throws Exception {
        // Expected value: the arguments joined with commas, the salt appended last, hashed with
        // MD5 and written as 32 lowercase hex digits; %032x keeps leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("a,b,SIGN_SALT_PLACEHOLDER".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), HttpRequests.buildSignature("a", "b"));
        // A null argument array yields null instead of a hash.
        assertNull(HttpRequests.buildSignature((String[]) null));
    }
}
