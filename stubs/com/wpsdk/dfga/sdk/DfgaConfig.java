/*
 * The builder copies its three ids and the UUID callback into an immutable config, and any id left
 * unset stays 0.
 */
package com.wpsdk.dfga.sdk;

/** Stand-in for the dfga analytics configuration: keeps the ids and the UUID callback its builder is given. */
public class DfgaConfig {

    private final int taskId;
    private final int appId;
    private final int channelId;
    private final IDfgaCommonCallback onGetUUID;

    private DfgaConfig(Builder builder) {
        taskId = builder.taskId;
        appId = builder.appId;
        channelId = builder.channelId;
        onGetUUID = builder.onGetUUID;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public IDfgaCommonCallback getOnGetUUID() {
        return onGetUUID;
    }

    public static class Builder {
        private int taskId;
        private int appId;
        private int channelId;
        private IDfgaCommonCallback onGetUUID;

        public Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * The task version, access type and debug mode are accepted but dropped in this stub, and
         * build keeps none of them.
         */
        public Builder setTaskVersion(String taskVersion) {
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            return this;
        }

        public Builder setOnGetUUID(IDfgaCommonCallback callback) {
            this.onGetUUID = callback;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            return this;
        }

        public DfgaConfig build() {
            return new DfgaConfig(this);
        }
    }
}
