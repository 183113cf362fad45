package com.qualara.vis.maptool;

import com.qualara.vis.map.MapData;
import com.qualara.vis.map.MapFeature;
import com.qualara.vis.mapio.Header;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.support.util.CommandLineOptionParser;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.LambertConicConformalProjection;
import com.qualara.vis.view.transform.MapProjection;
import com.qualara.vis.view.transform.MercatorProjection;
import com.qualara.vis.view.transform.TransverseMercatorProjection;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**  Tool for thinning nodes
 * Points, multi-points, lines and polygons can be thinned.
 *
 */
public class MapThinner extends CommandTool
{
	 String sizeMsg = "-s (--size) imageSize\n -s (--size) width,height\n";
    	String projectionMsg="-p (--projection) one of M,TM,L,N  M=Mercator, TM=Transverse Mercator, L=Lambert Conic Conformal, N=none\n"; 	
    	
    	String minVerticesMsg =  "-m (--minVertices) count  count must be 0 or more. Default is 4.\n";  
    	String thinDistanceMsg =  "-t (--thinDistance) float. Units are image pixels for all projections except N.\nfor N thinDistance is in units of the coordinates of the map file.\n";
    	String deleteMsg = "-x (--delete) features,to,delete\n";
    	String verboseMsg = "-v (--verbose) true or false. Default is verbose\n";  	
    
    	String projections[] = new String []
       {      "L", //Lambert Conic Conformal
     		"M",  //Mercator
     		"TM", //Transverse Mercator
     		"N"}; //no projection     	
     	
    /**
     * Shared by all instances; getProjection overwrites it with the thin distance, and
     * getMapUnitThinningDistance and thinFeature read it.
     */
    protected static float maxSpacingForThinning = 2.0f;
    /**
     * Minimum vertex count that thinFeature keeps.
     */
    public static int minToThin = 4;  // Always keep this number of vertices
	
	 public static void main (String args[])
	 {
	 	new MapThinner (args);
	 }
	 
	 /**
	  * Reads the options, loads the map, deletes the requested nodes, thins it and writes it with
	  * the input file's header; on I/O failure it prints usage and exits.
	  */
	 public MapThinner (String args[])
     {
        super (args);

	    // get the input parms
		String mapFile = getInputFileName ();
		Dimension imageSize = getCellSize (options);
		String projection = getMapProjectionKey (options);
		int minVertices = getMinVertices (options);
		float thinDistance = getThinDistance (options);
		String[] nodesToDelete = getNodesToDelete (options);
		boolean verbose = getVerbose();
		String outputFileName = getOutputFileName();
		
        try
        {    	    
			MapTreeNode rootNode = MapFiler.readMap (mapFile);

			removeUnwantedNodes (rootNode, nodesToDelete, verbose);

 		    // Deletion runs first, so the projection bounds come from the remaining nodes.
 		    Range[] ranges = thinFeatures (rootNode, imageSize, projection,  minVertices, thinDistance);	
		   
		    printThinnedSummary (ranges, verbose);
		    
		    MapFiler.writeMap (rootNode, outputFileName, MapFiler.readHeader (mapFile));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            usageAndExit();
        }
     }
	 
	 /** Method to thin a map represented by a root node.
	  * <p>The map coordinates of each MapFeature in the map are thinned and the map is written out.
	  * @param rootNode root node of map
	  * @param outputFileName file the thinned map is written to
	  * @param mapProjectionType projection to be used: Lambert Conic Conformal, Mercator,
	  * Transverse Mercator, or none for any other type
	  * @param minVertices minimum number of vertices to keep. Can be {0, 1, 2, ...}
	  * to keep 0, 1, or 2 or more vertices, respectively.
	  * @param thinDistance distance in image pixels (default) between vertices.
	  * @param imageWidth the pixel size of the square area in which the map will be drawn
	  * @param header header written with the map
	  * @throws IOException
	  */
	 public MapThinner (MapTreeNode rootNode, String outputFileName, MapProjectionType mapProjectionType, int minVertices,
	 	float thinDistance, int imageWidth, Header header) throws IOException
     {
        // Empty arguments, so no command-line options are read on this path.
        super (new String[] {});
		
		if (rootNode == null)
			return;
		
		Dimension imageSize = new Dimension (imageWidth, imageWidth);

		// Any projection type other than the three listed thins in raw map units.
		String projection = "N";
		
		if (mapProjectionType == MapProjectionType.LAMBERT)
			projection = "L";
		else if (mapProjectionType == MapProjectionType.MERCATOR)
			projection = "M";
		else if (mapProjectionType == MapProjectionType.TRANSVERSE_MERCATOR)
			projection = "TM";
	
 		Range[] ranges = thinFeatures (rootNode, imageSize, projection,  minVertices, thinDistance);	
		   
		printThinnedSummary (ranges, false);
		
	    MapFiler.writeMap (rootNode, outputFileName, header);
	 }


