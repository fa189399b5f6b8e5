/*
 * Tests ReportClient against a local HTTPS crash report server. Before each test the server starts
 * on a free port and the default SSL socket factory is replaced by one built from the server's own
 * SSL context. The static singleton is cleared so getInstance builds a new client, which is then
 * pointed at the server. Each test sets fields on the server to shape its answers and reads what
 * it received. stop puts the default factory back so other tests use normal HTTPS.
 */
package xcrash.report;

import android.app.Activity;

import com.taldalia.sdk.LuZhuUser;
import com.taldalia.sdk.TaldaLiaSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import sdktest.SdkRule;
import stub.crash.CrashReportServer;
import util.ErrorReporter;
import xcrash.callback.InitCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdktest.SdkRule.await;

@RunWith(RobolectricTestRunner.class)
public class ReportClientTest {
    private final CrashReportServer server = new CrashReportServer();
    /**
     * Collects callback answers in order; init waits on its size, so each init must add exactly
     * one.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private ReportClient client;

    private final InitCallback callback = new InitCallback() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onFailure() {
            answers.add("failure");
        }
    };

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which server.host() then names.
        server.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContextForClients().getSocketFactory());
        Field single = ReportClient.class.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null); // a fresh client, as after a start of the app
        client = ReportClient.getInstance();
        client.setHost(server.host());
    }

    @After
    public void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop();
    }

    /**
     * Takes the total number of answers expected so far, not the count for this call, since
     * answers accumulates across inits within one test.
     */
    private void init(int expectedAnswers) {
        client.init(RuntimeEnvironment.getApplication(), callback);
        await(() -> answers.size() == expectedAnswers);
    }

    @Test
    public void initSetsTheSwitchesFromTheAnswer() {
        // Error reports stay allowed while a 0 switches crash reports off, and the time interval
        // is taken from the answer.
        server.isAllowCrashReport = 0;
        server.timeInterval = 30;
        init(1);
        assertEquals(List.of("success"), answers);
        assertTrue(client.isInitSucceeded() && client.isAllowErrorReport());
        assertFalse(client.isAllowCrashReport());
        assertEquals(30, client.getTimeInterval());
    }

    @Test
    public void initRefusedOrUnreadableReportsFailure() {
        // A refused code, this other code, and a body that is not JSON each make init report
        // failure and leave all switches off.
        server.initCode = 7;
        init(1);
        server.initCode = 8001;
        init(2);
        server.initRawBody = "<html>busy</html>";
        init(3);
        assertEquals(Collections.nCopies(3, "failure"), answers);
        assertFalse(client.isInitSucceeded() || client.isAllowErrorReport() || client.isAllowCrashReport());
    }

    @Test
    public void uploadCrashDeletesTheFileOnlyWhenAccepted() throws Exception {
        File crash = File.createTempFile("crash", ".log");
        server.reportCode = 1;
        client.uploadCrash(RuntimeEnvironment.getApplication(), Collections.singletonMap("stack", "boom"), crash.getPath());
        await(() -> server.crashReports.size() == 1);
        // The pause gives the client time to act on the refused upload, so the check that the file
        // still exists is not made too early.
        Thread.sleep(200);
        assertTrue(crash.exists());
        server.reportCode = 0;
        client.uploadCrash(RuntimeEnvironment.getApplication(), Collections.singletonMap("stack", "boom"), crash.getPath());
        await(() -> !crash.exists());
        // Index 1 is the second upload, the accepted one; the crash map is nested under "crash"
        // next to the package name.
        JSONObject body = new JSONObject(server.crashReports.get(1));
        assertEquals("boom", body.getJSONObject("crash").getString("stack"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getString("package_name"));
    }

    @Test
    public void errorReporterUploadsOnlyWhenInitAllowedIt() throws Exception {
        // Sent before init, while the client has not yet allowed error reports, so only the report
        // sent after init reaches the server.
        ErrorReporter.report("10001");
        init(1);
        ErrorReporter.report("10002");
        await(() -> server.errorReports.size() == 1);
        JSONObject error = new JSONObject(server.errorReports.get(0));
        assertEquals("10002", error.getString("type"));
    }

    @Test
    public void sdkInitPointsTheClientAtTheConfiguredHost() {
        Activity game = SdkRule.gameActivity();
        new LuZhuUser(game);
        await(() -> TaldaLiaSDK.getInstance().records.contains("onResult 1 init success"));
        // After the SDK's own init, the client's host comes from the SDK's configuration rather
        // than from the setHost call in start.
        assertEquals("127.0.0.1:18443", client.host);
    }
}
