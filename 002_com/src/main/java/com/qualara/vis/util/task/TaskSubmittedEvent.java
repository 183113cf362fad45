package com.qualara.vis.util.task;

import com.qualara.vis.util.Copyright;

import java.util.EventObject;

/**
 * This event is triggered when a task is submitted to a {@link TaskProcessor} for processing.
 */
@Copyright
public class TaskSubmittedEvent extends EventObject {

    /**
     * Creates a new instance of this event.
     *
     * @param source the source of this event
     */
    public TaskSubmittedEvent(Object source) {
        // The source is required non-null by EventObject, which throws IllegalArgumentException
        // otherwise.
        super(source);
    }
}
