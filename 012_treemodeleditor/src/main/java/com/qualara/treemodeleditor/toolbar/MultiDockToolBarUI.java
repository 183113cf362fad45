package com.qualara.treemodeleditor.toolbar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Toolbar UI for toolbars that dock in a panel holding several toolbars side by side (a flow
 * panel rather than the edge of a border layout): docked there, a toolbar is horizontal.
 */
public class MultiDockToolBarUI extends BasicToolBarUI {

    public void setFloating(boolean floating, Point p) {
        super.setFloating(floating, p);
        Container parent = toolBar.getParent();
        // In a border layout the base UI sets the orientation by the edge docked to; anywhere else
        // a toolbar would keep whatever orientation it had.
        if (!floating && parent != null && !(parent.getLayout() instanceof BorderLayout)) {
            setOrientation(SwingConstants.HORIZONTAL);
        }
    }
}
