/*
 * Unit tests that parse two inline visualization XML documents, run
 * AddLegendForElementAction.modify on each, and check the legends that result. One fixture already
 * holds a legend whose single legendTarget names the color element color_205; the other holds no
 * legend at all. In both fixtures the graph contains exactly two elements, a point and a line.
 * Each test counts LegendSpecification descendants before and after the action, then requires the
 * new legend to hold two targets, each with a non-null element.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * JUnit 3 style: the runner finds methods whose names start with test by reflection, so each must
 * stay public, void and without parameters.
 */
public class AddLegendForElementActionTest extends TestCase
{
  /**
   * Covers the case where a legend already exists: afterwards there must be two legends, so the
   * action adds a new one and does not put the element targets into the existing legend.
   */
  public void testAddToLegendInExistingLegend( ) throws VisualizationException
  {
    // The graph in this fixture attaches its right edge to legend_207, and its point carries the
    // color element color_205 that the legend targets.
    VisualizationSpecification visSpec = getVisualizationSpecification( getGraphXmlWithLegend( ) );
    
    LegendSpecification[] legendSpecs = visSpec.findDescendantsOfType( LegendSpecification.class );
    // Precondition: exactly one legend exists before the action runs, so the later count of two
    // can only come from the action.
    assertEquals( 1, legendSpecs.length );
    for ( int i = 0; i < legendSpecs.length; i++ )
    {
      // The fixture's legend names color_205 through its target attribute and not through an
      // element.
      LegendTargetSpecification[] targets = legendSpecs[ i ].getLegendTargetSpecifications( );
      for ( int j = 0; j < targets.length; j++ )
      {
        // Every target of the original legend must report a null element, which sets it apart from
        // the element-based targets the action is expected to add.
        assertNull( targets[ j ].getElement( ) );
      }
    }
    
    // now run the action
    new AddLegendForElementAction( ).modify( visSpec );
    
    // make sure there are 2 legends; the original, and one added by this action
    legendSpecs = visSpec.findDescendantsOfType( LegendSpecification.class );
    // One original plus one added legend; if the action reused the existing legend the count would
    // stay at one.
    assertEquals( 2, legendSpecs.length );
    // The new legend is expected at index 1, after the original, in the order
    // findDescendantsOfType returns them.
    LegendTargetSpecification[] targets = legendSpecs[ 1 ].getLegendTargetSpecifications( );
    // Two targets are expected, the same as the number of elements, point and line, in the
    // fixture's graph.
    assertEquals( 2, targets.length );
    for ( int j = 0; j < targets.length; j++ )
    {
      // Each added target must refer to an element, unlike the original color_205 target checked
      // above.
      assertNotNull( targets[ j ].getElement( ) );
    }
  }
  
  /**
   * Covers the case with no legend: the action must create one from nothing.
   */
  public void testAddToLegendInNewLegend( ) throws VisualizationException
  {
    VisualizationSpecification visSpec = getVisualizationSpecification( getGraphXmlWithoutLegend( ) );
    
    LegendSpecification[] legendSpecs = visSpec.findDescendantsOfType( LegendSpecification.class );
    // Precondition: the fixture contains no legend, so any legend found afterwards was made by the
    // action.
    assertEquals( 0, legendSpecs.length );
    
    // now run the action
    new AddLegendForElementAction( ).modify( visSpec );
    
    // make sure there is a legend, added by this action
    legendSpecs = visSpec.findDescendantsOfType( LegendSpecification.class );
    // Exactly one legend is expected, so the action adds a single legend and not one per element.
    assertEquals( 1, legendSpecs.length );
    // With only one legend present, index 0 is the legend the action created.
    LegendTargetSpecification[] targets = legendSpecs[ 0 ].getLegendTargetSpecifications( );
    // Two targets again match the point and line elements of the graph.
    assertEquals( 2, targets.length );
    for ( int j = 0; j < targets.length; j++ )
    {
      // Every created target must carry an element.
      assertNotNull( targets[ j ].getElement( ) );
    }
  }
  
