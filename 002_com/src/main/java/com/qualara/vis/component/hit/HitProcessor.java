/*
 * Paints nothing: a GraphicsProcessor that turns each draw, fill and text call into a HitInfo
 * built from the inherited current item info, together with the colour and stroke width last set
 * through setPaint and setStroke. The hits accumulate in drawing order in a list that getItems
 * returns directly. A draw of the same Shape object just filled is skipped, so an item that is
 * filled and outlined is reported once. log normalises parts before recording: interval side and
 * main parts lose their subtype, and axis tick parts are redirected to the axis's tick child
 * specs.
 */
package com.qualara.vis.component.hit;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.Collection;
import java.util.LinkedList;

/**
 * GraphicsProcessor used for hit testing <p>
 * Comprised of some setters, and a method that logs info to a collection
 */
public class HitProcessor extends GraphicsProcessor
{

  /**
   * Never cleared here, so a processor gathers hits across all the drawing it receives.
   */
  private Collection<HitInfo> items;
  private Paint paint;
  private Font font;
  private float strokeWidth;
  /**
   * Compared by identity only; an equal but distinct Shape is still logged.
   */
  private Shape lastFilled;
  private final boolean includeFacetingOnAxes;

  public HitProcessor(boolean needsInvisibles)
  {
    this(needsInvisibles, false);
  }

  /**
   * @param includeFacetingOnAxes when true, each hit also carries the facet categories and tick
   *                              values of its item (see {@link HitInfo#getFacetsAndTick()})
   */
  public HitProcessor(boolean needsInvisibles, boolean includeFacetingOnAxes)
  {
    super(null, true);
    items = new LinkedList<HitInfo>();
    paint = Color.black;
    font = null;
    this.needsInvisibles = needsInvisibles;
    this.includeFacetingOnAxes = includeFacetingOnAxes;
  }

  public Color getColor()
  {
    // The paint is reduced to one Color, which every later hit records.
    return NamedColor.getMainColor(paint);
  }

  public Font getFont()
  {
    return font;
  }

  public void setFont(Font font)
  {
    this.font = font;
  }

  public Collection<HitInfo> getItems()
  {
    return items;
  }

  public void setPaint(Paint paint)
  {
    this.paint = paint;
  }

  public void setStroke(BasicStroke s)
  {
    // Only the line width is kept; it sizes the probe widening in HitInfo.contains.
    strokeWidth = s.getLineWidth();
  }

  // graphic processor methods

  public void draw(Shape s)
  {
    // This is a union of displayed items and invisible items.
    // So if we encounter the same shape in a fill, don't report it again.
    if (s == lastFilled)
      return;
    // info is the item currently being drawn, as provided by the base processor.
    log(info, false);
  }

  public void drawInternal(DrawableText layout)
  {
    log(info, false);
  }

  public void drawString(String text, float x, float y)
  {
    log(info, false);
  }

  public void fill(Shape s)
  {
    log(info, true);
    // Set after logging so that the matching draw call that follows is suppressed.
    lastFilled = s;
  }

  public boolean handlesShadows()
  {
    return false;
  }

  public boolean needsInfo()
  {
    return true;
  }

  /**
   * Hits take their shapes from the item info, so transforms are not tracked.
   */
  public void rotate(double theta, float x, float y)
  {
  }

  protected void setClip(Area clip)
  {
    // no-op
  }

  // helper methods

  private void log(ItemInfo info, boolean filled)
  {
    // Items without info, without shapes, or whose identifier is not a Specification produce no
    // hit.
    if (info == null)
      return;
    Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
    if (shapes == null || shapes.length == 0)
      return;
    String subType = (String) info.get(ItemInfo.PART_KEY);
    String text = (String) info.get(ItemInfo.CONTENT_KEY);
    String popup = (String) info.get(ItemInfo.POPUP_KEY);
    int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
    String[] aesthetics = (String[]) info.get(ItemInfo.AESTHETICS_KEY);
    Identifier identifier = info.getIdentifier();
    if (!(identifier instanceof Specification))
      return;

    // The side and main parts of an interval are reported as one undivided hit.
    if (identifier.getIdType().equals("interval"))
    {
      if ("side".equals(subType))
        subType = null;
      if ("main".equals(subType))
        subType = null;
    }

    Specification spec = (Specification) identifier;
    if (spec instanceof AxisSpecification)
    {
      if ("majorTicks".equals(subType))
        spec = ((AxisSpecification)spec).getMajorTickChild();
      else if ("minorTicks".equals(subType))
        spec = ((AxisSpecification)spec).getMinorTickChild();
    }

    HitInfo.FacetsAndTicks facetsAndTicks = null;
    // Facets are attached only when they were requested and the item has ticks; the facet array
    // may still be null.
    String[] ticks = (String[]) info.get(ItemInfo.TICKS_KEY);
    if (includeFacetingOnAxes && ticks != null)
      facetsAndTicks = new HitInfo.FacetsAndTicks((String[]) info.get(ItemInfo.FACET_KEY), ticks);
    // The stroke width and colour stored are those current at this call, not when the item was
    // set.
    items.add(new HitInfo(spec, subType, shapes, text, popup, cases, aesthetics, strokeWidth, getColor(), facetsAndTicks, filled));
  }
}
