/*
 * A mutable holder that NetworkTaskManager.execute reads: the executor it runs off the main
 * thread, the callback it answers, and the loading text that decides whether a dialog appears.
 * Builder fills one instance through the setters, and build hands back that same instance.
 */
package com.evdavan.sdk.network;

/** One request for NetworkTaskManager: what to call, whom to tell, and the loading text. */
public class NetworkTask {

    private NetworkTaskManager.RequestExecutor requestExecutor;
    private NetworkTaskManager.TaskCallback callback;
    private String loadingMessage;

    public void setRequestExecutor(NetworkTaskManager.RequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    public NetworkTaskManager.RequestExecutor getRequestExecutor() {
        return requestExecutor;
    }

    public void setCallback(NetworkTaskManager.TaskCallback callback) {
        this.callback = callback;
    }

    public NetworkTaskManager.TaskCallback getCallback() {
        return callback;
    }

    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    public String getLoadingMessage() {
        return loadingMessage;
    }

    public static class Builder {

        /**
         * Made once per Builder, so calling build twice returns the same object, and setters
         * called after build still change it.
         */
        private final NetworkTask task = new NetworkTask();

        public Builder setRequest(NetworkTaskManager.RequestExecutor executor) {
            task.setRequestExecutor(executor);
            return this;
        }

        public Builder setCallback(NetworkTaskManager.TaskCallback callback) {
            task.setCallback(callback);
            return this;
        }

        public Builder setLoadingMessage(String loadingMessage) {
            task.setLoadingMessage(loadingMessage);
            return this;
        }

        public NetworkTask build() {
            return task;
        }
    }
}
