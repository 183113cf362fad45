/*
 * Writes a Google Maps script in which each mini chart image becomes a clickable marker whose info
 * window shows that image. hookupToMiniChart runs once per chart. Each call queues one marker line
 * in the inherited commands list and adds the chart's coordinates to running sums. writeMap then
 * prints the marker helper, the map setup and the queued lines in one script block, so every chart
 * must be hooked up before writeMap runs.
 */
package com.qualara.vis.processors;

import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.StringUtilities;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class PopupGoogleMiniChartProcessor extends AbstractGoogleMapMiniChartProcessor
{
    public PopupGoogleMiniChartProcessor(File file, Dimension mapSize, String miniChartName, String key, boolean showAllPoints, PrintWriter out, Length center, Length panX, Length panY, Length zoom) throws VisualizationIOException
    {
        super(file, mapSize, miniChartName, key, showAllPoints, out, center, panX, panY, zoom);
    }

    protected void hookupToMiniChart(List coords, File file, Rectangle2D bounds)
    {
        String quote = "\"";
        // coords must hold latitude at index 0 and longitude at index 1, both as Strings, or the
        // casts fail.
        String latitude = (String)coords.get(0);
        String longitude = (String)coords.get(1);
        String url =  urlPathForDirectory + file.getName();
        // The int casts truncate the bounds to whole pixels, so bounds of 120.7 by 80.9 give
        // height=120 width=80.
        String imgTag = "'<img src="+ quote + url + quote + " height=" + (int)bounds.getHeight() + " width="+ (int)bounds.getWidth() + ">'";
        // The helper takes longitude first, e.g. createMarker(-122.4, 37.7, '<img ...>'), and the
        // single quotes around imgTag make it a JavaScript string literal.
        String line = CREATE_MARKER +longitude+", "+latitude+", " + imgTag + "));\n";
        commands.add(line);

        // Longitude goes into sumX and latitude into sumY, with coordCount counting the points,
        // all in inherited fields.
        sumX += StringUtilities.parseDouble(longitude);
        sumY += StringUtilities.parseDouble(latitude);
        coordCount++;

    }

    private final static String CREATE_MARKER = 
        "      map.addOverlay(createMarker(";

    private final static String CREATE_MARKER_FTN =
        "    // Creates a marker whose info window displays a chart\n" +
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

    public void writeMap()
    {
        out.print("<script type=\"text/javascript\">\n" +
                "    //<![CDATA[\n");
        out.print(CREATE_MARKER_FTN);

        out.print(
        	    "    if (GBrowserIsCompatible()) \n" +
                "    {\n" +
        	    "      var map = new GMap(document.getElementById(\"map\"));\n");
        addControls();
        // The zoom level is fixed at 13, and the center point comes from the inherited
        // getCenterGPoint.
        out.print("      map.centerAndZoom(" + getCenterGPoint() + ", 13);\n\n");
        
        addCommands(commands);
        out.print("     }\n");
        out.print("    //]]>\n" +
                "    </script>\n");

    }
}
