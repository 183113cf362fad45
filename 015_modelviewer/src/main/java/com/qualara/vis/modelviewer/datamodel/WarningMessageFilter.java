/*
 * Decides for each parsed message whether makeWarningMessagesFromAlgorithm keeps it; true keeps
 * it.
 */
package com.qualara.vis.modelviewer.datamodel;

public interface WarningMessageFilter
{
    public boolean isNeeded(WarningMessage warnMessage);
}
