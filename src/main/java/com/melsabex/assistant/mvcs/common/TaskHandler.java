package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.aidl.Task;

/**
 * A component that receives the tasks that ComponentRegistry dispatches.
 */
public interface TaskHandler {
    int getType();

    String getClassName();

    boolean handleTask(Task task);
}
