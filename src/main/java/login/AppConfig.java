package login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;

/**
 * The accounts that logged in on this device, newest first, and which of them logs in by itself
 * next time.
 */
public class AppConfig {
    /**
     * Login type names, as the server and the auto-login screen know them.
     */
    public static final String[] LOGIN_TYPES = {"login", "facebook", "tourist", "google"};
    /**
     * Key of the login type name in the auto-login bundle.
     */
    public static final String F_LOGIN_TYPE = "f_login_type";

    private static final String FILE = "sp_login_history";
    private static final String HISTORY = "loginData";
    private static final String AUTO = "auto_login";

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * {"loginData": [{"email", "password", "login_type", "username"}, ...]}
     */
    public JsonObject getLoginHistory(Context context) {
        JsonObject history = new JsonObject();
        history.add(HISTORY, JsonParser.parseString(sp(context).getString(HISTORY, "[]")).getAsJsonArray());
        return history;
    }

    private void saveHistory(Context context, JsonArray accounts) {
        sp(context).edit().putString(HISTORY, accounts.toString()).apply();
    }

    /**
     * Puts the account first in the history and makes it the one that logs in by itself.
     */
    public void saveAccount(Context context, String email, String password, String loginType, String username) {
        JsonArray accounts = without(getLoginHistory(context).getAsJsonArray(HISTORY), email);
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("login_type", loginType);
        account.addProperty("username", username);
        JsonArray saved = new JsonArray();
        saved.add(account);
        saved.addAll(accounts);
        saveHistory(context, saved);
        sp(context).edit().putString(AUTO, email).apply();
    }

    public void removeAccount(Context context, String email) {
        saveHistory(context, without(getLoginHistory(context).getAsJsonArray(HISTORY), email));
        if (email.equals(sp(context).getString(AUTO, ""))) {
            clearAutoLogin(context);
        }
    }

    public void clearAutoLogin(Context context) {
        sp(context).edit().remove(AUTO).apply();
    }

    /**
     * The account that logs in by itself, or null.
     */
    public JsonObject getAutoLogin(Context context) {
        String email = sp(context).getString(AUTO, "");
        for (JsonElement element : getLoginHistory(context).getAsJsonArray(HISTORY)) {
            if (email.equals(element.getAsJsonObject().get("email").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A changed password for the account that logs in by itself.
     */
    public void savePassword(String password) {
        Context context = SPGameSdk.GAME_SDK.application;
        JsonObject account = getAutoLogin(context);
        if (account != null) {
            saveAccount(context, account.get("email").getAsString(), password,
                    account.get("login_type").getAsString(), account.get("username").getAsString());
        }
    }

    private static JsonArray without(JsonArray accounts, String email) {
        JsonArray kept = new JsonArray();
        for (JsonElement element : accounts) {
            if (!element.getAsJsonObject().get("email").getAsString().equals(email)) {
                kept.add(element);
            }
        }
        return kept;
    }
}
