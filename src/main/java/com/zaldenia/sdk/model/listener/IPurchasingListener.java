/*
 * Reports success and failure, both for the plain case and for makeUp.
 */
package com.zaldenia.sdk.model.listener;

public interface IPurchasingListener {
    void success();

    void fail();

    void makeUpsuccess();

    void makeUpFail();
}
