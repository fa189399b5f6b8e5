package util;

import android.content.Context;
import android.text.TextUtils;

import com.zaldenia.sdk.SPGameSdk;

import java.util.regex.Pattern;

public class AccountHelper {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * The name the user knows the account by: the bound email when there is one.
     */
    public static String getUserName(Context context) {
        String email = SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(context);
        return TextUtils.isEmpty(email) ? SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(context) : email;
    }
}
