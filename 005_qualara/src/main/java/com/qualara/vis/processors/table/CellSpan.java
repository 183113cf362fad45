package com.qualara.vis.processors.table;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * the row and column spans used internally by GraphTableProcessor
 */
class CellSpan implements Comparable
{

  /**
   * works in conjunction with isSimilar...
   * rows and columns whose starts or ends are within EPSILON of a similar span
   * will be treated the same as the similar span
   * @see #trimOverlappingSpans
   */
  private static float EPSILON = 3.0f;
  
  float start, end;


  /**
   * sorts the list and removes overlaps between neighbouring spans.
   * a span that only partly overlaps its predecessor gets its start moved to the
   * predecessor's end. a span lying entirely within its predecessor is either
   * removed, or, if splitContained is set, split off from the predecessor and
   * removed only when both end up with similar ends.
   * @param span a list of (abutting and/or overlapping) row/column spans.
   * @param splitContained whether spans lying inside their predecessor are split off instead of removed
   */
  static void trimOverlappingSpans(List<CellSpan> span, boolean splitContained)
  {
    // A null or single-element list has no neighbours to trim and is left unsorted.
    if ((span == null) || (span.size() < 2)) {
      return;
    }
    // Sorting first makes each span's only possible overlap be with the span before it, so one
    // forward pass is enough.
    Collections.sort(span);

    int index = 0;
    int size = span.size();
    CellSpan span1 = span.get(index);
    CellSpan span2;

    while (++index < size) {
      span2 = span.get(index);
      // Spans that merely abut (end equal to next start) are not treated as overlapping.
      if (span1.end > span2.start) {
        if (span2.end > span1.end) {
          // Partial overlap, e.g. [0,10] and [8,15], becomes [0,10] and [10,15].
          span2.start = span1.end;
        } else { //span2 lies entirely within span1
          if (splitContained) {
            span1.trimSelfAndUpperNeighbor(span2);
            if (span1.isSimilarEnd(span2.end)) {
              // The post-decrement keeps index on the same slot, so the element shifted into it is
              // examined next; size shrinks to match.
              span.remove(index--);
              size--;
            }
          } else {
            span.remove(index--);
            size--;
            continue;
          }
        }
      }
      // The span now at index becomes span1: span2, or after a removal the surviving span1; a span
      // removed without splitting skips this, so span1 stays.
      span1 = span.get(index);
    }
  }
  
  /**
   * splits this span and a span lying inside it: this span keeps the part up to
   * the smaller end, span2 continues from there up to the larger end.
   * @param span2 the span lying completely inside this span.
   */
  private void trimSelfAndUpperNeighbor(CellSpan span2)
  {
    float save = this.end;

    //since span2 lies within us, we will extend ourself backwards
    //if span2's start is less than ours.
    this.start = Math.min(this.start,span2.start);
    // Example: this [0,20] with span2 [5,12] becomes [0,12] and span2 becomes [12,20].
    this.end = Math.min(this.end,span2.end);
    span2.start = this.end;
    span2.end = Math.max(save,span2.end);
  }
  
  CellSpan()
  {
    this(0.0,0.0);
  }
  
  CellSpan(final double startValue, final double endValue) 
  {
	// Starts within 0.1 of zero are snapped to exactly zero, so tiny negative or positive rounding
	// at the origin does not create a separate span.
	if (Math.abs(startValue) < 0.1) {
		start = 0.0f;  
	} else {
		start = (float) startValue;
	}
    end = (float) endValue;
  }

  private CellSpan(final Rectangle2D rect, final boolean horizontal)
  {
    // Rows take the vertical extent of the rectangle, columns the horizontal one.
    if (horizontal) { //row info
	  start = (float) rect.getY();
      end = (float) (rect.getMaxY());
    } else { //column info:
      start = (float) rect.getX();
      end = (float) (rect.getMaxX());
    }
  }

  float getSpan()
  {
    return end - start;
  }

