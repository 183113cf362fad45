package com.qualara.vis.util.undo;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.TaskProcessorMonitor;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Provides monitoring of the tasks of an active {@link UndoableModel}.
 * To use, create an instance of this class, passing in a reference
 * to the corresponding {@link UndoableModel}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class UndoableModelMonitor extends TaskProcessorMonitor
{
    /**
     * Constructor
     * @param frame the visual component with which this monitor is to be
     *              associated.
     * @param title the title of the monitor
     * @param model the {@link UndoableModel} for which this monitor will
     *                     report progress
     */
    public UndoableModelMonitor(Frame frame, String title, UndoableModel model)
    {
        // Needs getTaskProcessor, which is package-private, so the monitor has to sit in the same
        // package as UndoableModel.
        super(frame, title, model.getTaskProcessor());
    }

    /**
     * Constructor
     * @param dialog the visual component with which this monitor is to be
     *              associated.
     * @param title the title of the monitor
     * @param model the {@link UndoableModel} for which this monitor will
     *                     report progress.
     */
    public UndoableModelMonitor(Dialog dialog, String title,
                                UndoableModel model)
    {
        super(dialog, title, model.getTaskProcessor());
    }

    /**
     * true keeps the monitor shown after a cancel, while the rollback tasks that taskCanceled
     * submits are still running and reporting progress.
     */
    protected boolean getVisibilityOnCancel()
    {
        return true;
    }
}
