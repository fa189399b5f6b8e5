package com.zaldenia.sdk.model.listener;

/**
 * Moves the login screen between its pages ("openRegister", "openForget", "openReset",
 * "openAgreement" and the matching close types).
 */
public interface IFragmentListener {
    void openFragment(String type, String value);

    void closeFragment(String type);
}
