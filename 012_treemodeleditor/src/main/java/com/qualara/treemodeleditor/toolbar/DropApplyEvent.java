package com.qualara.treemodeleditor.toolbar;

import java.awt.Color;
import java.awt.event.ActionEvent;

/**
 * DropApplyEvent class with the currently selected color as its user data.
 */
public class DropApplyEvent extends ActionEvent {
    /**
     * {@link ActionEvent} id fired when the 'apply' hotspot on the {@link DropButton} is pressed.
     */
    public final static int DROP_BUTTON_APPLY_ID = 2049;

    /** the color */
    protected Color mColor = Color.BLACK;

    /**
     * Construct a {@link DropApplyEvent} instance with the given arguments.
     * 
     * @param source
     *            is the source of the event
     * @param id
     *            is the action performed event id
     * @param command
     *            is the string associated with the source
     * @param colorUserData
     *            is the user data to maintain with this instance
     */
    public DropApplyEvent(Object source, int id, String command, Color colorUserData) {
        // The color may be null if the caller passes null.
        super(source, id, command);
        // Stored as given; every constructor but this one leaves mColor at black.
        mColor = colorUserData;
    }

    /**
     * Construct a {@link DropApplyEvent} instance with the given arguments.
     * 
     * @param source
     *            is the source of the event
     * @param id
     *            is the action performed event id
     * @param command
     *            is the string associated with the source
     * @param modifiers
     *            is the event modifiers
     */
    public DropApplyEvent(Object source, int id, String command, int modifiers) {
        // Leaves the color at the default black.
        super(source, id, command, modifiers);
    }

    /**
     * Construct a {@link DropApplyEvent} instance with the given arguments.
     * 
     * @param source
     *            is the source of the event
     * @param id
     *            is the action performed event id
     * @param command
     *            is the string associated with the source
     * @param when
     *            is the event occurance time
     * @param modifiers
     *            is the event modifiers
     */
    public DropApplyEvent(Object source, int id, String command, long when, int modifiers) {
        // Also leaves the color at black.
        super(source, id, command, when, modifiers);
    }

    /**
     * @return the currently selected color of the DropButton
     */
    public Color getColor() {
        return (mColor);
    }

} // End of DropApplyEvent class
