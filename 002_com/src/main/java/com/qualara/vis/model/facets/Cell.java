package com.qualara.vis.model.facets;

import com.qualara.vis.Identifier;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.coordinates.AlternatingContext;
import com.qualara.vis.model.location.Location;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.transform.OurAffineTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Split the data into the pieces that make up a set of facets.
 */
public final class Cell implements AlternatingContext {
    /**
     * The tuple that identifies this cell.
     */
    private final CellKey cellKey;

    /**
     * The sub-cells. This is null for leaf cells.
     */
    private final LinkedList<Cell> children;

    /**
     * The labels of our children. This is null for leaf cells.
     */
    private LinkedList<String> childCategories;

    /**
     * The rectangle this cell occupies. This includes any inter-cell border
     * space between the bounds of this cell and its neighbouring cells.
     */
    private Rectangle2D bounds = new Rectangle2D.Double(0, 0, 10, 10);

    /**
     * The inner rectangle this cell occupies. This is the part of bounds
     * that is free space inside the cell.
     */
    private Rectangle2D innerBounds = new Rectangle2D.Double(0, 0, 10, 10);

    /**
     * The dimensions of how large this cell (and its children in total)
     * are. This is presented as the number of leaf cells that make up the
     * height and width of this cell.
     */
    private final Dimension sizeInUnits;

    /**
     * Null at the root. All other cells have a parent.
     */
    private final Cell parent;

    /**
     * The VarSet this cell is taking care of.
     */
    private final VarSet varset;

    /**
     * The number of facet dimensions still to be split below this cell.
     * This is 0 at a leaf.
     */
    private final int level;

    /**
     * The background and line styles for this cell.
     */
    private final Style style;

    /**
     * Whether this cell's children are arranged from left to right or from
     * top to bottom when drawing. The bounds fields themselves are used for
     * placement.
     */
    private final boolean splitOnX;

    /**
     * Whether there is a neighbor in each of the four directions, indexed
     * by {@link Location#getIndex()}.
     */
    private boolean[] hasNeighbor;

    /**
     * The identifier from the facet label information for this level, or null
     * if there is none.
     */
    private final Identifier identifier;

    /**
     * Skip past facet split dimensions that are special, each of which splits
     * into exactly one part, so that they do not add levels of cells.
     */
    private static VarSet skipOverUnityDimensions(VarSet varset) {
        // A negative split dimension means there is nothing left to split, so the varset is
        // returned unchanged.
        final int splitDim = varset.getInfo().getSplitDimension();
        if (splitDim < 0)
            return varset;

        final VarSetInfo info1 = varset.getInfo();
        final Purpose splitPurpose = info1.getPurpose(splitDim);
        // Only facet splits are collapsed; a split for any other purpose stops the skipping.
        if (splitPurpose != Purpose.FACET)
            return varset;

        final VarSetInfo info = varset.getInfo();
        final boolean special = info.getDimensionData(splitDim).isSpecial();
        if (splitDim >= 0 && special) {
            // A special dimension splits into exactly one part, so its single sub-varset stands in
            // for this level and the recursion continues until a non-special split is reached.
            final OrderedMap<String, VarSet> split = varset.split(varset.getInfo().getSplitDimension());
            assert split.size() == 1;
            varset = split.values().iterator().next();
            return skipOverUnityDimensions(varset);
        }

        return varset;
    }

    public Cell(VarSet rootVarSet, Map framesByLevel, boolean transposed) {
        // Special dimensions are skipped before the root is built so that they never produce a
        // cell level of their own.
        this(null, skipOverUnityDimensions(rootVarSet), null, framesByLevel, transposed);
    }

