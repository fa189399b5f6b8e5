package com.zaldenia.sdk.common.http;

import com.zaldenia.sdk.common.manager.ConfigManager;

import java.util.Map;
import java.util.TreeMap;

import util.PasswordEncoder;

/**
 * Signs the data the web pages ask for: the values sorted by key, joined as k=v&..., with the app
 * key appended, hashed into "sign".
 */
public class WebSignUtil {

    public static String getSignWebData(Object request, Map<String, Object> data) {
        TreeMap<String, Object> sorted = new TreeMap<>(data);
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            plain.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        plain.append("key=").append(ConfigManager.CONFIG_MANAGER.getSdkParam().app_key);
        sorted.put("sign", PasswordEncoder.encode(plain.toString()));
        return HttpConfig.HttpConfig.gson.toJson(sorted);
    }
}
