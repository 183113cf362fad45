/*
 * Writes a Google Maps view as HTML and JavaScript text to a PrintWriter once finish() runs.
 * Depending on isHtmlPage, the output is either a full page (head with the API script, then a
 * body) or only the positioned map div. Subclasses supply writeMap(), which prints the script
 * after the div. To build that script they can use the shared string fragments, the commands and
 * markerVars lists, addCommands/addControls, and the running sums that getCenterGPoint averages
 * into the map centre.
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

/**
 * This is the base class for processors implementing GMaps API for mini chart generation.
 */
public abstract class AbstractGoogleMapMiniChartProcessor extends MiniChartProcessor
{
	/**
	 * Opening of an XHTML 1.0 Strict document, left open so the API script tag and an optional
	 * title can be added before the head closes.
	 */
	private final static String PRE_HEADER =
		"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
		"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
		"<head>\n";    

	static final String JS_START =
		"<script type=\"text/javascript\">\n" +
		"    //<![CDATA[\n";
	static final String JS_END =
		"    //]]>\n" +
		"    </script>\n";

	/**
	 * Opens a JavaScript if block and its brace without closing them, so whatever writes this
	 * fragment must also emit the closing brace.
	 */
	static final String MAP_DEF =
        "    if (GBrowserIsCompatible()) \n" +
        "    {\n" +
        "      var map = new GMap(document.getElementById(\"map\"));\n";

	/**
	 * Prefix of an addOverlay call that still needs the coordinates and the closing parentheses
	 * appended.
	 */
	static final String ADD_GMARKER = "      map.addOverlay(new GMarker(new GPoint(";

	private String ZOOM_CONTROL = "      map.addControl(new GLargeMapControl());\n";

	private static final String TYPE_CONTROL = "      map.addControl(new GMapTypeControl());\n";
	
	static final String GICON = " = new GIcon();\n";
	static final String IMAGE = ".image = \"";
	static final String SHADOW = ".shadow = \"http://www.google.com/mapfiles/shadow50.png\";\n";
	/**
	 * Shadow size that pairs with the shadow image path in SHADOW, for use on a GIcon variable.
	 */
	protected static final String SHADOW_SIZE = ".shadowSize = new GSize(37, 34);\n";
	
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
	 * Raw lists of script fragments. addCommands prints such a list in order, and markerVars
	 * collects variable declarations.
	 */
	List commands;
	List markerVars;

	/**
	 * Running coordinate sums and count, which getCenterGPoint divides to centre the map.
	 */
	double sumX;
	double sumY;
	int coordCount;

	/**
	 * Width and height default to 720px and 580px when null, while left and top stay null. As a
	 * result the div style always carries a width and a height entry.
	 */
	AbstractGoogleMapMiniChartProcessor(File directory, Dimension size, String urlPathForDirectory, String googleMapKey, boolean isHtmlPage, PrintWriter out, Length left, Length top, Length width, Length height) throws VisualizationIOException
	{
		super(directory, size);
		this.googleMapKey = googleMapKey;
		this.isHtmlPage = isHtmlPage;
		this.out = out;
		this.left = left;
		this.height = height == null ? new Length(580f, UnitType.PX) : height;
		this.top = top;
		this.width = width == null ? new Length(720f, UnitType.PX) : width;
		this.urlPathForDirectory = urlPathForDirectory;
		markerVars = new ArrayList();
				
		commands = new ArrayList();
	}

	public void setShowZoom(boolean showZoom){
		isShowZoom = showZoom;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	private static String getMapHead(String googleMapKey)
	{
		return "<script src=\"http://maps.google.com/maps?file=api&v=1&key="+googleMapKey+"\" type=\"text/javascript\"></script>";
	}

	/**
	 * Unlike writeHeader, this header never includes a title element.
	 */
	public String getHeader()
	{
		return PRE_HEADER + getMapHead(googleMapKey) +
		"  </head>";

	}
	
	void addCommands(List commands)
	{
		int size = commands.size();
		for (int i = 0; i < size; i++)
		{
			out.print(commands.get(i));
		}
	}

	void addControls()
	{
		if (isShowZoom)
			out.print(AbstractGoogleMapMiniChartProcessor.this.ZOOM_CONTROL);
		if (isShowMapType)
			out.print(TYPE_CONTROL);
	}

	/**
	 * Each non-null length adds a "name: value; " entry after "position: absolute; ", and the
	 * style ends with z-index 3. With left and top null, only width and height appear.
	 */
	private String getDivStyle()
	{
		if (left == null && top == null && width == null && height == null)
			return "";
		String style = "style= \"position: absolute; ";
		style = addAttribute(style, left, "left");
		style = addAttribute(style, top, "top");
		style = addAttribute(style, width, "width");
		style = addAttribute(style, height, "height");
		return style + "z-index: 3\"";
	}
	
	private String addAttribute(String style, Length part, String name)
	{
		if (part != null)
			style += name + ": " + getLengthString(part) + "; ";
		return style;
	}

	/**
	 * Percentages keep Length's own text form, and every other unit is converted to pixels with 0
	 * as the reference size.
	 */
	private String getLengthString(Length length)
	{
		if (length.isPercentage())
			return length.toString();
		return ""+length.getValueInPixels(0)+"px";
	}

	private void writePage()
	{
		writeHeader();
		writeBody();
	}

	private void writeHeader()
	{
		out.print(PRE_HEADER);
		if (title != null)
			out.print("<title>"+title+"</title>\n");
		out.print(getMapHead(googleMapKey));
		out.print("\n</head>\n");
	}

	private void writeBody()
	{
		out.print(" <body>\n");
		writeMapDiv();
		out.print(" </body>\n");
		out.print("</html>\n");
	}

	/**
	 * The div is written empty and closed before writeMap runs, so the subclass script follows the
	 * element it targets.
	 */
	private void writeMapDiv()
	{
		out.print("  <div id=\"map\"  name=\"map\" "+getDivStyle()+">");
		out.print("  </div>\n");
		writeMap();
	}

	protected abstract void writeMap();

	/**
	 * A count of zero is replaced by one, so with no coordinates the centre is GPoint(0.0, 0.0)
	 * rather than NaN. For example, sums of 10 and 4 over 2 coordinates give GPoint(5.0, 2.0).
	 */
	String getCenterGPoint()
	{
		int count = coordCount > 0 ? coordCount : 1;
		return "new GPoint("+(sumX/count)+", "+(sumY/count)+")";
	}

	/**
	 * super.finish() runs before anything is printed. After that, a page flag writes the full
	 * document, and otherwise only the map div and its script are written.
	 */
	public void finish()
	{
		super.finish();

		if (isHtmlPage)
			writePage();
		else
			writeMapDiv();
	}
}
