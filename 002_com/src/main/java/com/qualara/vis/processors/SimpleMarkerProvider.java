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
 * A provider of markers to the GoogleMapProcessor.
 * 
 * Writes the Google map JavaScript for point markers (with optional icons and info windows) and line markers. Icon definitions are
 * written once per paint.
 * 
 * @see GoogleMapProcessor
 * 
 */
public class SimpleMarkerProvider implements MarkerProvider {

    /**
     * These helper functions are emitted by getFunctions only when a marker with a label was
     * added: this one for case 3, the next one for case 2.
     */
    private static final String CREATE_MARKER_INFO_FTN = "    // Creates a marker with an info window \n" + "    function createMarkerInfo(lon, lat, icon, info) \n"
            + "    {    \n" + "       var marker = new GMarker(new GPoint(lon, lat), icon);\n" + "       // Show this marker's index in the info window when it is clicked\n"
            + "       var html = info; \n" + "       GEvent.addListener(marker, \"click\", function() \n" + "          {\n"
            + "             marker.openInfoWindowHtml(html);\n" + "          });\n" + "       return marker;\n" + "    }\n\n";

    private static final String CREATE_INFO_FTN = "    // Creates a marker with an info window \n" + "    function createInfo(lon, lat, info) \n"
            + "    {    \n" + "       var marker = new GMarker(new GPoint(lon, lat));\n" + "       // Show this marker's index in the info window when it is clicked\n"
            + "       var html = info; \n" + "       GEvent.addListener(marker, \"click\", function() \n" + "          {\n"
            + "             marker.openInfoWindowHtml(html);\n" + "          });\n" + "       return marker;\n" + "    }\n\n";

    private static final String HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n";

    static final String VML_HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\"><head>\n";
    private static final String CREATE_MARKER_INFO = "      map.addOverlay(createMarkerInfo(";
    private static final String CREATE_INFO = "      map.addOverlay(createInfo(";
    static final String ADD_OVERLAY = "      map.addOverlay(";
    private static final String GMARKER = "new GMarker(";
    static final String LINE_VML = "<style type=\"text/css\">\n" + "    v\\:* {\n" + "      behavior:url(#default#VML);\n    }\n" + "    </style>";
    private static final String LINE = "new GPolyline(";

    private static final String GICON = " = new GIcon();\n";
    private static final String IMAGE = ".image = \"";
    private static final String SHADOW = ".shadow = \"http://www.google.com/mapfiles/shadow50.png\";\n";
    private static final String SIZE = ".iconSize = new GSize(20, 34);\n";
    private static final String ANCHOR = ".iconAnchor = new GPoint(9, 30);\n\n";
    private static final String SHADOW_SIZE = ".shadowSize = new GSize(37, 34);\n";
    private static final String INFO_ANCHOR = ".infoWindowAnchor = new GPoint(5, 1);\n";
    /**
     * Suffix for icon names, which are also the icon file names: a color named red gives the
     * variable redMarker and the image markerPath + "redMarker.png".
     */
    private String MARKER = "Marker";
    private List functions;
    List markerVars;
    private List pointCommands;
    private List lineCommands;
    /**
     * cache for mapping of paint to marker names.
     */
    private Map markerMap;
    private String markerPath;
    private String lastCommand;
    private double sumX;
    private double sumY;
    private int coordCount;
    private boolean isCustomMarkerInfo;
    private boolean isMarkerInfo;
    private boolean isLinePresent;
    /**
     * Reused buffer for PathIterator.currentSegment, which can write up to three points (six
     * values) for a cubic segment.
     */
    private double[] coords = new double[6];

    public SimpleMarkerProvider() {
        this.markerMap = new HashMap();
        this.markerVars = new ArrayList();
        this.pointCommands = new ArrayList();
        this.lineCommands = new ArrayList();
        this.functions = new ArrayList();
        this.markerPath = "";
    }

    private String getIconString(Paint paint) {
        // Caching by paint means each icon variable is written to markerVars only once per paint.
        String marker = (String) markerMap.get(paint);
        if (marker == null) {
            marker = makeIconString(paint);
            markerMap.put(paint, marker);
        }
        return marker;
    }

