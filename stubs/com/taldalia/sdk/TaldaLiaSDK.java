// Stand-in for the fusion framework host that loads this plug-in: it holds the game activity and the
// channel info, forwards the game activity's lifecycle to the callback the plug-in registers, and
// records every result the plug-in reports (kept in `records` and printed with a "[host] " prefix).
package com.taldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaldaLiaSDK {

    private static final TaldaLiaSDK INSTANCE = new TaldaLiaSDK();

    /** What the plug-in reported, in order, e.g. "onResult 1 init success". */
    public final List<String> records = new CopyOnWriteArrayList<>();

    private volatile Activity context;
    private volatile SDKParams channelInfo = new SDKParams();
    private volatile ActivityCallbackAdapter activityCallback;

    private TaldaLiaSDK() {
    }

    public static TaldaLiaSDK getInstance() {
        return INSTANCE;
    }

    public Activity getContext() {
        return context;
    }

    /** The game (or a test) hands in its activity. */
    public void setContext(Activity context) {
        this.context = context;
    }

    public SDKParams getChannelInfo() {
        return channelInfo;
    }

    public int getCurrChannelId() {
        return channelInfo.getCurrChannelId();
    }

    public int getSubChannelId() {
        return channelInfo.getSubChannelId();
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    // Lifecycle of the game activity, forwarded to the registered callback.

    public void onStart() {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onStart();
    }

    public void onResume() {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onResume();
    }

    public void onPause() {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onPause();
    }

    public void onStop() {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onStop();
    }

    public void onRestart() {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onRestart();
    }

    public void onDestroy() {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ActivityCallbackAdapter callback = activityCallback;
        if (callback != null) callback.onConfigurationChanged(newConfig);
    }

    // Results reported by the plug-in.

    public void onResult(int code, String msg) {
        record("onResult " + code + " " + msg);
    }

    public void onLoginResult(String json) {
        record("onLoginResult " + json);
    }

    public void onSwitchAccount() {
        record("onSwitchAccount");
    }

    public void onExtendedFunctionInterfaceResult(int code, boolean ok, String data) {
        record("onExtendedFunctionInterfaceResult " + code + " " + ok + " " + data);
    }

    /** For tests: forgets the activity, the callback, the channel info and all records (also ReportUtils'). */
    public void reset() {
        context = null;
        activityCallback = null;
        channelInfo = new SDKParams();
        records.clear();
        ReportUtils.reports.clear();
    }

    private void record(String line) {
        records.add(line);
        System.out.println("[host] " + line);
    }
}
