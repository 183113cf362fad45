package com.qualara.vis.view.primitives;

import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds filled areas from interleaved point pairs: odd rows form the upper edge and even rows the
 * lower edge at a shared x.
 */
class AreaMaker {	
	private boolean allowNegativeIntervals;
	private LineMaker lineMaker;
	private boolean closed;
	
	/**
	 * Generate Boundarys relative to a set of point arrays.
	 * @param allowNegativeIntervals whether negative (-ve) intervals will appear on this collection of areas.
	 * @param repType line's representation type, passed to LineMaker.
	 * @param includeBreaks passed to LineMaker.
	 * @param closed true if area is closed (eg. polygon).
	 */
	public AreaMaker(boolean allowNegativeIntervals, BreakRepresentationType repType, boolean includeBreaks, boolean closed) {
		this.closed = closed;
		lineMaker = new LineMaker(repType, includeBreaks, closed);
		this.allowNegativeIntervals = allowNegativeIntervals;
	}
	
	public Boundary makeBoundaries(PointArray arr) {
		// Input that is not paired rows with non-decreasing x yields an empty Boundary.
		if (!validityCheck(arr)) return new Boundary();
		
		PointArray upper = eliminateTies(arr.getOdd(), true);
		PointArray lower = eliminateTies(arr.getEven(), false);
		
		Boundary upperBoundary = lineMaker.makeBoundary(upper);
		Boundary lowerBoundary = lineMaker.makeBoundary(lower);
		
		Boundary upperSurface = new Boundary();
		Boundary lowerSurface = new Boundary();
		
		// Points are keyed while ignoring y, so each x appears once whatever its y values.
		Set points = new TreeSet(Boundary.IgnoreYComparator);
		points.addAll(upperBoundary.getRowList());
		points.addAll(lowerBoundary.getRowList());
		
		List yLess = new LinkedList();
		
		// Where the edges cross, those x locations are added so the area can be split where lower
		// goes above upper.
		if (!allowNegativeIntervals) {
			yLess = lowerBoundary.getIntersectionXs(upperBoundary);

			points.addAll(yLess);
		}
		
		// For each x location, pair the upper and lower y values.
		
		Iterator iter = points.iterator();
		while(iter.hasNext()){
			float[] portion = (float[]) iter.next();
			Range upperRange = upperBoundary.getY(portion);
			Range lowerRange = lowerBoundary.getY(portion);
		
			float upper1Y = (float) upperRange.getMin();
			float lower1Y = (float) lowerRange.getMax();
			float upper2Y = (float) upperRange.getMax();
			float lower2Y = (float) lowerRange.getMin();
			
			processPoint(upper1Y, lower1Y, portion, yLess, upperSurface, lowerSurface);
			// A vertical jump at one x gives two y values; the second pair is processed as well.
			if((upper1Y != upper2Y) || (lower2Y != lower1Y))
				processPoint(upper2Y, lower2Y, portion, yLess, upperSurface, lowerSurface);
		}
		
		upperSurface.endSegment();
		lowerSurface.endSegment();
		
		// Join matching upper and lower segments into areas.
		Boundary results = new Boundary();
		
		Iterator upperIter = upperSurface.iterator();
		Iterator lowerIter = lowerSurface.iterator();
		
		List upperList = getNextSegment(upperIter);
		List lowerList = getNextSegment(lowerIter);
		
		int currentRow;
		// Upper and lower segments are paired in order; any left over on either side are dropped.
		while ((upperList.size() > 0) && (lowerList.size() > 0)) {
		
			currentRow = 0;
			
            // We construct a PointArray for the enclosed area.
            PointArray pa;
			// Closed areas need two extra rows, the repeated start and then the upper end; open
			// areas need only the repeated start.
			if(closed)
				pa = new PointArray(arr.dimensionCount(), 
										upperList.size() + 2 + lowerList.size());
			else
				pa = new PointArray(arr.dimensionCount(), 
										upperList.size() + 1 + lowerList.size());
            
			// The area runs along the upper segment first.
			
			Iterator iter2 = upperList.iterator();
			float[] firstOne = (float[]) iter2.next();
			pa.setRow(currentRow++, firstOne);
			float[] lastPoint = firstOne;
			while (iter2.hasNext()) {
				lastPoint = (float[]) iter2.next();
				pa.setRow(currentRow++, lastPoint);
			}
			
			// Then it runs back along the lower segment in reverse order.
			Collections.reverse(lowerList);
			
			iter2 = lowerList.iterator();
			while (iter2.hasNext())
				pa.setRow(currentRow++, (float[]) iter2.next());
			
			// We close off the area with the first point of the upper segment.
			pa.setRow(currentRow++, firstOne);
			
			if(closed)
				pa.setRow(currentRow++, lastPoint);
			
			// We advance to the next pair of segments.
			upperList = getNextSegment(upperIter);
			lowerList = getNextSegment(lowerIter);
			
			results.add(pa);
		}
		
		return results;
			
	}
	
