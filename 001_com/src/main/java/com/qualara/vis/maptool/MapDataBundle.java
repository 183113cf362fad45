package com.qualara.vis.maptool;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * MapDataBundle class collects all the pertinent information from the map file 
 * that is necessary to perform various operations involving the actual map file.
 * 
 */
public class MapDataBundle {

	private int count;
	   
	Rectangle2D.Double bounds;

	private ArrayList<Integer> types = new ArrayList<Integer>();

	ArrayList<double[][]> coordinates;
		
	// The purpose of this ID is just an ID of an object, nothing more.  It should
	// be opaque to the mapping subsystem.
	ArrayList<Integer> featureIds = new ArrayList<Integer>();

	private boolean isCounted;

	private boolean americas;
	private boolean eurasia; 
	
	private int pointCount;
	private int lineCount;
	private int polygonCount;
	
	public static final int POINT_TYPE    = 0;
	public static final int LINE_TYPE     = 1;
	public static final int POLYGON_TYPE  = 2;
	public static final int NULL_FEATURE = -1;

	
	/**
	 * Creates a MapDataBundle Object
	 */
	public MapDataBundle() {
		this.coordinates = new ArrayList<double[][]>();
	}
	
	/**
	 * Add creates a coordinates entry.
	 * 
	 * Single point of insertion for a new map element object, which also
	 * keeps the per-type counts.
	 * 
	 * @param type the feature type.
	 * @param featureId the feature id.
	 * @param coords the coordinate array.
	 */
	protected void add(final int type, final int featureId, final double[][] coords) {
		// types, featureIds and coordinates are parallel lists; index i in each refers to the same
		// feature.
		this.types.add(new Integer(type));
		this.featureIds.add(new Integer(featureId));
		this.coordinates.add(coords);
		
		// Unknown types, such as NULL_FEATURE, are stored but not counted, so they do not affect
		// getMapLayerType.
		switch (type) {
		case POINT_TYPE:   pointCount++;   break;
		case LINE_TYPE:    lineCount++;    break;
		case POLYGON_TYPE: polygonCount++; break;
		}
	}
	
	/**
	 * Override of the Object class  to print SG Map Data.
	 * 
	 * @return String SG Map data.
	 */
	public String toString() {
	    StringBuilder stringb = new StringBuilder();
	    int length = coordinates.size();

	    for (int i = 0; i < length; i++) {
	        double[][] coordinate = coordinates.get(i);
	        Integer featureID = featureIds.get(i);
	        stringb.append(featureID.toString() + " " + Integer.toString(coordinate.length) + "\r\n");
	        // Each coords array is read as row 0 holding x values and row 1 holding y values; the
	        // count printed above is the number of rows, not points.
	        for (int j = 0; j < coordinate[0].length; j++) {
	            stringb.append(Double.toString(coordinate[0][j]) + "  " + Double.toString(coordinate[1][j]) + "\r\n");
	        }
	    }
	    return new String(stringb);
	}

	/**
	 * @return true if we believe if we can perform a longitude shift
	 */
	public boolean isSuitableForLongitudeShift() {
		// The americas and eurasia flags are only set while the bounds are computed, so that
		// computation must run first.
		if (!isCounted)
			this.getBounds();
		// False only when longitudes were seen in both ranges, for example -50 and 100.
		return !americas || !eurasia;
    }
	
	/**
	 * @return true if a longitude in the Americas range was found while
	 *         computing the bounds
	 */
	public boolean isAmericasLongitude() {
		return americas;
    }
	
	/**
	 * @return true if a longitude in the Eurasia range was found while
	 *         computing the bounds
	 */
	public boolean isEurasiaLongitude() {
		return eurasia;
    }
	
	public Rectangle2D.Double getBounds() {
		// Results are cached after the first pass; features added later do not change the bounds,
		// count or longitude flags.
		if (isCounted) {
			return this.bounds;
		}
		else if (coordinates != null && !coordinates.isEmpty()) {
			final int length = coordinates.size();  
		    double xmin = Double.MAX_VALUE;
		    double xmax = -Double.MAX_VALUE;
		    double ymin = Double.MAX_VALUE;
		    double ymax = -Double.MAX_VALUE;

		    for (int i = 0; i < length; i++) {
		        double[][] coordinate = coordinates.get(i);
		        // Null coordinate entries are skipped, but each non-null entry must have both an x
		        // and a y row.
		        if (coordinate == null)
		            continue;
		        
		        for (int j = 0; j < coordinate[0].length; j++) {
		            if (!Double.isNaN(coordinate[0][j])) {
		                xmin = Math.min(coordinate[0][j], xmin);
		                xmax = Math.max(coordinate[0][j], xmax);
		                // A value between -30 and -10, or outside -80 to 160, sets neither flag.
		                if (coordinate[0][j] > -80 && coordinate[0][j] < -30)
		                	americas = true;
		                else if (coordinate[0][j] > -10 && coordinate[0][j] < 160)
		                	eurasia = true;
		                // count adds one for each non-NaN x and one for each non-NaN y, so a
		                // complete point adds 2.
		                count++;
		            }
		            if (!Double.isNaN(coordinate[1][j])) {
		                ymin = Math.min(coordinate[1][j], ymin);
		                ymax = Math.max(coordinate[1][j], ymax);
		                count++;
		            }
		        }
		    }
		    isCounted = true;
		    // If every value was NaN, the minimums stay at MAX_VALUE and the width and height are
		    // negative.
		    bounds = new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);
		    return bounds;
		}
		else
			return null;
	}
	   
	public int getCount() {
	    // Returns 0 on an empty bundle, since getBounds then returns null without counting.
	    if (!isCounted)
	        getBounds();
	    return count;
	}

	
	public MapLayerType getMapLayerType() {
		// Only a layer holding a single feature type gets a layer type; mixed or empty bundles
		// return null.
		if (pointCount > 0 && lineCount == 0 && polygonCount == 0)
			return MapLayerType.POINT;
		else if (pointCount == 0 && lineCount > 0 && polygonCount == 0)
			return MapLayerType.LINE;
		else if (pointCount == 0 && lineCount == 0 && polygonCount > 0)
			return MapLayerType.AREA;
		else
			return null;
	}
	
	
	/**
     * @return Returns the coordinates.
     */
    public ArrayList<double[][]> getCoordinates() {
        return coordinates;
    }
    
    /**
     * @return Returns the featureIds.
     */
    public ArrayList<Integer> getFeatureIds() {
        return featureIds;
    }

}
