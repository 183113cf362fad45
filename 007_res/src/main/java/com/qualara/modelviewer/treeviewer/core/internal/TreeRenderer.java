/*
 * layout() builds a tree of Box records from the model, skipping the children of collapsed nodes.
 * It then measures the labels, sets the depth of each level, sizes each subtree and centres each
 * parent, and flattens the result into a list of Item records in unscaled coordinates. That list
 * is mirrored for right-to-left, shifted by the margin and legend, and turned into a zoomed
 * coordinate map of node rectangles. paintTree, hitTest, getTreeSize and the coordinate map all
 * read the state of the last layout() call, so a change of model, state or settings shows only
 * after a new layout. getImage() lays out by itself. The id-based methods bypass the layout
 * entirely and draw fresh node boxes in a single row.
 */
package com.qualara.modelviewer.treeviewer.core.internal;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.INodeRenderer;
import com.qualara.modelviewer.treeviewer.core.external.ITreeCustomSettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeRenderer;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;
import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.treemodel.IVariable;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lays out a tree and draws it: node boxes by level, branches from each node to its children,
 * the node conditions above the children, the split variable and statistics below the parents,
 * expansion handles and a legend of the target categories. The layout is made at actual size and
 * drawn scaled by the zoom factor; orientations are top-down, left-to-right and right-to-left.
 */
public class TreeRenderer implements ITreeRenderer, INodeRenderer {

    /** Kinds of element found by hitTest. */
    public static final int ELEMENT_NONE = 0;
    /**
     * The public kinds are the ones hitTest can return. Lines and the legend are never returned,
     * because hitTest searches only four kinds.
     */
    public static final int ELEMENT_NODE = 1;
    public static final int ELEMENT_UPPER_LABEL = 2;
    public static final int ELEMENT_LOWER_LABEL = 3;
    public static final int ELEMENT_EXPANSION_HANDLE = 4;
    private static final int ELEMENT_LINE = 5;
    private static final int ELEMENT_LEGEND = 6;

    /**
     * These gaps and sizes are in layout units, before the zoom is applied.
     */
    private static final double MARGIN = 10;
    private static final double SIBLING_GAP = 16;
    private static final double HANDLE = 9;

    private final TreeDisplaySettings mSettings;
    private final TreeLabels mLabels;
    /**
     * No transform, with antialiasing and fractional metrics on, matching the hints set in
     * setHints so that measured widths agree with drawn ones.
     */
    private final FontRenderContext mFrc = new FontRenderContext(null, true, true);
    private ITreeModel mModel = null;
    /**
     * The default state object lets collapse and selection queries work before any state is set.
     */
    private ITreeStateInfo mState = new TreeStateInfo();

    /**
     * This is the output of the last layout, in drawing order: later items paint over earlier
     * ones.
     */
    private List mItems = new ArrayList();
    private double mWidth = 0;
    private double mHeight = 0;
    private CoordinateMap mCoordinateMap = new CoordinateMap(new Dimension(0, 0));

    /**
     * @param settings the display settings to use, or null for new default ones
     * @param outputLocale the locale of the texts
     * @param numericLocale the locale of the numbers
     */
    public TreeRenderer(ITreeDisplaySettings settings, Locale outputLocale, Locale numericLocale) {
        mLabels = new TreeLabels(outputLocale, numericLocale);
        // Settings of any other implementation are replaced by new defaults that use the bundle's
        // font name.
        mSettings = settings instanceof TreeDisplaySettings
            ? (TreeDisplaySettings) settings : new TreeDisplaySettings(mLabels.getString("IDS_FONT_NAME"));
    }

    public void setTreeModel(ITreeModel model) {
        mModel = model;
    }

    public ITreeModel getTreeModel() {
        return mModel;
    }

    public void setTreeStateInfo(ITreeStateInfo stateInfo) {
        mState = stateInfo != null ? stateInfo : new TreeStateInfo();
    }

    public ITreeStateInfo getTreeStateInfo() {
        return mState;
    }

    public ITreeDisplaySettings getTreeDisplaySettings() {
        return mSettings;
    }

    public TreeLabels getLabels() {
        return mLabels;
    }

    public ICoordinateMap getCoordinateMap() {
        return mCoordinateMap;
    }

