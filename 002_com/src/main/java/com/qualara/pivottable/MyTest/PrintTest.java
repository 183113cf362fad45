/*
 * Parses a fixed table-style visualization specification from an embedded XML string, builds a
 * visualization from it, and shows two of its pages as images stacked in a window. The constructor
 * does all the work in order: it parses the spec, builds the visualization, configures a print
 * output manager with a regular page format and a shorter first-page format, and then renders page
 * positions (0,0) and (0,1). Each page goes through getImageForPage, which sizes a transparent
 * image from the manager's page size and lets a Graphics2D processor draw that page into it. The
 * manager is the only state shared between the constructor and that helper. Every output format
 * has to be set on the manager before any page is sized or rendered.
 */
package com.qualara.pivottable.MyTest;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.StringReader;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A test frame that renders the first two pages of a paged visualization as images.
 */
public class PrintTest extends JFrame
{
	/**
	 * Spec for a one-way frequency table, with the data embedded. Each row holds five
	 * semicolon-separated strings: the cell value, then category indexes for three education
	 * dimensions and one statistics dimension. Education indexes 0–9 are relabeled 8 through 21
	 * and index 10 is relabeled Total. Statistics indexes 0–3 become Frequency, Percent, Valid
	 * Percent and Cumulative Percent. The values agree with each other: the frequencies
	 * 53+190+6+116+59+11+9+27+2+1 add up to the Total of 474, 53/474×100 gives the first percent
	 * of 11.18…, and 11.18+40.08 gives the second cumulative percent of 51.27….
	 */
	private final static String xml = 
"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
 "<visualization creator=\"160000\" date=\"2007-06-22\" id=\"visualization_449\" lang=\"en-US\" name=\"Educational Level (years)\"\n" +
 "               style=\"visualizationStyle\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\"\n" +
 "               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
 "               xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
 "    <!--  Data  -->\n" + 
 "    <embeddedSource id=\"tableData\">\n" +
 "        <names>cell;dimension0categories;dimension0group1;dimension0group2;dimension1categories</names>\n" +
 "        <types>string;string;string;string;string</types>\n" +
 "        <row>53;0;0;0;0</row>\n" +
 "        <row>11.181434599156118;0;0;0;1</row>\n" +
 "        <row>11.181434599156118;0;0;0;2</row>\n" +
 "        <row>11.181434599156118;0;0;0;3</row>\n" +
 "        <row>190;1;1;1;0</row>\n" +
 "        <row>40.08438818565401;1;1;1;1</row>\n" +
 "        <row>40.08438818565401;1;1;1;2</row>\n" +
 "        <row>51.265822784810126;1;1;1;3</row>\n" +
 "        <row>6;2;2;2;0</row>\n" +
 "        <row>1.2658227848101267;2;2;2;1</row>\n" +
 "        <row>1.2658227848101267;2;2;2;2</row>\n" +
 "        <row>52.53164556962025;2;2;2;3</row>\n" +
 "        <row>116;3;3;3;0</row>\n" +
 "        <row>24.47257383966245;3;3;3;1</row>\n" +
 "        <row>24.47257383966245;3;3;3;2</row>\n" +
 "        <row>77.0042194092827;3;3;3;3</row>\n" +
 "        <row>59;4;4;4;0</row>\n" +
 "        <row>12.447257383966244;4;4;4;1</row>\n" +
 "        <row>12.447257383966244;4;4;4;2</row>\n" +
 "        <row>89.45147679324894;4;4;4;3</row>\n" +
 "        <row>11;5;5;5;0</row>\n" +
 "        <row>2.320675105485232;5;5;5;1</row>\n" +
 "        <row>2.320675105485232;5;5;5;2</row>\n" +
 "        <row>91.77215189873418;5;5;5;3</row>\n" +
 "        <row>9;6;6;6;0</row>\n" +
 "        <row>1.8987341772151898;6;6;6;1</row>\n" +
 "        <row>1.8987341772151898;6;6;6;2</row>\n" +
 "        <row>93.67088607594937;6;6;6;3</row>\n" +
 "        <row>27;7;7;7;0</row>\n" +
 "        <row>5.69620253164557;7;7;7;1</row>\n" +
 "        <row>5.69620253164557;7;7;7;2</row>\n" +
 "        <row>99.36708860759494;7;7;7;3</row>\n" +
 "        <row>2;8;8;8;0</row>\n" +
 "        <row>0.4219409282700422;8;8;8;1</row>\n" +
 "        <row>0.4219409282700422;8;8;8;2</row>\n" +
 "        <row>99.78902953586498;8;8;8;3</row>\n" +
 "        <row>1;9;9;9;0</row>\n" +
 "        <row>0.2109704641350211;9;9;9;1</row>\n" +
 "        <row>0.2109704641350211;9;9;9;2</row>\n" +
 "        <row>100;9;9;9;3</row>\n" +
 "        <row>474;10;10;10;0</row>\n" +
 "        <row>100;10;10;10;1</row>\n" +
 "        <row>100;10;10;10;2</row>\n" +
 "    </embeddedSource>\n" +
 "    <derivedVariable categorical=\"true\" dependsOn=\"dimension0categories\" id=\"dimension0\" value=\"constant(dimension0)\"/>\n" +
 "    <sourceVariable categorical=\"true\" id=\"dimension0categories\" label=\"Educational Level (years)\" source=\"tableData\"\n" +
 "                    sourceName=\"dimension0categories\">\n" +
 "        <extension from=\"10\" helpId=\"total_4\" id=\"extension_453\"/>\n" +
 "        <stringFormat>\n" +
 "            <relabel from=\"0\" to=\"8\"/>\n" +
 "            <relabel from=\"1\" to=\"12\"/>\n" +
 "            <relabel from=\"2\" to=\"14\"/>\n" +
 "            <relabel from=\"3\" to=\"15\"/>\n" +
 "            <relabel from=\"4\" to=\"16\"/>\n" +
 "            <relabel from=\"5\" to=\"17\"/>\n" +
 "            <relabel from=\"6\" to=\"18\"/>\n" +
 "            <relabel from=\"7\" to=\"19\"/>\n" +
 "            <relabel from=\"8\" to=\"20\"/>\n" +
 "            <relabel from=\"9\" to=\"21\"/>\n" +
 "            <relabel from=\"10\" to=\"Total\"/>\n" +
 "        </stringFormat>\n" +
 "    </sourceVariable>\n" +
 "    <derivedVariable categorical=\"true\" dependsOn=\"dimension0categories\" id=\"dimension0group0map\"\n" +
 "                     value=\"map(dimension0group0)\">\n" +
 "        <extension from=\"0\" helpId=\"valid\" id=\"extension_456\"/>\n" +
 "        <stringFormat>\n" +
 "            <relabel from=\"0\" to=\"Valid\"/>\n" +
 "        </stringFormat>\n" +
 "        <valueMapEntry from=\"0\" id=\"valueMapEntry_458\" to=\"0\"/>\n" +
 "    </derivedVariable>\n" +
 "    <derivedVariable categorical=\"true\" dependsOn=\"dimension0categories\" id=\"dimension0group1map\"\n" +
 "                     value=\"map(dimension0group1)\">\n" +
 "        <stringFormat>\n" +
 "            <relabel from=\"0\" to=\"\"/>\n" +
 "            <relabel from=\"10\" to=\"\"/>\n" +
 "        </stringFormat>\n" +
 "        <valueMapEntry from=\"0;1;2;3;4;5;6;7;8;9\" id=\"valueMapEntry_461\" to=\"0\"/>\n" +
 "        <valueMapEntry from=\"10\" id=\"valueMapEntry_462\" to=\"10\"/>\n" +
 "    </derivedVariable>\n" +
 "    <derivedVariable categorical=\"true\" dependsOn=\"dimension0categories\" id=\"dimension0group2map\"\n" +
 "                     value=\"map(dimension0group2)\">\n" +
 "        <stringFormat>\n" +
 "            <relabel from=\"0\" to=\"\"/>\n" +
 "            <relabel from=\"10\" to=\"\"/>\n" +
 "        </stringFormat>\n" +
 "        <valueMapEntry from=\"0;1;2;3;4;5;6;7;8;9\" id=\"valueMapEntry_465\" to=\"0\"/>\n" +
 "        <valueMapEntry from=\"10\" id=\"valueMapEntry_466\" to=\"10\"/>\n" +
 "    </derivedVariable>\n" +
 "    <derivedVariable categorical=\"true\" dependsOn=\"dimension1categories\" id=\"dimension1\" value=\"constant(dimension1)\"/>\n" +
 "    <sourceVariable categorical=\"true\" id=\"dimension1categories\" label=\"Statistics\" source=\"tableData\"\n" +
 "                    sourceName=\"dimension1categories\">\n" +
 "        <extension from=\"0\" helpId=\"frequency\" id=\"extension_469\"/>\n" +
 "        <extension from=\"1\" helpId=\"percent\" id=\"extension_470\"/>\n" +
 "        <extension from=\"2\" helpId=\"valid_percent\" id=\"extension_471\"/>\n" +
 "        <extension from=\"3\" helpId=\"cumulative_percent\" id=\"extension_472\"/>\n" +
 "        <stringFormat>\n" +
 "            <relabel from=\"0\" to=\"Frequency\"/>\n" +
 "            <relabel from=\"1\" to=\"Percent\"/>\n" +
 "            <relabel from=\"2\" to=\"Valid Percent\"/>\n" +
 "            <relabel from=\"3\" to=\"Cumulative Percent\"/>\n" +
 "        </stringFormat>\n" +
 "    </sourceVariable>\n" +
 "    <derivedVariable categorical=\"true\" id=\"dimension0group0\" value=\"constant(0)\"/>\n" +
 "    <sourceVariable categorical=\"true\" id=\"dimension0group1\" source=\"tableData\" sourceName=\"dimension0group1\"/>\n" +
 "    <sourceVariable categorical=\"true\" id=\"dimension0group2\" source=\"tableData\" sourceName=\"dimension0group2\"/>\n" +
 "    <sourceVariable categorical=\"true\" id=\"cell\" source=\"tableData\" sourceName=\"cell\">\n" +
 "        <stringFormat>\n" +
 "            <relabel from=\"-1.797693134862316E300\" to=\".\"/>\n" +
 "        </stringFormat>\n" +
 "    </sourceVariable>\n" +
 "    <!--  Structure  -->\n" +
 "    <graph cellStyle=\"cellStyle\" id=\"graph\" style=\"graphStyle\"><!--  Size  -->\n" +
 "        <location id=\"location_480\" method=\"sizeToContent\" part=\"height\"/>\n" +
 "        <location id=\"location_481\" method=\"attach\" part=\"top\" target=\"title\"/>\n" +
 "        <coordinates id=\"coordinates\"/>\n" +
 "        <faceting id=\"faceting_483\">\n" +
 "            <cross id=\"cross_484\">\n" +
 "                <nest id=\"nest_485\">\n" +
 "                    <variableReference ref=\"dimension1categories\"/>\n" +
 "                    <variableReference ref=\"dimension1\"/>\n" +
 "                </nest>\n" +
 "                <nest id=\"nest_488\">\n" +
 "                    <variableReference ref=\"dimension0categories\"/>\n" +
 "                    <variableReference ref=\"dimension0group2map\"/>\n" +
 "                    <variableReference ref=\"dimension0group1map\"/>\n" +
 "                    <variableReference ref=\"dimension0group0map\"/>\n" +
 "                    <variableReference ref=\"dimension0\"/>\n" +
 "                </nest>\n" +
 "            </cross>\n" +
 "        </faceting>\n" +
 "        <facetLayout id=\"facetLayout_494\">\n" +
 "            <tableLayout fitCells=\"ticks\" id=\"tableLayout_495\" style=\"style_840\" verticalTitlesInCorner=\"true\"/>\n" +
 "            <facetLevel gap=\"0pt\" id=\"dimension1categories_facetLevel\" level=\"1\">\n" +
 "                <axis id=\"axis_497\" style=\"axis1style\">\n" +
 "                    <majorTicks id=\"dimension1categories_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\"\n" +
 "                                markStyle=\"markStyle1\" style=\"style1\" tickFrameStyle=\"tickFrameStyle1\">\n" +
 "                        <gridline id=\"gridline_987\" style=\"style_988\" zOrder=\"29\"/>\n" +
 "                    </majorTicks>\n" +
 "                </axis>\n" +
 "            </facetLevel>\n" +
 "            <facetLevel gap=\"0pt\" id=\"dimension1_facetLevel\" level=\"2\">\n" +
 "                <axis id=\"axis_500\" style=\"axis2style\">\n" +
 "                    <label id=\"label_501\" style=\"axis2_LabelStyle\" textFrameStyle=\"axis2_LabelStylelabelFrame\">\n" +
 "                        <text id=\"text_502\">Statistics</text>\n" +
 "                    </label>\n" +
 "                    <majorTicks id=\"dimension1_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle2\"\n" +
 "                                style=\"style2\" tickFrameStyle=\"tickFrameStyle2\"/>\n" +
 "                </axis>\n" +
 "            </facetLevel>\n" +
 "            <facetLevel gap=\"0pt\" id=\"dimension0categories_facetLevel\" level=\"3\">\n" +
 "                <axis id=\"axis_505\" style=\"axis3style\">\n" +
 "                    <majorTicks id=\"dimension0categories_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\"\n" +
 "                                markStyle=\"markStyle3\" style=\"style3\" tickFrameStyle=\"tickFrameStyle3\">\n" +
 "                        <gridline id=\"gridline_979\" style=\"style_980\" zOrder=\"28\"/>\n" +
 "                    </majorTicks>\n" +
 "                </axis>\n" +
 "            </facetLevel>\n" +
 "            <facetLevel gap=\"0pt\" id=\"dimension0group2map_facetLevel\" level=\"4\">\n" +
 "                <axis id=\"axis_508\" style=\"axis4style\">\n" +
 "                    <majorTicks id=\"dimension0group2map_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\"\n" +
 "                                markStyle=\"markStyle4\" style=\"style4\" tickFrameStyle=\"tickFrameStyle4\">\n" +
 "                        <gridline id=\"gridline_981\" style=\"style_982\" zOrder=\"28\"/>\n" +
 "                    </majorTicks>\n" +
 "                </axis>\n" +
 "            </facetLevel>\n" +
 "            <facetLevel gap=\"0pt\" id=\"dimension0group1map_facetLevel\" level=\"5\">\n" +
 "                <axis id=\"axis_511\" style=\"axis5style\">\n" +
 "                    <majorTicks id=\"dimension0group1map_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\"\n" +
 "                                markStyle=\"markStyle5\" style=\"style5\" tickFrameStyle=\"tickFrameStyle5\">\n" +
 "                        <gridline id=\"gridline_983\" style=\"style_984\" zOrder=\"28\"/>\n" +
 "                    </majorTicks>\n" +
 "                </axis>\n" +
 "            </facetLevel>\n" +
 "            <facetLevel gap=\"0pt\" id=\"dimension0group0map_facetLevel\" level=\"6\">\n" +
 "                <axis id=\"axis_514\" style=\"axis6style\">\n" +
 "                    <majorTicks id=\"dimension0group0map_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\"\n" +
 "                                markStyle=\"markStyle6\" style=\"style6\" tickFrameStyle=\"tickFrameStyle6\">\n" +
 "                        <gridline id=\"gridline_985\" style=\"style_986\" zOrder=\"28\"/>\n" +
 "                    </majorTicks>\n" +
 "                </axis>\n" +
 "            </facetLevel>\n" +
 "            <facetLevel gap=\"0pt\" id=\"dimension0_facetLevel\" level=\"7\">\n" +
 "                <axis id=\"axis_517\" style=\"axis7style\">\n" +
 "                    <label id=\"label_518\" style=\"axis7_LabelStyle\" textFrameStyle=\"axis7_LabelStylelabelFrame\">\n" +
 "                        <text id=\"text_519\">Educational Level (years)</text>\n" +
 "                    </label>\n" +
 "                    <majorTicks id=\"dimension0_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle7\"\n" +
 "                                style=\"style7\" tickFrameStyle=\"tickFrameStyle7\"/>\n" +
 "                </axis>\n" +
 "            </facetLevel>\n" +
 "            <setCellProperties applyToConverse=\"true\" id=\"tableProperties\">\n" +
 "                <setMetaData id=\"setMetaData_522\" key=\"cellPropId\" target=\"graph\" value=\"tableProperties\"/>\n" +
 "                <setStyle id=\"setStyle_523\" style=\"labeling_style_tableProperties\" target=\"labeling\"/>\n" +
 "                <setStyle id=\"setStyle_524\" style=\"interval_style_tableProperties\" target=\"interval\"/>\n" +
 "                <setFormat id=\"setFormat_525\" target=\"labeling\">\n" +
 "                    <numberFormat maximumFractionDigits=\"1\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\"\n" +
 "                                  scientific=\"false\" useGrouping=\"false\"/>\n" +
 "                </setFormat>\n" +
 "            </setCellProperties>\n" +
 "            <setCellProperties id=\"columnProp_0\">\n" +
 "                <setMetaData id=\"setMetaData_528\" key=\"cellPropId\" target=\"graph\" value=\"columnProp_0\"/>\n" +
 "                <setFormat id=\"setFormat_529\" target=\"labeling\">\n" +
 "                    <numberFormat maximumFractionDigits=\"0\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\"\n" +
 "                                  scientific=\"false\" useGrouping=\"false\"/>\n" +
 "                </setFormat>\n" +
 "                <union id=\"union_531\">\n" +
 "                    <intersect id=\"intersect_532\">\n" +
 "                        <where id=\"where_533\" include=\"0\" variable=\"dimension1categories\"/>\n" +
 "                    </intersect>\n" +
 "                </union>\n" +
 "            </setCellProperties>\n" +
 "        </facetLayout>\n" +
 "        <interval id=\"interval\" style=\"intervalstyle\">\n" +
 "            <labeling id=\"labeling\" style=\"style_841\" variable=\"cell\"/>\n" +
 "        </interval>\n" +
 "    </graph>\n" +
 "    <labelFrame id=\"title\" style=\"titlestyle\"><!--  Size  -->\n" +
 "        <location id=\"location_537\" method=\"fixed\" part=\"top\" value=\"0%\"/>\n" +
 "        <location id=\"location_538\" method=\"sizeToContent\" part=\"height\"/>\n" +
 "        <label id=\"label_539\" purpose=\"title\" style=\"titleLabelStyle\">\n" +
 "            <text id=\"text_547\">Educational Level (years)</text>\n" +
 "        </label>\n" +
 "    </labelFrame>\n" +
 "    <!--  Styles  -->\n" +
 "    <style border-bottom=\"none\" border-bottom-color=\"black\" border-left=\"none\" border-left-color=\"black\"\n" +
 "           border-right=\"none\" border-right-color=\"black\" border-top=\"none\" border-top-color=\"black\"\n" +
 "           id=\"visualizationStyle\"/>\n" +
 "    <style border-bottom=\"solid\" border-bottom-color=\"black\" border-left=\"solid\" border-left-color=\"black\"\n" +
 "           border-right=\"solid\" border-right-color=\"black\" border-top=\"solid\" border-top-color=\"black\" id=\"graphStyle\"/>\n" +
 "    <style border-bottom=\"none\" border-left=\"none\" border-right=\"none\" border-top=\"none\" id=\"cellStyle\"/>\n" +
 "    <style id=\"titlestyle\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"bold\" id=\"titleLabelStyle\"\n" +
 "           labelLocationVertical=\"center\" margin-bottom=\"6pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"center\"/>\n" +
 "    <style color=\"transparent\" id=\"axis1style\"/>\n" +
 "    <style id=\"markStyle1\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style1\"\n" +
 "           labelLocationVertical=\"negative\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"center\"/>\n" +
 "    <style border-top=\"solid\" border-top-color=\"black\" color2=\"transparent\" id=\"tickFrameStyle1\"/>\n" +
 "    <style color=\"transparent\" id=\"axis2style\"/>\n" +
 "    <style id=\"markStyle2\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style2\"\n" +
 "           labelLocationVertical=\"negative\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"center\" visible=\"false\"/>\n" +
 "    <style color2=\"transparent\" id=\"tickFrameStyle2\"/>\n" +
 "    <style font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"axis2_LabelStyle\" labelAngle=\"0\"\n" +
 "           labelLocationVertical=\"negative\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"center\" visible=\"false\"/>\n" +
 "    <style color2=\"transparent\" id=\"axis2_LabelStylelabelFrame\"/>\n" +
 "    <style color=\"transparent\" id=\"axis3style\"/>\n" +
 "    <style id=\"markStyle3\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style3\"\n" +
 "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"left\"/>\n" +
 "    <style border-left=\"none\" border-left-color=\"black\" color2=\"transparent\" id=\"tickFrameStyle3\"/>\n" +
 "    <style color=\"transparent\" id=\"axis4style\"/>\n" +
 "    <style id=\"markStyle4\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style4\"\n" +
 "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"left\"/>\n" +
 "    <style border-left=\"none\" border-left-color=\"black\" color2=\"transparent\" id=\"tickFrameStyle4\"/>\n" +
 "    <style color=\"transparent\" id=\"axis5style\"/>\n" +
 "    <style id=\"markStyle5\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style5\"\n" +
 "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"left\"/>\n" +
 "    <style border-left=\"none\" border-left-color=\"black\" color2=\"transparent\" id=\"tickFrameStyle5\"/>\n" +
 "    <style color=\"transparent\" id=\"axis6style\"/>\n" +
 "    <style id=\"markStyle6\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style6\"\n" +
 "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"left\"/>\n" +
 "    <style color2=\"transparent\" id=\"tickFrameStyle6\"/>\n" +
 "    <style color=\"transparent\" id=\"axis7style\"/>\n" +
 "    <style id=\"markStyle7\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style7\"\n" +
 "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"left\" visible=\"false\"/>\n" +
 "    <style color2=\"transparent\" id=\"tickFrameStyle7\"/>\n" +
 "    <style font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"axis7_LabelStyle\" labelAngle=\"0\"\n" +
 "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"left\" visible=\"false\"/>\n" +
 "    <style color2=\"transparent\" id=\"axis7_LabelStylelabelFrame\"/>\n" +
 "    <style color2=\"transparent\" id=\"intervalstyle\"/>\n" +
 "    <style id=\"labeling_style_tableProperties\"/>\n" +
 "    <style id=\"interval_style_tableProperties\"/>\n" +
 "    <style border-bottom=\"solid\" border-bottom-color=\"black\" border-left=\"none\" border-right=\"solid\"\n" +
 "           border-right-color=\"black\" border-top=\"none\" id=\"style_840\"/>\n" +
 "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style_841\"\n" +
 "           labelLocationVertical=\"center\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
 "           textAlignment=\"mixed\"/>\n" +
 "    <style border-bottom=\"none\" border-bottom-color=\"black\" border-left=\"none\" border-right=\"none\" border-top=\"none\"\n" +
 "           id=\"style_980\"/>\n" +
 "    <style border-bottom=\"none\" border-bottom-color=\"black\" border-left=\"none\" border-right=\"none\" border-top=\"none\"\n" +
 "           id=\"style_982\"/>\n" +
 "    <style border-bottom=\"none\" border-bottom-color=\"black\" border-left=\"none\" border-right=\"none\" border-top=\"none\"\n" +
 "           id=\"style_984\"/>\n" +
 "    <style border-bottom=\"none\" border-bottom-color=\"black\" border-left=\"none\" border-right=\"none\" border-top=\"none\"\n" +
 "           id=\"style_986\"/>\n" +
 "    <style border-bottom=\"none\" border-left=\"none\" border-right=\"solid\" border-right-color=\"black\" border-top=\"none\"\n" +
 "           id=\"style_988\"/>\n" +
 "</visualization>";
	
