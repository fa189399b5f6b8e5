// Stand-in for the Facebook SDK's share dialog: shows nothing; the share succeeds (with the url) when a
// current, unexpired access token exists, else it fails with "not logged in".
package com.facebook.share;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class ShareDialog {

    public static void show(Activity activity, String url, FacebookCallback<String> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            callback.onSuccess(url);
        } else {
            callback.onError("not logged in");
        }
    }
}
