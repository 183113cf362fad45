package com.qualara.charteditor.events;

import java.awt.event.ActionEvent;

/**
 * A menu, tool bar or palette command. An agent takes it by its menu id or by its command name.
 */
public class MenuItemEvent extends ActionEvent {

    /** The command is named only; its id is 0. */
    public MenuItemEvent(final Object source, final String command) {
        // An id of 0 marks a command given by name only.
        super(source, 0, command);
    }

    /** The command is given by its menu id only; its name is empty. */
    public MenuItemEvent(final Object source, final int id) {
        // The name is empty, not null, so agents can compare it without a null check.
        super(source, id, "");
    }

    public MenuItemEvent(final Object source, final int id, final String command) {
        super(source, id, command);
    }
}
