/*
 * Records one hit on a drawn item: the specification that was hit, the part (subtype), the shapes,
 * text, popup, data cases and aesthetic groups, plus the stroke width, colour, optional facets and
 * ticks, and whether the shapes were filled. Construction turns an axis tick-label hit into a hit
 * on the axis's major tick child, so later lookups see the tick spec. Query methods walk the
 * specification tree to find the enclosing element or graph and its position among same-class
 * siblings. getSimilarity, isSubHitOf and matches score or test this hit against a target, and the
 * replace and strip methods return altered copies that share the remaining fields.
 */
package com.qualara.vis.component.hit;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.util.ShapeIntersection;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Note: this class has a natural ordering that is inconsistent with equals.
 */
public class HitInfo implements Comparable
{
  /**
   * The facet categories and tick values of a hit on a tick label of a faceted axis.
   */
  public static class FacetsAndTicks
  {
    /**
     * Both arrays are kept as passed, without copying; callers may leave facets null.
     */
    private final String[] facets;
    private final String[] ticks;

    FacetsAndTicks(String[] facets, String[] ticks)
    {
      this.facets = facets;
      this.ticks = ticks;
    }

    public String[] getFacets()
    {
      return facets;
    }

    public String[] getTicks()
    {
      return ticks;
    }
  }

  /**
   * Finds the index of a spec among other children of its parent
   * with the same class.
   */
  private static int getIndexWithinParent(Specification spec)
  {
    // A spec without a parent fails here with a NullPointerException, since getChildren is called
    // on the parent.
    Specification[] children = ((AbstractSpecification) spec.getParent()).getChildren();
    // The count includes the spec itself, so the result is 1-based: for children [Graph, Label,
    // Graph] and the second Graph, index becomes 1 at i=0 and 2 at i=2, where it is returned.
    int index = 0;
    for (int i = 0; i < children.length; i++)
    {
      if (children[i].getClass().equals(spec.getClass()))
        index++;
      if (spec == children[i])
        return index;
    }
    // This should not happen; we're only asking a spec for info about itself.
    throw new IllegalStateException("Serious internal vis error: " + spec + " was not a child of its parent");
  }

  /**
   * The makeSimple hits carry no shapes, a stroke width of 1 and black, so toString prints no
   * bounds for them.
   */
  public static HitInfo makeSimple(Specification spec)
  {
    return new HitInfo(spec, null, null, null, null, null, null, 1, Color.black);
  }

  public static HitInfo makeSimple(Specification spec, String subType)
  {
    return new HitInfo(spec, subType, null, null, null, null, null, 1, Color.black);
  }

  public static HitInfo makeSimple(ElementSpecification spec, int[] cases)
  {
    return new HitInfo(spec, null, null, null, null, cases, null, 1, Color.black);
  }

  /**
   * Holds the spec after extractSpecification, not necessarily the one passed to the constructor.
   */
  private final AbstractSpecification specification;
  private final String subType;
  private final Shape[] shapes;
  private final String textContent;
  private String popupContent;
  private int[] cases;
  private final String[] aestheticGroups;
  private final float strokeWidth;
  private final Color color;
  private final FacetsAndTicks facetsAndTick;
  private final boolean shapeFilled;

  /**
   * Used where no facets are known; the hit is recorded as not filled.
   */
  HitInfo(Specification specification, String subType, Shape[] shapes, String textContent,
          String popupContent, int[] cases, String[] aestheticGroups, float strokeWidth, Color color)
  {
    this(specification, subType, shapes, textContent, popupContent, cases, aestheticGroups, strokeWidth, color, null, false);
  }

  HitInfo(Specification specification, String subType, Shape[] shapes, String textContent,
          String popupContent, int[] cases, String[] aestheticGroups, float strokeWidth, Color color,
          FacetsAndTicks facetsAndTick, boolean shapeFilled)
  {
    this.facetsAndTick = facetsAndTick;
    this.shapeFilled = shapeFilled;
    this.subType = subType;
    this.shapes = shapes;
    this.textContent = textContent;
    this.popupContent = popupContent;
    this.cases = cases;
    this.aestheticGroups = aestheticGroups;
    this.strokeWidth = strokeWidth;
    this.color = color;
    // Resolving here means every accessor, comparison and copy sees the major tick child for a
    // tick-label hit on an axis.
    this.specification = extractSpecification(specification,subType);
  }

