/*
 * Robolectric tests that drive the SDK login screen from a game activity through email, guest and
 * saved-history login. They check what reaches the host and what lands in local storage. Most
 * tests get the screen through helpers inherited from SdkTest, type into fields and click views by
 * id, then wait on recorded host events or the latest toast. The local helpers read the visible
 * page fragment and entries of the saved login history. Accounts and init config values are put on
 * the test server before the game and the screen are created.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.taldalia.game.view.floatview.FloatViewManager;
import com.taldalia.sdk.LuZhuUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.web.SWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.register.LoginFragment;
import app.register.RegisterFragment;
import app.register.ResetPasswordFragment;
import app.register.ResetPasswordSendCodeFragment;
import login.AppConfig;
import sdktest.SdkRule;
import sdktest.SdkTest;
import util.PasswordEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends SdkTest {

    /**
     * Creates the host user for the game and calls login only once the host records show init
     * success, so login never runs before initialisation has reported. It then returns the
     * LoginActivity that login starts from the game.
     */
    private LoginActivity openLoginScreen(Activity game) {
        LuZhuUser user = new LuZhuUser(game);
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.contains("onResult 1 init success"));
        user.login();
        return SdkRule.startNext(game, LoginActivity.class);
    }

    /**
     * Returns the fragment now in the screen's main content container; tests check it with
     * instanceof to see which page is showing.
     */
    private static Object page(LoginActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.sp_main_content);
    }

    /**
     * Reads one entry of the saved login history's loginData array;
     * historyFillsTheFieldsAndDeletesEntries shows that the newest saved account sits at index 0.
     */
    private JsonObject history(Activity context, int index) {
        return SPGameSdk.GAME_SDK.getAutoLoginLogic().getLoginHistory(context).getAsJsonArray("loginData").get(index).getAsJsonObject();
    }

    @Test
    public void emailLoginReportsTheAccountToTheHost() {
        // The server holds the account with the encoded password, the same form the test later
        // expects in the local history.
        SdkRule.server().addAccount("player@example.com", PasswordEncoder.encode("secret1"));
        // Setting a notice URL in init config is what makes a web page open after this login,
        // which is checked at the end.
        server.initConfig().addProperty("notice_url", server.baseUrl() + "/page/notice");
        Activity game = SdkRule.gameActivity();
        LoginActivity screen = openLoginScreen(game);
        ((EditText) screen.findViewById(R.id.et_email)).setText("player@example.com");
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        screen.findViewById(R.id.tv_login).performClick();
        // Login is asynchronous, so the test waits for any onLoginResult record before checking
        // that the screen finished and the account was stored.
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.stream().anyMatch(r -> r.startsWith("onLoginResult")));
        assertTrue(screen.isFinishing());
        assertEquals("player@example.com", SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(screen));
        // The host's login record must carry the uuid saved by the token logic.
        assertTrue(TaldaLiaSDK.getInstance().records.stream().anyMatch(r -> r.contains(tokens.getUuid(screen))));
        // The history keeps the encoded password, not the typed text.
        assertEquals(PasswordEncoder.encode("secret1"), history(screen, 0).get("password").getAsString());
        // The floating view shown after login must sit in the game activity's content view.
        assertSame(FloatViewManager.getContentView(game), FloatViewManager.getInstance().container);
        // With notice_url set, the next activity started from the finished screen is the web
        // screen.
        SdkRule.startNext(screen, SWebActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        SdkRule.server().addAccount("other@example.com", PasswordEncoder.encode("secret1"));
        LoginActivity screen = openLogin(initGame());
        ((EditText) screen.findViewById(R.id.et_email)).setText("other@example.com");
        ((EditText) screen.findViewById(R.id.et_password)).setText("wrong12");
        screen.findViewById(R.id.tv_login).performClick();
        // The error toast appears only after the server answers, so the test waits for any toast
        // before comparing it to the password error text.
        SdkRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.sp_code_password_error), ShadowToast.getTextOfLatestToast());
        awaitEvent("loginFail");
        // A failed login keeps the screen open so the player can retry, as the next steps do.
        assertFalse(screen.isFinishing());
        type(screen, R.id.et_password, "secret1");
        screen.findViewById(R.id.tv_login).performClick();
        awaitEvent("loginSuccess");
        // The failed attempt and the successful retry together must yield a single reported login.
        assertOneLoginReported();
    }

    @Test
    public void loginPausedWhileSendingStillReportsTheLogin() {
        server.addAccount("paused@example.com", PasswordEncoder.encode("secret1"));
        Activity game = initGame();
        SPGameSdk.GAME_SDK.login(game, this);
        // launchNext keeps a controller for the started screen so the test can drive its
        // lifecycle.
        ActivityController<LoginActivity> controller = SdkRule.launchNext(game, LoginActivity.class);
        type(controller.get(), R.id.et_email, "paused@example.com");
        type(controller.get(), R.id.et_password, "secret1");
        controller.get().findViewById(R.id.tv_login).performClick();
        // Pausing and resuming while the login request is in flight must not drop its result.
        controller.pause().resume();
        awaitEvent("loginSuccess");
        assertOneLoginReported();
    }

    @Test
    public void emailLoginChecksItsInputBeforeSending() {
        LoginActivity screen = openLogin(initGame());
        // The request count taken before the checks lets the last assertion prove that none of the
        // three invalid inputs reached the server.
        int sent = server.requestCount("/sdk/login");
        // Checks run in order: empty email, malformed email, then empty password, which is tested
        // only once the email is valid. Each case stops at its own toast.
        type(screen, R.id.et_email, "");
        click(screen, R.id.tv_login);
        assertEquals(screen.getString(R.string.sp_error_email_empty), toast());
        type(screen, R.id.et_email, "not-an-email");
        click(screen, R.id.tv_login);
        assertEquals(screen.getString(R.string.sp_error_email_invalid), toast());
        type(screen, R.id.et_email, "me@example.com");
        type(screen, R.id.et_password, "");
        click(screen, R.id.tv_login);
        assertEquals(screen.getString(R.string.sp_error_password_empty), toast());
        assertEquals(sent, server.requestCount("/sdk/login"));
    }

    @Test
    public void loginTransportFailureShowsTheErrorAndFreesTheButton() {
        LoginActivity screen = openLogin(initGame());
        // After serverGone the request fails at the transport level, so the toast carries the
        // connection error text containing refused.
        serverGone(screen);
        type(screen, R.id.et_email, "me@example.com");
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.tv_login);
        assertTrue(toast().contains("refused"));
        // The login button must be enabled again after the failure, or the player could not retry.
        assertTrue(screen.findViewById(R.id.tv_login).isEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginOpensTheLoginScreenWithTheCachedSwitches() {
        // Turning google_switch off in init config must hide the Google line while the Facebook
        // line stays visible.
        server.initConfig().addProperty("google_switch", 0);
        LoginActivity screen = openLogin(initGame());
        // The screen itself must be the object the SDK returns as its fragment listener.
        assertSame(screen, SPGameSdk.GAME_SDK.getiFragmentListener());
        assertTrue(page(screen) instanceof LoginFragment);
        assertEquals(View.GONE, screen.findViewById(R.id.google_line).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fb_line).getVisibility());
    }

    @Test
    public void pagesMoveWithinTheLoginScreen() {
        LoginActivity screen = openLogin(initGame());
        // Each fl_exit click goes back one page: reset returns to send code, and send code returns
        // to login.
        click(screen, R.id.tv_register);
        assertTrue(page(screen) instanceof RegisterFragment);
        click(screen, R.id.fl_exit);
        assertTrue(page(screen) instanceof LoginFragment);
        click(screen, R.id.iv_forget_psw);
        assertTrue(page(screen) instanceof ResetPasswordSendCodeFragment);
        // openFragment changes the page through a fragment transaction run on the main looper, so
        // the looper is idled before the page is read.
        screen.openFragment("openReset", "me@example.com");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("me@example.com", ((ResetPasswordFragment) page(screen)).getEmail());
        click(screen, R.id.fl_exit);
        assertTrue(page(screen) instanceof ResetPasswordSendCodeFragment);
        click(screen, R.id.fl_exit);
        assertTrue(page(screen) instanceof LoginFragment);
    }

    @Test
    public void guestLoginReportsTheDeviceAccount() {
        Activity game = initGame();
        // the guest bind warning (EmailBindTest) is switched off here
        util.SpStorage.getInstance().putString("setting_file", "unbindIgnore", "Y", game);
        LoginActivity screen = openLogin(game);
        click(screen, R.id.tv_freePlay);
        awaitEvent("loginSuccess");
        // The guest path must store login type 2.
        assertEquals(2, tokens.getLoginType(screen));
        // The second host event must be the success line built from the stored uuid and login
        // code.
        assertEquals("loginSuccess " + tokens.getUuid(screen) + " " + tokens.getLoginCode(screen), events.get(1));
        // The history entry records the guest type as the third LOGIN_TYPES value.
        assertEquals(AppConfig.LOGIN_TYPES[2], history(screen, 0).get("login_type").getAsString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestRetryAfterAFailureReportsOneLogin() {
        Activity game = initGame();
        util.SpStorage.getInstance().putString("setting_file", "unbindIgnore", "Y", game);
        LoginActivity screen = openLogin(game);
        // The server URL is saved because serverGone breaks it; restoring it below is what lets
        // the second guest attempt reach the server.
        String url = ConfigManager.CONFIG_MANAGER.getSdkParam().server_url;
        serverGone(screen);
        click(screen, R.id.tv_freePlay);
        assertTrue(toast().contains("refused"));
        ConfigManager.CONFIG_MANAGER.getSdkParam().server_url = url;
        click(screen, R.id.tv_freePlay);
        awaitEvent("loginSuccess");
        // One failed and one successful guest attempt must report exactly one login.
        assertOneLoginReported();
    }

    @Test
    public void historyFillsTheFieldsAndDeletesEntries() {
        Activity game = initGame();
        AppConfig store = SPGameSdk.GAME_SDK.getAutoLoginLogic();
        // Two accounts are saved, old first and then new. The auto-login entry is cleared so
        // openLogin lands on the login screen with both accounts in its history.
        store.saveAccount(game, "old@example.com", "x", "login", "old@example.com");
        store.saveAccount(game, "new@example.com", "x", "login", "new@example.com");
        store.clearAutoLogin(game);
        LoginActivity screen = openLogin(game);
        // The email field is prefilled with the newest saved account.
        assertEquals("new@example.com", text(screen, R.id.et_email));
        click(screen, R.id.fl_email_more);
        LinearLayout list = screen.findViewById(R.id.history_list);
        assertEquals(2, list.getChildCount());
        // Row 1 is the older account; clicking it fills the email field with that address.
        list.getChildAt(1).performClick();
        assertEquals("old@example.com", text(screen, R.id.et_email));
        // Deleting row 0, the newest account, leaves only the old account, now at index 0 of the
        // stored history.
        list.getChildAt(0).findViewById(R.id.sp_img_login_info_delete).performClick();
        assertEquals(1, store.getLoginHistory(game).getAsJsonArray("loginData").size());
        assertEquals("old@example.com", history(game, 0).get("email").getAsString());
    }
}
