/*
 * Drives the login screen's third-party sign-ins and its saved-account list. facebookLogin runs
 * the Facebook flow and, on success, caches the token and id in the token store before calling
 * presenter.login. googleLogin only opens the Google sign-in screen, so the host activity must
 * forward its onActivityResult here for the answer to reach presenter.login. Both paths share the
 * presenter field, which must be set by setPresenter or an earlier facebookLogin before the Google
 * answer arrives. showHistory rebuilds a row list from saved login JSON, and the static clearLogin
 * wipes the stored session.
 */
package token;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.HashMap;
import java.util.Map;

import login.AppConfig;

/**
 * The login screen's helpers: Facebook and Google sign-in, and the list of saved accounts.
 */
public class LoginCacheUtil {
    /**
     * Request code of the Google sign-in screen; onActivityResult ignores any other code, so the
     * host can forward every result here.
     */
    public static final int RC_GOOGLE_SIGN_IN = 9001;

    /**
     * Read by onActivityResult; while it is null, the Google answer is dropped and the loading
     * dialog is not closed.
     */
    private CommonPresenter presenter;

    public void setPresenter(CommonPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Signs in to Facebook, caches the token and logs in with it under "facebookResult".
     */
    public void facebookLogin(final Activity activity, final CommonPresenter presenter, final IView view) {
        // Stored so that a later Google answer goes to the same presenter.
        this.presenter = presenter;
        LoginManager.getInstance().logIn(activity, new FacebookCallback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken token) {
                TokenLogic tokenLogic = SPGameSdk.GAME_SDK.getTokenLogic();
                // Cached under the TokenKeys names so that TokenLogic.getFacebookToken can return
                // this token and id later.
                tokenLogic.saveValue(activity, TokenKeys.FACEBOOK_TOKEN, token.getToken());
                tokenLogic.saveValue(activity, TokenKeys.FACEBOOK_ID, token.getUserId());
                Map<String, Object> map = new HashMap<>();
                map.put("facebook_token", token.getToken());
                map.put("facebook_id", token.getUserId());
                map.put("login_type", AppConfig.LOGIN_TYPES[1]);
                presenter.login(map, "facebookResult");
            }

            @Override
            public void onCancel() {
                // Cancel and error only close the loading dialog; nothing is cached or sent.
                view.dismissDialog();
            }

            @Override
            public void onError(String error) {
                view.dismissDialog();
            }
        });
    }

    public void googleLogin(Activity activity) {
        activity.startActivityForResult(GoogleSignIn.getSignInIntent(activity), RC_GOOGLE_SIGN_IN);
    }

    /**
     * The Google sign-in answer: logs in with the account under "googleResult"; a cancelled or
     * failed sign-in closes the loading dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and results that arrive before any presenter is set,
        // are ignored.
        if (requestCode != RC_GOOGLE_SIGN_IN || presenter == null) {
            return;
        }
        // A result code other than RESULT_OK is handled the same way as a missing account.
        GoogleSignInAccount account = resultCode == Activity.RESULT_OK ? GoogleSignIn.getSignedInAccountFromIntent(data) : null;
        if (account == null) {
            presenter.getView().dismissDialog();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("auth_token", account.getIdToken());
        map.put("google_id", account.getId());
        map.put("login_type", AppConfig.LOGIN_TYPES[3]);
        presenter.login(map, "googleResult");
    }

    /**
     * Lists the saved accounts in historyList: a row fills the email field, its delete view
     * (tagged with the entry) goes to the login screen's click listener.
     */
    public void showHistory(Context context, final EditText etEmail, final EditText etPassword, View anchor,
                            JsonObject loginData, View.OnClickListener listener, final LinearLayout historyList) {
        // Cleared first so that repeated calls do not stack duplicate rows.
        historyList.removeAllViews();
        // Expects a "loginData" array whose entries are objects with a string "email".
        for (JsonElement element : loginData.getAsJsonArray("loginData")) {
            final JsonObject account = element.getAsJsonObject();
            // Inflated against the list to get its layout params, but not attached; addView below
            // attaches it.
            View row = LayoutInflater.from(context).inflate(R.layout.sp_item_login_history, historyList, false);
            ((TextView) row.findViewById(R.id.tv_history_email)).setText(account.get("email").getAsString());
            ImageView delete = row.findViewById(R.id.sp_img_login_info_delete);
            // The tag carries the account object, so the shared listener can tell which entry to
            // delete.
            delete.setTag(account);
            delete.setOnClickListener(listener);
            row.setOnClickListener(v -> {
                etEmail.setText(account.get("email").getAsString());
                etPassword.setText(null);
                historyList.setVisibility(View.GONE);
            });
            historyList.addView(row);
        }
        // The list is shown even when the array is empty.
        historyList.setVisibility(View.VISIBLE);
    }

    /**
     * Forgets the saved session and auto login, and the Google account.
     */
    public static void clearLogin(Context context) {
        // Clears auto login before the session keys; the device id, the init config and the cached
        // Facebook keys are not removed by clearToken.
        SPGameSdk.GAME_SDK.getAutoLoginLogic().clearAutoLogin(context);
        SPGameSdk.GAME_SDK.getTokenLogic().clearToken(context);
        GoogleSignIn.signOut();
    }
}
