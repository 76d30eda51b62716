package com.wpsdk.dfga.sdk;

/** Stand-in for the dfga analytics configuration: keeps what its builder is given. */
public class DfgaConfig {

    private final int taskId;
    private final int appId;
    private final int channelId;
    private final String taskVersion;
    private final AccessType accessType;
    private final IDfgaCommonCallback onGetUUID;
    private final boolean debugMode;

    private DfgaConfig(Builder builder) {
        taskId = builder.taskId;
        appId = builder.appId;
        channelId = builder.channelId;
        taskVersion = builder.taskVersion;
        accessType = builder.accessType;
        onGetUUID = builder.onGetUUID;
        debugMode = builder.debugMode;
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

    public String getTaskVersion() {
        return taskVersion;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public IDfgaCommonCallback getOnGetUUID() {
        return onGetUUID;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public static class Builder {
        private int taskId;
        private int appId;
        private int channelId;
        private String taskVersion;
        private AccessType accessType;
        private IDfgaCommonCallback onGetUUID;
        private boolean debugMode;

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

        public Builder setTaskVersion(String taskVersion) {
            this.taskVersion = taskVersion;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        public Builder setOnGetUUID(IDfgaCommonCallback callback) {
            this.onGetUUID = callback;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public DfgaConfig build() {
            return new DfgaConfig(this);
        }
    }
}