    private double scale() {
        // The zoom factor is a percentage; 150 gives a scale of 1.5.
        return mSettings.getZoomFactor() / 100.0;
    }

    /**
     * @return the size of the last layout, scaled by the zoom factor
     */
    public Dimension getTreeSize() {
        // Rounding up keeps the last partial pixel: a width of 201.3 at 150% is 301.95, which
        // becomes 302.
        return new Dimension((int) Math.ceil(mWidth * scale()), (int) Math.ceil(mHeight * scale()));
    }

    public BufferedImage getImage() {
        layout();
        Dimension size = getTreeSize();
        // Each side is at least 1, because BufferedImage rejects zero sizes and an empty model
        // lays out to 0 by 0.
        BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
                                                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        paintTree(g);
        g.dispose();
        return image;
    }

    //---------------------------------//
    // layout                          //
    //---------------------------------//

    /** A shown node with its place in the layout. */
    private class Box {
        ITreeNode mNode;
        NodeBox mContent;
        Box mParent;
        /**
         * Holds only the children that were built. The children of a collapsed node are left out,
         * while mHasChildren still reports that the model node has some.
         */
        List mChildren = new ArrayList();
        int mDepth;
        boolean mHasChildren;
        List mUpper = Collections.EMPTY_LIST;
        double mUpperW, mUpperH;
        List mLower = Collections.EMPTY_LIST;
        double mLowerW, mLowerH;
        /**
         * mSubtree is the breadth the subtree needs along the sibling axis, mCenter is its middle
         * on that axis, and mX, mY are the node's top left corner.
         */
        double mSubtree, mCenter, mX, mY;

        boolean expanded() {
            // Both a leaf and a collapsed node give false; mHasChildren tells them apart.
            return !mChildren.isEmpty();
        }
    }

    /** One element of the drawing, in layout coordinates. */
    private static class Item {
        int mKind;
        int mNodeId;
        Rectangle2D mBounds;
        Line2D mLine;
        NodeBox mBox;
        List mLines;
        boolean mFlag;   // a collapsed handle, a centered label

        Item(int kind, int nodeId, Rectangle2D bounds) {
            mKind = kind;
            mNodeId = nodeId;
            mBounds = bounds;
        }
    }

