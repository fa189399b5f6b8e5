package notify;

import android.text.TextUtils;

/**
 * The parameter of the push notification that opened the game, handed to the web pages.
 */
public class NotifyParamHelper {
    private static String notifyParam = "";

    public static void setNotifyParam(String param) {
        notifyParam = param == null ? "" : param;
    }

    public static String getNotifyParam(String defaultValue) {
        return TextUtils.isEmpty(notifyParam) ? defaultValue : notifyParam;
    }
}
