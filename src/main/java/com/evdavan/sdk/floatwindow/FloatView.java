/*
 * Draws the float button on one activity and owns its pop-up menu. The base class reports taps,
 * drags, snaps and moves through the hooks overridden here. A tap toggles the menu, a drag hides
 * it, a move places it again, and a snap saves the edge and height in FloatWindowManager. The menu
 * is inflated once and then added to or removed from the button's parent, so having a parent is
 * what showing means.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.floatwindow.config.FloatWindowManager;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

/**
 * The SDK's float button on one activity. A tap opens its menu beside it (a row or a column):
 * account home, customer service and forum. The menu is a sibling on the same content frame.
 */
public class FloatView extends AbstractFloatView {

    /** The role and server the game last named (setRoleAndServer), for customer service. */
    public static final KefuInfo KEFUINFO = new KefuInfo();

    private final Activity activity;
    private LinearLayout menuView;

    /**
     * Filled by ViewInjector.inject from menuView, so all three stay null until the first
     * showMenu.
     */
    @ViewMapping(str_ID = "evdavan_float_menu_home")
    private View menuHome;
    @ViewMapping(str_ID = "evdavan_float_menu_customer")
    private View menuCustomer;
    @ViewMapping(str_ID = "evdavan_float_menu_forum")
    private View menuForum;

    public FloatView(Activity activity) {
        super(activity);
        this.activity = activity;
        setId(ResourceHelper.getViewId(activity, "evdavan_float_view"));
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onFloatClick() {
        if (isMenuShowing()) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    @Override
    protected void onDragStart() {
        // The menu is placed against the button, so it goes away while the button moves under the
        // finger.
        hideMenu();
    }

    @Override
    protected void onSnapped(Direction direction, float directionY) {
        // The next activity shows the button where the player left it.
        FloatWindowManager.getInstance().setDirection(direction);
        FloatWindowManager.getInstance().setDirectionY(directionY);
    }

    @Override
    protected void onPositionChanged() {
        if (isMenuShowing()) {
            // Keeps an open menu beside the button after the base class moves it.
            placeMenu();
        }
    }

    @Override
    public void detach() {
        // The menu lives on the parent, not in this view, so without this it would stay on screen
        // after the button goes.
        hideMenu();
        super.detach();
    }

    private boolean isMenuShowing() {
        return menuView != null && menuView.getParent() != null;
    }

    private void showMenu() {
        ViewGroup parent = (ViewGroup) getParent();
        if (menuView == null) {
            // With a parent and attachToRoot false, the root gets layout params for that parent
            // but is not added; addView below adds it.
            menuView = (LinearLayout) LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, "evdavan_float_menu"), parent, false);
            // Must come before the listeners, since it assigns menuHome, menuCustomer and
            // menuForum.
            ViewInjector.inject(this, menuView);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenu();
                    if (v == menuHome) {
                        EvdavanPlatform.getInstance().startAccountHome(activity);
                    } else if (v == menuCustomer) {
                        EvdavanPlatform.getInstance().startCustomer(activity);
                    } else {
                        EvdavanPlatform.getInstance().startAccountForum(activity);
                    }
                }
            };
            menuHome.setOnClickListener(listener);
            menuCustomer.setOnClickListener(listener);
            menuForum.setOnClickListener(listener);
        }
        // Read on every show, so setMenuHorizontal takes effect the next time the menu opens.
        menuView.setOrientation(FloatWindowManager.getInstance().isMenuHorizontal() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        parent.addView(menuView);
        placeMenu();
        setIcon("evdavan_float_icon_open");
    }

    private void hideMenu() {
        if (isMenuShowing()) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
            setIcon("evdavan_float_icon");
        }
    }

    /** Beside the button towards the middle (a row), or under it (a column). */
    private void placeMenu() {
        LayoutParams button = (LayoutParams) getLayoutParams();
        int size = getSizePx();
        // Measuring with unspecified specs gives the menu's natural height before it is laid out.
        menuView.measure(0, 0);
        int menuHeight = menuView.getMeasuredHeight();
        boolean left = getDirection() == Direction.LEFT;
        int side = left ? button.leftMargin : button.rightMargin;
        // Column case: the menu starts just under the button, level with its outer edge; with
        // topMargin 200 and size 48, top is 248.
        int top = button.topMargin + size;
        if (menuView.getOrientation() == LinearLayout.HORIZONTAL) {
            // Row case: the menu sits one button width further in and is centred on the button;
            // size 48, menu height 40 and topMargin 200 give top 200 + 4 = 204.
            side += size;
            top = button.topMargin + (size - menuHeight) / 2;
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | (left ? Gravity.LEFT : Gravity.RIGHT);
        // A taller menu beside a button at the very top gives a negative top (topMargin 0, size
        // 48, height 60: -6), so it is clamped to 0.
        params.topMargin = Math.max(0, top);
        params.leftMargin = left ? side : 0;
        params.rightMargin = left ? 0 : side;
        menuView.setLayoutParams(params);
    }

    /** The role and server for customer service. */
    public static class KefuInfo {

        private String roleId;
        private String roleName;
        private int serverId;
        private String serverName;

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public int getServerId() {
            return serverId;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }
    }
}