    /**
     * Lays out the tree with the current model, state and settings.
     */
    public void layout() {
        // A fresh list is made so that earlier items are never reused. A missing model or root
        // gives an empty drawing of size zero.
        mItems = new ArrayList();
        if (mModel == null || mModel.getRoot() == null) {
            mWidth = 0;
            mHeight = 0;
            mCoordinateMap = new CoordinateMap(new Dimension(0, 0));
            return;
        }
        IVariable target = mModel.getMetadata().getTarget();
        ITreeCustomSettings custom = mSettings.getCustomSettings();
        Font font = mSettings.getFont();
        byte orientation = mSettings.getOrientation();
        // Only top-down is vertical. Left-to-right and right-to-left share the horizontal layout,
        // and right-to-left is mirrored afterwards.
        boolean vertical = orientation == ITreeDisplaySettings.ORIENTATION_TOP_DOWN;

        List levels = new ArrayList();
        // build fills levels with one list of boxes per depth.
        Box root = build(mModel.getRoot(), null, 0, target, levels);

        // branch labels
        List all = new ArrayList();
        // all holds every shown box in preorder, so a parent always comes before its children.
        collect(root, all);
        for (int i = 0; i < all.size(); i++) {
            Box box = (Box) all.get(i);
            // Upper labels go only on non-root boxes. The wrap limit is a factor of the node's
            // width, and 0 turns wrapping off.
            if (box.mParent != null && custom.getUpperLabelDisplayState()) {
                String text = mLabels.conditionText(box.mNode.getPredicate(), mModel.getMetadata(), mSettings);
                double limit = custom.getUpperLabelWrapping() ? custom.getUpperLabelWrappingFactor() * box.mContent.mWidth : 0;
                box.mUpper = text.length() > 0 ? wrap(text, font, mFrc, limit) : Collections.EMPTY_LIST;
            }
            if (box.expanded()) {
                List lower = new ArrayList();
                if (custom.getLowerLabelDisplayState()) {
                    // The split variable is read from the first child's predicate. Each lower text
                    // is wrapped on its own, so the statistics always start on a new line.
                    String name = box.mNode.getChild(0).getPredicate().getFirstVariable();
                    if (name != null) {
                        lower.add(TreeLabels.variableText(mModel.getMetadata().getVariable(name), name));
                    }
                }
                if (custom.getShowPredictorStatistics()) {
                    String stats = mLabels.statisticsText(box.mNode, mSettings.mPrecisionStatistics);
                    if (stats != null) {
                        lower.add(stats);
                    }
                }
                double limit = custom.getLowerLabelWrapping() ? custom.getLowerLabelWrappingFactor() * box.mContent.mWidth : 0;
                box.mLower = new ArrayList();
                for (int j = 0; j < lower.size(); j++) {
                    box.mLower.addAll(wrap((String) lower.get(j), font, mFrc, limit));
                }
            }
            // An empty line list measures as 0 by 0, so boxes without labels add no room.
            double[] size = textSize(box.mUpper, font);
            box.mUpperW = size[0];
            box.mUpperH = size[1];
            size = textSize(box.mLower, font);
            box.mLowerW = size[0];
            box.mLowerH = size[1];
        }

        // depth of each level and of the branch area below it
        int n = levels.size();
        // For each level: depthSize is the largest node extent along the depth axis, lowerDepth is
        // the room for handles and lower labels, and upperDepth is the room for the upper labels
        // of that level's nodes.
        double[] depthSize = new double[n];
        double[] lowerDepth = new double[n];
        double[] upperDepth = new double[n];
        for (int d = 0; d < n; d++) {
            List level = (List) levels.get(d);
            for (int i = 0; i < level.size(); i++) {
                Box box = (Box) level.get(i);
                depthSize[d] = Math.max(depthSize[d], vertical ? box.mContent.mHeight : box.mContent.mWidth);
                if (box.mHasChildren) {
                    lowerDepth[d] = Math.max(lowerDepth[d], HANDLE);
                }
                if (box.expanded()) {
                    // Vertically, the lower label sits beside the handle, so only its height
                    // counts. Horizontally, it comes after the handle, so its width plus the
                    // handle counts.
                    lowerDepth[d] = Math.max(lowerDepth[d], vertical ? box.mLowerH + 2 : HANDLE + 2 + box.mLowerW);
                }
                upperDepth[d] = Math.max(upperDepth[d], vertical ? box.mUpperH : box.mUpperW);
            }
        }
        double[] levelStart = new double[n];
        double[] bus = new double[n];
        for (int d = 0; d < n; d++) {
            // bus is where the crossbar to the children runs. For example, with a 40-high level 0,
            // only a handle below it and 15-high upper labels on level 1: bus[0] = 40 + 9 + 4 =
            // 53, levelStart[1] = 53 + 6 + 15 + 3 = 77, and those labels start at 59, 6 past the
            // bus.
            bus[d] = levelStart[d] + depthSize[d] + lowerDepth[d] + 4;
            if (d + 1 < n) {
                levelStart[d + 1] = bus[d] + 6 + upperDepth[d + 1] + 3;
            }
        }

        // measure must run before place, because place reads every mSubtree.
        measure(root, vertical);
        place(root, 0);
        for (int i = 0; i < all.size(); i++) {
            Box box = (Box) all.get(i);
            if (vertical) {
                // Each node is centred on its breadth-axis centre, and its depth position comes
                // from its level.
                box.mX = box.mCenter - box.mContent.mWidth / 2;
                box.mY = levelStart[box.mDepth];
            } else {
                box.mX = levelStart[box.mDepth];
                box.mY = box.mCenter - box.mContent.mHeight / 2;
            }
        }
        double treeBreadth = root.mSubtree;
        // The tree's depth stops at the last level's lower area; the bus of the last level adds
        // nothing.
        double treeDepth = levelStart[n - 1] + depthSize[n - 1] + lowerDepth[n - 1];
        double treeW = vertical ? treeBreadth : treeDepth;
        double treeH = vertical ? treeDepth : treeBreadth;

        for (int i = 0; i < all.size(); i++) {
            addItems((Box) all.get(i), bus, vertical);
        }
        if (orientation == ITreeDisplaySettings.ORIENTATION_RIGHT_TO_LEFT) {
            // Mirroring runs before the shift, while the tree still spans 0 to treeW.
            mirror(treeW);
        }

        // the legend goes above the tree
        Item legend = legendItem(target);
        double offsetY = MARGIN + (legend != null ? legend.mBounds.getHeight() + MARGIN : 0);
        translate(MARGIN, offsetY);
        if (legend != null) {
            mItems.add(legend);
        }
        mWidth = Math.max(treeW, legend != null ? legend.mBounds.getWidth() : 0) + 2 * MARGIN;
        mHeight = offsetY + treeH + MARGIN;

        double z = scale();
        // Built after mWidth and mHeight are set, because the map's size comes from getTreeSize.
        // Only node items are entered, as zoomed and rounded rectangles.
        CoordinateMap map = new CoordinateMap(getTreeSize());
        for (int i = 0; i < mItems.size(); i++) {
            Item item = (Item) mItems.get(i);
            if (item.mKind == ELEMENT_NODE) {
                Rectangle2D b = item.mBounds;
                map.put(item.mNodeId, new Rectangle((int) Math.round(b.getX() * z), (int) Math.round(b.getY() * z),
                                                    (int) Math.round(b.getWidth() * z), (int) Math.round(b.getHeight() * z)));
            }
        }
        mCoordinateMap = map;
    }

