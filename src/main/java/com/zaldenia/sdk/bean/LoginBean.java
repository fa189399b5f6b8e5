/*
 * Holder of one login answer with public fields. The getters cover uuid, username, login token and
 * account type; login_code and bind_email are reachable only as fields.
 */
package com.zaldenia.sdk.bean;

/**
 * A login answer: account_type 1 email, 2 guest, 3 Facebook, 4 Google.
 */
public class LoginBean {
    public String uuid;
    public String username;
    public String login_token;
    public String login_code;
    public int account_type;
    public String bind_email;

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getLogin_token() {
        return login_token;
    }

    public int getAccount_type() {
        return account_type;
    }
}
