/*
 * Treats the child cells of an interior facet cell as the categories of a scale, in child order
 * for a horizontal split and reversed for a vertical one. Its tick handling replaces the category
 * spacing with the real placement of the children. When the cell has a laid-out size along the
 * split axis, each labelled tick goes to its child's center in the cell's bounds, scaled to the
 * range 0 to 1. Otherwise the tick sits at the middle of its child's share of the cell's size in
 * units.
 */
package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.InteriorCell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Categorical data access whose categories are the children of an interior cell.
 */
class DataAccessCell extends DataAccessString
    {
    /**
     * The parent cell whose children, bounds and unit sizes position the ticks.
     */
    private InteriorCell cell;


    DataAccessCell(InteriorCell cell )
        {
        super(getCategories(cell), cell.getChildFormat() );
        this.cell = cell;
        }


    private static Collection<String> getCategories(InteriorCell cell)
        {
        // return the categories in reverse order when not split on x
        Collection<String> categories = cell.getChildCategories();
        // A vertical split lists the categories bottom-up, matching the flip of coordinates in
        // modifyTicksUsingBounds.
        if ( !cell.isSplitOnX() )
            {
            LinkedList<String> reverse = new LinkedList<String>( categories );
            Collections.reverse( reverse );
            categories = reverse;
            }
        return categories;
        }


    /**
     * Positions the labelled ticks at the centers of the child cells, using the cell bounds
     * when they are laid out and the sizes in units otherwise.
     */
    public List<Tick> modifyTicks(final List<Tick> ticks,
                                  final Format scaleFormat, final Scale scale )
        {
        List<Tick> result = super.modifyTicks(ticks, scaleFormat, scale);
        Rectangle2D bounds = cell.getInnerBounds();
        double innerSize = cell.isSplitOnX() ? bounds.getWidth() : bounds.getHeight();

        // A width or height of zero or less means the cell has no layout yet, so unit sizes are
        // used in its place.
        if (innerSize <= 0f)
            {
            result = modifyTicksUsingUnits(result);
            }
        else
            {
            result = modifyTicksUsingBounds(result);
            }

        return result;
        }

    /**
     * @param ticks
     * @return
     */
    private List<Tick> modifyTicksUsingBounds(final List<Tick> ticks)
        {
        // Only ticks with a label are moved, and ticks without one are kept unchanged. A child
        // tick's data value, cut to an int, becomes its index.
        List<Tick> result = new ArrayList<Tick>(ticks.size());
        // the absolute values need to be converted to [0,1]
        Range total = getTotalSize();
        for (Tick tick : ticks)
            if (tick.getLabel() != null)
            {
            int index = (int)tick.getDataValue();
            Cell cell = getCell( tick.getValue() );
            float coord = getCellCenter(cell);
            // Scales the center against the parent's inner extent; with bounds from 100 to 300 and
            // a child centered at 150 the coordinate is 0.25.
            coord = total.toZeroOne( coord );
            // For a vertical split the coordinate is flipped, since screen y grows downward.
            if (!this.cell.isSplitOnX())
                coord = 1 - coord;
            result.add(new Tick(tick.getValue().toString(), coord, tick.getLabel(), index));
            }
        else
            result.add(tick);
        return result;
        }

    private Cell getCell( Object value )
        {
        // Looks the child up by the tick value's string form, so tick values must match the child
        // category names.
        return cell.getChild(value.toString());
        }


    private float getCellCenter(Cell cell)
        {
        return this.cell.isSplitOnX() ? (float)cell.getInnerBounds().getCenterX()
                                      : (float)cell.getInnerBounds().getCenterY();
        }


    private Range getTotalSize()
        {
        return this.cell.isSplitOnX() ? new Range(cell.getInnerBounds().getMinX(), cell.getInnerBounds().getMaxX())
                                      : new Range(cell.getInnerBounds().getMinY(), cell.getInnerBounds().getMaxY());
        }


    /**
     * Ticks are placed in list order from the start, each at the middle of its own unit span. With
     * child widths 1 and 3 and a total of 4, the coordinates are 0.125 and 0.625.
     */
    private List<Tick> modifyTicksUsingUnits(List<Tick> ticks)
        {
        List<Tick> result = new LinkedList<Tick>();
        double totalSizeInUnits = cell.isSplitOnX() ? cell.getSizeInUnits().getWidth()
                                                    : cell.getSizeInUnits().getHeight();
        float totalUnitsBeforeTick = 0;
        for (Tick tick : ticks)
            if (tick.getLabel() != null)
            {
            int index = (int)tick.getDataValue();
            float unitWidthInTick = 0f;
            Cell cell = getCell( tick.getValue() );
            unitWidthInTick = this.cell.isSplitOnX() ? (float)cell.getSizeInUnits().getWidth()
                                                     : (float)cell.getSizeInUnits().getHeight();
            float coord = (float) ((totalUnitsBeforeTick + unitWidthInTick / 2) / totalSizeInUnits);
            // The running sum only grows on labelled ticks, so unlabelled ticks take up no space.
            totalUnitsBeforeTick += unitWidthInTick;
            result.add(new Tick(tick.getValue().toString(), coord, tick.getLabel(), index));
            }
        else
            result.add(tick);
        return result;
        }

    public String toString()
        {
        return "categorical cell";
        }
    }