	/**
	 * Rows sharing every coordinate except y are merged into two rows holding their first and last
	 * y, the last taken only when startUpper is set. Input with no ties comes back unchanged.
	 */
	private PointArray eliminateTies(PointArray arr, boolean startUpper) {
		
		float[] currentRow;
		float[] oldRow;
		
		if (arr.length() == 0) return arr;

		int row = 1;
		oldRow = arr.getRow(0);
		for (int i = 1; i < arr.length(); i++) {
			currentRow = arr.getRow(i);
			if (different(oldRow, currentRow)) {
				oldRow = currentRow;
				row++;
			}
		}
		
		if (row == arr.length())
			return arr;
		
		// Two rows for each distinct run; the array is indexed by dimension, then row.
		float[][] array = new float[arr.dimensionCount()][row * 2];

		row = 0;
		oldRow = arr.getRow(0);
		

		for (int i = 0; i < array.length; i++) {
			array[i][row] = (float) (oldRow[i]);
			array[i][row+1] = (float) (oldRow[i]);
		}

		float upper = (float) (oldRow[1]);
		float lower = (float) (oldRow[1]);
		
		for (int i = 1; i < arr.length(); i++) {
			currentRow = arr.getRow(i);
			if (different(oldRow, currentRow)) {
				for (int j = 0; j < array.length; j++) {
					array[j][row] = (float) (oldRow[j]);
					array[j][row+1] = (float) (oldRow[j]);
				}
				array[1][row] = (float) (upper);
				array[1][row+1] = (float) (lower);
				
				oldRow = currentRow;
				upper = (float) (oldRow[1]);
				lower = (float) (oldRow[1]);
				row += 2;
			}
			// NaN y values are skipped so a gap does not replace the recorded end value.
			if (startUpper && !Double.isNaN((float) (currentRow[1])))
				lower = (float) (currentRow[1]);
		}
		
		for (int j = 0; j < array.length; j++) {
			array[j][row] = (float) (oldRow[j]);
			array[j][row+1] = (float) (oldRow[j]);
		}
		array[1][row] = (float) (upper);
		array[1][row+1] = (float) (lower);
		
		return new PointArray(array);
	}
	
	// Rows differ if any element other than y differs.
	private boolean different(float[] row1, float[] row2) {
		boolean result = false;
		
		for (int i = 0; i < row1.length; i++)
			if ((i != 1) && (row1[i] != row2[i]))
				return(true);
		return(result);
	}	

	
	private void processPoint(float firstY, float secondY, float[] portion, List yLess,
							Boundary upperSurface, Boundary lowerSurface) {

		// At a crossing x both surfaces take the lower y, so the area shrinks to a point there.
		if (yLess.contains(portion)) firstY = secondY;
		
		boolean nanSafe = validSegment(firstY, secondY);
		boolean signSafe = allowForSign(firstY, secondY);
		// A NaN or, when negatives are not allowed, lower above upper ends both segments, breaking
		// the area there.
		if (nanSafe && signSafe) {
			upperSurface.addToSegment(replaceY(portion, firstY));
			lowerSurface.addToSegment(replaceY(portion, secondY));
		} else {
			upperSurface.endSegment();
			lowerSurface.endSegment();
		}
	}
	
	private float[] replaceY(float[] row, float y) {
		float[] result = (float[])row.clone();
		result[1] = y;
		return result;
	}
	
	private boolean validityCheck(PointArray array){
		// Basic count check
		if( (array.length())%2 != 0 )
			return false;
		
		Comparator pc = new PointArray.PointComparator(array, false);
		
		Integer currentPoint;
		Integer lastPoint;
		
		// Rows are read in pairs (i, i+1); x must match within a pair and not decrease between
		// pairs.
		for(int i=0; i<array.length(); i+=2 ) {
			currentPoint = new Integer(i);
			lastPoint = new Integer(i+1);
			
			// Each pair of points must have a common x-location.
			if ( pc.compare(currentPoint, lastPoint) != 0)
				return false;
			// Now we ensure that any adjacent pair of points has increasing x-locations.
			if( i>0 ){
				lastPoint = new Integer(i-2);
				if( pc.compare(lastPoint, currentPoint) > 0)
					return false;
			}
				
		}
		return true;
	}

	private boolean validSegment(float left, float right) {
		return(!Float.isNaN(left) && !Float.isNaN(right));
	}

	private boolean allowForSign(float left, float right) {
		return(allowNegativeIntervals || SMath.greaterThanEqual(left, right));
	}
	
	private List<float[]> getNextSegment(Iterator iter){
		
		// Get the next segment in the Boundary
		List segment = new LinkedList();
		
		if(!iter.hasNext())
			return segment;
		
		PointArray pa;
		pa = (PointArray) iter.next();
		
		segment.add(pa.getRow(0));
		for (int i = 1; i < pa.length(); i++) {
			segment.add(pa.getRow(i));
		}
		
		return segment;
	}
	
}
