/*
 * Lets the user pick a part of the current visualization from a tree in a pop-up dialog, and hands
 * that choice to the graphboard as its selection. Each press of the palette button, or each call
 * to showSelectionFrame, rebuilds the whole tree from the graphboard's visualization
 * specification. Each node holds a SelectionItem with a specification id and a sub-part name, and
 * only parts the hit detector reports as visible get a node, except elements, which are always
 * added. Before the dialog opens, the tree is fully expanded and the graphboard's current hit is
 * preselected. Picking a node then resolves the id back to a specification and calls the
 * graphboard's select. Focus loss, a mouse click, Enter or Escape hides the dialog.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.MapGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Palette button that opens a tree of the graph's parts for selection.
 */
public class PaletteInfoItem extends PaletteItem implements
        TreeSelectionListener, FocusListener {

    /**
     * The button text is a single space; the constructor gives the button an icon, so the text is
     * never the visible label.
     */
    JButton mainButton = new JButton(" "); //$NON-NLS-1$
    private final Graphboard graphboard;
    /**
     * Replaced on every dialog build; the listeners, findSelectedNode and setExpanded all work on
     * the most recently built tree.
     */
    private JTree tree;
    /**
     * Replaced on every build; the hide paths (focus loss, mouse click, HideAction) hide whichever
     * dialog was built last.
     */
    private JDialog selectionDialog;
    private HideAction hideAction;
    /**
     * Leaf icon read once from a resource on the first build and reused by every later tree.
     */
    private ImageIcon imageIcon;
    
    /**
     * Registers this item with the graphboard so the graphboard can reach it, and sets up the
     * palette button so each press builds a new dialog and places it next to the button.
     */
    public PaletteInfoItem(final Graphboard graphboard, 
            final PaletteItemModifyAction modifyAction, final String tip) {
        super("info-main", null, modifyAction, false, true); //$NON-NLS-1$
        this.graphboard = graphboard;
        graphboard.setPaletteInfoItem(this);
        mainButton.setIcon(graphboard.getSwingActions().getPngIcon("graph-tree")); //$NON-NLS-1$
        setPaletteStyleOnButton(mainButton);
        mainButton.setToolTipText(tip);
        mainButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GraphicsConfiguration gc =
                        mainButton.getGraphicsConfiguration();
                // A null dialog means the build failed and a warning was logged, so nothing is
                // shown.
                selectionDialog = buildSelectionDialog(gc);
                if (selectionDialog != null) {
                    UiHelper.setDialogLocation(mainButton, selectionDialog);
                    selectionDialog.setVisible(true);
                }
            }
        });
        this.hideAction = new HideAction();
    }

    /**
     * Builds a new dialog in the same way as a button press, but puts it at the caller's screen
     * location instead of next to the palette button.
     */
    public void showSelectionFrame(GraphicsConfiguration gc, Point location) {
        selectionDialog = buildSelectionDialog(gc);
        if (selectionDialog != null) {
            selectionDialog.setLocation(location);
            selectionDialog.setVisible(true);
        }
    }

    /**
     * Preselects the tree node that matches the graphboard's current hit. With no hit, or with a
     * hit on a whole graph that has no sub-part, it leaves the tree as it is. With a hit that has
     * no matching node, it clears the selection.
     */
    private void setSelectedItem() {
        HitInfo hitInfo = this.graphboard.getModel().getHitItem();
        if (hitInfo == null) {
            return;
        }
        if ((hitInfo.getSpecification() instanceof GraphSpecification) && 
                hitInfo.getSubType() == null) {
            return;
        }
        // A null sub-type matches any node with this id, so the first such row in display order
        // wins.
        TreePath path = findSelectedNode(hitInfo.getSpecification().getId(), hitInfo.getSubType());
        if (path != null) {
            this.tree.setSelectionPath(path);
        } else {
            this.tree.clearSelection();
        }
    }

    /**
     * Finds a node by scanning the visible rows and selecting each one in turn, because it reads
     * each node through getLastSelectedPathComponent. When no row matches, the last row is left
     * selected. Rows hidden under collapsed parents are not counted, which is why the tree is
     * expanded first. Example: id "e1" with sub-type null matches an interval node (sub-type null)
     * and also an element node whose sub-type is "main".
     */
    private TreePath findSelectedNode(String id, String subType) {
        int rowCount = this.tree.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            this.tree.setSelectionRow(row);
            DefaultMutableTreeNode node = 
                (DefaultMutableTreeNode) this.tree.getLastSelectedPathComponent();
            if (((SelectionItem) node.getUserObject()).getActionCommand()
                    .equals(id) &&
                    (subType == null || subType.equals(((SelectionItem) node
                            .getUserObject()).getSubType()))) {
                return new TreePath(node.getPath());
            }
        }
        return null;
    }

    /**
     * Unless the "debug" preference is true, the choice button is a disabled 1x1 button with no
     * border, so it takes almost no room in the palette but still keeps its tooltip.
     */
    @Override
    protected JButton makeChoiceButton(String tipText) {
        if (GraphboardPreferences.getBoolean("debug", false)) { // then show the button //$NON-NLS-1$
            return super.makeChoiceButton(tipText);
        }
        JButton choiceButton = new JButton();
        choiceButton.setEnabled(false);
        choiceButton.setPreferredSize( new Dimension(1,1));
        choiceButton.setBackground(new Color(0,255,0,255));
        choiceButton.setForeground(new Color(0,255,0,255));
        choiceButton.setBorderPainted(false);
        choiceButton.setToolTipText(tipText);
        return choiceButton;
    }

    /**
     * Builds the tree, the renderer and an undecorated dialog owned by the graphboard's frame. Any
     * exception, including a failure to read the leaf icon, is logged and gives null.
     */
    private JDialog buildSelectionDialog(GraphicsConfiguration gc) {
        try {
            VisualizationSpecification viz = graphboard.getModel().getVisualizationSpecification();
            // The root is hidden by setRootVisible(false), so its text never shows; the
            // visualization node becomes the top visible row.
            DefaultMutableTreeNode top = new DefaultMutableTreeNode("Test"); //$NON-NLS-1$
            DefaultTreeModel model = new DefaultTreeModel(top);
            addSpecItemsToTree(viz, top);
            this.tree = new JTree(model);
            this.tree.setEditable(false);
            this.tree.setExpandsSelectedPaths(true);
            this.tree.setRootVisible(false);
            // Expanding must come before preselection, because findSelectedNode only sees rows
            // that are currently visible.
            setExpanded();
            // Runs before the selection listener is attached, so the row-by-row selection during
            // the search does not call graphboard.select for each row.
            setSelectedItem();
            this.tree.addTreeSelectionListener(this);
            this.tree.addFocusListener(this);
            // Single selection keeps getLastSelectedPathComponent in valueChanged tied to exactly
            // one node.
            this.tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
            this.tree.addMouseListener(new CloseMouseListener());
            this.tree.setOpaque(false);
            addKeyBindings(this.tree);
            this.tree.requestFocus();
            
            // The same leaf icon is used for leaves and for open and closed branches, so parent
            // and child nodes look alike.
            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            if (this.imageIcon == null) {
                BufferedImage image = ImageIO.read(
                    Palette.class.getResource(
                            "/com/qualara/vis/graphboard/palette/resource/leaf.gif")); //$NON-NLS-1$
                this.imageIcon = new ImageIcon(image);
            }
            renderer.setLeafIcon(this.imageIcon);
            renderer.setClosedIcon(this.imageIcon);
            renderer.setOpenIcon(this.imageIcon);
            // The alpha of zero makes the renderer and scroll pane backgrounds transparent.
            Color tranparentColor = new Color(1,1,1,0);
            renderer.setBackground(tranparentColor);
            renderer.setBackgroundNonSelectionColor(tranparentColor);
            this.tree.setCellRenderer(renderer);
            
            JScrollPane treePanel = new JScrollPane(this.tree);
            treePanel.setBackground(tranparentColor);
            treePanel.validate();
            
            Frame frame = JOptionPane.getFrameForComponent(graphboard);
            JDialog dialog = new JDialog(frame);
            dialog.setUndecorated(true);
            dialog.getContentPane().add(treePanel);
            dialog.pack();
            dialog.validate();
            return dialog;

        } catch (Exception e) {
            Log.warning("error getting spec: " + e.toString()); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Maps both the Escape and Enter keys that UiHelper registers on the tree to HideAction. Enter
     * therefore only closes the dialog, because selection already took effect in valueChanged.
     */
    private void addKeyBindings(JTree tree) {
        ActionMap actionMap = tree.getActionMap();                
        actionMap.put(UiHelper.addEscapeKeyToInputMap(tree, true), 
                this.hideAction);
        actionMap.put(UiHelper.addEnterKeyToInputMap(tree), 
                this.hideAction);
    }

    /**
     * Expands every row, including rows that appear only after their parents expand, because
     * rowCount is read again after each expansion. Example: if row 0 has three children, expanding
     * it raises rowCount by three, and the loop then visits and expands those children too.
     */
    private void setExpanded() {
        int rowCount = this.tree.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            if (this.tree.isCollapsed(i)) {
                this.tree.expandRow(i);
                rowCount = this.tree.getRowCount();
            }
        }
    }

    /**
     * Sends a specification to the builder for its kind; the first matching instanceof branch
     * wins, and a specification of any other kind adds nothing. A null spec or parent is ignored.
     */
    private void addSpecItemsToTree(Specification spec, DefaultMutableTreeNode node) {
        if (spec == null || node == null) {
            return;
        }
        if (spec instanceof VisualizationSpecification) {
            addVisSpecPartsToTree(spec, node);
        } else if (spec instanceof GraphSpecification) {
            addGraphPartsToTree(spec, node);
        } else if (spec instanceof LabelFrameSpecification) {
            addLabelFramePartsToTree(spec, node);
        } else if (spec instanceof LegendSpecification) {
            addLegendPartsToTree(spec, node);
        } else if (spec instanceof ElementSpecification) {
            addElementPartsToTree(spec, node);
        } else if (spec instanceof LegendTargetSpecification) {
            // A legend target gets two sibling nodes for the same specification, told apart only
            // by their sub-types "tickLabel" and "swatch".
            addItem("descriptionLegendEntry", spec, node, "", "tickLabel"); //$NON-NLS-1$ //$NON-NLS-2$
            addItem("descriptionLegendSwatch", spec, node, "", "swatch"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (spec instanceof GuideSpecification) {
            addGuidePartsToTree(spec, node);
        } else if (spec instanceof AxisSpecification) {
            addAxisPartsToTree(spec, node);
        }
    }

    /**
     * Page titles are added before the descendant graphs and label frames, so the frames they mark
     * are skipped when addLabelFramePartsToTree meets them later. If the visualization node itself
     * is not visible, the whole tree stays empty.
     */
    private void addVisSpecPartsToTree(Specification spec, DefaultMutableTreeNode node) {
        DefaultMutableTreeNode subNode = addItem("descriptionVisualization", //$NON-NLS-1$
                spec, node, "", null); //$NON-NLS-1$
        if (subNode != null) {
            addPageTitles((VisualizationSpecification) spec, subNode);
            // Each graph adds its own titles before the LabelFrameSpecification descendants are
            // walked on the next-but-one line, so those title frames are already marked by then.
            addChildren(spec.findDescendantsOfType(GraphSpecification.class), subNode);
            addChildren(spec.findDescendantsOfType(LegendSpecification.class), subNode);
            addChildren(spec.findDescendantsOfType(LabelFrameSpecification.class), subNode);
        }
    }

    /**
     * A graph node uses the sub-type "cell", so setSelectedItem, which skips a graph hit without a
     * sub-type, can still match a graph hit that carries "cell".
     */
    private void addGraphPartsToTree(Specification spec, DefaultMutableTreeNode node) {
        DefaultMutableTreeNode subNode = addItem("descriptionGraph", spec, node, "", "cell"); //$NON-NLS-1$ //$NON-NLS-2$
        if (subNode != null) {
            addGraphTitles((GraphSpecification) spec, subNode);
            addChildren(spec.findDescendantsOfType(ElementSpecification.class), subNode);
            addChildren(spec.findDescendantsOfType(AxisSpecification.class), subNode);
            addChildren(spec.findDescendantsOfType(GuideSpecification.class), subNode);
        }
    }

    /**
     * Adds a frame node, and a label node under it, only for frames that no extension marks with a
     * "title" key. A null or empty extension array counts as unmarked.
     */
    private void addLabelFramePartsToTree(Specification spec, DefaultMutableTreeNode node) {
        LabelFrameSpecification labelFrame = (LabelFrameSpecification) spec;
        ExtensionSpecification[] exts = labelFrame.getExtensionSpecifications();
        if ((exts == null) || (exts.length == 0) || noTitleInExtensions(exts)) {
            DefaultMutableTreeNode subNode = addItem("descriptionFrame", spec, //$NON-NLS-1$
                    node, "", null); //$NON-NLS-1$
            // If the frame node was not visible, subNode is null, and addItem returns at once
            // because of the label's non-null spec only after the visibility check; it then ends
            // by calling add on null.
            if (labelFrame.getLabelChild() != null) {
                // A label child with no text gets an empty name.
                String string = getFirstText(labelFrame.getLabelChild());
                addItem("descriptionLabel", labelFrame.getLabelChild(), subNode, string, null); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns true for an empty array and false as soon as any extension has a non-null "title"
     * value.
     */
    private boolean noTitleInExtensions(ExtensionSpecification[] exts) {
        for (int i = 0; i < exts.length; i++) {
            if (exts[i].get("title") != null) { //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    /**
     * The text of the label's first text specification, or "" when the label has none.
     */
    private static String getFirstText(LabelSpecification label) {
        return (label.getTextSpecifications().length > 0) ?
            label.getTextSpecifications()[0].getText() : ""; //$NON-NLS-1$
    }

    /**
     * The legend node's name comes from the first text of the title child, if the child and its
     * texts exist. Example: a title text "Revenue Breakdown" shows as the bundle string followed
     * by "Revenue Br", because addItem keeps only 10 characters.
     */
    private void addLegendPartsToTree(Specification spec, DefaultMutableTreeNode node) {
        LegendSpecification legend = (LegendSpecification) spec;
        String label = ""; //$NON-NLS-1$
        if ((legend.getTitleChild() != null) &&
            (legend.getTitleChild().getTextSpecifications() != null) &&
            (legend.getTitleChild().getTextSpecifications().length > 0)) {
            label = legend.getTitleChild().getTextSpecifications()[0].getText();
        }
        DefaultMutableTreeNode subNode = addItem("descriptionLegend", spec, node, label, null); //$NON-NLS-1$
        if (subNode != null) {
            if (((LegendSpecification) spec).getTitleChild() != null) {
                addItem("descriptionLegendTitle", ((LegendSpecification) spec).getTitleChild(), //$NON-NLS-1$
                        subNode, "", null); //$NON-NLS-1$
            }
            // Legend targets are sent through addSpecItemsToTree, which gives each one its entry
            // and swatch nodes.
            addChildren(spec.findDescendantsOfType(LegendTargetSpecification.class), subNode);
        }
    }

    /**
     * Element nodes are named after their concrete kind and carry a sub-type that setSelectedItem
     * and valueChanged pass on: "main" by default, "hinge" for schemas, and null for intervals.
     */
    private void addElementPartsToTree(Specification spec, DefaultMutableTreeNode node) {
        String type = getElementType(spec);
        String subType = "main"; //$NON-NLS-1$
        // The schema check compares localized strings, so it depends on getElementType returning
        // the same bundle value for SchemaSpecification.
        if (type.equals(PaletteInternationalization.UiBundle.getString("descriptionSchema"))) { //$NON-NLS-1$
            subType = "hinge"; //$NON-NLS-1$
        }
        if (spec instanceof IntervalSpecification) {
            subType = null;
        }
        DefaultMutableTreeNode subNode = addItem("descriptionElement", spec, node, type, subType); //$NON-NLS-1$
        if (subNode != null) {
            // Each LabelingSpecification child adds its own "Labeling" node, but every one points
            // to the element spec itself, so two such children give two identical nodes.
            Specification[] childrenx = ((ElementSpecification) spec).getChildren();
            for (int i = 0; i < childrenx.length; i++) {
                if (childrenx[i] instanceof LabelingSpecification) {
                    addItem("descriptionLabel", spec, subNode, "", "Labeling"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    /**
     * Adds a guide node named after the guide's kind; only the first label specification, if any,
     * gets a child node. That child points to the guide itself with the sub-type "Labeling", not
     * to the label specification.
     */
    private void addGuidePartsToTree(Specification spec, DefaultMutableTreeNode node) {
        DefaultMutableTreeNode subNode = addItem("descriptionGuide", spec, node, getGuideType(spec), null); //$NON-NLS-1$
        if ((subNode != null) && (((GuideSpecification) spec).getLabelSpecifications() != null) && 
                ((GuideSpecification) spec).getLabelSpecifications().length > 0) {
            LabelSpecification labelSpec = ((GuideSpecification) spec).getLabelSpecifications()[0];
            String string = ""; //$NON-NLS-1$
            if ((labelSpec != null) && ((labelSpec.getTextSpecifications() != null)) &&
                    (labelSpec.getTextSpecifications().length > 0)) {
                // A label with no texts gets an empty name.
                string = labelSpec.getTextSpecifications()[0].getText();
            }
            addItem("descriptionLabel", spec, subNode, string, "Labeling"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Builds the baseline node, named after the axis label's first text, with the axis label node
     * under it. Below that come a major tick node with its grid-line and tick-label nodes, and a
     * minor tick node with its grid lines. Sub-types such as "majorTicks" or "minorGridLines" say
     * which part of the axis is meant.
     */
    private void addAxisPartsToTree(Specification spec, DefaultMutableTreeNode node) {
        AxisSpecification axisSpecification = (AxisSpecification) spec;
        String label = ""; //$NON-NLS-1$
        if ((axisSpecification.getLabel() != null) && 
                (axisSpecification.getLabel().getTextSpecifications().length > 0)) {
            label = axisSpecification.getLabel().getTextSpecifications()[0].getText();
        }
        DefaultMutableTreeNode subNode = addItem("descriptionAxisBaseline", axisSpecification, //$NON-NLS-1$
                node, label, "baseline"); //$NON-NLS-1$
        if (subNode != null) {
            // A null axis label is passed as a null spec, so addItem skips it.
            addItem("descriptionAxisLabel", axisSpecification.getLabel(), subNode, "", null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Tick nodes hang under the baseline node; if the baseline was not added, under node.
        DefaultMutableTreeNode tickParent = (subNode != null) ? subNode : node;
        DefaultMutableTreeNode majorTicks = addItem("descriptionTickMark", //$NON-NLS-1$
                axisSpecification.getMajorTickChild(), tickParent, "", "majorTicks"); //$NON-NLS-1$ //$NON-NLS-2$
        if (majorTicks != null) {
            // Both this node and the tick-label node depend on majorTicks being non-null, so they
            // appear only when the major tick child is visible.
            addItem("descriptionGridLines", axisSpecification.getMajorTickChild().getGridLinesChild(), majorTicks, "", "majorGridLines"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            addItem("descriptionTickLabel", axisSpecification.getMajorTickChild(), majorTicks, "", "tickLabel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        DefaultMutableTreeNode minorTicks = 
            addItem("descriptionTickMinor", axisSpecification.getMinorTickChild(), 
                    tickParent, "", "minorTicks"); //$NON-NLS-1$ //$NON-NLS-2$
        if (minorTicks != null) {
            addItem("descriptionGridLines", axisSpecification.getMinorTickChild().getGridLinesChild(), 
                    minorTicks, "", "minorGridLines"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Gives the localized name of the guide's kind, or an empty string for any other guide, in
     * which case the node shows only its bundle string.
     */
    private String getGuideType(Specification spec) {
        String type = ""; //$NON-NLS-1$
        if (spec instanceof FrameGuideSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionFrameGuide"); //$NON-NLS-1$
        } else if (spec instanceof FunctionGuideSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionFunctionGuide"); //$NON-NLS-1$
        } else if (spec instanceof LineGuideSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionLineGuide"); //$NON-NLS-1$
        } else if (spec instanceof MapGuideSpecification) {    
            type = PaletteInternationalization.UiBundle.getString("descriptionMapGuide"); //$NON-NLS-1$
        } else if (spec instanceof PlaneGuideSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionPlaneGuide"); //$NON-NLS-1$
        } else if (spec instanceof PointGuideSpecification) {    
            type = PaletteInternationalization.UiBundle.getString("descriptionPointGuide"); //$NON-NLS-1$
        } else if (spec instanceof RectangleGuideSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionRectangleGuide"); //$NON-NLS-1$
        }
        return type;
    }    
    
    /**
     * Gives the localized name of the element's kind, or an empty string when none of the listed
     * types match, which then also keeps the sub-type "main".
     */
    private String getElementType(Specification spec) {
        String type = ""; //$NON-NLS-1$
        if (spec instanceof PointSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionPoint"); //$NON-NLS-1$
        } else if (spec instanceof LineSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionLine"); //$NON-NLS-1$
        } else if (spec instanceof PathSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionPath"); //$NON-NLS-1$
        } else if (spec instanceof IntervalSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionInterval"); //$NON-NLS-1$
        } else if (spec instanceof AreaSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionArea"); //$NON-NLS-1$
        } else if (spec instanceof SchemaSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionSchema"); //$NON-NLS-1$
        } else if (spec instanceof PolygonSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionPolygon"); //$NON-NLS-1$
        } else if (spec instanceof EdgeSpecification) {
            type = PaletteInternationalization.UiBundle.getString("descriptionEdge"); //$NON-NLS-1$
        }
        return type;
    }

    /**
     * Only LocationSpecification children of the graph are looked at; each one may add a title or
     * footnote node through addTitles.
     */
    private void addGraphTitles(GraphSpecification graphSpec, DefaultMutableTreeNode subNode) {
        Specification[] childrenx = graphSpec.getChildren();
        for (int i = 0; i < childrenx.length; i++) {
            if (childrenx[i] instanceof LocationSpecification) {
                addTitles((LocationSpecification) childrenx[i], subNode, "descriptionGraphTitle", //$NON-NLS-1$
                    "descriptionGraphFootnote"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Page titles come from the locations of the ContainerFrameSpecification children of the
     * visualization; other children are ignored.
     */
    private void addPageTitles(VisualizationSpecification spec, DefaultMutableTreeNode subNode) {
        Specification[] childrenx = spec.getChildren();
        for (int i = 0; i < childrenx.length; i++) {
            if (childrenx[i] instanceof ContainerFrameSpecification) {
                LocationSpecification[] locations = ((ContainerFrameSpecification) childrenx[i]).getLocations();
                for (int j = 0; j < locations.length; j++) {
                    addTitles((LocationSpecification) locations[j], subNode, "descriptionPageTitle", //$NON-NLS-1$
                        "descriptionPageFootnote"); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Only ATTACH locations on the TOP or BOTTOM part of a label frame that has a label child add
     * nodes. TOP uses the title bundle key and BOTTOM the footnote key. Any other method or part
     * adds nothing.
     */
    private void addTitles(LocationSpecification locationSpec, DefaultMutableTreeNode node, String title, String footnote) {
        if (locationSpec.getMethod().equals(LocationMethodType.ATTACH) &&
                locationSpec.getPart().equals(LocationPartType.TOP)) {
            FrameSpecification frameSpec = locationSpec.getAttachedTo();
            if ((frameSpec instanceof LabelFrameSpecification) &&
                (((LabelFrameSpecification) frameSpec).getLabelChild() != null)) {
                DefaultMutableTreeNode subNode = addItem("descriptionFrame", (LabelFrameSpecification) frameSpec, //$NON-NLS-1$
                        node, "", null); //$NON-NLS-1$
                if (subNode != null) {
                    String string = getFirstText(((LabelFrameSpecification) frameSpec).getLabelChild());
                    addItem(title, ((LabelFrameSpecification) frameSpec).getLabelChild(), subNode, string, null);
                    // Marking the frame with a "title" extension makes noTitleInExtensions return
                    // false, so addLabelFramePartsToTree skips this frame when it meets it again
                    // as a descendant. This changes the specification itself, and the mark stays
                    // across later builds of the dialog, which therefore do not mark it again.
                    ExtensionSpecification ext = new ExtensionSpecification();
                    ext.put("title", "shown"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (noTitleInExtensions(frameSpec.getExtensionSpecifications()))
                        frameSpec.addExtension(ext);

                }
            }
        } else if (locationSpec.getMethod().equals(LocationMethodType.ATTACH) &&
                locationSpec.getPart().equals(LocationPartType.BOTTOM)) {
            // Mirrors the TOP branch above, but uses the footnote bundle key; it marks the frame
            // in the same way.
            FrameSpecification frameSpec = locationSpec.getAttachedTo();
            if ((frameSpec instanceof LabelFrameSpecification) &&
                (((LabelFrameSpecification) frameSpec).getLabelChild() != null)) {
                DefaultMutableTreeNode subNode = addItem("descriptionFrame", (LabelFrameSpecification) frameSpec, //$NON-NLS-1$
                    node, "", null); //$NON-NLS-1$
                    if (subNode != null) {
                    String string = getFirstText(((LabelFrameSpecification) frameSpec).getLabelChild());
                    addItem(footnote, ((LabelFrameSpecification) frameSpec).getLabelChild(), subNode, string, null);
                    ExtensionSpecification ext = new ExtensionSpecification();
                    ext.put("title", "shown"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (noTitleInExtensions(frameSpec.getExtensionSpecifications()))
                        frameSpec.addExtension(ext);

                }
            }
        }
    }
    
    /**
     * Adds a child node when the spec is visible to the hit detector or is an element, and returns
     * it; otherwise, or for a null spec, it returns null and callers skip the node's children. The
     * name is the bundle string plus the label in quotes, cut to 10 characters. Example:
     * "Quarterly Totals" becomes "Quarterly " in quotes, a label of exactly 10 characters is kept
     * whole, and a null or empty label adds nothing.
     */
    private DefaultMutableTreeNode addItem(String uiBundleString, Specification spec,
            DefaultMutableTreeNode node, String label, String subType) {
        if (spec == null) {
            return null;
        }
        if (graphboard.getVisualizationComponent().getHitDetector().
                isVisible(spec) ||
                (spec instanceof ElementSpecification)) {
            String string = PaletteInternationalization.UiBundle.getString(uiBundleString);
            if ((label != null) && (label.length() > 10)) {
                string += " \"" + label.substring(0, 10) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            } else if ((label != null) && (label.length() > 0) && (label.length() <= 10)) {
                string += " \"" + label + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            }
            SelectionItem selectionItem = new SelectionItem(string, spec.getId(), subType);
            DefaultMutableTreeNode leaf = new DefaultMutableTreeNode();
            leaf.setUserObject(selectionItem);
            node.add(leaf);
            return leaf;
        } 
        return null;
        
    }
    
    /**
     * Each specification goes through the type dispatch in addSpecItemsToTree, so the nodes it
     * adds depend on its kind.
     */
    private void addChildren(Specification[] kids, DefaultMutableTreeNode node) {
        for (int i = 0; i < kids.length; i++) {
            addSpecItemsToTree(kids[i], node);
        }
    }

    /**
     * This item does not carry an action command; selection goes through the tree instead.
     */
    @Override
    public String getActionCommand() {
        return null;
    }

    /**
     * Ignored: there is no command to store.
     */
    @Override
    public void setActionCommand(String s) {
    }

    @Override
    public JComponent getMainButton() {
        return mainButton;
    }
    
    /**
     * Looks the chosen node's id up again in the current visualization specification and selects
     * that part with its sub-type at the ALL level. Any failure in the lookup or the selection is
     * logged and ignored, and the dialog stays open.
     */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tree.getLastSelectedPathComponent();
        SelectionItem selectionItem = (SelectionItem) node.getUserObject();
        try {
            String actionCommand = selectionItem.getActionCommand();
            String subType = selectionItem.getSubType();
            Specification findSpecification = 
                graphboard.getModel().getVisualizationSpecification().getSpecification(actionCommand);
            this.graphboard.select(HitInfo.makeSimple(findSpecification, subType), 
                    ElementSelectionLevel.ALL);
        } catch (Exception e2) {
            Log.warning("error getting spec: " + e2.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Hides the dialog as soon as the tree loses focus, for example when the user clicks outside
     * it.
     */
    public void focusLost(FocusEvent e) {
        this.selectionDialog.setVisible(false);
    }

    public void focusGained(FocusEvent e) {
    }
    
    /**
     * Gives the tree from the latest build, or null before any dialog has been built.
     */
    protected Component getInitialFocusComponent() {
        return this.tree;
    }
    
    /**
     * Any click on the tree, including the click that picks a node, closes the dialog; the
     * selection listener has already acted on the pick.
     */
    private class CloseMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            selectionDialog.setVisible(false);
        }
    }
    
    /**
     * Shared by the Escape and Enter bindings; it hides the current dialog and does not change the
     * selection.
     */
    private class HideAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            PaletteInfoItem.this.selectionDialog.setVisible(false);
        }

    }
    
}
