/*
 * Covers the notice page shown after a login when the server's init config carries a notice_url,
 * and the file chooser of the member center's page. emailLogin is shared with ServiceWebTest: it
 * registers an account on the shared server, waits for the host SDK's init record, fills in the
 * login screen and waits until a login result is recorded. The file chooser tests call the page's
 * WebChromeClient directly and feed results back as the system would. They then check what reaches
 * the page's callbacks.
 */
package com.zaldenia.sdk.model.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.taldalia.sdk.LuZhuUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import sdktest.SdkRule;
import util.PasswordEncoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notice shown after a login (SWebActivity), and the file chooser of the member center's page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * Waits for the init record so that later SDK calls run against an initialised SDK; no login
     * happens here.
     */
    private static Activity initedGame() {
        Activity game = SdkRule.gameActivity();
        new LuZhuUser(game);
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.contains("onResult 1 init success"));
        return game;
    }

    /** Logs in by email on the login screen and returns that screen once the login has ended. */
    static LoginActivity emailLogin(String email) {
        // The server stores the encoded password, so the plain "secret1" typed below matches it
        // only through PasswordEncoder.
        SdkRule.server().addAccount(email, PasswordEncoder.encode("secret1"));
        Activity game = SdkRule.gameActivity();
        LuZhuUser user = new LuZhuUser(game);
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.contains("onResult 1 init success"));
        user.login();
        LoginActivity screen = SdkRule.startNext(game, LoginActivity.class);
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        screen.findViewById(R.id.tv_login).performClick();
        // Any record starting with onLoginResult ends the wait, so this returns after a failed
        // login too; callers check the outcome themselves.
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.stream().anyMatch(r -> r.startsWith("onLoginResult")));
        return screen;
    }

    private static String loadedUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.common_web)).getLastLoadedUrl();
    }

    @Test
    public void noticeAfterLoginShowsTheInitConfigNoticePage() {
        String notice = SdkRule.server().baseUrl() + "/page/notice";
        // initConfig is shared across tests, so the notice_url set here is reset to an empty
        // string in finally even when an assertion fails.
        SdkRule.server().initConfig().addProperty("notice_url", notice);
        try {
            LoginActivity screen = emailLogin("notice@example.com");
            // The notice screen is started from the login screen, not from the game activity, once
            // the login completes.
            assertEquals(notice, loadedUrl(SdkRule.startNext(screen, SWebActivity.class)));
        } finally {
            SdkRule.server().initConfig().addProperty("notice_url", "");
        }
    }

    @Test
    public void noNoticeUrlShowsNothingAfterLogin() {
        LoginActivity screen = emailLogin("nonotice@example.com");
        // With no notice_url in the config, the login screen starts nothing after the login.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void fileChooserHandsThePickedImageBackOrAnEmptyArray() {
        Activity game = initedGame();
        SPGameSdk.GAME_SDK.openMemberCenter(game);
        ServiceWebActivity web = SdkRule.startNext(game, ServiceWebActivity.class);
        WebView view = web.findViewById(R.id.common_web_service);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();

        assertTrue(chrome.onShowFileChooser(view, answers::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(2, chooser.requestCode);
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked image comes back as a one-element array, and the activity then clears its
        // stored callback.
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(web.getFilePathsCallback());

        chrome.onShowFileChooser(view, answers::add, null);
        // A cancelled pick still answers the callback, with an empty array rather than null.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answers.get(1).length);
    }

    @Test
    public void singleUriRequestDeliversNullOnCancel() {
        Activity game = initedGame();
        SPGameSdk.GAME_SDK.openMemberCenter(game);
        ServiceWebActivity web = SdkRule.startNext(game, ServiceWebActivity.class);
        List<Uri> answers = new ArrayList<>();
        ValueCallback<Uri> callback = answers::add;
        // The single-Uri callback is installed directly; request code 1 routes the result to it,
        // and a cancel delivers null and clears it.
        web.setFilePathCallback(callback);
        shadowOf(web).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertNull(web.getFilePathCallback());
    }
}
