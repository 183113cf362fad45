/*
 * Item listener created with the viewer component and a main-side flag; its handler takes no
 * action on item state changes.
 */
package com.qualara.vis.modelviewer.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ViewItemListener implements ItemListener {

    private ModelViewerUIComponentImpl component;
    private final boolean main;

    ViewItemListener(ModelViewerUIComponentImpl component, boolean main) {
        this.component = component;
        this.main = main;
    }

    public void itemStateChanged(ItemEvent evt) {
    }
}
