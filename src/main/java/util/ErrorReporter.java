package util;

import com.zaldenia.sdk.SPGameSdk;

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
     * Hands {"type", "time" (ms), "package" (once the SDK is initialised)} to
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
            if (SPGameSdk.GAME_SDK.application != null) {
                json.put("package", SPGameSdk.GAME_SDK.application.getPackageName());
            }
        } catch (JSONException e) {
            // keys are constants, so put does not throw
        }
        client.uploadError(json.toString());
    }
}
