package com.qualara.vis.support.util;

import com.qualara.vis.util.Copyright;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
* This class handles all events that result in toggling the visibility of
* our popup menu. Popups are shown on mouse pressed and mouse released
* when the platform tells us that this event typically triggers a popup
* menu; of course the actual behavior should be handled at the native
* look-and-feel level.
*/
@Copyright("\r\n" +
        "\r\n" +
     "Licensed Materials - Property of Initech\r\n" +
     "\r\n" +
     "Initech Products: Visualization Platform\r\n" +
     "\r\n" +
     "(C) Copyright Initech 2003, 2011\r\n" +
     "\r\n" +
     "US Government Users Restricted Rights - Use, duplication or\r\n" +
     "disclosure restricted by GSA ADP Schedule Contract with Initech\r\n" +
     "\r\n")
public class PopupMouseListener extends MouseAdapter {
    private final JPopupMenu menu;
    private final JComponent component;

    public PopupMouseListener(JPopupMenu menu, JComponent component) {
        this.menu = menu;
        this.component = component;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        handlePopup(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        handlePopup(e);
    }

    /**
    * Handles showing of a popup menu when the mouse event denotes it.
    *
    * @param e Mouse event.
    */
    private void handlePopup(MouseEvent e) {
        // Both press and release are routed here because platforms differ in which of the two
        // reports isPopupTrigger. Checking both shows the menu on either convention.
        if (e.isPopupTrigger()) {
            // The coordinates come from the event but are applied to the stored component. They
            // line up only when the listener is registered on that same component.
            menu.show(component, e.getX(), e.getY());
        }
    }

}
