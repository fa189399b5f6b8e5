/*
 * Holder for the shipped config file. getmAppID returns app_id, which HttpConfig adds to every
 * request body.
 */
package com.zaldenia.sdk.bean;

/**
 * The SDK's shipped settings (assets/zaldenia_sdk_config.json).
 */
public class SdkParam {
    public String app_id;
    public String game_id;
    public String app_key;
    public String versionName;
    public String server_url;
    public String report_host;

    public String getmAppID() {
        return app_id;
    }

    public String getGameId() {
        return game_id;
    }
}