	 /** Thins features and returns Ranges containing ther min and max number of vertices in a feature.
	  * @param rootNode root node of map on which feature will be thinned
	  * @param imageSize the pixel size of the area in which the map will be drawn
	  * @param projection projection to be used: L=Lambert Conic Conformal, M=Mercator, etc.
	  * @param minVertices minimum vertices to keep
	  * @param thinDistance distance between map coordinates 
	  * @return ranges number of coordinates for feature before and after thinning: range.min = after, range.max = before
	  */
	private Range[] thinFeatures (MapTreeNode rootNode, Dimension imageSize,  String projection, int minVertices, float thinDistance)
	{
		// "N" is the last entry of projections, so that array's order must be kept.
		boolean noProjectionMode = projection.equals (projections [projections.length -1]);
		
		MapProjection mapProjection = null;
		List <Range> list;
		
	    if (noProjectionMode)
			list = thinWithoutProjection (rootNode, minVertices, thinDistance);
	    else
	    {    				
			mapProjection = getProjection (rootNode, imageSize,  projection, thinDistance);

			list = thinWithProjection (rootNode, mapProjection, minVertices);
		}
		
		// Null, not an empty array, when there are no features; printThinnedSummary depends on
		// this.
		if (list.isEmpty())
			return null;
		else
			return list.toArray (new Range [list.size()]);
	}
	
	private void printThinnedSummary (Range[] ranges, boolean verbose)
	{ 
		if (ranges == null)
		{
			System.out.println ("No vertices were thinned.");
			return;
		}
		
		// ranges is not empty here, since thinFeatures returns null instead of an empty array.
		Range ttl = getTotalThinned (ranges);

		System.out.println ("Original (orig) total number of vertices in map " + (int) ttl.getMax() );
		System.out.println ("Remainning (remain) total number of vertices in map " + (int) ttl.getMin());
		System.out.println ("Number of vertices removed (removed)from map " + (int) ttl.getRange());
		
		if (verbose)
		{
			System.out.println ("Feature details");
		
			for (int i=0; i < ranges.length; i++)
			{
				double remain = ranges [i].getMin();
				double orig = ranges [i].getMax();
				double removed = ranges [i].getRange();
				System.out.println ("orig " + orig + "\t remain " + remain + "\t removed " + removed);
			}
		}
		
		System.out.println();
	}

	private Range getTotalThinned (Range[] ranges)
	{
		// Totals are sums of per-feature counts, stored as min = after and max = before; for
		// example ranges (3,10) and (4,4) give (7,14), so 7 removed.
		double min = ranges[0].getMin();
		double max = ranges[0].getMax();
		
		for (int i=1; i < ranges.length; i++)
		{
			min += ranges[i].getMin();
			max += ranges[i].getMax();
		}
		
		return new Range (min, max);
	}
		

    /** Thins each feature contained in a map
     * @return one range per feature: range.min = after, range.max = before
     */
    private List thinWithProjection (MapTreeNode rootNode, MapProjection projection, int minVertices)
	{   
		List <Range> thinned = new ArrayList <Range> (); 
		 
       	MapLayer[][] type2Layers = rootNode.getMapLayers();

   		for (int i=0; i < type2Layers.length; i++)
		{   
		    for (int j=0; j < type2Layers [i].length; j++)
		   {		
		       MapLayer layer = type2Layers [i][j];  

	 	       List layerNodes = layer.getNodes();
	
		       int len = layerNodes.size();

		       for (int k=0; k < len; k++)
		       {
	 	    	    MapTreeNode node = (MapTreeNode) layerNodes.get (k);
			   
	 	    	    MapFeature mapFeature = node.getMapFeature();   

	                thinned.add (thinWithProjection (mapFeature, projection, minVertices));
		       }
		   }
		}
		
		return thinned;
 	}	
    
