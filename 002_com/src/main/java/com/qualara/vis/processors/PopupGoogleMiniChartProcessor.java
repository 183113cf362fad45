/*
 * Writes a script that builds a Google Maps map in the element with id map and adds one clickable
 * marker per mini chart. hookupToMiniChart queues a JavaScript call for each chart image and adds
 * its coordinates to running sums. writeMap then emits the marker function, the map set-up
 * centered by getCenterGPoint at zoom 13, and the queued calls. A chart hooked up after writeMap
 * is not in the script already written.
 */
package com.qualara.vis.processors;

import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.Length;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class PopupGoogleMiniChartProcessor extends AbstractGoogleMapMiniChartProcessor {
    
    /**
     * Emitted once per script; each marker opens an info window with the given HTML when clicked.
     */
    private static final String CREATE_MARKER_FTN ="    // Creates a marker whose info window displays a chart\n" +
    "    function createMarker(lon, lat, msg) \n" +
    "    {    \n" +
    "       var marker = new GMarker(new GPoint(lon, lat));\n" +
    "        var html =  msg;\n" +
    "       GEvent.addListener(marker, 'click', function() \n" +  
    "          {\n" +         
    "             marker.openInfoWindowHtml(html);\n" +
    "          });\n" +
    "       return marker;\n" +
    "    }\n\n";
    
    private static final String CREATE_MARKER = "      map.addOverlay(createMarker(";

    public PopupGoogleMiniChartProcessor(File directory, Dimension size, String urlPathForDirectory,
            String googleMapKey,
            boolean isHtmlPage, PrintWriter out,
            Length left, Length top, Length width, Length height)
    throws VisualizationIOException {
        
        super(directory, size, urlPathForDirectory, googleMapKey, isHtmlPage, out, left, top, width, height);
    }
    
    @Override
    public void writeMap() {
      out.print("<script type=\"text/javascript\">\n" +
	    "    //<![CDATA[\n");
      
      out.print(CREATE_MARKER_FTN);
      
      out.print("    if (GBrowserIsCompatible()) \n" +
      "    {\n" +
      "      var map = new GMap(document.getElementById(\"map\"));\n");
      addControls();
      out.print("      map.centerAndZoom("+getCenterGPoint()+", 13);\n\n");
      
      addCommands(commands);
      
      out.print("     }\n");
      out.print("    //]]>\n" +
      "    </script>\n");
    }
    
    @Override
    protected void hookupToMiniChart(List key, File file, Rectangle2D bounds) {
	
	String q = "\"";
	// The key holds latitude first and longitude second, while createMarker takes longitude first,
	// so x is passed before y.
	String y = (String) key.get(0);
	String x = (String) key.get(1);
	String chartUrl = urlPathForDirectory + file.getName();
	// Image size is the chart bounds truncated to whole pixels; bounds of 120.7 by 80.2 give width
	// 120 and height 80.
	String img = "'<img src="+q+chartUrl+q+" height="+(int) bounds.getHeight()+" width="+(int) bounds.getWidth()+">'";
	String command = CREATE_MARKER + x+", "+y+", "+img+"));\n";
	commands.add(command);		
	// Both coordinates must be numeric text, or Double.parseDouble throws NumberFormatException.
	sumX += Double.parseDouble(x);
	sumY += Double.parseDouble(y);
	coordCount++;
    }
}
