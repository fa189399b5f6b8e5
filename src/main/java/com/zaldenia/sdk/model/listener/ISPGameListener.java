/*
 * Reports success or failure of SDK initialisation and of payment.
 */
package com.zaldenia.sdk.model.listener;

public interface ISPGameListener {
    void successInit();

    void failInit();

    void paySuccess();

    void payFail();
}
