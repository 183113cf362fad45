/*
 * Renders one embedded table specification twice, stacked in a two-row window: first as parsed,
 * then after its column and row facet dimensions have been swapped by two move actions. Both
 * images come from the same Visualization, built from the same VisualizationSpecification, so the
 * order of calls decides what each image shows. The first image is taken before any action runs.
 * The actions then modify the specification, one change event is fired, and only then is the
 * second image taken. All of this happens in the constructor, and any exception stops it with a
 * printed stack trace.
 */
package com.qualara.pivottable.MyTest;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.GridLayout;
import java.io.StringReader;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A JFrame whose only state is the table1 specification text; the window is filled and shown from
 * the constructor, not by later calls.
 */
public class TransposeTest extends JFrame
{
  /**
   * Lays out, renders and shows everything. An exception part way through can leave a frame that
   * already holds the first image but is never shown.
   */
  public TransposeTest ()
  {
    // The no-argument JFrame constructor runs first, so the frame and its content pane exist
    // before the layout is set on the next line.
    super ();

    // GridLayout(2, 1, 5, 5) gives two rows and one column with 5-pixel horizontal and vertical
    // gaps, so the first label added goes on top and the second goes below it. The layout is set
    // before any label is added, so the grid places both labels.
    getContentPane().setLayout( new GridLayout( 2, 1, 5, 5 ) );
    // Everything from parsing to display sits in one try, so a failure at any step skips all the
    // steps after it, including pack and setVisible.
    try
    {
      // The factory comes from the getInstance accessor instead of a constructor, in the same way
      // as in the other frames of this package.
      VisualizationFactory visFactory = VisualizationFactory.getInstance();

      // table1 is an instance field. Java runs instance field initializers right after super() and
      // before the rest of the constructor body, so the string is already assigned here even
      // though it is declared at the bottom of the class. A StringReader reads it from memory, so
      // unlike the file-based frames this one needs nothing on disk.
      VisualizationSpecification visSpec = new VisualizationSpecification( new StringReader( table1 ) );
      // This one visualization is kept for both renderings. The later actions change visSpec
      // rather than building a new specification, and the second makeImage call goes through this
      // same object.
      Visualization visualization = visFactory.makeVisualization( visSpec );

      // This image is rendered before any move action runs, so the top grid cell holds the table
      // as the specification was parsed.
      getContentPane().add( new JLabel( new ImageIcon( visualization.makeImage() ) ) );
      // Transpose: move the column dimension to rows, then the original row dimension to columns
      MoveFacetDimensionAction moveAction = new MoveFacetDimensionAction( FacetType.COLUMN, 0, FacetType.ROW );
      // The action is handed the visualization through augmentPreferredLayerTargets before modify
      // is called on the specification. Driver uses the same two-step order for its single move to
      // the layer facet.
      moveAction.augmentPreferredLayerTargets( visualization );
      // The return value of modify is not used, so its effect on visSpec is what carries forward.
      // The second action is constructed only after this call, so it works on the specification as
      // this first move left it.
      moveAction.modify( visSpec );
      // Reassigning moveAction replaces the first action. This one moves index 0 of the ROW facet
      // to COLUMN, mirroring the first action's arguments with the source and target facet types
      // exchanged.
      moveAction = new MoveFacetDimensionAction( FacetType.ROW, 0, FacetType.COLUMN );
      // The new action gets its own augmentPreferredLayerTargets call with the same visualization,
      // keeping the give-visualization-then-modify order of the first pair.
      moveAction.augmentPreferredLayerTargets( visualization );
      // After this second modify, both moves have been applied to visSpec, and no change event has
      // been fired yet.
      moveAction.modify( visSpec );
      // One change event is fired for both moves rather than one per move, with this frame as its
      // source and "redraw chart" as its text. It comes after the last modify and before the
      // second makeImage, so this rendering follows the completed swap.
      visSpec.fireSpecificationChangedEvent( new SpecificationChangeEvent( this, "redraw chart" ) );

      // This label goes to the lower grid cell because GridLayout fills cells in the order
      // components are added. It is rendered after the event, from the same visualization object
      // as the top image.
      getContentPane().add( new JLabel( new ImageIcon( visualization.makeImage() ) ) );
      // pack sizes the frame to the preferred sizes of the two image labels plus the 5-pixel gap,
      // rather than using the fixed setSize of Driver and TrinitySelectTest. The window therefore
      // fits whatever size the images come out at.
      pack();
      // Called last, after both labels are added and the frame is packed, so the window appears
      // already filled.
      setVisible( true );
    }
    catch ( Exception e )
    {
      // Any failure, from XML parsing to rendering, lands here. The stack trace goes to standard
      // error, the constructor returns normally, and no window is shown if setVisible was not
      // reached.
      e.printStackTrace();
    }
  }

