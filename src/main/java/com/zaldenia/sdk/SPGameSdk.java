/*
 * Singleton facade the game calls into. init must run first, because it stores the activity and
 * the Application that the other methods, the token store, ConfigManager and HttpConfig read. init
 * posts to the server, caches the InitBean it gets back through TokenLogic and derives the login
 * flag from the stored token. login, logOut and onResume then drive that flag and the float view.
 * Screens are started through IntentTool with their arguments in a Bundle, and billing, review and
 * reward outcomes go to the listener the caller passes.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.google.android.play.core.review.ReviewManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldalia.game.view.floatview.FloatViewManager;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IFragmentListener;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.update.UpdateNoticeActivity;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.web.SWebActivity;
import com.zaldenia.sdk.model.web.ServiceWebActivity;

import java.util.HashMap;

import login.AppConfig;
import message.MessageDb;
import token.TokenLogic;
import xcrash.callback.InitCallback;
import xcrash.report.ReportClient;

/**
 * The SDK as the game sees it: init, login and logout, the user center, email binding, the web
 * pages, the float view, pay, review and the pre-register reward.
 */
public enum SPGameSdk {
    GAME_SDK;

    private static final String TAG = "SPGameSdk";

    /**
     * Set by init and read by loadData, getInitBean, getDb, ConfigManager and HttpConfig.post, so
     * all of these need init to have run first.
     */
    public Application application;
    /**
     * Listener from the latest login call. logOut reports to it, and screens reach it through
     * getiLoginListener.
     */
    public ILoginListener iLoginListener;
    public Object roleInfo;
    public RoleBean roleBean;

    /**
     * Activity given to init. The float view is always attached to its content view, and
     * EnFloatingView opens the user center on it.
     */
    private Activity gameActivity;
    /**
     * Icon resource for the float view; 0 makes EnFloatingView fall back to the SDK's own
     * drawable.
     */
    private int iconId;
    private ISPGameListener gameListener;
    private IEmailBindResult iEmailBindResult;
    private IFragmentListener iFragmentListener;
    private UnityPlayer mUnityPlayer;
    /**
     * Recomputed from the stored token by loadData and set directly by setLogin. onResume shows
     * the float view only while this is true.
     */
    private boolean isLogin;
    private MessageDb db;
    private final TokenLogic tokenLogic = new TokenLogic();
    private final AppConfig autoLoginLogic = new AppConfig();
    private final SPGameSdkLogic spGameSdkLogic = new SPGameSdkLogic();

