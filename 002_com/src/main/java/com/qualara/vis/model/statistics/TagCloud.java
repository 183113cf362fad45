/*
 * Lays out words as non-overlapping rectangles whose areas follow a numeric column, then emits
 * each word's rectangle as a closed five-point polygon. initialize must run before compute: it
 * takes words from the second-to-last data dimension and sizes from the last, and builds one
 * rectangle per word. It then drops each rectangle from outside the cloud toward the origin,
 * compacts the cloud, fits it into the unit square and stores each result under its table rows.
 * compute only reads that store, so it sees whatever layout the last initialize produced. The
 * layout steps share the rectangles array, the ranges bounding box and one seeded Random, and each
 * step expects the positions the previous one left.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.DataUnsuitableException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.TableRows;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.TagCloudStatisticSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Ranges;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.stats.BasicStats;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

@Copyright("(C) Copyright Example Corp.")
public class TagCloud extends PositionStatistic {

  /**
   * Used when the element has no labeling specification or its style names no font family.
   */
  private static final Font defaultFont;
  static {
    defaultFont = new Font("dialog", Font.PLAIN, 12);
  }
  /**
   * The origin, the point every inward move and the initial drop circle aim at.
   */
  private static final Point2D CENTER = new Point2D.Double(0,0);
  
  /**
   * Holds the x and y extents of the rectangles; each layout step rebuilds it before reading it.
   */
  private Range[] ranges;
    
  private final Font font;
  /**
   * The fixed seed makes each new instance give the same layout for the same input.
   */
  private final Random random = new Random(13);
  private final double aspect;
  /**
   * Filled by storeResults and read by compute; maps each word's table rows to its final rectangle
   * in unit coordinates.
   */
  private Map<IntList,Rectangle2D> store;
  /**
   * Index-aligned with words and sizes; an entry is null when the word's size gave no positive
   * area.
   */
  private Rectangle2D[] rectangles;

