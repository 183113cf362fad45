/*
 * Records information about drawn items instead of rendering them. Each draw, fill or internal
 * text draw tests the current item info against a filter. Accepted info is trimmed to the required
 * keys and logged at the front of a list, or merged into an existing entry when merging is
 * allowed. The static factories choose the filter: a shape pick (which also culls graphics by
 * bounds in isInterested), a single id, matched info values, or coordinates at a point. getItems
 * reorders coordinate items ahead of graph items before copying the list out.
 */
package com.qualara.vis.processors.picking;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.PickFilter;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.view.primitives.Primitive;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class InformationProcessor extends GraphicsProcessor {

  /**
   * Merge count below which every merge is actually performed.
   */
  private static final int GUARANTEED_ITEMS = 1000;
  private final InformationProcessorFilter filter;
  /**
   * Null means keep every key; otherwise log copies only the keys in this set.
   */
  private final Collection /*Key*/ keysRequired;
  /**
   * Starts as the identity and changes only through rotate; drawInternal maps layout locations
   * through it to get reported positions.
   */
  private final AffineTransform transform = AffineTransform.getScaleInstance(1,1);
  /**
   * Newest entries come first because log uses addFirst.
   */
  private LinkedList items = new LinkedList();
  private java.awt.Color color = java.awt.Color.black;
  private java.awt.Font font = null;
  /**
   * Set only by the shape-picking constructor; enables bounds culling in isInterested.
   */
  private boolean isPicking;
  private Rectangle2D pickBounds;
  /**
   * When false, every match is logged as a separate entry.
   */
  private boolean isMergeAllowed = true;

  public static InformationProcessor getPickingProcessor(Shape shape) {
    return new InformationProcessor(new PickFilter(shape), null, shape);
  }

  public static InformationProcessor getPickingProcessor(Shape shape, ItemInfo.Key[] keysRequired) {
    return new InformationProcessor(new PickFilter(shape), keysRequired, shape);
  }
  
  public static InformationProcessor getInfoProcessor(String id) {
    return new InformationProcessor(new SingleItemFilter(id), null);
  }
  
  public static InformationProcessor getInfoProcessor(String id, ItemInfo.Key[] keysRequired) {
    return new InformationProcessor(new SingleItemFilter(id), keysRequired);
  }
  
  public static InformationProcessor getInfoProcessor(String identifier, Map requiredMatches) {
    return new InformationProcessor(new InfoMatchingFilter(identifier, requiredMatches), null);
  }
  
  public static InformationProcessor getInfoProcessor(String identifier, Map requiredMatches, ItemInfo.Key[] keysRequired) {
    return new InformationProcessor(new InfoMatchingFilter(identifier, requiredMatches), keysRequired);
  }

  public static InformationProcessor getInfoProcessor(String identifier, Map requiredMatches, boolean isMergeAllowed) {
    return new InformationProcessor(new InfoMatchingFilter(identifier, requiredMatches), null, isMergeAllowed);
  }

  public static InformationProcessor getCoordinatesPickingProcessor(Point2D point) {
    return new CoordinatesPickingProcessor(point);
  }
  
  public InformationProcessor(InformationProcessorFilter filter, ItemInfo.Key[] keysRequired) {
    super(null, true);   
    // Invisible items are examined by default; setProcessInvisibles can turn this off.
    needsInvisibles = true;
    this.filter = filter;
    if (keysRequired == null) {
      this.keysRequired = null;
    } else {
        this.keysRequired = new HashSet();
        for(int i = 0; i < keysRequired.length; i++) {
            this.keysRequired.add(keysRequired[i]);
        }
    }
  }
  
  protected InformationProcessor(InformationProcessorFilter filter, 
                                 ItemInfo.Key[] keysRequired, 
                                 boolean isMergeAllowed) {
      this(filter, keysRequired);
      this.isMergeAllowed = isMergeAllowed;
  }

  private InformationProcessor(PickFilter filter, ItemInfo.Key[] keysRequired, Shape shape) {
    this(filter, keysRequired);
    isPicking = true;
    // Only the bounding rectangle is kept, so culling compares rectangles, not the exact pick
    // shape.
    pickBounds = shape.getBounds2D();
  }
  
    
  public Color getColor() {
    return color;
  }

    public InformationProcessorFilter getFilter() 
    {
        return filter;
    }

    public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public ItemInfo[] getItems() {
    // Reorders the list in place on every call before copying it to an array.
    moveCoordinatesJustAheadOfGraph();
    return (ItemInfo[])items.toArray(new ItemInfo[items.size()]);
  }

    
  public void setPaint(java.awt.Paint paint) {
    // Paints that are not Colors are ignored and the previous color stays.
    if (paint instanceof java.awt.Color) {
      color = (java.awt.Color) paint;
    }
  }
  
  public void setProcessInvisibles(boolean showInvisibles) {
    needsInvisibles = showInvisibles;
  }
  
  public void setStroke(java.awt.BasicStroke s) {
  }

  public void draw(java.awt.Shape s) {
    // The current info is logged when the filter accepts it with this shape.
    if (filter.matches(info, s)) {
      log(info);
    }
  }
  
  /**
   * Matching uses the item's own first SHAPE_KEY shape when one exists, otherwise the layout's
   * visible boundary; a match on the connecting line also counts. A copy of the info is enriched
   * with the text, colors, size from the untransformed bounds truncated to ints, and a transformed
   * position.
   */
  public void drawInternal(DrawableText layout) {
    Shape visibleBoundary = layout.getBoundary(BoundaryOption.VISIBLE);
    Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
    if (shapes != null) {
      visibleBoundary = shapes[0];
    }
    Shape connectingLine = layout.getConnectingLine();
    if (filter.matches(info, visibleBoundary) || 
        (connectingLine != null && filter.matches(info, connectingLine))) {
      ItemInfo enhanced = ItemInfo.makeItemInfo(info.getIdentifier(), info.getAll());
      enhanced.setTextInformation(layout.getPositionedText());
      enhanced.put(ItemInfo.BACKGROUND_COLOR_KEY, backgroundColor);
      layout.drawDecoration(this, enhanced, visibleBoundary);
      Rectangle2D r = layout.getBoundary(BoundaryOption.UNTRANSFORMED).getBounds2D();
      enhanced.put(ItemInfo.SIZE_KEY, new Dimension((int)r.getWidth(), (int)r.getHeight()));
      Point2D p = layout.getLocation();
      
      p = transform.transform(p, null);
      
      enhanced.put(ItemInfo.POSITION_KEY, new Point((int)p.getX(), (int)p.getY()));
      enhanced.put(ItemInfo.FOREGROUND_COLOR_KEY, color);
      // For an InfoMatchingFilter subpart at index i, the text and shape are narrowed to that
      // component and SUBPARTS_KEY is stored one-based: index 0 is stored as {1}.
      InformationProcessorFilter.SubPartInfo sub = filter.getSubPartInfo(enhanced, layout, transform);
      if (sub.locationWithinPart >= 0) {
        enhanced.put(ItemInfo.CHAR_POSITION_KEY, new Integer(sub.locationWithinPart));
      }
      if (sub.index >= 0) {
        enhanced.putText(layout.getCompositeText(sub.index));
        enhanced.put(ItemInfo.SHAPE_KEY, new Shape[] {layout.getCompositeVisibleBoundary(sub.index)});
        enhanced.put(ItemInfo.SUBPARTS_KEY, new int[] {sub.index+1});
      }
      
      // add references
      String ref = null;
      AttributedCharacterIterator aci = layout.getText();
      // A reference is added only when it differs from the previous non-null one, so a run of
      // characters sharing a reference adds it once, while a later repeat after a different
      // reference is added again.
      for (char c=aci.first(); c != CharacterIterator.DONE; c = aci.next()) {
          String reference = (String) aci.getAttribute(TextAlignment.REFERENCE);
          if (reference != null && !reference.equals(ref)) {
              addReference(reference);
              ref = reference;
          }
      }

      log(enhanced);
    }

  }
  
  public void drawString(String str, float x, float y) {
      // Plain strings are rejected; text is recorded only through drawInternal.
      throw new IllegalStateException("Should never call InformationProcessor draw for drawString");

  }
  
  public void fill(java.awt.Shape s) {
    if (filter.matches(info, s)) {
      log(info);
    }
    
  }
  
  public boolean handlesShadows() {
    return false;
  }
  
  /**
   * When not picking, every graphic that passes the base check is accepted. When picking, a
   * graphic must have bounds that intersect pickBounds. Element graphics with a primitive list
   * also need at least one primitive whose bounds intersect.
   */
  public boolean isInterested(Graphic graphic, List primitives) {
    if (!super.isInterested(graphic, primitives)) {
      return false;
    }
    if (!isPicking) {
      return true;
    }
    
    // Axes are always of interest when picking
    if (graphic instanceof AxisGraphic) {
      return true; // short-circuit
    }

    if ((graphic.getBounds() == null) || !graphic.getBounds().intersects(pickBounds)) {
      return false;
    }
    
    // With no primitive list, or for graphics that are not elements, the graphic-level bounds test
    // is enough.
    if ((primitives == null) || !(graphic instanceof ElementGraphic)) {
      return true;
    }
    
    
    int size = primitives.size();
    for (int i = 0; i < size; i++) {
      Primitive primitive = (Primitive) primitives.get(i);
      Rectangle2D pBounds = primitive.getBounds();
      if ((pBounds != null) && pBounds.intersects(pickBounds)) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Builds a trimmed copy holding only the required keys and then either merges it or adds it at
   * the front. Merging uses the first existing entry that canBeMergedWith the copy.
   */
  public void log(ItemInfo baseInfo) {
    if (baseInfo == null) {
      return;
    }
    ItemInfo info = ItemInfo.makeItemInfo(baseInfo.getIdentifier());
    Map items = baseInfo.getAll();
    for (Iterator iterator = items.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry)iterator.next();
      if (keysRequired == null || keysRequired.contains(entry.getKey())) {
          info.put((ItemInfo.Key)entry.getKey(), entry.getValue());
      }
    }
    
    // Falls back to the processor's current color when the foreground color is wanted but was not
    // supplied.
    if ((keysRequired == null || keysRequired.contains(ItemInfo.FOREGROUND_COLOR_KEY))
        && info.get(ItemInfo.FOREGROUND_COLOR_KEY) == null) {
      info.put(ItemInfo.FOREGROUND_COLOR_KEY, color);
    }

    // CLASS_KEY is kept only when all keys are wanted or it is listed explicitly.
    if (keysRequired != null && !keysRequired.contains(ItemInfo.CLASS_KEY)) {
      info.remove(ItemInfo.CLASS_KEY);
    }
    
    if (isMergeAllowed) {
        for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
            ItemInfo existing = (ItemInfo)iterator.next();
            if (existing.canBeMergedWith(info)) {
              if (shouldPerformMerge(existing.getMergeCount())) {
                // The list is modified while being iterated, which is why the method returns right
                // after without advancing the iterator.
                this.items.remove(existing);
                this.items.addFirst(ItemInfo.merge(existing, info));
              } else {
                // Skipped merges drop the new info but still raise the count, so
                // shouldPerformMerge sees it grow.
                existing.setMergeCount(existing.getMergeCount() + 1);
              }
              return;
            }
        }
    }
    
    this.items.addFirst(info);
  }
  
  public void rotate(double theta, float x, float y) {
    // Rotations accumulate and affect the positions recorded by later drawInternal calls.
    transform.rotate(theta,x,y);    
  }
  
  protected void clearItems() {
    // Replaces the list, so arrays returned earlier by getItems are unaffected.
    items = new LinkedList();
  }

  protected void setClip(Area clip) {
    // nothing to do
  }
  
  /**
   * Reports whether any logged item has the id type "graph".
   */
  private boolean itemsContainsGraph() {
      for (Iterator iterator = items.iterator(); iterator.hasNext();) {
          ItemInfo itemInfo = (ItemInfo) iterator.next();
          if (itemInfo.getIdentifier().getIdType().equals("graph"))
              return true;
      }
      return false;
  }
  
  private void moveCoordinatesJustAheadOfGraph() {
      // Without a graph, lastGraph would stay -1 and the final addAll would be given an invalid
      // index.
      if (!itemsContainsGraph())
          return;
      List coordinateItems = new LinkedList();
      int lastGraph = -1;
      // Each coordinates item is pulled out and reinserted just before the next graph. Leftovers
      // after the last graph go before that graph. Example: [g1, c1, g2, c2] becomes [g1, c1, g2]
      // with lastGraph 2, then [g1, c1, c2, g2].
      for (ListIterator iterator = items.listIterator(); iterator.hasNext();) {
          ItemInfo itemInfo = (ItemInfo) iterator.next();
          Identifier identifier = itemInfo.getIdentifier();
          String idType = identifier.getIdType();
          if (idType.equals("coordinates")) {
              iterator.remove();
              coordinateItems.add(itemInfo);
          }
          if(idType.equals("graph")) {
              // Stepping back over the graph makes add insert before it. Afterwards nextIndex is
              // the graph's index, and next() steps past the graph so it is not visited twice.
              iterator.previous();
              for (Iterator coordinateIterator = coordinateItems.iterator(); coordinateIterator.hasNext();) {
                  iterator.add(coordinateIterator.next());
              }
              coordinateItems.clear();
              lastGraph = iterator.nextIndex();
              iterator.next();
          }
      }
      // Coordinate items after the last graph go just ahead of that graph.
      items.addAll(lastGraph, coordinateItems);
  }

    private boolean shouldPerformMerge(int mergeCount) {
        /*
         * Always merges while mergeCount is below GUARANTEED_ITEMS; beyond
         * that, merges only when mergeCount is a multiple of the square of
         * (1 + mergeCount / GUARANTEED_ITEMS), trading exact counts for
         * performance on large selections.
         */
        int scale = 1 + mergeCount/GUARANTEED_ITEMS;
        // Examples: 999 gives scale 1 and merges; 1500 gives scale 2, 1500 % 4 = 0, and merges;
        // 1501 does not merge; 2500 gives scale 3, 2500 % 9 = 7, and does not merge.
        int result = mergeCount % (scale*scale);
        return result == 0;
    }

}