    /**
     * Asks the server for the init config and caches it; successInit when it answers, failInit
     * when it does not. Also starts the crash and error report client.
     */
    public void init(final Activity activity, int iconId, final ISPGameListener listener) {
        this.gameActivity = activity;
        // Must come before the report client setup, because getSdkParam reads the shipped config
        // through this Application.
        this.application = activity.getApplication();
        this.iconId = iconId;
        this.gameListener = listener;
        ReportClient.getInstance().setHost(ConfigManager.CONFIG_MANAGER.getSdkParam().report_host);
        // The report client outcome is only logged, and init continues either way.
        ReportClient.getInstance().init(application, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "report client ready");
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "report client off");
            }
        });
        // The params are empty because HttpConfig.post adds app_id, device_id and login_token
        // itself.
        HttpConfig.HttpConfig.post("/sdk/init", new HashMap<String, Object>(), new HttpConfig.ResultCallback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
                // Anything other than code 200 with a JSON object as data counts as a failed init.
                if (code != 200 || data == null || !data.isJsonObject()) {
                    listener.failInit();
                    return;
                }
                InitBean bean = HttpConfig.HttpConfig.gson.fromJson(data, InitBean.class);
                // The bean is cached before successInit, so the game can read it through
                // getInitBean once it is told that init succeeded.
                tokenLogic.saveInitBean(application, bean);
                loadData();
                listener.successInit();
                // Started after successInit, on the activity given to init.
                showUpdateNotice(activity, bean);
            }

            @Override
            public void onFailure(String error) {
                Log.w(TAG, "init failed: " + error);
                listener.failInit();
            }
        });
    }

    /**
     * Shows the update notice when the init config names a newer version with a download link.
     */
    private void showUpdateNotice(Activity activity, InitBean bean) {
        // Shows no notice when the link is empty or the server version is not strictly newer.
        // Server 1.10 against shipped 1.9 compares 10 > 9 and shows the notice; 1.2 against 1.2.0
        // is equal and does not.
        if (TextUtils.isEmpty(bean.download_link)
                || !isNewerVersion(bean.version_name, ConfigManager.CONFIG_MANAGER.getSdkParam().versionName)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("download_link", bean.download_link);
        IntentTool.setBundleIntent(activity, UpdateNoticeActivity.class, bundle);
    }

    /**
     * Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0.
     */
    private static boolean isNewerVersion(String version, String current) {
        // String.valueOf turns a null version into "null". Its single part is not numeric, so it
        // counts as 0.
        String[] newParts = String.valueOf(version).split("\\.");
        String[] currentParts = String.valueOf(current).split("\\.");
        // Walks the longer of the two part lists, so a missing trailing part counts as 0.
        for (int i = 0; i < Math.max(newParts.length, currentParts.length); i++) {
            // The digit check keeps parseInt away from parts such as "3b", which count as 0, so
            // 1.3b compares equal to 1.0.
            int newPart = i < newParts.length && newParts[i].matches("\\d+")
                    ? Integer.parseInt(newParts[i]) : 0;
            int currentPart = i < currentParts.length && currentParts[i].matches("\\d+")
                    ? Integer.parseInt(currentParts[i]) : 0;
            if (newPart != currentPart) {
                return newPart > currentPart;
            }
        }
        return false;
    }

    /**
     * Opens AutoActivity for the account saved for auto login, else the login screen.
     */
    public void login(Activity activity, ILoginListener listener) {
        // Stored first, so the login screens started below can report back through
        // getiLoginListener.
        this.iLoginListener = listener;
        JsonObject account = autoLoginLogic.getAutoLogin(activity);
        if (account == null) {
            IntentTool.setIntent(activity, LoginActivity.class);
            return;
        }
        // Precondition: the saved account holds login_type, username, email and password. A
        // missing key makes get return null, and the chained call then throws.
        String type = account.get("login_type").getAsString();
        Bundle bundle = new Bundle();
        // The saved username travels under "username_key", while the "username" extra carries the
        // saved email.
        bundle.putString("username_key", account.get("username").getAsString());
        bundle.putString("login_type", type);
        bundle.putString(AppConfig.F_LOGIN_TYPE, type);
        bundle.putString("username", account.get("email").getAsString());
        bundle.putString("password", account.get("password").getAsString());
        IntentTool.setBundleIntent(activity, AutoActivity.class, bundle);
    }

    /**
     * Ends the session here and on the server, then tells the game through logOut().
     */
    public void logOut(Context context) {
        // The server answer is ignored. post reads the login token before this method clears it
        // below, so the request still carries that token.
        HttpConfig.HttpConfig.post("/sdk/logout", new HashMap<String, Object>(), new HttpConfig.ResultCallback() {
            @Override
            public void onResult(int code, String msg, JsonElement data) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // Local teardown runs at once without waiting for the server: first the Facebook session,
        // then the saved auto-login account and the token, then the login flag and the float view.
        LoginManager.getInstance().logOut();
        autoLoginLogic.clearAutoLogin(context);
        tokenLogic.clearToken(context);
        setLogin(false);
        closeFloatView();
        if (iLoginListener != null) {
            iLoginListener.logOut();
        }
    }

    /**
     * Refreshes the login state from the token store.
     */
    public void loadData() {
        // Logged in means a non-empty login token is stored; null and "" both count as logged out.
        isLogin = !TextUtils.isEmpty(tokenLogic.getLoginToken(application));
    }

    public void bindCode() {
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isEmailBind() {
        // Counts as bound when the login type is 1 or a bind email is stored; LoginBean documents
        // account type 1 as email.
        return tokenLogic.getLoginType(application) == 1 || !TextUtils.isEmpty(tokenLogic.getBindEmail(application));
    }

    public void openUser(Activity activity) {
        IntentTool.setIntent(activity, UserActivity.class);
    }

    public void openEmailBind(Context context, IEmailBindResult result) {
        this.iEmailBindResult = result;
        IntentTool.setIntent(context, UserbindEmailActivity.class);
    }

    public void openMemberCenter(Activity activity) {
        // Precondition: the init config is cached, because its field is read without a null check.
        // An empty URL opens nothing.
        openWeb(activity, getInitBean().member_url, ServiceWebActivity.class);
    }

    public void openFacebookActivity(Context context) {
        openWeb(context, getInitBean().fb_activity_url, ServiceWebActivity.class);
    }

    /**
     * The notice page of the init config, when it has one.
     */
    public void openNotice(Context context) {
        InitBean bean = getInitBean();
        if (bean != null) {
            openWeb(context, bean.notice_url, SWebActivity.class);
        }
    }

    /**
     * The member center and the Facebook activity page open in ServiceWebActivity, whose page
     * reaches the JS bridge; the notice in SWebActivity.
     */
    private void openWeb(Context context, String url, Class<?> screen) {
        // A null or empty URL starts no screen.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        IntentTool.setBundleIntent(context, screen, bundle);
    }

    public void showFloatView() {
        // Uses the init activity as both the host and the context.
        showCenterFloatView(gameActivity);
    }

    /**
     * Puts the float view over the game's content view.
     */
    public void showCenterFloatView(Context context) {
        // Does nothing before init. The view always hangs on the init activity's content view; the
        // context passed in only goes to addFloatingView.
        if (gameActivity == null) {
            return;
        }
        FloatViewManager manager = FloatViewManager.getInstance();
        manager.container = FloatViewManager.getContentView(gameActivity);
        manager.addFloatingView(context);
    }

    /**
     * Makes the same call as closeFloatView. onResume adds the view back while the user is logged
     * in.
     */
    public void hideCenterFloatView() {
        FloatViewManager.getInstance().dismiss();
    }

    public void closeFloatView() {
        FloatViewManager.getInstance().dismiss();
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public void purchasing(final Activity activity, PurchasingParam param, final IPurchasingListener listener) {
        // Only the goods id of the param reaches billing. Each outcome goes first to the caller's
        // listener and then to the init listener, when there is one.
        BillingClient.getInstance(activity).launchPurchase(activity, param.getGoods_id(), (paid, productId) -> {
            if (paid) {
                listener.success();
                if (gameListener != null) {
                    gameListener.paySuccess();
                }
            } else {
                listener.fail();
                if (gameListener != null) {
                    gameListener.payFail();
                }
            }
        });
    }

    public void registeredReward(final IReslutReward reward) {
        // Uses the Application, so init must have run first. A false answer calls nothing on the
        // reward listener.
        BillingClient.getInstance(application).queryPreRegisterReward((paid, productId) -> {
            if (paid) {
                reward.reslutSuccess();
            }
        });
    }

    public void playReviews(Activity activity, final IPlayReviews reviews) {
        // Each outcome maps to exactly one callback on the listener.
        ReviewManager.create(activity).launchReview(activity, ok -> {
            if (ok) {
                reviews.reviewSuccess();
            } else {
                reviews.reviewFail();
            }
        });
    }

    public void setmUnityPlayer(UnityPlayer unityPlayer) {
        this.mUnityPlayer = unityPlayer;
    }

    public UnityPlayer getmUnityPlayer() {
        return mUnityPlayer;
    }

    public void onStart() {
    }

    public void onResume(Context context) {
        // Checked on every resume, so a hidden float view comes back while the user is logged in.
        if (isLogin) {
            showFloatView();
        }
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart(Context context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Context context) {
    }

    public void onDestroy() {
        // Removes the float view together with the game activity.
        closeFloatView();
    }

    public InitBean getInitBean() {
        // Read from the token store on every call rather than held here; before init caches a
        // config, this can be null, as openNotice allows.
        return tokenLogic.getInitBean(application);
    }

    public TokenLogic getTokenLogic() {
        return tokenLogic;
    }

    public AppConfig getAutoLoginLogic() {
        return autoLoginLogic;
    }

    public SPGameSdkLogic getSpGameSdkLogic() {
        return spGameSdkLogic;
    }

    public ILoginListener getiLoginListener() {
        return iLoginListener;
    }

    public IEmailBindResult getiEmailBindResult() {
        return iEmailBindResult;
    }

    public IFragmentListener getiFragmentListener() {
        return iFragmentListener;
    }

    public void setiFragmentListener(IFragmentListener listener) {
        this.iFragmentListener = listener;
    }

    /**
     * Created on first use with the Application. synchronized, so concurrent first calls share one
     * instance.
     */
    public synchronized MessageDb getDb() {
        if (db == null) {
            db = new MessageDb(application);
        }
        return db;
    }

    public int getIconId() {
        return iconId;
    }
}
