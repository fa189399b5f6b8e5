/*
 * Tests the login that follows a saved login, where SPGameSdk.login opens AutoActivity instead of
 * the login screen. A saved account comes either from a real login or from saveAuto. openAuto then
 * starts the flow and returns the waiting screen. Each test checks the bundle and labels it shows,
 * the events reported to this test, the fake server's request counts, and whether the screen
 * finishes or hands over to LoginActivity.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import login.AppConfig;
import sdktest.SdkRule;
import sdktest.SdkTest;
import util.PasswordEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The next SPGameSdk.login after a login: AutoActivity, its waiting page and its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest extends SdkTest {

    private AutoActivity openAuto(Activity game) {
        SPGameSdk.GAME_SDK.login(game, this);
        return SdkRule.startNext(game, AutoActivity.class);
    }

    private void saveAuto(Activity game, String email, String password) {
        // Stores a saved login as an email login would, so the next login goes straight to
        // AutoActivity.
        SPGameSdk.GAME_SDK.getAutoLoginLogic().saveAccount(game, email, PasswordEncoder.encode(password), "login", email);
    }

    @Test
    public void nextLoginLogsInAutomatically() {
        server.addAccount("auto@example.com", PasswordEncoder.encode("secret1"));
        Activity game = initGame();
        LoginActivity screen = openLogin(game);
        type(screen, R.id.et_email, "auto@example.com");
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.tv_login);
        awaitEvent("loginSuccess");
        // Clears the events of the first login, so only the automatic login's events remain.
        events.clear();
        AutoActivity auto = openAuto(game);
        // The bundle carries the login type and the encoded password of the saved account.
        Bundle bundle = auto.getIntent().getBundleExtra("bundle");
        assertEquals("login", bundle.getString(AppConfig.F_LOGIN_TYPE));
        assertEquals(PasswordEncoder.encode("secret1"), bundle.getString("password"));
        assertEquals("auto@example.com", text(auto, R.id.sp_txt_auto_account));
        awaitEvent("loginSuccess");
        // Exactly one event, carrying the uuid and login token now stored.
        assertEquals("[loginSuccess " + tokens.getUuid(game) + " " + tokens.getLoginToken(game) + "]", events.toString());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void guestAutoLoginSendsTheGuestMark() {
        Activity game = initGame();
        // the guest bind warning (EmailBindTest) is switched off here
        util.SpStorage.getInstance().putString("setting_file", "unbindIgnore", "Y", game);
        click(openLogin(game), R.id.tv_freePlay);
        awaitEvent("loginSuccess");
        String guest = tokens.getUuid(game);
        events.clear();
        AutoActivity auto = openAuto(game);
        // A guest shows the guest label in place of an account name and keeps the same uuid
        // afterwards.
        assertEquals(auto.getString(R.string.sp_guest), text(auto, R.id.sp_txt_auto_account));
        awaitEvent("loginSuccess");
        assertEquals(guest, tokens.getUuid(game));
    }

    @Test
    public void autoLoginWithAWrongPasswordOrNoServerFails() {
        server.addAccount("changed@example.com", PasswordEncoder.encode("secret1"));
        Activity game = initGame();
        // The saved password no longer matches, so the server's error is toasted, LoginActivity is
        // opened and the waiting screen finishes.
        saveAuto(game, "changed@example.com", "stale12");
        AutoActivity auto = openAuto(game);
        assertEquals("wrong password", toast());
        SdkRule.startNext(auto, LoginActivity.class);
        assertTrue(auto.isFinishing());
        serverGone(game);
        // With the server gone, the automatic login reports loginFail and finishes.
        auto = openAuto(game);
        awaitEvent("loginFail");
        assertTrue(auto.isFinishing());
    }

    @Test
    public void leavingAndReturningSendsOneLogin() {
        server.addAccount("back@example.com", PasswordEncoder.encode("secret1"));
        Activity game = initGame();
        saveAuto(game, "back@example.com", "secret1");
        SPGameSdk.GAME_SDK.login(game, this);
        ActivityController<AutoActivity> auto = SdkRule.launchNext(game, AutoActivity.class);
        int sent = server.requestCount("/sdk/login");
        // A full leave-and-return cycle of the waiting screen must not start a second login.
        auto.pause().stop().restart().resume();
        awaitEvent("loginSuccess");
        // Extra time for any delayed request. Still exactly one login is sent and reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(sent + 1, server.requestCount("/sdk/login"));
        assertOneLoginReported();
    }

    @Test
    public void cancelStopsTheAutoLogin() {
        Activity game = initGame();
        saveAuto(game, "cancel@example.com", "secret1");
        AutoActivity auto = openAuto(game);
        int sent = server.requestCount("/sdk/login");
        View cancel = auto.findViewById(R.id.sp_btn_login_calcel_auto);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Cancel also drops the saved account, so the next login opens the login screen.
        assertNull(SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(game));
        SdkRule.startNext(auto, LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // No login request goes out after the cancel, even 5 s later.
        assertEquals(sent, server.requestCount("/sdk/login"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void noCancelButtonWhenTheFlagIsOff() {
        // With auto_login_cancel set to 0 the cancel button is not shown.
        server.initConfig().addProperty("auto_login_cancel", 0);
        Activity game = initGame();
        saveAuto(game, "nocancel@example.com", "secret1");
        AutoActivity auto = openAuto(game);
        assertNotEquals(View.VISIBLE, auto.findViewById(R.id.sp_btn_login_calcel_auto).getVisibility());
    }
}
