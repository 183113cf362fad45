/*
 * Turns drawing calls into Google Maps JavaScript instead of drawing pixels. While the chart is
 * processed, setInfo registers each distinct element item, and setPaint, setStroke and
 * drawInternal record its first paint, its first stroke and its label in maps keyed by that item,
 * while draw and fill do nothing. finish then gives each recorded item to the MarkerProvider by
 * element kind and prints either a full HTML page or just the map div and script. setInfo must
 * come before the paint, stroke and label calls for an item, and finish must come last, since it
 * may close the writer.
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
import java.awt.geom.Area;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates GoogleMaps javascript.
 */
public class GoogleMapProcessor extends GraphicsProcessor {

	private static final String JS_START = "<script type=\"text/javascript\">\n    //<![CDATA[\n";
	private static final String JS_END = "    //]]>\n    </script>\n";
	/**
	 * Opens a brace that writeMap closes after the marker strings are printed.
	 */
	private static final String MAP_DEF = "    if (GBrowserIsCompatible()) \n    {\n      var map = new GMap(document.getElementById(\"map\"));\n";
	/**
	 * Static, so every instance shares it; getFont creates it on first use.
	 */
	private static Font font;

	private String ZOOM_CONTROL = "      map.addControl(new GLargeMapControl());\n";
	private String TYPE_CONTROL = "      map.addControl(new GMapTypeControl());\n";

	private String title;
	private String googleMapKey;
	private boolean isHtmlPage;

	private final PrintWriter out;
	private boolean isCloseWriter;

	private Length left;
	private Length top;
	private Length width;
	private Length height;

	private boolean isShowZoom = true;
	private boolean isShowMapType = true;
	/**
	 * Set by processItemInfos when any line or edge item is present; writeMap then uses zoom 13
	 * instead of 3.
	 */
	private boolean isLine;

	/**
	 * Distinct items in the order they are first seen, without visualization- or graph-level
	 * identifiers.
	 */
	private List infos;

	/**
	 * Keyed by ItemInfo; only the first paint or stroke given while an item is current is kept.
	 */
	private Map paintMap;
	private Map strokeMap;

	/**
	 * Keyed by Identifier; a cached Boolean that decides whether paints or strokes are recorded at
	 * all.
	 */
	private Map isSavePaintMap;
	private Map isSaveStrokeMap;

	private Map labelMap;
	/**
	 * Maps the first case index (Integer) to the item registered for it, so drawInternal can
	 * attach a label to that item.
	 */
	private Map mainPartMap;
	
	private MarkerProvider provider;

