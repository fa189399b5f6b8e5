package session;

import com.zaldenia.sdk.SPGameSdk;

/**
 * Forgets the session the server has ended.
 */
public class SessionCleaner {

    public static void clear() {
        SPGameSdk.GAME_SDK.getTokenLogic().clearToken(SPGameSdk.GAME_SDK.application);
    }
}
