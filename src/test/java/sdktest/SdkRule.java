package sdktest;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taldalia.sdk.TaldaLiaSDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the account server stand-in on the port the SDK's config names, a game
 * activity handed to the host stand-in, and waiting for the SDK's asynchronous answers.
 */
public final class SdkRule {
    public static final int PORT = 18080;
    private static AccountServer server;

    private SdkRule() {
    }

    public static synchronized AccountServer server() {
        if (server == null) {
            server = AccountServer.start(PORT);
        }
        return server;
    }

    public static Activity gameActivity() {
        server();
        TaldaLiaSDK.getInstance().reset();
        try {
            // LuZhuSDK keeps its init flag in a static field; each test starts a fresh game
            java.lang.reflect.Field inited = com.taldalia.sdk.LuZhuSDK.class.getDeclaredField("isInited");
            inited.setAccessible(true);
            inited.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaldaLiaSDK.getInstance().setContext(activity);
        return activity;
    }

    /**
     * Runs the main looper (and its clock) until the condition holds; fails after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts the screen the activity asked for, as the system would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return launchNext(from, type).get();
    }

    /** As startNext, keeping the controller that drives the screen's lifecycle. */
    public static <T extends Activity> ActivityController<T> launchNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
