package com.zaldenia.sdk.model.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.keyboard.WebJsBridge;
import sdktest.SdkRule;
import token.TokenLogic;
import util.PasswordEncoder;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer service screen and the calls its page makes through WebJsBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceWebTest {

    private final List<String> completed = new ArrayList<>();
    private final CompletionHandler<String> handler = new CompletionHandler<String>() {
        public void complete(String value) {
            completed.add(value);
        }

        public void complete() {
            completed.add(null);
        }

        public void setProgressData(String value) {
        }
    };

    private static ServiceWebActivity openService(String email, String url) {
        Activity screen = WebScreenTest.emailLogin(email);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        IntentTool.setBundleIntent(screen, ServiceWebActivity.class, bundle);
        return SdkRule.startNext(screen, ServiceWebActivity.class);
    }

    private static WebJsBridge bridge(ServiceWebActivity service) {
        return (WebJsBridge) shadowOf((DWebView) service.findViewById(R.id.common_web_service)).getJavascriptInterface("_dsbridge");
    }

    @Test
    public void serviceScreenShowsItsUrlWithTheBridgeOnThePage() {
        String url = SdkRule.server().baseUrl() + "/page/service";
        ServiceWebActivity service = openService("service@example.com", url);
        DWebView view = service.findViewById(R.id.common_web_service);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertSame(view.getJavascriptObject(null), bridge(service));
    }

    @Test
    public void getUserInfoDescribesTheLoggedInUser() {
        ServiceWebActivity service = openService("info@example.com", SdkRule.server().baseUrl() + "/page/service");
        TokenLogic tokens = SPGameSdk.GAME_SDK.getTokenLogic();
        JsonObject info = JsonParser.parseString(bridge(service).getUserInfo("{}")).getAsJsonObject();
        assertEquals("1001", info.get("app_id").getAsString());
        assertEquals("1", info.get("game_id").getAsString());
        assertEquals(tokens.getLoginCode(service), info.get("login_code").getAsString());
        assertEquals(tokens.getUuid(service), info.get("uuid").getAsString());
        assertEquals("info@example.com", info.get("username").getAsString());
        assertEquals(1, info.get("account_type").getAsInt());
        assertEquals(SdkRule.server().baseUrl() + "/page/official", info.get("official_web_url").getAsString());
        assertEquals(1, info.get("official_open").getAsInt());
        assertEquals("", info.get("pnotify_param").getAsString());
    }

    @Test
    public void getUserTokenIsSignedWithTheAppKey() {
        ServiceWebActivity service = openService("token@example.com", SdkRule.server().baseUrl() + "/page/service");
        JsonObject data = JsonParser.parseString(bridge(service).getUserToken("{}")).getAsJsonObject();
        String token = SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(service);
        assertEquals(token, data.get("login_token").getAsString());
        String plain = "access_token=" + data.get("access_token").getAsString() + "&login_token=" + token
                + "&time=" + data.get("time").getAsLong() + "&key=local-app-key";
        assertEquals(PasswordEncoder.encode(plain), data.get("sign").getAsString());
    }

    @Test
    @Config(qualifiers = "fr")
    public void getLangIsTheDeviceLanguage() {
        ServiceWebActivity service = openService("lang@example.com", SdkRule.server().baseUrl() + "/page/service");
        assertEquals("fr", bridge(service).getLang("{}"));
    }

    @Test
    public void bindEmailCompletesYesAfterTheBind() {
        ServiceWebActivity service = openService("bindyes@example.com", SdkRule.server().baseUrl() + "/page/service");
        bridge(service).bindEmail("{}", handler);
        UserbindEmailActivity bind = SdkRule.startNext(service, UserbindEmailActivity.class);
        ((EditText) bind.findViewById(R.id.et_email)).setText("bound@example.com");
        bind.findViewById(R.id.tv_submit).performClick();
        SdkRule.await(() -> bind.emailFragment != null && bind.emailFragment.getView() != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(SdkRule.server().lastCode("bound@example.com"));
        ((EditText) bind.findViewById(R.id.et_password)).setText("secret2");
        bind.findViewById(R.id.tv_submit).performClick();
        SdkRule.await(() -> !completed.isEmpty());
        assertEquals("[YES]", completed.toString());
    }

    @Test
    public void bindEmailCompletesNoWhenTheBindIsLeft() {
        ServiceWebActivity service = openService("bindno@example.com", SdkRule.server().baseUrl() + "/page/service");
        bridge(service).bindEmail("{}", handler);
        UserbindEmailActivity bind = SdkRule.startNext(service, UserbindEmailActivity.class);
        bind.findViewById(R.id.fl_exit).performClick();
        assertEquals("[NO]", completed.toString());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void pageLinksOpenFacebookTheServiceScreenAndCloseTheWindow() {
        ServiceWebActivity service = openService("links@example.com", SdkRule.server().baseUrl() + "/page/service");
        WebJsBridge bridge = bridge(service);
        bridge.openFBFans("https://www.facebook.com/fans");
        Intent fans = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fans.getAction());
        assertEquals("https://www.facebook.com/fans", fans.getDataString());
        bridge.openFBGroup("https://www.facebook.com/groups/game");
        assertEquals("https://www.facebook.com/groups/game", shadowOf(service).getNextStartedActivity().getDataString());
        bridge.openService();
        ServiceWebActivity second = SdkRule.startNext(service, ServiceWebActivity.class);
        assertNull(shadowOf((DWebView) second.findViewById(R.id.common_web_service)).getLastLoadedUrl());
        bridge.closeWindow("{}");
        assertTrue(service.isFinishing());
    }
}
