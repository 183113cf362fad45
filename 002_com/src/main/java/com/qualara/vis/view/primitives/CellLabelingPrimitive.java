/*
 * Draws tick labels beside the cells reached by the parent cell's recursive iterator, one text per
 * cell built from its combined label and placed on the side given by the axis model's transformed
 * location. drawLabels asks buildDrawableTexts for the texts; that method places each label in a
 * strip from getLabelBounds, whose distance from the cell comes from getOffset. When the graphics
 * processor needs item info, buildDrawableTexts also records an ItemInfo for each text. draw
 * paints nothing, so output appears only through drawLabels.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.model.location.Location;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A CellLabelingPrimitive draws the tick labels along one edge of a cell.
 */
public class CellLabelingPrimitive extends Primitive {
  private final Cell parentCell;
  private AxisModel axisModel;
  private AxisModel otherModel;
  private final LabelLocation labelLocation;

  public CellLabelingPrimitive(final Identifier identifier,
                               final BackgroundColorSource backgroundColorSource,
                               final Cell cell,
                               final AxisModel axisModel,
                               final AxisModel otherModel,
                               final Rectangle2D bounds)
  {
    super(identifier, bounds);
    setBackground(backgroundColorSource);

    parentCell = cell;
    this.axisModel = axisModel;
    this.otherModel = otherModel;

    // The label side is fixed here from the axis model's default location, and every later label
    // reuses it.
    labelLocation =
            this.axisModel.getTransformedAxisLocation().getDefaultLocation();
    setStyle(axisModel.getTickLabelStyle());
  }

//------------------------------------------------------------
// Public Methods
//------------------------------------------------------------

  /**
   * Returns the Location of this item.
   */
  public Location getLocation() {
    return axisModel.getTransformedAxisLocation();
  }

  protected LabelLocation getAutoLabelLocation() {
    return labelLocation;
  }

//------------------------------------------------------------
// Part I: Draw
//------------------------------------------------------------
  public void draw(final GraphicsProcessor g,
                   final Rectangle2D bounds)
          throws VisualizationException
  {
    // do nothing
  }

  public void drawLabels(final GraphicsProcessor g,
                         final Rectangle2D bounds)
          throws VisualizationException
  {
    List cellLabels = new ArrayList();
    Map infosMap = new HashMap();
    // The returned flag is false when cells produced fonts of different sizes. In that case both
    // collections are discarded and rebuilt once, and the second pass's texts are drawn whatever
    // its own flag says.
    boolean isFontSizeSame = buildDrawableTexts(bounds, cellLabels, g, infosMap);
    if (!isFontSizeSame) {
      cellLabels = new ArrayList();
      infosMap = new HashMap();
      buildDrawableTexts(bounds, cellLabels, g, infosMap);
    }

    DrawableText text;
    final int size = cellLabels.size();

    for (int i = 0; i < size; i++) {
      text = (DrawableText)cellLabels.get(i);
      // infosMap is keyed by the text object, so texts without a recorded info pass null to
      // setInfo.
      g.setInfo((ItemInfo)infosMap.get(text));
      // The stroke colour of the MAIN style part is set before each text, so every label is
      // painted in the same colour.
      g.setPaint(getStyle().getColor(Style.MAIN, Style.STROKE));
      g.draw(text);
    }
  }

