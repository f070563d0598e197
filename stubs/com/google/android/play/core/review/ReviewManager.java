// Stand-in for Play's in-app review: the request gives a ReviewInfo and a launched flow completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    /** How many review flows were launched. */
    public static int launchedFlows = 0;

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("ReviewManager", "launchReviewFlow");
        launchedFlows++;
        return new Task<>(null);
    }
}
