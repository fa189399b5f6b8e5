package com.zaldenia.sdk.common.mvp.view;

/**
 * What a screen hears back from its presenter: a server answer under the request's tag, a transport
 * failure, and the loading dialog to close.
 */
public interface IView {
    void onSuccueesData(int code, String msg, Object data, String tag);

    void failData(int code, String msg, String tag);

    void noNetwork(String tag);

    void onCompleted(String tag);

    void dismissDialog();
}
