/*
 * Base class for tests that call SPGameSdk directly and act as its listeners. Each callback the
 * game would get becomes a string in events, which tests wait on with awaitEvent or count.
 * saveServerState copies the shared server's init config before each test. restoreState writes
 * that config back, puts back the server URL if serverGone changed it, clears the social login
 * system properties and signs out of Facebook and Google. type, click and toast fill in screens,
 * press views and read toasts on the main looper.
 */
package sdktest;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.AccountServer;
import token.TokenLogic;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the SDK tests that drive SPGameSdk directly: records what reaches the game's listeners
 * and puts back the server's init config, the server url and the stand-ins' state after a test.
 */
public abstract class SdkTest implements ISPGameListener, ILoginListener {
    /**
     * Listener callbacks may arrive from other threads while awaits read the list, hence a
     * copy-on-write list.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected final AccountServer server = SdkRule.server();
    protected final TokenLogic tokens = SPGameSdk.GAME_SDK.getTokenLogic();
    private JsonObject savedConfig;
    private String savedUrl;

    @Before
    public void saveServerState() {
        // A deep copy, so changes a test makes to the live config do not alter the saved one.
        savedConfig = server.initConfig().deepCopy();
    }

    @After
    public void restoreState() {
        // Only keys present before the test are written back; a key a test added stays in the
        // config.
        for (Map.Entry<String, com.google.gson.JsonElement> e : savedConfig.entrySet()) {
            server.initConfig().add(e.getKey(), e.getValue());
        }
        // savedUrl is set only by serverGone, so otherwise the URL is left as it is.
        if (savedUrl != null) {
            ConfigManager.CONFIG_MANAGER.getSdkParam().server_url = savedUrl;
        }
        System.clearProperty("stub.facebook.account");
        System.clearProperty("stub.google.account");
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.signOut();
    }

    /** A fresh game activity with the SDK initialised against the server stand-in. */
    protected Activity initGame() {
        Activity game = SdkRule.gameActivity();
        SPGameSdk.GAME_SDK.init(game, 0, this);
        // init reports through this object's successInit, which adds the event this waits for.
        SdkRule.await(() -> events.contains("successInit"));
        return game;
    }

    protected LoginActivity openLogin(Activity game) {
        SPGameSdk.GAME_SDK.login(game, this);
        return SdkRule.startNext(game, LoginActivity.class);
    }

    /** Points the SDK at a port where nothing answers, until the test ends. */
    protected void serverGone(Activity context) {
        SPGameSdk.GAME_SDK.application = context.getApplication();
        // Saves the current URL so restoreState can put it back after the test.
        savedUrl = ConfigManager.CONFIG_MANAGER.getSdkParam().server_url;
        ConfigManager.CONFIG_MANAGER.getSdkParam().server_url = "http://127.0.0.1:1";
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs the main looper so that work posted by the click is done before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast and answers its text. */
    protected static String toast() {
        SdkRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast().toString();
        // Clearing the toast makes the next call wait for a new one rather than return this text
        // again.
        ShadowToast.reset();
        return text;
    }

    protected void awaitEvent(String prefix) {
        SdkRule.await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** Lets every queued login delay run out, then checks that the game heard of one login. */
    protected void assertOneLoginReported() {
        // Advancing the clock by 2 s runs any delayed login callbacks; the count must be exactly
        // one loginSuccess, so a duplicate report fails.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        org.junit.Assert.assertEquals(1, events.stream().filter(e -> e.startsWith("loginSuccess")).count());
    }

    @Override
    public void successInit() {
        events.add("successInit");
    }

    @Override
    public void failInit() {
        events.add("failInit");
    }

    @Override
    public void paySuccess() {
    }

    @Override
    public void payFail() {
    }

    @Override
    public void loginSuccess(String uuid, String token) {
        // uuid and token go into the event text so tests can match on them by prefix.
        events.add("loginSuccess " + uuid + " " + token);
    }

    @Override
    public void loginFail() {
        events.add("loginFail");
    }

    @Override
    public void loginClose() {
    }

    @Override
    public void logOut() {
    }

    @Override
    public void resultBindEmailSuccess() {
    }

    @Override
    public void resultBindEmailFail() {
    }
}
