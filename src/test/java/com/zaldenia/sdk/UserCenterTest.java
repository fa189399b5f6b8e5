/*
 * Tests the user center and its sub-screens: logout, password change, account deletion, debug
 * settings and message history. Each case starts from a guest or email login made through the
 * login screen. This class does not extend SdkTest, so it uses its own static helpers and imports
 * text and type statically. The static user field is set only by loginScreen, so a test must log
 * in before calling the host user. Server accounts, request counts and init config go through
 * SdkRule.server(), and tests that turn on the debug flag turn it off again in a finally block.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalia.sdk.LuZhuUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.ChagePasswordActivity;
import com.zaldenia.sdk.model.user.MessageHistory;
import com.zaldenia.sdk.model.user.SettingDataAct;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.user.UserDeleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.LogoutDialogFragment;
import app.ui.ReportCallback;
import sdktest.SdkRule;
import util.PasswordEncoder;
import util.SpStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdktest.SdkTest.text;
import static sdktest.SdkTest.type;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Holds the host user from the latest loginScreen call; it is null until a login helper has
     * run, and userCenter relies on emailLogin having set it.
     */
    static LuZhuUser user;

    /**
     * Waits for the init success record before login, so login never runs ahead of initialisation,
     * then returns the LoginActivity started from the game.
     */
    static LoginActivity loginScreen(Activity game) {
        user = new LuZhuUser(game);
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.contains("onResult 1 init success"));
        user.login();
        return SdkRule.startNext(game, LoginActivity.class);
    }

    /** A new guest from the login screen; with ignoreWarning the bind warning is switched off first. */
    static LoginActivity guestLogin(Activity game, boolean ignoreWarning) {
        // The flag is stored before the guest click so it is already in place when that login
        // runs.
        if (ignoreWarning) {
            SpStorage.getInstance().putString("setting_file", "unbindIgnore", "Y", game);
        }
        LoginActivity screen = loginScreen(game);
        screen.findViewById(R.id.tv_freePlay).performClick();
        // Returns once the screen finishes, which a successful guest login causes.
        SdkRule.await(screen::isFinishing);
        return screen;
    }

    static String emailLogin(Activity game) {
        // nanoTime gives a new address on each call, so repeated logins in one run never reuse an
        // account already on the shared server.
        String email = "u" + System.nanoTime() + "@example.com";
        SdkRule.server().addAccount(email, PasswordEncoder.encode("secret1"));
        LoginActivity screen = loginScreen(game);
        type(screen, R.id.et_email, email);
        type(screen, R.id.et_password, "secret1");
        screen.findViewById(R.id.tv_login).performClick();
        SdkRule.await(screen::isFinishing);
        return email;
    }

    /**
     * Asks the SDK to open the user center from the game and returns the UserActivity it starts.
     */
    static UserActivity openUser(Activity game) {
        SPGameSdk.GAME_SDK.openUser(game);
        return SdkRule.startNext(game, UserActivity.class);
    }

    /**
     * Waits until the tagged dialog is attached, then returns its view so buttons inside it can be
     * clicked.
     */
    static View dialogView(FragmentActivity screen, String tag) {
        SdkRule.await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Clicks fb_copy the given number of times; the debug tests show that three quick taps open
     * the settings screen when the debug flag is on.
     */
    static void tap(Activity screen, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(R.id.fb_copy).performClick();
        }
    }

    static List<String> rowTexts(RecyclerView list, int id) {
        // Measuring and laying out the list makes the RecyclerView create its rows; without it
        // getChildCount would be 0. The 5000-pixel height fits every row these tests expect.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row's TextView with the given id, in display order.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void userCenter() {
        Activity game = SdkRule.gameActivity();
        String email = emailLogin(game);
        // This host extended-function call is expected to start UserActivity, which is taken next.
        user.extendedFunctionInterface(game, 1016, "");
        UserActivity center = SdkRule.startNext(game, UserActivity.class);
        // For an email account, the header shows the address, the email line shows it in brackets,
        // and the bind row reads as change password.
        assertEquals(email, text(center, R.id.tv_amountCenter));
        assertEquals("(" + email + ")", text(center, R.id.tv_email_accout));
        assertEquals(center.getString(R.string.sp_changePassword_title), text(center, R.id.tv_email_bind));
        assertEquals("V1.0.0", text(center, R.id.version_name));
    }

    @Test
    public void userCenterShowsGuestFacebookAndGoogleByBoundEmail() {
        Activity game = SdkRule.gameActivity();
        guestLogin(game, true);
        token.TokenLogic store = SPGameSdk.GAME_SDK.getTokenLogic();
        assertEquals(game.getString(R.string.sp_guest), text(openUser(game), R.id.tv_amountCenter));
        store.saveEmail(game, "g@example.com");
        // Each new UserActivity reads the stored email and login type when it is created, so one
        // is set up after every change. A saved email wins; with an empty email, type 3 shows
        // Facebook and type 4 shows Google.
        assertEquals("g@example.com", text(Robolectric.setupActivity(UserActivity.class), R.id.tv_amountCenter));
        store.saveEmail(game, "");
        store.setLoginType(game, 3);
        assertEquals("Facebook " + game.getString(R.string.sp_account), text(Robolectric.setupActivity(UserActivity.class), R.id.tv_amountCenter));
        store.setLoginType(game, 4);
        assertEquals("Google " + game.getString(R.string.sp_account), text(Robolectric.setupActivity(UserActivity.class), R.id.tv_amountCenter));
    }

    @Test
    public void logout() {
        Activity game = SdkRule.gameActivity();
        guestLogin(game, true);
        // The logout count before logging out lets the last assertion require exactly one new
        // /sdk/logout request.
        int logouts = SdkRule.server().requestCount("/sdk/logout");
        UserActivity center = openUser(game);
        center.findViewById(R.id.tv_logoutAccount).performClick();
        // For a guest, logout first shows the logoutTips dialog, whose sp_btn_network_later button
        // confirms it.
        dialogView(center, "logoutTips").findViewById(R.id.sp_btn_network_later).performClick();
        SdkRule.await(center::isFinishing);
        // A confirmed logout tells the host to switch account and clears the token, the auto-login
        // entry and the login state.
        assertTrue(TaldaLiaSDK.getInstance().records.contains("onSwitchAccount"));
        assertEquals("", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(game));
        assertNull(SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(game));
        assertFalse(SPGameSdk.GAME_SDK.isLogin());
        assertEquals(logouts + 1, SdkRule.server().requestCount("/sdk/logout"));
    }

    @Test
    public void logoutTipsCloseCancelsAndEmailAccountLogsOutAtOnce() {
        Activity game = SdkRule.gameActivity();
        guestLogin(game, true);
        UserActivity center = openUser(game);
        center.findViewById(R.id.tv_logoutAccount).performClick();
        // Closing the tips cancels: the user content is shown again, the button stays usable and
        // the token is kept.
        dialogView(center, "logoutTips").findViewById(R.id.fl_exit).performClick();
        SdkRule.await(() -> center.findViewById(R.id.usr_content).getVisibility() == View.VISIBLE);
        assertTrue(center.findViewById(R.id.tv_logoutAccount).isEnabled());
        assertFalse(center.isFinishing());
        assertFalse(SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(game).isEmpty());

        // Clearing auto login lets the second game activity reach the login screen for a fresh
        // email login.
        SPGameSdk.GAME_SDK.getAutoLoginLogic().clearAutoLogin(game);
        Activity game2 = SdkRule.gameActivity();
        emailLogin(game2);
        UserActivity emailCenter = openUser(game2);
        emailCenter.findViewById(R.id.tv_logoutAccount).performClick();
        // An email account gets no tips dialog; logout goes ahead at once and the center finishes.
        assertNull(emailCenter.getSupportFragmentManager().findFragmentByTag("logoutTips"));
        SdkRule.await(emailCenter::isFinishing);
    }

    /**
     * Shows a LogoutDialogFragment whose callback records each result in calls, and idles the main
     * looper so the dialog is showing before the caller touches its view.
     */
    static LogoutDialogFragment showTips(FragmentActivity host, List<String> calls) {
        LogoutDialogFragment tips = new LogoutDialogFragment();
        tips.attachTips(new ReportCallback() {
            public void onSuccess() { calls.add("success"); }
            public void onFailure() { calls.add("failure"); }
            public void onCancel() { calls.add("cancel"); }
        });
        tips.show(host.getSupportFragmentManager(), "tips");
        shadowOf(Looper.getMainLooper()).idle();
        return tips;
    }

    /**
     * Sends a full key press, down then up, to the dialog and idles the looper so any dismissal
     * has run before the caller checks.
     */
    static void press(LogoutDialogFragment tips, int key) {
        tips.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        tips.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutTipsReportOneCancelForCloseOrBack() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        List<String> calls = new ArrayList<>();
        showTips(host, calls).requireView().findViewById(R.id.fl_exit).performClick();
        assertEquals(List.of("cancel"), calls);
        calls.clear();
        LogoutDialogFragment tips = showTips(host, calls);
        // A volume key must leave the dialog showing; back then reports one cancel and removes the
        // dialog.
        press(tips, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(tips.isAdded());
        press(tips, KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("cancel"), calls);
        assertFalse(tips.isAdded());
    }

    @Test
    public void changePassword() {
        Activity game = SdkRule.gameActivity();
        emailLogin(game);
        UserActivity center = openUser(game);
        center.findViewById(R.id.tv_email_bind).performClick();
        ChagePasswordActivity screen = SdkRule.startNext(center, ChagePasswordActivity.class);
        type(screen, R.id.et_old_pw, "secret1");
        type(screen, R.id.et_new_pw, "secret2");
        screen.findViewById(R.id.bt_submit).performClick();
        // On success the screen finishes, and the auto-login entry keeps the encoded new password.
        SdkRule.await(screen::isFinishing);
        assertEquals(PasswordEncoder.encode("secret2"),
                SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(game).get("password").getAsString());
    }

    @Test
    public void changePasswordRefusesShortAndWrongPasswords() {
        Activity game = SdkRule.gameActivity();
        emailLogin(game);
        int changes = SdkRule.server().requestCount("/sdk/changePassword");
        ChagePasswordActivity screen = Robolectric.setupActivity(ChagePasswordActivity.class);
        type(screen, R.id.et_old_pw, "secret1");
        // The five-character new password is refused locally with error_password_l and sends no
        // request.
        type(screen, R.id.et_new_pw, "short");
        screen.findViewById(R.id.bt_submit).performClick();
        assertEquals(screen.getString(R.string.error_password_l), ShadowToast.getTextOfLatestToast());
        // A wrong old password does reach the server, whose error comes back as the password error
        // toast; only this attempt adds to the /sdk/changePassword count.
        type(screen, R.id.et_old_pw, "wrong12");
        type(screen, R.id.et_new_pw, "secret2");
        screen.findViewById(R.id.bt_submit).performClick();
        SdkRule.await(() -> screen.getString(R.string.sp_code_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(changes + 1, SdkRule.server().requestCount("/sdk/changePassword"));
    }

    @Test
    public void deleteAccount() {
        Activity game = SdkRule.gameActivity();
        emailLogin(game);
        UserActivity center = openUser(game);
        center.findViewById(R.id.tv_delete_user).performClick();
        UserDeleteActivity delete = SdkRule.startNext(center, UserDeleteActivity.class);
        delete.findViewById(R.id.tv_confirm).performClick();
        View tips = dialogView(delete, "logoutTips");
        // The first confirm shows tips that contain the support address, and confirming them
        // finishes the delete screen.
        assertTrue(((TextView) tips.findViewById(R.id.tv_delete_confirm_tips)).getText().toString().contains("support@127.0.0.1"));
        tips.findViewById(R.id.tv_delete_confirm).performClick();
        assertTrue(delete.isFinishing());

        // Right after a delete request, opening delete again shows the alert toast and starts
        // nothing.
        center.findViewById(R.id.tv_delete_user).performClick();
        assertEquals(center.getString(R.string.sp_cancleAccount_Alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(center).getNextStartedActivity());

        // A delete_time 25 hours old (now minus 90,000,000 ms) lets the delete screen open again.
        long dayAgo = System.currentTimeMillis() - 25L * 60 * 60 * 1000;
        SpStorage.getInstance().putLong("delete_user", "delete_time", dayAgo, game);
        center.findViewById(R.id.tv_delete_user).performClick();
        UserDeleteActivity second = SdkRule.startNext(center, UserDeleteActivity.class);
        second.findViewById(R.id.tv_confirm).performClick();
        tips = dialogView(second, "logoutTips");
        // This time the tips carry the success text, and confirming them switches account on the
        // host and clears the token.
        assertEquals(second.getString(R.string.sp_user_delete_success_tips),
                ((TextView) tips.findViewById(R.id.tv_delete_confirm_tips)).getText().toString());
        tips.findViewById(R.id.tv_delete_confirm).performClick();
        assertTrue(TaldaLiaSDK.getInstance().records.contains("onSwitchAccount"));
        assertEquals("", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(game));
        // The delete screen's result code is passed back to the center by hand, after which the
        // center finishes.
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent,
                shadowOf(second).getResultCode(), null);
        assertTrue(center.isFinishing());
    }

    @Test
    public void changePasswordPausedWhileSendingStillSavesIt() {
        Activity game = SdkRule.gameActivity();
        emailLogin(game);
        // buildActivity keeps the controller so the screen can be paused and resumed while the
        // change request is in flight; the new password must still be saved.
        ActivityController<ChagePasswordActivity> controller = Robolectric.buildActivity(ChagePasswordActivity.class).setup();
        type(controller.get(), R.id.et_old_pw, "secret1");
        type(controller.get(), R.id.et_new_pw, "secret2");
        controller.get().findViewById(R.id.bt_submit).performClick();
        controller.pause().resume();
        SdkRule.await(controller.get()::isFinishing);
        assertEquals(PasswordEncoder.encode("secret2"),
                SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(game).get("password").getAsString());
    }

    @Test
    public void deleteTipsRestoredAfterRecreationClose() {
        emailLogin(SdkRule.gameActivity());
        ActivityController<UserDeleteActivity> controller = Robolectric.buildActivity(UserDeleteActivity.class).setup();
        controller.get().findViewById(R.id.tv_confirm).performClick();
        dialogView(controller.get(), "logoutTips");
        // After recreation, the tagged tips dialog must not be in the new activity's fragment
        // manager.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("logoutTips"));
    }

    @Test
    public void deleteAccountShowsTheMessageOfAnotherAnswer() {
        Activity game = SdkRule.gameActivity();
        emailLogin(game);
        UserActivity center = openUser(game);
        center.findViewById(R.id.tv_delete_user).performClick();
        UserDeleteActivity delete = SdkRule.startNext(center, UserDeleteActivity.class);
        // Overwriting the stored login token makes the server reject the delete; the server's own
        // message is shown and the screen stays open.
        SPGameSdk.GAME_SDK.getTokenLogic().saveValue(game, "login_token", "expired");
        delete.findViewById(R.id.tv_confirm).performClick();
        // String.valueOf turns a missing toast into the text null, so the wait keeps polling
        // instead of throwing.
        SdkRule.await(() -> "invalid login token".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(delete.isFinishing());
    }

    @Test
    public void debugSettingsScreen() {
        // The debug flag lives in the shared server's init config, so it is reset in finally for
        // the tests that follow.
        SdkRule.server().initConfig().addProperty("debug", "1");
        try {
            Activity game = SdkRule.gameActivity();
            guestLogin(game, true);
            UserActivity center = openUser(game);
            tap(center, 3);
            SettingDataAct settings = SdkRule.startNext(center, SettingDataAct.class);
            // Rows alternate key and value, so the first four texts are two pairs and the value of
            // notice_url is the row after its key.
            List<String> rows = rowTexts(settings.findViewById(R.id.setting_list), R.id.list_item);
            assertEquals(List.of("app_id", "1001", "game_id", "1"), rows.subList(0, 4));
            assertEquals("kong", rows.get(rows.indexOf("notice_url") + 1));
        } finally {
            SdkRule.server().initConfig().addProperty("debug", "0");
        }
    }

    @Test
    public void settingsTapsNeedTheDebugFlagAndTapsWithinTwoSeconds() throws InterruptedException {
        Activity game = SdkRule.gameActivity();
        guestLogin(game, true);
        UserActivity center = openUser(game);
        // Without the debug flag, three taps open nothing.
        tap(center, 3);
        assertNull(shadowOf(center).getNextStartedActivity());
        SdkRule.server().initConfig().addProperty("debug", "1");
        try {
            // Clearing auto login and using a fresh game activity sends the next guest login
            // through the login screen again, now with debug on.
            SPGameSdk.GAME_SDK.getAutoLoginLogic().clearAutoLogin(game);
            Activity game2 = SdkRule.gameActivity();
            guestLogin(game2, true);
            UserActivity center2 = openUser(game2);
            // Two taps, a pause of over two seconds, then two more taps do not open settings,
            // because the first taps fall outside the window. One further tap makes three within
            // it and opens SettingDataAct.
            tap(center2, 2);
            Thread.sleep(2100); // the taps are timed by the wall clock
            tap(center2, 2);
            assertNull(shadowOf(center2).getNextStartedActivity());
            tap(center2, 1);
            SdkRule.startNext(center2, SettingDataAct.class);
        } finally {
            SdkRule.server().initConfig().addProperty("debug", "0");
        }
    }

    @Test
    public void messageHistory() {
        Activity game = SdkRule.gameActivity();
        // Opening the login screen makes sure the SDK is initialised before its database is used.
        loginScreen(game);
        SQLiteDatabase db = SPGameSdk.GAME_SDK.getDb().getWritableDatabase();
        // Two rows belong to app 1001 and one to app 2002; the history screen must show only the
        // 1001 rows, newest time first.
        db.execSQL("INSERT INTO message (app_id, name, time, data) VALUES ('1001', 'old', '2026-01-01', 'a'),"
                + " ('1001', 'new', '2026-01-02', 'b'), ('2002', 'other', '2026-01-03', 'c')");
        MessageHistory history = Robolectric.setupActivity(MessageHistory.class);
        RecyclerView list = history.findViewById(R.id.message_list);
        assertEquals(List.of("new", "old"), rowTexts(list, R.id.point_name));
        assertEquals(List.of("2026-01-02", "2026-01-01"), rowTexts(list, R.id.point_time));
        assertEquals(List.of("b", "a"), rowTexts(list, R.id.point_data));
    }
}
