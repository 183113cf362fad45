package com.qualara.treemodeleditor;

import com.qualara.modelviewer.treeviewer.panel.external.ATreeMapPanelRenderer;
import com.qualara.modelviewer.treeviewer.panel.external.ATreeMapPanelRendererFactory;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

/**
 * The tree map window: a small map of the whole tree. A click on a node of the map selects it
 * in the editor and scrolls the tree view to it.
 */
public class TreeMapDialog extends JDialog {

    private final TreeEditor mEditor;
    /**
     * Set to null only by destroyTreeMap; every use checks for null.
     */
    ATreeMapPanelRenderer mTreeMap = null;
    /**
     * Guards against adding the same listener twice, which would handle each click twice.
     */
    private boolean mListenersAdded = false;

    private final MouseAdapter mMapListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            ATreePanelRenderer renderer = mEditor.getModelRenderer();
            if (renderer == null) {
                return;
            }
            // the map has made the node clicked the active one
            int id = renderer.getTreeStateInfo().getActiveNode();
            // Only a node that is active and selected is taken over by the editor and scrolled to.
            if (id >= 0 && renderer.getTreeStateInfo().isNodeSelected(id)) {
                mEditor.selectNode(id, true);
                renderer.ensureVisible(id, mEditor.getCenterNodes());
            }
            // Redraws and updates the other windows even when no node was taken over.
            renderer.redraw();
            mEditor.updateWindows(TreeMapDialog.this);
        }
    };

    public TreeMapDialog(TreeEditor editor, String title, boolean modal) {
        super(editor.getFrame(), title, modal);
        mEditor = editor;
        // Listeners and content need the map, so it is made first.
        mTreeMap = ATreeMapPanelRendererFactory.createTreePanelRenderer(new Dimension(400, 200));
        getContentPane().add(mTreeMap, BorderLayout.CENTER);
        addListeners();
        updateTreeMap();
        pack();
    }

    /**
     * Shows the editor's tree as it is laid out now.
     */
    public void updateTreeMap() {
        ATreePanelRenderer renderer = mEditor.getModelRenderer();
        if (mTreeMap != null && renderer != null) {
            mTreeMap.updateTree(renderer.getCoordinateMap(), mEditor.getTreeModel(), renderer.getTreeStateInfo());
        }
    }

    public void addListeners() {
        // Adds the listener at most once, however often this is called.
        if (!mListenersAdded && mTreeMap != null) {
            mListenersAdded = true;
            mTreeMap.addMouseListener(mMapListener);
        }
    }

    public void removeListeners() {
        if (mListenersAdded && mTreeMap != null) {
            mListenersAdded = false;
            mTreeMap.removeMouseListener(mMapListener);
        }
    }

    /**
     * Closes the window for good.
     */
    public void destroyTreeMap() {
        // Runs before the map is set to null, since removeListeners does nothing without a map.
        removeListeners();
        if (mTreeMap != null) {
            getContentPane().remove(mTreeMap);
            mTreeMap = null;
        }
        dispose();
    }
}
