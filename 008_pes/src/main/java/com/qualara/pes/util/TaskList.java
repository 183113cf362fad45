package com.qualara.pes.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks that are running.
 */
public class TaskList
{
    private final List tasks = new ArrayList();

    /**
     * Synchronized, since tasks are added on the caller's thread and removed on the event dispatch
     * thread.
     */
    public synchronized void add(Task task)
    {
        tasks.add(task);
    }

    public synchronized void remove(Task task)
    {
        // Takes one occurrence; a task added twice counts until it is removed twice.
        tasks.remove(task);
    }

    /**
     * @return the number of tasks running.
     */
    public synchronized int size()
    {
        return tasks.size();
    }
}