    private Box build(ITreeNode node, Box parent, int depth, IVariable target, List levels) {
        Box box = new Box();
        box.mNode = node;
        box.mParent = parent;
        box.mDepth = depth;
        box.mContent = new NodeBox(node, mModel.getRoot(), target, mSettings, mLabels, mFrc);
        box.mHasChildren = node.getNumChildren() > 0;
        // Boxes are visited in preorder, so depth d is first reached only when depth d-1 already
        // has a list; adding one list is therefore enough.
        if (levels.size() <= depth) {
            levels.add(new ArrayList());
        }
        ((List) levels.get(depth)).add(box);
        // The subtree of a collapsed node is neither built nor placed on any level.
        if (!mState.isNodeCollapsed(node.getId())) {
            for (int i = 0; i < node.getNumChildren(); i++) {
                box.mChildren.add(build(node.getChild(i), box, depth + 1, target, levels));
            }
        }
        return box;
    }

    private void collect(Box box, List all) {
        all.add(box);
        for (int i = 0; i < box.mChildren.size(); i++) {
            collect((Box) box.mChildren.get(i), all);
        }
    }

    /** The breadth a subtree needs: its widest of the node with its labels and its children. */
    private double measure(Box box, boolean vertical) {
        // Vertically, the lower label starts 8 right of the centre, so twice its width plus 8
        // keeps the node centred. Horizontally, labels sit just above the centre line, so twice
        // their height plus 2 does the same. Children add their subtrees plus gaps: breadths 100
        // and 60 need 176, so a 120-wide node gets a subtree of 176.
        double extent = vertical
            ? Math.max(box.mContent.mWidth, Math.max(box.mUpperW, box.expanded() ? 2 * (box.mLowerW + 8) : 0))
            : Math.max(box.mContent.mHeight, Math.max(2 * (box.mUpperH + 2), 2 * (box.mLowerH + 2)));
        double children = 0;
        for (int i = 0; i < box.mChildren.size(); i++) {
            children += measure((Box) box.mChildren.get(i), vertical) + (i > 0 ? SIBLING_GAP : 0);
        }
        box.mSubtree = Math.max(extent, children);
        return box.mSubtree;
    }

    /** Centers each node over the block of its children. */
    private void place(Box box, double start) {
        // A subtree of 176 starting at 0 centres its node at 88. When the node is wider than its
        // children, the children's block is centred within it.
        box.mCenter = start + box.mSubtree / 2;
        double total = 0;
        for (int i = 0; i < box.mChildren.size(); i++) {
            total += ((Box) box.mChildren.get(i)).mSubtree + (i > 0 ? SIBLING_GAP : 0);
        }
        double childStart = start + (box.mSubtree - total) / 2;
        for (int i = 0; i < box.mChildren.size(); i++) {
            Box child = (Box) box.mChildren.get(i);
            place(child, childStart);
            childStart += child.mSubtree + SIBLING_GAP;
        }
    }

