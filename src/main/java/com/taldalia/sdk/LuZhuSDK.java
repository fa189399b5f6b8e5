/*
 * Adapts the TaldaLiaSDK entry points to SPGameSdk. initLuZhu registers an activity callback that
 * forwards lifecycle events and activity results to SPGameSdk, and some of them to FBTools, then
 * initializes SPGameSdk. login, switchLgoin, pay and exit call SPGameSdk with the context from
 * TaldaLiaSDK, and the listeners turn a successful init and login into TaldaLiaSDK.onResult and
 * onLoginResult calls. The static isInited flag is set by a successful init and cleared on account
 * logout or a confirmed exit, so the next initialization goes back through SPGameSdk.init.
 */
package com.taldalia.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taldalia.sdk.log.TaldaLiaLog;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.sywl.tools.utils.util.ResourceUtil;

import org.json.JSONObject;

/**
 * Forwards TaldaLiaSDK lifecycle, login, payment and exit calls to SPGameSdk and reports results
 * back to TaldaLiaSDK.
 */
public class LuZhuSDK {

    public static String TAG = "TaldaLia_NineFunSDK";
    private static LuZhuSDK instance = null;
    /**
     * initLuZhuSDK reads this flag to skip SPGameSdk.init. It is set by the init success callback
     * and cleared by failInit, by the logOut callback and by the exit dialog.
     */
    private static boolean isInited = false;
    private boolean isSwitchAccount = false;//是不是切换账号

    private LuZhuSDK() {

    }

    /**
     * Creates the single instance lazily on the first call and returns the same one afterwards.
     */
    public static LuZhuSDK getInstance() {
        if (instance == null) {
            instance = new LuZhuSDK();
        }

        return instance;
    }