	/**
	 * A test constructor.
	 */
	public PrintTest()
	{
		// Two rows and one column with 5-pixel gaps, so the two page images added later stack
		// vertically in the order they are added.
		getContentPane().setLayout( new GridLayout(2,1,5,5) );
		
		// Every step from parsing through showing the frame sits in this one block, so a failure
		// anywhere skips the rest.
		try
		{
			// The factory is obtained through a static accessor rather than constructed, and it is
			// used only to turn the parsed spec into a visualization.
			VisualizationFactory visFactory = VisualizationFactory.getInstance();
			// The spec is read from a StringReader over the embedded XML. Malformed or invalid
			// content surfaces here as an exception and reaches the catch below before anything is
			// drawn.
			VisualizationSpecification visSpec = new VisualizationSpecification( new StringReader( xml ) );
			
			// Builds the visualization from the parsed spec. Its output manager, obtained next, is
			// what all later paging and drawing goes through.
			Visualization vis = visFactory.makeVisualization( visSpec );
			
			// The manager starts from a fresh default page of the platform printer job. The
			// setPageFormat call below replaces that with custom dimensions before any size is
			// queried.
			CustomOutputManager manager = vis.getCustomOutputManager(PrinterJob.getPrinterJob().defaultPage());		
			
			// Just to be sure the scaling is set properly
			manager.setScalingFactor(1.0f);
			
			// Set up the page dimensions
			PageFormat format;
			// The cloned default page keeps its orientation, while the paper set below supplies
			// the size. Cloning means setPaper changes this copy and not the instance passed to
			// the manager above.
			format = (PageFormat)PrinterJob.getPrinterJob().defaultPage().clone();
				
			// A new Paper defaults to US Letter, 612×792 points. Only its imageable area is
			// changed here; the paper size itself stays the same.
			Paper p = new Paper();
			// Imageable area of 480×640 points (6.67×8.89 inches at 72 points per inch), anchored
			// at the paper's top-left corner, so the usable region has no margins.
			p.setImageableArea(0,0,480,640);
			// Attaching the paper makes the 480×640 imageable area the region the manager will
			// page against.
			format.setPaper(p);
			// Sets the format for every page other than the first one, which gets its own format
			// next.
			manager.setPageFormat(format);
			
			// Set up the dimensions of the first page
			PageFormat firstPageFormat = new PageFormat();
				
			// A separate paper for the first page, again US Letter by default until its imageable
			// area is changed.
			Paper paper = new Paper();
			// Same 480-point width as the regular pages, so columns line up across pages, but only
			// 140 points tall. For example, the first page offers 500 points less height than the
			// 640 of every later page.
			paper.setImageableArea(0,0,480,140);
			// firstPageFormat is a new default PageFormat, portrait, rather than a clone of the
			// printer default. Only this paper distinguishes it.
			firstPageFormat.setPaper(paper);
			// Has to be set before sizes are queried or pages rendered, because both of those
			// steps follow here and depend on the formats already given.
			manager.setFirstPageFormat(firstPageFormat);
			
			manager.getSizeInPages();
			// Asks for the size at page position (0,0), the page that the first-page format set
			// above applies to.
			Dimension page = manager.getPageSize(new Dimension(0,0));
			// Writes that height to standard output so the effect of the 140-point first-page area
			// can be checked on the console.
			System.out.println(page.height);
			
			// Reused for both pages; each JLabel keeps its own icon, so reassigning the variable
			// does not affect the first label.
			BufferedImage img;
			// Renders position (0,0) into a new image sized from the manager's page size for that
			// position.
			img = getImageForPage( manager, new Dimension(0, 0) );
			// The label's preferred size equals the icon's size, which lets pack() size the window
			// to the rendered page.
			getContentPane().add( new JLabel( new ImageIcon(img) ) );
			
			// Differs from the previous call only in the height component of the page position,
			// giving the second image of the two.
			img = getImageForPage( manager, new Dimension(0, 1) );
			// Second component added, so GridLayout places it in the lower row beneath the first
			// page.
			getContentPane().add( new JLabel( new ImageIcon(img) ) );
			
			
			// Sizes the frame to the two labels' preferred sizes. With this layout that is roughly
			// the two image heights plus the 5-pixel gap, and the wider image's width, plus the
			// frame insets.
			pack();
			// Reached only if both pages rendered without an exception; otherwise the frame stays
			// hidden.
			setVisible( true );
		}
		catch(Exception e)
		{
			// Any failure, including parse errors, visualization errors or an invalid image size,
			// is only printed. Components added before the failure remain in a frame that is never
			// packed or shown.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an image of the page as it would appear on a printer
	 * @param manager The custom output manager for the visualization being printed
	 * @param pageDim The page position you are interested in
	 * @return The rendered page image
	 * @throws VisualizationException
	 */
	private BufferedImage getImageForPage(CustomOutputManager manager, Dimension pageDim) throws VisualizationException 
	{
		// Get the image size for the page
		Dimension size = manager.getPageSize( pageDim );

		// Create the buffered image
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
		// The processor draws through a Graphics2D created on the image, so everything it paints
		// lands directly in img's pixels. The ABGR image starts fully transparent, so any area
		// left unpainted stays see-through.
		Graphics2DProcessor processor = new Graphics2DProcessor(img.createGraphics());
		// Renders only the page at pageDim with this processor. The image is created at the size
		// returned for that same position, which keeps the drawing aligned with the buffer. If
		// that size had a zero width or height, the BufferedImage constructor above would already
		// have thrown an IllegalArgumentException before this point.
		manager.runProcessor(processor, pageDim);
		
		// The caller gets the filled image; the Graphics2D that drew into it is not kept anywhere
		// beyond this method.
		return img;
	}

	/**
	 * Frame entry point.
	 * @param args command line arguments
	 */
	public static void main( String[] args )
	{
		// The constructor does all the parsing, rendering and display, so the new instance does
		// not need to be stored.
		new PrintTest();
	}

}
