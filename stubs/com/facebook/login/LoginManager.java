// Stand-in for the Facebook SDK's login manager. No Facebook app or network: the account that "logs in"
// comes from the System property stub.facebook.account = "userId:token"; when it is unset or empty the
// user is taken to have cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class LoginManager {

    public static final String ACCOUNT_PROPERTY = "stub.facebook.account";
    private static final long VALID_MILLIS = 60L * 24 * 60 * 60 * 1000; // 60 days

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logIn(Activity activity, FacebookCallback<AccessToken> callback) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (account == null || account.isEmpty()) {
            callback.onCancel();
            return;
        }
        int colon = account.indexOf(':');
        if (colon < 0) {
            callback.onError(ACCOUNT_PROPERTY + " must be userId:token");
            return;
        }
        AccessToken token = new AccessToken(account.substring(colon + 1), account.substring(0, colon),
                System.currentTimeMillis() + VALID_MILLIS);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(token);
    }
}
