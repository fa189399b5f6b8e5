/*
 * Plain holder for the init answer. Its field names are the JSON keys, so renaming a field stops
 * it being filled. SPGameSdk reads the page URLs, version_name and download_link.
 */
package com.zaldenia.sdk.bean;

/**
 * The init config the server answers to SPGameSdk.init; cached by the token store.
 */
public class InitBean {
    public int facebook_switch;
    public int tourist_switch;
    public int google_switch;
    public int register_limit;
    public long register_interval;
    public int auto_login_cancel;
    public int fb_open;
    public String services_account;
    public String debug;
    public String official_web_url;
    public int official_open;
    public String notice_url;
    public String member_url;
    public String fb_activity_url;
    public String version_name;
    public String download_link;

    public int getFb_open() {
        return fb_open;
    }

    public String getServices_account() {
        return services_account;
    }
}
