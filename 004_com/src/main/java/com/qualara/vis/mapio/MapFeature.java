package com.qualara.vis.mapio;

import com.qualara.vis.util.Copyright;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"IBM SPSS Products: Visualization Designer\r\n" +
		"\r\n" +
		"\u00a9 Copyright IBM Corp. 2011\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public class MapFeature 
{
    private final Map<String,String> attributes;
    private final float[][][] coordinates;
    private final Rectangle2D.Float bounds;
	private boolean hasPreferredLabel;
	private Point2D.Float labelLocation;
	private final Point2D.Float labelAnchor;
	/**
	 * The data the feature was made from, or null for a feature read with read().
	 */
	private final MapData data;

    private static final double VERSION_LABEL_ANCHORS_APPEARED=1.2;
    private static final int INITIAL_CAPACITY=1024;
    /**
     * Fields are stored as given, and the getters return the same arrays, points and rectangle, so
     * a caller that changes them changes this feature too.
     */
    private MapFeature(Rectangle2D.Float b, Map<String,String> attr, float[][][] c, boolean hasPreferredLabel, Point2D.Float labelLocation, Point2D.Float labelAnchor) 
    {
        bounds = b;
        attributes=attr;
        coordinates=c;
      	this.hasPreferredLabel=hasPreferredLabel;
		this.labelLocation=labelLocation;
		this.labelAnchor=labelAnchor;
		this.data=null;
    }

    /**
     * A feature made from the data of a map file of the older format, which has no label anchor.
     */
    public MapFeature(MapData data)
    {
        bounds = data.getBounds();
        Map<String,String> named = data.getAttributesAsMap();
        attributes = named == null ? new HashMap<String,String>() : named;
        coordinates = data.getFeatureCoordinates();
        labelAnchor = null;
        this.data = data;
    }

    public MapData getMapData()
    {
        return data;
    }

    public void setPreferredLabel(boolean hasPreferredLabel)
    {
        this.hasPreferredLabel = hasPreferredLabel;
    }

    public void setLabelLocation(Point2D.Float labelLocation)
    {
        this.labelLocation = labelLocation;
    }

    public boolean isPreferredLabel()
    {
    	return this.hasPreferredLabel;
    }
    
    public Point2D.Float getLabelLocation()
    {
    	return this.labelLocation;
    }
    
    public Point2D.Float getLabelAnchor()
    {
    	return labelAnchor;
    }
    
    /**
     * Field order in the stream is bounds, attribute values, shells, preferred-label flag, label
     * location, then the anchor when the version has one.
     */
    public static MapFeature read(MapInputStream in,float smzVersion,List<String>fieldNames) throws IOException
    {
        Rectangle2D.Float bounds = in.readFloatRectangle();
        String[] values= in.readStringArray();
        float[][][] coordinates = readFeatureCoordinates(in);
        boolean hasPreferredLabel=in.readBoolean();
        Point2D.Float labelLocation=in.readFloatPoint();
        Point2D.Float labelAnchor=null;
		// The label anchor is stored only from format version 1.2 onward. Older streams end the
		// feature after the label location, and for them the anchor stays null.
		if(smzVersion>=VERSION_LABEL_ANCHORS_APPEARED)
		{
			labelAnchor=in.readFloatPoint();
		}

        Map<String,String> attributes=new HashMap<String,String>();
        // The attribute values line up with fieldNames by position. If the stream holds more
        // values than there are field names, fieldNames.get throws.
        for(int i=0;i<values.length;++i)
        {
            String value= values[i];
            attributes.put(fieldNames.get(i), value);
        }
        return new MapFeature(bounds,attributes,coordinates, hasPreferredLabel, labelLocation, labelAnchor);
    }
    
    /*	Reads the feature's polygons as an array of float[2][N],
     * where [0] is an array of x values and [1] is the corresponding y values.
     */
    private static float [][][] readFeatureCoordinates(MapInputStream in) throws IOException{
        int shellCount = in.readInt();
        // A zero or negative shell count gives an empty feature with no polygons instead of an
        // error.
        if (shellCount < 1) {
            return new float[0][2][0];
        }
        else {
            // The starting capacity is capped at INITIAL_CAPACITY, so a huge count read from the
            // stream cannot force a huge allocation before any shell data has actually been read.
            List<float[][]> shells = new ArrayList<float[][]>(Math.min(shellCount, INITIAL_CAPACITY));
            for(int i=0; i<shellCount; ++i) {
                int vertexCount = in.readInt();
                shells.add(readShell(in, vertexCount));
            }
            return shells.toArray(new float[shells.size()][][]);
        }
    }

    private static float[][] readShell(MapInputStream in, int vertexCount) throws IOException {
        if (vertexCount < 0) {
            throw new IOException("Invalid vertex count " + vertexCount);
        }
        // The arrays start at no more than INITIAL_CAPACITY and double as vertices arrive. For
        // 3000 vertices they grow 1024 to 2048 to 3000, so a corrupt count only costs memory for
        // data that is really there.
        float[] xs = new float[Math.min(vertexCount, INITIAL_CAPACITY)];
        float[] ys = new float[xs.length];
        for(int v=0; v<vertexCount; ++v)
        {
            if (v == xs.length) {
                // The doubling is done in long arithmetic and capped at vertexCount, so the int
                // length cannot overflow and the final arrays are exactly vertexCount long.
                int newLength = (int) Math.min(vertexCount, 2L * xs.length);
                xs = Arrays.copyOf(xs, newLength);
                ys = Arrays.copyOf(ys, newLength);
            }
            xs[v]=in.readFloat();
            ys[v]=in.readFloat();
        }
        return new float[][] { xs, ys };
    }
    
    static void skipFeatureCoordinates(MapInputStream in) throws IOException{
    	int shellCount = in.readInt();
    	if(shellCount>=1){
    		for(int i=0; i<shellCount; ++i) {
    			int vertexCount = in.readInt();
    			// Each vertex takes two floats, x and y, so it takes up 8 bytes.
    			in.skipBytes(2*vertexCount*Float.BYTES);
    		}    		
    	}
    }
    // Skip a set of featureCount features
    static void skip(MapInputStream in,int featureCount,float smzVersion)throws IOException
    {
    	for(int i=0;i<featureCount;++i)
    	{
    		in.skipString(); // feature name
    		in.skipFloatRectangle(); // bounds 
    		in.skipStringArray(); //attributes
    		int shellCount = in.readInt();
    		if(shellCount>=1){
    			
    			for(int s=0; s<shellCount; ++s) {   				
    				int vertexCount = in.readInt();
    				in.skipBytes(Float.BYTES*2*vertexCount);
    			}
    		}
    		// Feature has preferred label
    		in.readBoolean();
    		//label location
    		in.skipFloatPoint();
    		if(smzVersion>=VERSION_LABEL_ANCHORS_APPEARED) {
    			//label anchor 
    			in.skipFloatPoint();
    		}
					
    	}
    }
    
    public String getAttribute(String attr) 
    {
        return attributes.get(attr);
    }
    /**
     * The coordinates are an array of polygons, each of form float[2][N]
     * where [0] is an array of x values and [1] is the corresponding y values.
     * @return the feature's polygons
     */
    public float[][][] getCoordinates() 
    {
        return coordinates;
    }

    public Rectangle2D getBounds() 
    {
        return bounds;
    }


    /**
     * Each polygon is followed by a NaN point as a separator, so the list holds one extra point
     * per polygon.
     */
    public Collection<? extends Point2D> getPointList() {
       List<Point2D> points =new LinkedList<Point2D>();
       for(float polygon[][] : coordinates){
            // Each polygon is of form float[2][N] where [0] is an array of x values and [1] is the corresponding y values
            // NOTE these could be Lon/Lat coordinates not screen coordinates
            for(int i=0;i<polygon[0].length;++i){
                points.add(new Point2D.Float(polygon[0][i], polygon[1][i]));
            }
            // Separate the polygons
            points.add(new Point2D.Double(Double.NaN, Double.NaN));
       }
        return points;
    }
    
    /**
     * This returns 0 when the feature has no polygons.
     */
    public int getMaxGeometryVertices(){
    	int maxVertices=0;
    	 for(float polygon[][] : coordinates){
 			maxVertices = Math.max(maxVertices,polygon[0].length);         
         }
    	 return maxVertices;
    }

}
