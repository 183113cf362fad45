/*
 * Adds filled polygon overlays for map areas on top of the marker handling of
 * SimpleMarkerProvider. Each area's shapes are split into segments, and each segment becomes an
 * XPolygon addOverlay command unless an identical point array was already added. Stroke and fill
 * styles are emitted as JavaScript object variables into markerVars under sequential names. Fill
 * styles are reused per Paint, and the stroke style is built once from the first area's stroke.
 * Once any area exists, the header also loads the polygon script library, so getHeaderCode gives
 * the full header only after the areas have been added.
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
	private static String JS_LIB = "\n<script src=\"http://lib-host.example/xmaps.1c.js\"></script>\n\n";
	private List areaCommands = new ArrayList();

	private String strokeStyleName;

	private int styleCounter;

	private int fillWidth;

	/**
	 * Used as a set of point-array strings, so the same polygon coordinates are not overlaid
	 * twice.
	 */
	private Map areaGPoints = new HashMap();

	private boolean isAreaPresent;

	private Map fillStyleNames = new HashMap();

	public void addAreaMarker(ItemInfo itemInfo, Paint fillPaint, Paint strokePaint, BasicStroke stroke) 
	{
		Shape[] shapes = (Shape[]) itemInfo.get(ItemInfo.SHAPE_KEY);
		Object[][] shapeCoordinates = (Object[][])itemInfo.get( ItemInfo.SHAPE_COORDINATES_KEY );
		
		shapes = applyTransformToRestoreCoordinates(shapes, shapeCoordinates);
		
		List segments = getSegments(shapes);
		if(strokeStyleName == null)
		{
			// build styles for stroke areas
			buildStrokeStyleForAreas(stroke, strokePaint);
		}
		String fillStyle = null;
		int size = segments.size();
		for(int i = 0; i < size; i++)
		{
			String gPointArray = makeGpointArrayFromCoordinates((List)segments.get(i));
			// Segments with no point array, or with one already drawn for any earlier area, are
			// skipped.
			if(gPointArray == null || ((String)areaGPoints.get(gPointArray)) != null) 
				continue;
			areaGPoints.put(gPointArray, gPointArray);
			if(i == 0)
				fillStyle = getFillStyle(fillPaint);
			String command = "      map.addOverlay("+ POLYGON + gPointArray + ", " + 
									strokeStyleName + ", " + fillStyle + "));\n";
			areaCommands .add(command);
			isAreaPresent = true;
		}
	}

	/**
	 * The polygon library is appended after the Maps API script and before the VML style block.
	 * The VML namespace and behaviour rule are written whether or not any areas exist.
	 */
	public String getHeaderCode(String googleMapKey)
	{
		return addLibrayWhenNeeded(
		"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
		"<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\"><head>\n" +
		   GoogleMapProcessor.getMapHead(googleMapKey)) +     
		"<style type=\"text/css\">\n" +
		"    v\\:* {\n" +
		"      behavior:url(#default#VML);\n" +
		"    }\n" +
		"    </style>";
	}

	private String addLibrayWhenNeeded(String header)
	{
		return isAreaPresent? header + JS_LIB : header;
	}

	/**
	 * A null paint falls back to red. Names are cached by Paint equality, so two equal colours
	 * share one style variable, drawn with weight fillWidth, zIndex 1 and opacity 0.5.
	 */
	private String getFillStyle(Paint fillPaint)
	{
		if(fillPaint == null)
			fillPaint = Color.red;
		
		String name = (String)fillStyleNames.get(fillPaint);
		if(name != null)
			return name;
		
		String fillStyleName = getStyleName();
		String fillStyle = getStyle(fillPaint, fillWidth, 1, 0.5, fillStyleName);
		fillStyleNames.put(fillPaint, fillStyleName);
		markerVars.add(fillStyle);
		return fillStyleName;
	}

	/**
	 * The weight is the stroke width rounded up, or 5 with no stroke, and fillWidth is at least 2.
	 * For example, a 1.2 stroke gives weight 2 and fillWidth 2, and a 0.5 stroke gives weight 1
	 * and fillWidth 2.
	 */
	private void buildStrokeStyleForAreas(BasicStroke stroke, Paint strokePaint)
	{
		// style for stroke boundary
		strokeStyleName = getStyleName();
		int width = stroke == null? 5 : (int)Math.ceil(stroke.getLineWidth());
		fillWidth = width < 2 ? 2 : width;
		if(strokePaint == null)
			strokePaint = Color.black;
		String strokeStyle = getStyle(strokePaint, width, 2, 0.9, strokeStyleName);
		markerVars.add(strokeStyle);
	}

	/**
	 * The counter is shared by stroke and fill styles. On the first area the stroke becomes
	 * style_0 and the first new fill becomes style_1.
	 */
	private String getStyleName()
	{
		return "style_" + styleCounter++;
	}

	private String getStyle(Paint paint, int width, int zIndex, double opacity, String var )
	{
		   String hexColor = NamedColor.getHexName(NamedColor.getMainColor(paint));
		   String style =
		   "        var " + var + " = {\n" +
		   "            color: '" + hexColor + "',\n" +
		   "            weight: " + width + ",\n" +
		   "            opacity: " + opacity + ",\n" +
		   "            zIndex: " + zIndex + ",\n" +
		   "          };\n\n";
		   
		   return style;
	}

	/**
	 * The superclass marker strings are appended into the areaCommands list itself, and that same
	 * list is returned, with area polygons first.
	 */
	public List getMarkerStrings()
	{
		List list = super.getMarkerStrings();
		areaCommands.addAll(list);
		return areaCommands;
	}
}
