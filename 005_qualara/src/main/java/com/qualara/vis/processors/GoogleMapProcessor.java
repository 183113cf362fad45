/*
 * Collects drawing calls from the visualization pipeline and turns them into a web page or map
 * fragment that places markers, lines and areas on a Google map through the Maps JavaScript API.
 * Each setInfo call registers an element's ItemInfo and decides from its identifier whether later
 * setPaint and setStroke calls should be kept for it; drawn text becomes that element's label,
 * while shapes themselves are ignored. On finish the registered items are handed to the
 * MarkerProvider, which builds the JavaScript. The page or div is then written around that script.
 * The maps and the marker provider hold all state between setInfo and finish, so finish must come
 * last.
 */
package com.qualara.vis.processors;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.util.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a VML GPL XML file with Google map
 */
public class GoogleMapProcessor extends GraphicsProcessor 
{
    /**
     * Script markers wrap the generated JavaScript in a CDATA section so the markup parser does
     * not treat characters in the script as markup.
     */
    private static final String JS_START= "<script type=\"text/javascript\">\n" +
                                          "    //<![CDATA[\n" ;
    private static final String JS_END  = "    //]]>\n    </script>\n";

    /**
     * Opens an if block that only runs when the browser is supported; writeMap closes this brace
     * after the markers are written.
     */
    private static final String MAP_DEF =
            "    if (GBrowserIsCompatible()) \n" +
            "    {\n" +
            "      var map = new GMap(document.getElementById(\"map\"));\n";

    /**
     * Static, so one lazily created font is shared by every instance.
     */
    private static Font font;
    
    private  String ZOOM_CONTROL = "      map.addControl(new GLargeMapControl());\n";
    private  String TYPE_CONTROL = "      map.addControl(new GMapTypeControl());\n";
    


    private String title;
    private String googleMapKey;
    private boolean isHtmlPage;
    private final PrintWriter out;
    private boolean isCloseWriter;
    /** The location is the left of the map */
    private Length left, top, width, height;
    
    private boolean isShowZoom = true;
    private boolean isShowMapType = true;
    private boolean isLine;
    
