package com.qualara.charteditor.events;

import java.awt.event.ActionEvent;

/**
 * Moves the selection with the keyboard; the id tells the direction and the command names it
 * ("selectRight", "selectLeft", ...).
 */
public class KeystrokeSelectEvent extends ActionEvent {

    public KeystrokeSelectEvent(final Object source, final int id, final String command) {
        // The id is passed to ActionEvent as given, not fixed to ACTION_PERFORMED.
        super(source, id, command);
    }
}
