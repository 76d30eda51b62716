/*
 * Plain holder for the server's auth steps; the public fields start null, so either list is null
 * when the answer leaves it out.
 */
package com.evdavan.sdk.bean;

import java.util.List;

/**
 * The server's auth config: the mobile steps tried in order (101 one-click, 102 voice-code page,
 * 103 SMS code) and the identity steps taken in turn (201 face capture, 202 face verify service).
 */
public class AuthConfig {

    public Steps steps;

    public static class Steps {
        public List<AuthStep> authSteps;
        public List<AuthStep> identityConfigs;
    }

    public static class AuthStep {
        public int type;
    }
}
