/*
 * Lays cells out as a table: each tree level splits its parent along x or y by one data dimension,
 * and the categories of that dimension give the rows or columns. buildDimensions runs once and
 * caches two DimensionLayouts, one per axis. These are built from each leaf's table position and
 * its defined and preferred extents. setBounds then gives each axis its share of space and walks
 * the tree, assigning cell rectangles. The action list must be set first, because getDefinedExtent
 * reads it.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.dataArray.CategoryMapper;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class CellTreeStructuredLayout extends CellLayout {
    /**
     * Indexed by level from 0 to root.getLevel(); any level missing from the map holds null.
     */
    private final FacetLabel[] facetLabels;
    /**
     * When false, category order is reversed on levels that split vertically.
     */
    private final boolean topDown;

    /**
     * Both arrays are indexed by level; entry 0 (the root) is never filled with categories.
     */
    private List[] categoriesPerLevel;
    private boolean[] isHorizontalSplitAtLevel;
    protected DimensionLayout horizontal;
    protected DimensionLayout vertical;


    /**
     * The map is looked up with Integer keys, one per level.
     */
    CellTreeStructuredLayout(Map facetLabelMap, Cell root, boolean topDown, Style cellStyle)
            throws VisualizationException {
        super(root, cellStyle);
        Log.fine("CellTreeStructuredLayout", "<init>", "start");

        this.topDown = topDown;

        this.facetLabels = new FacetLabel[root.getLevel() + 1];
        for (int i = 0; i < facetLabels.length; i++) {
            Object o = facetLabelMap.get(new Integer(i));
            this.facetLabels[i] = (FacetLabel) o;
        }
        Log.fine("CellTreeStructuredLayout", "<init>", "finish");
    }

    /**
     * Categories and orientations must exist before the axis layouts are built, since
     * getLocationInTable reads them. Because the result is cached, a later call with a different
     * aspect reuses the first layouts.
     */
    protected void buildDimensions(Double aspect) throws VisualizationException {
        if (horizontal != null) return; // already done it

        Log.finer("CellTreeStructuredLayout", "buildDimensions", "building basics");
        buildCategoriesAndSplitOrientations();

        Log.finer("CellTreeStructuredLayout", "buildDimensions", "building horizontal");
        horizontal = buildDimensionLayout(true, aspect);

        Log.finer("CellTreeStructuredLayout", "buildDimensions", "building vertical");
        vertical = buildDimensionLayout(false, aspect);
    }


    /**
     * With no bounds, the preferred sizes of both axes give the area. With bounds and an aspect,
     * the bounds are trimmed to the grid of the root's size in units by reduceToFitAspect.
     */
    Rectangle2D setBounds(Rectangle2D bounds, CellSpacing cellSpacing, Double aspect) throws VisualizationException {

        buildDimensions(aspect);

        if (bounds == null) {
            bounds = calculatePreferredBounds();
        } else {
            if (aspect != null)
                bounds = reduceToFitAspect(bounds, root.getSizeInUnits(), aspect, 0);
        }

        horizontal.allocateSpace(bounds.getX(), bounds.getWidth());
        vertical.allocateSpace(bounds.getY(), bounds.getHeight());

        setCellBounds(root, cellSpacing);

        return bounds;
    }

    private Rectangle2D calculatePreferredBounds() {
        double width = horizontal.calculatePreferredSize();
        double height = vertical.calculatePreferredSize();
        return new Rectangle2D.Double(0, 0, width, height);
    }

    public Dimension2D getCellsOverallRange() {
        return new DoubleDimension2D(horizontal.getTotalExtent(), vertical.getTotalExtent());
    }

    private void buildCategoriesAndSplitOrientations() throws VisualizationException {
        int n = root.getLevel();
        categoriesPerLevel = new List[n + 1];
        isHorizontalSplitAtLevel = new boolean[n + 1];

        VarSet base = root.getRootVarSet();

        int[] dimensions = new int[n + 1];
        Arrays.fill(dimensions, -1);
        // Records, for each level, the split dimension and orientation of the first cell met
        // there.
        setDimensions(dimensions, root);

        // convert local-cell indices into global indices (the root level stays -1)
        convertCellToGlobalIndices(dimensions);

        for (int i = 1; i <= n; i++) {
            int dimension = dimensions[i];
            // A level with no split dimension gets an empty list, which getLocationInTable skips.
            if (dimension == -1) {
                categoriesPerLevel[i] = new LinkedList<Object>();
            } else {
                boolean isCategorical = base.isCategorical(dimension);
                if (isCategorical) {
                    categoriesPerLevel[i] = base.getCategories(dimension);
                } else {
                    // Non-categorical dimensions use their category mapper's categories.
                    CategoryMapper cm = base.getData()[dimension].getCategoryMapper();
                    categoriesPerLevel[i] = cm.getCategories();
                }
                if (!isHorizontalSplitAtLevel[i] && !topDown)
                    Collections.reverse(categoriesPerLevel[i]);
            }
        }
    }

    /**
     * Records every leaf's table slot and extents along one axis, then fills in internal cells
     * from the tree before deriving the axis information.
     */
    private DimensionLayout buildDimensionLayout(boolean forHorizontal, Double aspect) throws VisualizationException {
        DimensionLayout result = new DimensionLayout(facetLabels);
        Iterator iterator = root.getRecursiveCellIterator(true);
        while (iterator.hasNext()) {
            Cell leaf = (Cell) iterator.next();
            int locationInTable = getLocationInTable(leaf, forHorizontal);
            float definedExtent = getDefinedExtent(leaf, forHorizontal);
            float preferredExtent = getPreferredExtent(leaf, forHorizontal, aspect);
            result.setLeafCellRange(leaf, locationInTable, forHorizontal, definedExtent, preferredExtent);
        }
        result.setInternalCells(root);
        result.buildBasicInformation();
        return result;
    }

    /**
     * Returns NaN when the action list has no width or height for the cell key. Otherwise the
     * length is converted to pixels, with the preferred size as its reference.
     */
    protected float getDefinedExtent(Cell cell, boolean forHorizontal) {
        if (forHorizontal) {
            Length width = cellActionList.getWidth(cell.getCellKey());
            return width == null ? Float.NaN : width.getValueInPixels((float) preferredCellSize.getWidth());
        }
        Length height = cellActionList.getHeight(cell.getCellKey());
        return height == null ? Float.NaN : height.getValueInPixels((float) preferredCellSize.getHeight());
    }

    /**
     * When an aspect is given, the height is the preferred width times the aspect. Example: width
     * 500 and aspect 0.6 give 300.
     */
    protected float getPreferredExtent(Cell cell, boolean forHorizontal, Double aspect) throws VisualizationException {
        if (forHorizontal) {
            return (float) preferredCellSize.getWidth();
        } else if (aspect != null) {
            return (float) (preferredCellSize.getWidth() * aspect);
        }
        return (float) preferredCellSize.getHeight();
    }

    /**
     * Working from the deepest level up, each shallower index is raised by one if it is at or
     * above the deeper one. Example: {-1, 0, 0} becomes {-1, 1, 0}.
     */
    private void convertCellToGlobalIndices(int[] dimensions) {
        for (int i = dimensions.length - 1; i >= 1; i--) {
            for (int j = 0; j < i; j++) {
                if (dimensions[j] >= dimensions[i])
                    dimensions[j]++;
            }
        }
    }

    /**
     * Combines the category positions of all levels split along the chosen axis as mixed-radix
     * digits, with the shallowest level lowest. Example: levels with 3 and then 2 categories, at
     * positions 2 and 1, give 2*1 + 1*3 = 5.
     */
    private int getLocationInTable(Cell leaf, boolean detectHorizontal) {
        int location = 0;

        CellKey key = leaf.getCellKey();
        int xfactor = 1;
        for (int i = 1; i < categoriesPerLevel.length; i++) { // level 0 is the root, so the cell key index is i - 1
            if (isHorizontalSplitAtLevel[i] == detectHorizontal && categoriesPerLevel[i].size() > 0) {
                int at = categoriesPerLevel[i].indexOf(key.get(i - 1));
                assert at >= 0 :
                        "" + key.get(i - 1) + " from " + key + " not found in " + categoriesPerLevel[i] +
                                " from " + Arrays.asList(categoriesPerLevel);
                location += at * xfactor;
                xfactor *= categoriesPerLevel[i].size();
            }

        }
        return location;
    }


    /**
     * Sets bounds from the two axis extents and recurses into the children; only leaves are inset
     * by the spacing.
     */
    protected void setCellBounds(Cell cell, CellSpacing cellSpacing) {
        // cells without extent in either direction are not placed
        Dimension sizeInUnits = cell.getSizeInUnits();
        // Returning here also skips every descendant of a zero-size cell.
        if (sizeInUnits.width == 0 || sizeInUnits.height == 0) return;


        Range h = horizontal.getExtent(cell);
        Range v = vertical.getExtent(cell);

        Rectangle2D cellBounds = new Rectangle2D.Double(h.getMin(), v.getMin(), h.getRange(), v.getRange());
        if (cell.isLeaf()) {
            cellBounds = cellSpacing.inset(cellBounds);

            // keep leaf cells at least 0.1 wide and high
            if (cellBounds.getWidth() < 0.1)
                cellBounds = RectangleUtilities.expand(cellBounds, 0.1 - cellBounds.getWidth(), 0);
            if (cellBounds.getHeight() < 0.1)
                cellBounds = RectangleUtilities.expand(cellBounds, 0, 0.1 - cellBounds.getHeight());


        }

        cell.setBounds(cellBounds);

        for (Iterator iterator = cell.getChildren().iterator(); iterator.hasNext(); ) {
            Cell child = (Cell) iterator.next();
            setCellBounds(child, cellSpacing);
        }
    }


    /**
     * Walks the whole tree, but only the first cell found at each level fixes that level's
     * dimension and orientation.
     */
    private void setDimensions(int[] dimensions, Cell cell) {
        int level = cell.getLevel();
        if (level == 0) return;
        if (dimensions[level] == -1) {
            dimensions[level] = cell.getSplitDimension();
            isHorizontalSplitAtLevel[level] = cell.isSplitOnX();
        }

        for (Iterator iterator = cell.getChildren().iterator(); iterator.hasNext();) {
            Cell child = (Cell) iterator.next();
            setDimensions(dimensions, child);
        }
    }
}
