/*
 * Generates a Google Maps page or fragment for a mini chart through the out writer. Subclasses
 * implement writeMap to print the map-building script, and finish chooses between a complete XHTML
 * page (head, title, body) and only the positioned map div. The package-level string constants are
 * script fragments for subclasses, and getCenterGPoint averages sumX and sumY over coordCount to
 * give the map center.
 */
package com.qualara.vis.processors;

import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

import java.awt.Dimension;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGoogleMapMiniChartProcessor extends
		MiniChartProcessor {

	private static final String PRE_HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n";
	static final String JS_START = "<script type=\"text/javascript\">\n"
		+ "    //<![CDATA[\n";
	static final String JS_END = "    //]]>\n" + "    </script>\n";
	static final String MAP_DEF = "    if (GBrowserIsCompatible()) \n"
		+ "    {\n"
		+ "      var map = new GMap(document.getElementById(\"map\"));\n";
	static final String ADD_GMARKER = "      map.addOverlay(new GMarker(new GPoint(";
	private String ZOOM_CONTROL = "      map.addControl(new GLargeMapControl());\n";
	private static final String TYPE_CONTROL = "      map.addControl(new GMapTypeControl());\n";
	static final String GICON = " = new GIcon();\n";
	static final String IMAGE = ".image = \"";
	static final String SHADOW = ".shadow = \"http://www.google.com/mapfiles/shadow50.png\";\n";
	protected static final String SHADOW_SIZE = ".shadowSize = new GSize(37, 34);\n";
	
	protected abstract void writeMap();
	String urlPathForDirectory;
	private String title;
	private String googleMapKey;
	private boolean isHtmlPage;
	PrintWriter out;
	private Length left;
	private Length top;
	private Length width;
	private Length height;
	private boolean isShowZoom = true;
	private boolean isShowMapType = true;
	/**
	 * Lists of script text for subclasses; both start empty in the constructor.
	 */
	List commands;
	List markerVars;
	double sumX;
	double sumY;
	int coordCount;

	/**
	 * left and top may stay null and are then left out of the div style; a null width or height
	 * falls back to 720 or 580 pixels, so those two always reach the style.
	 */
	AbstractGoogleMapMiniChartProcessor(File file, Dimension dim, String baseUrlFolder, String googleMapKey, boolean isHtmlPage, PrintWriter out, Length left, Length top, Length width, Length height) throws VisualizationIOException {
		super(file, dim);
		this.googleMapKey = googleMapKey;
		this.isHtmlPage = isHtmlPage;
		this.out = out;
		this.left = left;
		this.height = height == null
			? new Length(580, UnitType.PX)
			: height;
		this.top = top;
		this.width = width == null ? new Length(720, UnitType.PX) : width;

		this.urlPathForDirectory = baseUrlFolder;
		markerVars = new ArrayList();
		commands = new ArrayList();
	}

	public void setShowZoom(boolean flag) {
		isShowZoom = flag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private static String getMapHead(String key) {
		return "<script src=\"http://maps.google.com/maps?file=api&v=1&key="
			+ key
			+ "\" type=\"text/javascript\"></script>";
	}

	public String getHeader() {
		return PRE_HEADER + getMapHead(googleMapKey) + "  </head>";
	}

	/**
	 * Prints each element's string form in list order with nothing between them, so any line
	 * breaks must come from the elements themselves.
	 */
	void addCommands(List commands) {

		int count = commands.size();
		for (int i = 0; i < count; i++) {
			Object command = commands.get(i);
			out.print(command);
		}
	}

	/**
	 * Prints the zoom control before the map-type control, skipping either whose flag is false;
	 * both flags start true.
	 */
	void addControls() {
		if (isShowZoom) {
			out.print(ZOOM_CONTROL);
		}
		if (isShowMapType) {
			out.print(TYPE_CONTROL);
		}
	}

	/**
	 * Builds an absolute-position style attribute from only the non-null lengths; for example,
	 * with no left or top and the default sizes it holds position, width 720 px, height 580 px and
	 * z-index 3.
	 */
	private String getDivStyle() {
		if (left == null && top == null && width == null && height == null) {
			return "";
		}
		String style = "style= \"position: absolute; ";
		style = addAttribute(style, left, "left");
		style = addAttribute(style, top, "top");
		style = addAttribute(style, width, "width");
		style = addAttribute(style, height, "height");
		style += "z-index: 3\"";
		return style;
	}

	private String addAttribute(String style, Length value, String text) {
		if (value != null) {
			style += text + ": " + getLengthString(value) + "; ";
		}
		return style;
	}

	/**
	 * Percentages keep their own text form; any other unit is converted with getValueInPixels(0)
	 * and given a px suffix.
	 */
	private String getLengthString(Length value) {
		if (value.isPercentage()) {
			return value.toString();
		}
		return value.getValueInPixels(0) + "px";
	}

	private void writePage() {
		writeHeader();
		writeBody();
	}

	/**
	 * Unlike getHeader, this adds a title element when a title was set.
	 */
	private void writeHeader() {
		out.print(PRE_HEADER);
		if (title != null) {
			out.print("<title>" + title + "</title>\n");
		}
		out.print(getMapHead(googleMapKey));
		out.print("\n</head>\n");
	}

	private void writeBody() {
		out.print(" <body>\n");
		writeMapDiv();
		out.print(" </body>\n");
		out.print("</html>\n");
	}

	/**
	 * The div is printed and closed before writeMap runs, so the subclass script follows the
	 * element it looks up by its map id.
	 */
	private void writeMapDiv() {
		out.print("  <div id=\"map\" " + " name=\"map\" " + getDivStyle() + ">");
		out.print("  </div>\n");
		writeMap();
	}
	/**
	 * Example: sumX 30, sumY 12 and coordCount 3 give new GPoint(10.0, 4.0); with coordCount 0 the
	 * divisor is 1, so the raw sums are used and no division by zero occurs.
	 */
	String getCenterGPoint() {
		int divisor = coordCount > 0 ? coordCount : 1;
		return "new GPoint(" + (sumX)/(divisor) + ", " + sumY/divisor + ")";
	}

	/**
	 * The superclass finish runs first, and writeMap is then called exactly once on either branch.
	 */
	public void finish() {
		super.finish();
		if (isHtmlPage) {
			writePage();
		} else {
			writeMapDiv();
		}
	}
}
