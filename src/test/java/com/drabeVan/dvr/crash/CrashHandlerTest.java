/*
 * Checks that the default uncaught-exception handler, which must be the CrashHandler instance,
 * writes a crash report into the app's crashlog folder and uploads it. The upload goes through a
 * local HttpServer set as the HTTP proxy. The server rejects the first request and accepts later
 * ones, so the report must survive the first attempt and disappear after uploadPendingCrashes
 * retries it. The proxy properties are cleared and the server stopped in the finally block.
 */
package com.drabeVan.dvr.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drabeVan.dvr.constant.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * The server's thread writes requests and the test thread reads them, hence the thread-safe
     * list. Each entry is the request URI, a newline, then the body.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** DvrApp installs the handler; a crash writes its report, which is uploaded: 500 keeps it, 200 deletes it. */
    @Test
    public void crashReportIsWrittenAndUploaded() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);
        File dir = new File(Constant.BASE_DIR + "/crashlog");
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();

        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            requests.add(exchange.getRequestURI() + "\n" + body.toString("UTF-8"));
            // Only the first request gets 500. Passing -1 as the length sends no response body.
            exchange.sendResponseHeaders(requests.size() == 1 ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        // Through the proxy, a plain HTTP request to any host reaches this server, and the request
        // URI carries the absolute target URL that the check below compares.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // handleException is not public, so reflection calls it directly instead of crashing a
            // thread.
            Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
            handle.setAccessible(true);
            handle.invoke(handler, new IllegalStateException("boom", new RuntimeException("root")));

            File[] reports = dir.listFiles();
            assertEquals(1, reports.length);
            File report = reports[0];
            // The pattern allows digits, dashes and underscores between "crash_" and the
            // ".debug.cr" suffix.
            assertTrue(report.getName().matches("crash_[-_0-9]+\\.debug\\.cr"));
            String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            // The report is in properties form, where a colon is escaped with a backslash, hence
            // the "\\:" in the expected text.
            assertTrue(text.contains("STACK_TRACE=java.lang.IllegalStateException\\: boom"));

            // The upload is polled for, up to about 10 s, rather than assumed finished when
            // handleException returns.
            waitFor(() -> requests.size() == 1);
            assertTrue(requests.get(0).startsWith("http://logs.example:8080/dvr/AndroidLogsUpload\n"));
            assertTrue(requests.get(0).contains("filename=\"" + report.getName() + "\""));
            assertTrue(requests.get(0).contains("java.lang.RuntimeException\\: root"));
            // The pause gives a wrongful delete after the 500 reply time to happen, and the report
            // must still be there afterwards.
            Thread.sleep(500);
            assertTrue(report.exists());

            ((CrashHandler) handler).uploadPendingCrashes();
            // The retry is answered with 200, after which the report must be deleted, with exactly
            // two requests having reached the server.
            waitFor(() -> !report.exists());
            assertEquals(2, requests.size());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    /**
     * Checks every 100 ms, up to 100 times or about 10 s, and then fails if the condition still
     * does not hold.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
