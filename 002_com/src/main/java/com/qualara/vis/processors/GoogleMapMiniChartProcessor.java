package com.qualara.vis.processors;

import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.Length;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**  
 * Generates a Google map with image links rendered at the coordinates specified in input. 
 * The longitude/latitude of the points in input describes the position where the mini-chart will be placed
 * 
 */
public class GoogleMapMiniChartProcessor extends AbstractGoogleMapMiniChartProcessor {
	private static final String SHADOW_SIZE = ".shadowSize = new GSize(37, 34);\n";
	/**
	 * @param directory the output directory
	 * @param d the size
	 * @param imagePrefixPath the URL path of the output directory
	 * @param mapKey the Google map key
	 * @throws VisualizationIOException
	 */

	public GoogleMapMiniChartProcessor(File directory, Dimension d, String imagePrefixPath, String mapKey, boolean isHtmlPage, PrintWriter out, Length left, Length top, Length width, Length height) throws VisualizationIOException {
		super(directory, d, imagePrefixPath, mapKey, isHtmlPage, out, left, top, width, height);
	}

	/**
	 * This method hooks the marker in the correspondent point.
	 */
	protected void hookupToMiniChart(List key, File f, Rectangle2D bounds) {
		//assumes that latitude is the first component of the location
		String lat = (String) key.get(0);
		String lng = (String) key.get(1);

		// GPoint takes longitude first, so the two values are swapped from their order in the key.
		String command = "      map.addOverlay(new GMarker(new GPoint(" + lng + "," + lat + "), " + makeIconString(f, bounds) + "));\n";
		commands.add(command);

		// The running sums and coordCount feed the map centre written later by writeMap.
		sumX += Double.parseDouble(lng);
		sumY += Double.parseDouble(lat);
		coordCount++;
	}

	private String makeIconString(File f, Rectangle2D rect) {
		String fileName = f.getName();
		// Everything after the first dot is dropped, so files that share a base name give the same
		// JavaScript variable name.
		String iconName = "chart" + fileName.split("\\.")[0];
		String iName = "        " + iconName;
		String iconFtn = 
			"      var " + iconName + " = new GIcon();\n" +
			            iName + ".image = \"" + urlPathForDirectory + fileName + "\"; \n" +
			            iName + ".shadow = \"http://www.google.com/mapfiles/shadow50.png\";\n" +
			            iName + makeSize(rect) +
			            iName + SHADOW_SIZE + 
			            iName + makeAnchor(rect);
		// Icon definitions go into markerVars, and writeMap prints them before the commands that
		// refer to them.
		markerVars.add(iconFtn + "\n");

		return iconName;
	}

	
	private String makeAnchor(Rectangle2D rect) {
		// The anchor is the centre of the bounds, truncated to whole pixels, e.g. 37.8 x 21 gives
		// (18, 10).
		return ".iconAnchor = new GPoint(" + (int) (rect.getWidth() /2) + ", " + (int) (rect.getHeight() /2) + ");\n";
	}

	private String makeSize(Rectangle2D rect) {
		// The size is rounded up so the icon is never smaller than the chart, e.g. 37.2 gives 38.
		return ".iconSize = new GSize(" + (int) Math.ceil(rect.getWidth()) + ", " + (int) Math.ceil(rect.getHeight()) + ");\n";
	}
	
	public void writeMap() {
		out.print("<script type=\"text/javascript\">\n    //<![CDATA[\n");
		out.print("    if (GBrowserIsCompatible()) \n    {\n      var map = new GMap(document.getElementById(\"map\"));\n");
		addControls();
		// The zoom level is fixed at 13 whatever the spread of the points.
		out.print("      map.centerAndZoom(" + getCenterGPoint() + ", 13);\n\n");
		addCommands(markerVars);
		addCommands(commands);
		out.print("     }\n");
		out.print("    //]]>\n    </script>\n");
	}

}
