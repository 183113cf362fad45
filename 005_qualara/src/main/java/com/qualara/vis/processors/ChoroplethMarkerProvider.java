/*
 * Collects Google Maps overlay script for choropleth areas on top of the point markers of
 * SimpleMarkerProvider. addAreaMarker turns each item's shape into polygon overlay commands and
 * adds stroke and fill style variables to markerVars. getMarkerStrings returns these commands
 * followed by the superclass markers. getHeaderCode builds a VML-enabled head and loads an extra
 * polygon library only when an area was added, so it should be called after the area markers.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoroplethMarkerProvider extends SimpleMarkerProvider {
	private static String POLYGON = "new XPolygon(";
	private static String JS_LIB = "\n"
		+ "<script src=\"http://www.kings-park.org/xmaps.1c.js\"></script>\n"
		+ "\n";
	private List areaCommands = new ArrayList();
	private boolean isAreaPresent;
	private String strokeStyleName;
	private int styleCounter;
	private int fillWidth;
	private Map areaGPoints = new HashMap();
	private Map fillStyleNames = new HashMap();

	/**
	 * Each restored segment becomes one XPolygon overlay sharing the single stroke style and the
	 * fill style for paint.
	 */
	public void addAreaMarker(ItemInfo info,
							  Paint paint, Paint stroke, BasicStroke basicStroke) {

		Object shapes = info.get(ItemInfo.SHAPE_KEY);
		Object[][] p = (Object[][]) info.get(ItemInfo.SHAPE_COORDINATES_KEY);
		shapes = applyTransformToRestoreCoordinates((Shape[]) shapes, p);
		List list = getSegments((Shape[]) shapes);

		// The stroke style is built only on the first call, so later calls ignore basicStroke and
		// stroke; it also sets fillWidth before getFillStyle reads it.
		if (strokeStyleName == null) {
			buildStrokeStyleForAreas(basicStroke, stroke);
		}

		String fillStyle = null;
		int countSegments = list.size();
		for (int i = 0; i < countSegments; i++) {
			List coords = (List) list.get(i);
			String gpoints = makeGpointArrayFromCoordinates(coords);
			// areaGPoints acts as a set: a segment whose point text was already emitted, or that
			// yields null, is skipped.
			if (gpoints != null && areaGPoints.get(gpoints) == null) {
				areaGPoints.put(gpoints, gpoints);
			} else {
				continue;
			}

			// The fill style is looked up while handling the first segment and reused for the
			// following ones.
			if (i == 0) {
				fillStyle = getFillStyle(paint);
			}

			String command = ""
				+ "      " + "map.addOverlay("
				+ POLYGON + gpoints +
				", " + strokeStyleName + ", "
				+ fillStyle
				+ "));\n";
			areaCommands.add(command);

			isAreaPresent = true;
		}
	}

	public String getHeaderCode(String key) {
		String code = GoogleMapProcessor.getMapHead(key);
		String vml = addLibrayWhenNeeded("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\"><head>\n"
			+ code)
			+ "<style type=\"text/css\">\n"
			+ "    v\\:* {\n"
			+ "      behavior:url(#default#VML);\n"
			+ "    }\n"
			+ "    </style>";
		return vml;
	}

	private String addLibrayWhenNeeded(String base) {
		if (isAreaPresent) {
			base += JS_LIB;
		}
		return base;
	}

	/**
	 * Equal paints share one style variable, whose definition is added to markerVars only the
	 * first time; a null paint is treated as red.
	 */
	private String getFillStyle(Paint paint) {
		if (paint == null) {
			paint = Color.red;
		}
		String name = (String) (fillStyleNames.get(paint));
		if (name != null) {
			return name;
		}
		name = getStyleName();
		String fill = getStyle(paint, fillWidth, 1, .5, name);
		fillStyleNames.put(paint, name);
		markerVars.add(fill);
		return name;
	}

	private void buildStrokeStyleForAreas(BasicStroke basicStroke,
										  Paint stroke) {
		strokeStyleName = getStyleName();
		// Example: a null basicStroke gives width 5, and a 1.2 line width gives ceil 2; fillWidth
		// is this value raised to at least 2.
		int lineWidth = (basicStroke == null)
			? 5
			: (int) (Math.ceil(basicStroke.getLineWidth()));
		fillWidth = lineWidth < 2 ? 2 : lineWidth;
		if (stroke == null) {
			stroke = Color.black;
		}
		String style = getStyle(stroke, lineWidth, 2, .9, strokeStyleName);
		markerVars.add(style);
	}

	/**
	 * Names run style_0, style_1 and so on in order of creation.
	 */
	private String getStyleName() {
		return "style_" + (styleCounter++);
	}

	/**
	 * Maps the paint to its main color's hex name and writes a JavaScript object variable with
	 * color, weight, opacity and zIndex.
	 */
	private String getStyle(Paint stroke, int lineWidth, int zIndex,
							double opacity, String name) {
		Color color = NamedColor.getMainColor(stroke);
		String hexColor = NamedColor.getHexName(color);
		String style = ""
			+ "        " + "var " + name + " = {\n"
			+ "            " + "color: '" + hexColor + "',\n"
			+ "            " + "weight: " + lineWidth + ",\n"
			+ "            " + "opacity: " + opacity + ",\n"
			+ "            " + "zIndex: " + zIndex + ",\n"
			+ "          " + "};\n"
			+ "\n";
		return style;
	}

	/**
	 * Appends the superclass markers to areaCommands and returns that same list, so polygons
	 * precede point markers.
	 */
	public List getMarkerStrings() {
		List markers = super.getMarkerStrings();
		areaCommands.addAll(markers);
		return areaCommands;
	}
}
