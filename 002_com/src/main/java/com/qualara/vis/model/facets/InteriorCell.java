/*
 * An InteriorCell is a non-leaf node in a tree of facet cells. Its constructor groups this cell's
 * rows by the categories of one split dimension and builds one child per category through
 * makeCell. Each child gets a domain narrowed to that category and a table info without that
 * dimension. Child sizes are combined into this cell's size, either side by side along x or
 * stacked along y, depending on splitOnX. Later passes recurse through children: grid ranges are
 * gathered bottom-up, while offsets and adjacencies are pushed down. The reordering methods
 * rebuild children and childMap together so that both stay in step.
 */
package com.qualara.vis.model.facets;

import com.qualara.vis.exception.IncompatibleNestingException;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.TableInfo;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.format.Format;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class InteriorCell extends Cell
{
    /**
     * Display order of the children; each child's orderWithinParent equals its index here, which
     * LeafCellIterator relies on when it steps to getOrderWithinParent()+1.
     */
    private final ArrayList<Cell> children;
    /**
     * Maps each category to the same child objects as children, in the same insertion order, so
     * getChildCategories yields categories in display order.
     */
    private final LinkedHashMap<String, Cell> childMap;
    /**
     * Not final because resetSizes recomputes it after descendants change size.
     */
    private Dimension sizeInUnits;
    /**
     * True when children are laid side by side along x; false when they are stacked along y.
     */
    private final boolean splitOnX;
    /**
     * Counts levels above the leaves: children are built with level - 1, and ensureLeafCellExists
     * reads the key coordinate at index level-1.
     */
    private final int level;
    /**
     * Holds {min start, max end} of the leaf x positions below; each leaf reports {x, x+1}, so the
     * end is exclusive. It stays null until setGridLocations runs.
     */
    private int[] gridRangeX;
    private int[] gridRangeY;

    /**
     * When createDescendants is false an empty node is built; ensureLeafCellExists uses this and
     * then adds only the branch it needs.
     */
    protected InteriorCell(ElementTable elementTable, InteriorCell parent,
                           int orderWithinParent, CellKey cellKey,
                           int level, IntList rowList, Map<Integer, FacetLabel> label,
                           boolean rotate, TableInfo tableInfo, Domain facetDomain,
                           boolean createDescendants)
    {
        super(elementTable, parent, orderWithinParent, cellKey, level, rowList, label, tableInfo, facetDomain);
        this.level = level;

        // There must still be a facet dimension left to split on.
        assert tableInfo.getPurposeCount(Purpose.FACET, false) > 0;
        int splitDimension = tableInfo.getSplitDimension();

        childMap = new LinkedHashMap<>();
        children = new ArrayList<>();
        if(createDescendants) {
            int order = 0;
            // Maps each category to the indices of this cell's rows that fall in it.
            Map<String, IntList> splitMap = splitRows(splitDimension);
            Collection <String> categories;
            if(facetDomain.getDimensionDomain(splitDimension).isCategorical()) {
                categories = facetDomain.getDimensionDomain(splitDimension).getCategories();
            } // getCategories cannot be called on a numeric domain
            else {
                categories = elementTable.getData()[splitDimension].getCategoryMapper().getCategories();
            }
            for(String category: categories) {
                CellKey childKey = getCellKey().split(category);
                // The child's domain is this domain narrowed to the category, and its table info
                // omits the split dimension, so the child splits on the next one.
                Domain splitDomain = facetDomain.splitDomain(tableInfo.getDimensionData(splitDimension).isNest(), splitDimension, category);
                TableInfo childTableInfo = tableInfo.dropDimension(splitDimension);
                IntList childRows = splitMap.get(category);
                // A category with no rows still gets a child with an empty row list, so empty
                // facets keep a place in the layout.
                if (childRows == null) {
                    childRows = new IntList(0);
                }
                // makeCell may return null; order advances only for kept children, keeping
                // orderWithinParent equal to the child's index.
                Cell childCell = makeCell(elementTable, this, order, childKey, level - 1, childRows, label, rotate, childTableInfo, splitDomain);
                if (childCell != null) {
                    order++;
                    if (childCell.isLeaf() || childCell.getChildren().size() >= 0) {
                        children.add(childCell);
                        childMap.put(category, childCell);
                    }
                }
            }
        }

        // Example: level 2 with dimension assignment 1 gives stacked children; passing rotate true
        // flips this, so they sit side by side instead.
        boolean childrenSideBySide = (level==0 || tableInfo.getDimensionData(splitDimension).getDimensionAssignment() == 0);
        splitOnX = (rotate) ? !childrenSideBySide : childrenSideBySide;
        sizeInUnits = calculateSizeInUnits(splitOnX, children);
    }

    /**
     * Side by side sums widths and takes the largest height; stacked sums heights and takes the
     * largest width. Example: children 1x1 and 2x3 side by side give 3x3. An empty list gives 0x0,
     * and the compound += narrows the double width and height back to int.
     */
    private Dimension calculateSizeInUnits(boolean side, List<Cell> childList)
    {
        int height = 0;
        int width = 0;
        for(Cell chld:childList)
        {
            Dimension childSize = chld.getSizeInUnits();
            if(side) {
                height = Math.max(height, childSize.height);
                width += childSize.getWidth();
            } else {
                width = Math.max(width, childSize.width);
                height += childSize.getHeight();
            }
        }
        return new Dimension(width, height);
    }

    public Collection<String> getChildCategories()
    {
        return childMap.keySet();
    }

    /**
     * Filters the overall table's column for the split dimension by this cell's filter, grouping
     * the matching row indices by category.
     */
    private Map<String, IntList> splitRows(int dimensionID)
    {
        return getOverallElementTable().getColumn(dimensionID).filterIndices(getCellFilter());
    }

    @Override
    public int getLevel()
    {
        return level;
    }

    @Override
    public Dimension getSizeInUnits()
    {
        return sizeInUnits;
    }

    @Override
    public boolean isLeaf()
    {
        return false;
    }

    @Override
    public boolean isSplitOnX()
    {
        return splitOnX;
    }

    @Override
    public Cell getChild(String category)
    {
        return childMap.get(category);
    }

    @Override
    public List<Cell> getChildren()
    {
        return children;
    }

    @Override
    public void setGridLocations()
    {
        // Ranges start inverted so that the first child's values replace them; with no children
        // they stay inverted.
        gridRangeX = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
        gridRangeY = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
        if (children.size() == 0) {
            return;
        }
        for(Cell child: children) {
            // Children are resolved first (post-order), so a parent merges finished child ranges;
            // leaves derive theirs from their key's grid coordinates.
            child.setGridLocations();

            int[] childgridRangeX = child.getGridRangeX();
            gridRangeX[0] = Math.min(gridRangeX[0], childgridRangeX[0]);
            gridRangeX[1] = Math.max(gridRangeX[1], childgridRangeX[1]);
            int[] childgridRangeY = child.getGridRangeY();
            gridRangeY[0] = Math.min(gridRangeY[0], childgridRangeY[0]);
            gridRangeY[1] = Math.max(gridRangeY[1], childgridRangeY[1]);
        }
    }

    @Override
    public int[] getGridRangeX()
    {
        return gridRangeX;
    }

    @Override
    public int[] getGridRangeY()
    {
        return gridRangeY;
    }

    @Override
    public void ensureLeafCellExists(CellKey key, Map<Integer, FacetLabel> facetLabelData, boolean rotate) throws IncompatibleNestingException 
    {
        // Picks this level's coordinate from the key; for example, a level-2 cell reads index 1.
        String splittingCoordinate = key.get(level-1);
        Cell child = getChild(splittingCoordinate);
        if(child != null) {
            child.ensureLeafCellExists(key, facetLabelData, rotate);
        } else {
            CellKey desiredChildKey = getCellKey().split(splittingCoordinate);
            int splitDimension = info.getSplitDimension();
            Domain splitDomain = domain.splitDomain(info.getDimensionData(splitDimension).isNest(), splitDimension, splittingCoordinate);
            TableInfo childInfo = info.dropDimension(splitDimension);

            // A missing child is appended at the end, so its order is the current child count.
            int order = getChildCount();

            // At level 1 the missing child is a leaf; the assert checks that the key built by
            // split equals the requested key.
            if (level == 1) {
                Cell newCell = new LeafCell(getOverallElementTable(), this, order, desiredChildKey, level - 1, new IntList(0), facetLabelData, childInfo, splitDomain);
                assert newCell.getCellKey().equals(key);
                addChild(newCell, splittingCoordinate, order);
            } else {
                // The interior child is created empty, without descendants, and the recursion then
                // adds only the branch for this key.
                Cell newCell = new InteriorCell(getOverallElementTable(), this, order, desiredChildKey, level - 1, new IntList(0), facetLabelData, rotate, childInfo, splitDomain, false);
                addChild(newCell, splittingCoordinate, order);
                newCell.ensureLeafCellExists(key, facetLabelData, rotate);
            }
        }
    }

    /**
     * Rebuilds children in the other tree's category order, then recurses pairwise. otherTreeNode
     * must be an InteriorCell. Categories here that the other node lacks are removed from this
     * node.
     */
    @Override
    public void ensureChildOrderMatches(Cell otherTreeNode)
    {
        // The old children are copied before clearing so they can be reinserted in the new order.
        Map<String, Cell> oldChildMap = new HashMap<>(childMap);
        childMap.clear();
        children.clear();

        Collection <String> catList = ((InteriorCell) otherTreeNode).getChildCategories();
        int order = 0;
        for(String cat: catList) {
            addChild(oldChildMap.get(cat), cat, order++);
        }
        for(String cat: catList) {
            getChild(cat).ensureChildOrderMatches(otherTreeNode.getChild(cat));
        }
    }

    /**
     * Keeps children, childMap and orderWithinParent in step; callers pass an order equal to the
     * new index.
     */
    private void addChild(Cell child, String category, int order)
    {
        children.add(child);
        childMap.put(category, child);
        child.orderWithinParent = order;
    }

    @Override
    public void offset(double xOffset, double yOffset)
    {
        // Shifts this cell, then every descendant, by the same amounts.
        super.offset(xOffset, yOffset);
        for(Cell child:children) {
            child.offset(xOffset, yOffset);
        }
    }

    @Override
    public void setAdjacenciesUsingStructure(boolean usingStyleNow)
    {
        super.setAdjacenciesUsingStructure(usingStyleNow);
        for(Cell child:children) {
            child.setAdjacenciesUsingStructure(usingStyleNow);
        }
    }

    // between this level and the next level down, what is the format of facet values?
    public Format getChildFormat()
    {
        // Index level-1 matches the key coordinate this cell splits on in ensureLeafCellExists.
        return getOverallElementTable().getFacetData(getLevel()-1).getFormat();
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    public void resetSizes()
    {
        // Interior children are resized first so this cell's sum uses their updated sizes; leaves
        // are always 1x1.
        for(Cell child:children) {
            if(child instanceof InteriorCell)
                ((InteriorCell)child).resetSizes();
        }
        sizeInUnits = calculateSizeInUnits(splitOnX, children);
    }
    
    /*
     * Reorder the current children to match the category order of
     * the split dimension's domain. This method is recursive all
     * the way down the tree to the leaves.
     */
    @Override
    public void ensureChildOrderMatchesDimensions() {
        List <String> cats = new ArrayList<>(getChildCategories());
        // For a numeric domain this is cats itself, so no reorder happens and only the recursion
        // runs.
        List <String> dims_categories = getDimensionDomain(info.getSplitDimension()).isCategorical()
                ? getDimensionDomain(info.getSplitDimension()).getCategories()
                : cats; // getCategories cannot be called on a numeric domain
        // Children are reordered only when the domain has exactly the same categories as there are
        // children.
        if (dims_categories.size() == cats.size() && cats.containsAll(dims_categories)) {
            // Example: children [b, a] with domain [a, b] pass the check and are rebuilt as [a,
            // b]; a domain [a, b, c] fails the size check and the order is kept.
            if (!cats.equals(dims_categories)) {// order is not the same
                Map<String, Cell> oldChildMap = new HashMap<>(childMap);
                childMap.clear();
                children.clear();
                int order = 0;
                for(String cat: dims_categories) {
                    addChild(oldChildMap.get(cat), cat, order++);
                }
            }
        }
        // whether order changed or not, ensure that all children are correct.
        for(String cat: cats) {
            // cats holds the same categories whether or not a reorder happened, so each lookup
            // finds a child.
            getChild(cat).ensureChildOrderMatchesDimensions();
        }
    }
}