    private String makeIconString(Paint paint) {
        NamedColor namedColor = new NamedColor(NamedColor.getMainColor(paint));
        String iconName = namedColor.getName() + MARKER;

        // create the icon name string
        String iName = "        " + iconName;
        String iconFtn = "      var " + iconName + GICON + iName + IMAGE + markerPath + iconName + ".png\"; \n" + iName + SHADOW + iName + SIZE + iName
                + SHADOW_SIZE + iName + ANCHOR + iName + INFO_ANCHOR;
        markerVars.add(iconFtn);
        return iconName;
    }

    public void setMarkerPath(String markerPath) {
        this.markerPath = markerPath;
    }

    public void addPointMarker(ItemInfo info, Paint fillPaint, String label) {
        // The coordinates are expected as Doubles, longitude at index 0 and latitude at index 1.
        Object[] coords = (Object[]) info.get(ItemInfo.COORDINATES_KEY);
        String command = null;
        // See defineCase for how the case number is built; cases 4 to 7 all fall into the default
        // branch.
        int myCase = defineCase(fillPaint, label, coords);
        switch (myCase) {
        case 0: // simple new marker
            command = ADD_OVERLAY + GMARKER + makeGPoint(((Double) coords[0]).doubleValue(), ((Double) coords[1]).doubleValue()) + "));\n";
            break;
        case 1: // new marker with an icon
            command = ADD_OVERLAY + GMARKER + makeGPoint(((Double) coords[0]).doubleValue(), ((Double) coords[1]).doubleValue()) + ", "
                    + getIconString(fillPaint) + "));\n";
            break;
        case 2: // a marker with a label
            // The flag makes getFunctions emit the createInfo helper that this command calls.
            isMarkerInfo = true;
            command = CREATE_INFO + coords[0] + ", " + coords[1] + ", " + cleanLabel(label) + " ));\n";
            break;
        case 3: // A marker with a label and an icon
            isCustomMarkerInfo = true;
            command = CREATE_MARKER_INFO + coords[0] + ", " + coords[1] + ", " + getIconString(fillPaint) + ", " + cleanLabel(label) + " ));\n";
            break;
        default:
            // no coordinates case ignore it
            return;
        }
        // skip a marker identical to the one added just before it
        if (!command.equals(lastCommand)) {
            pointCommands.add(command);
            sumX += ((Double) coords[0]).doubleValue();
            sumY += ((Double) coords[1]).doubleValue();
            coordCount++;
            lastCommand = command;
        }
    }

    // compute the case for adding markers to Google map: +1 for a paint, +2 for a label, +4 when there are no coordinates
    private int defineCase(Paint fillPaint, String label, Object[] coords) {
        // Example: a paint and a label with coordinates give 1 + 2 = 3; missing coordinates add 4,
        // giving 4 to 7.
        int situation = fillPaint == null ? 0 : 1;
        situation += label == null ? 0 : 2;
        situation += coords == null ? 4 : 0;
        return situation;
    }

    private String cleanLabel(String label) {
        // remove newlines and add quotes
        return addQuotes(label.replaceAll("\n", " "));
    }

