package util;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import xcrash.report.ReportClient;

/**
 * Sends error codes met by the SDK screens to the crash-report service, when its init allowed
 * error reports.
 */
public class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * Hands {"type", "time" (ms), "package" (when the current application is known)} to
     * ReportClient.uploadError; does nothing while error reports are not allowed.
     */
    public static void report(String type) {
        ReportClient client = ReportClient.getInstance();
        if (!client.isAllowErrorReport()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", type == null ? "" : type);
            json.put("time", System.currentTimeMillis());
            String packageName = currentPackageName();
            if (packageName != null) {
                json.put("package", packageName);
            }
        } catch (JSONException e) {
            // keys are constants, so put does not throw
        }
        client.uploadError(json.toString());
    }

    private static String currentPackageName() {
        try {
            // ActivityThread is not public API; reflection keeps this working where it is missing.
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                return ((Application) app).getPackageName();
            }
        } catch (Throwable e) {
            // package stays unknown
        }
        return null;
    }
}