    /**
     * Registered ItemInfo objects in arrival order; processItemInfos walks this list to build
     * markers.
     */
    private List infos;
    /**
     * paintMap, strokeMap and labelMap are keyed by ItemInfo; isSavePaintMap and isSaveStrokeMap
     * are keyed by Identifier; mainPartMap maps a first case index to its ItemInfo.
     */
    private Map paintMap, strokeMap, isSavePaintMap, isSaveStrokeMap, labelMap, mainPartMap;
    private MarkerProvider provider;
    
    
    /** Wraps the stream in a UTF-8 writer, falling back to the default encoding*/
    private static PrintWriter wrapStream(OutputStream jpegStream)
    {
        try
        {
            // Falls back to the platform default encoding only when UTF-8 is rejected.
            return new PrintWriter( new OutputStreamWriter( jpegStream, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.warning("UTF-8 encoding does not exist");
            return new PrintWriter(jpegStream);
        }
    }
    
    /** Creates a Google map using Java GPL support, using google map API key googleMapKey and creating or html page
     * if isHtmlPage in the writer out*/
    private GoogleMapProcessor(String googleMapKey, boolean isHtmlPage, PrintWriter out, Length left, Length top, Length width, Length height)
    {
        super( null, true);
        this.googleMapKey = googleMapKey;
        this.isHtmlPage = isHtmlPage;
        this.out = out;
        this.left = left;
        // Width and height default to 500 pixels, so after construction only left and top can be
        // null.
        this.height = height == null ? new Length(500, UnitType.PX) : height;
        this.top = top;
        this.width = width == null ? new Length(500, UnitType.PX) : width;
        provider = new SimpleMarkerProvider();
        createMaps();
    }
    
    /** Creates a Google map using Java GPL support, using google map API key googleMapKey and creating or html page
     * if isHtmlPage in the stream jpegStream*/
    public GoogleMapProcessor(String googleMapKey, boolean isHtmlPage, OutputStream jpegStream, Length left, Length top, Length width, Length height)
    {
        this( googleMapKey, isHtmlPage, wrapStream( jpegStream), left, top, width, height);
         // Only a writer that this constructor wraps around the caller's stream is closed by
         // finish.
         isCloseWriter = true;
    }
    
    /** Return the marker provider being used. Default is a 
     * <code>SimpleMarkerProvider</code> 
     * */
    public MarkerProvider getMarkerProvider()
    {
        return provider;
    }
    
    /** Allows for customisation of the markers */
    public void setMarkerProvider(MarkerProvider markerProvider)
    {
        this.provider = markerProvider;
    }
    

    /** if isShow then show ZoomControl on the map*/
    public void setShowZoomControl(boolean isShow) 
    {
        isShowZoom = isShow;
    }

    /** if isShow then show MapTypeControl on the map*/
    public void setShowMapTypeControl(boolean isShow) 
    {
        isShowMapType = isShow;
    }
 
    /** Sets the title for the page header*/
    public void setHeaderTitle(String title)
    {
        this.title = title;
    }
    

    public void setStroke(BasicStroke basicStroke)
    { 
        // Keeps only the first stroke for each item, and only when the item's identifier was
        // flagged as a line, edge or path.
        if (isSaveStroke() && strokeMap.get( info) == null)
            strokeMap.put( info, basicStroke);
    }

    public void setFont( Font font)
    { 

    }

    public void setPaint(Paint paint)
    { 
        // Keeps only the first paint set for each item, and only when its element has a color,
        // transparency or color component aesthetic.
        if (isSavePaint() && paintMap.get( info) == null)
            paintMap.put( info, paint);
     }

    public void setInfo(ItemInfo newInfo)
    { 
        info= newInfo;
        // A null info clears the current item, so later paint and stroke calls are dropped because
        // isSavePaint and isSaveStroke return false.
        if (info == null)
            return;
        Identifier identifier= info.getIdentifier();
        // Whole-visualization and graph items, and items already registered, are never added as
        // markers.
        if (identifier instanceof VisualizationSpecification ||
            identifier instanceof GraphSpecification || infos.contains( info))
            return;
        // Uses the first case index as the key; a later item with the same first case replaces the
        // earlier entry in mainPartMap.
        int[] ints = (int[])info.get(ItemInfo.CASES_KEY);
        mainPartMap.put( new Integer( ints[0]), info);
        infos.add( info);
        // The save flags are computed once per identifier and cached, so items sharing an element
        // reuse the result.
        setSavePaint( identifier);
        setSaveStroke( identifier);
    }

    /** Does nothing; shapes are drawn as map markers*/
    public void fill(Shape shape)
    { 

    }

    /** Does nothing; shapes are drawn as map markers*/
    public void draw(Shape shape)
    { 

    }
        
    public void drawString(String s, float x, float y)
    { 
    	System.out.println("drawString " + s);
    }

    /** Always returns null*/
    public Color getColor()
    { 
        return null;
    }

    public Font getFont()
    {
        // Created on first use and then reused, because this processor keeps no current font of
        // its own.
        if (font == null)
            font= new Font("Dialog", Font.PLAIN, 10);
        return font;
    }

    /** Does nothing; rotation is not supported on the map*/
    public void rotate(double theta, float x, float y)
    { 

    }

    protected void drawInternal(DrawableText text)
    {
        // Finds the item registered for the current item's first case, so the text becomes the
        // label of that item.
        int[] ints = (int[])info.get(ItemInfo.CASES_KEY);
        Object part = mainPartMap.get( new Integer( ints[0]));
        if (part == null)
            return; // error extracting the main point
        labelMap.put( part, text.getText());
    }
    
    /** Returns false as no internal shadow support*/
    public boolean handlesShadows()
    {
        return false;
    }

    /** Writes the collected markers as a whole page or as a map div, closing the writer if this processor created it*/
    public void finish()
    {
        // Must run before writing, because it fills the provider's markers and sets isLine, which
        // picks the zoom level.
        processItemInfos();
        if (isHtmlPage)
            writePage();
        else
            writeMapDiv();
        if (isCloseWriter)
            out.close();
    }
    
    private void writePage()
    {
        writeHeader();
        writeBody();
    }
    private void writeHeader()
    {
        out.print( provider.getHeaderCode( googleMapKey));
        if (title != null)
            out.print( "<title>"+title+"</title>\n");
        out.print( "\n</head>\n");
    }
    
    private void writeBody()
    {
        out.print( " <body>\n");
        writeMapDiv();
        out.print( " </body>\n");
        out.print( "</html>\n");
    }
    
    private void writeMapDiv()
    {
        out.print( "  <div id=\"map\"  name=\"map\" " + getDivStyle() + ">");
        out.print( "  </div>\n");
        writeMap();
    }
    
    private String getDivStyle() 
    {
        // Width and height are set by the constructor, so in practice the style always includes at
        // least those two entries.
        if (left == null && top == null && width == null && height == null)
        return "";
        // Example: with left and top null and both sizes at 500 pixels, the result holds position
        // absolute, width, height and z-index 3, with no left or top.
        String newStyle = "style= \"position: absolute; ";
        newStyle = addAttribute(newStyle, left, "left");
        newStyle = addAttribute(newStyle, top, "top");
        newStyle = addAttribute(newStyle, width, "width");
        newStyle = addAttribute(newStyle, height, "height");
        newStyle += "z-index: 3\"";
        return newStyle;
    }

    private String addAttribute(String sofar, Length length, String value) 
    {
        if (length != null)
        {
            sofar += value + ": " + getLengthString( length) + "; ";
        }
        return sofar;
    }

    private String getLengthString(Length length) 
    {
        // Percentage lengths keep their own text form; every other unit is turned into pixels and
        // given a px suffix.
        if (length.isPercentage())
            return length.toString();
        return "" + length.getValueInPixels( 0) + "px";
    }

    /** Returns a string you can add to your html page headers in the head section to load and refer to google maps headers*/
    public static String getMapHead( String googleMapKey)
    {
       // Static helper for callers who write their own page head; the processor's own header comes
       // from the marker provider instead.
       return "<script src=\"http://maps.google.com/maps?file=api&v=1&key="+googleMapKey
               +"\" type=\"text/javascript\"></script>"; 
    }
    
    /** Returns the header of the document*/
    public String getHeader()
    {
       // Unlike writeHeader this adds no title element and ends with the closing head tag.
       return provider.getHeaderCode( googleMapKey) +
               "  </head>";
    }

    /** Write the JS to draw the map*/
    private void writeMap()
    {
        out.print( JS_START); 
        // Functions and variables from the provider come before the map is created, so marker code
        // written later can refer to them.
        addCommands( provider.getFunctions());
        addCommands( provider.getVars());
        out.print( MAP_DEF);
        addControls();
        // Zoom level 13 is used when any line or edge was drawn, and level 3 when there are only
        // points or areas.
        if (isLine)  
            out.print( "      map.centerAndZoom("+provider.getCenterGPoint()+", 13);\n\n");
        else
            out.print( "      map.centerAndZoom("+provider.getCenterGPoint()+", 3);\n\n");
        // Marker statements go inside the compatibility block, after the map and its controls
        // exist.
        addCommands( provider.getMarkerStrings());
        out.print( "     }\n");
        out.print( JS_END);
    }
    
    private void processItemInfos()
    {
        int num = infos.size();
        for (int i= 0; i < num; i++) 
        {
            ItemInfo inf = (ItemInfo) infos.get(i);
            Identifier identifier= inf.getIdentifier();
            // Points get their paint and any label; lines and edges get paint and stroke; polygons
            // get paint and stroke with null as the third argument. Items of any other kind make
            // no marker.
            if (identifier instanceof PointSpecification)
                provider.addPointMarker( inf, (Paint)paintMap.get( inf), (String)labelMap.get( inf));
            else if (identifier instanceof LineSpecification || identifier instanceof EdgeSpecification)
            {   
                provider.addLineMarker( inf, (Paint)paintMap.get( inf), (BasicStroke)strokeMap.get( inf));
                isLine = true;
            }
            else if (identifier instanceof PolygonSpecification)
                provider.addAreaMarker( inf, (Paint)paintMap.get( inf), null, (BasicStroke)strokeMap.get( inf));
        }
    }
    
    private void addCommands(List commands) 
    {
        // Writes each entry as is, in list order, with no separators added.
        int num = commands.size();
        for (int i= 0; i < num; i++) 
            out.print( commands.get( i));
    }
    
    private void addControls() 
    {
        if (isShowZoom)
            out.print( ZOOM_CONTROL);
        if (isShowMapType)
            out.print( TYPE_CONTROL);
    }

    private void createMaps()
    {
        infos = new ArrayList();
        paintMap = new HashMap();
        strokeMap = new HashMap();
        isSavePaintMap = new HashMap();
        isSaveStrokeMap = new HashMap();
        labelMap = new HashMap();
        mainPartMap = new HashMap();
    }
    
    private void setSavePaint( Identifier identifier)
    {
        if (isSavePaintMap.get( identifier) != null)
            return;
        // Paint is kept only for element specifications that have a color, transparency or color
        // component aesthetic; anything else is flagged FALSE.
        if (identifier instanceof ElementSpecification)
        {
            AestheticSpecification[] aestheticSpecifications=
                    ((ElementSpecification)identifier).getAestheticSpecifications();
            for (int i= 0; i < aestheticSpecifications.length; i++)
            {
                if (aestheticSpecifications[i] instanceof ColorAestheticSpecification ||
                        aestheticSpecifications[i] instanceof TransparencyAestheticSpecification ||
                        aestheticSpecifications[i] instanceof ColorComponentAestheticSpecification)
                {
                    isSavePaintMap.put( identifier, Boolean.TRUE);
                    return;
                }
            }
        }
        isSavePaintMap.put( identifier, Boolean.FALSE);
    }

    private void setSaveStroke( Identifier identifier)
    {
        if (isSaveStrokeMap.get( identifier) != null)
            return;
        // Stroke is kept only for element specifications that are lines, edges or paths; points
        // and polygons are flagged FALSE.
        if (!(identifier instanceof ElementSpecification) ||
                !( identifier instanceof  LineSpecification || identifier instanceof EdgeSpecification ||
                        identifier  instanceof PathSpecification))           
            isSaveStrokeMap.put( identifier, Boolean.FALSE);
        else
            isSaveStrokeMap.put( identifier, Boolean.TRUE);
    }
    
    private boolean isSavePaint()
    {
        if (info == null)
            return false;
        // An identifier with no recorded flag counts as false.
        Boolean bl = (Boolean)isSavePaintMap.get( info.getIdentifier());
        return bl == null ? false : bl.booleanValue();
    }

    private boolean isSaveStroke()
    {
        if (info == null)
            return false;
        Boolean bl = (Boolean)isSaveStrokeMap.get( info.getIdentifier());
        return bl == null ? false : bl.booleanValue();
    }
}
