package com.qualara.pes.util;

import com.qualara.pes.PESBrowser;

/**
 * A task of a dialog: its work runs in the background, then it finishes on the event dispatch
 * thread, where the dialog reads its result.
 */
public abstract class UITask implements Task
{
    /**
     * Volatile, because it is written on the worker thread and read on other threads.
     */
    private volatile Object result;

    /**
     * Does the work in the background.
     *
     * @return the result of the work.
     */
    public abstract Object work();

    public abstract void finish();

    public final void execute()
    {
        // Final, so that subclasses supply only work, and its result is always stored for
        // getResult.
        result = work();
    }

    /**
     * @return what {@link #work()} returned, or null until it has.
     */
    public Object getResult()
    {
        return result;
    }

    /**
     * Runs this task through the repository browser.
     */
    public void spawn()
    {
        PESBrowser.getInstance().spawnTask(this);
    }
}
