/*
 * Turns mouse releases, entries and clicks into ActionEvents sent to one ActionListener given at
 * construction; the MouseEvent becomes the event source, its AWT id becomes the action id, and a
 * fixed command string names the kind.
 */
package com.qualara.charteditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class EditorMouseListener extends MouseAdapter {
    ActionListener  listener;

    /**
     * The listener must be non-null, since every handler calls it without a check.
     */
    public EditorMouseListener(final ActionListener l) {
        listener = l;
    }

    public void mouseReleased(final MouseEvent e) {
        final ActionEvent evt = new ActionEvent(e, MouseEvent.MOUSE_RELEASED, "MouseReleased");
        listener.actionPerformed(evt);
    }

    public void mouseEntered(final MouseEvent e) {
        final ActionEvent evt = new ActionEvent(e, MouseEvent.MOUSE_ENTERED, "MouseEntered");
        listener.actionPerformed(evt);
    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on a component.
     *
     * @param e  The Mouse Event
     */
    public void mouseClicked(final MouseEvent e) {
        final ActionEvent evt = new ActionEvent(e, MouseEvent.MOUSE_CLICKED, "MouseClicked");
        listener.actionPerformed(evt);
    }
}
