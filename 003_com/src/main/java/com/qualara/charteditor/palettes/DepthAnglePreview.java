/*
 * Holds three VizML documents as fixed string fields: a one-bar chart, a four-slice stacked polar
 * chart and a five-slice labelled polar chart. The class has no methods and no shared state. Each
 * string is a complete XML document with its own embedded data source, source variables, graph and
 * styles, so any one can be read on its own. In the bar document a single row gives category 1 the
 * value 30, which lies inside the y domain range of -10 to 40 (declared with exact false). The bar
 * and pie documents both style their interval through a style with id deep that sets only font
 * weight and style.
 */
package com.qualara.charteditor.palettes;

/**
 * All members are public static strings, so they are read straight from the class without an
 * instance. The pie document, the middle field, places its graph from 5% to 95% across but from
 * 20% to 95% down. Its polar transform sets only startAngle 0. Its four data rows, 170, 60, 60 and
 * 70, total 360 and are stacked along the single polar dimension, so the first row covers 170/360
 * of the stack.
 */
public class DepthAnglePreview {
	//vizml to show one bar.
	public static String mBarAnglePattern = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<visualization id=\"visualization_1\" version=\"2\" \t " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \t " +
			"xmlns=\"http://xml.qualara.com/visualization\" \t " +
			"xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">" +
			"    <embeddedSource id=\"data\">        <names>1;2</names>        <types>string;string</types>        <row>1;30</row>" +
			"    </embeddedSource>" +
			"    <sourceVariable id=\"letter\" sourceName=\"1\" categorical=\"true\" label=\"1\" source=\"data\">" +
			"        <stringFormat/>    </sourceVariable>" +
			"    <sourceVariable id=\"count\" sourceName=\"2\" categorical=\"false\" label=\"2\" source=\"data\">" +
			"        <numberFormat/>    </sourceVariable>" +
			"    <intervalDomain id=\"y_domain\" date=\"false\">" +
			"        <variableReference ref=\"count\"/>" + 
			"        <range exact=\"false\" min=\"-10.0\" max=\"40.0\"/>    </intervalDomain>" +
			"    <graph id=\"main\">" +
			"        <location id=\"location_17\" value=\"5.0%\" part=\"left\" method=\"fixed\"/>" +
			"        <location id=\"location_18\" value=\"95.0%\" part=\"right\" method=\"fixed\"/>" +
			"        <location id=\"location_19\" value=\"5.0%\" part=\"top\" method=\"fixed\"/>" +
			"        <location id=\"location_20\" value=\"95.0%\" part=\"bottom\" method=\"fixed\"/>" +
			"        <coordinates id=\"coordinates_13\">            <dimension/>            <dimension domain=\"y_domain\"/>" +
			"        </coordinates>        <interval id=\"bars\" style=\"deep\" showCollidingLabels=\"false\" name=\"bars\" dot=\"false\">" +
			"            <x variable=\"letter\"/>" +
			"            <y variable=\"count\"/>" +
			"        </interval>    </graph>" +
			"    <style id=\"deep\" font-weight=\"regular\" font-style=\"regular\"/></visualization>";
	
	//vizml to show pie preview; the interval uses style id deep.
	public static String mPieAnglePattern = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
			"<visualization id=\"frame1\" style=\"hidden\" version=\"2\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
			"xmlns=\"http://xml.qualara.com/visualization\" " +
			"xsi:schemaLocation=\"http://xml.qualara.com/visualization " +
			"http://xml.qualara.com/visualization/vizml-2.2.xsd\">" +
			"    <location id=\"location_21\" value=\"5.0%\" part=\"left\" method=\"fixed\"/>" +
			"    <location id=\"location_22\" value=\"95.0%\" part=\"right\" method=\"fixed\"/>" +
			"    <location id=\"location_23\" value=\"5.0%\" part=\"top\" method=\"fixed\"/>" +
			"    <location id=\"location_24\" value=\"95.0%\" part=\"bottom\" method=\"fixed\"/>" +
			"    <embeddedSource id=\"source1\">" +
			"        <names>V4;V5</names>" +
			"        <types>string;string</types>" +
			"        <row>1;170</row>" +
			"        <row>2;60</row>" +
			"        <row>3;60</row>" +
			"        <row>4;70</row>" +
			"    </embeddedSource>" +
			"    <sourceVariable id=\"v4\" sourceName=\"V4\" categorical=\"true\" label=\"V4\" source=\"source1\">" +
			"        <stringFormat/>" +
			"    </sourceVariable>" +
			"    <sourceVariable id=\"v5\" sourceName=\"V5\" categorical=\"false\" label=\"V5\" source=\"source1\">" +
			"        <numberFormat/>" +
			"    </sourceVariable>" +
			"    <graph id=\"frame2\" style=\"hidden\">" +
			"        <location id=\"location_15\" value=\"5.0%\" part=\"left\" method=\"fixed\"/>" +
			"        <location id=\"location_16\" value=\"95.0%\" part=\"right\" method=\"fixed\"/>" +
			"        <location id=\"location_17\" value=\"20.0%\" part=\"top\" method=\"fixed\"/>" +
			"        <location id=\"location_18\" value=\"95.0%\" part=\"bottom\" method=\"fixed\"/>" +
			"        <coordinates id=\"coordinates_11\">" +
			"            <dimension upperMargin=\"0.0%\" lowerMargin=\"0.0%\" niceUpperMapping=\"false\" niceLowerMapping=\"true\"/>" +
			"            <polarTransform id=\"polarTransform_13\" " +
			"startAngle=\"0\"" +
			"/>" +
			"        </coordinates>" +
			"        <interval id=\"element1\" positionModifier=\"stack\" style=\"deep\" showCollidingLabels=\"false\" name=\"element1\" dot=\"false\">" +
			"            <x variable=\"v5\"/>" +
			"        </interval>" +
			"    </graph>" +
			"    <style id=\"hidden\" color2=\"transparent\" font-weight=\"regular\" font-style=\"regular\"/>" +
			"    <style id=\"deep\" font-weight=\"regular\" font-style=\"regular\"/>" +
			"</visualization>";

