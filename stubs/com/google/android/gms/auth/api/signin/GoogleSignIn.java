// Stand-in for Google Sign-In. No Google services: the sign-in intent is a plain Intent, and the account
// it yields comes from the System property stub.google.account = "googleId:idToken" (unset or malformed:
// sign-in failed, null). The last account signed in is remembered until signOut().
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GoogleSignIn {

    public static final String ACCOUNT_PROPERTY = "stub.google.account";
    public static final String ACTION_SIGN_IN = "stub.google.SIGN_IN";

    private static volatile GoogleSignInAccount lastAccount;

    public static Intent getSignInIntent(Activity activity) {
        return new Intent(ACTION_SIGN_IN);
    }

    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (account == null || account.indexOf(':') < 0) {
            return null;
        }
        int colon = account.indexOf(':');
        GoogleSignInAccount signedIn = new GoogleSignInAccount(account.substring(0, colon), account.substring(colon + 1));
        lastAccount = signedIn;
        return signedIn;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static void signOut() {
        lastAccount = null;
    }
}