	/**
	 * Falls back to the platform's default encoding if UTF-8 is not supported.
	 */
	private static PrintWriter wrapStream(OutputStream s) {
		try {
			return new PrintWriter(new OutputStreamWriter(s, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.warning("GoogleMapProcessor", "<init>", "UTF-8 encoding does not exist");
			return new PrintWriter(s);
		}
	}

	private GoogleMapProcessor(String googleMapKey, boolean isHtmlPage, PrintWriter out, Length left, Length top, Length width, Length height) {
		super(null, true);

		this.googleMapKey = googleMapKey;
		this.isHtmlPage = isHtmlPage;
		this.out = out;
		this.left = left;
		// Because width and height are never null after this, getDivStyle always writes a style
		// attribute with at least width and height.
		this.height = height == null ? new Length(500, UnitType.PX) : height;
		this.top = top;
		this.width = width == null ? new Length(500, UnitType.PX) : width;
		
		provider = new SimpleMarkerProvider();
		
		// The maps must exist before any setInfo call.
		createMaps();
	}

	public GoogleMapProcessor(String googleMapKey, boolean isHtmlPage, OutputStream os, Length left, Length top, Length width, Length height) {
		this(googleMapKey, isHtmlPage, wrapStream(os), left, top, width, height);
		// The writer was made here, so finish closes it.
		isCloseWriter = true;
	}

	public MarkerProvider getMarkerProvider() {
		return provider;
	}
		
	public void setMarkerProvider(MarkerProvider provider) {
		this.provider = provider;
	}
	
	/**
	 * @param isShowZoom if true, the zoom control will be shown
	 */
	public void setShowZoomControl(boolean isShowZoom) {
		this.isShowZoom = isShowZoom;
	}
	
	/**
	 * @param isShowMapType if true, the maptype control will be shown
	 */
	public void setShowMapTypeControl(boolean isShowMapType) {
		this.isShowMapType = isShowMapType;
	}
	
	/**
	 * @param title the content of the Html <code>&lt;title&gt;</code> tag
	 */
	public void setHeaderTitle(String title) {
		this.title = title;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setStroke(java.awt.BasicStroke)
	 */
	public void setStroke(BasicStroke s) {
		// Records only while the current item's identifier is flagged by setSaveStroke, and only
		// the first stroke per item.
		if (isSaveStroke() && strokeMap.get(info) == null)
			strokeMap.put(info, s);
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setFont(java.awt.Font)
	 */
	public void setFont(Font font) {
		//does nothing
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setPaint(java.awt.Paint)
	 */
	public void setPaint(Paint paint) {
		// The paint is stored only for identifiers that have a color, transparency or
		// color-component aesthetic, and a later paint never replaces the first.
		if (isSavePaint() && paintMap.get(info) == null) {
			paintMap.put(info, paint);
		}
	}

	public void setInfo(ItemInfo info) {
		// Updated even for null, which leaves isSavePaint and isSaveStroke false and turns off
		// recording.
		this.info = info;
		if (info == null)
			return;
		Identifier identifier = info.getIdentifier();
		if (!(identifier instanceof VisualizationSpecification) && !(identifier instanceof GraphSpecification)) {
			// If equals matches an item already in the list, it is not registered again.
			if (!infos.contains(info)) {
				// Needs CASES_KEY to hold a non-empty int array. For cases {4, 7} the key is 4,
				// and a later new item whose first case is also 4 replaces this one in
				// mainPartMap.
				int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
				Integer firstCase = new Integer(cases[0]);
				mainPartMap.put(firstCase, info);
				infos.add(info);
				// Sets the flags here so that the setPaint and setStroke calls that follow for
				// this item know whether to record.
				setSavePaint(identifier);
				setSaveStroke(identifier);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#fill(java.awt.Shape)
	 */
	public void fill(Shape s) {
		//does nothing
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#draw(java.awt.Shape)
	 */
	public void draw(Shape s) {
		//does nothing
	}

	public void drawString(String text, float x, float y) {
		System.out.println("drawString " + text);
	}


	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#getColor()
	 */
	public Color getColor() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#getFont()
	 */
	public Font getFont() {
		if (font == null)
			font = new Font("Dialog", Font.PLAIN, 10);
		return font;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#rotate(double, float, float)
	 */
	public void rotate(double theta, float x, float y) {}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#drawInternal(com.qualara.vis.processors.DrawableText)
	 */
	protected void drawInternal(DrawableText layout) {
		// Uses the current info, so setInfo must have set a non-null item. Text is dropped if no
		// item is registered for its first case.
		int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
		Integer firstCase = new Integer(cases[0]);
		Object ii = mainPartMap.get(firstCase);
		if (ii == null)
			return;
		// A later label for the same item overwrites the earlier one.
		labelMap.put(ii, layout.getText());
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#setClip(java.awt.geom.Area)
	 */
	protected void setClip(Area clip) {}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#handlesShadows()
	 */
	public boolean handlesShadows() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.processors.GraphicsProcessor#finish()
	 */
	public void finish() {
		// Must run before writing, because writeMap reads the provider's marker strings and
		// isLine, which are filled here.
		processItemInfos();
		if (isHtmlPage)
			writePage();
		else
			writeMapDiv();
		if(isCloseWriter)
			out.close();
	}

	private void writePage() {
		//create head
		writeHeader();
		//create body
		writeBody();
	}

	/**
	 * The start of the page comes from provider.getHeaderCode; this adds the optional title and
	 * closes the head.
	 */
	private void writeHeader() {
		out.print(provider.getHeaderCode(googleMapKey));
		if (title != null)
			out.print("<title>" + title + "</title>\n");
		out.print("\n</head>\n");
	}

	private void writeBody() {
		out.print(" <body>\n");
		writeMapDiv();
		out.print(" </body>\n");
		out.print("</html>\n");
	}

	private void writeMapDiv() {
		out.print("  <div id=\"map\"  name=\"map\" " + getDivStyle() + ">");
		out.print("  </div>\n");
		writeMap();
	}

	private String getDivStyle() {
		if (left == null && top == null && width == null && height == null)
			return "";
		
		// For example, with only width and height set the result is position absolute, then width,
		// then height, then z-index 3, in that order.
		String style = "style= \"position: absolute; ";
		style = addAttribute(style, left, "left");
		style = addAttribute(style, top, "top");
		style = addAttribute(style, width, "width");
		style = addAttribute(style, height, "height");
		return style + "z-index: 3\"";
	}

	private String addAttribute(String style, Length part, String name) {
		if (part != null)
			style += name + ": " + getLengthString(part) + "; ";
		return style;
	}

	private String getLengthString(Length length) {
		// Percentages are written by Length.toString; other lengths are converted to a pixel value
		// with a px suffix.
		if (length.isPercentage())
			return length.toString();
		return "" + length.getValueInPixels(0) + "px";
	}
	
	
	/**
	 * The key is joined as it is into the query of the Maps API script URL.
	 */
	public static String getMapHead(String googleMapKey) {
		return "<script src=\"http://maps.google.com/maps?file=api&v=1&key=" + googleMapKey + 
		"\" type=\"text/javascript\"></script>";
	}

	/** 
	 * Returns the header code of the marker provider, followed by the closing head tag.
	 */
	public String getHeader() {
		return provider.getHeaderCode(googleMapKey) + "  </head>";
	}
	
	private void writeMap() {
		// The provider's functions and vars are printed before the map object is created;
		// controls, centering and markers follow, inside the brace that MAP_DEF opens.
		out.print(JS_START);
		addCommands(provider.getFunctions());
		addCommands(provider.getVars());
		out.print(MAP_DEF);
		addControls();
		if (isLine)
			out.print("      map.centerAndZoom(" + provider.getCenterGPoint() + ", 13);\n\n");
		else
			out.print("      map.centerAndZoom(" + provider.getCenterGPoint() + ", 3);\n\n");
		addCommands(provider.getMarkerStrings());
		out.print("     }\n");
		out.print(JS_END);
	}

	private void processItemInfos() {
		int size = infos.size();
		// Points get their paint and label, lines and edges get their paint and stroke, and
		// polygons get their paint and stroke with null in the third place. Items of any other
		// kind add no marker, and any value not recorded is passed as null.
		for (int i = 0; i < size; i++) {
			ItemInfo info = (ItemInfo) infos.get(i);
			Identifier identifier = info.getIdentifier();
		    if(identifier instanceof PointSpecification) {
		    	provider.addPointMarker(info, (Paint) paintMap.get(info), (String) labelMap.get(info));
		    }
		    else if(identifier instanceof LineSpecification || identifier instanceof EdgeSpecification) {
		    	provider.addLineMarker(info, (Paint) paintMap.get(info), (BasicStroke) strokeMap.get(info));
		    	isLine = true;
		    }
		    else if(identifier instanceof PolygonSpecification) {
				provider.addAreaMarker(info, (Paint) paintMap.get(info), null, (BasicStroke) strokeMap.get(info));
		    }
		}
	}

	private void addCommands(List commands) {
		// Each element is printed through print(Object), so its toString is written with no
		// separator.
		int size = commands.size();
		for (int i = 0; i < size; i++)
			out.print(commands.get(i));
	}

	private void addControls() {
		if (isShowZoom)
			out.print(ZOOM_CONTROL);
		if (isShowMapType)
			out.print(TYPE_CONTROL);
	}

	private void createMaps() {
		infos = new ArrayList();
		paintMap = new HashMap();
		strokeMap = new HashMap();
		isSavePaintMap = new HashMap();
		isSaveStrokeMap = new HashMap();
		labelMap = new HashMap();
		mainPartMap = new HashMap();
	}

	private void setSavePaint(Identifier identifier) {
		// The result is cached per identifier. Non-element identifiers, and elements with none of
		// the three aesthetic kinds, are marked FALSE.
		if (isSavePaintMap.get(identifier) != null)
			return;
		if(identifier instanceof ElementSpecification) {
			AestheticSpecification[] as =  ((ElementSpecification)identifier).getAestheticSpecifications();
			for(int i = 0; i < as.length; i++) {
				if(as[i] instanceof ColorAestheticSpecification || as[i] instanceof TransparencyAestheticSpecification || as[i] instanceof ColorComponentAestheticSpecification) {
					isSavePaintMap.put(identifier, Boolean.TRUE);
					return;
				}
			}
		} 
		isSavePaintMap.put(identifier, Boolean.FALSE);
	}

	private void setSaveStroke(Identifier identifier) {
		if (isSaveStrokeMap.get(identifier) != null)
			return;
		// Only line, edge and path elements keep strokes.
		if( identifier instanceof ElementSpecification && (identifier instanceof LineSpecification  || identifier instanceof EdgeSpecification || identifier instanceof PathSpecification))
			isSaveStrokeMap.put(identifier, Boolean.TRUE);
		else
			isSaveStrokeMap.put(identifier, Boolean.FALSE);
	}

	private boolean isSavePaint() {
		// Identifiers never registered through setInfo have no entry and count as false.
		if (info == null)
			return false;
		Boolean ans = (Boolean) isSavePaintMap.get(info.getIdentifier());
		return ans == null? false: ans.booleanValue();
	}

	private boolean isSaveStroke() {
		if (info == null)
			return false;
		Boolean ans = (Boolean) isSaveStrokeMap.get(info.getIdentifier());
		return ans == null ? false : ans.booleanValue();
	}
}
