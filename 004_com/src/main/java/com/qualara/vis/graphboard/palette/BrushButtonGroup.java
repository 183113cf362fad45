package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import javax.swing.ButtonGroup;

/**
 * A button group used in the palette. It is nothing more than a normal {@link ButtonGroup},
 * but implements the
 * {@link com.qualara.vis.graphboard.vismodel.NviznModelEventListener NviznModelEventListener}
 * interface.
 */
public class BrushButtonGroup extends ButtonGroup implements NviznModelEventListener {
    
    /**
     * Constructor.
     */
    public BrushButtonGroup() {
        // Adds no state; the class exists only so the group can be registered as a model listener.
        super();
    }

    /**
     * Actually does nothing. Is required by the {@link NviznModelEventListener}
     * interface.
     * @param       modelEvent the event that occurred.
     */
    public void modelChanged(NviznModelEvent modelEvent) {
    }
}