  public static void main( String args[] )
  {
    // The constructor does all the work, so no reference to the instance is kept. Once the frame
    // is shown, Swing's event thread keeps the program running after main returns.
    new TransposeTest();
  }
  /**
   * tableData holds string rows of cell value, dimension0categories index and dimension1categories
   * index, so "8;0;1" places 8 at category 0 of the first dimension and category 1 of the second.
   * The relabel entries turn those indexes into captions: four variables and five statistics. The
   * faceting crosses two nests, one per dimension. Each setCellProperties block selects cells with
   * where include indexes and sets a number format. For example, cellProp_2 asks for two fraction
   * digits, a "$" prefix and grouping where dimension1categories is 3 and dimension0categories is
   * 2, which is the row 34419.56751054848;2;3.
   */
  String table1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
          "<visualization creator=\"160000\" date=\"2007-07-11\" id=\"visualization_420\" lang=\"en-US\" name=\"Descriptive Statistics\"\n" +
          "               style=\"visualizationStyle\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\"\n" +
          "               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
          "               xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
          "    <!--  Data  -->\n" +
          "    <embeddedSource id=\"tableData\">\n" +
          "        <names>cell;dimension0categories;dimension1categories</names>\n" +
          "        <types>string;string;string</types>\n" +
          "        <row>474;0;0</row>\n" +
          "        <row>8;0;1</row>\n" +
          "        <row>21;0;2</row>\n" +
          "        <row>13.49156118143459;0;3</row>\n" +
          "        <row>2.884846405577833;0;4</row>\n" +
          "        <row>474;1;0</row>\n" +
          "        <row>1;1;1</row>\n" +
          "        <row>3;1;2</row>\n" +
          "        <row>1.4113924050632916;1;3</row>\n" +
          "        <row>0.7732013582549577;1;4</row>\n" +
          "        <row>474;2;0</row>\n" +
          "        <row>15750;2;1</row>\n" +
          "        <row>135000;2;2</row>\n" +
          "        <row>34419.56751054848;2;3</row>\n" +
          "        <row>17075.661464586057;2;4</row>\n" +
          "        <row>474;3;0</row>\n" +
          "    </embeddedSource>\n" +
          "    <derivedVariable categorical=\"true\" dependsOn=\"dimension0categories\" id=\"dimension0\" value=\"constant(dimension0)\"/>\n" +
          "    <sourceVariable categorical=\"true\" id=\"dimension0categories\" label=\"Variables\" source=\"tableData\"\n" +
          "                    sourceName=\"dimension0categories\">\n" +
          "        <extension from=\"3\" helpId=\"valid_n_listwise\" id=\"extension_424\"/>\n" +
          "        <stringFormat>\n" +
          "            <relabel from=\"0\" to=\"Educational Level (years)\"/>\n" +
          "            <relabel from=\"1\" to=\"Employment Category\"/>\n" +
          "            <relabel from=\"2\" to=\"Current Salary\"/>\n" +
          "            <relabel from=\"3\" to=\"Valid N (listwise)\"/>\n" +
          "        </stringFormat>\n" +
          "    </sourceVariable>\n" +
          "    <derivedVariable categorical=\"true\" dependsOn=\"dimension1categories\" id=\"dimension1\" value=\"constant(dimension1)\"/>\n" +
          "    <sourceVariable categorical=\"true\" id=\"dimension1categories\" label=\"Statistics\" source=\"tableData\"\n" +
          "                    sourceName=\"dimension1categories\">\n" +
          "        <extension from=\"0\" helpId=\"n\" id=\"extension_428\"/>\n" +
          "        <extension from=\"1\" helpId=\"minimum\" id=\"extension_429\"/>\n" +
          "        <extension from=\"2\" helpId=\"maximum\" id=\"extension_430\"/>\n" +
          "        <extension from=\"3\" helpId=\"mean\" id=\"extension_431\"/>\n" +
          "        <extension from=\"4\" helpId=\"gbar11\" id=\"extension_432\"/>\n" +
          "        <stringFormat>\n" +
          "            <relabel from=\"0\" to=\"N\"/>\n" +
          "            <relabel from=\"1\" to=\"Minimum\"/>\n" +
          "            <relabel from=\"2\" to=\"Maximum\"/>\n" +
          "            <relabel from=\"3\" to=\"Mean\"/>\n" +
          "            <relabel from=\"4\" to=\"Std. Deviation\"/>\n" +
          "        </stringFormat>\n" +
          "    </sourceVariable>\n" +
          "    <sourceVariable categorical=\"true\" id=\"cell\" source=\"tableData\" sourceName=\"cell\">\n" +
          "        <stringFormat>\n" +
          "            <relabel from=\"-1.797693134862316E300\" to=\".\"/>\n" +
          "        </stringFormat>\n" +
          "    </sourceVariable>\n" +
          "    <!--  Structure  -->\n" +
          "    <graph cellStyle=\"cellStyle\" id=\"graph\" style=\"graphStyle\"><!--  Size  -->\n" +
          "        <location id=\"location_437\" method=\"sizeToContent\" part=\"height\"/>\n" +
          "        <location id=\"location_438\" method=\"attach\" part=\"top\" target=\"title\"/>\n" +
          "        <coordinates id=\"coordinates\"/>\n" +
          "        <faceting id=\"faceting\">\n" +
          "            <cross id=\"cross_441\">\n" +
          "                <nest id=\"nest_442\">\n" +
          "                    <variableReference ref=\"dimension1categories\"/>\n" +
          "                    <variableReference ref=\"dimension1\"/>\n" +
          "                </nest>\n" +
          "                <nest id=\"nest_445\">\n" +
          "                    <variableReference ref=\"dimension0categories\"/>\n" +
          "                    <variableReference ref=\"dimension0\"/>\n" +
          "                </nest>\n" +
          "            </cross>\n" +
          "        </faceting>\n" +
          "        <facetLayout id=\"facetLayout_448\">\n" +
          "            <tableLayout id=\"tableLayout_449\" style=\"style_569\" verticalTitlesInCorner=\"true\"/>\n" +
          "            <facetLevel gap=\"0pt\" id=\"dimension1categories_facetLevel\" level=\"1\">\n" +
          "                <axis id=\"axis_451\" style=\"axis1style\">\n" +
          "                    <majorTicks id=\"dimension1categories_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\"\n" +
          "                                markStyle=\"markStyle1\" style=\"style1\" tickFrameStyle=\"tickFrameStyle1\">\n" +
          "                        <gridline id=\"gridline_573\" style=\"style_574\" zOrder=\"29\"/>\n" +
          "                    </majorTicks>\n" +
          "                </axis>\n" +
          "            </facetLevel>\n" +
          "            <facetLevel gap=\"0pt\" id=\"dimension1_facetLevel\" level=\"2\">\n" +
          "                <axis id=\"axis_454\" style=\"axis2style\">\n" +
          "                    <label id=\"label_455\" style=\"axis2_LabelStyle\" textFrameStyle=\"axis2_LabelStylelabelFrame\">\n" +
          "                        <text id=\"text_456\">Statistics</text>\n" +
          "                    </label>\n" +
          "                    <majorTicks id=\"dimension1_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle2\"\n" +
          "                                style=\"style2\" tickFrameStyle=\"tickFrameStyle2\"/>\n" +
          "                </axis>\n" +
          "            </facetLevel>\n" +
          "            <facetLevel gap=\"0pt\" id=\"dimension0categories_facetLevel\" level=\"3\">\n" +
          "                <axis id=\"axis_459\" style=\"axis3style\">\n" +
          "                    <majorTicks id=\"dimension0categories_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\"\n" +
          "                                markStyle=\"markStyle3\" style=\"style3\" tickFrameStyle=\"tickFrameStyle3\">\n" +
          "                        <gridline id=\"gridline_571\" style=\"style_572\" zOrder=\"28\"/>\n" +
          "                    </majorTicks>\n" +
          "                </axis>\n" +
          "            </facetLevel>\n" +
          "            <facetLevel gap=\"0pt\" id=\"dimension0_facetLevel\" level=\"4\">\n" +
          "                <axis id=\"axis_462\" style=\"axis4style\">\n" +
          "                    <label id=\"label_463\" style=\"axis4_LabelStyle\" textFrameStyle=\"axis4_LabelStylelabelFrame\">\n" +
          "                        <text id=\"text_464\">Variables</text>\n" +
          "                    </label>\n" +
          "                    <majorTicks id=\"dimension0_facetLevelmajorTicks\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle4\"\n" +
          "                                style=\"style4\" tickFrameStyle=\"tickFrameStyle4\"/>\n" +
          "                </axis>\n" +
          "            </facetLevel>\n" +
          "            <setCellProperties applyToConverse=\"true\" id=\"tableProperties\">\n" +
          "                <setMetaData id=\"setMetaData_467\" key=\"cellPropId\" target=\"graph\" value=\"tableProperties\"/>\n" +
          "                <setStyle id=\"setStyle_468\" style=\"labeling_style_tableProperties\" target=\"labeling\"/>\n" +
          "                <setStyle id=\"setStyle_469\" style=\"interval_style_tableProperties\" target=\"interval\"/>\n" +
          "                <setFormat id=\"setFormat_470\" target=\"labeling\">\n" +
          "                    <numberFormat maximumFractionDigits=\"0\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\"\n" +
          "                                  scientific=\"false\" useGrouping=\"false\"/>\n" +
          "                </setFormat>\n" +
          "            </setCellProperties>\n" +
          "            <setCellProperties id=\"cellProp_0\">\n" +
          "                <setMetaData id=\"setMetaData_473\" key=\"cellPropId\" target=\"graph\" value=\"cellProp_0\"/>\n" +
          "                <setFormat id=\"setFormat_474\" target=\"labeling\">\n" +
          "                    <numberFormat maximumFractionDigits=\"0\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\"\n" +
          "                                  prefix=\"$\" scientific=\"false\" useGrouping=\"true\"/>\n" +
          "                </setFormat>\n" +
          "                <union id=\"union_476\">\n" +
          "                    <intersect id=\"intersect_477\">\n" +
          "                        <where id=\"where_478\" include=\"1\" variable=\"dimension1categories\"/>\n" +
          "                        <where id=\"where_479\" include=\"2\" variable=\"dimension0categories\"/>\n" +
          "                    </intersect>\n" +
          "                </union>\n" +
          "            </setCellProperties>\n" +
          "            <setCellProperties id=\"cellProp_1\">\n" +
          "                <setMetaData id=\"setMetaData_481\" key=\"cellPropId\" target=\"graph\" value=\"cellProp_1\"/>\n" +
          "                <setFormat id=\"setFormat_482\" target=\"labeling\">\n" +
          "                    <numberFormat maximumFractionDigits=\"0\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\"\n" +
          "                                  prefix=\"$\" scientific=\"false\" useGrouping=\"true\"/>\n" +
          "                </setFormat>\n" +
          "                <union id=\"union_484\">\n" +
          "                    <intersect id=\"intersect_485\">\n" +
          "                        <where id=\"where_486\" include=\"2\" variable=\"dimension1categories\"/>\n" +
          "                        <where id=\"where_487\" include=\"2\" variable=\"dimension0categories\"/>\n" +
          "                    </intersect>\n" +
          "                </union>\n" +
          "            </setCellProperties>\n" +
          "            <setCellProperties id=\"columnProp_3\">\n" +
          "                <setMetaData id=\"setMetaData_489\" key=\"cellPropId\" target=\"graph\" value=\"columnProp_3\"/>\n" +
          "                <setFormat id=\"setFormat_490\" target=\"labeling\">\n" +
          "                    <numberFormat maximumFractionDigits=\"2\" minimumFractionDigits=\"2\" minimumIntegerDigits=\"0\"\n" +
          "                                  scientific=\"false\" useGrouping=\"false\"/>\n" +
          "                </setFormat>\n" +
          "                <union id=\"union_492\">\n" +
          "                    <intersect id=\"intersect_493\">\n" +
          "                        <where id=\"where_494\" include=\"3\" variable=\"dimension1categories\"/>\n" +
          "                    </intersect>\n" +
          "                </union>\n" +
          "            </setCellProperties>\n" +
          "            <setCellProperties id=\"cellProp_2\">\n" +
          "                <setMetaData id=\"setMetaData_496\" key=\"cellPropId\" target=\"graph\" value=\"cellProp_2\"/>\n" +
          "                <setFormat id=\"setFormat_497\" target=\"labeling\">\n" +
          "                    <numberFormat maximumFractionDigits=\"2\" minimumFractionDigits=\"2\" minimumIntegerDigits=\"0\"\n" +
          "                                  prefix=\"$\" scientific=\"false\" useGrouping=\"true\"/>\n" +
          "                </setFormat>\n" +
          "                <union id=\"union_499\">\n" +
          "                    <intersect id=\"intersect_500\">\n" +
          "                        <where id=\"where_501\" include=\"3\" variable=\"dimension1categories\"/>\n" +
          "                        <where id=\"where_502\" include=\"2\" variable=\"dimension0categories\"/>\n" +
          "                    </intersect>\n" +
          "                </union>\n" +
          "            </setCellProperties>\n" +
          "            <setCellProperties id=\"columnProp_4\">\n" +
          "                <setMetaData id=\"setMetaData_504\" key=\"cellPropId\" target=\"graph\" value=\"columnProp_4\"/>\n" +
          "                <setFormat id=\"setFormat_505\" target=\"labeling\">\n" +
          "                    <numberFormat maximumFractionDigits=\"3\" minimumFractionDigits=\"3\" minimumIntegerDigits=\"0\"\n" +
          "                                  scientific=\"false\" useGrouping=\"false\"/>\n" +
          "                </setFormat>\n" +
          "                <union id=\"union_507\">\n" +
          "                    <intersect id=\"intersect_508\">\n" +
          "                        <where id=\"where_509\" include=\"4\" variable=\"dimension1categories\"/>\n" +
          "                    </intersect>\n" +
          "                </union>\n" +
          "            </setCellProperties>\n" +
          "            <setCellProperties id=\"cellProp_3\">\n" +
          "                <setMetaData id=\"setMetaData_511\" key=\"cellPropId\" target=\"graph\" value=\"cellProp_3\"/>\n" +
          "                <setFormat id=\"setFormat_512\" target=\"labeling\">\n" +
          "                    <numberFormat maximumFractionDigits=\"3\" minimumFractionDigits=\"3\" minimumIntegerDigits=\"0\"\n" +
          "                                  prefix=\"$\" scientific=\"false\" useGrouping=\"true\"/>\n" +
          "                </setFormat>\n" +
          "                <union id=\"union_514\">\n" +
          "                    <intersect id=\"intersect_515\">\n" +
          "                        <where id=\"where_516\" include=\"4\" variable=\"dimension1categories\"/>\n" +
          "                        <where id=\"where_517\" include=\"2\" variable=\"dimension0categories\"/>\n" +
          "                    </intersect>\n" +
          "                </union>\n" +
          "            </setCellProperties>\n" +
          "        </facetLayout>\n" +
          "        <interval id=\"interval\" style=\"intervalstyle\">\n" +
          "            <labeling id=\"labeling\" style=\"style_570\" variable=\"cell\"/>\n" +
          "        </interval>\n" +
          "    </graph>\n" +
          "    <labelFrame id=\"title\" style=\"titlestyle\"><!--  Size  -->\n" +
          "        <location id=\"location_521\" method=\"fixed\" part=\"top\" value=\"0%\"/>\n" +
          "        <location id=\"location_522\" method=\"sizeToContent\" part=\"height\"/>\n" +
          "        <label id=\"label_523\" purpose=\"title\" style=\"titleLabelStyle\">\n" +
          "            <text id=\"text_524\">Descriptive Statistics</text>\n" +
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
          "    <style color2=\"transparent\" id=\"tickFrameStyle3\"/>\n" +
          "    <style color=\"transparent\" id=\"axis4style\"/>\n" +
          "    <style id=\"markStyle4\"/>\n" +
          "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style4\"\n" +
          "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
          "           textAlignment=\"left\" visible=\"false\"/>\n" +
          "    <style color2=\"transparent\" id=\"tickFrameStyle4\"/>\n" +
          "    <style font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"axis4_LabelStyle\" labelAngle=\"0\"\n" +
          "           labelLocationVertical=\"positive\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
          "           textAlignment=\"left\" visible=\"false\"/>\n" +
          "    <style color2=\"transparent\" id=\"axis4_LabelStylelabelFrame\"/>\n" +
          "    <style color2=\"transparent\" id=\"intervalstyle\"/>\n" +
          "    <style id=\"labeling_style_tableProperties\"/>\n" +
          "    <style id=\"interval_style_tableProperties\"/>\n" +
          "    <style border-bottom=\"solid\" border-bottom-color=\"black\" border-left=\"none\" border-right=\"solid\"\n" +
          "           border-right-color=\"black\" border-top=\"none\" id=\"style_569\"/>\n" +
          "    <style color=\"black\" font-family=\"SansSerif\" font-size=\"9pt\" font-weight=\"regular\" id=\"style_570\"\n" +
          "           labelLocationVertical=\"center\" margin-bottom=\"1pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\"\n" +
          "           textAlignment=\"mixed\"/>\n" +
          "    <style border-bottom=\"none\" border-bottom-color=\"black\" border-left=\"none\" border-right=\"none\" border-top=\"none\"\n" +
          "           id=\"style_572\"/>\n" +
          "    <style border-bottom=\"none\" border-left=\"none\" border-right=\"solid\" border-right-color=\"black\" border-top=\"none\"\n" +
          "           id=\"style_574\"/>\n" +
          "</visualization>";
}
