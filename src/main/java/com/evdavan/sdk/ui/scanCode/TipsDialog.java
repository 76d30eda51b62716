/*
 * A DialogFragment showing a message and a single confirm button, with both texts kept in its
 * arguments so they survive the fragment being recreated.
 */
package com.evdavan.sdk.ui.scanCode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

/** A message with a confirm button, which closes the dialog and then runs the confirm listener. */
public class TipsDialog extends DialogFragment {

  private static final String KEY_MESSAGE = "tips_message";
  private static final String KEY_POSITIVE = "tips_positive";

  @ViewMapping(str_ID = "tvTipsMessage")
  private TextView messageView;
  @ViewMapping(str_ID = "btnTipsConfirm")
  private Button confirmButton;

  /**
   * This listener is not kept in the arguments, so a recreated dialog has no listener and its
   * button then only closes it.
   */
  private View.OnClickListener onConfirmListener;

  /** showCancel is always false here: the dialog has no cancel button. */
  public static TipsDialog create(Context context, String message, String positiveText, boolean showCancel) {
    TipsDialog dialog = new TipsDialog();
    Bundle args = new Bundle();
    args.putString(KEY_MESSAGE, message);
    args.putString(KEY_POSITIVE, positiveText);
    // Arguments are used because Android recreates fragments through the empty constructor and
    // restores only the arguments.
    dialog.setArguments(args);
    return dialog;
  }

  public void setOnConfirmListener(View.OnClickListener listener) {
    this.onConfirmListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getDialog() != null) {
      // The no-title feature has to be requested before the dialog's content is set. getDialog is
      // null when the fragment is embedded instead of being shown as a dialog.
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "lib_dialog_tips"), container, false);
    // Fills messageView and confirmButton from their ViewMapping ids, and must come before the
    // lines that use them.
    ViewInjector.inject(this, view);
    Bundle args = getArguments();
    messageView.setText(args.getString(KEY_MESSAGE));
    confirmButton.setText(args.getString(KEY_POSITIVE));
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        if (onConfirmListener != null) {
          onConfirmListener.onClick(v);
        }
      }
    });
    return view;
  }
}
