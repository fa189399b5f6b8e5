/*
 * Runs a delayed automatic login from a saved session. It shows a waiting page, and two seconds
 * later it builds the request for the login type in the launch bundle and sends it through the
 * presenter. The presenter answers in onSuccueesData or failData, keyed by a result tag. On
 * success the token and account are cached, and a second later the SDK login listener is told and
 * the activity finishes. The steps are chained through one Handler whose numbered messages are
 * dropped while isStopped is true, and clearMessages cancels any that are still pending.
 */
package com.zaldenia.sdk.model.auto;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.login.LoginActivity;

import app.login.fragment.AutoWaitingFragment;
import app.login.fragment.LoginSuccessFragment;

import util.ActivityStack;
import util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import login.AppConfig;
import login.AutoLoginView;

import token.LoginCacheUtil;
import token.TokenKeys;

/**
 * 自动登录Activity
 */
public class AutoActivity extends CommonActivity<CommonPresenter> implements AutoLoginView {

    /**
     * Carries the numbered login steps: 2 sends the login request, 3 reports success and finishes,
     * and 1 fills the success page arguments and schedules step 2. It is created in baseInit and
     * is null before that, which the null checks below guard against.
     */
    public Handler handler;

    // 判断是否处于后台stop, true - 后台, false - 前台
    public boolean isStopped = false;
    /**
     * Taken from getSupportFragmentManager in baseInit; each page change begins a new transaction
     * from it.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * Shown first; step 2 calls disableCancelAutoButton on it before building the request.
     */
    public AutoWaitingFragment waitingFragment;
    public LoginSuccessFragment successFragment;
    /**
     * The "bundle" extra of the launch intent. Its login type value picks the request built in
     * step 2, and its "password" is read again when saving an account-type-1 result.
     */
    public Bundle intentBundle;

    /**
     * The last successful login response, replaced by each result with code 200.
     */
    public LoginBean loginBean;