  public String[] getAestheticGroups()
  {
    return aestheticGroups;
  }

  public int[] getCases()
  {
    return cases;
  }

  public Color getColor()
  {
    return color;
  }

  /**
   * Returns the facets and ticks of a tick label hit, or null when the hit detection did not
   * include the faceting on axes.
   */
  public FacetsAndTicks getFacetsAndTick()
  {
    return facetsAndTick;
  }

  /**
   * Whether the shapes of this hit were filled, rather than only drawn.
   */
  public boolean isShapeFilled()
  {
    return shapeFilled;
  }

  /**
   * Whether the hit lies in a map element, one with a map statistic; its aesthetic groups are
   * indexed in reverse order.
   */
  public boolean isMap()
  {
    ElementSpecification element = getContainingElement();
    // A map element is one with at least one MapStatisticSpecification among its descendants.
    return element != null && element.findDescendantsOfType(MapStatisticSpecification.class).length > 0;
  }

  public ElementSpecification getContainingElement()
  {
    // The spec itself counts when it is an element; otherwise the nearest element ancestor, and
    // null results are expected by the callers that check for them.
    if (specification instanceof ElementSpecification)
      return (ElementSpecification) specification;
    return specification.findAncestorOfType(ElementSpecification.class);
  }

  public GraphSpecification getContainingGraph()
  {
    if (specification instanceof GraphSpecification)
      return (GraphSpecification) specification;
    return specification.findAncestorOfType(GraphSpecification.class);
  }

  public int getDimensionIndex()
  {
    // Only ancestors are searched, so a hit on a dimension spec itself gets its enclosing
    // dimension's index or -1.
    Specification spec = specification.findAncestorOfType(DimensionSpecification.class);
    if (spec == null)
      return -1;
    return getIndexWithinParent(spec);
  }

  public int getGraphIndex()
  {
    // Unlike getContainingGraph, the spec itself is not considered: a hit whose spec is a graph
    // gets an enclosing graph's index or -1.
    Specification spec = specification.findAncestorOfType(GraphSpecification.class);
    if (spec == null)
      return -1;
    return getIndexWithinParent(spec);
  }

  public HitClass getHitClass()
  {
    return HitClass.getHitClassOf(this);
  }

  public String getPopupContent()
  {
    return popupContent;
  }

  public Shape[] getShapes()
  {
    return shapes;
  }

  public Specification getSpecification()
  {
    return specification;
  }

  public float getStrokeWidth()
  {
    return strokeWidth;
  }

  public String getSubType()
  {
    return subType;
  }

  public String getTextContent()
  {
    return textContent;
  }

  public String getType()
  {
    return specification.getIdType();
  }

  public boolean isElement()
  {
    return specification instanceof ElementSpecification;
  }


  public boolean isFrame()
  {
    return specification instanceof FrameSpecification;
  }

  public boolean isSizeableElement()
  {
    // Polygons and areas are elements, but they are excluded here, so only the other element kinds
    // count as sizeable.
    if (specification instanceof PolygonSpecification)
      return false;
    if (specification instanceof AreaSpecification)
      return false;
    return (specification instanceof ElementSpecification);
  }

  public boolean isVisible()
  {
    return specification instanceof AbstractVisualSpecification;
  }

  public boolean contains(Shape p)
  {
    if (p == null)
      return false;
    // A thick stroke paints outside the shape's outline, so a rectangular probe is widened by half
    // the stroke on each side: stroke 4 turns a 10x10 probe at (5,5) into a 14x14 one at (3,3).
    // Cloning keeps the caller's shape unchanged; non-rectangular probes are used as given.
    if (strokeWidth > 2 && p instanceof RectangularShape)
    {
      RectangularShape r = (RectangularShape)(((RectangularShape) p).clone());
      r.setFrame(r.getX() - strokeWidth / 2, r.getY() - strokeWidth / 2, r.getWidth() + strokeWidth, r.getHeight() + strokeWidth);
      p = r;
    }
    // One intersecting shape is enough for a hit.
    for (int i = 0; i < shapes.length; i++)
    {
      if (ShapeIntersection.intersect(p, shapes[i]))
        return true;
    }
    return false;
  }

