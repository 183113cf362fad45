/*
 * Lays one focusable label per shown node over a scaled copy of a tree view's layout, so keyboard
 * and screen-reader users can move through the tree. updateTree stores the layout, model, state
 * and settings, then calls rebuild, which creates the node components. doLayout places those
 * components using the fit and bounds helpers of TreeMapPanelRenderer, and paintComponent draws
 * the branches beneath them. The components read the shared state object to paint selection and
 * the active border, and write the active node back to it when they gain focus.
 */
package com.qualara.modelviewer.treeviewer.panel.internal;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.INodeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeMapDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.modelviewer.treeviewer.core.internal.TreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.internal.TreeLabels;
import com.qualara.modelviewer.treeviewer.panel.external.AAccessibleTreeMapPanel;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;

/**
 * A tree map made of one focusable component per node. Each node component gives screen readers
 * a description of its node (its place in the tree, its condition and size); focusing a node
 * makes it the active node.
 */
public class AccessibleTreeMapPanel extends AAccessibleTreeMapPanel {

    private final MapSettings mMapSettings = new MapSettings();
    /**
     * Node components in the order of the coordinate map's ids; every rebuild replaces the whole
     * list.
     */
    private final List mNodeComponents = new ArrayList();
    /**
     * Listeners are kept here so that components made by later rebuilds get them too, not just the
     * components present when the listener was added.
     */
    private final List mKeyListeners = new ArrayList();
    private ICoordinateMap mCoordinateMap = null;
    private ITreeModel mModel = null;
    private ITreeStateInfo mState = null;
    private TreeDisplaySettings mDisplaySettings = null;
    private TreeLabels mLabels = null;

    public AccessibleTreeMapPanel(Dimension size) {
        super();
        setLayout(null);
        setPreferredSize(size);
    }

    public ITreeMapDisplaySettings getTreeMapDisplaySettings() {
        return mMapSettings;
    }

    public void addKeyListenerToAllNodes(KeyListener listener) {
        mKeyListeners.add(listener);
        for (int i = 0; i < mNodeComponents.size(); i++) {
            ((NodeComponent) mNodeComponents.get(i)).addKeyListener(listener);
        }
    }

    public void updateTree(ICoordinateMap coordinateMap, ITreeModel model, ITreeStateInfo stateInfo,
                           ITreeDisplaySettings displaySettings) {
        mCoordinateMap = coordinateMap;
        mModel = model;
        mState = stateInfo;
        // Settings of any other type are ignored, which keeps the previous settings or, the first
        // time, the defaults made below.
        if (displaySettings instanceof TreeDisplaySettings) {
            mDisplaySettings = (TreeDisplaySettings) displaySettings;
        }
        // The labels must exist before rebuild, because each NodeComponent constructor builds its
        // tooltip and description from them.
        if (mLabels == null) {
            mLabels = new TreeLabels(Locale.getDefault(), Locale.getDefault());
        }
        if (mDisplaySettings == null) {
            // The default settings take their font name from the labels, so this step has to
            // follow their creation.
            mDisplaySettings = new TreeDisplaySettings(mLabels.getString("IDS_FONT_NAME"));
        }
        rebuild();
    }

    public void redraw() {
        doLayout();
        repaint();
    }

    /**
     * Gives the focus to the component of the active node.
     */
    public void requestFocus() {
        // Falls back to the panel itself when there is no state, no active node, or no component
        // for the active node.
        NodeComponent active = activeComponent();
        if (active != null) {
            active.requestFocus();
        } else {
            super.requestFocus();
        }
    }

    private NodeComponent activeComponent() {
        for (int i = 0; mState != null && i < mNodeComponents.size(); i++) {
            NodeComponent component = (NodeComponent) mNodeComponents.get(i);
            if (component.mId == mState.getActiveNode()) {
                return component;
            }
        }
        return null;
    }

    private void rebuild() {
        // Old components are dropped before new ones are made, so the panel never holds components
        // of two trees at once.
        removeAll();
        mNodeComponents.clear();
        if (mCoordinateMap != null && mModel != null) {
            int[] ids = mCoordinateMap.getNodeIds();
            for (int i = 0; i < ids.length; i++) {
                ITreeNode node = mModel.getTreeNode(ids[i]);
                if (node == null) {
                    continue;
                }
                NodeComponent component = new NodeComponent(node);
                for (int j = 0; j < mKeyListeners.size(); j++) {
                    component.addKeyListener((KeyListener) mKeyListeners.get(j));
                }
                mNodeComponents.add(component);
                add(component);
            }
        }
        // Layout runs here directly so that the new components have bounds before the first paint.
        doLayout();
        repaint();
    }

    public void doLayout() {
        if (mCoordinateMap == null) {
            return;
        }
        // Before the panel is realized its width is 0, so the preferred size is used instead; this
        // way the fit matches what the panel will show.
        Dimension size = getWidth() > 0 ? getSize() : getPreferredSize();
        double[] fit = TreeMapPanelRenderer.fit(mCoordinateMap, size.width, size.height);
        for (int i = 0; i < mNodeComponents.size(); i++) {
            NodeComponent component = (NodeComponent) mNodeComponents.get(i);
            INodeDisplaySettings bounds = mCoordinateMap.getNodeDisplaySettings(component.mId);
            // A node without display settings keeps whatever bounds its component already has.
            if (bounds != null) {
                Rectangle r = TreeMapPanelRenderer.bounds(bounds, fit);
                // The component is one pixel larger on each side because NodeComponent paints one
                // pixel inside its edge. For example, bounds 10,10,4,4 become 9,9,6,6, and the box
                // is then filled over x 10 to 13, matching the map.
                r.grow(1, 1);
                component.setBounds(r);
            }
        }
    }

