package com.zaldenia.sdk.common.mvp.view;

/**
 * What a screen hears back from its presenter: a server answer under the request's tag, a transport
 * failure, and the loading dialog to close. A screen overrides what it handles.
 */
public interface IView {
    default void onSuccueesData(int code, String msg, Object data, String tag) {
    }

    default void failData(int code, String msg, String tag) {
    }

    default void noNetwork(String tag) {
    }

    default void onCompleted(String tag) {
    }

    default void dismissDialog() {
    }
}
