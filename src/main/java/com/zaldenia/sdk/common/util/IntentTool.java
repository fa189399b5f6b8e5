/*
 * Static helpers that start screens. Each one adds FLAG_ACTIVITY_NEW_TASK when the context is not
 * an Activity, which startActivity needs when called from an Application or Service context.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts the SDK screens.
 */
public class IntentTool {

    /**
     * Extra key of the one string setStringIntent passes (read by UserbindEmailActivity).
     */
    public static final String strType = "strType";

    public static void setIntent(Context context, Class<?> cls) {
        context.startActivity(newIntent(context, cls));
    }

    public static void setStringIntent(Context context, Class<?> cls, String value) {
        context.startActivity(newIntent(context, cls).putExtra(strType, value));
    }

    /**
     * The bundle travels under the extra "bundle".
     */
    public static void setBundleIntent(Context context, Class<?> cls, Bundle bundle) {
        context.startActivity(newIntent(context, cls).putExtra("bundle", bundle));
    }

    public static void doGooglePlayStoreUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pins the view intent to the Play Store app; startActivity throws
        // ActivityNotFoundException when that app is missing.
        intent.setPackage("com.android.vending");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Explicit intent for cls, shared by the three screen helpers.
     */
    private static Intent newIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
