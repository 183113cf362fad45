package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.ZoneVariable;

import java.util.List;

/**
 * Callbacks the zone view uses to keep external variable lists in step with zone selection and
 * drag state.
 */
public interface VariablesListener {
    /// For zone click & drop listener
    /// Mostly to synchronize zone selection ('Fields list' and zones)
    public void setSelected(List<? extends ZoneVariable> selection);
    
    /// For zone click & drop listener
    /// For better management of mouse clicked events
    public void setActive(boolean active);

    /**
     * Meaning of the status is set by implementers.
     */
    public void setCheckStatus(boolean status);
}
