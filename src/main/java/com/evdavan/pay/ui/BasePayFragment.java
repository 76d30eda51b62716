/*
 * Base class of every pay page. onCreate calls initArguments before onCreateView calls createView,
 * so subclasses can read their arguments before building views. context and activity both hold the
 * host activity, set in onAttach and used by every helper here. Background work goes through
 * TaskExecutor via execute, dialogs appear only while the host is alive, and moving between pages
 * or leaving is handed to ActivityPay, whose finish reports the result.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdavan.pay.PayHelper;
import com.evdavan.pay.bean.PayUserInfo;
import com.evdavan.pay.task.TaskExecutor;
import com.evdavan.pay.task.TaskRequest;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * A page of the pay activity: initArguments reads the arguments, createView makes the view (the
 * parameter is the parent it goes in, also kept in container), and the dialogs and moves between
 * pages the pay pages share.
 */
public abstract class BasePayFragment extends Fragment {

    /**
     * Both point at the host activity and stay null until onAttach.
     */
    protected Context context;
    protected Activity activity;
    protected ViewGroup container;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so subclasses can inflate into it with attachToRoot false, which gives the view the
        // parent's layout params without adding it twice.
        this.container = container;
        return createView(container);
    }

    protected void initArguments() {
    }

    protected abstract View createView(View parent);

    /** A page without a logged-in payer has nothing to pay: it says so and closes. */
    protected void checkLoginState() {
        PayHelper.PaySession session = PayHelper.getInstance(context).getSession(context);
        PayUserInfo user = session == null ? null : session.user;
        // A missing session, a missing user or an empty token all end the payment. exitPay
        // finishes the activity, which reports whatever status the pages gave, or -1 if none.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Logger.warn("BasePayFragment", "checkLoginState: no logged-in payer");
            ToastUtil.show(context, getResString("lib_pay_not_login"));
            exitPay();
        }
    }

    /** Runs task off the main thread for callback, with a loading dialog while loadingMessage is set. */
    protected void execute(TaskExecutor.Task task, TaskExecutor.TaskCallback callback, String loadingMessage) {
        // silent is left false, and a null loadingMessage passes straight through for pages that
        // load quietly, such as the coins balance and the charge polling.
        TaskExecutor.getInstance().execute(context, new TaskRequest.Builder().setTask(task).setCallback(callback)
                .setLoadingMessage(loadingMessage).build());
    }

    protected int getLayoutId(String name) {
        return ResourceHelper.getLayoutId(context, name);
    }

    protected String getResString(String name) {
        return ResourceHelper.getString(context, name);
    }

    /** msg with one OK button, which also runs listener when given. */
    protected void showMessageDialog(String msg, View.OnClickListener listener) {
        showDialog(createConfirmDialog(msg, getResString("lib_pay_ok"), listener, null, null));
    }

    protected void showConfirmDialog(String msg, String positiveText, View.OnClickListener positive,
                                     String negativeText, View.OnClickListener negative) {
        showDialog(createConfirmDialog(msg, positiveText, positive, negativeText, negative));
    }

    /** A dialog with msg and up to two buttons; either closes it and runs its listener when given. */
    protected Dialog createConfirmDialog(String msg, String positiveText, View.OnClickListener positive,
                                        String negativeText, View.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        builder.setPositiveButton(positiveText, buttonListener(positive));
        // Without negativeText the dialog has only the positive button, as in showMessageDialog.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, buttonListener(negative));
        }
        return builder.create();
    }

    private static DialogInterface.OnClickListener buttonListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The clicked Button is looked up by which, so the page's View listener
                    // receives a real view. AlertDialog dismisses itself after the click.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    private void showDialog(Dialog dialog) {
        // Answers from background work can arrive after the activity has closed. Showing a dialog
        // on its dead window would fail, so the dialog is dropped instead.
        if (ActivityUtil.isAlive(activity)) {
            dialog.show();
        }
    }

    /** Opens page over this one; back returns here. */
    protected void startFragment(Class<? extends BasePayFragment> page, Bundle args) {
        // Does nothing when the host is not ActivityPay, or before onAttach while activity is
        // null.
        if (activity instanceof ActivityPay) {
            ((ActivityPay) activity).startFragment(page, args);
        }
    }

    /** Leaves the payment: the pay activity closes and reports how it ended. */
    protected void exitPay() {
        // activity is null before onAttach, so an early call does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    /** The order is paid: the payment is over. */
    protected void onPaySuccess() {
        exitPay();
    }

    /** Back goes to the page below, or leaves the payment from the first page. */
    public void onBackPressed() {
        // A non-empty back stack means this page was opened over another by startFragment. Popping
        // it shows that page again, which was hidden but kept with its state.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            exitPay();
        }
    }
}
