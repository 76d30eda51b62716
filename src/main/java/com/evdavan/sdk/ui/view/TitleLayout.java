/*
 * A horizontal bar that centres one single-line title at 18, which TextView reads as sp.
 * setTitleMaxWidth caps the title's width in pixels, so a long title is cut short instead of
 * widening the bar.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The title bar of an SDK page. */
public class TitleLayout extends LinearLayout {

    private final TextView titleView;

    public TitleLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextSize(18);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleMaxWidth(int maxWidth) {
        titleView.setMaxWidth(maxWidth);
    }
}