public TagCloud(TagCloudStatisticSpecification specification) {
    super(INITIALIZE_DATA, false, false);   
    this.font = findFont(specification);
    // A null aspect becomes 1, which makes both scaleForAspect calls leave the rectangles
    // unchanged.
    this.aspect = specification.getAspect() == null ? 1 : specification.getAspect();
    // Needed by getStringBounds and adjustForFont during initialize; it has an identity transform,
    // anti-aliasing on and fractional metrics off.
    this.frc = new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false);
  }

  /**
   * Uses the style of the first labeling specification under the enclosing element and makes it
   * bold only when getFontBold is TRUE. The size stays at 12 because only ratios of text bounds
   * are used later.
   */
  private Font findFont(StatisticSpecification spec) {
    ElementSpecification element = (ElementSpecification) spec.findAncestorOfType(ElementSpecification.class);
    LabelingSpecification[] label = element.findDescendantsOfType(LabelingSpecification.class);
    if (label.length == 0) {
      return defaultFont;
    }
    TextStyle style = label[0].getStyle();
    if (style != null && style.getFontFamily() != null) {
      return new Font(
          style.getFontFamily(), 
          Boolean.TRUE.equals(style.getFontBold()) ? Font.BOLD:Font.PLAIN,
          12);
        
    }
    return defaultFont;
  }
  
  /**
   * The first two output dimensions are the layout coordinates, which moveToUnitSquare always maps
   * into [0,1].
   */
  @Override
  public ResultDomain[] getResultRange(DataSubset data, double eqParams, Scale[] scales) throws VisualizationException {
    ResultDomain[] dd = super.getResultRange(data, eqParams, scales);
    dd[0] = new ResultDomain(Ranges.UNIT, false);
    dd[1] = new ResultDomain(Ranges.UNIT, false);
    return dd;
  }
  
  @Override
  public void initialize(DataSubset data, Scale[] scales) throws VisualizationException {
    if (data.getDimensionCount() < 2) {
      throw new DataUnsuitableException("data", "Must have at least two dimensions for tag cloud");
    }
    // Words come from the second-to-last dimension, and a null string array there means that
    // dimension is not categorical.
    this.words = data.getStrings()[data.getDimensionCount()-2];
    if (this.words == null) {
      throw new DataUnsuitableException("data", "First dimension of data must be categorical for tag cloud");
    }
    // Cloned, so changes to sizes never write back into the data's array.
    this.sizes = data.getData()[data.getDimensionCount()-1].clone();
    for (int i=0; i<this.sizes.length; i++) {
      this.sizes[i] = Math.pow(this.sizes[i], 1);
    }
    
    Log.fine("Building " + words.length + " rectangles");
    makeRectangles();
    
    Log.fine("Laying out rectangles");
    // Stretches x by sqrt(aspect) and squeezes y by the same factor before layout, then undoes it.
    // With aspect 4, x is doubled and y halved, the roughly round cloud is built, then x is halved
    // and y doubled, so the cloud comes out about four times taller than wide.
    scaleForAspect(1/this.aspect);
    layout();
    scaleForAspect(this.aspect);
    
    // Must follow the second scaleForAspect so the stored rectangles are in final unit
    // coordinates.
    moveToUnitSquare();

    Log.fine("Storing results");
    storeResults(data);    
    
    Log.fine("Fixing the aspect ratio");
  }
  
  /**
   * The steps run in a fixed order: place one word at a time, pull all toward the centre,
   * optionally refill gaps, then apply the font offset last.
   */
  private void layout() {
    layoutInitially();
    moveTogether();    
    // The straggler pass checks 99 × 99 grid points against every rectangle, so its cost grows
    // with the rectangle count and it runs only below 400.
    if (rectangles.length < 400) {
      moveStragglersInward(); 
      moveTogether();
    }
    adjustForFont();
  }

  /**
   * Scales by the larger extent and centres the smaller one. For an x range of 4 and a y range of
   * 2, sf is 0.25 and miny drops by 1, so y fills [0.25, 0.75] while x fills [0, 1].
   */
  private void moveToUnitSquare() {
    makeRanges();
    double sf = 1/Math.max(this.ranges[0].getRange(), this.ranges[1].getRange());
    double minx = this.ranges[0].getMin();
    double miny = this.ranges[1].getMin();
    if (this.ranges[0].getRange() < this.ranges[1].getRange()) {
      minx -= (this.ranges[1].getRange() - this.ranges[0].getRange())/2;
    } else {
      miny -= (this.ranges[0].getRange() - this.ranges[1].getRange())/2;
    }
    for (int i=0; i<rectangles.length; i++) {
      if (rectangles[i]==null) continue;
      Rectangle2D r = rectangles[i];
      double x1 = (r.getMinX()-minx) * sf;
      double x2 = (r.getMaxX()-minx) * sf;
      double y1 = (r.getMinY()-miny) * sf;
      double y2 = (r.getMaxY()-miny) * sf;
      rectangles[i] = new Rectangle2D.Double(x1, y1, x2-x1, y2-y1);
    }
  }

  /**
   * Divides x and multiplies y by sqrt(aspect). A rectangle's width-to-height ratio therefore
   * changes by the factor 1/aspect while its area stays the same.
   */
  private void scaleForAspect(double aspect) {
    for (int i=0; i<rectangles.length; i++) {
      if (rectangles[i] == null) continue;
      double x1 = rectangles[i].getMinX()/Math.sqrt(aspect);
      double x2 = rectangles[i].getMaxX()/Math.sqrt(aspect);
      double y1 = rectangles[i].getMinY()*Math.sqrt(aspect);
      double y2 = rectangles[i].getMaxY()*Math.sqrt(aspect);
      rectangles[i] = new Rectangle2D.Double(x1, y1, x2-x1, y2-y1);
    }
  }

  /**
   * Rectangle i is keyed by the table rows of data row i; null rectangles get no entry, so compute
   * emits NaN coordinates for those rows.
   */
  private void storeResults(DataSubset data) {
    TableRows rows = data.getRows();
    this.store = new HashMap<IntList, Rectangle2D>(rectangles.length);
    for (int i=0; i<rectangles.length; i++) {
      if (rectangles[i] == null) continue;
      this.store.put(new IntList(rows.getTableRows(i)), rectangles[i]);
    }
    
  }

  /**
   * Starts from Range.EMPTY and unions every corner coordinate, giving the bounding box of all
   * non-null rectangles.
   */
  private void makeRanges() {
    this.ranges = new Range[]{Range.EMPTY, Range.EMPTY};
    for (Rectangle2D r : rectangles) {
      if (r == null) continue;
      this.ranges[0] = this.ranges[0].union(r.getMinX());
      this.ranges[0] = this.ranges[0].union(r.getMaxX());
      this.ranges[1] = this.ranges[1].union(r.getMinY());
      this.ranges[1] = this.ranges[1].union(r.getMaxY());
    }
  }


  /**
   * Collects grid points at 1%–99% of the bounding box that lie inside no rectangle. It then tries
   * to move the half of the rectangles farthest from the box centre, farthest first.
   */
  private void moveStragglersInward() {
    makeRanges();

    IntList order = getOrderByDistanceFromCenter();
    order.reverse();
    Collection<Point2D> points = new HashSet<Point2D>();
    for (int x=1; x<100; x++) {
      for (int y=1; y<100; y++) {
        Point2D.Double pt = new Point2D.Double(this.ranges[0].scale(x/100f), this.ranges[1].scale(y/100f));
        boolean free = true;
        for (Rectangle2D rect : this.rectangles) {
          if (rect == null) continue;
          if (rect.contains(pt)) {
            free = false;
            break;
          }
        }
        if (free) {
          points.add(pt);
        }
      }
    }
    // The null rectangles sort last, so the reversed order puts them first, and they take slots in
    // this half while moveToRandomOpenLocation returns at once for them.
    for (Integer indx : order.sublist(0, order.size()/2)) {
      moveToRandomOpenLocation(indx, points);
    }

  }

  /**
   * Despite the name, walks every free point in set order. It keeps each candidate whose centre
   * has a smaller max(|x|,|y|) than the current position and overlaps nothing, so each later
   * candidate must beat the last one taken.
   */
  private void moveToRandomOpenLocation(int indx, Collection<Point2D> points) {
    Rectangle2D rect = this.rectangles[indx];
    if (rect == null) return;
    Point2D tp = null;
    for (Point2D pt : points) {
      Rectangle2D r2 = new Rectangle2D.Double(pt.getX() - rect.getWidth()/2, pt.getY() - rect.getHeight()/2, rect.getWidth(), rect.getHeight());
      // Example: a rectangle centred at (3, 1) scores 3, so a free point at (0.5, -2) scores 2 and
      // is taken if nothing overlaps.
      if(Math.max(Math.abs(r2.getCenterX()), Math.abs(r2.getCenterY())) <
          Math.max(Math.abs(rect.getCenterX()), Math.abs(rect.getCenterY())) && 
          !anyOverlap(r2, rectangles, indx)) {
        this.rectangles[indx] = r2; rect = r2;
        tp = pt;
      }
    }
    // Only the point finally used is removed; if none was taken, tp is null and removing null from
    // the HashSet changes nothing.
    points.remove(tp);
  }

  /**
   * Shifts each rectangle by the fraction of the font's maximum character height that lies below
   * the ascent. Even-indexed (horizontal) rectangles move in y, and odd-indexed (vertical) ones in
   * x.
   */
  private void adjustForFont() {
    double fontH = this.font.getMaxCharBounds(frc).getHeight();
    double ascentH = this.font.getLineMetrics("ooooo", frc).getAscent();
    // For example, a max character height of 15 and an ascent of 11 give 4/15, so a rectangle 0.03
    // high shifts by 0.008.
    double adjustmentRatio = (fontH-ascentH)/fontH; 
    for (int i=0; i<rectangles.length; i++) {
      if (rectangles[i] != null) {
        if (i%2==0) {
          rectangles[i] = RectangleUtilities.translate(rectangles[i], 0,   adjustmentRatio*rectangles[i].getHeight());
        } else {
          rectangles[i] = RectangleUtilities.translate(rectangles[i], adjustmentRatio*rectangles[i].getWidth(), 0);
        }
      }
    }
        
  }

  private FontRenderContext frc;
  
  /**
   * Jitters rectangle i by random offsets of doubling length, keeping every
   * position that does not increase the overlap. Unless forced, a rectangle
   * without overlap is left alone.
   */
  private void moveApartSingleRectangle(int i, boolean force) {
    Rectangle2D r = rectangles[i];
    double o = measureOverlap(rectangles, r, i);
    if (!force && o == 0) return;
    // Trial offsets grow from maxlength/1024 and double ten times before reaching maxlength. For a
    // rectangle 0.1 wide, lengths run from about 0.0004 to 0.2, and each offset is up to half the
    // length in each axis.
    double maxlength = Math.max(r.getWidth(), r.getHeight())*4;
    double length = (maxlength)/1024;
    while(length < maxlength) {
      double dx = length * (this.random.nextDouble()-0.5);
      double dy = length * (this.random.nextDouble()-0.5);
      Rectangle2D nr = RectangleUtilities.translate(r, dx, dy);
      double no = measureOverlap(rectangles, nr, i); 

      // Each trial is an offset of the original r, not of the last accepted position. Because ties
      // are accepted, a forced rectangle with no overlap still takes any overlap-free jitter.
      if (no <= o) {
        o = no;
        rectangles[i] = nr;          
      }
      length *= 2;
    }
  }

  /**
   * Handles rectangles nearest the bounding-box centre first. Each one is pulled diagonally to the
   * origin, then straight to x = 0, then to y = 0, jittered, and pulled again so the jitter can
   * open new room.
   */
  private void moveTogether() {
    makeRanges();
    IntList order = getOrderByDistanceFromCenter();
    // Checked once so the log strings are built only when finest logging is on.
    boolean finest = Log.getLevel().intValue() <= Level.FINEST.intValue();
    for (Integer indx : order) {
      if (rectangles[indx] == null) continue;
      if (finest) Log.finest("Moving " + this.words[indx] + " diagonally");
      moveTowards(indx, CENTER);
      if (finest) Log.finest("Moving " + this.words[indx] + " horizontally");
      // The target keeps the rectangle's current y, so this pull moves it only horizontally.
      moveTowards(indx, new Point2D.Double(CENTER.getX(), rectangles[indx].getCenterY()));
      if (finest) Log.finest("Moving " + this.words[indx] + " vertically");
      moveTowards(indx, new Point2D.Double(rectangles[indx].getCenterX(), CENTER.getY()));
      if (finest) Log.finest("Jittering " + this.words[indx]);
      moveApartSingleRectangle(indx, true);
      if (finest) Log.finest("Moving " + this.words[indx] + " diagonally");
      moveTowards(indx, CENTER);
      if (finest) Log.finest("Moving " + this.words[indx] + " horizontally");
      moveTowards(indx, new Point2D.Double(CENTER.getX(), rectangles[indx].getCenterY()));
      if (finest) Log.finest("Moving " + this.words[indx] + " vertically");
      moveTowards(indx, new Point2D.Double(rectangles[indx].getCenterX(), CENTER.getY()));
    }  
  }


  /**
   * Needs ranges to be current, because distances are measured from the bounding-box centre rather
   * than from the origin; null rectangles sort after all others.
   */
  private IntList getOrderByDistanceFromCenter() {
    final Point2D.Double center = new Point2D.Double(this.ranges[0].getCenter(), this.ranges[1].getCenter());
    IntList order = IntList.makeIndexing(rectangles.length);
    order.sort(new Comparator<Integer>() {
      public int compare(Integer indx1, Integer indx2) {
        Rectangle2D r1 = rectangles[indx1];
        Rectangle2D r2 = rectangles[indx2];
        if (r1 == null) {
          return r2 == null ? 0 : 1;
        }
        if (r2 == null) return -1;
        return Double.compare(center.distance(r1.getCenterX(), r1.getCenterY()), center.distance(r2.getCenterX(), r2.getCenterY()));
      }        
    });
    return order;
  }

  /**
   * Moves rectangle indx towards target in halving steps, taking each step
   * that causes no overlap with another rectangle.
   */
  private void moveTowards(int indx, Point2D target) {
    Rectangle2D r = rectangles[indx];
    if (r == null) return;
    double ang = Math.atan2(target.getY() - r.getCenterY(), target.getX() - r.getCenterX());
    double length = target.distance(r.getCenterX(), r.getCenterY());
    int its = 10;
    // Each try is half the previous one, tried from wherever the rectangle now is. A target 8 away
    // gives tries of 4, 2, 1, 0.5 and so on, and a blocked 4 is followed by trying 2 from the
    // unmoved spot.
    for (int i=0; i<its; i++) {
      length /=2;
      double dx = length * Math.cos(ang);
      double dy = length * Math.sin(ang);
      Rectangle2D no = RectangleUtilities.translate(rectangles[indx], dx, dy);
      if (!anyOverlap(no, rectangles, indx)) {        
        if (Log.getLevel().intValue() <= Level.FINEST.intValue()) Log.finest("Moved " + this.words[indx] + " by " + length);
        rectangles[indx] = no;
      }
    }
  }
  
  /**
   * Returns whether r overlaps any of rects, ignoring rects[ignoreFirst]
   */
  private boolean anyOverlap(Rectangle2D r, Rectangle2D[] rects, int ignoreFirst) {
    for (int i=0; i<rects.length; i++) {
      if (i != ignoreFirst) {
        // Only a positive area counts, so rectangles that merely share an edge are not
        // overlapping.
        if (RectangleUtilities.getIntersectionArea(r, rects[i])> 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the total area by which offFromBB intersects rects, ignoring rects[ignoreFirst]
   */
  private double measureOverlap(Rectangle2D[] rects, Rectangle2D offFromBB, int ignoreFirst) {
    double excess = 0;
    for (int i=0; i<rects.length; i++) {
      if (i != ignoreFirst) {
        // Areas are summed, so a rectangle overlapping two others counts both intersections.
        excess += RectangleUtilities.getIntersectionArea(rects[i], offFromBB);
      }
    }
    return excess;
  }

  /**
   * Places rectangles one at a time in order of decreasing area, lightly shuffled. The first goes
   * at the origin and each later one is dropped in from a circle outside everything placed so far.
   */
  private void layoutInitially() {
    // All rectangles start at (0,0) from makeRectangles; this moves them far away so the ones not
    // yet placed do not block the ones being dropped near the origin.
    for (int i=0; i<rectangles.length; i++) {
      if (rectangles[i] != null) {
        rectangles[i] = RectangleUtilities.translate(rectangles[i], 1e5, 1e4);
      }
    }
    IntList order = IntList.makeIndexing(rectangles.length);
    order.sort(new Comparator<Integer>() {
      public int compare(Integer indx1, Integer indx2) {
        Rectangle2D r1 = rectangles[indx1];
        Rectangle2D r2 = rectangles[indx2];
        if (r1 == null) {
          return r2 == null ? 0 : 1;
        }
        if (r2 == null) return -1;
        return -Double.compare(r1.getWidth() * r1.getHeight(), r2.getWidth() * r2.getHeight());
      }
    });
    
    // For more than 8 entries, each position from the second-to-last down to 2 has a 50% chance of
    // swapping with one up to min(size/2, i) - 1 places earlier. Index 0, the largest, and the
    // last index never move. With 20 entries and i = 15, the partner is index 6 to 15.
    if (order.size() > 8) {
      for (int i = order.size()-2; i>1; i--) {
        if (this.random.nextDouble() > 0.5) {
          continue;
        }
        int offset = Math.min(order.size()/2, i);
        order.swap(i, i - this.random.nextInt(offset));
      }
    }
    
    // The null ranges mark that nothing has been placed yet, which is what the first-rectangle
    // branch tests.
    this.ranges = new Range[2];
    for (Integer indx : order) {
      Rectangle2D r = rectangles[indx];
      if (r == null) continue;
      if (this.ranges[0] == null) {
        rectangles[indx] = new Rectangle2D.Double(-r.getWidth()/2, -r.getHeight()/2, r.getWidth(), r.getHeight());
        this.ranges[0] = Range.EMPTY;
        this.ranges[1] = Range.EMPTY;        
      } else {
        // The farthest corner of the padded box plus the rectangle's diagonal gives a start circle
        // from which the new rectangle cannot touch anything placed.
        double maxdist = Math.max(Math.max(CENTER.distance(this.ranges[0].getMin(), this.ranges[1].getMin()),
            CENTER.distance(this.ranges[0].getMin(), this.ranges[1].getMax())),
            Math.max(CENTER.distance(this.ranges[0].getMax(), this.ranges[1].getMin()),
                CENTER.distance(this.ranges[0].getMax(), this.ranges[1].getMax())));
            
        maxdist = maxdist + Math.sqrt(r.getWidth()*r.getWidth() + r.getHeight() * r.getHeight());
        dropFromOutside(indx, maxdist);
        Log.finest("Placed " + words[indx] + " at" + rectangles[indx]);
      }
      Rectangle2D placed = rectangles[indx];
      // Pads the box by the rectangle's own width and height on each side, so later drops start
      // well clear of it.
      this.ranges[0] = this.ranges[0].union(placed.getMinX() - r.getWidth());
      this.ranges[0] = this.ranges[0].union(placed.getMaxX() + r.getWidth());
      this.ranges[1] = this.ranges[1].union(placed.getMinY() - r.getHeight());
      this.ranges[1] = this.ranges[1].union(placed.getMaxY() + r.getHeight());
    }    
  }

  /**
   * Tries 16 evenly spaced angles from a random start. Each free candidate slides toward the
   * origin, and the closest result is kept.
   */
  private void dropFromOutside(int indx, double startdist) {
    if (rectangles[indx] == null) return;
    int n = 16; 
    double dist = startdist;
    double ang = this.random.nextDouble()*2*Math.PI;
    Rectangle2D placed = null;
    double w = rectangles[indx].getWidth();
    double h = rectangles[indx].getHeight();
    for (int j=0; j<n; j++) {
      double a = ang+2*Math.PI*j/n;
      double x = dist * Math.cos(a);
      double y = dist * Math.sin(a);
      rectangles[indx] = new Rectangle2D.Double(x - w/2, y - h/2, w, h);            
      if (!anyOverlap(rectangles[indx], rectangles, indx)) {
        moveTowards(indx, CENTER);
        double d = CENTER.distance(rectangles[indx].getCenterX(), rectangles[indx].getCenterY());
        // dist shrinks to each better result, so later angles start on a smaller circle. A
        // candidate that cannot step inward at all ends at dist and is not kept.
        if (d < dist) {
          dist = d;
          placed = rectangles[indx];
        }
      }        
    } 
    // Stays null if no angle gave a free spot that could move inward.
    rectangles[indx] = placed;
  }

  /**
   * The two added dimensions are the x and y layout coordinates.
   */
  public int getAddedDimensionCount() {
    return 2;
  }

  /**
   * Gives each word an area proportional to its size and the shape of its text bounds. Even
   * indices are laid horizontally and odd indices vertically.
   */
  private void makeRectangles() {
    this.rectangles = new Rectangle2D[this.words.length];
    double totalsize = new BasicStats(this.sizes, null).getSum(0);
    // Scales areas to sum to one fifth of the unit area; sizes 2, 3 and 5 give a factor of 0.02
    // and areas 0.04, 0.06 and 0.1.
    double densityFactor = 1/totalsize/5;
    for (int i=0; i<rectangles.length; i++) {        
      double aspect = getWordAspect(words[i]);
      double area = this.sizes[i];
      area *= densityFactor;
      
      // The negated test also skips NaN areas, leaving those rectangles null.
      if (!(area > 0)) {
        Log.warning("Size of " + words[i] + " was " + sizes[i]);
        continue;
      }
      // With text height/width 0.25 and area 0.04, w1 is 0.1 and w2 is 0.4, and their product is
      // the area.
      double w1 = Math.sqrt(area * aspect);
      double w2 = Math.sqrt(area / aspect);
      
      // Even words get width w2 and height w1, which keeps the text's flat shape; odd words get
      // the transposed shape.
      if (i%2 == 0) { 
        rectangles[i] = new Rectangle2D.Double(0, 0, w2, w1);
      } else {
        rectangles[i] = new Rectangle2D.Double(0, 0, w1, w2);
      }
    
    }
  }

  /**
   * Returns height over width of the text in the chosen font; a null or empty word gives NaN.
   */
  private double getWordAspect(String s) {
    if (s==null || s.length() == 0) {
      return Double.NaN;
    }
    Rectangle2D bounds = getStringBounds(s);
    double aspect = bounds.getHeight()/bounds.getWidth();
    return aspect;
  }

  private Rectangle2D getStringBounds(String s) {
    return new TextLayout(s,font,frc).getBounds();    
  }
  



  private double[] sizes;



  private String[] words;


public boolean allowsCategoricalOutput() {
    return false;
  }

  /**
   * Builds five points per row, walking the corners min/min, max/min, max/max, min/max and back to
   * min/min to close the polygon. Rows without a stored rectangle keep NaN coordinates.
   */
  @Override
  public SubGraph compute(DataSubset data, Scale[] scales, Double eqParams) throws VisualizationException {
    TableRows rows = data.getRows();
    double[][] addedData = data.getData();
    int N = rows.getLength();
    // Dimensions 0 and 1 are overwritten with coordinates, and any dimensions from index 2 on are
    // copied unchanged onto all five points.
    int n = Math.max(2, data.getDimensionCount());
    double[][] res = new double[n][5*N];
    Arrays.fill(res[0], Double.NaN);
    Arrays.fill(res[1], Double.NaN);
    // All five points of a polygon share the same table rows as the source row.
    int[][] rRows = new int[5*N][];
    for (int i=0; i<N; i++) {
      int[] r = rows.getTableRows(i);
      Arrays.fill(rRows, 5*i, 5*i+5, r);
      // The lookup works only when the row lists match those seen during initialize.
      Rectangle2D rect = this.store.get(new IntList(r));
      if (rect != null) {
        res[0][5*i] = rect.getMinX();
        res[1][5*i] = rect.getMinY();
        res[0][5*i+1] = rect.getMaxX();
        res[1][5*i+1] = rect.getMinY();
        res[0][5*i+2] = rect.getMaxX();
        res[1][5*i+2] = rect.getMaxY();
        res[0][5*i+3] = rect.getMinX();
        res[1][5*i+3] = rect.getMaxY();
        res[0][5*i+4] = rect.getMinX();
        res[1][5*i+4] = rect.getMinY();
      }
      for (int d=2; d<n; d++) {
        double y = addedData[d][i];
        res[d][5*i] = y;
        res[d][5*i+1] = y;
        res[d][5*i+2] = y;
        res[d][5*i+3] = y;
        res[d][5*i+4] = y;
      }
    }
    
    return new PolygonSubGraph(res, null, data.getRows().make(rRows), N);
  }

}