    private void addItems(Box box, double[] bus, boolean vertical) {
        int id = box.mNode.getId();
        double w = box.mContent.mWidth;
        double h = box.mContent.mHeight;
        Item node = new Item(ELEMENT_NODE, id, new Rectangle2D.Double(box.mX, box.mY, w, h));
        node.mBox = box.mContent;
        mItems.add(node);
        // A vertical upper label is centred 3 above the node. A horizontal one sits left of the
        // node with its bottom 1 above the centre line. The flag makes the lines draw centred.
        if (box.mParent != null && !box.mUpper.isEmpty()) {
            Rectangle2D r = vertical
                ? new Rectangle2D.Double(box.mX + w / 2 - box.mUpperW / 2, box.mY - 3 - box.mUpperH, box.mUpperW, box.mUpperH)
                : new Rectangle2D.Double(box.mX - 3 - box.mUpperW, box.mY + h / 2 - box.mUpperH - 1, box.mUpperW, box.mUpperH);
            Item label = new Item(ELEMENT_UPPER_LABEL, id, r);
            label.mLines = box.mUpper;
            label.mFlag = true;
            mItems.add(label);
        }
        if (!box.mHasChildren) {
            return;
        }
        double cx = box.mX + w / 2;
        double cy = box.mY + h / 2;
        // The handle sits just below the node, or just right of it horizontally, and is centred on
        // the node.
        Item handle = new Item(ELEMENT_EXPANSION_HANDLE, id, vertical
            ? new Rectangle2D.Double(cx - HANDLE / 2, box.mY + h, HANDLE, HANDLE)
            : new Rectangle2D.Double(box.mX + w, cy - HANDLE / 2, HANDLE, HANDLE));
        // A set flag marks a collapsed node, which draws a plus instead of a minus.
        handle.mFlag = !box.expanded();
        mItems.add(handle);
        if (!box.expanded()) {
            return;
        }
        double b = bus[box.mDepth];
        if (!box.mLower.isEmpty()) {
            Item label = new Item(ELEMENT_LOWER_LABEL, id, vertical
                ? new Rectangle2D.Double(cx + 8, box.mY + h + 2, box.mLowerW, box.mLowerH)
                : new Rectangle2D.Double(box.mX + w + HANDLE + 2, cy - box.mLowerH - 1, box.mLowerW, box.mLowerH));
            label.mLines = box.mLower;
            mItems.add(label);
        }
        // The crossbar spans from the leftmost to the rightmost child centre and includes the
        // parent's own centre, so the stem from the handle always meets it.
        double min = vertical ? cx : cy;
        double max = min;
        addLine(vertical ? new Line2D.Double(cx, box.mY + h + HANDLE, cx, b)
                         : new Line2D.Double(box.mX + w + HANDLE, cy, b, cy));
        for (int i = 0; i < box.mChildren.size(); i++) {
            Box child = (Box) box.mChildren.get(i);
            double c = vertical ? child.mX + child.mContent.mWidth / 2 : child.mY + child.mContent.mHeight / 2;
            min = Math.min(min, c);
            max = Math.max(max, c);
            addLine(vertical ? new Line2D.Double(c, b, c, child.mY) : new Line2D.Double(b, c, child.mX, c));
        }
        addLine(vertical ? new Line2D.Double(min, b, max, b) : new Line2D.Double(b, min, b, max));
    }

    private void addLine(Line2D line) {
        // A line's bounds let mirror and translate treat it like any other item. Its node id of -1
        // marks it as belonging to no node.
        Item item = new Item(ELEMENT_LINE, -1, line.getBounds2D());
        item.mLine = line;
        mItems.add(item);
    }

