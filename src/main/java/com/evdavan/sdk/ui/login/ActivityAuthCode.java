/*
 * Starts this activity with the code fragment class and its argument bundle as extras. A context
 * that is not an activity has no task to start into, so NEW_TASK is added for it.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/** The page of the verification-code steps: hosts the code fragment it is started with. */
public class ActivityAuthCode extends BaseActivity {

    public static void start(Context context, Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        Intent intent = new Intent(context, ActivityAuthCode.class);
        // The extra names "fragmentClazz" and "KEY_BUNDLE" are the same ones ActivityLogin's
        // starters use.
        intent.putExtra("fragmentClazz", fragmentClazz);
        intent.putExtra("KEY_BUNDLE", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
