/*
 * Renders list cells for view lists, holding the viewer component and a main-side flag, through
 * the default Swing list renderer.
 */
package com.qualara.vis.modelviewer.component;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ViewCellRenderer extends DefaultListCellRenderer {

    private ModelViewerUIComponentImpl component;
    private final boolean main;

    ViewCellRenderer(ModelViewerUIComponentImpl component, boolean main) {
        this.component = component;
        this.main = main;
    }

    public Component getListCellRendererComponent(
        JList list, 
        Object value, 
        int index, 
        boolean isSelected, 
        boolean cellHasFocus
    ) {

        // The default renderer configures itself as a JLabel, so returning this yields that
        // configured label.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        return this;
    }
}