  private boolean buildDrawableTexts(Rectangle2D bounds,
                                     List cellLabels,
                                     GraphicsProcessor g,
                                     Map infosMap) {
    Font otherFont = null;
    boolean isFontSizeSame = true;
    for (Iterator it = parentCell.getRecursiveCellIterator(true); it.hasNext();) {
      Cell cell = (Cell)it.next();
      Rectangle2D labelRectangle = getLabelBounds(cell, axisModel);
      AString label = cell.getCombinedLabel();
      // The font is chosen from the whole bounds passed to drawLabels, not from the cell's label
      // rectangle.
      Font font = getStyle().getFont(ShapeUtilities.getMinimumDimension(bounds));
      if (otherFont == null) {
        otherFont = font;
      } else {
        // Once any font differs in size from the first one, the flag stays false for the rest of
        // the loop.
        isFontSizeSame &= (otherFont.getSize() == font.getSize());
      }
      DrawableText text = TextUtility.createAttachedToShape(label, font, labelRectangle, labelLocation,
                                                            getStyle());
      // A null text from TextUtility is skipped entirely, so it gets neither a drawn label nor an
      // info entry.
      if (text != null) {
        cellLabels.add(text);
        // Each label gets its own fresh info, and the same tick list is built for every label.
        ItemInfo info = g.needsInfo() ? getCellLabelingInfo() : null;
        if (info != null) {
          info.put(ItemInfo.PART_KEY, "tickLabel");
          info.put(ItemInfo.TICKS_KEY, new String[]{label.toString()});
          GraphicsProcessor.addShapeToInfo(info, text.getBoundary(BoundaryOption.LOGICAL));
          infosMap.put(text, info);
        }
      }
    }
    return isFontSizeSame;
  }

  /**
   * Returns a strip exactly size thick along one edge of the cell, shifted by getOffset. For a
   * horizontal axis with cell y=0, height=100, size=10 and offset 10, y becomes 100+10-10=100, so
   * the strip spans 100 to 110 below the cell.
   */
  private Rectangle2D getLabelBounds(final Cell cell, AxisModel model) {
    final Rectangle2D r = cell.getBounds(true);
    final Location axisLocation = model.getTransformedAxisLocation();
    final float size = model.getSize();

    double x = r.getX();
    double y = r.getY();
    double width = r.getWidth();
    double height = r.getHeight();
    final float offset = getOffset(cell, axisLocation);

    if (model.isHorizontal()) {
      if (axisLocation == AxisLocation.XOPPOSITE) {
        // Here the strip starts at the cell top plus the offset; for example, an offset of -10
        // puts it at -10 to 0.
        y += offset;
      } else {
        y = r.getMaxY() + offset - size;
      }
      height = size;
    } else {
      if (axisLocation == AxisLocation.YOPPOSITE) {
        // For example, with x=0, width=100, size=10 and offset=-10, x becomes 100, so the strip
        // spans 100 to 110.
        x = x + width - size - offset;
      } else {
        // For example, an offset of 10 moves x to -10, so the strip spans -10 to 0.
        x -= offset;
      }
      width = size;
    }
    return new Rectangle2D.Double(x, y, width, height);
  }

  /**
   * The offset is this axis's size, made negative when the axis model is opposite. The other
   * model's size is added only when both models share the same opposite flag and the cell has no
   * neighbour at this axis location. For example, sizes 10 and 15 on the same non-opposite side
   * with no neighbour give 25.
   */
  private float getOffset(Cell cell, Location axisLocation) {
    float offset = 0;

    if (otherModel == null) {
      offset = axisModel.isOpposite() ? -axisModel.getSize() : axisModel.getSize();
    } else {
      if (otherModel.isOpposite() == axisModel.isOpposite()) {
        if (cell.hasNeighbor(axisLocation)) {
          offset = axisModel.isOpposite() ? -axisModel.getSize() : axisModel.getSize();
        } else {
          offset = axisModel.isOpposite()
                   ? -axisModel.getSize() - otherModel.getSize()
                   : axisModel.getSize() + otherModel.getSize();
        }
      } else {
        offset = axisModel.isOpposite() ? -axisModel.getSize() : axisModel.getSize();
      }
    }

    return offset;
  }

  /**
   * The tick list holds the combined labels of the parent cell's direct children only, while the
   * labels themselves come from the recursive iterator.
   */
  private ItemInfo getCellLabelingInfo() {
    Map map = new HashMap();
    map.put(ItemInfo.BACKGROUND_COLOR_KEY, getBackgroundColor());
    List ticks = new LinkedList();
    for (Iterator i = parentCell.getChildren().iterator(); i.hasNext();) {
      Cell cell = (Cell)i.next();
      ticks.add(cell.getCombinedLabel().toString());
    }
    map.put(ItemInfo.ALL_TICKS_KEY, ticks.toArray(new String[ticks.size()]));
    return ItemInfo.makeItemInfo(getIdentifier(), map);
  }

  protected void unprepare() {
  }
}
