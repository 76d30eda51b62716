/*
 * Tracks two things: the SDK pages, added and removed by BaseActivity's onCreate and onDestroy,
 * and a weak reference to whichever activity in the app was last created or resumed. Lifecycle
 * tracking starts only once init runs; before that, only SDK pages and the activity passed to init
 * update the front activity. getTopContext falls back to the application context, which is null
 * before init.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evdavan.sdk.ui.login.ActivityLogin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open pages and the activity in front (the game's or the SDK's), learnt from the
 * application's lifecycle callbacks once init has run.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    /**
     * Strong references: a page stays listed until its onDestroy removes it or finishAll or
     * finishLogin drops it.
     */
    private final List<Activity> sdkActivities = new ArrayList<Activity>();
    /**
     * Weak, so a tracked activity can be collected once it is gone; it starts empty, so
     * getCurrentActivity returns null until something is recorded.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private Context appContext;
    private boolean registered;

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    private ActivityManager() {
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            currentActivity = new WeakReference<Activity>((Activity) context);
        }
        // The registered flag stops repeated init calls from adding a second set of callbacks.
        // When the application context is not an Application, nothing is registered and only SDK
        // pages are tracked.
        if (!registered && appContext instanceof Application) {
            registered = true;
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    currentActivity = new WeakReference<Activity>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = new WeakReference<Activity>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Cleared only when the destroyed activity is the recorded one, so destroying
                    // a page in the background leaves the front one recorded.
                    if (currentActivity.get() == activity) {
                        currentActivity = new WeakReference<Activity>(null);
                    }
                }
            });
        }
    }

    void onCreate(Activity activity) {
        sdkActivities.add(activity);
        currentActivity = new WeakReference<Activity>(activity);
    }

    void onDestroy(Activity activity) {
        sdkActivities.remove(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The activity in front, else the application context. */
    public Context getTopContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : appContext;
    }

    /** Closes every SDK page. */
    public void finishAll() {
        // Loops over a copy so the list may change meanwhile; the clear afterwards means later
        // onDestroy calls find nothing to remove.
        for (Activity activity : new ArrayList<Activity>(sdkActivities)) {
            activity.finish();
        }
        sdkActivities.clear();
    }

    /** Closes the login pages once a login has finished. */
    public void finishLogin() {
        for (Activity activity : new ArrayList<Activity>(sdkActivities)) {
            if (activity instanceof ActivityLogin) {
                activity.finish();
                sdkActivities.remove(activity);
            }
        }
    }

    /** Another account is now logged in: the pages of the old one close. */
    public void onAccountChanged() {
        finishAll();
    }
}
