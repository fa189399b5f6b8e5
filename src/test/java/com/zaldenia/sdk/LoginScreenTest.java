package com.zaldenia.sdk;

import android.app.Activity;
import android.widget.EditText;

import com.taldalia.sdk.LuZhuUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdktest.SdkRule;
import util.PasswordEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private LoginActivity openLoginScreen(Activity game) {
        LuZhuUser user = new LuZhuUser(game);
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.contains("onResult 1 init success"));
        user.login();
        return SdkRule.startNext(game, LoginActivity.class);
    }

    @Test
    public void emailLoginReportsTheAccountToTheHost() {
        SdkRule.server().addAccount("player@example.com", PasswordEncoder.encode("secret1"));
        Activity game = SdkRule.gameActivity();
        LoginActivity screen = openLoginScreen(game);
        ((EditText) screen.findViewById(R.id.et_email)).setText("player@example.com");
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        screen.findViewById(R.id.tv_login).performClick();
        SdkRule.await(() -> TaldaLiaSDK.getInstance().records.stream().anyMatch(r -> r.startsWith("onLoginResult")));
        assertTrue(screen.isFinishing());
        assertEquals("player@example.com", SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(screen));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        SdkRule.server().addAccount("other@example.com", PasswordEncoder.encode("secret1"));
        LoginActivity screen = openLoginScreen(SdkRule.gameActivity());
        ((EditText) screen.findViewById(R.id.et_email)).setText("other@example.com");
        ((EditText) screen.findViewById(R.id.et_password)).setText("wrong12");
        screen.findViewById(R.id.tv_login).performClick();
        SdkRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.sp_code_password_error), ShadowToast.getTextOfLatestToast());
    }
}
