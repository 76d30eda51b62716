/*
 * Replaces every URLSpan in text given to setText with a ClickableSpan over the same range, which
 * hands the span's URL to the listener. LinkMovementMethod stays set so the spans receive taps.
 * The listener is read when a link is tapped, not when the text is set, so it may be set before or
 * after the text.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** Terms text whose links open through the listener (the SDK's own page), not a browser. */
public class ProtocolTextView extends TextView {

    private OnProtocolClickListener protocolClickListener;

    public interface OnProtocolClickListener {
        void onProtocolClick(String url);
    }

    public ProtocolTextView(Context context) {
        this(context, null);
    }

    public ProtocolTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a movement method, a tap on the text never calls ClickableSpan.onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setProtocolClickListener(OnProtocolClickListener listener) {
        this.protocolClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(routeLinks(text), type);
    }

    private CharSequence routeLinks(CharSequence text) {
        // Plain strings, and spanned text with no URLSpans, pass through unchanged.
        if (!(text instanceof Spanned)) {
            return text;
        }
        Spanned spanned = (Spanned) text;
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        if (urlSpans.length == 0) {
            return text;
        }
        // Only the copy is edited, so the caller's Spanned keeps its URLSpans. The start and end
        // are read from the copy before the span is removed from it.
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (URLSpan urlSpan : urlSpans) {
            final String url = urlSpan.getURL();
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (protocolClickListener != null) {
                        protocolClickListener.onProtocolClick(url);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
