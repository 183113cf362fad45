package com.qualara.modelviewer.treeviewer.panel.external;

import com.qualara.modelviewer.treeviewer.panel.internal.TreeMapPanelRenderer;

import java.awt.Dimension;

/**
 * Creates tree maps.
 */
public abstract class ATreeMapPanelRendererFactory {

    /**
     * @param size the size of the map
     */
    public static ATreeMapPanelRenderer createTreePanelRenderer(Dimension size) {
        // The map starts empty and shows only its background until updateTree is called.
        return new TreeMapPanelRenderer(size);
    }
}
