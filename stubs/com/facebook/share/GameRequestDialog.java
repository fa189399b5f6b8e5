// Stand-in for the Facebook SDK's game request (invite friends) dialog: shows nothing; the request
// succeeds (with the message) when a current, unexpired access token exists, else it fails with
// "not logged in".
package com.facebook.share;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class GameRequestDialog {

    public static void show(Activity activity, String message, FacebookCallback<String> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            callback.onSuccess(message);
        } else {
            callback.onError("not logged in");
        }
    }
}
