package com.qualara.charteditor.events;

import com.qualara.charteditor.ProcessItemAtPoint;

import java.awt.event.ActionEvent;

/**
 * Starts ("EditLabel", "EditAxis", "EditLegend") or ends ("Finish") the in-place editing of the
 * chart item that its ProcessItemAtPoint finds.
 */
public class EditInPlaceEvent extends ActionEvent {

    public EditInPlaceEvent(final String command, final ProcessItemAtPoint source) {
        // The command alone chooses between starting and finishing; the id is always
        // ACTION_PERFORMED.
        super(source, ActionEvent.ACTION_PERFORMED, command);
    }
}
