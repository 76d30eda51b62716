/*
 * A single shared instance: initAppInfo reads or creates the stored UUID and, if a callback is
 * set, posts it to the main thread, while each upload copies its hint map, adds its own fields and
 * appends an Event.
 */
package com.wpsdk.dfga.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the dfga analytics platform: logs the config, answers the UUID callback on the
 * main thread with a UUID kept in preferences (one per device), and records every upload in memory
 * (getUploadedEvents) and in the log instead of sending it.
 */
public class DfgaPlatform {

    private static final String TAG = "DfgaPlatform";
    private static final String PREFS = "dfga_stand_in";
    private static final String KEY_UUID = "uuid";

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_NET_CORRECT = "netCorrect";
    public static final String TYPE_NET_ERROR = "netError";

    private static final DfgaPlatform instance = new DfgaPlatform();

    private final List<Event> uploadedEvents = Collections.synchronizedList(new ArrayList<Event>());
    private Application application;

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void initAppInfo(Context context, DfgaConfig config) {
        final String uuid = deviceUuid(context);
        Log.i(TAG, "initAppInfo appId=" + config.getAppId() + " channelId=" + config.getChannelId()
                + " taskId=" + config.getTaskId() + " uuid=" + uuid);
        final IDfgaCommonCallback callback = config.getOnGetUUID();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(uuid);
                }
            });
        }
    }

    public void uploadEvent(Context context, int taskId, String eventKey, HashMap<String, String> hint) {
        record(new Event(TYPE_EVENT, taskId, eventKey, copy(hint)));
    }

    public void uploadNetCorrect(Context context, int taskId, String callURL, String relatedEventKey, int backCode,
                                 Map<String, String> hint) {
        Map<String, String> params = copy(hint);
        // Fields put after the copy replace any hint entry with the same key, so a hint named
        // callURL is overwritten by the argument.
        params.put("callURL", callURL);
        params.put("backCode", String.valueOf(backCode));
        record(new Event(TYPE_NET_CORRECT, taskId, relatedEventKey, params));
    }

    public void uploadNetError(Context context, int taskId, String eventKey, String token, String callURL,
                               String errorCode, String reason, Map<String, String> hint) {
        Map<String, String> params = copy(hint);
        params.put("token", token);
        params.put("callURL", callURL);
        params.put("errorCode", errorCode);
        params.put("reason", reason);
        record(new Event(TYPE_NET_ERROR, taskId, eventKey, params));
    }

    /** The uploads so far, oldest first (a copy). */
    public List<Event> getUploadedEvents() {
        // Copying iterates the list, so it holds the list's own lock to avoid racing a concurrent
        // record.
        synchronized (uploadedEvents) {
            return new ArrayList<Event>(uploadedEvents);
        }
    }

    public void clearUploadedEvents() {
        uploadedEvents.clear();
    }

    private void record(Event event) {
        uploadedEvents.add(event);
        Log.i(TAG, event.toString());
    }

    private static Map<String, String> copy(Map<String, String> hint) {
        Map<String, String> params = new HashMap<String, String>();
        if (hint != null) {
            params.putAll(hint);
        }
        return params;
    }

    private static String deviceUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /** One recorded upload: its type (TYPE_*), task id, event key and parameters. */
    public static class Event {
        public final String type;
        public final int taskId;
        public final String eventKey;
        public final Map<String, String> params;

        Event(String type, int taskId, String eventKey, Map<String, String> params) {
            this.type = type;
            this.taskId = taskId;
            this.eventKey = eventKey;
            this.params = params;
        }

        @Override
        public String toString() {
            return type + " task=" + taskId + " key=" + eventKey + " params=" + params;
        }
    }
}
