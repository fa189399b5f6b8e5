/*
 * Singleton client that loads reporting settings from a server and posts crash and error reports
 * to it. init posts device info to the init endpoint. A reply with code 0 sets the allow flags and
 * the time interval, which the getters expose, and marks the config as loaded so that later init
 * calls do nothing. uploadCrash and uploadError post JSON bodies to their own endpoints. Every
 * request URL is built from host at the time of the call, so setHost only affects requests made
 * after it.
 */
package xcrash.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xcrash.CrashFileCleaner;
import xcrash.callback.InitCallback;

/**
 * report client 上报
 */
public class ReportClient {
    private final Map<String, String> headers = new HashMap<String, String>();
    /**
     * Bare host name; the https scheme and the endpoint path are added at each request.
     */
    public String host = "developer-api.crash-service.example";
    /**
     * True only after a reply with code 0; any failure path sets it back to false.
     */
    private boolean initSucceeded;
    private boolean allowErrorReport;
    private boolean allowCrashReport;
    private boolean allowAnrReport;
    /**
     * Taken from time_interval in the config, and 0 if that value is absent.
     */
    private long timeInterval;
    /**
     * Set only on a code 0 reply; until then every init call sends a new request.
     */
    private boolean configLoaded = false;
    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ReportClient single;

    private ReportClient() {
    }

    //配置域名
    public void setHost(String domain) {
        // A null or empty domain is ignored and the current host is kept.
        if (!TextUtils.isEmpty(domain)) {
            host = domain;
        }
    }

    public boolean isAllowCrashReport()
    {
        return allowCrashReport;
    }
    public boolean isAllowErrorReport()
    {
        return allowErrorReport;
    }

    public boolean isInitSucceeded()
    {
        return initSucceeded;
    }

    public static ReportClient getInstance() {
        if (single == null) {
            synchronized (ReportClient.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (single == null) {
                    single = new ReportClient();
                }
            }
        }
        return single;
    }
    public long getTimeInterval()
    {
           return timeInterval;
    }
    public void init( Context context, InitCallback callback) {
        // Once the config is loaded, init returns without calling the callback at all.
        if (!configLoaded)
        {
            Map map = DeviceInfoCollector.getInstance().getDeviceInfo(context);

            // Two calls made before the first reply arrives each send their own request.
            HttpClient.postParams("https://" + host + "/exception/init", map, new HttpClient.HttpCallback() {
                @Override
                public void onFailure(String err) {
                    Log.w("crashHandler", "start upload fail" + err);
                    Log.d("Hitbug2.1.6", "android init fail :" +err);
                    // A failed request clears all the flags but does not call the callback.
                    initSucceeded = false;
                    allowErrorReport = false;
                    allowCrashReport = false;
                    allowAnrReport = false;

                }

                @Override
                public void onSuccess(String resp) {
                    Log.w("crashHandler", "init config success" + resp);
                    Log.d("Hitbug2.1.6", "android init success");
                    try {
                        // An empty reply changes nothing and the callback is never called.
                        if (!TextUtils.isEmpty(resp)) {
                            JSONObject json = new JSONObject(resp);
                            // optInt gives 0 when "code" is missing, so a reply without a code
                            // counts as success.
                            int code = json.optInt("code");
                            if (code == 0) {
                                configLoaded = true;
                                initSucceeded = true;
                                // If the reply has no data object, the next line throws and the
                                // catch below handles it.
                                JSONObject data = json.optJSONObject("data");
                                timeInterval = data.optLong("time_interval");
                                int allowErrorReportInt =  data.optInt("is_allow_error_report");
                                int allowCrashReportInt =  data.optInt("is_allow_crash_report");
                                int allowAnrReportInt =  data.optInt("is_allow_anr_report");
                                // Each flag is on for any nonzero value and off for 0 or a missing
                                // key; for example, is_allow_crash_report of 1 turns it on, and an
                                // absent key turns it off.
                                if (allowErrorReportInt == 0)
                                {
                                    allowErrorReport = false;
                                }
                                else
                                {
                                    allowErrorReport = true;
                                }
                                if (allowCrashReportInt == 0)
                                {
                                    allowCrashReport = false;
                                }
                                else
                                {
                                    allowCrashReport = true;
                                }
                                if (allowAnrReportInt == 0)
                                {
                                    allowAnrReport = false;
                                }
                                else
                                {
                                    allowAnrReport = true;
                                }
                                // Called only after the interval and all three flags are set.
                                callback.onSuccess();
                            }
                            else
                            {
                                // code 8001 switches every kind of report off
                                if (code ==  8001)
                                {
                                    initSucceeded = false;
                                    allowErrorReport = false;
                                    allowCrashReport = false;
                                    allowAnrReport = false;
                                }

                                // Any other nonzero code leaves the flags as an earlier reply set
                                // them, and reports failure.
                                callback.onFailure();
                            }

                        }
                    } catch (Exception e) {
                        // A parse error or a missing data object turns every report type off and
                        // reports failure.
                        initSucceeded = false;
                        allowErrorReport = false;
                        allowCrashReport = false;
                        allowAnrReport = false;
                        callback.onFailure();
                    }

                }
            });
        }
    }

    /**
     * CrashFileCleaner.delete gets the file path when the server answers code 0 or the reply cannot
     * be parsed. A non-zero code or a failed request leaves it untouched.
     */
    public void uploadCrash(Context context, Map<String, String> crashJson, String filePath) {

        final String jsonString = DeviceInfoCollector.getInstance().buildReportBody(context, crashJson);

        // Sent whatever the allow flags or initSucceeded say.
        HttpClient.postJson("https://" + host + "/exception/crash-report", jsonString, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(String err) {
                Log.w("crashHandler", "upload server fail" + err);
            }

            @Override
            public void onSuccess(String resp) {
                Log.w("crashHandler", "upload server success" + resp);
                try {
                    JSONObject json = new JSONObject(resp);
                    int code = json.optInt("code");
                    // A reply with no code reads as 0, so the file is deleted.
                    if (code == 0) {
                        CrashFileCleaner.delete(filePath);
                    }
                } catch (Exception e) {
                    CrashFileCleaner.delete(filePath);
                }

            }
        });
    }

    /**
     * Posts an already built JSON string to the error endpoint without checking any flag. Both
     * outcomes are only logged, and no state changes.
     */
    public void uploadError(String jsonString) {
        HttpClient.postJson("https://" + host + "/exception/error-report", jsonString, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(String err) {
                Log.w("crashHandler", "upload error to server fail" + err);
            }

            @Override
            public void onSuccess(String resp) {
                Log.w("crashHandler", "upload error to server success" + resp);
                try {
                    JSONObject json = new JSONObject(resp);
                    int code = json.optInt("code");
                } catch (Exception e) {
                }
            }
        });
    }


}