  /**
   * returns true if this span and the incoming span overlap
   * 
   * @param spanB the span to compare to
   * @return whether or not this span intersects
   */
  public boolean intersects(final CellSpan spanB)
  {
    if (spanB == null) {
      return false;
    }

    final float minEnd, maxStart;

    // Whichever span starts first supplies the end that must pass the other's start; touching
    // spans (end equal to start) do not intersect.
    if (start <= spanB.start) {
      minEnd = end;
      maxStart = spanB.start;
    } else {
      minEnd = spanB.end;
      maxStart = start;      
    }
    return (minEnd > maxStart);    
  }
  
  /**
   * Used to sort row heights, column widths, or TGCs for rows, columns, or table items
   * 
   * @param other the object to compare to
   * @return the ordering by start, or by end if the starts are close
   */
  public int compareTo(final Object other)
  {
    if (other instanceof CellSpan) {
      final float compFactor = start - ((CellSpan) other).start;
      // Starts less than one unit apart count as equal and the ends decide; the difference is
      // rounded up, so e.g. 0.4 gives 1 and -0.4 gives 0, and such pairs compare as equal.
      if ( Math.abs(compFactor) < (1.0)) {
        //if the starts are similar, the ends are likely to be more appropriate. 
        return (int) Math.ceil(end - (((CellSpan) other).end));
      } else {
        return (int) Math.ceil(compFactor);
      }
    }
    // Any non-CellSpan sorts before this span.
    return -1;
  }

  /**
   * finds the index this span would take among the given spans if it fits
   * into a gap between them.
   * @param spans the spans to place this span among
   * @return the index, or null if this span does not fit into a gap
   */
  public Integer getIndexIfMissing(final List<CellSpan> spans) 
  {
	  // An empty list always accepts the span at index 0.
	  if (spans.isEmpty()) {
	        return new Integer(0);
	      }

	      // get appropriate index by sorting this span in among the others
	      final List<CellSpan> span = new ArrayList<CellSpan>(spans);
	      // The span is sorted into a copy so the caller's list is untouched; it is found again by
	      // identity.
	      span.add(this);
	      Collections.sort(span);
	      final int size = span.size();
	      for (int i = 0; i < size; i++) {
	        if (this == span.get(i)) { //find the cellSpan we're looking for...
	          if (i == 0) {
	            // First place: fits only if its end, less EPSILON, lies before the next span's
	            // start, e.g. end 12 with next start 10 still fits since 9 < 10.
	            return ((end - EPSILON) < span.get(1).start) ? new Integer(0) : null;
	          }
	          if (i == size - 1) {
	            // check against the previous one; the last position is the caller's list size
	            return (span.get(i - 1).end - EPSILON < start) ? new Integer(size - 1) : null;
	          }
	          final CellSpan previous = span.get(i - 1);
	          //if the starts are similar, they should have a similar CTG
	          if (isSimilarStart(previous.start)) {
	            // A start within EPSILON of the previous span's start means this is the same row
	            // or column, not a missing one.
	            return null;
	          }
	          // In the middle it must clear both neighbours by the EPSILON tolerance.
	          return ((start + EPSILON > previous.end) && (end - EPSILON < span.get(i + 1).start))
	              ? new Integer(i) : null;
	        }
	      }
	      return null;
  }

  protected boolean isSimilarStart(final CellSpan other)
  {
    return isSimilarStart(other.start);
  }

  protected boolean isSimilarStart(final float otherStart)
  {
	return Math.abs(otherStart - start) < EPSILON;
  }

  protected boolean isSimilarEnd(final float otherEnd)
  {
	return Math.abs(otherEnd - end) < EPSILON;
  }

  /**
   * true if both the start and the end of the other span are within EPSILON of this span's
   */
  public boolean isSimilar(final CellSpan other)
  {
	return (other != null && 
	  isSimilarStart(other.start) && isSimilarEnd(other.end));
  }
  
  public boolean isTiny()
  {
	// Absolute value, so a reversed span whose end lies before its start also counts by its
	// length.
	return (Math.abs(getSpan()) < EPSILON);
  }

