package xcrash.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the device and app fields sent with every request of the report client: as form
 * parameters of the init request and as the top level of a crash report body.
 */
public class DeviceInfoCollector {
    private static volatile DeviceInfoCollector single;

    private DeviceInfoCollector() {
    }

    public static DeviceInfoCollector getInstance() {
        if (single == null) {
            synchronized (DeviceInfoCollector.class) {
                if (single == null) {
                    single = new DeviceInfoCollector();
                }
            }
        }
        return single;
    }

    /**
     * App package name and version, Build brand/model/SDK_INT/RELEASE, the default locale and the
     * current time in milliseconds. Values are never null; app fields stay empty when the context
     * is null or the package cannot be looked up.
     */
    public Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<String, String>();
        String packageName = "";
        String versionName = "";
        String versionCode = "";
        if (context != null) {
            packageName = nonNull(context.getPackageName());
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                versionName = nonNull(packageInfo.versionName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = String.valueOf(packageInfo.getLongVersionCode());
                } else {
                    versionCode = String.valueOf(packageInfo.versionCode);
                }
            } catch (Exception e) {
                // package unknown to the package manager: version fields stay empty
            }
        }
        info.put("package_name", packageName);
        info.put("app_version", versionName);
        info.put("app_version_code", versionCode);
        info.put("brand", nonNull(Build.BRAND));
        info.put("model", nonNull(Build.MODEL));
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("os_version", nonNull(Build.VERSION.RELEASE));
        info.put("locale", Locale.getDefault().toString());
        info.put("time", String.valueOf(System.currentTimeMillis()));
        return info;
    }

    /**
     * JSON object of the device info with the crash fields as an object under "crash" (an empty
     * object when crashJson is null).
     */
    public String buildReportBody(Context context, Map<String, String> crashJson) {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : getDeviceInfo(context).entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
            JSONObject crash = new JSONObject();
            if (crashJson != null) {
                for (Map.Entry<String, String> entry : crashJson.entrySet()) {
                    if (entry.getKey() != null) {
                        crash.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                    }
                }
            }
            body.put("crash", crash);
        } catch (JSONException e) {
            // keys are never null here, so put does not throw
        }
        return body.toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
