package com.qualara.modelviewer.treeviewer.panel.external;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.tree.treemodel.ITreeModel;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JPanel;

/**
 * A small map of the whole tree: the nodes where a tree view drew them, scaled to fit. Clicking
 * a node makes it the active and only selected node.
 */
public abstract class ATreeMapPanelRenderer extends JPanel {

    /**
     * Shows a tree from the layout of a tree view.
     */
    public abstract void updateTree(ICoordinateMap coordinateMap, ITreeModel model, ITreeStateInfo stateInfo);

    /**
     * Writes the image of the map.
     *
     * @param mimeType image/png, image/jpg or image/bmp
     */
    public abstract void export(String mimeType, OutputStream out) throws IOException;
}