    /**
     * @param parent          parent cell for this one, or null for the root
     * @param varset          data for this cell
     * @param cellKey         to identify this cell, or null if this is root
     * @param framesByLevel   optional facet label information, keyed by level
     * @param transposedByRow global flipping of x and y (i.e. transpose)
     */
    private Cell(Cell parent,
                 VarSet varset,
                 CellKey cellKey,
                 Map framesByLevel,
                 boolean transposedByRow) {

        this.varset = varset;
        this.parent = parent;

        // Each cell must identify itself.
        level = this.varset.getInfo().getDimensionCount(Purpose.FACET, true);
        // The root gets an empty key sized to the full level count; children get keys derived from
        // their parent's key by prepending their category.
        this.cellKey = cellKey == null ? new CellKey(level) : cellKey;

        // Get the frame style information if there is any.
        FacetLabelIdentifier facetInfo = (FacetLabelIdentifier) framesByLevel.get(level);

        // Stylize the cell.
        if (facetInfo != null) {
            style = facetInfo.getStyle();
            identifier = facetInfo.getIdentifier();
        } else {
            style = Style.getDefaultFrameStyle();
            identifier = null;
        }

        // Find out which way to split: either vertical (top to bottom) or horizontal (left to right).
        boolean normallyHorizontal = (level == 0) || (this.varset.getInfo().getSplitDimensionAssignment() == 0);
        // Transposing inverts the direction at every level, not only at the root.
        splitOnX = transposedByRow ? !normallyHorizontal : normallyHorizontal;

        // Leaf cells don't get children.
        if (level > 0)
            children = makeChildren(this.cellKey, framesByLevel, transposedByRow);
        else
            children = null;

        // Determine combined area.
        sizeInUnits = calculateSizeInUnits();
    }

    /**
     * This cell's unique identifier. Either the categories are empty
     * (for a root) or they start with the category from which this
     * cell appeared as a result of a split.
     */
    public CellKey getCellKey() {
        return cellKey;
    }

    /**
     * Return the labels of the children, or null if there are none.
     */
    public List<String> getChildCategories() {
        return childCategories;
    }

    /**
     * The list of direct children this cell has, which may be empty.
     */
    public List<Cell> getChildren() {
        // An empty list is returned for leaves so callers can iterate without a null check.
        return children == null
                ? Collections.EMPTY_LIST
                : children;
    }

