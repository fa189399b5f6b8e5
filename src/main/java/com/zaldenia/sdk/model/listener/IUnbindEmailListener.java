package com.zaldenia.sdk.model.listener;

/**
 * Moves the email bind screen between its pages: open("openBindEmail", email), close("closeBindEmail").
 */
public interface IUnbindEmailListener {
    void open(String type, String email);

    void close(String type);
}