    private Item legendItem(IVariable target) {
        // No legend is made when it is turned off or when the target is scale-level.
        if (!mSettings.getCustomSettings().getLegendTableDisplayState()
            || target.getMeasurementLevel() == IVariable.MEASUREMENT_SCALE) {
            return null;
        }
        Font font = mSettings.getLegendFont();
        List categories = NodeBox.sortedCategories(target, mSettings.getCustomSettings().getSortOrderTargetCategories());
        List lines = new ArrayList();
        lines.add(TreeLabels.variableText(target, target.getName()));
        double lineHeight = lineHeight(font);
        // Width is the bold title or each entry's swatch, gap and text, whichever is wider. Height
        // is one line for the title plus one per category, with padding on each side.
        double width = font.deriveFont(Font.BOLD).getStringBounds((String) lines.get(0), mFrc).getWidth();
        for (int i = 0; i < categories.size(); i++) {
            IValue category = (IValue) categories.get(i);
            String label = category.getLabel() != null ? category.getLabel() : category.getStringValue();
            lines.add(label);
            width = Math.max(width, lineHeight + 4 + font.getStringBounds(label, mFrc).getWidth());
        }
        Item legend = new Item(ELEMENT_LEGEND, -1, new Rectangle2D.Double(MARGIN, MARGIN, width + 2 * NodeBox.PAD,
                                                                          lines.size() * lineHeight + 2 * NodeBox.PAD));
        legend.mLines = lines;
        return legend;
    }

    private void mirror(double width) {
        for (int i = 0; i < mItems.size(); i++) {
            Item item = (Item) mItems.get(i);
            Rectangle2D b = item.mBounds;
            // Each x is reflected within [0, width]: with width 300, a rectangle at x 20 and width
            // 50 moves to x 230.
            item.mBounds = new Rectangle2D.Double(width - b.getX() - b.getWidth(), b.getY(), b.getWidth(), b.getHeight());
            if (item.mLine != null) {
                Line2D l = item.mLine;
                item.mLine = new Line2D.Double(width - l.getX1(), l.getY1(), width - l.getX2(), l.getY2());
            }
        }
    }

    private void translate(double dx, double dy) {
        for (int i = 0; i < mItems.size(); i++) {
            Item item = (Item) mItems.get(i);
            Rectangle2D b = item.mBounds;
            item.mBounds = new Rectangle2D.Double(b.getX() + dx, b.getY() + dy, b.getWidth(), b.getHeight());
            if (item.mLine != null) {
                Line2D l = item.mLine;
                item.mLine = new Line2D.Double(l.getX1() + dx, l.getY1() + dy, l.getX2() + dx, l.getY2() + dy);
            }
        }
    }

    private double lineHeight(Font font) {
        // Rounding up gives stacked lines whole-unit spacing.
        return Math.ceil(font.getLineMetrics("Xg", mFrc).getHeight());
    }

