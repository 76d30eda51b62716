/*
 * A plain holder for one piece of background work, the callback that receives its ApiResult, and
 * the loading text. The Builder fills it in and TaskExecutor reads it back through the getters.
 */
package com.evdavan.pay.task;

/** One request for TaskExecutor: the work, whom to tell, and the loading text (none when silent). */
public class TaskRequest {

    private TaskExecutor.Task task;
    private TaskExecutor.TaskCallback callback;
    private String loadingMessage;
    /**
     * This is false unless setSilent(true) is called, and BasePayFragment.execute never calls it.
     */
    private boolean silent;

    public TaskExecutor.Task getTask() {
        return task;
    }

    public TaskExecutor.TaskCallback getCallback() {
        return callback;
    }

    public String getLoadingMessage() {
        return loadingMessage;
    }

    public boolean isSilent() {
        return silent;
    }

    public static class Builder {

        /**
         * build returns this same instance rather than a copy, so a setter called after build
         * still changes the request already handed out.
         */
        private final TaskRequest request = new TaskRequest();

        public Builder setTask(TaskExecutor.Task task) {
            request.task = task;
            return this;
        }

        public Builder setCallback(TaskExecutor.TaskCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder setLoadingMessage(String loadingMessage) {
            request.loadingMessage = loadingMessage;
            return this;
        }

        public Builder setSilent(boolean silent) {
            request.silent = silent;
            return this;
        }

        public TaskRequest build() {
            return request;
        }
    }
}