    /**
     * Return the current place in the hierarchy, or null if this is the root. For
     * the top-level cells, this is the first label. Otherwise, it is the first label
     * added to the parent's combined label.
     */
    public AString getCombinedLabel() {

        // Return the label at our block level, if any.
        if (cellKey.isRoot())
            return null;

        // Use the parent to retrieve the matching string.
        final int parentSplitDim = parent.varset.getInfo().getSplitDimension();
        Format format = parent.varset.getFormat(parentSplitDim);
        // Index 0 is this cell's own category because each split prepends the newest category to
        // the key.
        final AString ourLabel = format.format(cellKey.get(0));

        AString parentCombined = parent.getCombinedLabel();
        if (parentCombined == null) {
            return ourLabel;
        }

        List<Object> list = new ArrayList<Object>(3);
        list.add(parentCombined);
        list.add(" ");
        list.add(ourLabel);

        // For example, a parent label "East" and a category "2001" give "East 2001".
        return AString.concat(list, null);
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * Get the raw category of this cell.
     * This does not show combined labels.
     *
     * @return null if and only if this is the root.
     */
    public String getLabel() {
        if (cellKey.isRoot())
            return null;

        return cellKey.get(0);
    }

    /**
     * the total number of leaf cells
     */
    public long getLeafCellCount() {
        // Counting walks the whole subtree, so the cost grows with the number of cells.
        final Iterator<Cell> iterator = getRecursiveCellIterator(true);
        long result = 0;
        while (iterator.hasNext()) {
            iterator.next();
            ++result;
        }

        return result;
    }

    /**
     * Return the number of facet dimensions still to be split below this cell. This is 0 for a leaf cell.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Retrieve the root cell for this current cell.
     */
    public Cell getRoot() {
        Cell root = this;
        while (root.parent != null) {
            root = root.parent;
        }

        return root;
    }

    public VarSet getRootVarSet() {
        Cell root = getRoot();
        return root.varset;
    }

    /**
     * Get the size of this cell. This is measured in cells of size 1 x 1.
     */
    public Dimension getSizeInUnits() {
        return sizeInUnits;
    }

    /**
     * @see VarSetInfo#getSplitDimension()
     */
    public int getSplitDimension() {
        return varset.getInfo().getSplitDimension();
    }

    /**
     * Return the format of the split dimension.
     */
    public Format getSplitDimensionFormatSpecification() {
        int splitDimension = varset.getInfo().getSplitDimension();
        return varset.getFormat(splitDimension);
    }

    /**
     * Get the inherited style for this cell, which will be
     * null at the leaf.
     */
    public Style getStyle() {
        // Leaves always report null, even though they hold a style used for their borders.
        if (isLeaf())
            return null;

        return style;
    }

    /**
     * The data that goes into this cell. Categories and sub-categories
     * act as a virtual split, but this is in case something else wants
     * to pull all the data out for the cell in one batch.
     */
    public VarSet getVarSet() {
        return varset;
    }

    public boolean isLeaf() {
        return children == null;
    }

    /**
     * See {@link #splitOnX}
     */
    public boolean isSplitOnX() {
        return splitOnX;
    }

    /**
     * Assign proper neighbor info.
     */
    public void setAdjacenciesUsingStructure(boolean topDown) {
        // The root has no neighbors on any side; each child starts from its parent's flags and
        // only adds neighbors, never removes them.
        if (parent == null) {
            hasNeighbor = new boolean[]{false, false, false, false};

        } else {
            hasNeighbor = parent.hasNeighbor.clone();

            // Children laid out along x neighbor each other on the y sides; otherwise they
            // neighbor on the x sides, with the direction swapped by topDown.
            if (parent.isSplitOnX()) {
                if (parent.children.getFirst() != this)
                    hasNeighbor[Location.getY().getIndex()] = true;
                if (parent.children.getLast() != this)
                    hasNeighbor[Location.getYopposite().getIndex()] = true;
            } else {
                if (parent.children.getFirst() != this)
                    hasNeighbor[(topDown ? Location.getXopposite().getIndex() : Location.getX().getIndex())] = true;
                if (parent.children.getLast() != this)
                    hasNeighbor[(topDown ? Location.getX().getIndex() : Location.getXopposite().getIndex())] = true;
            }

        }

        if (children != null) {
            for (final Cell cell : children) {
                // Recursion after setting this cell's flags is required, because children clone
                // these flags.
                cell.setAdjacenciesUsingStructure(topDown);
            }
        }


    }

    /**
     * Set the total area this cell takes up, including any frame border.
     */
    public void setBounds(Rectangle2D bounds) {
        // Rejects bounds with NaN coordinates, which would otherwise spread into the inner bounds
        // and transforms.
        assert !Double.isNaN(bounds.getMaxX() + bounds.getMaxY());

        this.bounds = bounds;

        // The size of the frame border depends on the smaller side of the bounds.
        final BoxDecoration boxDecoration = style.getBoxDecoration((float) Math.min(bounds.getWidth(), bounds.getHeight()));
        innerBounds = boxDecoration.shrinkByBorder(bounds);
    }

    /**
     * Get the rectangle occupied by this cell. This can include
     * any intercell block spacing that inherits the style from
     * the parent cell.
     *
     * @param insideFrameBorders whether to return the rectangle inside the frame border
     * @return a rectangle that may have 0 width or height (for example)
     */
    public Rectangle2D getBounds(boolean insideFrameBorders) {
        return insideFrameBorders ? innerBounds : bounds;
    }

    /**
     * Return an iterator that goes through the cell tree depth-first
     */
    public Iterator<Cell> getRecursiveCellIterator(boolean leavesOnly) {
        final List<Cell> list = new LinkedList<Cell>();
        accumulateCellList(list, leavesOnly);
        return list.iterator();
    }

    /**
     * The transform for converting coordinates within the cell. This uses only
     * the inner bounds of the cell, with y-up.
     *
     * @param keepSquare If true and this is a leaf, use the same scale on both axes,
     *                   centred in the cell.
     * @return a transform
     */
    public Transform getTransform(boolean keepSquare) {
        double xIntercept = innerBounds.getX();
        double yIntercept = innerBounds.getMaxY();

        double innerWidth = innerBounds.getWidth();
        double innerHeight = innerBounds.getHeight();

        // Scale factors
        float xdivisor = (float) innerWidth;
        float ydivisor = (float) innerHeight;

        // For example, inner bounds 100 wide and 60 high give both scales 60 and shift x by 20 to
        // centre the square.
        if (keepSquare && isLeaf()) {
            if (innerHeight > innerWidth) {
                // Height is the max.
                ydivisor = xdivisor;
                yIntercept = yIntercept - (innerHeight - innerWidth) / 2;
            } else {
                // Width is the max.
                xdivisor = ydivisor;
                xIntercept = xIntercept + (innerWidth - innerHeight) / 2;
            }
        }

        // The scaling in y is to leave things with y-up instead of y-down.
        OurAffineTransform result = new OurAffineTransform();
        result.translate((float) xIntercept, (float) yIntercept);
        // The negative y scale together with the translation to the max y makes y run upward from
        // the bottom of the inner bounds.
        result.scale(xdivisor, -ydivisor);
        return result;
    }

    public boolean hasNeighbor(Location location) {
        return hasNeighbor[location.getIndex()];
    }

    /**
     * Naively adjust bounds for positioning inside a larger rectangle outside the cell.
     */
    public void offset(double deltaX, double deltaY) {
        bounds = RectangleUtilities.translate(bounds, deltaX, deltaY);
        innerBounds = RectangleUtilities.translate(innerBounds, deltaX, deltaY);
        if (children != null)
            for (final Cell cell : children)
                cell.offset(deltaX, deltaY);
    }

    /**
     * After metrics are calculated for the whole frame, set the neighbors
     */
    public void setEdgesForChildrenUsingBounds() {
        // Index by level works because every cell in this subtree has a level from 0 up to this
        // cell's level.
        final List<Cell>[] cellsByDepth = new List[level + 1];
        for (int i = 0; i < cellsByDepth.length; i++) {
            cellsByDepth[i] = new LinkedList<Cell>();
        }

        final Iterator<Cell> iterator = getRecursiveCellIterator(false);
        while (iterator.hasNext()) {
            Cell cell = iterator.next();
            // Cells are grouped by level so that only cells at the same depth are compared as
            // neighbors.
            cellsByDepth[cell.level].add(cell);
        }

        for (int i = 0; i < cellsByDepth.length; i++) {
            List<Cell> cellList = cellsByDepth[i];
            Log.finer("Cell", "setEdgesForChildrenUsingBounds", "start setting for cells: " + cellList.size());
            setNeighborInfo(cellList);
            Log.finer("Cell", "setEdgesForChildrenUsingBounds", "finished setting");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Cell)) return false;

        final Cell cell = (Cell) obj;
        // Equality and hash depend only on the key, so cells from different trees with the same
        // key compare equal.
        if (!cellKey.equals(cell.cellKey)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return cellKey.hashCode();
    }

    @Override
    public String toString() {
        return cellKey.toString();
    }

    /**
     * @return array of indexes from the top
     */
    public int[] getIndices() {
        int[] result = new int[cellKey.size()];

        Cell current = this;
        // Walks upward from this cell, filling from the end, so index 0 ends up as the position
        // under the root; a root yields an empty array.
        for (int i = result.length - 1; i >= 0; --i) {
            result[i] = current.parent.children.indexOf(current);
            current = current.parent;
        }

        return result;
    }

    public boolean isParentSplitOnX() {
        return parent != null ? parent.isSplitOnX() : false;
    }

    /**
     * Add this cell to the list, if a leaf or if not requiring leaf cells
     * only. Then recurse into the children.
     *
     * @param list       to which cells get added in depth-first order without duplication
     * @param leavesOnly whether to skip non-leaf cells
     */
    private void accumulateCellList(List<Cell> list, boolean leavesOnly) {
        if (!leavesOnly || isLeaf())
            list.add(this);

        if (children != null) {
            for (final Cell cell : children) {
                cell.accumulateCellList(list, leavesOnly);
            }
        }
    }

    /**
     * Determine the extent of this cell (and its children) in terms of how many
     * leaf cells this would be arranged over, both horizontally and vertically.
     * Sizes sum along the split direction and take the maximum across it.
     *
     * @return the size in units
     */
    private Dimension calculateSizeInUnits() {
        if (children == null)
            return new Dimension(1, 1);

        int h = 0;
        int v = 0;

        for (Cell cell : children) {
            final Dimension units = cell.sizeInUnits;
            if (splitOnX) {
                v = Math.max(v, units.height);
                h += units.getWidth();
            } else {
                v += units.getHeight();
                h = Math.max(h, units.width);
            }
        }

        return new Dimension(h, v);
    }

    /**
     * Split the data on the split dimension and build one child cell per category.
     *
     * @param tuple         our identifier info from parent
     * @param framesByLevel facet label information, keyed by level
     * @param transposed    global flipping of x and y
     * @return the child cells, or an empty list if there are no facet dimensions
     */
    private LinkedList<Cell> makeChildren(CellKey tuple, Map framesByLevel, boolean transposed) {
        final LinkedList<Cell> result = new LinkedList<Cell>();
        // Counts only facet dimensions that still split into more than one part; with none, the
        // cell becomes a non-leaf with no children.
        final int nreg = varset.getInfo().getDimensionCount(Purpose.FACET, false);

        if (nreg > 0) {
            final OrderedMap<String, VarSet> split1;
            split1 = varset.split(varset.getInfo().getSplitDimension());
            // The categories come from the split map's key set, so they keep the map's order.
            childCategories = new LinkedList<String>(split1.keySet());

            for (String category : childCategories) {
                final CellKey split = tuple.split(category);
                VarSet var = split1.get(category);
                // Special dimensions below are skipped only when further facet splits remain.
                var = nreg > 1 ? skipOverUnityDimensions(var) : var;
                final Cell cell = new Cell(this, var, split, framesByLevel, transposed);
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * Set up our neighbor information for a set of cells on the same level.
     */
    private void setNeighborInfo(List<Cell> cellList) {
        final Map<Integer, Cell[]> xpositioned = new HashMap<Integer, Cell[]>();
        final Map<Integer, Cell[]> ypositioned = new HashMap<Integer, Cell[]>();
        Log.finest("Cell", "setNeighborInfo", "building lists");

        for (final Cell cell : cellList) {
            // Every cell starts with neighbors on all sides, and only the extreme cells in each
            // row and column have one cleared.
            cell.hasNeighbor = new boolean[]{true, true, true, true};

            final double xcenter = cell.getBounds(true).getCenterX();
            final double ycenter = cell.getBounds(true).getCenterY();
            // Rows are keyed by the rounded y centre and columns by the rounded x centre, so cells
            // whose centres differ by under half a unit share a row or column.
            int xslot = (int) Math.round(ycenter);
            int yslot = (int) Math.round(xcenter);

            Cell[] pieces = xpositioned.get(xslot);
            if (pieces == null) {
                // Each entry holds the lowest and highest cell by centre; a lone cell is both and
                // loses both edge flags.
                pieces = new Cell[]{cell, cell};
                xpositioned.put(xslot, pieces);
            } else {
                if (xcenter < pieces[0].getBounds(true).getCenterX()) {
                    pieces[0] = cell;
                }
                if (xcenter > pieces[1].getBounds(true).getCenterX()) {
                    pieces[1] = cell;
                }
            }

            pieces = ypositioned.get(yslot);
            if (pieces == null) {
                pieces = new Cell[]{cell, cell};
                ypositioned.put(yslot, pieces);
            } else {
                if (ycenter < pieces[0].getBounds(true).getCenterY()) {
                    pieces[0] = cell;
                }
                if (ycenter > pieces[1].getBounds(true).getCenterY()) {
                    pieces[1] = cell;
                }
            }
        }

        Log.finest("Cell", "setNeighborInfo", "applying lists of size " + xpositioned.size() + " x " + ypositioned.size());
        for (final Cell[] cells : xpositioned.values()) {
            cells[0].hasNeighbor[Location.getY().getIndex()] = false;
            cells[1].hasNeighbor[Location.getYopposite().getIndex()] = false;
        }
        for (final Cell[] cells : ypositioned.values()) {
            cells[0].hasNeighbor[Location.getXopposite().getIndex()] = false;
            cells[1].hasNeighbor[Location.getX().getIndex()] = false;
        }
        Log.finest("Cell", "setNeighborInfo", "done");
    }

    /**
     * Copy the layout info from a cell with the same key.
     *
     * @param exemplar the cell to copy from
     */
    public void copyLayoutFrom(Cell exemplar) {
        if (!cellKey.equals(exemplar.cellKey))
            throw new IllegalStateException("Mismatch of faceting");

        // Arrays and rectangles are shared with the exemplar, not copied, so later in-place
        // changes affect both cells.
        hasNeighbor = exemplar.hasNeighbor;
        bounds = exemplar.bounds;
        innerBounds = exemplar.innerBounds;
    }

    public Cell getParent() {
        return parent;
    }

    public Cell getChild(String unitName) {
        // Throws on a leaf because children is null there; returns null when no child has that
        // label.
        for (final Cell cell : children) {
            if (cell.getLabel().equals(unitName))
                return cell;
        }

        return null;
    }
}