  /**
   * Returns a measure of how closely target specifies this hit. -1 means
   * not similar at all.
   */
  public double getSimilarity(HitInfo target)
  {
    if (target == null)
      return -1;
    if (target == this)
      return 1000;

    // Different types are never similar; within a type the score adds 100 for the same spec, 20
    // for equal groups, 10 for equal cases and 1 each for subtype and label text, with two nulls
    // counting as equal.
    if (!target.getType().equals(getType()))
      return -1;

    // For example, same spec, both subtypes null, different cases and equal groups score 100+1+20
    // = 121; the maximum is 132, below the 1000 given to the same object.
    double similarity = 0;
    if (specification == target.specification)
      similarity += 100;
    if (subType == null && target.subType == null)
      similarity += 1;
    if (subType != null && subType.equals(target.subType))
      similarity += 1;
    if (getSpecification() instanceof LabelSpecification)
    {
      if (textContent == null && target.textContent == null)
        similarity += 1;
      if (textContent != null && textContent.equals(target.textContent))
        similarity += 1;
    }
    if (Arrays.equals(cases, target.cases))
      similarity += 10;
    if (Arrays.equals(aestheticGroups, target.aestheticGroups))
      similarity += 20;

    return similarity;
  }

  /**
   * Only considers the specification, subtype, cases and aesthetic groups.
   */
  public boolean isSubHitOf(HitInfo target)
  {
    if (target == this)
      return true;

    // The target must not be null here. Specs are compared by identity, and the subtype must match
    // exactly, null included.
    if (specification != target.specification)
      return false;
    if (target.subType != null && !target.subType.equals(subType))
      return false;
    if (target.subType == null && subType != null)
      return false;
    // A null cases or aesthetic-groups array in the target acts as a wildcard.
    if (target.cases != null && !Arrays.equals(cases, target.cases))
      return false;

    if (target.aestheticGroups == null)
      return true;
    if (aestheticGroups == null)
      return false;
    // Null entries in the target's groups are per-position wildcards: target [null, "B"] accepts
    // ["A", "B"]. This hit's array must be at least as long as the target's.
    for (int i = 0; i < target.aestheticGroups.length; i++)
    {
      String s = target.aestheticGroups[i];
      if (s == null)
        continue;
      if (!s.equals(aestheticGroups[i]))
        return false;
    }
    return true;
  }

  public boolean matches(HitInfo target)
  {
    if (target == null)
      return false;
    if (target == this)
      return true;

    // Unlike isSubHitOf, nothing acts as a wildcard: type, subtype, label text, cases and groups
    // must all be equal, and finally the spec must be the same object.
    if (!target.getType().equals(getType()))
      return false;
    if (subType == null && target.subType != null)
      return false;
    if (subType != null && !subType.equals(target.subType))
      return false;
    if (getSpecification() instanceof LabelSpecification)
    {
      if (textContent == null && target.textContent != null)
        return false;
      if (textContent != null && !textContent.equals(target.textContent))
        return false;
    }
    if (!Arrays.equals(cases, target.cases))
      return false;
    if (!Arrays.equals(aestheticGroups, target.aestheticGroups))
      return false;
    return (getSpecification() == target.getSpecification());
  }

  public HitInfo replaceCases(int[] cases)
  {
    // The copies share shapes, arrays and facets with this hit, apart from the one field replaced
    // or cleared.
    return new HitInfo(specification, subType, shapes, textContent, popupContent, cases, aestheticGroups, strokeWidth, color, facetsAndTick, shapeFilled);
  }

