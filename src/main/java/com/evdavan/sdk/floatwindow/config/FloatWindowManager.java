/*
 * Holds the float view settings in one shared instance: the server's config, which applyConfig
 * sets, and the placement and look the game chooses through the setters. FloatWindowSwitch reads
 * them on each refresh, and FloatView reads the menu orientation on each show. The setters only
 * store values; callers that want a change on screen call FloatWindowSwitch.refresh themselves.
 */
package com.evdavan.sdk.floatwindow.config;

import android.content.Context;

import com.evdavan.sdk.bean.FloatConfig;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatWindowSwitch;

/** The float view's settings: the server's config (applyConfig) and the game's choices. */
public class FloatWindowManager {

    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    private FloatConfig config;
    /**
     * Defaults until the game or a snap changes them: the right edge, a quarter of the way down.
     */
    private AbstractFloatView.Direction direction = AbstractFloatView.Direction.RIGHT;
    private float directionY = 0.25f;
    private boolean canAdsorbMove = true;
    private boolean useSmallFloatView;
    /**
     * Read by FloatView on each showMenu, so no refresh is needed after it changes.
     */
    private boolean menuHorizontal = true;
    private boolean supportCutout;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the server's config and brings the float view on the screen in line with it. */
    public void applyConfig(Context context, FloatConfig config) {
        this.config = config;
        // A config that turns the view off removes one already showing; one that allows it shows
        // the view if the other conditions hold.
        FloatWindowSwitch.getInstance().refresh();
    }

    /** The server's config, null until it has answered. */
    public FloatConfig getConfig() {
        return config;
    }

    /** The server allows the float view; so it does while its config has not come. */
    public boolean isServerEnabled() {
        return config == null || config.isEnabled();
    }

    public AbstractFloatView.Direction getDirection() {
        return direction;
    }

    public void setDirection(AbstractFloatView.Direction direction) {
        this.direction = direction;
    }

    /** The view's height on its edge: 0 the top, 1 the bottom. */
    public float getDirectionY() {
        return directionY;
    }

    public void setDirectionY(float directionY) {
        this.directionY = directionY;
    }

    public boolean getCanAdsorbMove() {
        return canAdsorbMove;
    }

    public void setCanAdsorbMove(boolean canAdsorbMove) {
        this.canAdsorbMove = canAdsorbMove;
    }

    public boolean isUseSmallFloatView() {
        return useSmallFloatView;
    }

    public void setUseSmallFloatView(boolean useSmallFloatView) {
        this.useSmallFloatView = useSmallFloatView;
    }

    public boolean isMenuHorizontal() {
        return menuHorizontal;
    }

    public void setMenuHorizontal(boolean menuHorizontal) {
        this.menuHorizontal = menuHorizontal;
    }

    public boolean isSupportCutout() {
        return supportCutout;
    }

    public void setSupportCutout(boolean supportCutout) {
        this.supportCutout = supportCutout;
    }
}
