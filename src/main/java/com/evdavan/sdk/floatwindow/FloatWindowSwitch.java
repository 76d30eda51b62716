/*
 * Tracks each game activity by the mark string passed to the lifecycle hooks, and keeps at most
 * one float view showing, on the current page. The lifecycle calls keep each page's activity
 * reference fresh and move current on resume, pause and destroy. Most changes end in refresh,
 * which either builds, configures and attaches the view on the current activity or detaches it. A
 * page keeps its view after detaching, so a later refresh on the same activity can reuse it.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.floatwindow.config.FloatWindowManager;
import com.evdavan.sdk.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts the float view on the resumed game activity (known by its mark) while a player has logged
 * in, this switch is on, the server's config allows it and the game has not hidden it there.
 */
public class FloatWindowSwitch {

    private static final String TAG = "FloatWindowSwitch";

    private static final FloatWindowSwitch INSTANCE = new FloatWindowSwitch();

    /** One activity instance of the game, by its mark. */
    private static class Page {
        /**
         * Weak, so a page kept in the map after its activity is gone does not hold that activity;
         * get returns null until an activity is set.
         */
        WeakReference<Activity> activity = new WeakReference<Activity>(null);
        boolean hidden;
        FloatView view;
    }

    private final Map<String, Page> pages = new HashMap<String, Page>();
    /** The resumed page, the one that may carry the view. */
    private Page current;
    private boolean enabled = true;

    private FloatWindowSwitch() {
    }

    public static FloatWindowSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Turns the switch on or off; the view on the current activity follows at once. */
    public void setEnabled(boolean enabled) {
        Logger.debug(TAG, "setEnabled: " + enabled);
        this.enabled = enabled;
        refresh();
    }

    /** Turns the switch on; an activity the lifecycle calls never named becomes current when none is. */
    public void show(Context context) {
        enabled = true;
        // Nothing changes here when context is not an activity or is already the current one;
        // refresh still runs.
        if (context instanceof Activity && (current == null || current.activity.get() != context)) {
            Page page = findPage((Activity) context);
            if (page != null) {
                setCurrent(page);
            } else if (current == null) {
                page = new Page();
                page.activity = new WeakReference<Activity>((Activity) context);
                setCurrent(page);
            }
        }
        refresh();
    }

    private boolean shouldShow(Activity activity, boolean hidden) {
        // On the first login the switch turns on before CorePlatform counts the player logged in.
        boolean loggedIn = CorePlatform.getInstance().isLoggedIn() || CorePlatform.getInstance().getAccount(activity) != null;
        return enabled && loggedIn && !hidden && FloatWindowManager.getInstance().isServerEnabled();
    }

    public void register(String mark) {
        page(mark);
    }

    public void resume(Activity activity, String mark) {
        Page page = page(mark);
        // The mark may now name a new activity instance, for example after recreation, so the
        // reference is replaced each time.
        page.activity = new WeakReference<Activity>(activity);
        setCurrent(page);
        refresh();
    }

    public void restart(Activity activity, String mark) {
        // Only the reference changes; the view comes back on the resume that follows.
        page(mark).activity = new WeakReference<Activity>(activity);
    }

    public void pause(Activity activity, String mark) {
        // A mark never registered gives null, which drop ignores; a paused page stops being
        // current.
        drop(pages.get(mark));
    }

    /** The window is attached: the view, if on, is placed again with the window's insets. */
    public void attachedToWindow(Activity activity, String mark) {
        Page page = page(mark);
        page.activity = new WeakReference<Activity>(activity);
        if (current == page) {
            refresh();
        }
    }

    public void forget(String mark) {
        drop(pages.remove(mark));
    }

    /** Hides or shows the view for this mark; shown again only on the resumed activity. */
    public void setHidden(Activity activity, String mark, boolean hide) {
        Page page = page(mark);
        page.hidden = hide;
        if (activity != null) {
            page.activity = new WeakReference<Activity>(activity);
        }
        if (hide) {
            // Hiding takes the view off even when this page is not current.
            removeView(page);
        } else {
            if (current == null) {
                // With no current page, showing makes this one current so refresh has something to
                // act on.
                setCurrent(page);
            }
            refresh();
        }
    }

    /** The float view now on activity's window, or null. */
    public FloatView getFloatView(Activity activity) {
        Page page = current;
        return page != null && page.activity.get() == activity && page.view != null && page.view.isAttached() ? page.view : null;
    }

    /** Puts the view on the current activity or takes it off, and applies the current settings. */
    public void refresh() {
        Page page = current;
        if (page == null) {
            return;
        }
        Activity activity = page.activity.get();
        // A gone or finishing activity, or any failed condition, takes the view off and stops.
        if (activity == null || activity.isFinishing() || !shouldShow(activity, page.hidden)) {
            removeView(page);
            return;
        }
        // A view is tied to the activity it was built for; when the page's activity has changed,
        // the old view is detached and a new one built.
        if (page.view == null || page.view.getActivity() != activity) {
            removeView(page);
            page.view = new FloatView(activity);
        }
        FloatWindowManager manager = FloatWindowManager.getInstance();
        // Applied on every refresh, so a setting changed through FloatWindowManager shows on the
        // next call.
        page.view.setup(manager.getDirection(), manager.getDirectionY(), manager.isUseSmallFloatView(),
                manager.getCanAdsorbMove(), manager.isSupportCutout());
        page.view.attachTo(activity);
    }

    /** Only one activity is resumed at a time: the view leaves the one before. */
    private void setCurrent(Page page) {
        if (current != null && current != page) {
            removeView(current);
        }
        current = page;
    }

    private Page page(String mark) {
        Page page = pages.get(mark);
        if (page == null) {
            page = new Page();
            pages.put(mark, page);
        }
        return page;
    }

    private Page findPage(Activity activity) {
        for (Page page : pages.values()) {
            if (page.activity.get() == activity) {
                return page;
            }
        }
        return null;
    }

    private void drop(Page page) {
        if (page == null) {
            return;
        }
        removeView(page);
        if (current == page) {
            current = null;
        }
    }

    private void removeView(Page page) {
        // Detaches but keeps the view on the page, for reuse while the activity stays the same.
        if (page.view != null) {
            page.view.detach();
        }
    }
}
