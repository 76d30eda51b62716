/*
 * A numeric field that its input filter caps at CODE_LENGTH characters. A text watcher reports to
 * the listener after every change. Because the filter keeps the text from ever growing past six,
 * reaching exactly six digits is the complete case. clear empties the field without calling the
 * listener.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** A verification-code field of CODE_LENGTH digits; the listener hears when it is full or holds other text. */
public class VerifyCodeView extends EditText {

    public static final int CODE_LENGTH = 6;

    private InputCompleteListener inputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, as after clear, reports nothing, and so does a missing listener. A
                // listener set later hears only later changes.
                if (inputCompleteListener == null || s.length() == 0) {
                    return;
                }
                // Any non-digit, such as pasted "12a", reports invalid content whatever the
                // length. Digit-only text shorter than six, such as "123", reports nothing.
                if (!s.toString().matches("[0-9]*")) {
                    inputCompleteListener.invalidContent();
                } else if (s.length() == CODE_LENGTH) {
                    inputCompleteListener.inputComplete();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public String getEditContent() {
        return getText().toString();
    }

    public void clear() {
        setText("");
    }
}
