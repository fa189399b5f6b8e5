package example;

import android.app.Activity;

import com.taldalia.sdk.LuZhuUser;
import com.taldalia.sdk.TaldaLiaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdktest.SdkRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays a game and the fusion host loading this plug-in, and logs in.
 * Run with: mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() {
        System.out.println("account server stand-in on " + SdkRule.server().baseUrl());
        Activity game = SdkRule.gameActivity();
        LuZhuUser user = new LuZhuUser(game);
        SdkRule.await(() -> !TaldaLiaSDK.getInstance().records.isEmpty());
        user.login();
        android.content.Intent next = shadowOf(game).peekNextStartedActivity();
        System.out.println("SDK screen showing: " + (next == null ? "none" : next.getComponent().getClassName()));
    }
}