    private Range thinWithProjection (MapFeature mapFeature, MapProjection projection, int minVertices)
    {
        MapData mapData = mapFeature.getMapData();
     
        if (mapData == null || mapData.getFeatureCoordinates() == null)
        {
        	return new Range (0.0, 0.0);
        }
        
    	// This is computed once per feature, from the spacing that getProjection set.
    	float mapThinDistance = getMapUnitThinningDistance (projection);
	
    	float[][][] coords = mapData.getFeatureCoordinates();
     
   	    int orig = 0;
    	int remain = 0;
			
    	for (int i=0 ; i < coords.length; i++)
    	{
    		// Thinning is measured on projected points, but the stored coordinates are filtered in
    		// their original units, as indices line up one to one.
    		Point2D.Float[] points = convertToMapCoordinates (projection, coords [i]);

            boolean[] removeFlags = new boolean [points.length];
			orig += points.length;
			int nbrRemain = thinMapCoordinates (points, removeFlags, mapThinDistance, minVertices);
			remain += nbrRemain;			
            // Rebuilds the x and y arrays in place inside coords[i], so the map data sees the
            // thinned result without being set again.
            removeUnwantedVetices (coords[i], removeFlags, nbrRemain);			
    	}		

        return  new Range (remain, orig);
	}	
	

	private void removeUnwantedVetices (float[][] coords, boolean[] removeFlags, int nbrRemain)
	{
		// nbrRemain has to equal the number of false flags, or the arrays overflow or leave zero
		// entries at the end.
		float[] x = new float [nbrRemain]; 
		float[] y = new float [nbrRemain]; 

		int c = 0;
 			
			for (int j=0; j < coords [0].length; j++)
			{
		        if (removeFlags [j])
		        	continue;

		        x [c] = coords [0][j]; 
		        y [c] = coords [1][j]; 
				c++;
		    }
		coords [0] = x;
		coords [1] = y;			
	}
		
	private Point2D.Float[] convertToMapCoordinates ( MapProjection projection, float[][] coords)
	{
		Point2D.Float[] points = new Point2D.Float [coords[0].length];
		
		int len = points.length;
		
		for (int i=0; i < len; i++)
			points [i] = projection.convertToMapCoordinates (coords [0][i], coords [1][i]);	

        return points;		
	}	
	
	private MapProjection getProjection (MapTreeNode rootNode, Dimension imageSize,  String projection, float thinDistance)
	{
        MapProjection mapProjection = null;
        
        // The projection is fitted to the whole map's bounds, not to each feature.
        Rectangle2D bounds = rootNode.getBounds ();
        
        Range xRange = new Range (bounds.getMinX(), bounds.getMaxX());
        Range yRange = new Range (bounds.getMinY(), bounds.getMaxY());
        
        if (projections [0].equals (projection))
			mapProjection = new LambertConicConformalProjection (imageSize, xRange, yRange);
			
		else if (projections [1].equals (projection))
			mapProjection = new MercatorProjection (imageSize, xRange, yRange);
			
		else if (projections [2].equals (projection))
			mapProjection = new TransverseMercatorProjection (imageSize, xRange, yRange);
			
		// Changes the static spacing for everyone, which getMapUnitThinningDistance then uses for
		// the later features.
		maxSpacingForThinning = thinDistance;
		
		return mapProjection;
	}
	
