/*
 * A single callback with no arguments and no failure counterpart.
 */
package com.zaldenia.sdk.model.listener;

public interface IReslutReward {
    void reslutSuccess();
}
