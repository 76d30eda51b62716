/*
 * Places a square button by FrameLayout margins: at rest, gravity picks the side and directionY
 * scales the top margin over the room left inside the safe insets. Subclasses supply the click
 * action and may hook drag start, snap and each placement. While dragging, the view switches to
 * top-left margins in parent pixels; on release snapToEdge turns those back into a side and a
 * fraction and lays out again.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ResourceHelper;

/**
 * A small button on an activity's content frame (no system overlay, so no permission): on the left
 * or right edge at a height given as a fraction; when it may move, a drag takes it anywhere and on
 * release it snaps back to the nearer edge. With cutout support on it keeps out of the cutout.
 */
public abstract class AbstractFloatView extends FrameLayout {

    public enum Direction {
        LEFT, RIGHT
    }

    private final ImageView iconView;
    /**
     * System touch slop in pixels; a move shorter than this stays a press and can still click.
     */
    private final int touchSlop;
    /**
     * Reused on each inset pass; empty when there is no cutout or the platform is below API 28.
     */
    private final Rect cutoutInsets = new Rect();

    private Direction direction = Direction.RIGHT;
    /**
     * Fraction of topRange; applyPosition clamps it to 0..1.
     */
    private float directionY;
    private boolean small;
    private boolean canAdsorbMove;
    private boolean supportCutout;

    /**
     * Raw screen coordinates and view position at ACTION_DOWN; drags move relative to them.
     */
    private float downRawX;
    private float downRawY;
    private int downLeft;
    private int downTop;
    private boolean dragging;

