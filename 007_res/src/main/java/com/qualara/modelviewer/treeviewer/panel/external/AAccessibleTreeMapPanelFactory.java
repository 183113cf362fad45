/*
 * Builds the one concrete accessible tree map at the given size and fills it from a tree view's
 * layout before handing it out.
 */
package com.qualara.modelviewer.treeviewer.panel.external;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.modelviewer.treeviewer.panel.internal.AccessibleTreeMapPanel;
import com.qualara.tree.treemodel.ITreeModel;

import java.awt.Dimension;

/**
 * Creates accessible tree maps.
 */
public abstract class AAccessibleTreeMapPanelFactory {

    public static AAccessibleTreeMapPanel create(Dimension size, ICoordinateMap coordinateMap, ITreeModel model,
                                                 ITreeStateInfo stateInfo, ITreeDisplaySettings displaySettings) {
        AccessibleTreeMapPanel panel = new AccessibleTreeMapPanel(size);
        // Must run before returning, because the new panel has no node components until updateTree
        // builds them. Display settings that are not a TreeDisplaySettings make the panel use
        // default settings.
        panel.updateTree(coordinateMap, model, stateInfo, displaySettings);
        return panel;
    }
}