    /**
     * Only the background and branches are painted here; Swing paints the child node components
     * afterwards, so their boxes cover the branch ends.
     */
    protected void paintComponent(Graphics g) {
        g.setColor(mMapSettings.getTreeBackgroundColor());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (mCoordinateMap != null && mModel != null) {
            double[] fit = TreeMapPanelRenderer.fit(mCoordinateMap, getWidth(), getHeight());
            TreeMapPanelRenderer.paintBranches((Graphics2D) g, mCoordinateMap, mModel, fit, mMapSettings.getForegroundColor());
        }
    }

    /**
     * @return the description of a node read by screen readers
     */
    private String describe(ITreeNode node) {
        // The description is built from label lookups, joined by commas. It gives the node id and
        // parent id (or the root label), then the child count with a collapsed note (or the
        // terminal label). A non-root node then gets its predictor and range, and every node ends
        // with its record count.
        StringBuffer text = new StringBuffer();
        ITreeNode parent = node.getParent();
        if (parent == null) {
            text.append(mLabels.getString("ACC_ROOT_NODE")).append(" ").append(node.getId());
        } else {
            text.append(mLabels.getString("ACC_NODE")).append(" ").append(node.getId()).append(", ")
                .append(mLabels.getString("ACC_CHILD_OF_NODE")).append(" ").append(parent.getId());
        }
        text.append(", ");
        if (node.getNumChildren() > 0) {
            text.append(mLabels.getString("ACC_HAS")).append(" ").append(node.getNumChildren()).append(" ")
                .append(mLabels.getString("ACC_CHILD_NODES"));
            // Collapse is reported only for nodes that have children; a leaf never reports it.
            if (mState != null && mState.isNodeCollapsed(node.getId())) {
                text.append(", ").append(mLabels.getString("ACC_NODE_COLLAPSED"));
            }
        } else {
            text.append(mLabels.getString("ACC_TERMINAL_NODE"));
        }
        if (parent != null) {
            // The predictor is named only when the predicate reports a first variable, but the
            // range is added either way.
            String variable = node.getPredicate().getFirstVariable();
            if (variable != null) {
                text.append(", ").append(mLabels.getString("ACC_PREDICTOR")).append(" ")
                    .append(TreeLabels.variableText(mModel.getMetadata().getVariable(variable), variable));
            }
            text.append(", ").append(mLabels.getString("ACC_RANGE")).append(" ")
                .append(mLabels.conditionText(node.getPredicate(), mModel.getMetadata(), mDisplaySettings));
        }
        text.append(", ").append(mLabels.getString("ACC_SIZE")).append(" ").append(mLabels.number(node.getRecordCount(), 0));
        return text.toString();
    }

    /** The component of one node. */
    private class NodeComponent extends JLabel {
        final int mId;

        /**
         * The description is computed once here, so a later change to the collapsed state reaches
         * screen readers only after updateTree rebuilds the components.
         */
        NodeComponent(ITreeNode node) {
            mId = node.getId();
            setFocusable(true);
            setToolTipText(mLabels.getString("ACC_TOOLTIP_NODE") + " " + mId);
            String description = describe(node);
            // Name and description get the same text, so a screen reader reading either one hears
            // the whole description.
            getAccessibleContext().setAccessibleName(description);
            getAccessibleContext().setAccessibleDescription(description);
            addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    // The state is written only when the id differs. The whole panel is repainted
                    // so that the previously active node loses its thick border.
                    if (mState != null && mState.getActiveNode() != mId) {
                        mState.setActiveNode(mId);
                    }
                    AccessibleTreeMapPanel.this.repaint();
                }
            });
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            boolean selected = mState != null && mState.isNodeSelected(mId);
            boolean active = mState != null && mState.getActiveNode() == mId;
            g2.setColor(selected ? TreeMapPanelRenderer.SELECTION_COLOR : mMapSettings.getNodeBackgroundColor());
            // The fill is inset one pixel, and the outline uses width minus 3 because drawRect
            // covers one pixel more than its width.
            g2.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
            g2.setColor(mMapSettings.getForegroundColor());
            g2.setStroke(new BasicStroke(active ? 2f : 1f));
            g2.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
        }
    }

    /** The colors and font of the map. */
    private class MapSettings implements ITreeMapDisplaySettings {
        private Color mTreeBackground = Color.white;
        private Color mNodeBackground = Color.lightGray;
        private Color mForeground = Color.black;
        private Font mFont = null;

        public void setTreeBackgroundColor(Color color) {
            mTreeBackground = color;
            // This repaint resolves to the enclosing panel, since MapSettings is not a component
            // itself.
            repaint();
        }

        public Color getTreeBackgroundColor() {
            return mTreeBackground;
        }

        public void setNodeBackgroundColor(Color color) {
            mNodeBackground = color;
            repaint();
        }

        public Color getNodeBackgroundColor() {
            return mNodeBackground;
        }

        public void setForegroundColor(Color color) {
            mForeground = color;
            repaint();
        }

        public Color getForegroundColor() {
            return mForeground;
        }

        /**
         * The font is both remembered and passed to the panel; getFont returns the panel's font
         * until one has been set here.
         */
        public void setFont(Font font) {
            mFont = font;
            AccessibleTreeMapPanel.this.setFont(font);
        }

        public Font getFont() {
            return mFont != null ? mFont : AccessibleTreeMapPanel.this.getFont();
        }
    }
}