    @Override
    @SuppressLint("HandlerLeak")
    public void baseInit() {

        // The no-argument Handler uses the Looper of the thread running baseInit. As an inner
        // class it reads and writes this activity's fields, so a pending delayed message keeps the
        // activity referenced until it runs or is removed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A step that arrives while the activity is stopped or destroyed is dropped, not
                // deferred; onRestart schedules a new step to make up for it.
                if (isStopped) return;
                switch (msg.what) {
                    // Gives the success page the same user name and login type arguments as the
                    // waiting page, and schedules the login request one second later.
                    case 1:
                        fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", intentBundle.getString("username_key"));
                        bundle.putString("login_type", intentBundle.getString("login_type"));
                        successFragment.setArguments(bundle);
                        handler.sendEmptyMessageDelayed(2, 1000L);
                        break;
                    case 2:
                        if (waitingFragment != null) {
                            waitingFragment.disableCancelAutoButton();
                        }
                        // Request parameters. The tag stays LoginResult for account and guest
                        // logins, and also when the bundle is null, empty or has an unmatched
                        // type; in that case an empty map is sent.
                        Map map = new HashMap<>();
                        String resultTag = "LoginResult";
                        if (intentBundle != null && !intentBundle.isEmpty()) {
                            // A non-empty bundle must hold the login type value, since toString is
                            // called on it directly. Judged by the parameters each branch sends,
                            // LOGIN_TYPES index 0 is account login, 1 Facebook, 3 Google and 2
                            // guest.
                            if (TextUtils.equals(intentBundle.get(AppConfig.F_LOGIN_TYPE).toString(), AppConfig.LOGIN_TYPES[0])) {
                                // 账号登录
                                map.put("username", intentBundle.get("username"));
                                map.put("password", intentBundle.get("password"));
                                map.put("login_type", AppConfig.LOGIN_TYPES[0]);
                            } else if (TextUtils.equals(intentBundle.get(AppConfig.F_LOGIN_TYPE).toString(), AppConfig.LOGIN_TYPES[1])) {
                                resultTag = "FacebookResult";
                                InitBean initBean = SPGameSdk.GAME_SDK.getInitBean();
                                // When fb_open is 0 the Facebook SDK session is not consulted. The
                                // token and id cached by an earlier FacebookResult are sent
                                // instead, and the method returns so the shared send below does
                                // not run a second time.
                                if (initBean != null && initBean.getFb_open() == 0) {
                                    Map cacheMap = SPGameSdk.GAME_SDK.getTokenLogic().getFacebookToken(AutoActivity.this);
                                    // With no cached Facebook values there is nothing to log in
                                    // with, so the user is sent to the manual login page and this
                                    // activity finishes.
                                    if (cacheMap == null || cacheMap.isEmpty()) {
                                        LoginManager.getInstance().logOut();
                                        IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                        ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                        return;
                                    }
                                    map.put("facebook_token", cacheMap.get(TokenKeys.FACEBOOK_TOKEN));
                                    map.put("facebook_id", cacheMap.get(TokenKeys.FACEBOOK_ID));
                                    map.put("login_type", AppConfig.LOGIN_TYPES[1]);
                                    presenter.login(map, "FacebookResult");
                                    return;
                                }

                                // 当前是否处于登录状态。
                                AccessToken token = AccessToken.getCurrentAccessToken();
                                // With no current Facebook access token, or with an expired one
                                // below, the same fallback runs: log out of Facebook, open
                                // LoginActivity and finish.
                                if (token == null) {
                                    LoginManager.getInstance().logOut();
                                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                    return;
                                }
                                // 检测Fb userToken是否过期
                                if (token.isExpired()) {
                                    LoginManager.getInstance().logOut();
                                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                    return;
                                }
                                // 获取FB token， FB id
                                map.put("facebook_token", token.getToken());
                                map.put("facebook_id", token.getUserId());
                                map.put("login_type", AppConfig.LOGIN_TYPES[1]);
                            } else if (TextUtils.equals(intentBundle.get(AppConfig.F_LOGIN_TYPE).toString(), AppConfig.LOGIN_TYPES[3])) {
                                // 从本地缓存取数据，取不到跳转到正常登录界面
                                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AutoActivity.this);
                                // Google uses the last signed-in account on the device. When there
                                // is none, the cached login is cleared instead of logging out of
                                // Facebook, and the manual login page opens.
                                if (account == null) {
                                    LoginCacheUtil.clearLogin(AutoActivity.this);
                                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                                    return;
                                }
                                map.put("auth_token", account.getIdToken());
                                map.put("google_id", account.getId());
                                map.put("login_type", AppConfig.LOGIN_TYPES[3]);
                                // Google has its own result tag, so the request is sent here and
                                // the shared send below is skipped.
                                presenter.login(map, "GoogleLoginResult");
                                return;
                            } else if (TextUtils.equals(intentBundle.get(AppConfig.F_LOGIN_TYPE).toString(), AppConfig.LOGIN_TYPES[2])) {
                                // 游客账号登录
                                map.put("tourist", "");
                                map.put("login_type", AppConfig.LOGIN_TYPES[2]);
                            }
                        }
                        // Account, guest and SDK-session Facebook logins all end here; Facebook
                        // keeps FacebookResult because its branch changed resultTag.
                        presenter.login(map, resultTag);
                        break;
                    // The listener gets the uuid and login token just saved by onSuccueesData.
                    // Without a listener the float view and notice are skipped too, but the
                    // activity still finishes.
                    case 3:
                        // 回调登录结果
                        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(
                                    SPGameSdk.GAME_SDK.getTokenLogic().getUuid(AutoActivity.this),
                                    SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(AutoActivity.this)
                            );
                            SPGameSdk.GAME_SDK.showFloatView();
                            SPGameSdk.GAME_SDK.openNotice(AutoActivity.this);
                        }
                        ActivityStack.getInstance().finishActivity(AutoActivity.this);
                        break;
                }
            }
        };

        // The launch intent must carry this extra, because the waiting page arguments are read
        // from it straight away.
        intentBundle = getIntent().getBundleExtra("bundle");

        waitingFragment = new AutoWaitingFragment();
        // The waiting page gets this activity as its callback, which gives it access to the
        // AutoLoginView methods such as clearMessages.
        waitingFragment.setCallback(this);
        successFragment = new LoginSuccessFragment();

        Bundle bundle = new Bundle();
        bundle.putString("userName", intentBundle.getString("username_key"));
        bundle.putString("login_type", intentBundle.getString("login_type"));
        waitingFragment.setArguments(bundle);

        // 1.创建 FragmentManager --> 兼容低版本
        fragmentManager = getSupportFragmentManager();
        // 2. 开启事务
        fragmentTransaction = fragmentManager.beginTransaction();
        // 3. 一次事务至少要指定一个添加或替换操作
        fragmentTransaction.replace(R.id.sp_main_content, waitingFragment).commit();
        // 2s 后发起登录
        handler.sendEmptyMessageDelayed(2, 2000L);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public Object getLayoutViewId() {
        // The layout holding the sp_main_content container that the waiting page replaces.
        return R.layout.sp_activity_main;
    }

    @Override
    public void subscribeEvent(Object o) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also marks a destroyed activity as stopped, so a delayed step that fires after
        // destruction does nothing.
        this.isStopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle callbacks run on the main thread, so runOnUiThread runs this at once rather
        // than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityPause(AutoActivity.this);
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // If the success fragment is not showing, login is sent again after 3 s, since a login
        // step that arrived while stopped was dropped; one still pending is replaced.
        this.isStopped = false;
        if (successFragment.isVisible()) {
            handler.sendEmptyMessageDelayed(4, 2000L);
        } else {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 3000L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors onPause: the SDK logic is told each time this activity starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityStart(AutoActivity.this);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until onRestart every handler step is dropped.
        this.isStopped = true;
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String tag) {
        super.onSuccueesData(code, msg, data, tag);
        // Switches on the tag given to presenter.login, so each login kind saves its own account
        // record; an unknown tag does nothing.
        switch (tag) {
            case "LoginResult":
                if (code == 200) {
                    loginBean = (LoginBean) data;
                    // 缓存用户token
                    SPGameSdk.GAME_SDK.getTokenLogic().saveLoginToken(AutoActivity.this, loginBean.getLogin_token(), loginBean);
                    // Account type 1 is saved with the password from the launch bundle, which must
                    // be present there. Type 2 is saved by user name as tourist, and any other
                    // type by uuid as facebook, both with an empty password. Example: type 2 for
                    // user u1 gives saveAccount(u1, "", "tourist", u1); type 3 gives
                    // saveAccount(uuid, "", "facebook", u1).
                    if (loginBean.getAccount_type() == 1) {
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().saveAccount(
                                AutoActivity.this,
                                loginBean.getUsername(),
                                intentBundle.get("password").toString(),
                                "login",
                                loginBean.getUsername()
                        );
                    } else {
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().saveAccount(
                                AutoActivity.this,
                                loginBean.getAccount_type() == 2 ? loginBean.getUsername() : loginBean.getUuid(),
                                "",
                                loginBean.getAccount_type() == 2 ? "tourist" : "facebook",
                                loginBean.getUsername()
                        );
                    }
                    SPGameEvent.SPEVENT.afLogin("auto");
                    // Success is reported one second later through step 3, which is dropped if the
                    // activity has stopped by then.
                    if (handler == null) return;
                    handler.sendEmptyMessageDelayed(3, 1000L);
                } else {
                    // 登录失败，返回登录界面
                    LoginManager.getInstance().logOut();
                    // Any code other than 200 shows the server message and sends the user to
                    // manual login. The Facebook logout runs for every login kind on this path.
                    ToastUtil.showMessage(AutoActivity.this, msg);
                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                }
                break;
            case "FacebookResult":
                if (code == 200) {
                    loginBean = (LoginBean) data;
                    // 缓存用户token
                    SPGameSdk.GAME_SDK.getTokenLogic().saveLoginToken(AutoActivity.this, loginBean.getLogin_token(), loginBean);

                    // Storing the current Facebook token and id fills the cache that step 2 reads
                    // when fb_open is 0. When there is no current token, as in that cached path,
                    // the old values stay.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        SPGameSdk.GAME_SDK.getTokenLogic().saveValue(AutoActivity.this, TokenKeys.FACEBOOK_TOKEN, accessToken.getToken());
                        SPGameSdk.GAME_SDK.getTokenLogic().saveValue(AutoActivity.this, TokenKeys.FACEBOOK_ID, accessToken.getUserId());
                    }

                    // Facebook accounts are saved with "facebook" in the password position as well
                    // as in the type.
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().saveAccount(
                            AutoActivity.this,
                            loginBean.getUsername(),
                            "facebook",
                            "facebook",
                            loginBean.getUsername()
                    );
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) return;
                    handler.sendEmptyMessageDelayed(3, 1000L);
                } else {
                    // 登录失败，返回登录界面
                    LoginManager.getInstance().logOut();
                    ToastUtil.showMessage(AutoActivity.this, msg);
                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                }
                break;

            case "GoogleLoginResult":
                if (code == 200) {
                    loginBean = (LoginBean) data;
                    // 缓存用户token
                    SPGameSdk.GAME_SDK.getTokenLogic().saveLoginToken(AutoActivity.this, loginBean.getLogin_token(), loginBean);

                    // Google accounts are saved with an empty password and the type google.
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().saveAccount(
                            AutoActivity.this,
                            loginBean.getUsername(),
                            "",
                            "google",
                            loginBean.getUsername()
                    );
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) return;
                    handler.sendEmptyMessageDelayed(3, 1000L);
                } else {
                    // 登录失败，返回登录界面
                    LoginManager.getInstance().logOut();
                    ToastUtil.showMessage(AutoActivity.this, msg);
                    IntentTool.setIntent(AutoActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishActivity(AutoActivity.this);
                }
                break;
        }
    }

    /**
     * 网络请求失败回调
     */
    @Override
    public void failData(int code, String msg, String tag) {
        // A network failure under any tag ends the auto login. The listener, if any, gets
        // loginFail, and the activity finishes without opening the manual login page.
        super.failData(code, msg, tag);
        // 回调登录结果
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail();
        }
        ActivityStack.getInstance().finishActivity(AutoActivity.this);
    }

    @Override
    public void clearMessages() {
        // Removes steps 1, 2 and 3, so a request or success report that has not yet run never
        // happens; a message already being handled is not affected.
        if (handler == null) return;
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable captures hasFocus, so it must stay effectively final; the SDK logic
                // gets every focus change.
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().setWindowFocused(hasFocus);
            }
        });
    }
}
