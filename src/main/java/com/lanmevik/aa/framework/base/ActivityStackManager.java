/*
 * Keeps one app-wide stack of open activities, so code can finish a single screen or every screen.
 * The single instance is created on the first getInstance call, and the stack is created on the
 * first push; until then, finishActivity and finishAll return without doing anything.
 * BasicActivity pushes itself in onCreate and removes itself in onDestroy.
 */
package com.lanmevik.aa.framework.base;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ActivityStackManager {

    private static ActivityStackManager instance;

    private Stack<Activity> activityStack;

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }

        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }

        activityStack.add(activity);
        Log.d("MyActivityManager ", "size = " + activityStack.size());
    }

    public Activity peekTop() {
        return activityStack.lastElement();
    }

    public void finishActivity(Activity targetActivity) {
        if (activityStack == null || activityStack.size() <= 0 || targetActivity == null ) {
            return;
        }
        targetActivity.finish();
        activityStack.remove(targetActivity);
    }

    public void finishAll() {
        if (activityStack == null) {
            return;
        }

        // Each pass finishes the top activity and removes it, so the stack shrinks by one until it
        // is empty.
        while (activityStack.size() > 0) {
            Activity activity = peekTop();
            if (activity == null) {
                break;
            }

            finishActivity(activity);
        }
    }

}
