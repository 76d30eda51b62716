/*
 * Opens any fragment inside an SDK page. createIntent records the fragment class; onInitData then
 * falls back to a copy of all the intent's extras, fragmentClazz included, when no KEY_BUNDLE was
 * given.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts one SDK page opened from the game (forum, web pages, real name, customer service). The
 * intent's extras become the fragment's arguments unless a KEY_BUNDLE is given.
 */
public class ActivityContainer extends BaseActivity {

    public static Intent createIntent(Context context, Class clazz) {
        Intent intent = new Intent(context, ActivityContainer.class);
        // NEW_TASK lets the game start it from any context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", clazz);
        return intent;
    }

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        if (mFragmentBundle == null && intent.getExtras() != null) {
            // A copy, so the fragment's arguments do not share the intent's Bundle.
            mFragmentBundle = new Bundle(intent.getExtras());
        }
    }
}
