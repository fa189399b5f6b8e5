// Stand-in for the Play in-app review result: whether the review flow completed.
package com.google.android.play.core.review;

public interface ReviewListener {

    void onComplete(boolean ok);
}