    private String addQuotes(String label) {
        // Single quotes are used unless the label contains one, then double quotes; in both cases
        // every quote character inside the label is escaped.
        boolean isNoSingleQuotes = label.indexOf("'") == -1;
        char quote = isNoSingleQuotes ? '\'' : '"';
        StringBuffer escaped = new StringBuffer(label.length() + 2);
        escaped.append(quote);
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            switch (c) {
            case '\\':
                escaped.append("\\\\");
                break;
            case '\'':
                escaped.append("\\'");
                break;
            case '"':
                escaped.append("\\\"");
                break;
            case '\r':
                escaped.append("\\r");
                break;
            case '\n':
                escaped.append("\\n");
                break;
            // Angle brackets are written as unicode escapes so a label cannot close the
            // surrounding script element in the HTML page.
            case '<':
                escaped.append("\\u003C");
                break;
            case '>':
                escaped.append("\\u003E");
                break;
            // Line and paragraph separators end a line inside older JavaScript string literals, so
            // they are escaped as well.
            case '\u2028':
                escaped.append("\\u2028");
                break;
            case '\u2029':
                escaped.append("\\u2029");
                break;
            default:
                escaped.append(c);
            }
        }
        escaped.append(quote);
        return escaped.toString();
    }

    /**
     * Computes the center of all point marker and line coordinates as the average of their positions. 0,0 when there are no
     * coordinates.
     * 
     * @return a {@link java.lang.String} object.
     */
    public String getCenterGPoint() {
        // A count of zero falls back to one to avoid dividing by zero. Example: markers at (10,
        // 20) and (30, 40) give new GPoint(20.0, 30.0).
        int count = coordCount > 0 ? coordCount : 1;
        return "new GPoint(" + sumX / count + ", " + sumY / count + ")";
    }

    public void addLineMarker(ItemInfo itemInfo, Paint strokePaint, BasicStroke stroke) {
        // get the shape and coordinates
        Shape[] shapes = (Shape[]) itemInfo.get(ItemInfo.SHAPE_KEY);
        // Shapes are mapped back to data coordinates before they are split into segments.
        shapes = applyTransformToRestoreCoordinates(shapes, (Object[][]) itemInfo.get(ItemInfo.SHAPE_COORDINATES_KEY));
        // lets get the strings that represent the line as a JavaScript array of Google Points, and its color and width
        List segments = getSegments(shapes);
        if (strokePaint == null) {
            strokePaint = Color.black;
        }
        String colorName = NamedColor.getHexName(NamedColor.getMainColor(strokePaint));
        // Width defaults to 5 without a stroke; otherwise it is rounded up, so 1.2 becomes 2.
        int width = stroke == null ? 5 : (int) Math.ceil(stroke.getLineWidth());

        // for each segment in the shape(s), if there are any points, form the gPoint array for the line command
        int size = segments == null ? 0 : segments.size();
        for (int i = 0; i < size; i++) {
            String gPointArray = makeGpointArrayFromCoordinates((List) segments.get(i));
            // if there are points for the line, form the javascript line command
            if (gPointArray != null) {
                String command = ADD_OVERLAY + LINE + gPointArray + ", \"" + colorName + "\", " + width + "));\n";
                lineCommands.add(command);
                isLinePresent = true;
            }
        }
    }

    /**
     * Maps the shapes from their current bounds onto the original coordinates from the data set, flipping the y axis.
     * 
     * @param shapes an array of {@link java.awt.Shape} objects.
     * @param objects an array of {@link java.lang.Object} objects.
     * @return an array of {@link java.awt.Shape} objects.
     */
    Shape[] applyTransformToRestoreCoordinates(Shape[] shapes, Object[][] objects) {
        Rectangle2D shapeBounds = getBounds(shapes);
        // With no shapes there are no bounds, and the shapes are returned unchanged.
        if (shapeBounds == null) {
            return shapes;
        }
        // Maps the shape bounds onto a unit square centered at the origin. A zero width or height
        // keeps a scale factor of one on that axis.
        AffineTransform transformA = AffineTransform.getScaleInstance(shapeBounds.getWidth() == 0 ? 1.0 : 1.0 / shapeBounds.getWidth(),
                shapeBounds.getHeight() == 0 ? 1.0 : 1.0 / shapeBounds.getHeight());
        transformA.translate(-shapeBounds.getCenterX(), -shapeBounds.getCenterY());
        Shape[] transformedShapes = new Shape[shapes.length];
        Rectangle2D.Double origBounds = makeBounds(objects);
        // Scales the unit square to the original width and height and moves it to the original
        // center with y negated; getSegments negates y again, giving back the original latitude.
        // Example: x bounds 0 to 200 and longitudes 10 to 20 map x = 200 to 0.5 * 10 + 15 = 20.
        AffineTransform transform = AffineTransform.getTranslateInstance(origBounds.getCenterX(), -origBounds.getCenterY());
        transform.scale(origBounds.width, origBounds.height);
        transform.concatenate(transformA);
        for (int i = 0; i < shapes.length; i++) {
            transformedShapes[i] = transform.createTransformedShape(shapes[i]);
        }
        return transformedShapes;
    }

    private Rectangle2D.Double makeBounds(Object[][] corners) {
        // corners[0] holds the two x values and corners[1] the two y values; their order within
        // each pair does not matter.
        assert corners.length > 1;
        double x1 = ((Double) corners[0][0]).doubleValue();
        double y1 = ((Double) corners[1][0]).doubleValue();
        double x2 = ((Double) corners[0][1]).doubleValue();
        double y2 = ((Double) corners[1][1]).doubleValue();
        double minX = Math.min(x1, x2);
        double maxX = Math.max(x1, x2);
        double minY = Math.min(y1, y2);
        double maxY = Math.max(y1, y2);
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    private Rectangle2D getBounds(Shape[] shapes) {
        if (shapes == null || shapes.length == 0) {
            return null;
        }
        Rectangle2D bounds = shapes[0].getBounds2D();
        for (int i = 1; i < shapes.length; i++) {
            // The union is written into bounds itself.
            Rectangle2D.union(bounds, shapes[i].getBounds2D(), bounds);
        }
        return bounds;
    }

    /**
     * Return the list of GPoints(String) in this line's path as a Javascript array
     * 
     * @param coords a {@link java.util.List} object.
     * @return a {@link java.lang.String} object, or null when there are fewer than two points.
     */
    String makeGpointArrayFromCoordinates(List coords) {
        if (coords == null || coords.size() < 2) {
            return null;
        }
        int size = coords.size();
        String pts = "[";
        // A line break follows every second point to keep the generated script readable; with five
        // points the breaks come after the second and fourth.
        for (int i = 0; i < size - 1; i++) {
            pts += makeGPoint(((Point2D.Double) coords.get(i))) + ", ";
            pts = i % 2 == 1 ? pts += "\n                                   " : pts;
        }
        pts += makeGPoint((Point2D.Double) coords.get(size - 1));
        pts += "]"; // end the line array
        return pts;
    }

    // returns a list of segments, each of which is a type of list
    List getSegments(Shape[] shapes) {
        List segments = new ArrayList();
        if (shapes == null || shapes.length < 1) {
            return null;
        }
        for (int i = 0; i < shapes.length; i++) {
            getSegments(shapes[i], segments);
        }
        return segments;
    }

    private void getSegments(Shape s, List segments) {
        List at = null;
        PathIterator it = s.getPathIterator(new AffineTransform());
        while (!it.isDone()) {
            // Only move-to and line-to points are stored; a move-to starts a new segment list.
            int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                // The y value is negated to undo the flip made in
                // applyTransformToRestoreCoordinates.
                final Point2D.Double p = new Point2D.Double(coords[0], -coords[1]);
                at = new ArrayList();
                segments.add(at);
                at.add(p);
            } else if (type == PathIterator.SEG_LINETO) {
                final Point2D.Double p = new Point2D.Double(coords[0], -coords[1]);
                at.add(p);
            }

            // Points with a NaN coordinate are left out of the center. Subtracting y matches the
            // negated y stored in the segment.
            if (!(Double.isNaN(coords[0]) || Double.isNaN(coords[1]))) {
                sumX += coords[0];
                sumY -= coords[1];
                coordCount++;
            }
            it.next();
        }
    }

    /**
     * Convenience method for making a Google GPoint JavaScript object
     * 
     * @param pt the Point2D data to transform to a gMap gPoint
     * @return a Javascript string for building a new GPoint
     */
    private String makeGPoint(Point2D.Double pt) {
        return makeGPoint(pt.x, pt.y);
    }

    private String makeGPoint(Double lon, Double lat) {
        return makeGPoint(lon.doubleValue(), lat.doubleValue());
    }

    private String makeGPoint(double longitude, double latitude) {
        return "new GPoint(" + longitude + ", " + latitude + ")";
    }

    public void addAreaMarker(ItemInfo itemInfo, Paint fillPaint, Paint strokePaint, BasicStroke stroke) {
    }

    /**
     * {@inheritDoc}
     */
    public String getHeaderCode(String googleMapKey) {
        // The VML header is chosen only when a line was added, so all lines must be added before
        // this is called.
        String header = isLinePresent ? VML_HEADER + LINE_VML : HEADER;
        return header + GoogleMapProcessor.getMapHead(googleMapKey);

    }

    /**
     * {@inheritDoc}
     */
    public String[] getDataSrings() {
        return new String[] {};
    }

    /**
     * Returns a list of accumulated functions used by the markers
     * 
     * @return a list of accumulated functions
     */
    public List getFunctions() {
        // The flags are set by addPointMarker, so this should be called after all point markers
        // are added.
        if (isCustomMarkerInfo) {
            functions.add(CREATE_MARKER_INFO_FTN);
        }
        if (isMarkerInfo) {
            functions.add(CREATE_INFO_FTN);
        }
        return this.functions;
    }

    public List getVars() {
        return markerVars;
    }

    public List getMarkerStrings() {
        // Line commands come first, then point commands; the point commands are appended to the
        // line list itself.
        lineCommands.addAll(pointCommands);
        return lineCommands;
    }

}
