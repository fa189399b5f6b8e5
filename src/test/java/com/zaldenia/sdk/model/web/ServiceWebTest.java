/*
 * Drives the member center's web page the way its script would. Each test logs in by email through
 * WebScreenTest.emailLogin, opens the member center from the game activity, and then invokes
 * bridge methods on the page's DWebView by name. Methods that answer at once are checked through
 * their return value. bindEmail answers later, so its result is read from the JavaScript the page
 * last evaluated, which calls the callback named "answer". The tests share SdkRule's account
 * server, whose base URL also appears in the page URLs they check.
 */
package com.zaldenia.sdk.model.web;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sdktest.SdkRule;
import token.TokenLogic;
import util.PasswordEncoder;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member center's page (ServiceWebActivity) and the calls it makes to WebJsBridge through the
 * DSBridge entry, as a page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceWebTest {

    /**
     * The login must finish first, because the member center is opened from the game activity the
     * SDK holds and the page's user data comes from that login's tokens.
     */
    private static ServiceWebActivity openMemberCenter(String email) {
        WebScreenTest.emailLogin(email);
        Activity game = SPGameSdk.GAME_SDK.getGameActivity();
        SPGameSdk.GAME_SDK.openMemberCenter(game);
        // startNext fails unless the next started activity is exactly ServiceWebActivity, so this
        // also checks that the member center opened that screen.
        return SdkRule.startNext(game, ServiceWebActivity.class);
    }

    private static DWebView page(Activity service) {
        return service.findViewById(R.id.common_web_service);
    }

    /** A page's call: the method's return value, or null for one that answers later. */
    private static String call(Activity service, String method, String argument) throws Exception {
        // "answer" is the callback name passed with each call; deferred methods reply by
        // evaluating answer(...) on this page, which the bindEmail tests look for.
        return page(service).call(method, argument, "answer");
    }

    @Test
    @Config(qualifiers = "fr")
    public void memberCenterPageGetsTheUserOpensTheServiceAndCloses() throws Exception {
        ServiceWebActivity service = openMemberCenter("info@example.com");
        // The member page URL is built from the server's base URL, so it follows whatever port the
        // shared server runs on.
        assertEquals(SdkRule.server().baseUrl() + "/page/member", shadowOf(page(service)).getLastLoadedUrl());
        TokenLogic tokens = SPGameSdk.GAME_SDK.getTokenLogic();
        JsonObject info = JsonParser.parseString(call(service, "getUserInfo", "{}")).getAsJsonObject();
        assertEquals("1001", info.get("app_id").getAsString());
        // login_code and uuid are compared with what TokenLogic stored for this context rather
        // than with fixed values, since they come from the login just made.
        assertEquals(tokens.getLoginCode(service), info.get("login_code").getAsString());
        assertEquals(tokens.getUuid(service), info.get("uuid").getAsString());
        assertEquals("info@example.com", info.get("username").getAsString());
        assertEquals(SdkRule.server().baseUrl() + "/page/official", info.get("official_web_url").getAsString());

        JsonObject data = JsonParser.parseString(call(service, "getUserToken", "{}")).getAsJsonObject();
        String token = tokens.getLoginToken(service);
        assertEquals(token, data.get("login_token").getAsString());
        // Rebuilds the signed string in the order access_token, login_token, time, key; the sign
        // must equal PasswordEncoder.encode of exactly this string, so any change in field order
        // or key breaks the match.
        String plain = "access_token=" + data.get("access_token").getAsString() + "&login_token=" + token
                + "&time=" + data.get("time").getAsLong() + "&key=local-app-key";
        assertEquals(PasswordEncoder.encode(plain), data.get("sign").getAsString());
        // The fr qualifier on this test sets the device locale, and getLang reports it back.
        assertEquals("fr", call(service, "getLang", "{}"));

        // The argument is a JSON string literal, so the quotes are part of the text handed to the
        // bridge.
        call(service, "openFBFans", "\"https://www.facebook.com/fans\"");
        Intent fans = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fans.getAction());
        assertEquals("https://www.facebook.com/fans", fans.getDataString());
        call(service, "openService", null);
        // openService starts a second ServiceWebActivity, and the assertion below expects it to
        // load the URL exactly as given, with no scheme added.
        ServiceWebActivity second = SdkRule.startNext(service, ServiceWebActivity.class);
        assertEquals("www.baidu.com", shadowOf(page(second)).getLastLoadedUrl());
        call(service, "closeWindow", "{}");
        assertTrue(service.isFinishing());
    }

    @Test
    public void bindEmailCompletesYesAfterTheBind() throws Exception {
        ServiceWebActivity service = openMemberCenter("bindyes@example.com");
        call(service, "bindEmail", "{}");
        UserbindEmailActivity bind = SdkRule.startNext(service, UserbindEmailActivity.class);
        ((EditText) bind.findViewById(R.id.et_email)).setText("bound@example.com");
        bind.findViewById(R.id.tv_submit).performClick();
        // The bind screen shows its email fragment only after the first submit goes through, so
        // the code and password fields exist only once that fragment has a view.
        SdkRule.await(() -> bind.emailFragment != null && bind.emailFragment.getView() != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(SdkRule.server().lastCode("bound@example.com"));
        ((EditText) bind.findViewById(R.id.et_password)).setText("secret2");
        bind.findViewById(R.id.tv_submit).performClick();
        // The YES answer arrives asynchronously after the server accepts the bind, so the test
        // waits until the page has evaluated some script before comparing it.
        SdkRule.await(() -> shadowOf(page(service)).getLastEvaluatedJavascript() != null);
        assertEquals("answer(\"YES\")", shadowOf(page(service)).getLastEvaluatedJavascript());
    }

    @Test
    public void bindEmailCompletesNoWhenTheBindIsLeft() throws Exception {
        ServiceWebActivity service = openMemberCenter("bindno@example.com");
        call(service, "bindEmail", "{}");
        UserbindEmailActivity bind = SdkRule.startNext(service, UserbindEmailActivity.class);
        // Leaving the bind screen answers NO at once, with no wait, and finishes that screen.
        bind.findViewById(R.id.fl_exit).performClick();
        assertEquals("answer(\"NO\")", shadowOf(page(service)).getLastEvaluatedJavascript());
        assertTrue(bind.isFinishing());
    }
}