    /**
     * Each lifecycle override wraps its SPGameSdk call in try/catch, so a failure in that SDK is
     * printed instead of propagating to the caller.
     */
    public void initLuZhu(SDKParams sdkParams) {
        //设置Activity回调函数
        TaldaLiaSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate(Bundle arg0) {
                TaldaLiaLog.d("onCreate...Bundle arg0");
            }

            @Override
            public void onCreate() {
                TaldaLiaLog.d("onCreate...");
            }

            @Override
            public void onRestart() {
                TaldaLiaLog.d("onRestart...");
                // SPGameSdk and FBTools share one try block, so if SPGameSdk.onRestart throws,
                // FBTools.onRestart is skipped.
                try {
                    SPGameSdk.GAME_SDK.onRestart(TaldaLiaSDK.getInstance().getContext());
                    FBTools.FB_TOOLS.onRestart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                TaldaLiaLog.d("onStart...");
                // getContext() is used as an Activity here, and focus is reported as gained on
                // start and on resume before SPGameSdk is told.
                TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(true);
                try {
                    SPGameSdk.GAME_SDK.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResume() {
                TaldaLiaLog.d("onResume...");
                TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(true);
                try {
                    SPGameSdk.GAME_SDK.onResume(TaldaLiaSDK.getInstance().getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause() {
                TaldaLiaLog.d("onPause...");

                try {
                    SPGameSdk.GAME_SDK.onPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                TaldaLiaLog.d("onStop...");
                try {
                    SPGameSdk.GAME_SDK.onStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                TaldaLiaLog.d("NineFun.onRequestPermissionsResult code=" + requestCode);
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                TaldaLiaLog.d("onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
                try {
                    // Results go to SPGameSdk first and then to FBTools, so an exception from the
                    // first means FBTools never sees this result.
                    SPGameSdk.GAME_SDK.onActivityResult(requestCode, resultCode, data);
                    FBTools.FB_TOOLS.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDestroy() {
                TaldaLiaLog.d("onDestroy");
                try {
                    // SPGameSdk is torn down before the activity is finished, and if its onDestroy
                    // throws, finish is not called.
                    SPGameSdk.GAME_SDK.onDestroy();
                    TaldaLiaSDK.getInstance().getContext().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration arg0) {
                TaldaLiaLog.d("onConfigurationChanged");
                try {
                    SPGameSdk.GAME_SDK.onConfigurationChanged(TaldaLiaSDK.getInstance().getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSaveInstanceState(Bundle arg0) {
                TaldaLiaLog.d("onSaveInstanceState...");
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        });
        initLuZhuSDK();
    }

    private void initLuZhuSDK() {
        TaldaLiaLog.d("initLuZhuSDK");
        // iconId stays 0 when the drawable lookup throws, and init is still called with that 0.
        int iconId = 0;
        try {
            iconId = ResourceUtil.getDrawableId(TaldaLiaSDK.getInstance().getContext(), "lu_zhu_sdk_logo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TaldaLiaLog.d("iconId=" + iconId);
        // When already initialized, success code 1 is reported straight away and SPGameSdk.init is
        // not repeated.
        if (isInited) {
            TaldaLiaLog.d("已经完成初始化.....");
            TaldaLiaSDK.getInstance().onResult(1, "init success");
        } else {
            SPGameSdk.GAME_SDK.init(TaldaLiaSDK.getInstance().getContext(), iconId, new ISPGameListener() {
                @Override
                public void successInit() {
                    TaldaLiaLog.d("初始化成功");
                    isInited = true;
                    // Code 1 with "init success" matches what the already-initialized branch
                    // reports, so callers see one outcome either way.
                    TaldaLiaSDK.getInstance().onResult(1, "init success");
                }

                @Override
                public void failInit() {
                    TaldaLiaLog.d("初始化失败");
                    // A failed init is only logged; TaldaLiaSDK gets no result.
                    isInited = false;
                }

                @Override
                public void paySuccess() {
                    //支付成功
                }

                @Override
                public void payFail() {
                    //支付失败
                }
            });
        }
    }


    public void login() {

        TaldaLiaLog.d("login...");

        // With no context only a log line is written: no listener is registered and TaldaLiaSDK
        // receives no login result.
        if (TaldaLiaSDK.getInstance().getContext() != null) {
            SPGameSdk.GAME_SDK.login(TaldaLiaSDK.getInstance().getContext(), new ILoginListener() {
                @Override
                public void loginSuccess(String uuid, String token) {
                    TaldaLiaLog.d("uuid=" + uuid);
                    // A JSONException from put is caught below, and in that case onLoginResult is
                    // not called.
                    try {
                        // The login result sent to TaldaLiaSDK is JSON with keys uuid and
                        // login_token.
                        JSONObject loginObj = new JSONObject();
                        loginObj.put("uuid", uuid);
                        loginObj.put("login_token", token);
                        TaldaLiaSDK.getInstance().onLoginResult(loginObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failed and closed logins are only logged, and TaldaLiaSDK is not notified.
                @Override
                public void loginFail() {
                    TaldaLiaLog.d("登录失败...");
                }

                @Override
                public void loginClose() {
                    TaldaLiaLog.d("关闭登录...");
                }


                @Override
                public void logOut() {
                    TaldaLiaLog.d("账号退出...");
                    //注销账号
                    isInited = false;
                    TaldaLiaSDK.getInstance().onSwitchAccount();
                }

                @Override
                public void resultBindEmailSuccess() {

                }

                @Override
                public void resultBindEmailFail() {

                }

            });
        } else {
            TaldaLiaLog.d("context is null");
        }

    }

    public void switchLgoin() {
        TaldaLiaLog.d("switchLgoin...");
        isSwitchAccount = true;
        // This only asks SPGameSdk to log out. Any follow-up to TaldaLiaSDK comes, if at all,
        // through the logOut callback of the listener passed in login().
        SPGameSdk.GAME_SDK.logOut(TaldaLiaSDK.getInstance().getContext());
    }


    /**
     * Shows the same exit confirmation as exit() rather than signing the account out.
     */
    public void logout() {
        TaldaLiaLog.d("logout");
        exit();
    }


    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TaldaLiaSDK.getInstance().getContext());
        builder.setTitle("退出确认");

        builder.setMessage("确定要退出游戏吗？");

        builder.setCancelable(true);

        // The positive button carries the cancel label and only closes the dialog;
        // setCancelable(true) also lets the back key dismiss it.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // The neutral button carries the confirm label: it clears isInited and finishes the
        // activity without calling SPGameSdk.
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isInited = false;
                TaldaLiaSDK.getInstance().getContext().finish();
            }
        });

        builder.show();
    }

    public void pay(PayParams payData) {
        //支付通用参数
        TaldaLiaLog.d("price..." + String.valueOf(payData.getPrice() / 100.0));
        try {
            PurchasingParam purchasingParam = new PurchasingParam();
            purchasingParam.setAmount(String.valueOf(payData.getPrice() / 100.0));//价格
            purchasingParam.setGame_order_id(payData.getOrderID());// 自定义订单号
            purchasingParam.setGame_role_id(payData.getRoleId());//游戏角色id
            purchasingParam.setGame_role_name(payData.getRoleName());//游戏角色名称
            purchasingParam.setGame_role_level(String.valueOf(payData.getRoleLevel()));//游戏角色等级
            purchasingParam.setGoods_id(payData.getProductId());//游戏商品id
            purchasingParam.setGoods_name(payData.getProductName());//游戏商品名称
            purchasingParam.setServer_id(payData.getServerId());//区服id
            purchasingParam.setServer_name(payData.getServerName());//区服名称
            purchasingParam.setExtension(payData.getExtension());//中间字段

            // The purchase listener only logs, so no payment result is reported back to
            // TaldaLiaSDK from here.
            SPGameSdk.GAME_SDK.purchasing(TaldaLiaSDK.getInstance().getContext(), purchasingParam,
                    new IPurchasingListener() {
                        @Override
                        public void success() {
                            TaldaLiaLog.d("支付成功.....");
                        }

                        @Override
                        public void fail() {
                            TaldaLiaLog.d("支付失败.....");
                        }

                        @Override
                        public void makeUpsuccess() {
                            TaldaLiaLog.d("补单失败.....");
                        }

                        @Override
                        public void makeUpFail() {

                        }
                    }
            );

        } catch (Exception e) {
            // Exceptions from building the parameters or starting the purchase are printed, and
            // the call then returns silently.
            e.printStackTrace();
        }

    }

    @SuppressLint("LongLogTag")
    public void extEventFunc(String params) {
        // Passes the raw params string on to ReportUtils unchanged.
        ReportUtils.onReport(params);
    }


}