	/** Thins features in the map. 
	 * @param rootNode root node of map
	 * @param minVertices minimum vertices to keep
	 * @param thinDistance distance between map coordinates
	 * @return ranges contains number of coordinates for feature before and after thinning: range.min = after, range.max = before
	 */
	private static List thinWithoutProjection (MapTreeNode rootNode,  int minVertices, float thinDistance)
	{
		List <Range> thinned = new ArrayList <Range> (); 
		 
       	MapLayer[][] type2Layers = rootNode.getMapLayers();

   		for (int i=0; i < type2Layers.length; i++)
		{   
		    for (int j=0; j < type2Layers [i].length; j++)
		   {		
		       MapLayer layer = type2Layers [i][j];  
	 	    				
	 	       List layerNodes = layer.getNodes();
	
		       int len = layerNodes.size();

		       for (int k=0; k < len; k++)
		       {
	 	    	    MapTreeNode node = (MapTreeNode) layerNodes.get (k);
			   
	 	    	    MapFeature mapFeature = node.getMapFeature();   

	                thinned.add (thinWithoutProjection (mapFeature, minVertices, thinDistance));
		       }
		   }
		}

      return thinned;
	}

	private static Range thinWithoutProjection (MapFeature mapFeature,  int minVertices, float thinDistance)
	{
        MapData mapData = mapFeature.getMapData();
     
        if (mapData == null || mapData.getFeatureCoordinates() == null)
        {
        	return new Range (0.0, 0.0);
        }
         	
        int orig = 0;
    	int remain = 0;
    	
		float[][][] coords = mapData.getFeatureCoordinates();
		for (int i=0 ; i < coords.length; i++)
		{
            Point2D.Float[]	points = convertToPoint2D (coords [i]);
            
            boolean[] removeFlags = new boolean [points.length];
			orig  += points.length;
			remain += thinMapCoordinates (points, removeFlags, thinDistance, minVertices);
            // Points are copied back from the unprojected Point2D values, so thinning in this mode
            // leaves the units unchanged.
            coords [i] = removeUnwantedAnConvertWantedToFloats (points, removeFlags);
		}
		
		return new Range (remain, orig);
	}

	private static float[][] removeUnwantedAnConvertWantedToFloats (Point2D.Float[] points, boolean[] removeFlags)
	{
		 ArrayList<Point2D.Float> list = new ArrayList <Point2D.Float> ();
		 for (int i=0; i < points.length; i++)
		 {
		 	if (removeFlags[i])
		 	 continue;
		 	 
		 	list.add (points[i]);
		}
		
		int size = list.size();
 		float[][] f = new float [2][size]; 
		for (int i=0; i < size; i++)
		{
			Point2D.Float p = list.get (i);
			
			f[0][i] = p.x;
			f[1][i] = p.y;
		}
		
		return f;
	}

	private static Point2D.Float[] convertToPoint2D (float[][] f)
	{
		Point2D.Float[] points = new Point2D.Float [f[0].length];
		for (int i=0; i < f[0].length; i++)
			points[i] = new Point2D.Float (f[0][i], f[1][i]);
			
		 return points;
	}

	
    private void removeUnwantedNodes (MapTreeNode rootNode, String[] nodesToDelete, boolean verbose)
	{
		Rectangle2D.Float origRange = rootNode.getBounds();

		String[] notFound = MapToolkit.removeNodes (rootNode, nodesToDelete);
		
	    if (notFound  != null)
		{
			System.out.println ("The following nodes were not found (and not removed)");
			for (int i=0; i < notFound.length; i++)
				System.out.println (notFound [i]);
		}
		
		if (verbose)
		{   
	       	try
       	     {
        	    System.out.println ("Pre deletion bounds");
        	    writeBounds (origRange);
            
        	    System.out.println ("Post deletion bounds");
        	    writeBounds (rootNode.getBounds ());
 
        	}
        	catch (IOException e)
        	{
            	System.out.println (e.getMessage());
        	}
        }

	} 		


	private String[] getNodesToDelete (CommandLineOptionParser options)
	{
	    return options.parseStringArray ("x", "delete");
	}
	
	private float getThinDistance (CommandLineOptionParser options)
	{
        Float f = options.parseFloat ("t", "thinDistance");
	    if (f == null)
    	   return 2.0f;
	
	    float thinDistance = f.floatValue();
	    
    	// Values below 1 are rejected, which also means a 0 distance is never used.
    	if (thinDistance <1.0f)
    	{
        	System.out.println (thinDistanceMsg);
        	usageAndExit();
        }
	    
	    return thinDistance;
	}

