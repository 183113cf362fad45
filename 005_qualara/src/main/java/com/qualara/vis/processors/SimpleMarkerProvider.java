/*
 * Builds the pieces of a Google Maps page script for point and line markers. addPointMarker and
 * addLineMarker append overlay commands and add their coordinates to running sums, which
 * getCenterGPoint averages. Icon variable declarations are generated once for each distinct paint
 * and cached. The add methods also set the flags that getHeaderCode and getFunctions read, so
 * those getters must be called only after all markers are added. Line shapes are mapped back from
 * unit-scaled space to data coordinates before their path points are written out.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the Google Maps script for the point and line markers added to the map
 */

public class SimpleMarkerProvider implements MarkerProvider {
	/**
	 * Emitted by getFunctions only after a point with both a paint and a label was added.
	 */
	private static final String CREATE_MARKER_INFO_FTN = 	"    // Creates a marker with an info window \n" +
	"    function createMarkerInfo(lon, lat, icon, info) \n" +
	"    {    \n" + 	
	"       var marker = new GMarker(new GPoint(lon, lat), icon);\n" +
	"       // Show this marker's index in the info window when it is clicked\n" +
	"       var html = info; \n" +
	"       GEvent.addListener(marker, \"click\", function() \n" +
	"          {\n" +
	"             marker.openInfoWindowHtml(html);\n" +
	"          });\n" +
	"       return marker;\n" +
	"    }\n\n";
	/**
	 * Emitted by getFunctions only after a point with a label but no paint was added.
	 */
	private static final String CREATE_INFO_FTN = 	"    // Creates a marker with an info window \n" +
	"    function createInfo(lon, lat, info) \n" +
	"    {    \n" + 	
	"       var marker = new GMarker(new GPoint(lon, lat));\n" +
	"       // Show this marker's index in the info window when it is clicked\n" +
	"       var html = info; \n" +
	"       GEvent.addListener(marker, \"click\", function() \n" +
	"          {\n" +
	"             marker.openInfoWindowHtml(html);\n" +
	"          });\n" +
	"       return marker;\n" + 
	"    }\n\n";                 
	private static final String HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n"+
	"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n";
	
	/**
	 * Chosen by getHeaderCode, together with LINE_VML, once at least one line command was
	 * produced.
	 */
	static final String VML_HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n"+
	"<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\"><head>\n";

	private static final String CREATE_MARKER_INFO = "      map.addOverlay(createMarkerInfo(";
	private static final String CREATE_INFO = "      map.addOverlay(createInfo(";
	static final String ADD_OVERLAY = "      map.addOverlay(";
	private static final String GMARKER = "new GMarker(";
	
	
	
	static final String  LINE_VML = "<style type=\"text/css\">\n" + 
									"    v\\:* {\n" +
									"      behavior:url(#default#VML);\n" +
									"    }\n" +
									"    </style>";
	private static final String LINE = "new GPolyline(";


	/**
	 * Property suffixes that makeIconString appends after the icon variable name, each forming one
	 * script statement.
	 */
	private static final String GICON = " = new GIcon();\n";
	private static final String IMAGE = ".image = \"";
	private static final String SHADOW =	".shadow = \"http://www.google.com/mapfiles/shadow50.png\";\n";
	private static final String SIZE =	".iconSize = new GSize(20, 34);\n";
	private static final String ANCHOR =	".iconAnchor = new GPoint(9, 30);\n\n";
	private static final String SHADOW_SIZE =		".shadowSize = new GSize(37, 34);\n";
	private static final String INFO_ANCHOR = 		".infoWindowAnchor = new GPoint(5, 1);\n";

	/**
	 * Appended to the colour name to form both the icon variable and its image file name; for
	 * example, a name N gives variable NMarker and image markerPath + NMarker.png.
	 */
	private String MARKER = "Marker";
	private List functions;
	/**
	 * Holds one declaration block for each distinct paint seen, in the order the paints were first
	 * used.
	 */
	List markerVars;
	private List pointCommands;
	private List lineCommands;
	/**
	 * Maps each Paint to its icon variable name, using the Paint's equals and hashCode.
	 */
	private Map markerMap;
	private String markerPath;
	/**
	 * Only a command equal to the immediately preceding one is dropped, so non-adjacent duplicates
	 * are still added.
	 */
	private String lastCommand;
	/**
	 * sumX, sumY and coordCount gather point coordinates and line path coordinates for
	 * getCenterGPoint.
	 */
	private double sumX;
	private double sumY;
	private int coordCount;
	private boolean isCustomMarkerInfo;
	private boolean isMarkerInfo;
	private boolean isLinePresent;
	/**
	 * Reused buffer for PathIterator.currentSegment; six doubles hold the points of any segment
	 * type.
	 */
	private double coords[] = new double[6]; // temp array for retrieving points

	
	public SimpleMarkerProvider(){
		markerMap = new HashMap();
		markerVars = new ArrayList();
		pointCommands = new ArrayList();
		lineCommands = new ArrayList();
	
		functions = new ArrayList();
		
		// With the empty default, the image URL is just the icon name plus .png.
		markerPath = "";
	}
	
