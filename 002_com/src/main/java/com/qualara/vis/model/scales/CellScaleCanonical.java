/*
 * Builds a linear canonical scale over the categories that a cell is split into, with one band per
 * child cell and exact, unexpanded range ends. The category strings feed DataAccessString, which
 * gives one labelled tick per category plus an unlabelled tick at each end. Each labelled tick is
 * then moved onto its child cell. If the cell's bounds are not empty, the tick goes at the child's
 * center within the parent's extent along the split axis. Otherwise it goes by adding up the
 * children's sizes in units. When the split is not on X, the category order is reversed and
 * positions taken from bounds become 1 - value.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisFormat;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The canonical scale for a cell scale - a scale representing categorical bands on an axis.
 * This is somewhat special since the mapping to axis coordinates may be based
 * on either the cells' sizes in units, or on the cells' bounds.
 *
 */
public class CellScaleCanonical extends ScaleCanonical
{
  public CellScaleCanonical(Cell cell) throws VisualizationException
  {
    super(new ScaleMethodLinear(),
          new CellScaleDataAccess(cell), 0, 0, null,
          NiceRange.EXACT, NiceRange.EXACT,
          false, false, false);
  }

  private static class CellScaleDataAccess extends DataAccessString
  {
    private Cell cell;

    private CellScaleDataAccess(Cell cell)
    {
      // The category list is built before the cell is stored, because the super constructor call
      // must come first.
      super(getCategories(cell), cell.getSplitDimensionFormatSpecification());
      this.cell = cell;
    }

    private static List getCategories(Cell cell)
    {
      List categories = cell.getChildCategories();
      // When the split is not on X, categories are listed in reverse so they run in the opposite
      // direction along the axis.
      if (!cell.isSplitOnX())
        Collections.reverse(categories);
      return categories;
    }

    List modifyTicks(List superTicks, VisFormat superFormat, ScaleCanonical superScale)
    {
      List ticks = super.modifyTicks(superTicks, superFormat, superScale);

      // Empty bounds mean the cell has no layout yet, so its sizes in units are used in place of
      // its geometry.
      if (cell.getBounds(true).isEmpty())
        return modifyTicksUsingUnits(ticks);
      else
        return modifyTicksUsingBounds(ticks);
    }

    private List modifyTicksUsingBounds(List superTicks)
    {
      List ticks = new LinkedList();
      Range size = getTotalSize();
      for (Iterator iterator = superTicks.iterator(); iterator.hasNext();)
      {
        Tick superTick = (Tick) iterator.next();
        // End ticks from DataAccessString have null labels and are passed through unchanged.
        if (superTick.getLabel() != null)
        {
          // The data value of a category tick is its unit position, starting at 1.
          int level = (int) superTick.getDataValue();
          Cell childCell = getCell(superTick.getValue(), level);

          float value = (float) size.toZeroOne(getCellCenter(childCell));

          // Flips the position to match the reversed category order used when the split is not on
          // X.
          if (!cell.isSplitOnX())
            value = 1 - value;

          Tick tick = new Tick(superTick.getValue().toString(), value, superTick.getLabel(), level);
          ticks.add(tick);
        }
        else
          ticks.add(superTick);
      }
      return ticks;
    }

    private Cell getCell(Object value, int level)
    {
      // This is not good - we need a better data structure for this.
      for (Iterator iterator = cell.getChildren().iterator(); iterator.hasNext();)
      {
        Cell childCell = (Cell) iterator.next();
        // The level argument is not used; a child matches when its label equals the tick's
        // category string.
        if (childCell.getLabel().equals(value))
          return childCell;
      }
      return null;
    }

    private float getCellCenter(Cell childCell)
    {
      if (cell.isSplitOnX())
        return (float) childCell.getBounds(true).getCenterX();
      else
        return (float) childCell.getBounds(true).getCenterY();
    }

    private Range getTotalSize()
    {
      // Create Range which is exactly the size of the cell's bounds
      if (cell.isSplitOnX())
        return new Range(cell.getBounds(true).getMinX(), cell.getBounds(true).getMaxX());
      else
        return new Range(cell.getBounds(true).getMinY(), cell.getBounds(true).getMaxY());
    }

    private List modifyTicksUsingUnits(List superTicks)
    {
      List ticks = new LinkedList();

      double totalWidth;
      if (cell.isSplitOnX())
        totalWidth = cell.getSizeInUnits().getWidth();
      else
        totalWidth = cell.getSizeInUnits().getHeight();
      float currentPosition = 0;
      for (Iterator iterator = superTicks.iterator(); iterator.hasNext();)
      {
        Tick superTick = (Tick) iterator.next();
        if (superTick.getLabel() != null)
        {
          int level = (int) superTick.getDataValue();
          Cell childCell = getCell(superTick.getValue(), level);

          float childCellWidth;
          if (cell.isSplitOnX())
            childCellWidth = (float) childCell.getSizeInUnits().getWidth();
          else
            childCellWidth = (float) childCell.getSizeInUnits().getHeight();
          // The position is the child's center as a fraction of the total size, e.g. widths 2 and
          // 6 out of 8 give (0+1)/8 = 0.125 and (2+3)/8 = 0.625.
          float value = (float) ((currentPosition + childCellWidth / 2) / totalWidth);
          // Advances past this child so the next center starts where this one ends; this relies on
          // the ticks being in child order.
          currentPosition += childCellWidth;

          Tick tick = new Tick(superTick.getValue().toString(), value, superTick.getLabel(), level);
          ticks.add(tick);
        }
        else
          ticks.add(superTick);
      }
      return ticks;
    }

    public String toString()
    {
      return "categorical cell";
    }
  }
}
