package com.qualara.modelviewer.treeviewer.panel.external;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeMapDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.tree.treemodel.ITreeModel;

import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * A tree map whose nodes are focusable components that describe themselves to screen readers.
 */
public abstract class AAccessibleTreeMapPanel extends JPanel {

    /**
     * The colors and font that the node components and branch lines are painted with. In the shown
     * implementation, changing a color repaints the map.
     */
    public abstract ITreeMapDisplaySettings getTreeMapDisplaySettings();

    /**
     * Adds the listener to the component of every node.
     */
    public abstract void addKeyListenerToAllNodes(KeyListener listener);

    /**
     * Shows a tree from the layout of a tree view.
     */
    public abstract void updateTree(ICoordinateMap coordinateMap, ITreeModel model, ITreeStateInfo stateInfo,
                                    ITreeDisplaySettings displaySettings);

    /**
     * Shows the current state of the tree.
     */
    public abstract void redraw();
}
