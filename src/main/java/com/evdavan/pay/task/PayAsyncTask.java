package com.evdavan.pay.task;

import android.os.AsyncTask;

/** Work off the main thread with its result handed back on it: execute, doInBackground, onPostExecute. */
public abstract class PayAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
