package com.evdavan.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the account server's float-window config call: /float/config answers the app's
 * switch and whether the float view stays after logout, as a test sets them (setConfig).
 */
public class FloatEndpoints {

    private volatile boolean enabled = true;
    private volatile boolean keepAfterLogout = false;

    FloatEndpoints(final AccountServer server) {
        server.route("/float/config", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                server.checkApp(params);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("enabled", enabled);
                data.put("keepAfterLogout", keepAfterLogout);
                return data;
            }
        });
    }

    /** What the next /float/config answers; at first enabled and not kept after logout. */
    public void setConfig(boolean enabled, boolean keepAfterLogout) {
        this.enabled = enabled;
        this.keepAfterLogout = keepAfterLogout;
    }
}
