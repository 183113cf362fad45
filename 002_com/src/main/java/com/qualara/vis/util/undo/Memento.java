package com.qualara.vis.util.undo;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;

/**
 * Interface for the state objects maintained by an
 * {@link UndoableModel}
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface Memento
{
    /**
     * Prepares the memento for use.
     * @param progress may be provided for reporting progress
     *                 and receiving cancellation events.
     * @throws Exception if the memento cannot be prepared
     */
    void prepare(Progress progress) throws Exception;

    /**
     * Releases processing resources. This method is typically
     * called when the <code>Memento</code> has been superceded
     * by another one. Once <code>unprepare()</code> has been called,
     * the <code>Memento</code> is considered &quot;dead&quot; and
     * will be discarded by the {@link UndoableModel} object.
     * <p>
     * <code>unprepare()</code> may be called where <code>prepare()</code>
     * has not been called (i.e. once when the <code>Memento</code> is
     * the current state, and once when it is superceded).
     */
    void unprepare();
}