	private int getMinVertices (CommandLineOptionParser options)
	{
	    Integer value = options.parseInteger ("m", "minVertices");
	    // 4 is the default, the same as minToThin.
	    if (value == null)
    	   return 4;
	
	    int minVertices = value.intValue();
	    
    	if (minVertices < 0)
    	{
        	System.out.println (minVerticesMsg);
        	usageAndExit();
        }
	    
	    return minVertices;
	}
	
	private String getMapProjectionKey (CommandLineOptionParser options)
	{
	    String projection = options.parseString ("p", "projection");
	    // Lambert, the first entry, is the default projection.
	    if (projection == null)
            return projections [0];
        
        for (int i=0; i < projections.length; i++)
        {
        	if (projections [i].equals (projection))
        		return projection;
        }
        
        System.out.println (projectionMsg);
        usageAndExit();
        // Never reached, because usageAndExit ends the JVM.
        return null;	
	}

    private Dimension getCellSize (CommandLineOptionParser options)
	{
    String[] widthAndHeight = options.parseStringArray ("s", "size");

    if (widthAndHeight == null)
        return new Dimension (1000, 1000);
    
    // A single value gives a square; a second value sets the height, and anything after that is
    // ignored.
    Dimension size = null;
    try 
    {
        int width = Integer.parseInt (widthAndHeight[0]);
        int height = width;
        if (widthAndHeight.length > 1)
        	height =  Integer.parseInt (widthAndHeight [1]);	            
    
        size = new Dimension (width, height);
    }
    catch (NumberFormatException ex)
    {
        System.out.println (sizeMsg);
        usageAndExit();
    }
       
	return size;
	}

	@Override
	protected void usageAndExit()
	 {
		 String usage =
		"java MapThinner -i inputFileName [-m -p -s -t -v -x ]\n" +
		"-i (--inputFile) inputFileName name of the file to read\n" + minVerticesMsg + projectionMsg + 
   
   		" Default projection is Lambert Conic Conformal. \n" +
       	sizeMsg +  thinDistanceMsg + verboseMsg + deleteMsg;

       System.out.println (usage);
       System.exit (-1);
    }
    
    /** Converts the thinning distance in pixels to map units for the projection.
     * Returns Float.MAX_VALUE if the projection has no map coordinate ranges or cell size.
     */
    public static float getMapUnitThinningDistance (MapProjection projection)
    {
    	// Float.MAX_VALUE treats every point as close, so only the first vertex and any vertices
    	// restored later are kept.
    	if (projection.getMapCoordinateRanges() == null || projection.getCellSize() == null)
    		return Float.MAX_VALUE;
    	
		// Converts pixels to map units; for example 2 pixels at 50 pixels per unit is 0.04 units.
		return (float) (maxSpacingForThinning / projection.getPixelsPerUnit());
    }

     /** Thins a feature.
     * <p><em>Note:</em> The map units per pixel for the projection is required.
     * The projection should be fully initialized and have a valid pixels per unit value.
     * @param projection the projection used to draw the feature
     * @param points the map coordinates to be thinned
     * @param xyRange the range of the map coordinates
     * @return PointArray coordinates of thinned feature
     */
        
    protected static PointArray thinFeature (MapProjection projection, Point2D.Float[] points, Range xyRange)
	{
		 boolean[] removeFlags = new boolean [points.length];
		 
		 // thin the points and count the ones retained
		 float mapThinDistance = getMapUnitThinningDistance (projection);
		 int nbrRetained = thinMapCoordinates (points, removeFlags, mapThinDistance, minToThin);

		 // Now construct a feature like the one being thinned
 		 PointArray featureCoordinates = new PointArray (2,  nbrRetained);

 		 int ix = 0;
		 for (int i=0; i < points.length; i++)
		 {
		 	if (removeFlags[i])
		 	  continue;
		 	 
		 	// Kept points are normalised to 0..1 over xyRange and then shifted by the projection
		 	// offset.
		 	featureCoordinates.set (0, ix, xyRange.toZeroOne (points[i].x) + projection.getXShift());
		 	featureCoordinates.set (1, ix, xyRange.toZeroOne (points[i].y) + projection.getYShift());
		 	ix++;
		}
		 
		return featureCoordinates;
	}

