package com.qualara.vis.component.hit;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentListener;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is used to find various hits from a visualization component. This class caches model information. It is a VisualizationComponentListener and ComponentListener of its component, so the cache is cleared when the visualization or view changes.
 */
public class HitDetector extends ComponentAdapter implements VisualizationComponentListener {
  private final boolean hitsInvisibles;
  private VisualizationComponent component;
  // cached items; null when the cache is invalid
  private Collection items;
  /**
   * The shape from the latest getHits call; the Point and RectangularShape overloads also store
   * it.
   */
  private Shape lastShape;

  // creates a new HitDetector for a component. If hitsInvisibles is true, this hit detector will include objects that are not visible (with no shapes). If hitsInvisibles is false, invisible objects are not included.
  public HitDetector(VisualizationComponent component, boolean hitsInvisibles) {
    this.component = component;
    this.hitsInvisibles = hitsInvisibles;
    component.addListener(this);
    component.getJComponent().addComponentListener(this);
  }

  /**
   * this method returns the number of items that this hitDetector found for a specific specification.
   */
  public int countItemsMatchingSpec(Specification specification) {
    return countItemsMatchingSpecAndGroup(specification, null, -1);
  }

  /**
   * this method returns the number of items that this hitDetector found for a specific specification. If groupIndex is greater than or equal to 0, this method will only include items whose aesthetic group at groupIndex equals the given group
   */
  public int countItemsMatchingSpecAndGroup(Specification specification, String group, int groupIndex) {
    int n = 0;
    // items is rebuilt here if the cache was cleared; if it cannot be built, nothing is counted.
    if (items == null) {
      buildItems();
    }
    if (items == null) {
      return 0;
    }
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      HitInfo info = (HitInfo) iterator.next();
      if (info.getSpecification() == specification) {
        if (groupIndex < 0) {
          n++;
        } else {
          String[] gps = info.getAestheticGroups();
          // An item with fewer groups than groupIndex + 1 is never counted.
          if (gps != null && gps.length > groupIndex)
            if (group == null) {
              if (gps[groupIndex] == null) {
                n++;
              }
            } else {
              if (group.equals(gps[groupIndex])) {
                n++;
              }
            }
        }
      }
    }
    return n;
  }

  /**
   * After this, any call that uses component throws NullPointerException; the listeners stay
   * registered.
   */
  public void detachComponent() {
    items = null;
    component = null;
  }

  //called when the size of our component changes
  @Override
  public void componentResized(ComponentEvent e) {
    items = null;
  }

  /**
   * this method is called when the visualization changes. It will clear the cached list of items
   */
  public void specificationChanged(SpecificationChangeEvent event) {
    items = null;
  }

  /**
   * called when the visualization is replaced.
   */
  public void specificationWasReplaced() {
    items = null;
  }

  /**
   * Invoked when the size of the visualization changes.
   */
  public void sizeChanged() {
    items = null;
  }

  /**
   * This method is used to find a similar object that is next to the given object.
   * If aestheticIndex is less than 0, all items of the same specification are similar to target. If aestheticIndex is greater or equal to 0, only items that match target in all other aesthetics but differ in the aesthetic at aestheticIndex will be found.
   */
  public HitInfo findSimilarNeighbor(boolean previous, final HitInfo target, int aestheticIndex) {
    ArrayList similar = new ArrayList();
    if (items == null) {
      buildItems();
    }
    if (items == null) {
      return null;
    }
    // first find out how many and which object are candidates
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      HitInfo hitInfo = (HitInfo) iterator.next();
      if (isSimilar(target, hitInfo, aestheticIndex)) {
        similar.add(hitInfo);
      }
    }

    if (aestheticIndex >= 0) {
      // Every item equal to target in all groups is dropped, target included, and then target is
      // added back once, so each remaining candidate differs in the aesthetic at aestheticIndex.
      removeItemsWithMatchingAesthetic(similar, target);
      similar.add(target);
    }

    HitInfo[] similarHits = (HitInfo[]) similar.toArray(new HitInfo[similar.size()]);

    // With only target left there is no neighbour to move to.
    if (similarHits.length < 2) {
      return null;
    }
    Arrays.sort(similarHits, new HitPositionComparator());

    // the candidates are ordered by the centre of their first shape; the neighbours wrap around at both ends
    for (int i = 0; i < similarHits.length; i++) {
      HitInfo similarHit = similarHits[i];
      if (similarHit == target) {
        if (previous) {
          return i > 0 ? similarHits[i - 1] : similarHits[similarHits.length - 1];
        } else {
          return (i < similarHits.length - 1) ? similarHits[i + 1] : similarHits[0];
        }
      }
    }
    // Reached only when target is not itself an element of items, since the match below is by
    // identity.
    Log.warning("HitDetector", "findSimilarNeighbor", "could not find self in list of neighbors: " + target);
    return null;
  }

  /**
   * this method compares one HitInfo with another. Both must belong to the same specification. If aestheticIndex is smaller than zero, that is enough. Otherwise they must match in all aesthetic indices except aestheticIndex.
   */
  private boolean isSimilar(HitInfo target, HitInfo other, int aestheticIndex) {
    if (target.getSpecification() != other.getSpecification()) {
      return false;
    }
    if (aestheticIndex < 0) {
      return true;
    }

    String[] groupsA = target.getAestheticGroups();
    String[] groupsB = other.getAestheticGroups();
    // groupsB is indexed with groupsA's length, so both arrays are expected to be the same length.
    for (int i = 0; i < groupsA.length; i++) {
      if (i == aestheticIndex) {
        continue;
      }
      if (groupsA[i] == null) {
        if (groupsB[i] != null) {
          return false;
        }
      } else if (!groupsA[i].equals(groupsB[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * returns the collection of all shapes of all HitInfo objects that are sub hits of the given hit.
   */
  public Collection<Shape> getAllShapesFor(HitInfo hit) {
    if (items == null) {
      buildItems();
    }
    if (items == null) {
      return Collections.EMPTY_LIST;
    }
    Collection<Shape> results = new LinkedList<Shape>();
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      HitInfo info = (HitInfo) iterator.next();
      if (info.isSubHitOf(hit)) {
        Shape[] shapes = info.getShapes();
        if (shapes != null) {
          for (int i = 0; i < shapes.length; i++) {
            results.add(shapes[i]);
          }
        }
      }
    }
    return results;
  }

  /**
   * convenience method to get the list of coordinates of the top item at the given point.
   *
   * @return an array of one object per dimension of the coordinates, or null if nothing was found at the point
   */
  public Object[] getCoordinates(Point2D point) throws VisualizationException {
    InformationProcessor p = InformationProcessor.getCoordinatesPickingProcessor(point);
    component.getVisualization().runProcessor(p);
    ItemInfo[] found = p.getItems();
    if (found == null || found.length == 0) {
      return null;
    }
    return (Object[]) ((Object[]) found[0].get(ItemInfo.COORDINATES_KEY));
  }

  /**
   * this method runs an InformationProcessor for this HitInfo, using its cases, sub type and aesthetic groups, and returns the first item found with its shapes in real coordinates.
   */
  public ItemInfo getFullInfo(HitInfo hit) throws VisualizationException {
    if (hit == null) {
      return null;
    }
    Map map = new HashMap();

    if (hit.getCases() != null) {
      map.put(ItemInfo.CASES_KEY, hit.getCases());
    }
    if (hit.getSubType() != null) {
      map.put(ItemInfo.PART_KEY, hit.getSubType());
    }

    // This repeats the step above and leaves the map unchanged.
    if (hit.getSubType() != null) {
      map.put(ItemInfo.PART_KEY, hit.getSubType());
    }
    if (hit.getAestheticGroups() != null) {
      map.put(ItemInfo.AESTHETICS_KEY, hit.getAestheticGroups());
    }

    // ticks are looked up by the ID of their parent
    Specification spec = hit.getSpecification();
    if (spec instanceof TicksSpecification) {
      spec = spec.getParent();
    }
    InformationProcessor p = InformationProcessor.getInfoProcessor(spec.getId(), map);
    // Invisible items are included so a hit without shapes can still be found.
    p.setProcessInvisibles(true);
    component.getVisualization().runProcessor(p);
    ItemInfo[] fullItems = p.getItems();
    // Shapes from the processor are on device coordinates and are moved into the component's space
    // before returning.
    return fullItems.length > 0 ? postProcessItem(fullItems[0]) : null;
  }

  /**
   * gets all them hits. You probably want to use getTopHit when you use this method.
   * Always returns an array, will return an empty array when nothing is found. The array will be ordered with the top item at index 0.
   */
  public HitInfo[] getHits(Shape p) {
    lastShape = p;
    LinkedList result = new LinkedList();
    if (items == null) {
      buildItems();
    }
    if (items == null) {
      return new HitInfo[0];
    }
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      HitInfo info = (HitInfo) iterator.next();
      if (info.contains(p)) {
        // addFirst reverses the order of items, so the item drawn last, which is on top, ends up
        // at index 0.
        result.addFirst(info);
      }
    }
    return (HitInfo[]) result.toArray(new HitInfo[result.size()]);
  }

  /**
   * gets all them hits. You probably want to use getTopHit when you use this method.
   * Always returns an array, will return an empty array when nothing is found. The array will be ordered with the top item at index 0.
   */
  public HitInfo[] getHits(Point p) {
    return getHits(toShape(p));
  }

  public Shape getLastShape() {
    return lastShape;
  }

  private Ellipse2D.Double toShape(Point2D p) {
    // A 4x4 circle centred on the point, so hits within 2 pixels count.
    return new Ellipse2D.Double(p.getX() - 2, p.getY() - 2, 4, 4);
  }

  // makes a small circle around the point and returns the top hit in it
  public HitInfo getTopHit(Point2D p) {
    return getTopHit(toShape(p));
  }

  // returns the top hit in the given shape, or null if there is none
  public HitInfo getTopHit(RectangularShape p) {
    HitInfo[] hits = getHits(p);
    return hits.length > 0 ? hits[0] : null;
  }

  /**
   * If you pass a HitInfo to this method, you will get the HitInfo most similar to it back.
   *
   * @param target the HitInfo to look for
   * @return null if target is null or no items could be built, otherwise the best matching item.
   */
  public HitInfo searchForClosestMatch(HitInfo target) {
    if (target == null) {
      return null;
    }
    if (items == null) {
      buildItems();
    }
    if (items == null) {
      return null;
    }
    HitInfo result = null;
    // The first item always becomes the result, whatever its score.
    double bestScore = -10000;
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      HitInfo hit = (HitInfo) iterator.next();
      double score = hit.getSimilarity(target);
      if (result == null || score > bestScore) {
        bestScore = score;
        result = hit;
      } else if (score == bestScore) {
        // check if it's a better match
        if (betterMatch(hit.getSpecification(), result.getSpecification(), target.getSpecification())) {
          result = hit;
        }
      }
    }
    return result;
  }

  // checks whether a is a better match for target than b, given that a and b match with the same score.
  // a is better if it has the same index within its parent as target while b does not; if both match, the parents decide.
  private boolean betterMatch(Specification a, Specification b, Specification target) {
    int indexA = indexWithinParent(a);
    int indexB = indexWithinParent(b);
    int indexT = indexWithinParent(target);
    // A root target, or one not found under its parent, cannot decide the tie.
    if (indexT == -1) {
      return false;
    }
    if (indexA != indexT) {
      return false;
    }
    if (indexB != indexT) {
      return true;
    }
    // Recursion stops at the roots because indexWithinParent returns -1 there.
    return betterMatch(a.getParent(), b.getParent(), target.getParent());

  }

  // used to initialize items. On any error, items is left null.
  // uses HitProcessor, puts all infos into the items, implements transformation to real coords
  private void buildItems() {
    HitProcessor p = new HitProcessor(hitsInvisibles);
    try {
      // Running the processor locks the component so the visualization is read by one thread at a
      // time.
      synchronized (component) {
        component.getVisualization().runProcessor(p);
      }
      items = p.getItems();
      // Must follow the assignment, since postProcessItems walks items.
      postProcessItems();
    } catch (Throwable e) {
      // Any failure, including errors, leaves the cache empty so later calls return their empty
      // results instead of stale items.
      Log.warning("HitDetector", "buildItems", "Error building items: " + e.toString());
      items = null;
    }
  }

  private int indexWithinParent(Specification a) {
    Specification parent = a.getParent();
    if (parent == null) {
      return -1;
    }
    // The index counts among all descendants of the same class, not just direct children.
    Specification[] p = parent.findDescendantsOfType(a.getClass());
    for (int i = 0; i < p.length; i++) {
      if (p[i] == a) {
        return i;
      }
    }
    return -1;
  }

  /**
   * takes an ItemInfo on physical coordinates and transforms it to real coordinates.
   */
  private ItemInfo postProcessItem(ItemInfo info) throws VisualizationException {
    AffineTransform translate = getTranslateInstance();
    Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
    if (shapes != null) {
      for (int j = 0; j < shapes.length; j++) {
        // Shapes are replaced in place in the array held by the ItemInfo.
        shapes[j] = translate.createTransformedShape(shapes[j]);
      }
    }
    return info;
  }

  // transforms the shapes of all items from physical coordinates to real coordinates.
  private void postProcessItems() throws VisualizationException {
    AffineTransform translate = getTranslateInstance();
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      HitInfo info = (HitInfo) iterator.next();
      Shape[] shapes = info.getShapes();
      // Each shape is transformed exactly once per build; items built again start from fresh
      // processor output.
      for (int i = 0; i < shapes.length; i++) {
        shapes[i] = translate.createTransformedShape(shapes[i]);
      }
    }
  }

  // gets a transform instance to move from device coordinates to real coordinates.
  public AffineTransform getTranslateInstance() throws VisualizationException {
    Dimension componentSize = component.getJComponent().getSize();
    int height = component.getVisualization().getOutputHeight();
    int width = component.getVisualization().getOutputWidth();
    // The output is centred in the component. For a 500x400 component and a 300x200 output the
    // shift is (100, 100).
    return AffineTransform.getTranslateInstance((componentSize.getWidth() - width) / 2, (componentSize.getHeight() - height) / 2);
  }

  private void removeItemsWithMatchingAesthetic(List list, HitInfo target) {
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      HitInfo hitInfo = (HitInfo) iterator.next();
      // Integer.MAX_VALUE is never a group index, so this compares every group and finds items
      // fully equal to target.
      if (isSimilar(hitInfo, target, Integer.MAX_VALUE)) {
        iterator.remove();
      }
    }
  }

  private static final class HitPositionComparator implements Comparator {
    /**
     * Orders hits by the x centre of their first shape, and by descending y centre when the x centres are equal.
     */
    public int compare(Object o1, Object o2) {
      final HitInfo a = (HitInfo) o1;
      final HitInfo b = (HitInfo) o2;

      // Every sorted hit must have at least one shape, or this throws.
      Rectangle2D bA = a.getShapes()[0].getBounds2D();
      Rectangle2D bB = b.getShapes()[0].getBounds2D();

      int result = Double.compare(bA.getCenterX(), bB.getCenterX());
      if (result == 0) {
        // Equal x centres order by larger y first.
        return -Double.compare(bA.getCenterY(), bB.getCenterY());
      }
      return result;
    }
  }

  // returns true if the given object is currently visible
  public boolean isVisible(Specification spec) {
    if (items == null) {
      buildItems();
    }
    if (items == null) {
      return false;
    }
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      HitInfo info = (HitInfo) iterator.next();
      // A spec counts as visible when any of its items has at least one shape.
      if (info.getSpecification() == spec && info.getShapes().length > 0) {
        return true;
      }
    }
    return false;
  }

  // convenience method that uses InformationProcessor. shape is assumed to be on device coordinates
  public ItemInfo[] getFullClickInfos(Shape shape) throws VisualizationException {
    try {
      // The inverse maps from the component's space back to the output's space; a translation is
      // always invertible, so the catch returns an empty array only in theory.
      Shape transformedShape = getTranslateInstance().createInverse().createTransformedShape(shape);
      InformationProcessor p = InformationProcessor.getPickingProcessor(transformedShape);
      component.getVisualization().runProcessor(p);
      return p.getItems();
    } catch (NoninvertibleTransformException e) {
      return new ItemInfo[0];
    }
  }

}
