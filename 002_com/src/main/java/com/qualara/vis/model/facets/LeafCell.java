/*
 * A LeafCell is the bottom of the facet cell tree: a fixed 1x1 unit that holds optional
 * SimpleContent and a style. Its grid position is stored in its CellKey, so the setters write
 * through to the key. getGridRangeX and getGridRangeY derive a one-unit range from that position,
 * which InteriorCell.setGridLocations merges upward. Child and split queries throw
 * IllegalStateException, so callers test isLeaf first. The ordering methods do nothing, since a
 * leaf has nothing to reorder.
 */
package com.qualara.vis.model.facets;

import com.qualara.vis.exception.IncompatibleNestingException;
import com.qualara.vis.model.algebra.TableInfo;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.IntList;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LeafCell extends Cell
{
    private SimpleContent contents;
    /**
     * Every leaf returns this same instance, so mutating it would change the size reported by all
     * leaves and the sums built from them.
     */
    private static final Dimension leafSize = new Dimension(1, 1);

    protected LeafCell(ElementTable elementTable, InteriorCell parent, int orderWithinParent, CellKey cellKey, int level, IntList rows, Map<Integer, FacetLabel> label, TableInfo tableInfo, Domain facetDomain)
    {
        super(elementTable, parent, orderWithinParent, cellKey, level, rows, label, tableInfo, facetDomain);
    }

    public void setSimpleContent(SimpleContent content)
    {
        contents = content;
    }

    @Override
    public int getLevel()
    {
        return 0;
    }

    public SimpleContent getSimpleContent()
    {
        return contents;
    }

    @Override
    public Dimension getSizeInUnits()
    {
        return leafSize;
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }

    @Override
    public int getChildCount()
    {
        return 0;
    }

    @Override
    public Cell getChild(String category)
    {
        throw new IllegalStateException("Cannot get children from a leaf cell");
    }

    @Override
    public boolean isSplitOnX()
    {
        throw new IllegalStateException("Leaf cell cannot be split");
    }

    @Override
    public List<Cell> getChildren()
    {
        throw new IllegalStateException("Cannot get children from a leaf cell");
    }

    @Override
    public void setGridLocations()
    {
        // Nothing to compute; the position is set through setGridLocationX and setGridLocationY.
        return;
    }

    @Override
    public int[] getGridRangeX()
    {
        // Example: x = 3 gives {3, 4}, an exclusive-end range one unit wide.
        return new int[] {getGridLocationX(), getGridLocationX()+1};
    }

    @Override
    public int[] getGridRangeY()
    {
        return new int[] {getGridLocationY(), getGridLocationY()+1};
    }

    @Override
    public void ensureLeafCellExists(CellKey key, Map<Integer, FacetLabel> facetLabelData, boolean rotate) throws IncompatibleNestingException
    {
        // Reaching a leaf means the key's path is used up. It succeeds only for this leaf's own
        // key; a key that goes deeper cannot be added below a leaf.
        if(!key.equals(getCellKey()))
            throw new IncompatibleNestingException("Cannot add to a leaf");
    }
    
    @Override
    public void ensureChildOrderMatches(Cell otherTreeNode)
    {
    
    }

    @Override
    public void ensureChildOrderMatchesDimensions()
    {
        
    }
    
    public int getGridLocationX() {
        return getCellKey().getGridCoordinates().x;
    }

    public int getGridLocationY() {
        return getCellKey().getGridCoordinates().y;
    }
    
    public void setGridLocationX(int x) {
        getCellKey().setGridLocationX(x);
    }
    
    public void setGridLocationY(int y) {
        getCellKey().setGridLocationY(y);
    }


    public void setStyle(Style style)
    {
        // Writes the style field inherited from Cell.
        this.style = style;
    }
}
