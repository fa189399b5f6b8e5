/*
 * Drives Facebook and Google sign-in from the login screen, with results supplied through system
 * properties and shadowed activity results. It then runs login again to exercise the auto-login
 * screen. Each test first checks the stored login type, account name and token. It then expects
 * auto login to succeed while the social session holds, and to fall back to the login screen once
 * the session is replaced, cleared or signed out.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import login.AppConfig;
import sdktest.SdkRule;
import sdktest.SdkTest;
import token.TokenKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook and Google login on the login screen, and their auto logins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends SdkTest {

    /**
     * Starting SDK login with saved auto-login data opens AutoActivity rather than the login
     * screen.
     */
    private AutoActivity openAuto(Activity game) {
        SPGameSdk.GAME_SDK.login(game, this);
        return SdkRule.startNext(game, AutoActivity.class);
    }

    private void autoLoginSucceeds(Activity game) {
        // Recorded events are cleared first so the wait matches the success of this auto login and
        // not the earlier one.
        events.clear();
        AutoActivity auto = openAuto(game);
        awaitEvent("loginSuccess");
        assertTrue(auto.isFinishing());
    }

    /**
     * Fallback check: auto login finishes and starts the login screen, and the unchanged
     * /sdk/login count shows it gave up without sending a login request.
     */
    private void autoLoginOpensLoginScreen(Activity game) {
        int sent = server.requestCount("/sdk/login");
        AutoActivity auto = openAuto(game);
        SdkRule.await(auto::isFinishing);
        SdkRule.startNext(auto, LoginActivity.class);
        assertEquals(sent, server.requestCount("/sdk/login"));
    }

    /**
     * Clicks the Facebook button and expects a completed login that finishes the screen.
     */
    private void facebookLogin(Activity game) {
        LoginActivity screen = openLogin(game);
        click(screen, R.id.iv_fb_login_new);
        awaitEvent("loginSuccess");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookLoginReportsTheAccountAndLogsInAgainByItself() {
        // The property gives the Facebook id and token, joined by a colon, that sign-in returns;
        // the stored account name becomes fb_ plus the id.
        System.setProperty("stub.facebook.account", "fb1:token1");
        Activity game = initGame();
        facebookLogin(game);
        // Facebook logins store login type 3.
        assertEquals(3, tokens.getLoginType(game));
        assertEquals("fb_fb1", tokens.getAccountName(game));
        assertEquals("token1", tokens.getFacebookToken(game).get(TokenKeys.FACEBOOK_TOKEN));
        assertEquals(AppConfig.LOGIN_TYPES[1], SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(game).get("login_type").getAsString());
        autoLoginSucceeds(game);
        assertEquals("fb_fb1", tokens.getAccountName(game));
        // Replacing the current access token changes the Facebook session, after which auto login
        // must fall back instead of reusing the saved one.
        AccessToken.setCurrentAccessToken(new AccessToken("token1", "fb1", 0));
        autoLoginOpensLoginScreen(game);
    }

    @Test
    public void facebookWithFbOpenOffUsesTheCachedToken() {
        // With fb_open off, the first click only shows the tips toast; a cached token and id saved
        // afterwards are enough for the next click to log in.
        server.initConfig().addProperty("fb_open", 0);
        Activity game = initGame();
        LoginActivity screen = openLogin(game);
        click(screen, R.id.iv_fb_login_new);
        assertEquals(screen.getString(R.string.fb_login_tips_open), toast());
        tokens.saveValue(game, TokenKeys.FACEBOOK_TOKEN, "cached");
        tokens.saveValue(game, TokenKeys.FACEBOOK_ID, "fb2");
        facebookLogin(game);
        assertEquals("fb_fb2", tokens.getAccountName(game));
        autoLoginSucceeds(game);
        // Emptying the cached token makes the following auto login fall back to the login screen.
        tokens.saveValue(game, TokenKeys.FACEBOOK_TOKEN, "");
        autoLoginOpensLoginScreen(game);
    }

    @Test
    public void googleLoginReportsTheAccountAndLogsInAgainByItself() {
        System.setProperty("stub.google.account", "g1:idtoken1");
        Activity game = initGame();
        LoginActivity screen = openLogin(game);
        click(screen, R.id.login_gp);
        // A cancelled sign-in result must re-enable the Google button so it can be clicked again.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.findViewById(R.id.login_gp).isEnabled());
        click(screen, R.id.login_gp);
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // An OK result with an empty intent completes login with the account from the
        // stub.google.account property, stored as google_ plus its id.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        awaitEvent("loginSuccess");
        assertTrue(screen.isFinishing());
        // Google logins store login type 4.
        assertEquals(4, tokens.getLoginType(game));
        assertEquals("google_g1", tokens.getAccountName(game));
        autoLoginSucceeds(game);
        assertEquals("google_g1", tokens.getAccountName(game));
        // After sign-out, auto login falls back and also clears the auto-login entry and the login
        // token.
        com.google.android.gms.auth.api.signin.GoogleSignIn.signOut();
        autoLoginOpensLoginScreen(game);
        assertNull(SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(game));
        assertEquals("", tokens.getLoginToken(game));
    }
}