	private String getIconString(Paint paint){
		
		// On a cache miss, makeIconString also adds the declaration block to markerVars, so each
		// paint is declared once.
		String key = (String)markerMap.get(paint);
		if (key == null){
			key = makeIconString(paint);
			markerMap.put(paint, key);
		}
		return key;
	}
	
	private String makeIconString(Paint paint){
		NamedColor c = new NamedColor(NamedColor.getMainColor(paint));
		String iconName = c.getName() + MARKER;
		String iconTabs = "        ";
		
		//write the icon string values only the first time
		StringBuffer sb = new StringBuffer(400);
		
		sb.append("      var ");
		sb.append(iconName);
		sb.append(GICON);
		
		sb.append(iconTabs);
		sb.append(iconName);
		sb.append(IMAGE);
		sb.append(markerPath);
		sb.append(iconName);
		sb.append(".png\"; \n"); 
		
		// append the 'shadow = name' declaration
		sb.append(iconTabs);
		sb.append(iconName);
		sb.append(SHADOW);
		
		//append the 'size' declaration
		sb.append(iconTabs);
		sb.append(iconName);
		sb.append(SIZE);
		
		//append the 'shadow size' declaration
		sb.append(iconTabs);
		sb.append(iconName);
		sb.append(SHADOW_SIZE);
		
		// append the 'anchor' declaration
		sb.append(iconTabs);
		sb.append(iconName);
		sb.append(ANCHOR);
				
		// append the 'info window anchor' declaration
		sb.append(iconTabs);
		sb.append(iconName);
		sb.append(INFO_ANCHOR);
		
		markerVars.add(sb.toString());
		
		return iconName;
	}
	
	public void setMarkerPath(String markerPath){
		this.markerPath = markerPath;
	}
	
	public void addPointMarker(com.qualara.vis.ItemInfo info, Paint fillPaint, String label){
		Object[] coords = (Object[]) info.get(ItemInfo.COORDINATES_KEY);
		String command = null;
		// defineCase packs paint as 1 and label as 2, and adds 4 for null coordinates, so results
		// 4 to 7 take the default branch and add nothing.
		switch (defineCase(fillPaint, label, coords)){ 
		       				
			case 0:  // no paint, no label
				command = ADD_OVERLAY + GMARKER + makeGPoint((Double)coords[0], (Double)coords[1]) + "));\n";
				break;
			case 1:     	// paint found, no label
				command = ADD_OVERLAY + GMARKER + makeGPoint((Double)coords[0], (Double)coords[1]) + 
						", " + getIconString(fillPaint) + "));\n";
				break;
			case 2:  // no paint, label found
				isMarkerInfo = true;
				// Cases 2 and 3 insert the coordinates through the objects' toString, while cases
				// 0 and 1 format them through makeGPoint.
				command = CREATE_INFO + coords[0] + ", " + coords[1] + ", " + cleanLabel(label) + " ));\n";
				break;
			case 3:  // paint found, label found
				isCustomMarkerInfo = true;
				command = CREATE_MARKER_INFO + coords[0] + ", " + coords[1] + ", " + getIconString(fillPaint) + 
					", " + cleanLabel(label) + " ));\n";
				break;	
			default:
				return;
		}
		
		// add marker if different from last one
		if (!command.equals(lastCommand)){
			pointCommands.add(command);
			// update the coordinate averages
			sumX += (Double)coords[0];  // add x
			sumY += (Double)coords[1];  // add y
			coordCount++;
			
			lastCommand = command; 
		}
	}
	
	private int defineCase(Paint fillPaint, String label, Object[] coords){
		// For example, a paint, no label and non-null coordinates give 1 + 0 + 0 = 1.
		return (fillPaint == null? 0 : 1) + (label == null? 0 : 2) + (coords == null? 4 : 0);
	}	

	private String cleanLabel(String label){
		// Newlines become spaces, then HTML escaping, then script quoting; for example, a<b
		// becomes a&lt;b and is returned as 'a&lt;b'.
		return addQuotes(escapeHtml(label.replaceAll("\n", " ")));
	}
	