    public AbstractFloatView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon fills the view, so the view's size alone sets the icon's size.
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setIcon("evdavan_float_icon");
        // Clicks arrive through super.onTouchEvent, which a drag cancels.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatClick();
            }
        });
    }

    protected abstract void onFloatClick();

    protected void onDragStart() {
    }

    /** A drag ended on direction's edge at height directionY. */
    protected void onSnapped(Direction direction, float directionY) {
    }

    protected void onPositionChanged() {
    }

    protected void setIcon(String drawableName) {
        iconView.setImageResource(ResourceHelper.getDrawableId(getContext(), drawableName));
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Only stores the options; nothing moves until applyPosition, which attachTo calls.
     */
    public void setup(Direction direction, float directionY, boolean small, boolean canAdsorbMove, boolean supportCutout) {
        this.direction = direction;
        this.directionY = directionY;
        this.small = small;
        this.canAdsorbMove = canAdsorbMove;
        this.supportCutout = supportCutout;
    }

    /** 36dp small, 48dp normal. */
    public int getSizePx() {
        return DensityUtil.dp2px(getContext(), small ? 36 : 48);
    }

    private Rect safeInsets() {
        // With cutout support off, a fresh empty Rect makes every inset 0.
        return supportCutout ? cutoutInsets : new Rect();
    }

    /** Puts the view on activity's content frame (moving it from any other parent) and places it. */
    public void attachTo(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Reattaching to the same content frame skips the remove and add and only refreshes the
        // position.
        if (getParent() != content) {
            detach();
            content.addView(this);
        }
        applyPosition();
    }

    public void detach() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    public void applyPosition() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        int size = getSizePx();
        Rect safe = safeInsets();
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.TOP | (direction == Direction.LEFT ? Gravity.LEFT : Gravity.RIGHT);
        // Example: parent height 1000, size 96, insets top 80 and bottom 0 give a range of 824;
        // directionY 0.5 puts the top at 80 + 412 = 492.
        params.topMargin = safe.top + (int) (Math.max(0f, Math.min(1f, directionY)) * topRange(parent, safe));
        // Only the docked side takes its inset as a margin; the other side gets 0.
        params.leftMargin = direction == Direction.LEFT ? safe.left : 0;
        params.rightMargin = direction == Direction.LEFT ? 0 : safe.right;
        setLayoutParams(params);
        onPositionChanged();
    }

    /** How far the view's top may move down between the safe insets. */
    private int topRange(ViewGroup parent, Rect safe) {
        // Clamped to 0 when the view and insets fill the height, so the top then sits at safe.top.
        return Math.max(0, parentSize(parent, false) - getSizePx() - safe.top - safe.bottom);
    }

    /** The parent's width or height, the display's before its first layout. */
    int parentSize(ViewGroup parent, boolean width) {
        int size = width ? parent.getWidth() : parent.getHeight();
        if (size > 0) {
            return size;
        }
        // Before the first layout the parent reports 0, so the display size stands in.
        return width ? getResources().getDisplayMetrics().widthPixels : getResources().getDisplayMetrics().heightPixels;
    }

    private void readCutout(WindowInsets insets) {
        cutoutInsets.setEmpty();
        DisplayCutout cutout = Build.VERSION.SDK_INT >= 28 && insets != null ? insets.getDisplayCutout() : null;
        if (cutout != null) {
            cutoutInsets.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window's insets are known only once it is attached.
        if (Build.VERSION.SDK_INT >= 23) {
            // getRootWindowInsets exists from API 23; below that only onApplyWindowInsets reads
            // the cutout.
            readCutout(getRootWindowInsets());
            applyPosition();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        readCutout(insets);
        // Repositions on every inset change, so the view follows where the cutout now is.
        applyPosition();
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With moving off, touches take the default handling and the view only clicks.
        if (!canAdsorbMove) {
            return super.onTouchEvent(event);
        }
        // Computed before the switch, so on ACTION_DOWN these use the previous press's origin and
        // go unused.
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downLeft = getLeft();
                downTop = getTop();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 16, a move of dx 10, dy 12 (about 15.6) stays a press;
                // dx 12, dy 12 (about 17) starts the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // The press turns into a drag, so no click may follow.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    onDragStart();
                }
                if (dragging) {
                    // Down position plus the finger's raw movement, so the grab point stays under
                    // the finger.
                    moveTo(downLeft + (int) dx, downTop + (int) dy);
                    return true;
                }
                // A move inside the slop falls through to super so the press keeps running and can
                // still click.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel mid-drag snaps just like a release, so the view never rests off an
                // edge.
                if (dragging) {
                    dragging = false;
                    snapToEdge();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Follows the finger, kept inside the parent. */
    private void moveTo(int left, int top) {
        ViewGroup parent = (ViewGroup) getParent();
        int size = getSizePx();
        // Replaces side gravity with top-left margins, which snapToEdge reads back.
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Clamped to the whole parent, ignoring cutout insets; snapToEdge applies them again.
        params.leftMargin = Math.max(0, Math.min(left, parentSize(parent, true) - size));
        params.topMargin = Math.max(0, Math.min(top, parentSize(parent, false) - size));
        setLayoutParams(params);
    }

    /** Back to the edge nearer the view's centre, at the height it was dropped. */
    private void snapToEdge() {
        ViewGroup parent = (ViewGroup) getParent();
        // These are moveTo's margins: snapToEdge runs only after a drag, which moves the view as
        // soon as it starts.
        LayoutParams params = (LayoutParams) getLayoutParams();
        Rect safe = safeInsets();
        // Example: parent width 1080, size 96, leftMargin 400 give centre 448 < 540, so LEFT.
        direction = params.leftMargin + getSizePx() / 2 < parentSize(parent, true) / 2 ? Direction.LEFT : Direction.RIGHT;
        int range = topRange(parent, safe);
        // Example: topMargin 492, safe.top 80, range 824 give (492 - 80) / 824 = 0.5; a drop above
        // safe.top clamps to 0.
        directionY = range > 0 ? Math.max(0f, Math.min(1f, (params.topMargin - safe.top) / (float) range)) : 0f;
        applyPosition();
        // Called after the new layout, with the side and fraction a subclass may store.
        onSnapped(direction, directionY);
    }
}
