/*
 * Drives LuZhuUser, the adapter the game host calls, under Robolectric and checks what it reports
 * back as strings in the TaldaLiaSDK records list. Each test first calls start, which makes the
 * game activity the SDK context, builds a fresh LuZhuUser and waits for the init record. The
 * login, ext and view helpers then act on that shared game and user. Results are read as exact
 * record strings such as "onExtendedFunctionInterfaceResult 1003 true DE", as started intents, as
 * views in the content frame, or as log lines under the TaldaLiaSDK tag.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.taldalia.game.view.floatview.EnFloatingView;
import com.taldalia.game.view.floatview.FloatViewManager;
import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.web.ServiceWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdktest.SdkRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdktest.SdkRule.await;

@RunWith(RobolectricTestRunner.class)
public class LuZhuUserTest {
    /**
     * A reference to the SDK's own records list, so it sees each record as it is added. The
     * exact-list assertions below depend on it holding only this test's records.
     */
    private final List<String> host = TaldaLiaSDK.getInstance().records;
    /**
     * Set by start and used by every helper as the activity that the SDK and the started screens
     * hang off.
     */
    private Activity game;
    private LuZhuUser user;

    /** A Unity game keeps its player in a superclass field and has the engine's asset in its assets. */
    public static class UnityActivity extends Activity {
        /**
         * Filled in by the test after setup; initFindsTheUnityPlayerAndReportsInit checks that the
         * SDK hands back this very object.
         */
        protected UnityPlayer mUnityPlayer;
        /**
         * Null until a test sets it, and while null the activity's own assets are used.
         */
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets == null ? super.getAssets() : assets;
        }
    }

    /**
     * Declares nothing of its own, so mUnityPlayer sits one class above the game class.
     */
    public static class UnityGame extends UnityActivity {
    }

    @After
    public void clear() {
        System.clearProperty("stub.facebook.account");
        BillingClient.paidForTests = false;
    }

    private void start(Activity activity) {
        FloatViewManager.getInstance().dismiss(); // a float view left by an earlier game
        // Runs whatever the main looper has pending before the new game becomes the context.
        shadowOf(Looper.getMainLooper()).idle();
        game = activity;
        TaldaLiaSDK.getInstance().setContext(activity);
        user = new LuZhuUser(activity);
        // Init reports asynchronously; the exact record "onResult 1 init success" marks it done.
        await(() -> host.contains("onResult 1 init success"));
    }

    /** Logs in on the login screen with the button given: guest or Facebook. */
    private void login(int button) {
        // A new value on each call, so every Facebook login uses an account not seen before; clear
        // removes it again.
        System.setProperty("stub.facebook.account", "fb" + System.nanoTime() + ":token");
        // the guest bind warning (EmailBindTest) is switched off here
        util.SpStorage.getInstance().putString("setting_file", "unbindIgnore", "Y", game);
        user.login();
        // startNext returns the LoginActivity that login() started from the game, and the given
        // button on it is clicked.
        SdkRule.startNext(game, LoginActivity.class).findViewById(button).performClick();
        await(() -> has("onLoginResult"));
    }

    private boolean has(String prefix) {
        // Prefix match, so a caller can wait for a record without knowing its payload.
        return host.stream().anyMatch(r -> r.startsWith(prefix));
    }

    private void ext(int code, String params) {
        user.extendedFunctionInterface(game, code, params);
    }

    private String nextUrl() {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check successive launches in order.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ServiceWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("bundle").getString("url");
    }

    private View floatView() {
        // Only direct children of the content frame are searched; null means no float view is
        // attached.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof EnFloatingView) return content.getChildAt(i);
        }
        return null;
    }

    private boolean logged(String msg) {
        // Compares the whole message, not a prefix.
        return ShadowLog.getLogsForTag("TaldaLiaSDK").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void initFindsTheUnityPlayerAndReportsInit() throws Exception {
        SdkRule.gameActivity();
        // A one-entry APK whose assets hold the engine file the Unity check looks for; only the
        // entry name matters, and the single byte written is filler.
        File apk = File.createTempFile("unity", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // top level: Robolectric's AssetManager.list gives nested paths, not the names of a folder
            zip.putNextEntry(new ZipEntry("assets/unity default resources"));
            zip.write(1);
        }
        UnityGame unity = Robolectric.buildActivity(UnityGame.class).setup().get();
        // From here on, getAssets of this activity returns a manager over the temporary APK.
        unity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        unity.mUnityPlayer = new UnityPlayer(unity);
        start(unity);
        assertSame(unity.mUnityPlayer, SPGameSdk.GAME_SDK.getmUnityPlayer());
        // A second LuZhuUser on the same activity reports init again, which is why the record is
        // counted twice.
        new LuZhuUser(unity);
        assertEquals(2, host.stream().filter("onResult 1 init success"::equals).count());
        apk.delete();
    }

    @Test
    public void loginReportsUuidAndTokenAndShowsTheFloatView() throws Exception {
        start(SdkRule.gameActivity());
        login(R.id.tv_freePlay);
        String login = host.stream().filter(r -> r.startsWith("onLoginResult ")).findFirst().get();
        // The payload after the "onLoginResult " prefix is a JSON object carrying uuid and
        // login_token.
        org.json.JSONObject json = new org.json.JSONObject(login.substring("onLoginResult ".length()));
        assertFalse(json.getString("uuid").isEmpty());
        assertFalse(json.getString("login_token").isEmpty());
        // The float view's first child is its icon, which must come from the SDK logo drawable.
        ImageView icon = (ImageView) ((ViewGroup) floatView()).getChildAt(0);
        assertEquals(R.drawable.lu_zhu_sdk_logo, shadowOf(icon.getDrawable()).getCreatedFromResId());
        floatView().performClick();
        // Clicking the float view opens the user center.
        assertEquals(UserActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchAccountLogsOutTellsTheHostAndRemovesTheFloatView() {
        start(SdkRule.gameActivity());
        login(R.id.tv_freePlay);
        assertTrue(floatView() != null);
        user.switchLogin();
        // Polled, since the view is not necessarily gone when switchLogin returns.
        await(() -> floatView() == null);
        assertTrue(host.contains("onSwitchAccount"));
        assertFalse(SPGameSdk.GAME_SDK.isLogin());
    }

    @Test
    public void exitAndLogoutAskFirstAndOnlyConfirmFinishesTheGame() {
        start(SdkRule.gameActivity());
        user.exit();
        // On the exit dialog the positive button does not finish the game; it stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());
        user.logout();
        // On the logout dialog the neutral button is the one that finishes the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void supportedMethodsChannelInfoAndEvents() {
        start(SdkRule.gameActivity());
        // Channel ids are stored as numbers and read back below as strings: 7 becomes "7", 9
        // becomes "9".
        TaldaLiaSDK.getInstance().getChannelInfo().setCurrChannelId(7);
        TaldaLiaSDK.getInstance().getChannelInfo().setSubChannelId(9);
        assertTrue(user.isSupportMethod("switchLogin"));
        assertFalse(user.isSupportMethod("pay"));
        assertEquals("7", user.getCurrChannel(game));
        assertEquals("9", user.getSubChannel(game));
        assertEquals("ninefun", user.getChannelDealer(game));
        // The event JSON is passed on to ReportUtils.reports unchanged.
        user.extEventFunc("{\"event\":\"level\"}");
        assertEquals(List.of("{\"event\":\"level\"}"), ReportUtils.reports);
    }

    @Test
    public void hostLifecycleReachesTheSdk() {
        start(SdkRule.gameActivity());
        TaldaLiaSDK sdk = TaldaLiaSDK.getInstance();
        sdk.onStart();
        sdk.onResume();
        // Resuming while not logged in shows no float view; the same call after setLogin(true)
        // does.
        assertNull(floatView());
        SPGameSdk.GAME_SDK.setLogin(true);
        sdk.onResume();
        assertTrue(floatView() != null);
        sdk.onPause();
        sdk.onStop();
        sdk.onRestart();
        sdk.onActivityResult(1, Activity.RESULT_OK, null);
        sdk.onConfigurationChanged(new Configuration());
        sdk.onDestroy();
        // onDestroy both removes the float view and finishes the game.
        await(() -> floatView() == null);
        assertTrue(game.isFinishing());
        // GAME_SDK is a static instance, so the login flag is put back for later tests.
        SPGameSdk.GAME_SDK.setLogin(false);
    }

    @Test
    public void aPluginThatHandlesTheCodeConsumesIt() {
        start(SdkRule.gameActivity());
        // Returns true only for code 1025, meaning the plugin took that call.
        TaldaLiaPlugins.ExtendedFunctionHandler plugin = (c, code, p) -> code == 1025;
        TaldaLiaPlugins.getInstance().register(plugin);
        ext(1025, "");
        TaldaLiaPlugins.getInstance().unregister(plugin);
        // A consumed code sends no result to the host.
        assertFalse(has("onExtendedFunctionInterfaceResult"));
    }

    @Test
    public void screensOfUserCenterMemberCenterActivityPageAndFanPage() {
        start(SdkRule.gameActivity());
        // Each code opens a screen: 1016 the user center, 1045 and 4001 server pages in
        // ServiceWebActivity, and 4010 the Facebook page named by the "page" parameter.
        ext(1016, "");
        assertEquals(UserActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        ext(1045, "");
        assertEquals(SdkRule.server().baseUrl() + "/page/member", nextUrl());
        ext(4001, "");
        assertEquals(SdkRule.server().baseUrl() + "/page/fbactivity", nextUrl());
        ext(4010, "{\"page\":\"1000\"}");
        assertEquals("https://www.facebook.com/1000", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void emailBoundAndEmailBindClosedReportFalse() {
        start(SdkRule.gameActivity());
        // With no email bound, 1025 reports false. 1004 opens the bind screen, and closing it
        // reports false for 1004. The trailing space in each record is an empty payload.
        ext(1025, "");
        ext(1004, "");
        SdkRule.startNext(game, UserbindEmailActivity.class).findViewById(R.id.fl_exit).performClick();
        assertEquals(List.of("onResult 1 init success", "onExtendedFunctionInterfaceResult 1025 false ",
                "onExtendedFunctionInterfaceResult 1004 false "), host);
    }

    @Test
    public void countryCodeFromTheSimOrFalse() {
        start(SdkRule.gameActivity());
        // Before any SIM country is set the result is false; after "de" is set it is true with
        // "DE" in upper case. subList(1, 3) skips the init record.
        ext(1003, "");
        shadowOf(game.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        ext(1003, "");
        assertEquals(List.of("onExtendedFunctionInterfaceResult 1003 false ", "onExtendedFunctionInterfaceResult 1003 true DE"),
                host.subList(1, 3));
    }

    @Test
    public void floatViewShownAndHiddenOnRequest() {
        start(SdkRule.gameActivity());
        // 6022 shows the float view and 6023 hides it.
        ext(6022, "");
        assertTrue(floatView() != null);
        ext(6023, "");
        await(() -> floatView() == null);
    }

    @Test
    public void preRegisterRewardOnlyWhenPaidAndReview() {
        start(SdkRule.gameActivity());
        // Made before any purchase, this call adds no record at all, since only the two true
        // results follow the init record.
        ext(3004, "");
        BillingClient.paidForTests = true;
        ext(3004, "");
        ext(3001, "");
        assertEquals(List.of("onExtendedFunctionInterfaceResult 3004 true ", "onExtendedFunctionInterfaceResult 3001 true "),
                host.subList(1, host.size()));
    }

    @Test
    public void facebookActivitiesShareLikeInviteAndAward() {
        start(SdkRule.gameActivity());
        login(R.id.iv_fb_login_new);
        // A new role ID on each run, so the activity statuses start at 0 as asserted.
        String role = "{\"roleID\":\"r" + System.nanoTime() + "\",\"serverID\":\"s1\"}";
        ext(4006, role);
        await(() -> has("onExtendedFunctionInterfaceResult 4006"));
        // Activity list for the role: activity 1, of type 1, starts at status 0.
        assertTrue(host.get(host.size() - 1).startsWith("onExtendedFunctionInterfaceResult 4006 true [{\"id\":1,\"type\":\"1\",\"status\":0"));
        // 4002 shares, 4007 likes a page and 4008 invites. Each moves its activity (1, 2 or 3) to
        // status 1 and reports that activity.
        ext(4002, "{\"activityId\":1,\"share_url\":\"https://example.com/s\"}");
        await(() -> has("onExtendedFunctionInterfaceResult 4002 true {\"id\":1,\"type\":\"1\",\"status\":1"));
        ext(4007, "{\"activityId\":2,\"page\":\"1000\"}");
        await(() -> has("onExtendedFunctionInterfaceResult 4007 true {\"id\":2,\"type\":\"2\",\"status\":1"));
        ext(4008, "{\"activityId\":3}");
        await(() -> has("onExtendedFunctionInterfaceResult 4008 true {\"id\":3,\"type\":\"3\",\"status\":1"));
        ext(4009, "{\"activityId\":3}");
        // A successful 4009 claim is answered with a fresh 4006 list rather than a 4009 record:
        // activity 1, done but unclaimed, shows 1, and the claimed activity 3 now shows 2.
        await(() -> has("onExtendedFunctionInterfaceResult 4006 true [{\"id\":1,\"type\":\"1\",\"status\":1,"));
        assertTrue(host.get(host.size() - 1).contains("{\"id\":3,\"type\":\"3\",\"status\":2"));
        ext(4009, "{\"activityId\":1}");
        await(() -> has("onExtendedFunctionInterfaceResult 4006 true [{\"id\":1,\"type\":\"1\",\"status\":2,"));
        // Claiming activity 3 a second time fails, and that is seen only as a log line.
        ext(4009, "{\"activityId\":3}");
        await(() -> logged("领取奖励失败"));
        // Exactly one record each from the share, like and invite calls.
        assertEquals(3, host.stream().filter(r -> r.matches("onExtendedFunctionInterfaceResult 400[278] .*")).count());
    }

    @Test
    public void shareWithoutFacebookSignInFails() {
        start(SdkRule.gameActivity());
        // With the Facebook session logged out, a share reports false.
        com.facebook.login.LoginManager.getInstance().logOut();
        ext(4002, "{\"activityId\":1}");
        await(() -> has("onExtendedFunctionInterfaceResult 4002 false"));
    }

    @Test
    public void payGoesThroughBilling() {
        start(SdkRule.gameActivity());
        PayParams pay = new PayParams();
        pay.setProductId("gems");
        pay.setPrice(600);
        LuZhuSDK.getInstance().pay(pay);
        // The outcome is read from log lines under the SDK tag: failure before the billing stub is
        // set to paid, success after.
        assertTrue(logged("支付失败....."));
        BillingClient.paidForTests = true;
        LuZhuSDK.getInstance().pay(pay);
        assertTrue(logged("支付成功....."));
    }
}