	/**
	 * Unlike the two documents above, this one places its frame (4px to 92px) and graph (3px to
	 * 86px) at fixed pixel offsets rather than percentages. It references the 2.1 schema instead
	 * of 2.2 and sets counterClockwise to false on the polar transform. Its data holds five
	 * categories valued 170, 60, 60, 70 and 0, so the nonzero rows again total 360 and the fifth
	 * adds no extent to the stack. Labels and fills are both styled by category v4 through their
	 * own style cycles, each with five entries to match the five categories. The fifth label entry
	 * is transparent.
	 */
	public static String mSlicePattern = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><visualization id=\"frame1\" style=\"hidden\" version=\"2\" " +
		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
		"xmlns=\"http://xml.qualara.com/visualization\" " +
		"xsi:schemaLocation=\"http://xml.qualara.com/visualization " +
		"http://xml.qualara.com/visualization/vizml-2.1.xsd\">" +
		"    <location id=\"location_37\" value=\"4.0px\" part=\"left\" method=\"fixed\"/>" +
		"    <location id=\"location_38\" value=\"92.0px\" part=\"right\" method=\"fixed\"/>" +
		"    <location id=\"location_39\" value=\"4.0px\" part=\"top\" method=\"fixed\"/>" +
		"    <location id=\"location_40\" value=\"92.0px\" part=\"bottom\" method=\"fixed\"/>" +
		"    <embeddedSource id=\"source1\">" +
		"        <names>V4;V5</names>" +
		"        <types>string;string</types>" +
		"        <row>1;170</row>" +
		"        <row>2;60</row>" +
		"        <row>3;60</row>" +
		"        <row>4;70</row>" +
		"        <row>5;0</row>" +
		"    </embeddedSource>" +
		"    <sourceVariable id=\"v4\" sourceName=\"V4\" categorical=\"true\" label=\"V4\" source=\"source1\">" +
		"        <stringFormat/>" +
		"    </sourceVariable>" +
		"    <sourceVariable id=\"v5\" sourceName=\"V5\" categorical=\"false\" label=\"V5\" source=\"source1\">" +
		"        <numberFormat/>" +
		"    </sourceVariable>" +
		"    <graph id=\"frame2\" style=\"hidden\">" +
		"        <location id=\"location_31\" value=\"3.0px\" part=\"left\" method=\"fixed\"/>" +
		"        <location id=\"location_32\" value=\"86.0px\" part=\"right\" method=\"fixed\"/>" +
		"        <location id=\"location_33\" value=\"3.0px\" part=\"top\" method=\"fixed\"/>" +
		"        <location id=\"location_34\" value=\"86.0px\" part=\"bottom\" method=\"fixed\"/>" +
		"        <coordinates id=\"coordinates_24\">" +
		"            <dimension upperMargin=\"0.0%\" lowerMargin=\"0.0%\" niceUpperMapping=\"false\" niceLowerMapping=\"true\"/>" +
		"            <polarTransform id=\"polarTransform_26\" " +
		"counterClockwise=\"false\" startAngle=\"0\"" +
		"/>" +
		"        </coordinates>" +
		"        <interval id=\"element1\" positionModifier=\"stack\" showCollidingLabels=\"false\" name=\"element1\" dot=\"false\">" +
		"            <labeling id=\"labeling_28\" connectingLines=\"false\" variable=\"v4\">" +
		"                <styleBy id=\"styleAesthetic_29\" styleCycle=\"styleCycle1\" variable=\"v4\"/>" +
		"            </labeling>" +
		"            <styleBy id=\"styleAesthetic_30\" styleCycle=\"styleCycle2\" variable=\"v4\"/>" +
		"            <x variable=\"v5\"/>" +
		"        </interval>" +
		"    </graph>" +
		"    <style id=\"hidden\" color2=\"transparent\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"    <styleCycle id=\"styleCycle1\">" +
		"        <cycle id=\"cycle_8\">" +
		"            <style id=\"cycle_11s\" color=\"white\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"cycle_12s\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"cycle_13s\" color=\"white\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"cycle_14s\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"cycle_15s\" color=\"transparent\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"        </cycle>" +
		"    </styleCycle>" +
		"    <styleCycle id=\"styleCycle2\">" +
		"        <cycle id=\"cycle_15\">" +
		"            <style id=\"cycle_21s\" color=\"grey\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"cycle_22s\" color=\"white\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"_cycle_23s\" color=\"black\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"cycle_24s\" color=\"lightgray\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"            <style id=\"cycle_25s\" stroke-width=\"3.0px\" color=\"blue\" font-weight=\"regular\" font-style=\"regular\"/>" +
		"        </cycle>" +
		"    </styleCycle>" +
		"</visualization>";
}