	private String escapeHtml(String text){
		// Sixteen extra characters leave room for a few entity expansions before the buffer must
		// grow.
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++){
			char ch = text.charAt(i);
			switch (ch){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private String addQuotes(String text){
		// escape backslashes and line breaks so the label cannot break out of the script string
		String escaped = text.replace("\\", "\\\\")
				.replace("\r", "\\r")
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029")
				.replace("<", "\\x3c");
		// Single quotes are used unless the text contains one. After escapeHtml it never does,
		// since ' becomes &#39;, so the double-quote branch applies only if escaping changes.
		if (escaped.indexOf("'") == -1){
			return "'" + escaped + "'";
		}else{
			return "\"" + escaped.replace("\"", "\\\"") + "\"";
		}
		
	}
	
	public String getCenterGPoint(){
		// The count falls back to one to avoid dividing by zero, so with no coordinates the centre
		// is new GPoint(0.0, 0.0).
		int count = coordCount > 0? coordCount : 1;
		return "new GPoint(" + sumX/count + ", " + sumY/count + ")";   
	}
	
	public void addLineMarker(com.qualara.vis.ItemInfo info, Paint strokePaint, BasicStroke stroke){
		
		
		Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
		Object[][] vals = (Object[][]) info.get(ItemInfo.SHAPE_COORDINATES_KEY);
		
		// Shapes arrive scaled into a unit range and are mapped back to the data extent held in
		// vals.
		shapes = applyTransformToRestoreCoordinates(shapes, vals);
		
		List lines = getSegments(shapes);
		
		if (strokePaint == null){
			strokePaint = Color.black;
		}
		
		// The colour is the hex name of the paint's main colour, with black used when no stroke
		// paint is given.
		String color = NamedColor.getHexName(NamedColor.getMainColor(strokePaint));
		// Without a stroke the weight is 5; otherwise the line width is rounded up, so 1.5 gives
		// 2.
		int weight = (stroke == null)? 5 : (int)Math.ceil(stroke.getLineWidth());
		
		int numLines = lines == null ? 0 : lines.size();
		for (int i = 0; i < numLines; i++){
			String gpoints =  makeGpointArrayFromCoordinates((List)lines.get(i));
			// Paths with fewer than two points yield null and are skipped, so isLinePresent is set
			// only when a line is actually emitted.
			if (gpoints != null){
				String command = ADD_OVERLAY + LINE + gpoints + ", \"" + color + "\", " + weight + "));\n";
				lineCommands.add(command);
				isLinePresent = true;
			}
		}
	}

	/**
	 * Shape divides up the defining points from 0 to 1, so we must reverse this scaling
	 * to get back to the coordinates
	 */
	Shape[] applyTransformToRestoreCoordinates(Shape[] shapes, Object[][] vals){
		Rectangle2D bounds = getBounds(shapes);
		// Null or empty shape arrays are returned unchanged.
		if (bounds == null){
			return shapes;
		}
		// t maps the union of the shape bounds onto a unit box centred on the origin. t2 then
		// scales by the data extent and moves to the data centre with Y negated, which getSegments
		// negates back. A zero width or height keeps a scale factor of one on that axis.
		AffineTransform t = AffineTransform.getScaleInstance(bounds.getWidth() == 0 ? 1 : 1/bounds.getWidth(),
				bounds.getHeight() == 0 ? 1 : 1/bounds.getHeight());
		t.translate(-bounds.getCenterX(), -bounds.getCenterY());
		Shape[] s = new Shape[shapes.length];
		Rectangle2D.Double r = makeBounds(vals);
		// Composed so that t is applied first, then the scale, then the translation; for example,
		// a shape x span of 0 to 2 and a data x span of 0 to 10 map x=2 to (2-1)/2*10+5 = 10.
		AffineTransform t2 = AffineTransform.getTranslateInstance(r.getCenterX(),-r.getCenterY());
		t2.scale(r.width, r.height);
		t2.concatenate(t);
		
		for (int i = 0; i < shapes.length; i++){
			s[i] = t2.createTransformedShape(shapes[i]);
		}

		return s;
	}
	
	private Rectangle2D.Double makeBounds(Object[][] vals){
		// Reads the first two entries of vals, each holding Doubles at indexes 0 and 1; the assert
		// takes effect only when assertions are enabled.
		assert vals.length > 1;
		double x0 = ((Double)vals[0][0]).doubleValue();
		double x1 = ((Double) vals[1][0]).doubleValue();
		double y0 = ((Double) vals[0][1]).doubleValue();
		double y1 = ((Double) vals[1][1]).doubleValue();
		
		double minX = Math.min(x0, y0);
		double maxX = Math.max(x0, y0);
		double minY = Math.min(x1, y1);
		double maxY = Math.max(x1, y1);
		return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}
	
	
	
	private Rectangle2D getBounds(Shape[] shapes){
		if (shapes == null || shapes.length == 0){
			return null;
		}
		Rectangle2D r = shapes[0].getBounds2D();
		for (int i = 1; i < shapes.length; i++){
			// Unions each shape's bounds into r in place, giving the box around every shape.
			Rectangle2D.union(r, shapes[i].getBounds2D(), r);
		}
		return r;
	}
	
	/**
	 * Makes a List of Points into a string(array) of gpoints
	 */
	String makeGpointArrayFromCoordinates(List points){
		if (points == null || points.size() < 2){
			return null; // not enough coordinates
		}
		int size = points.size();
		String str = "[";
		// All points but the last are followed by ", ", with a newline and indent after every
		// second one; five points break after indexes 1 and 3.
		for (int j = 0; j < size - 1; j++){
			str += makeGPoint((Point2D.Double)points.get(j)) + ", "; 
			if (j%2 == 1){  // insert break every 2 pairs
				str += "\n                                   ";  
			}
		}
		str += makeGPoint((Point2D.Double)points.get(size - 1));
		str += "]";
		return str;
	}
	
	List getSegments(Shape[] shapes){
		ArrayList segments = new ArrayList();
		// Returns null rather than an empty list; addLineMarker treats that as no lines.
		if (shapes == null || shapes.length < 1){
			return null; // no shapes
		}
		
		for (int i = 0; i < shapes.length; i++){   // loop thru the shapes (1 or more)
			getSegments(shapes[i], segments);    // get the segments for this shape (1 or more) 
		}
		return segments;	
	}

	/**
	 * Get the segments for one shape descriptor
	 */
	private void getSegments(Shape shape, List segments){	
		List oneLine = null;	    
	    // The identity transform returns path coordinates unchanged, and only MOVETO and LINETO
	    // segments add points.
	    PathIterator iter = shape.getPathIterator(new AffineTransform());
	    while( !iter.isDone() ) {
	    	int op = iter.currentSegment( coords );
	    	Point2D.Double pt;
		    if( op == PathIterator.SEG_MOVETO ) {
		        // Each MOVETO starts a new polyline list, so one shape can contribute several
		        // lines; Y is negated to undo the flip in the transform.
		        pt = new Point2D.Double( coords[0], -coords[1] );  // flip Y
		        oneLine = new ArrayList();
		        segments.add(oneLine);
		        oneLine.add(pt);
		    } else if( op == PathIterator.SEG_LINETO ) {
		        pt = new Point2D.Double( coords[0], -coords[1] );
		        oneLine.add(pt);
		    }
		    // Pairs with NaN are left out of the centre sums; Y is subtracted to match the flipped
		    // points.
		    if (!Double.isNaN(coords[0]) && !Double.isNaN(coords[1])){
			    sumX += coords[0];
				sumY -= coords[1];
				coordCount++;
		    }
		    iter.next();
	    }
		
	}
	
	
	
	private String makeGPoint(Point2D.Double coords){
		return makeGPoint(coords.x, coords.y);
	}
	
	private String makeGPoint(Double lon, Double lat){
		return makeGPoint(lon.doubleValue(), lat.doubleValue());
	}
	
	/**
	 * Uses Java's default double formatting, so 12 is written as 12.0.
	 */
	private String makeGPoint(double lon, double lat){
		StringBuffer sb = new StringBuffer(50);
		sb.append("new GPoint(");
		sb.append(lon);
		sb.append(", ");
		sb.append(lat);
		sb.append(")");
		return sb.toString();
	}
	
	
	public void addAreaMarker(com.qualara.vis.ItemInfo info, Paint fillPaint, Paint strokePaint, BasicStroke stroke){
		
	}
	

	public String getHeaderCode(String googleKey){
		// The header depends on isLinePresent, so it reflects only lines added before this call.
		String header = isLinePresent? VML_HEADER + LINE_VML : HEADER;
		return header + GoogleMapProcessor.getMapHead(googleKey);
	}
	public String[] getDataSrings(){
		return new String[]{};
	}
	public List getFunctions(){
		// Each helper function is appended to the list when its flag was set by addPointMarker.
		if (isCustomMarkerInfo){
			functions.add( CREATE_MARKER_INFO_FTN);
		}
		if (isMarkerInfo){
			functions.add(CREATE_INFO_FTN);
		}
			
		return functions;
	}
	public List getVars(){
		return markerVars;		
	}
	public List getMarkerStrings(){
		// The returned list is lineCommands itself, with point commands appended after the line
		// commands.
		lineCommands.addAll(pointCommands); // put lines first
		return lineCommands;
	}
	
	
	
}
