/*
 * Tests binding an email to a guest account along three routes: the bind screen opened by code
 * 1004, the warning shown after a guest login, and the supplement screen reached from the user
 * center's logout dialog. The static helpers share one pattern. A screen is opened through
 * guestLogin or UserCenterTest.user, and its current page is read from the sp_main_content
 * fragment. The test waits on page changes, toasts, records or the screen finishing, because these
 * responses arrive asynchronously. Results are checked in the SDK records, the token and
 * auto-login stores, and the fake server's request counts.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.taldalia.sdk.TaldaLiaSDK;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.email.BindEmailFragment;
import app.account.email.BindHomeFragment;
import app.account.email.UnbindWarnFragment;
import app.bind.activity.BindEmailActivity;
import sdktest.SdkRule;
import util.PasswordEncoder;
import util.SpStorage;

import static com.zaldenia.sdk.UserCenterTest.guestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdktest.SdkTest.text;
import static sdktest.SdkTest.type;

@RunWith(RobolectricTestRunner.class)
public class EmailBindTest {

    static String newEmail() {
        // A new address on each call, so it is never already registered on the fake server.
        return "b" + System.nanoTime() + "@example.com";
    }

    static Fragment page(FragmentActivity screen) {
        // The page on show is whatever fragment currently fills sp_main_content.
        return screen.getSupportFragmentManager().findFragmentById(R.id.sp_main_content);
    }

    static void awaitPage(FragmentActivity screen, Class<?> type) {
        SdkRule.await(() -> type.isInstance(page(screen)));
    }

    static void awaitToast(Activity screen, int resId) {
        // Polls, since the toast follows a server reply rather than the click itself.
        SdkRule.await(() -> screen.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the input page: sends the email, then the mailed code and the password. */
    static void bind(FragmentActivity screen, String email) {
        awaitPage(screen, BindHomeFragment.class);
        type(screen, R.id.et_email, email);
        screen.findViewById(R.id.tv_submit).performClick();
        awaitPage(screen, BindEmailFragment.class);
        // The code is the one the fake server last mailed to this address.
        type(screen, R.id.et_code, SdkRule.server().lastCode(email));
        type(screen, R.id.et_password, "secret1");
        screen.findViewById(R.id.tv_submit).performClick();
        // A finished screen is the only sign of success checked here.
        SdkRule.await(screen::isFinishing);
    }

    static long count(String record) {
        return TaldaLiaSDK.getInstance().records.stream().filter(r -> r.startsWith(record)).count();
    }

    static UserbindEmailActivity openBind(Activity game) {
        guestLogin(game, true);
        // Code 1004 opens the bind screen from the game.
        UserCenterTest.user.extendedFunctionInterface(game, 1004, "");
        return SdkRule.startNext(game, UserbindEmailActivity.class);
    }

    @Test
    public void bindEmail() {
        Activity game = SdkRule.gameActivity();
        UserbindEmailActivity screen = openBind(game);
        String email = newEmail();
        bind(screen, email);
        assertTrue(TaldaLiaSDK.getInstance().records.contains("onExtendedFunctionInterfaceResult 1004 true "));
        SPGameSdk sdk = SPGameSdk.GAME_SDK;
        assertEquals(email, sdk.getTokenLogic().getBindEmail(game));
        assertEquals(email, sdk.getTokenLogic().getAccountName(game));
        // Binding turns the account into an email account: login type 1, with the email and
        // encoded password first in the login history.
        assertEquals(1, sdk.getTokenLogic().getLoginType(game));
        JsonObject saved = sdk.getAutoLoginLogic().getLoginHistory(game).getAsJsonArray("loginData").get(0).getAsJsonObject();
        assertEquals(email, saved.get("email").getAsString());
        assertEquals(PasswordEncoder.encode("secret1"), saved.get("password").getAsString());
        // Once bound, 1025 reports true.
        UserCenterTest.user.extendedFunctionInterface(game, 1025, "");
        assertTrue(TaldaLiaSDK.getInstance().records.contains("onExtendedFunctionInterfaceResult 1025 true "));
    }

    @Test
    public void bindChecksItsInputAndShowsTheServersCodeMessage() {
        UserbindEmailActivity screen = openBind(SdkRule.gameActivity());
        awaitPage(screen, BindHomeFragment.class);
        int sends = SdkRule.server().requestCount("/sdk/sendCode");
        // Each email check runs before any request. Empty, then malformed, are refused by toast,
        // and only a valid address sends exactly one code.
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals(screen.getString(R.string.sp_error_email_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_email, "not-an-email");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals(screen.getString(R.string.sp_error_email_invalid), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_email, newEmail());
        screen.findViewById(R.id.tv_submit).performClick();
        awaitPage(screen, BindEmailFragment.class);
        assertEquals(sends + 1, SdkRule.server().requestCount("/sdk/sendCode"));

        int binds = SdkRule.server().requestCount("/sdk/bindEmail");
        // Empty code, empty password and a 5-character password are refused locally in that order.
        // A wrong code reaches the server once, and the screen stays open.
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals(screen.getString(R.string.sp_error_code_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_code, "x");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals(screen.getString(R.string.sp_error_password_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password, "12345");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals(screen.getString(R.string.error_password_l), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_password, "secret1");
        screen.findViewById(R.id.tv_submit).performClick();
        awaitToast(screen, R.string.sp_code_verify_code_error);
        assertEquals(binds + 1, SdkRule.server().requestCount("/sdk/bindEmail"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rotatingAfterBackFromTheCodePageKeepsTheInputPage() {
        UserbindEmailActivity screen = openBind(SdkRule.gameActivity());
        awaitPage(screen, BindHomeFragment.class);
        type(screen, R.id.et_email, newEmail());
        screen.findViewById(R.id.tv_submit).performClick();
        awaitPage(screen, BindEmailFragment.class);
        // Back from the code page returns to the input page.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitPage(screen, BindHomeFragment.class);
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        // After the configuration change the back stack still holds 2 entries, and the input page
        // stays on top.
        SdkRule.await(() -> screen.getSupportFragmentManager().getBackStackEntryCount() == 2);
        assertTrue(page(screen) instanceof BindHomeFragment);
    }

    @Test
    public void closingTheInputPageReportsFailure() {
        UserbindEmailActivity screen = openBind(SdkRule.gameActivity());
        awaitPage(screen, BindHomeFragment.class);
        // Closing the input page finishes the screen and reports 1004 false.
        screen.findViewById(R.id.fl_exit).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(TaldaLiaSDK.getInstance().records.contains("onExtendedFunctionInterfaceResult 1004 false "));
    }

    /** A guest login without a bound email, up to the warning it shows. */
    static UserbindEmailActivity openWarning() {
        LoginActivity login = guestLogin(SdkRule.gameActivity(), false);
        UserbindEmailActivity screen = SdkRule.startNext(login, UserbindEmailActivity.class);
        awaitPage(screen, UnbindWarnFragment.class);
        return screen;
    }

    @Test
    public void guestBindWarning() {
        UserbindEmailActivity screen = openWarning();
        // While the warning is shown, the guest login is not yet reported.
        assertEquals(0, count("onLoginResult"));
        // The ignore box writes "Y" under unbindIgnore, the same key other tests set to skip this
        // warning. Unchecking writes an empty string.
        screen.findViewById(R.id.cb_ignore).performClick();
        assertEquals("Y", SpStorage.getInstance().getString("setting_file", "unbindIgnore", screen));
        screen.findViewById(R.id.cb_ignore).performClick();
        assertEquals("", SpStorage.getInstance().getString("setting_file", "unbindIgnore", screen));
        // Continue finishes the screen and reports the held-back login once.
        screen.findViewById(R.id.tv_continue).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, count("onLoginResult"));
    }

    @Test
    public void backLeavesTheGuestBindWarningAsTheLogin() {
        UserbindEmailActivity screen = openWarning();
        screen.findViewById(R.id.tv_register).performClick();
        awaitPage(screen, BindHomeFragment.class);
        // The first back returns from the input page to the warning; the second, from the warning,
        // finishes the screen and reports the login.
        for (int i = 0; i < 2; i++) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            awaitPage(screen, UnbindWarnFragment.class);
        }
        assertTrue(screen.isFinishing());
        assertEquals(1, count("onLoginResult"));
    }

    @Test
    public void bindFromTheWarningEndsAsTheLogin() {
        UserbindEmailActivity screen = openWarning();
        screen.findViewById(R.id.tv_register).performClick();
        awaitPage(screen, BindHomeFragment.class);
        // Closing the input page here goes back to the warning instead of ending the screen.
        screen.findViewById(R.id.fl_exit).performClick();
        awaitPage(screen, UnbindWarnFragment.class);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.tv_register).performClick();
        String email = newEmail();
        bind(screen, email);
        assertEquals(1, count("onLoginResult"));
        // Bound from the warning, the login is reported once, and there is no 1004 result, since
        // 1004 never opened this screen.
        assertEquals(0, count("onExtendedFunctionInterfaceResult 1004"));
        assertEquals(email, SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(screen));
    }

    static BindEmailActivity openSupplement(Activity game) {
        guestLogin(game, true);
        SPGameSdk.GAME_SDK.openUser(game);
        UserActivity center = SdkRule.startNext(game, UserActivity.class);
        // From the user center, logout shows the logoutTips dialog, and its button opens the
        // supplement screen.
        center.findViewById(R.id.tv_logoutAccount).performClick();
        UserCenterTest.dialogView(center, "logoutTips").findViewById(R.id.sp_btn_update_now).performClick();
        return SdkRule.startNext(center, BindEmailActivity.class);
    }

    @Test
    public void supplementEmail() {
        Activity game = SdkRule.gameActivity();
        BindEmailActivity screen = openSupplement(game);
        String email = newEmail();
        type(screen, R.id.et_email, email);
        screen.findViewById(R.id.tv_code_resend).performClick();
        // The send button turns off at once, then shows a seconds countdown once the server has
        // mailed the code.
        assertFalse(screen.findViewById(R.id.tv_code_resend).isEnabled());
        SdkRule.await(() -> text(screen, R.id.tv_code_resend).matches("\\d+s") && SdkRule.server().lastCode(email) != null);
        type(screen, R.id.et_code, SdkRule.server().lastCode(email));
        type(screen, R.id.et_password, "secret1");
        screen.findViewById(R.id.tv_submit).performClick();
        SdkRule.await(screen::isFinishing);
        assertEquals(email, SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(game));
        assertEquals(email, SPGameSdk.GAME_SDK.getAutoLoginLogic().getAutoLogin(game).get("email").getAsString());
    }

    @Test
    public void supplementEmailResetsAFailedSendAndChecksThePassword() {
        BindEmailActivity screen = openSupplement(SdkRule.gameActivity());
        String taken = newEmail();
        SdkRule.server().addAccount(taken, PasswordEncoder.encode("secret1"));
        type(screen, R.id.et_email, taken);
        TextView send = screen.findViewById(R.id.tv_code_resend);
        send.performClick();
        // A send for a taken address fails. The button is enabled again with its original label.
        SdkRule.await(send::isEnabled);
        assertEquals(screen.getString(R.string.sp_bindEmail_sendCode), send.getText().toString());
        type(screen, R.id.et_code, "123456");
        type(screen, R.id.et_password, "12345");
        screen.findViewById(R.id.tv_submit).performClick();
        // The password length is still checked locally even with a code typed.
        assertEquals(screen.getString(R.string.error_password_l), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supplementEmailShowsThePasswordAndSendsWithoutACode() {
        BindEmailActivity screen = openSupplement(SdkRule.gameActivity());
        EditText password = screen.findViewById(R.id.et_password);
        // The eye button switches between visible and hidden password input types.
        screen.findViewById(R.id.iv_password_eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        screen.findViewById(R.id.iv_password_eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        int binds = SdkRule.server().requestCount("/sdk/bindEmail");
        type(screen, R.id.et_code, "123456");
        type(screen, R.id.et_password, "secret1");
        screen.findViewById(R.id.tv_submit).performClick();
        // Submitting with a code but no send still makes one bind request, and the screen stays
        // open.
        SdkRule.await(() -> SdkRule.server().requestCount("/sdk/bindEmail") == binds + 1);
        assertFalse(screen.isFinishing());
    }
}