  /**
   * Builds a specification by parsing the given XML string through the stream constructor of
   * VisualizationSpecification.
   */
  private VisualizationSpecification getVisualizationSpecification(String xml)
  {
    try
    {
      // getBytes uses the platform default charset; both fixtures contain only ASCII characters,
      // so the bytes are identical under any common default.
      return new VisualizationSpecification( new ByteArrayInputStream( xml.getBytes() ) );
    }
    catch( VisualizationException e )
    {
      // On a parse failure the helper returns null, so the calling test then fails with a
      // NullPointerException at its first call on visSpec and not with the VisualizationException
      // itself.
      return null;
    }
  }
  
  /**
   * Fixture with one legend: four source variables from one delimited file, a graph with a point
   * and a line plotting birth against death, a legend positioned at the right edge, and the styles
   * and style cycle those elements refer to.
   */
  private String getGraphXmlWithLegend( )
  {
    return   "<?xml version=\"1.0\"?>\n"
           + "\n"
           + "<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"
           + "  <!-- Data -->\n"
           + "  <delimitedFileSource id=\"delimitedFileSource_190\" fileName=\"../data/ourworld.csv\"/>\n"
           + "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_190\" sourceName=\"BIRTH_RT\"/>\n"
           + "  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_190\" sourceName=\"DEATH_RT\"/>\n"
           + "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_190\" sourceName=\"LEADER\"/>\n"
           + "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_190\" sourceName=\"GOV\"/>\n"
           + "  <!-- Structure -->\n"
           + "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n"
           + "    <!-- Size -->\n"
           + "    <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n"
           + "    <location method=\"attach\" part=\"right\" target=\"legend_207\"/>\n"
           + "    <location method=\"sizeToContent\" part=\"width\"/>\n"
           + "    <coordinates>\n"
           + "      <dimension>\n"
           + "        <axis>\n"
           + "          <label style=\"labelStyle\">\n"
           + "            <text>BIRTH_RT</text>\n"
           + "          </label>\n"
           + "          <majorTicks style=\"majorTicksStyle\"/>\n"
           + "        </axis>\n"
           + "      </dimension>\n"
           + "      <dimension>\n"
           + "        <axis>\n"
           + "          <label style=\"labelStyle2\">\n"
           + "            <text>DEATH_RT</text>\n"
           + "          </label>\n"
           + "          <majorTicks style=\"majorTicksStyle2\"/>\n"
           + "        </axis>\n"
           + "      </dimension>\n"
           + "    </coordinates>\n"
           + "    <point dot=\"true\" style=\"pointStyle\">\n"
           + "      <color id=\"color_205\" affect=\"main\" clamp=\"true\" cycle=\"cycle\" variable=\"leader\"/>\n"
           + "      <x variable=\"birth\"/>\n"
           + "      <y variable=\"death\"/>\n"
           + "    </point>\n"
           + "    <line dot=\"true\" showDiscontinuity=\"false\" style=\"lineStyle\">\n"
           + "      <x variable=\"birth\"/>\n"
           + "      <y variable=\"death\"/>\n"
           + "    </line>\n"
           + "  </graph>\n"
           + "  <legend id=\"legend_207\" tickTextStyle=\"legendStyle\">\n"
           + "    <!-- Size -->\n"
           + "    <location method=\"sizeToContent\" part=\"width\"/>\n"
           + "    <location method=\"sizeToContent\" part=\"height\"/>\n"
           + "    <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n"
           + "    <location method=\"fixed\" part=\"top\" value=\"8%\"/>\n"
           + "    <label style=\"labelStyle3\">\n"
           + "      <text>LEADER</text>\n"
           + "    </label>\n"
           + "    <legendTarget target=\"color_205\"/>\n"
           + "  </legend>\n"
           + "  <!-- Styles -->\n"
           + "  <style id=\"pointStyle\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" opacity=\"1\" size=\"5pt\"/>\n"
           + "  <style id=\"lineStyle\" color=\"#6D9558\" color2=\"transparent\" font-family=\"Verdana\" stroke-width=\"1pt\"/>\n"
           + "  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
           + "  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
           + "  <style id=\"labelStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n"
           + "  <style id=\"graphStyle\" font-family=\"Verdana\"/>\n"
           + "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
           + "  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
           + "  <style id=\"legendStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\"/>\n"
           + "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
           + "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n"
           + "  <!-- Style Cycles -->\n"
           + "  <styleCycle id=\"cycle\">\n"
           + "    <cycle>\n"
           + "      <style color=\"#5573b7\"/>\n"
           + "      <style color=\"#ffd75d\"/>\n"
           + "      <style color=\"#76b142\"/>\n"
           + "      <style color=\"#f26521\"/>\n"
           + "      <style color=\"#aa5faf\"/>\n"
           + "      <style color=\"#b8cddf\"/>\n"
           + "      <style color=\"#ee105a\"/>\n"
           + "      <style color=\"#ffb50a\"/>\n"
           + "      <style color=\"#0b499d\"/>\n"
           + "      <style color=\"#fe4e11\"/>\n"
           + "      <style color=\"#019069\"/>\n"
           + "      <style color=\"#7fced9\"/>\n"
           + "      <style color=\"#e21c8b\"/>\n"
           + "      <style color=\"#0076a4\"/>\n"
           + "      <style color=\"#ff9e7c\"/>\n"
           + "      <style color=\"#00736a\"/>\n"
           + "      <style color=\"#99cc99\"/>\n"
           + "      <style color=\"#f16d7e\"/>\n"
           + "      <style color=\"#914193\"/>\n"
           + "      <style color=\"#498dc8\"/>\n"
           + "      <style color=\"#c69c6d\"/>\n"
           + "      <style color=\"#bc1a78\"/>\n"
           + "      <style color=\"#c6df9c\"/>\n"
           + "      <style color=\"#7da7d9\"/>\n"
           + "      <style color=\"#ce2f4c\"/>\n"
           + "      <style color=\"#605ca8\"/>\n"
           + "      <style color=\"#e89cc9\"/>\n"
           + "      <style color=\"#8596aa\"/>\n"
           + "      <style color=\"#fbe081\"/>\n"
           + "      <style color=\"#004c8d\"/>\n"
           + "    </cycle>\n"
           + "  </styleCycle>\n"
           + "</visualization>";
  }
  
