/*
 * Builds the pay dialogs from layouts looked up by name through ResourceHelper; callers show them.
 */
package com.evdavan.pay.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evdavan.sdk.util.ResourceHelper;

/** The pay pages' small dialogs. */
public class DialogUtil {

    /** A spinner with msg; a tap on it runs onTap (when given), back cancels it. */
    public static Dialog createLoadingDialog(Context context, String msg, final View.OnClickListener onTap) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; setContentView then places it in the dialog's window.
        View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "pay_dialog_loading"), null);
        TextView message = view.findViewById(ResourceHelper.getViewId(context, "tvPayLoadingMessage"));
        message.setText(msg);
        if (onTap != null) {
            view.setOnClickListener(onTap);
        }
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Back still cancels the dialog, but a stray tap outside it does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