  /**
   * sorts the spans; any later span starting at or before the furthest end of the spans
   * before it gets its start moved just past that end.
   * @param spans List of Row Heights or Column Widths.
   * @see #getCellSpan
   */
  static void adjustSpans(final List<CellSpan> spans)
  {
    final int size = spans.size();
    if (size < 2) {
      return;
    }

    Collections.sort(spans);

    int index = 0;
    CellSpan span1 = spans.get(index);
    CellSpan span2;

    while (++index < size) {
      span2 = spans.get(index);

      // Each span is compared with the furthest-ending span before it; e.g. an end of 10 moves a
      // span starting at 10 to 10.1.
      if (span1.end >= span2.start) {
        //adjust potential rounding errors...
        span2.start = span1.end + 0.1f;
      }
      if (span2.end > span1.end) {
        span1 = span2;
      }
    }
  }

  /**
   * searches List of row heights or column widths to see if any of the start or
   * end points of the provided endpoints is similar (within EPSILON); if so,
   * the start or end is replaced by that of the similar span. 
   * otherwise they are used as provided.
   */
  static CellSpan getCellSpan(final List<CellSpan> spans, float start, float end)
  {
	  boolean foundStart = false;
	  boolean foundEnd = false;
	// The first similar start and the first similar end found are used; once both are found the
	// search stops.
	if (spans != null && !spans.isEmpty()) {
      for (CellSpan span : spans) {
        if (span.isSimilarStart(start)) {
          start = span.start;
          foundStart = true;
          if (foundEnd) {
            break;
          }
        }
        if (span.isSimilarEnd(end)) {
          end = span.end;
          foundEnd = true;
          if (foundStart) {
        	// we have found the area, we can stop 
            break;
          }
        }

      }
    }
    // With no match the given values are kept, and a start within 0.1 of zero still snaps to zero.
    return new CellSpan(start, end);
  }

  /**
   * adds the spans of the given rectangles that are not covered by the known spans
   * 
   * @param horizontal true for rows (Y axis), false for columns (X axis)
   * @return whether or not the incoming list was modified
   */
  static boolean addUncoveredSpans(List<CellSpan> spans, List<Rectangle2D> tgcs, boolean horizontal)
  {
    List<CellSpan> otherSpans = findUncoveredSpans(spans, tgcs, horizontal); 
    if (otherSpans == null) {
      return false;
    }

    // The list is resorted after adding so it stays ordered by start for later passes.
    spans.addAll(otherSpans);
    Collections.sort(spans);
    return true;
  }
  
  /**
   * creates and returns a new list of the spans of the given rectangles
   * which are not covered by the known spans
   * 
   * @param spans list of rows or columns
   * @param tgcs full list of items' spans
   * @param horizontal is this for rows or columns? 
   * @return new list of uncovered spans, or null if there are none
   */
  static List<CellSpan> findUncoveredSpans(final List<CellSpan> spans,
                                   List<Rectangle2D> tgcs, final boolean horizontal)
  {
    final List<CellSpan> newSpans = new ArrayList<CellSpan>();
    //convert to CellSpans, sort
    CellSpan[] allSpans = new CellSpan[tgcs.size()];
    for (int i = 0; i < allSpans.length; ++i) {
      allSpans[i] = new CellSpan(tgcs.get(i), horizontal);
    }
    // Both lists must be sorted by start for the single merge-style pass below; spans are assumed
    // sorted by the caller.
    Arrays.sort(allSpans);
    

    final int size = spans.size();
    int index = 0;
    int spanIndex = 0;
    CellSpan knownSpan, span;
    // spans must not be empty, as its first element is read unconditionally.
    knownSpan = spans.get(index);

    while(spanIndex < allSpans.length) { //iterate over all item spans
      span = allSpans[spanIndex];
      final boolean intersecting = knownSpan.intersects(span);
      
      if (index == size) { // past the last known span; now only finding uncoveredSpans
    	  newSpans.add(span);
      } else if (!intersecting){ //this span is not corresponding to knownSpan
        // The known span lies entirely before the item, so advancing it may reach a covering span;
        // the same item is retried without advancing spanIndex.
        if (knownSpan.start < span.start) {
          // move on to the next knownSpan and compare again
          if (++index < size) {
            knownSpan = spans.get(index);
          }
          continue; // and re-loop
        } else { // the span lies before the current knownSpan, so nothing covers it
          newSpans.add(span);
        }
      }
      spanIndex++;
    }

    // Null rather than an empty list signals that nothing was uncovered.
    return newSpans.isEmpty() ? null : newSpans;
  }



}