     /** Thins a feature given the distance between map coordinates and the minimum number of vertices to keep.
     * @param mapCoordinates coordinates of the feature
     * @param removeFlags set true for each coordinate to remove
     * @param mapThinDistance distance between coordinates
     * @param approxSizeOfThinnedArray features with this many vertices or fewer are not thinned;
     * otherwise at least this many vertices are kept when possible
     * @return number of coordinates retained
     */     
 	public static int thinMapCoordinates (Point2D.Float[] mapCoordinates, boolean[] removeFlags, float mapThinDistance, int approxSizeOfThinnedArray)
	{
	
		if (mapCoordinates == null || removeFlags == null)
			return 0;
			
		// Features with approxSizeOfThinnedArray or fewer vertices are left as they are, and their
		// flags are not touched.
		if (mapCoordinates.length <= approxSizeOfThinnedArray)
			return mapCoordinates.length;

		// The flag array must be all false and the same length as mapCoordinates.
		int nbrRetained = setRemoveFlag (mapThinDistance, mapCoordinates, removeFlags);
		
		if (nbrRetained == mapCoordinates.length)
			return nbrRetained;
		
		// Returns max(nbrRetained, minimum) at most, limited by the array length.
		return keepMinNumberOfVertices (nbrRetained, approxSizeOfThinnedArray, removeFlags);
		
	}
	
	/** Retain at least guaranteedArraySize number of vertices.
	 * 
	 * @param nbrRetained -- nbrRetained  by thinning
	 * @param guaranteedArraySize -- this number of vertices will be retained
	 * @param removeFlags boolean[map coordinate array size] -- set true to remove, false to keep
	 */
	private static int keepMinNumberOfVertices (int nbrRetained, int guaranteedArraySize, boolean[] removeFlags)
	{
		int len = removeFlags.length;
		
		// assume the first coordinate not to be thinned and always start at 1
		int j=1;
		while (nbrRetained < guaranteedArraySize && j < len)
		{
	 	 	if (removeFlags[j])
	 	 	{
	 	 		removeFlags[j] = false;
	 	 		nbrRetained++;
	 	 	}
	 	 	
	 	 	j++;
		}
		
		return nbrRetained;
	}
	
	
    /** Sets remove flags in a boolean array from map coordinates. A point is retained if it is more than
     * <code>mapCoordDistance</code> from the last reference map coordinate or if it is more than
      * <code>mapCoordDistance</code> from the preceding retained coordinate.
     * @param mapCoordDistance distance threshold between map coordinates. If two map coordinates are closer
     * than this distance, one of the coordinates should be removed either the one following or the one
     * preceding on the path. This method always keeps the starting point of the path.
     * @param mapCoordinates map coordinates that will be thinned
     * @param removeFlags boolean[map coordinate array size] -- set true to remove, false to keep
     * @return number of coordinates retained
     */
     private static int setRemoveFlag (float mapCoordDistance, Point2D.Float[] mapCoordinates, boolean[] removeFlags)
	{
		// the first point is always kept
		float mapCoordDistSquared = mapCoordDistance * mapCoordDistance;
		int nbrRetained = 1;
		
		Point2D.Float coord = mapCoordinates [0];
		Point2D.Float previousCoord = coord;
		for (int i=1; i < mapCoordinates.length; i++)
		{
			// A point is dropped only when it is close both to the anchor and to the previous
			// retained point; when it is far from the anchor, it becomes the new anchor.
			if (coord.distanceSq (mapCoordinates[i]) < mapCoordDistSquared)
			{
				
				if (previousCoord.distanceSq (mapCoordinates[i]) < mapCoordDistSquared)
				{
					removeFlags [i] = true;
					continue;
				}
			}
			else
				coord = mapCoordinates[i];

			previousCoord = mapCoordinates[i];
			nbrRetained++;
		}

		return nbrRetained;
	}     

 }