  public HitInfo replaceText(String text)
  {
    return new HitInfo(specification, subType, shapes, text, popupContent, cases, aestheticGroups, strokeWidth, color, facetsAndTick, shapeFilled);
  }

  public HitInfo stripCases()
  {
    return new HitInfo(specification, subType, shapes, textContent, popupContent, null, aestheticGroups, strokeWidth, color, facetsAndTick, shapeFilled);
  }

  public HitInfo stripGroups()
  {
    return new HitInfo(specification, subType, shapes, textContent, popupContent, cases, null, strokeWidth, color, facetsAndTick, shapeFilled);
  }

  public Object clone()
  {
    // Only the cases and group arrays are copied; shapes and facets stay shared.
    String[] newAesthetics = (aestheticGroups == null ? null : aestheticGroups.clone());
    int[] newCases = (cases == null ? null : cases.clone());
    return new HitInfo(specification, subType, shapes, textContent, popupContent, newCases, newAesthetics, strokeWidth, color, facetsAndTick, shapeFilled);
  }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    HitInfo hitInfo = (HitInfo) o;

    // Stroke width, colour, facets and the fill flag are ignored. Shapes are compared element by
    // element with Shape.equals.
    if (!Arrays.equals(aestheticGroups, hitInfo.aestheticGroups))
      return false;
    if (!Arrays.equals(cases, hitInfo.cases))
      return false;
    if (popupContent != null ? !popupContent.equals(hitInfo.popupContent) : hitInfo.popupContent != null)
      return false;
    if (!Arrays.equals(shapes, hitInfo.shapes))
      return false;
    if (specification != null ? !specification.equals(hitInfo.specification) : hitInfo.specification != null)
      return false;
    if (subType != null ? !subType.equals(hitInfo.subType) : hitInfo.subType != null)
      return false;
    if (textContent != null ? !textContent.equals(hitInfo.textContent) : hitInfo.textContent != null)
      return false;

    return true;
  }

  public int hashCode()
  {
    int result;
    // The hash uses only fields that equals also compares, so equal hits get equal hashes.
    result = (subType != null ? subType.hashCode() : 0);
    result = 29 * result + (specification != null ? specification.hashCode() : 0);
    result = 29 * result + (textContent != null ? textContent.hashCode() : 0);
    result = 29 * result + (popupContent != null ? popupContent.hashCode() : 0);
    return result;
  }

  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getType());
    // The subtype is shown only when it differs from the type.
    if (getSubType() != null && !getSubType().equals(getType()))
      buffer.append("-" + getSubType());
    if (textContent != null)
      buffer.append(":" + textContent);
    if (aestheticGroups != null)
      buffer.append(" " + Arrays.asList(aestheticGroups));
    if (shapes != null)
    {
      // Shows the union of all shape bounds, such as two 10x10 squares at (0,0) and (20,0), which
      // give one 30x10 rectangle. A non-null shapes array must not be empty here.
      Rectangle2D r = shapes[0].getBounds();
      for (int i = 1; i < shapes.length; i++)
        r = r.createUnion(shapes[i].getBounds());
      buffer.append("{");
      if (shapes.length > 1)
        buffer.append(shapes.length + " shapes:");
      buffer.append(r);
      buffer.append("}");
    }
    return buffer.toString();
  }

  public int compareTo(Object o)
  {
    HitInfo other = (HitInfo) o;
    // Only type and subtype take part, so hits that differ in spec, cases or shapes can compare as
    // 0.
    int result = getType().compareTo(other.getType());
    if (result != 0)
      return result;
    // A null subtype sorts before any non-null one; two null subtypes compare equal.
    return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(getSubType(), other.getSubType());
  }

  /**
   * Since axes can cause ItemInfos to have an unwanted specification,
   * we grab the specification they pretend to be interested in.
   */
  private AbstractSpecification extractSpecification(Specification specification, String subType)
  {
    // tick labels are reported in terms of the Axis spec generically
    if (subType != null && subType.equals("tickLabel") && specification instanceof AxisSpecification)
      return ((AxisSpecification) specification).getMajorTickChild();
    else
      return (AbstractSpecification) specification;
  }
}
