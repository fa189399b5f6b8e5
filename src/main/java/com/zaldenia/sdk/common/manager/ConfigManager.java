/*
 * Singleton holding the shipped SdkParam and a connectivity check. The params are read once from
 * assets, using the Application that SPGameSdk.init stores. The check shows a toast when the
 * device is offline.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.io.InputStreamReader;
import java.io.Reader;

import util.ToastUtil;

/**
 * The SDK's shipped settings and the network check the screens run before a request.
 */
public enum ConfigManager {
    CONFIG_MANAGER;

    public static final String CONFIG_FILE = "zaldenia_sdk_config.json";
    private SdkParam sdkParam;

    /**
     * Lazy and synchronized: the first caller parses the file and later callers get the same
     * object. A read or parse failure, including a null Application before init, throws
     * IllegalStateException and leaves sdkParam null, so the next call tries again.
     */
    public synchronized SdkParam getSdkParam() {
        if (sdkParam == null) {
            Context context = SPGameSdk.GAME_SDK.application;
            try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
                sdkParam = HttpConfig.HttpConfig.gson.fromJson(reader, SdkParam.class);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/" + CONFIG_FILE, e);
            }
        }
        return sdkParam;
    }

    /**
     * True when a network is connected; otherwise tells the user and answers false.
     */
    public boolean isNetWorkDialog(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        ToastUtil.showStringRes(context, R.string.sp_network_error);
        return false;
    }
}
