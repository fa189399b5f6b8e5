/*
 * Reports whether a review request ended in success or failure.
 */
package com.zaldenia.sdk.model.listener;

public interface IPlayReviews {
    void reviewSuccess();

    void reviewFail();
}