  /**
   * Same data and graph as the legend fixture, but without the legend, the graph's location
   * entries that attach to it, the color element on the point, and the legend-related styles and
   * style cycle, so nothing in it refers to a legend.
   */
  private String getGraphXmlWithoutLegend( )
  {
    return   "<?xml version=\"1.0\"?>\n"
           + "\n"
           + "<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"
           + "  <!-- Data -->\n"
           + "  <delimitedFileSource id=\"delimitedFileSource_288\" fileName=\"../data/ourworld.csv\"/>\n"
           + "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_288\" sourceName=\"BIRTH_RT\"/>\n"
           + "  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_288\" sourceName=\"DEATH_RT\"/>\n"
           + "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_288\" sourceName=\"LEADER\"/>\n"
           + "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_288\" sourceName=\"GOV\"/>\n"
           + "  <!-- Structure -->\n"
           + "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n"
           + "    <coordinates>\n"
           + "      <dimension>\n"
           + "        <axis>\n"
           + "          <label style=\"labelStyle\">\n"
           + "            <text>BIRTH_RT</text>\n"
           + "          </label>\n"
           + "          <majorTicks style=\"majorTicksStyle\"/>\n"
           + "        </axis>\n"
           + "      </dimension>\n"
           + "      <dimension>\n"
           + "        <axis>\n"
           + "          <label style=\"labelStyle2\">\n"
           + "            <text>DEATH_RT</text>\n"
           + "          </label>\n"
           + "          <majorTicks style=\"majorTicksStyle2\"/>\n"
           + "        </axis>\n"
           + "      </dimension>\n"
           + "    </coordinates>\n"
           + "    <point dot=\"true\" style=\"pointStyle\">\n"
           + "      <x variable=\"birth\"/>\n"
           + "      <y variable=\"death\"/>\n"
           + "    </point>\n"
           + "    <line dot=\"true\" showDiscontinuity=\"false\" style=\"lineStyle\">\n"
           + "      <x variable=\"birth\"/>\n"
           + "      <y variable=\"death\"/>\n"
           + "    </line>\n"
           + "  </graph>\n"
           + "  <!-- Styles -->\n"
           + "  <style id=\"pointStyle\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" size=\"5pt\"/>\n"
           + "  <style id=\"lineStyle\" color=\"#6D9558\" color2=\"transparent\" font-family=\"Verdana\" stroke-width=\"1pt\"/>\n"
           + "  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
           + "  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
           + "  <style id=\"graphStyle\" font-family=\"Verdana\"/>\n"
           + "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
           + "  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
           + "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
           + "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n"
           + "</visualization>";
  }
}