    private double[] textSize(List lines, Font font) {
        double width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, font.getStringBounds((String) lines.get(i), mFrc).getWidth());
        }
        // Width is rounded up, and height is the number of lines times the line height.
        return new double[] {Math.ceil(width), lines.size() * lineHeight(font)};
    }

    /**
     * Breaks a text at spaces into lines no wider than maxWidth; a word wider than that stays whole.
     *
     * @param maxWidth the widest line, or 0 for no wrapping
     */
    static List wrap(String text, Font font, FontRenderContext frc, double maxWidth) {
        List lines = new ArrayList();
        // A limit of 0 or less keeps the whole text as one line.
        if (maxWidth <= 0) {
            lines.add(text);
            return lines;
        }
        // Greedy filling: words are added while the line fits, and the first word on a line is
        // always taken, even when it alone is too wide. Splitting on single spaces turns double
        // spaces into empty words, which survive as extra spaces.
        String[] words = text.split(" ");
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            String candidate = line.length() == 0 ? words[i] : line + " " + words[i];
            if (line.length() > 0 && font.getStringBounds(candidate, frc).getWidth() > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
                line.append(words[i]);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        lines.add(line.toString());
        return lines;
    }

    //---------------------------------//
    // drawing                         //
    //---------------------------------//

    private static void setHints(Graphics2D g) {
        // These hints match the render context used for measuring, so drawn text has the measured
        // widths.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /**
     * Draws the last layout, scaled by the zoom factor, with its top left corner at 0, 0.
     */
    public void paintTree(Graphics2D graphics) {
        // Works on a copy of the graphics so the zoom, stroke and paint do not carry over to the
        // caller; the copy is disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create();
        setHints(g);
        double z = scale();
        g.scale(z, z);
        g.setPaint(mSettings.getTreeBkndPaint());
        g.fill(new Rectangle2D.Double(0, 0, mWidth, mHeight));
        Font font = mSettings.getFont();
        for (int i = 0; i < mItems.size(); i++) {
            Item item = (Item) mItems.get(i);
            Rectangle2D b = item.mBounds;
            switch (item.mKind) {
            case ELEMENT_NODE:
                item.mBox.paint(g, b.getX(), b.getY(), mState.isNodeSelected(item.mNodeId));
                // The active node gets a dashed outline, 2 units on and 2 off, drawn 4 units
                // outside its box. The stroke is reset afterwards so later lines are solid.
                if (mState.getActiveNode() == item.mNodeId) {
                    g.setColor(mSettings.getTreeColor());
                    g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {2f, 2f}, 0f));
                    g.draw(new Rectangle2D.Double(b.getX() - 4, b.getY() - 4, b.getWidth() + 8, b.getHeight() + 8));
                    g.setStroke(new BasicStroke(1f));
                }
                break;
            case ELEMENT_LINE:
                g.setColor(mSettings.getLinkColor());
                g.draw(item.mLine);
                break;
            case ELEMENT_EXPANSION_HANDLE:
                g.setPaint(mSettings.getNodeBkndPaint());
                g.fill(b);
                g.setColor(mSettings.getTreeColor());
                g.draw(b);
                double cx = b.getCenterX();
                double cy = b.getCenterY();
                // The minus bar is always drawn; the vertical bar that makes a plus is added only
                // for a collapsed node.
                g.draw(new Line2D.Double(cx - 2.5, cy, cx + 2.5, cy));
                if (item.mFlag) {
                    g.draw(new Line2D.Double(cx, cy - 2.5, cx, cy + 2.5));
                }
                break;
            case ELEMENT_UPPER_LABEL:
            case ELEMENT_LOWER_LABEL:
                // the label covers the branch line it sits on
                g.setPaint(mSettings.getTreeBkndPaint());
                // The fill reaches 1 unit past each side of the text.
                g.fill(new Rectangle2D.Double(b.getX() - 1, b.getY(), b.getWidth() + 2, b.getHeight()));
                g.setFont(font);
                g.setColor(mSettings.getExteriorNodeTextColor());
                drawLines(g, item.mLines, font, b, item.mFlag);
                break;
            case ELEMENT_LEGEND:
                paintLegend(g, item);
                break;
            default:
                break;
            }
        }
        g.dispose();
    }

    /**
     * Each baseline is the box top plus i line heights plus the ascent. Centred lines are moved
     * right by half the unused width; upper labels are centred and lower labels are left-aligned.
     */
    private void drawLines(Graphics2D g, List lines, Font font, Rectangle2D b, boolean center) {
        double lineHeight = lineHeight(font);
        double ascent = font.getLineMetrics("Xg", mFrc).getAscent();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            double x = b.getX();
            if (center) {
                x += (b.getWidth() - font.getStringBounds(line, mFrc).getWidth()) / 2;
            }
            g.drawString(line, (float) x, (float) (b.getY() + i * lineHeight + ascent));
        }
    }

    private void paintLegend(Graphics2D g, Item legend) {
        Rectangle2D b = legend.mBounds;
        Font font = mSettings.getLegendFont();
        double lineHeight = lineHeight(font);
        double ascent = font.getLineMetrics("Xg", mFrc).getAscent();
        g.setPaint(mSettings.getNodeBkndPaint());
        g.fill(b);
        g.setColor(mSettings.getTreeColor());
        g.draw(b);
        IVariable target = mModel.getMetadata().getTarget();
        // The swatches use the same sort as legendItem, so swatch i lines up with text line i + 1.
        List categories = NodeBox.sortedCategories(target, mSettings.getCustomSettings().getSortOrderTargetCategories());
        double x = b.getX() + NodeBox.PAD;
        double y = b.getY() + NodeBox.PAD;
        g.setFont(font.deriveFont(Font.BOLD));
        g.setColor(mSettings.getInteriorNodeTextColor());
        g.drawString((String) legend.mLines.get(0), (float) x, (float) (y + ascent));
        g.setFont(font);
        for (int i = 0; i < categories.size(); i++) {
            IValue category = (IValue) categories.get(i);
            double top = y + (i + 1) * lineHeight;
            Rectangle2D swatch = new Rectangle2D.Double(x, top + 2, lineHeight - 4, lineHeight - 4);
            // A colour is picked from the category's value and its index in the unsorted list, so
            // each category keeps its colour whatever the sort order.
            g.setPaint(mSettings.getCatPaint(category.getStringValue(), target.getCategories().indexOf(category)));
            g.fill(swatch);
            g.setColor(mSettings.getTreeColor());
            g.draw(swatch);
            g.setColor(mSettings.getInteriorNodeTextColor());
            g.drawString((String) legend.mLines.get(i + 1), (float) (x + lineHeight), (float) (top + ascent));
        }
    }

    /**
     * Finds what is drawn at a point of the tree image.
     *
     * @param x the x of the point, in pixels of the scaled image
     * @param y the y of the point
     * @return the node id (or -1) and the kind of element (an ELEMENT_ constant)
     */
    public int[] hitTest(int x, int y) {
        double z = scale();
        // Pixels are turned into layout units by dividing by the zoom: at 200%, pixel (100, 40)
        // becomes (50, 20).
        double ux = x / z;
        double uy = y / z;
        // Kinds are searched in priority order: handles, then nodes, then upper and lower labels.
        // Within a kind, the earliest item in drawing order wins.
        int[] kinds = {ELEMENT_EXPANSION_HANDLE, ELEMENT_NODE, ELEMENT_UPPER_LABEL, ELEMENT_LOWER_LABEL};
        for (int k = 0; k < kinds.length; k++) {
            for (int i = 0; i < mItems.size(); i++) {
                Item item = (Item) mItems.get(i);
                if (item.mKind == kinds[k] && item.mBounds.contains(ux, uy)) {
                    return new int[] {item.mNodeId, item.mKind};
                }
            }
        }
        return new int[] {-1, ELEMENT_NONE};
    }

    //---------------------------------//
    // single nodes                    //
    //---------------------------------//

    private List nodeBoxes(int[] ids) {
        List boxes = new ArrayList();
        // A null model or null ids give no boxes. Ids not found in the model are skipped.
        if (mModel == null || ids == null) {
            return boxes;
        }
        for (int i = 0; i < ids.length; i++) {
            ITreeNode node = mModel.getTreeNode(ids[i]);
            if (node != null) {
                boxes.add(new NodeBox(node, mModel.getRoot(), mModel.getMetadata().getTarget(), mSettings, mLabels, mFrc));
            }
        }
        return boxes;
    }

    public BufferedImage getImage(int[] ids) {
        List boxes = nodeBoxes(ids);
        if (boxes.isEmpty()) {
            return null;
        }
        // Boxes sit in a row with a margin before each box and after the last one. Boxes 80 and 60
        // wide at 100% give an image 10 + 90 + 70 = 170 wide; the height is the tallest box plus
        // two margins.
        double width = MARGIN;
        double height = 0;
        for (int i = 0; i < boxes.size(); i++) {
            NodeBox box = (NodeBox) boxes.get(i);
            width += box.mWidth + MARGIN;
            height = Math.max(height, box.mHeight);
        }
        double z = scale();
        BufferedImage image = new BufferedImage((int) Math.max(1, Math.ceil(width * z)),
                                                (int) Math.max(1, Math.ceil((height + 2 * MARGIN) * z)),
                                                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        paintNodes(g, boxes);
        g.dispose();
        return image;
    }

    public void redraw(Graphics g, int[] ids) {
        // Draws at the same positions as getImage(int[]), onto the caller's graphics.
        paintNodes((Graphics2D) g, nodeBoxes(ids));
    }

    private void paintNodes(Graphics2D graphics, List boxes) {
        Graphics2D g = (Graphics2D) graphics.create();
        setHints(g);
        double z = scale();
        g.scale(z, z);
        double x = MARGIN;
        for (int i = 0; i < boxes.size(); i++) {
            NodeBox box = (NodeBox) boxes.get(i);
            // Each box is drawn unselected at the top margin, then x moves past it and one margin.
            box.paint(g, x, MARGIN, false);
            x += box.mWidth + MARGIN;
        }
        g.dispose();
    }
}
