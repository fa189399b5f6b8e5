package com.zaldenia.sdk.model.listener;

/**
 * Login results of SPGameSdk.login, and the logout that ends the session.
 */
public interface ILoginListener {
    void loginSuccess(String uuid, String token);

    void loginFail();

    void loginClose();

    void logOut();

    void resultBindEmailSuccess();

    void resultBindEmailFail();
}
