// Stand-in for the Facebook SDK's result callback (login, share, game request).
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(String error);
}
