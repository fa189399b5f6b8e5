/*
 * Covers the SDK's init and the register, agreement and forgot-password pages shown inside
 * LoginActivity, using the fake server, token store, event list and view helpers of SdkTest.
 * Server config is changed before initGame so init picks it up. Each flow is then driven by typing
 * into fields and clicking, and checked through toasts, stored tokens, server request counts and
 * the events reported to this test as listener.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.zaldenia.sdk.model.login.AgreementActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.register.ResetPasswordFragment;
import sdktest.SdkRule;
import sdktest.SdkTest;
import util.PasswordEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Init, and the register, agreement and forgot-password pages of the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest extends SdkTest {

    private LoginActivity openPage(Activity game, int button) {
        // The pages are switched within one LoginActivity, so the same screen is returned after
        // the click.
        LoginActivity screen = openLogin(game);
        click(screen, button);
        return screen;
    }

    @Test
    public void initCachesTheServerConfig() {
        // Set before initGame, so the init response carries these values for the token store to
        // keep.
        server.initConfig().addProperty("register_limit", 5);
        server.initConfig().addProperty("auto_login_cancel", 0);
        Activity game = initGame();
        assertEquals(5, tokens.getRegisterLimit(game));
        assertEquals(0, tokens.getAutoLoginCancelFlag(game));
    }

    @Test
    public void initFailsWhenTheServerDoesNotAnswer() {
        Activity game = SdkRule.gameActivity();
        // The server is made unreachable before init, so init reports failInit and nothing else.
        serverGone(game);
        SPGameSdk.GAME_SDK.init(game, 0, this);
        SdkRule.await(() -> !events.isEmpty());
        assertEquals("[failInit]", events.toString());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        Activity game = initGame();
        LoginActivity screen = openPage(game, R.id.tv_register);
        type(screen, R.id.et_email, "fresh@example.com");
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.tv_signUp);
        awaitEvent("loginSuccess");
        // Index 1, because the entry before it comes from init.
        assertEquals("loginSuccess " + tokens.getUuid(game) + " " + tokens.getLoginCode(game), events.get(1));
        assertEquals("fresh@example.com", tokens.getAccountName(game));
        // A successful register raises the stored register count from 0 to 1.
        assertEquals(1, tokens.getRegisterCount(game));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerRefusesBadInputAndTakenEmails() {
        server.addAccount("taken@example.com", PasswordEncoder.encode("secret1"));
        LoginActivity screen = openPage(initGame(), R.id.tv_register);
        // The agreement box starts checked.
        assertEquals(R.drawable.sp_checked, shadowOf(screen.findViewById(R.id.cb_agree).getBackground()).getCreatedFromResId());
        type(screen, R.id.et_email, "taken@example.com");
        // Five characters is too short and is refused before the email is checked.
        type(screen, R.id.et_password, "abc12");
        click(screen, R.id.tv_signUp);
        assertEquals(screen.getString(R.string.error_password_l), toast());
        type(screen, R.id.et_password, "secret1");
        // Unchecking the agreement blocks sign-up; the next click checks it again.
        click(screen, R.id.cb_agree);
        click(screen, R.id.tv_signUp);
        assertEquals(screen.getString(R.string.sp_register_agree_error), toast());
        click(screen, R.id.cb_agree);
        click(screen, R.id.tv_signUp);
        // Only once the input is valid does the server answer that the email is taken.
        assertEquals(screen.getString(R.string.sp_code_email_registered), toast());
        type(screen, R.id.et_email, "fresh2@example.com");
        click(screen, R.id.tv_signUp);
        awaitEvent("loginSuccess");
        assertOneLoginReported();
    }

    @Test
    public void registerKeepsToTheLimitAndInterval() {
        // A 60,000 ms, or one minute, gap is required between registers.
        server.initConfig().addProperty("register_interval", 60_000);
        Activity game = initGame();
        LoginActivity screen = openPage(game, R.id.tv_register);
        int sent = server.requestCount("/sdk/register");
        type(screen, R.id.et_email, "many@example.com");
        type(screen, R.id.et_password, "secret1");
        // A stored count of 4 is refused with the register error.
        tokens.saveRegisterCount(game, 4);
        click(screen, R.id.tv_signUp);
        assertEquals(screen.getString(R.string.register_error), toast());
        tokens.saveRegisterCount(game, 1);
        // Count 1 with the last register just now falls inside the interval, so it is refused too.
        tokens.saveRegisterTime(game, System.currentTimeMillis());
        click(screen, R.id.tv_signUp);
        assertEquals(screen.getString(R.string.register_error), toast());
        // Neither refusal reached the server.
        assertEquals(sent, server.requestCount("/sdk/register"));
    }

    @Test
    public void agreementLoadsThePolicyPage() {
        LoginActivity screen = openPage(initGame(), R.id.tv_register);
        click(screen, R.id.tv_user_agreement);
        AgreementActivity agreement = SdkRule.startNext(screen, AgreementActivity.class);
        WebView web = agreement.findViewById(R.id.tv_content);
        SdkRule.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The agreement web view loads the policy page from the fake server's base URL.
        assertEquals(server.baseUrl() + "/page/policy", shadowOf(web).getLastLoadedUrl());
    }

    private LoginActivity sendResetCode(String email) {
        server.addAccount(email, PasswordEncoder.encode("oldpass"));
        LoginActivity screen = openPage(initGame(), R.id.iv_forget_psw);
        type(screen, R.id.et_email, email);
        click(screen, R.id.tv_submit);
        // The email is sent asynchronously; the reset page replacing the email page marks success.
        SdkRule.await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.sp_main_content) instanceof ResetPasswordFragment);
        return screen;
    }

    @Test
    public void forgotPasswordResetsAndLogsIn() {
        LoginActivity screen = sendResetCode("forgot@example.com");
        // lastCode is the code the fake server mailed to that address.
        type(screen, R.id.et_code, server.lastCode("forgot@example.com"));
        type(screen, R.id.et_password, "newpass1");
        click(screen, R.id.tv_submit);
        awaitEvent("loginSuccess");
        assertEquals("forgot@example.com", tokens.getAccountName(screen));
        assertEquals(PasswordEncoder.encode("newpass1"),
                SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(screen).get("password").getAsString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetRefusesAWrongCodeAndLocksResendFor60s() {
        LoginActivity screen = sendResetCode("locked@example.com");
        // Resend stays locked for 60 seconds: still off at 59 s, on at 61 s.
        assertFalse(screen.findViewById(R.id.tv_code_resend).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(screen.findViewById(R.id.tv_code_resend).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.findViewById(R.id.tv_code_resend).isEnabled());
        click(screen, R.id.tv_code_resend);
        // After a resend the label counts down as a number of seconds followed by "s", and the
        // button stays off.
        SdkRule.await(() -> text(screen, R.id.tv_code_resend).matches("\\d+s"));
        assertFalse(screen.findViewById(R.id.tv_code_resend).isEnabled());
        // Clears earlier toasts, so toast() reads the one from this submit.
        ShadowToast.reset();
        type(screen, R.id.et_code, "wrong");
        type(screen, R.id.et_password, "newpass1");
        click(screen, R.id.tv_submit);
        assertEquals(screen.getString(R.string.sp_code_verify_code_error), toast());
        assertFalse(screen.isFinishing());
        // A wrong code keeps the screen open and leaves the countdown running.
        assertFalse(screen.findViewById(R.id.tv_code_resend).isEnabled());
        type(screen, R.id.et_code, server.lastCode("locked@example.com"));
        click(screen, R.id.tv_submit);
        awaitEvent("loginSuccess");
        assertOneLoginReported();
    }
}
