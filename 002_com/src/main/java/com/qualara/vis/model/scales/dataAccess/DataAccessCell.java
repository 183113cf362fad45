/*
 * Supplies a categorical scale for a facet cell, whose categories are the cell's child categories,
 * reversed when the cell is split along Y. It takes the tick list built by DataAccessString and
 * moves each labelled tick to its child cell's centre along the split axis, as a fraction of the
 * parent's extent. When the parent has no positive size on that axis, positions come from the
 * children's sizes in units instead. Unlabelled ticks pass through unchanged.
 */
package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class DataAccessCell extends DataAccessString
{
    /**
     * The parent cell: its split direction, bounds and child cells drive both the category order
     * and the tick positions.
     */
    private Cell cell;


    DataAccessCell(Cell cell)
    {
        super(getCategories(cell), cell.getSplitDimensionFormatSpecification());
        this.cell = cell;
    }

    private static List<String> getCategories(Cell cell)
    {
        List<String> categories = cell.getChildCategories();
        if (!cell.isSplitOnX())
        {
            // The reversal is done on a new LinkedList, so the list returned by the cell keeps its
            // own order.
            categories = new LinkedList<String>(categories);
            Collections.reverse(categories);
        }
        return categories;
    }

    public List<Tick> modifyTicks(List<Tick> ticks, Format format, Scale scale)
    {
        List<Tick> base = super.modifyTicks(ticks, format, scale);
        Rectangle2D bounds = cell.getBounds(true);
        double size = cell.isSplitOnX()? bounds.getWidth(): bounds.getHeight();
        // A zero or negative width or height means the bounds cannot place ticks, so sizes in
        // units are used instead.
        if (size <= 0)
        {
            return modifyTicksUsingUnits(base);
        }
        else
        {
            return modifyTicksUsingBounds(base);
        }
    }

    private List<Tick> modifyTicksUsingBounds(List<Tick> base)
    {
        List<Tick> result = new LinkedList<Tick>();
        Range totalExtent = getTotalSize();
        for (Tick tick : base)
        {
            // Ticks without a label, such as the empty end ticks that DataAccessString adds, are
            // kept as they are.
            if (tick.getLabel() != null)
            {
                int cellIndex = (int)tick.getDataValue();
                Cell tickCell = getCell(tick.getValue());
                float tickCellCenter = getCellCenter(tickCell);
                // Maps the centre into 0..1 of the parent's extent: with the parent spanning 100
                // to 300 and a child centred at 150, this gives 0.25.
                float scaledValue = totalExtent.toZeroOne(tickCellCenter);
                if (!cell.isSplitOnX())
                {
                    // For a Y split the fraction is flipped, so 0.25 becomes 0.75.
                    scaledValue = 1 - scaledValue;
                }
                Tick newTick = new Tick(
                    tick.getValue().toString(),
                    scaledValue,
                    tick.getLabel(),
                    cellIndex);
                result.add(newTick);
            }
            else
            {
                result.add(tick);
            }
        }
        return result;
    }


    /**
     * A linear search that returns the first child whose label equals the tick value, or null when
     * no child matches.
     */
    private Cell getCell(Object name)
    {
        List<Cell> children = cell.getChildren();
        for (Cell child: children)
        {
            if (child.getLabel().equals(name))
            {
                return child;
            }
        }
        return null;
    }

    private float getCellCenter(Cell tickCell)
    {
        if (cell.isSplitOnX())
        {
            return (float)tickCell.getBounds(true).getCenterX();
        }
        else
        {
            return (float)tickCell.getBounds(true).getCenterY();
        }
    }

    private Range getTotalSize()
    {
        if (cell.isSplitOnX())
        {
            return new Range(
                cell.getBounds(true).getMinX(),
                cell.getBounds(true).getMaxX());
        }
        else
        {
            return new Range(
                cell.getBounds(true).getMinY(),
                cell.getBounds(true).getMaxY());
        }
    }

    private List<Tick> modifyTicksUsingUnits(List<Tick> base)
    {
        List<Tick> result = new LinkedList<Tick>();
        double totalUnits;
        if (cell.isSplitOnX())
        {
            totalUnits = cell.getSizeInUnits().getWidth();
        }
        else
        {
            totalUnits = cell.getSizeInUnits().getHeight();
        }
        float accumulatedSizes = 0.0F;
        for (Tick tick : base)
        {
            if (tick.getLabel() != null)
            {
                int cellIndex = (int)tick.getDataValue();
                Cell tickCell = getCell(tick.getValue());
                float tickCellSizeInUnits;
                if (cell.isSplitOnX())
                {
                    tickCellSizeInUnits = (float)tickCell.getSizeInUnits().getWidth();
                }
                else
                {
                    tickCellSizeInUnits = (float)tickCell.getSizeInUnits().getHeight();
                }
                // Each tick sits at the middle of its own slice of the accumulated units: with
                // child sizes 1 and 3 and a total of 4, the ticks land at 0.5/4 = 0.125 and 2.5/4
                // = 0.625.
                float scaledValue = (float)((accumulatedSizes + (tickCellSizeInUnits /2)) / totalUnits);
                // This runs after the position is computed, so the current child's size only
                // shifts the ticks that follow it in the base list.
                accumulatedSizes += tickCellSizeInUnits;
                Tick newTick = new Tick(
                    tick.getValue().toString(),
                    scaledValue,
                    tick.getLabel(),
                    cellIndex);
                result.add(newTick);
            }
            else
            {
                result.add(tick);
            }
        }
        return result;
    }

    public String toString()
    {
        return "categorical cell";
    }
}
