/*
 * Shows an interactive network chart in a Swing window, built entirely from one embedded
 * visualization XML string. The main method places a Graphboard in a frame, loads the XML as the
 * board's base model, then applies an animation action bound to a column of the edge data and
 * switches on node dragging. The XML string is the only shared state, and the column and source
 * names passed to the action must match identifiers declared inside it.
 */
package demos;

import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.interaction.AnimationModeType;

import javax.swing.JFrame;

/**
 * Holds the chart specification as a constant and runs the demo from main; it has no instance
 * state.
 */
public class WebPlotGraphboardDemo
{
	/**
	 * The specification declares two inline data tables. The first has one row per node (Value,
	 * __nodename__, Field). The second has one row per weighted link (__abscount__, TO, Count,
	 * FROM). Sample node row: "12;EDUC.12;EDUC" gives node key EDUC.12, label 12 and colour group
	 * EDUC. Sample link row: "1.0;EDUC.19;1.0;JOBCAT.1" joins JOBCAT.1 to EDUC.19 with count 1.0.
	 * Edges attach to points through the node key and are positioned by the expression from+to.
	 * Points are placed by a graph layout statistic seeded with a circle. Brushing links the link
	 * table to the edge element.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<visualization id=\"visualization_172\" style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
			"<!--  Data  -->\n" +
			"<embeddedSource id=\"embeddedSource_1727\"><names>Value;__nodename__;Field</names><types>string;string;string</types><row>12;EDUC.12;EDUC</row><row>14;EDUC.14;EDUC</row><row>15;EDUC.15;EDUC</row><row>16;EDUC.16;EDUC</row><row>17;EDUC.17;EDUC</row><row>18;EDUC.18;EDUC</row><row>19;EDUC.19;EDUC</row><row>20;EDUC.20;EDUC</row><row>21;EDUC.21;EDUC</row><row>8;EDUC.8;EDUC</row><row>f;GENDER.f;GENDER</row><row>m;GENDER.m;GENDER</row><row>1;JOBCAT.1;JOBCAT</row><row>2;JOBCAT.2;JOBCAT</row><row>3;JOBCAT.3;JOBCAT</row></embeddedSource>\n" +
			"<embeddedSource id=\"embeddedSource_1730\"><names>__abscount__;TO;Count;FROM</names><types>double;string;double;string</types><row>1.0;EDUC.19;1.0;JOBCAT.1</row><row>1.0;EDUC.17;1.0;GENDER.f</row><row>1.0;EDUC.12;1.0;JOBCAT.3</row><row>2.0;EDUC.18;2.0;JOBCAT.1</row><row>1.0;EDUC.21;1.0;JOBCAT.3</row><row>1.0;EDUC.21;1.0;GENDER.m</row><row>2.0;EDUC.20;2.0;JOBCAT.3</row><row>2.0;EDUC.20;2.0;GENDER.m</row><row>1.0;EDUC.15;1.0;JOBCAT.2</row><row>10.0;JOBCAT.3;10.0;GENDER.f</row><row>6.0;EDUC.14;6.0;JOBCAT.1</row><row>6.0;EDUC.14;6.0;GENDER.m</row><row>3.0;EDUC.17;3.0;JOBCAT.1</row><row>13.0;EDUC.8;13.0;JOBCAT.2</row><row>7.0;EDUC.18;7.0;JOBCAT.3</row><row>9.0;EDUC.18;9.0;GENDER.m</row><row>13.0;EDUC.12;13.0;JOBCAT.2</row><row>27.0;JOBCAT.2;27.0;GENDER.m</row><row>8.0;EDUC.17;8.0;JOBCAT.3</row><row>10.0;EDUC.17;10.0;GENDER.m</row><row>26.0;EDUC.19;26.0;JOBCAT.3</row><row>27.0;EDUC.19;27.0;GENDER.m</row><row>35.0;EDUC.16;35.0;JOBCAT.3</row><row>62.0;EDUC.12;62.0;GENDER.m</row><row>23.0;EDUC.8;23.0;GENDER.m</row><row>24.0;EDUC.16;24.0;GENDER.f</row><row>33.0;EDUC.15;33.0;GENDER.f</row><row>111.0;EDUC.15;111.0;JOBCAT.1</row><row>40.0;EDUC.8;40.0;JOBCAT.1</row><row>30.0;EDUC.8;30.0;GENDER.f</row><row>176.0;EDUC.12;176.0;JOBCAT.1</row><row>128.0;EDUC.12;128.0;GENDER.f</row><row>206.0;JOBCAT.1;206.0;GENDER.f</row><row>24.0;EDUC.16;24.0;JOBCAT.1</row><row>35.0;EDUC.16;35.0;GENDER.m</row><row>157.0;JOBCAT.1;157.0;GENDER.m</row><row>4.0;EDUC.15;4.0;JOBCAT.3</row><row>83.0;EDUC.15;83.0;GENDER.m</row><row>74.0;JOBCAT.3;74.0;GENDER.m</row></embeddedSource>\n" +
			"<sourceVariable categorical=\"true\" id=\"node\" source=\"embeddedSource_1727\" sourceName=\"__nodename__\"/>\n" +
			"<sourceVariable categorical=\"true\" id=\"from\" source=\"embeddedSource_1730\" sourceName=\"FROM\"/>\n" +
			"<sourceVariable categorical=\"true\" id=\"to\" source=\"embeddedSource_1730\" sourceName=\"TO\"/>\n" +
			"<expressionVariable categorical=\"true\" expression=\"from+to\" id=\"expressionVariable_196\"/>\n" +
			"<sourceVariable categorical=\"true\" id=\"color\" source=\"embeddedSource_1727\" sourceName=\"Field\"/>\n" +
			"<sourceVariable categorical=\"true\" id=\"label\" source=\"embeddedSource_1727\" sourceName=\"Value\"/>\n" +
			"<sourceVariable categorical=\"false\" id=\"sourceVariable_411\" source=\"embeddedSource_1730\" sourceName=\"__abscount__\"/>\n" +
			"<sourceVariable categorical=\"false\" id=\"size\" source=\"embeddedSource_1730\" sourceName=\"Count\"/>\n" +
			"<!--  Structure  -->\n" +
			"<container id=\"container_303\"><graph cellStyle=\"graphStyle2\" id=\"graph_183\" style=\"graphStyle\"><!--  Size  -->\n" +
			"<location id=\"location_513\" method=\"attach\" part=\"bottom\" target=\"container_512\"/>\n" +
			"<location id=\"location_307\" method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
			"<coordinates id=\"coordinates_178\"><dimension id=\"dimension_179\" lowerMargin=\"4%\" upperMargin=\"4%\"/><dimension id=\"dimension_180\" lowerMargin=\"4%\" upperMargin=\"4%\"/><insetTransform id=\"insetTransform_929\" x-max=\"0.1\" x-min=\"0.1\" y-max=\"0.1\" y-min=\"0.1\"/></coordinates><edge dot=\"true\" id=\"edge_184\" labelCollisionHandling=\"outside\" style=\"edgeStyle\"><attach id=\"attach_197\" target=\"point_190\" targetKey=\"node\"/><size cycle=\"cycle2\" id=\"sizeAesthetic_461\" variable=\"size\"/><position id=\"position_198\" variable=\"expressionVariable_196\"/></edge><point dot=\"true\" id=\"point_190\" labelCollisionHandling=\"outside\" style=\"pointStyle\"><graphLayoutStatistic from=\"from\" group=\"color\" id=\"graphLayoutStatistic_192\" nodes=\"node\" to=\"to\"><initial id=\"initial_191\" type=\"circle\"/><swap id=\"swap_930\" maxTime=\"0.5\"/></graphLayoutStatistic><color affect=\"main\" cycle=\"cycle\" id=\"color_210\" variable=\"color\"/><labeling id=\"labeling_254\" style=\"labelingStyle\" textFrameStyle=\"labelingStyle2\" variable=\"label\"/></point></graph><container id=\"container_512\"><!--  Size  -->\n" +
			"<location id=\"location_514\" method=\"sizeToContent\" part=\"height\"/>\n" +
			"<location id=\"location_515\" method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
			"<legend id=\"legend_309\" tickTextStyle=\"legendStyle\" verticalFlow=\"false\"><!--  Size  -->\n" +
			"<location id=\"location_310\" method=\"sizeToContent\" part=\"width\"/>\n" +
			"<location id=\"location_311\" method=\"sizeToContent\" part=\"height\"/>\n" +
			"<location id=\"location_312\" method=\"fixed\" part=\"left\" value=\"0px\"/>\n" +
			"<location id=\"location_516\" method=\"fixed\" part=\"top\" value=\"0px\"/>\n" +
			"<location id=\"location_517\" method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
			"<legendTarget id=\"legendTarget_314\" target=\"color_210\"/></legend></container></container>\n" +
			"<!--  Styles  -->\n" +
			"<style color=\"transparent\" color2=\"black\" font-family=\"Verdana\" id=\"pointStyle\" size=\"5pt\"/>\n" +
			"<style font-family=\"Verdana\" id=\"labelingStyle\" maxAttachedTextHeight=\"10%,40px,200px\" maxAttachedTextWidth=\"10%,40px,200px\"/>\n" +
			"<style font-family=\"Verdana\" id=\"edgeStyle\"/>\n" +
			"<style font-family=\"Verdana\" id=\"graphStyle\"/>\n" +
			"<style color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\" id=\"legendStyle\"/>\n" +
			"<style color=\"white\" color2=\"transparent\" id=\"visualizationStyle\" padding=\"0.3in\"/>\n" +
			"<style color=\"white\" color2=\"transparent\" id=\"graphStyle2\"/>\n" +
			"<style color=\"transparent\" color2=\"transparent\" id=\"labelingStyle2\"/>\n" +
			"<!--  Style Cycles  -->\n" +
			"<styleCycle id=\"cycle\"><cycle id=\"cycle_1747\"><style color=\"#8cb9d0\" id=\"style_1749\"/><style color=\"#0a598f\" id=\"style_1750\"/><style color=\"#38ad30\" id=\"style_1751\"/><style color=\"#ffcc66\" id=\"style_1752\"/><style color=\"#bf4c51\" id=\"style_1753\"/><style color=\"#ed8c6b\" id=\"style_1754\"/><style color=\"#0066cc\" id=\"style_1755\"/><style color=\"#a2cb7e\" id=\"style_1756\"/><style color=\"#cb356e\" id=\"style_1757\"/><style color=\"#bde2fa\" id=\"style_1758\"/><style color=\"#6a3e83\" id=\"style_1759\"/><style color=\"#e0c3e7\" id=\"style_1760\"/><style color=\"#f85995\" id=\"style_1761\"/><style color=\"#a3b6d7\" id=\"style_1762\"/><style color=\"#cce5c9\" id=\"style_1763\"/><style color=\"#00736a\" id=\"style_1764\"/><style color=\"#99cc99\" id=\"style_1765\"/><style color=\"#f16d7e\" id=\"style_1766\"/><style color=\"#914193\" id=\"style_1767\"/><style color=\"#498dc8\" id=\"style_1768\"/><style color=\"#c69c6d\" id=\"style_1769\"/><style color=\"#bc1a78\" id=\"style_1770\"/><style color=\"#c6df9c\" id=\"style_1771\"/><style color=\"#7da7d9\" id=\"style_1772\"/><style color=\"#ce2f4c\" id=\"style_1773\"/><style color=\"#605ca8\" id=\"style_1774\"/><style color=\"#e89cc9\" id=\"style_1775\"/><style color=\"#8596aa\" id=\"style_1776\"/><style color=\"#fbe081\" id=\"style_1777\"/><style color=\"#004c8d\" id=\"style_1778\"/></cycle></styleCycle>\n" +
			"<styleCycle id=\"cycle2\"><cycle id=\"cycle_1779\"><style id=\"style_1781\" size=\"1px\"/><style id=\"style_1782\" size=\"3px\"/></cycle></styleCycle>\n" +
			"<!--  Interactivity  -->\n" +
			"<brushing id=\"brushing_874\" linkMode=\"both\" source=\"embeddedSource_1730\" splitting=\"false\" target=\"edge_184\"/>\n" +
			"</visualization>";

	/**
	 * Sets up the window first and then loads the model into the already visible board, so the
	 * chart appears after the frame is on screen. The model and parameter exceptions thrown by
	 * setBase or the action are not caught here; they end main with a stack trace.
	 */
	public static void main(String[] args) throws NviznModelException, BadParameterException
    {
        // The board is the Swing component added to the frame below. Its model, set later with
        // setBase, receives both the XML and the animation action.
        final Graphboard board = new Graphboard();
        // Turns on the board's debug preference before any model is loaded, so the preference is
        // already set when the XML is parsed and drawn.
        GraphboardPreferences.setBoolean("debug", true);

        JFrame f = new JFrame();
        // Gives a 600 by 600 pixel window. The graph's right edge is fixed at 100% and its bottom
        // edge is attached to the legend container, so the chart fills whatever space the legend
        // leaves.
        f.setSize(600, 600);
        f.getContentPane().add(board);

        // Closing the window ends the whole JVM, which also ends the demo.
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);

        // Replaces the board's base model with the parsed XML. This must happen before the action
        // below, because that action refers to a data source and a column that exist only once
        // this specification is loaded.
        board.getModel().setBase(XML, Boolean.TRUE);
        
        // Builds an animation action over the __abscount__ column of the link table
        // embeddedSource_1730, in manipulation mode, with null as the last argument. Both strings
        // must match the names declared in XML. In the link rows __abscount__ always equals Count,
        // so stepping through its values follows the same numbers that size the edges.
        final SetAnimationAction action = new SetAnimationAction("__abscount__", AnimationModeType.MANIPULATION, "embeddedSource_1730", null);
        // Applies the action to the model loaded just above, not to a new one.
        board.getModel().apply(action);
        
        // Fires the node-drag toggle once, directly, with no event object. This runs the action
        // once outside any button or menu.
        board.getSwingActions().TOGGLE_NODE_DRAG_CONTROLLER.actionPerformed(null);
    }
}
