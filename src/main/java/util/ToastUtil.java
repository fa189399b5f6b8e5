/*
 * Shows short toasts, routing codes and resource ids through to showMessage as text.
 */
package util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldenia.sdk.CodeType;

/**
 * Toasts: a string resource, a text, or the message of a server code.
 */
public class ToastUtil {

    public static void showStringRes(Context context, int resId) {
        // A null context shows nothing.
        if (context != null) {
            showMessage(context, context.getString(resId));
        }
    }

    public static void showMessage(Context context, String text) {
        // Empty or null text shows nothing.
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showCodeMessage(Context context, int code) {
        // CodeType.COMMON_TYPE maps the code to a string resource, which is then shown like any
        // other resource.
        showStringRes(context, CodeType.COMMON_TYPE.getStringId(code));
    }
}
