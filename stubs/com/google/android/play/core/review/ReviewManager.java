// Stand-in for the Play in-app review manager. No Play Store: shows nothing and completes at once with
// true, or false when the activity is null or finishing.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

public class ReviewManager {

    private ReviewManager() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }

    public void launchReview(Activity activity, ReviewListener listener) {
        listener.onComplete(activity != null && !activity.isFinishing());
    }
}
