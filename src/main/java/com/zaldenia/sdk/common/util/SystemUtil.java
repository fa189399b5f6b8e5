package com.zaldenia.sdk.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class SystemUtil {

    /**
     * The country of the SIM card (network country when the SIM has none), upper case; "" when
     * the device has neither.
     */
    public static String getCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String country = manager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = manager.getNetworkCountryIso();
        }
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    public static String getLocaleLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
