/*
 * Keeps login and configuration state in one private preference file, which every getter reads
 * afresh. saveLoginToken writes the session keys together and clearToken removes them. The device
 * id, the cached Facebook token, the init config and the register count and time all survive a
 * clear. The init config is stored as Gson JSON and decoded on each read, so the switch and limit
 * getters fall back to a newly constructed InitBean until saveInitBean has run. Missing strings
 * read as empty and missing numbers as 0.
 */
package token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The token store: the session of the account that is logged in, the cached init config and the
 * register count. Login types: 1 email, 2 guest, 3 Facebook, 4 Google.
 */
public class TokenLogic {
    /**
     * Name of the preference file; every key below lives in it.
     */
    private static final String FILE = "sp_token";
    private static final String INIT = "init_config";

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string, so the string getters return "" rather than null for
     * absent values.
     */
    private String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * following get already sees the new value.
     */
    public void saveValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * All keys go through one editor and one apply, so they are committed together; a null
     * bind_email is stored as an empty string.
     */
    public void saveLoginToken(Context context, String token, LoginBean bean) {
        SharedPreferences.Editor editor = sp(context).edit()
                .putString("login_token", token)
                .putString("uuid", bean.uuid)
                .putString("login_code", bean.login_code)
                .putString("account_name", bean.username)
                .putString("bind_email", bean.bind_email == null ? "" : bean.bind_email)
                .putInt("login_type", bean.account_type);
        // Type 2 is the guest account, whose name is also kept under tourist_account.
        if (bean.account_type == 2) {
            editor.putString("tourist_account", bean.username);
        }
        editor.apply();
    }

    /**
     * Removes only the session keys that saveLoginToken writes. device_id, init_config,
     * register_count, register_time and the Facebook keys are kept.
     */
    public void clearToken(Context context) {
        sp(context).edit().remove("login_token").remove("uuid").remove("login_code").remove("account_name")
                .remove("bind_email").remove("login_type").remove("tourist_account").apply();
    }

    public String getLoginToken(Context context) {
        return get(context, "login_token");
    }

    /**
     * Reads the same key as getLoginToken.
     */
    public String getAccessToken(Context context) {
        return get(context, "login_token");
    }

    public String getUuid(Context context) {
        return get(context, "uuid");
    }

    public String getLoginCode(Context context) {
        return get(context, "login_code");
    }

    public String getAccountName(Context context) {
        return get(context, "account_name");
    }

    public void saveAccount(Context context, String accountName) {
        saveValue(context, "account_name", accountName);
    }

    public String getBindEmail(Context context) {
        return get(context, "bind_email");
    }

    public void saveEmail(Context context, String email) {
        saveValue(context, "bind_email", email);
    }

    /**
     * Returns 0 when no session is saved, which is none of the four login types.
     */
    public int getLoginType(Context context) {
        return sp(context).getInt("login_type", 0);
    }

    public void setLoginType(Context context, int type) {
        sp(context).edit().putInt("login_type", type).apply();
    }

    public String getTouristAccount(Context context) {
        return get(context, "tourist_account");
    }

    /**
     * The Facebook token and id cached by the last Facebook login; empty when there is none.
     */
    public Map<String, String> getFacebookToken(Context context) {
        // Returns an empty map when no token is cached. The id is added only together with a
        // token, and is an empty string if it is missing.
        Map<String, String> map = new HashMap<>();
        String token = get(context, TokenKeys.FACEBOOK_TOKEN);
        if (!TextUtils.isEmpty(token)) {
            map.put(TokenKeys.FACEBOOK_TOKEN, token);
            map.put(TokenKeys.FACEBOOK_ID, get(context, TokenKeys.FACEBOOK_ID));
        }
        return map;
    }

    /**
     * An id of this installation, made once.
     */
    public String getDeviceId(Context context) {
        // Made on the first call as a random UUID and reused afterwards; clearToken leaves it in
        // place.
        String id = get(context, "device_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            saveValue(context, "device_id", id);
        }
        return id;
    }

    public void saveInitBean(Context context, InitBean bean) {
        saveValue(context, INIT, HttpConfig.HttpConfig.gson.toJson(bean));
    }

    /**
     * The cached init config; null before the first init.
     */
    public InitBean getInitBean(Context context) {
        String json = get(context, INIT);
        // An empty value means saveInitBean has not run yet.
        return TextUtils.isEmpty(json) ? null : HttpConfig.HttpConfig.gson.fromJson(json, InitBean.class);
    }

    public InitBean getUserInfo(Context context) {
        return getInitBean(context);
    }

    /**
     * Before the first init, the getters below read the fields of a freshly constructed InitBean.
     */
    private InitBean initBeanOrEmpty(Context context) {
        InitBean bean = getInitBean(context);
        return bean == null ? new InitBean() : bean;
    }

    public int getFacebookSwitch(Context context) {
        return initBeanOrEmpty(context).facebook_switch;
    }

    public int getTouristSwitch(Context context) {
        return initBeanOrEmpty(context).tourist_switch;
    }

    public int getGoogleSwitch(Context context) {
        return initBeanOrEmpty(context).google_switch;
    }

    public int getAutoLoginCancelFlag(Context context) {
        return initBeanOrEmpty(context).auto_login_cancel;
    }

    public String getDebugFlag(Context context) {
        return initBeanOrEmpty(context).debug;
    }

    public String getOfficialWebUrl(Context context) {
        return initBeanOrEmpty(context).official_web_url;
    }

    public int getOfficialOpen(Context context) {
        return initBeanOrEmpty(context).official_open;
    }

    /**
     * The limit and the interval come from the init config, while the count and time of
     * registrations are kept under their own keys below.
     */
    public int getRegisterLimit(Context context) {
        return initBeanOrEmpty(context).register_limit;
    }

    public long getRegisterInterval(Context context) {
        return initBeanOrEmpty(context).register_interval;
    }

    public int getRegisterCount(Context context) {
        return sp(context).getInt("register_count", 0);
    }

    public void saveRegisterCount(Context context, int count) {
        sp(context).edit().putInt("register_count", count).apply();
    }

    /**
     * Returns 0 when no registration time was saved.
     */
    public long getRegisterTime(Context context) {
        return sp(context).getLong("register_time", 0L);
    }

    public void saveRegisterTime(Context context, long time) {
        sp(context).edit().putLong("register_time", time).apply();
    }
}
