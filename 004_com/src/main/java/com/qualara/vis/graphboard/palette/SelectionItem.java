/*
 * Holds a display name, an action command and a subtype, set at construction and exposed through
 * getters. toString returns the display name, so Swing lists and combo boxes that draw entries
 * with toString show that name.
 */
package com.qualara.vis.graphboard.palette;

import java.awt.event.ActionEvent;

/***
 * Class for handling selection items
 *
 */
public class SelectionItem {
    private String displayName;
    private String actionCommand;
    private String subType;

    /**
     * Constructor
     * @param displayName
     * @param actionCommand
     * @param subType
     */
    public SelectionItem(String displayName, String actionCommand, String subType) {
        this.displayName = displayName;
        this.actionCommand = actionCommand;
        this.subType = subType;
    }

    public void actionPerformed(ActionEvent e) {
        System.out.println("got here: " + this.actionCommand); //$NON-NLS-1$

    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.displayName;
    }

    public String getActionCommand() {
        return this.actionCommand;
    }

    public String getSubType() {
        return this.subType;
    }
    
}
