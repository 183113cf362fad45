/*
 * Exercises SetVariableSortAction against visualization specifications parsed from inline XML.
 * Each test parses one of three fixtures and applies the action to a named variable, using either
 * a sort method or a custom category order. It then looks the variable up again and checks the
 * SimpleSortSpecification under its domain. A second application with a null sort method checks
 * that the sort is cleared again. The static helpers are shared by all tests: findVariable looks a
 * variable up by id, getVisualizationSpecification parses a string, and the three fixture methods
 * differ mainly in how domains and sorts are declared.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * JUnit 3 style test case: every public void method whose name starts with test is run, each on a
 * freshly parsed specification, so no state carries over between tests.
 */
public class SetVariableSortActionTest extends TestCase {

  /**
   * Uses the fixture with no categoricalDomain at all, so the action has to build gdp's domain
   * itself. It also covers clearing the sort and the non-categorical case: population is declared
   * categorical="false", and the final assertion expects modify to return null for it.
   */
  public void testNoDomain()
    throws IOException, VisualizationException {

    String xml = getNoDomainXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);

    // apply the action with a valid sort
    SortMethodType sortType = SortMethodType.DATA;
    // gdp is declared categorical="true" but has no domain attribute, so a sort can only be stored
    // if this call attaches a new categorical domain.
    new SetVariableSortAction("gdp", sortType).modify(visSpec);

    // assert that gdp is now categorical with a sort of type sortType
    VariableSpecification gdp = findVariable(visSpec, "gdp");
    // instanceof is false for null, so this assertion also catches the case where no domain was
    // attached at all.
    assertTrue(gdp.getDomain() instanceof CategoricalDomainSpecification);
    // Taking index 0 assumes the action added at least one SimpleSortSpecification; if none exists
    // the lookup throws and the test ends in an error rather than an assertion failure.
    SimpleSortSpecification sortSpec = gdp.getDomain().
      findDescendantsOfType(SimpleSortSpecification.class)[0];
    assertEquals(sortSpec.getSortMethod(), sortType);

    // apply the action with a null sort
    new SetVariableSortAction("gdp", (SortMethodType)null).modify(visSpec);

    // assert that gdp has no sort specifications and its domain keeps a single variable reference
    gdp = findVariable(visSpec, "gdp");
    // The search starts at the variable rather than at its domain, so a SimpleSortSpecification
    // left anywhere below gdp would make this count non-zero.
    assertEquals(0, gdp.findDescendantsOfType(SimpleSortSpecification.class).length);
    // The domain created by the first call is expected to survive clearing the sort and to still
    // reference exactly one variable.
    assertEquals(1, gdp.getDomain().getVariableReferences().length);

    // apply the action with a valid sort on the non-categorical population variable
    assertNull(new SetVariableSortAction("population", sortType).modify(visSpec));
  }
  
  /**
   * In this fixture a categoricalDomain exists, but it references only leader and has no sort,
   * while gdp still has no domain of its own.
   */
  public void testWithDomainNoSort()
    throws IOException, VisualizationException {

    String xml = getWithDomainNoSortXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);

    // apply the action with a valid sort
    SortMethodType sortType = SortMethodType.DATA;
    // gdp must get its own categorical domain here, because the existing categoricalDomain_150
    // belongs to leader.
    new SetVariableSortAction("gdp", sortType).modify(visSpec);

    // assert that gdp is now categorical with a sort of type sortType
    VariableSpecification gdp = findVariable(visSpec, "gdp");
    // Same post-conditions as in testNoDomain; the existing leader domain in the fixture must not
    // stop a domain being attached to gdp.
    assertTrue(gdp.getDomain() instanceof CategoricalDomainSpecification);
    SimpleSortSpecification sortSpec = gdp.getDomain().
      findDescendantsOfType(SimpleSortSpecification.class)[0];
    assertEquals(sortSpec.getSortMethod(), sortType);

    // apply the action with a null sort
    new SetVariableSortAction("gdp", (SortMethodType)null).modify(visSpec);

    // assert that gdp has no sort specifications
    gdp = findVariable(visSpec, "gdp");
    // Unlike testNoDomain, this test does not check the domain's variable references after the
    // sort is cleared.
    assertEquals(0, gdp.findDescendantsOfType(SimpleSortSpecification.class).length);
  }

  /**
   * Uses the richest fixture. leader owns categoricalDomain_93 with a custom simpleSort, and a
   * second domain, categoricalDomain_kill, also references leader. In the XML that second domain
   * is used by the first dimension and by the color mapping.
   */
  public void testWithDomainAndSort()
    throws IOException, VisualizationException {

    String xml = getWithDomainAndSortXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);

    // apply the action with a valid sort
    SortMethodType sortType = SortMethodType.DATA;
    // The target is gdp, which has no domain in this fixture, yet the assertions below also check
    // the graph's references to categoricalDomain_kill.
    new SetVariableSortAction("gdp", sortType).modify(visSpec);

    // assert that gdp is now categorical with a sort of type sortType
    VariableSpecification gdp = findVariable(visSpec, "gdp");
    assertTrue(gdp.getDomain() instanceof CategoricalDomainSpecification);
    SimpleSortSpecification sortSpec = gdp.getDomain().
      findDescendantsOfType(SimpleSortSpecification.class)[0];
    // The sort method is DATA, so no category order is involved in this case.
    assertEquals(sortSpec.getSortMethod(), sortType);

    // assert that all pointers to the kill domain have been removed
    GraphSpecification[] graphSpecifications =
      visSpec.findDescendantsOfType(GraphSpecification.class);
    // Index 0 is taken from both arrays because the fixture has one graph, and its first dimension
    // is the one that named categoricalDomain_kill.
    CoordinatesSpecification coordinatesSpecification = 
      graphSpecifications[0].getCoordinatesSpecifications()[0];
    // The first dimension pointed at categoricalDomain_kill in the XML and is expected to have no
    // domain after the action.
    assertNull(coordinatesSpecification.getDimensionSpecifications()[0].
      getDomain());
    // The first aesthetic of the first element is expected to have no domain either; in the
    // fixture, the color mapping is the schema child that named categoricalDomain_kill.
    assertNull(graphSpecifications[0].getElementSpecifications()[0].
      getAestheticSpecifications()[0].getDomain());

    // apply the action with a null sort
    new SetVariableSortAction("gdp", (SortMethodType)null).modify(visSpec);

    // assert that gdp has no sort specifications
    gdp = findVariable(visSpec, "gdp");
    // Clearing is checked only on gdp; the test does not inspect leader's custom sort after either
    // call.
    assertEquals(0, gdp.findDescendantsOfType(SimpleSortSpecification.class).length);
  }

  /**
   * Reuses the domain-and-sort fixture, where leader already has a custom sort with the order
   * Catholic;Jewish;Islamic;Marxist.
   */
  public void testCustomOrder()
    throws IOException, VisualizationException {

    String xml = getWithDomainAndSortXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);

    // apply the action with a custom category order
    String[] order = {"Catholic", "Marxist", "Islamic", "Jewish"};
    // The String[] constructor takes no SortMethodType, and the assertions below expect it to
    // result in a CUSTOM sort.
    SetVariableSortAction setVariableSortAction = new SetVariableSortAction("leader", order);
    setVariableSortAction.modify(visSpec);

    // assert that leader is now categorical with a custom sort in the given order
    VariableSpecification leader = findVariable(visSpec, "leader");
    assertTrue(leader.getDomain() instanceof CategoricalDomainSpecification);
    // leader already had a domain in the fixture, so this reads whichever domain the action left
    // attached to it.
    SimpleSortSpecification sortSpec = leader.getDomain().
      findDescendantsOfType(SimpleSortSpecification.class)[0];
    assertEquals(sortSpec.getSortMethod(), SortMethodType.CUSTOM);
    // The new order swaps Jewish and Marxist relative to the fixture's order, so Arrays.equals
    // passing here shows the stored order was replaced rather than kept. Arrays.equals compares
    // element by element, so the order matters as well as the contents.
    assertTrue(Arrays.equals(sortSpec.getCategoryOrder(), order));
    
    // apply the action with a null sort
    new SetVariableSortAction("leader", (SortMethodType)null).modify(visSpec);

    // assert that leader has no sort specifications
    leader = findVariable(visSpec, "leader");
    // Clearing with a null method also removes a CUSTOM sort together with its category order, not
    // just method-based sorts.
    assertEquals(0, leader.findDescendantsOfType(SimpleSortSpecification.class).length);
  }

  
  // helper methods

  static VariableSpecification findVariable(
    VisualizationSpecification visSpec, String variable) {

    // Linear search over the specification's top-level variables, compared by id.
    VariableSpecification[] varSpecs = visSpec.getVariableSpecifications();
    for (int i = 0; i < varSpecs.length; i++) {
      // Returns the first variable whose id matches exactly; equals is case-sensitive, so "GDP"
      // would not match gdp.
      if (varSpecs[i].getId().equals(variable)) {
        return varSpecs[i];
      }
    }
    // No match gives null, and callers dereference the result at once, so a misspelled id shows up
    // as a NullPointerException in the test.
    return null;
  }

  /**
   * Parses fixture text into a specification. Any IOException or VisualizationException from
   * parsing propagates out of the test method and fails it as an error.
   */
  static VisualizationSpecification getVisualizationSpecification(String xml)
    throws IOException, VisualizationException {

    // StringReader lets the constructor read the inline XML as if it were a file, so no fixture
    // files are needed on disk.
    Reader reader = new StringReader(xml);
    return new VisualizationSpecification(reader);
  }

  /**
   * Fixture in which leader has a domain with a custom simpleSort. It also has a separate
   * categoricalDomain_kill referencing leader, which is used by the first dimension's domain
   * attribute and by the color mapping's domain attribute; gdp and population have no domain.
   */
  static String getWithDomainAndSortXml() {
    return
      "<?xml version=\"1.0\"?>\n" +
      "\n" +
      "<visualization style=\"style_126\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
      "  <!-- Data -->\n" +
      "  <delimitedFileSource id=\"delimitedFileSource_87\" fileName=\"../data/ourworld.csv\"/>\n" +
      "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_87\" sourceName=\"GDP\"/>\n" +
      "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_87\" sourceName=\"POP_1983\"/>\n" +
      "  <sourceVariable id=\"leader\" categorical=\"true\" domain=\"categoricalDomain_93\" source=\"delimitedFileSource_87\" sourceName=\"LEADER\"/>\n" +
      "  <categoricalDomain id=\"categoricalDomain_93\">\n" +
      "    <variableReference ref=\"leader\"/>\n" +
      "    <categories remove=\"false\">Jewish</categories>\n" +
      "    <simpleSort method=\"custom\">\n" +
      "      <categoryOrder>Catholic;Jewish;Islamic;Marxist</categoryOrder>\n" +
      "    </simpleSort>\n" +
      "  </categoricalDomain>\n" +
      "  <categoricalDomain id=\"categoricalDomain_kill\">\n" +
      "    <variableReference ref=\"leader\"/>\n" +
      "  </categoricalDomain>\n" +
      "  <!-- Structure -->\n" +
      "  <graph cellStyle=\"style_128\" style=\"style_118\">\n" +
      "    <coordinates>\n" +
      "      <dimension domain=\"categoricalDomain_kill\">\n" +
      "        <axis>\n" +
      "          <label style=\"style_114\">\n" +
      "            <text>LEADER</text>\n" +
      "          </label>\n" +
      "          <majorTicks style=\"style_120\"/>\n" +
      "        </axis>\n" +
      "      </dimension>\n" +
      "      <dimension>\n" +
      "        <axis>\n" +
      "          <label style=\"style_116\">\n" +
      "            <text>POP_1983</text>\n" +
      "          </label>\n" +
      "          <majorTicks style=\"style_122\"/>\n" +
      "        </axis>\n" +
      "      </dimension>\n" +
      "    </coordinates>\n" +
      "    <schema dot=\"true\" style=\"style_112\">\n" +
      "      <tukeyStatistic/>\n" +
      "      <color variable=\"leader\"  domain=\"categoricalDomain_kill\"/>\n" +
      "      <x variable=\"leader\"/>\n" +
      "      <y variable=\"population\"/>\n" +
      "    </schema>\n" +
      "  </graph>\n" +
      "  <!-- Styles -->\n" +
      "  <style id=\"style_112\" color=\"#0268CB\" color2=\"black\" font-family=\"Verdana\"/>\n" +
      "  <style id=\"style_114\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
      "  <style id=\"style_116\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
      "  <style id=\"style_118\" font-family=\"Verdana\"/>\n" +
      "  <style id=\"style_120\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
      "  <style id=\"style_122\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
      "  <style id=\"style_126\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
      "  <style id=\"style_128\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
      "</visualization>";

  }

/**
 * Fixture in which a categoricalDomain references leader and lists one category but has no
 * simpleSort. The sourceVariable leader does not name it, though the first dimension does; gdp has
 * no domain.
 */
static String getWithDomainNoSortXml() {
  return
      "<?xml version=\"1.0\"?>\n" +
      "\n" +
      "<visualization style=\"style_241\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
      "  <!-- Data -->\n" +
      "  <delimitedFileSource id=\"delimitedFileSource_144\" fileName=\"../data/ourworld.csv\"/>\n" +
      "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_144\" sourceName=\"GDP\"/>\n" +
      "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_144\" sourceName=\"POP_1983\"/>\n" +
      "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_144\" sourceName=\"LEADER\"/>\n" +
      "  <categoricalDomain id=\"categoricalDomain_150\">\n" +
      "    <variableReference ref=\"leader\"/>\n" +
      "    <categories remove=\"false\">Jewish</categories>\n" +
      "  </categoricalDomain>\n" +
      "  <!-- Structure -->\n" +
      "  <graph cellStyle=\"style_243\" style=\"style_233\">\n" +
      "    <coordinates>\n" +
      "      <dimension domain=\"categoricalDomain_150\">\n" +
      "        <axis>\n" +
      "          <label style=\"style_229\">\n" +
      "            <text>LEADER</text>\n" +
      "          </label>\n" +
      "          <majorTicks style=\"style_235\"/>\n" +
      "        </axis>\n" +
      "      </dimension>\n" +
      "      <dimension>\n" +
      "        <axis>\n" +
      "          <label style=\"style_231\">\n" +
      "            <text>POP_1983</text>\n" +
      "          </label>\n" +
      "          <majorTicks style=\"style_237\"/>\n" +
      "        </axis>\n" +
      "      </dimension>\n" +
      "    </coordinates>\n" +
      "    <schema dot=\"true\" style=\"style_227\">\n" +
      "      <tukeyStatistic/>\n" +
      "      <x variable=\"leader\"/>\n" +
      "      <y variable=\"population\"/>\n" +
      "    </schema>\n" +
      "  </graph>\n" +
      "  <!-- Styles -->\n" +
      "  <style id=\"style_227\" color=\"#0268CB\" color2=\"black\" font-family=\"Verdana\"/>\n" +
      "  <style id=\"style_229\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
      "  <style id=\"style_231\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
      "  <style id=\"style_233\" font-family=\"Verdana\"/>\n" +
      "  <style id=\"style_235\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
      "  <style id=\"style_237\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
      "  <style id=\"style_241\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
      "  <style id=\"style_243\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
      "</visualization>";
  }

  /**
   * Minimal fixture with three variables and no categoricalDomain, simpleSort or domain attribute
   * anywhere. Any domain seen after an action must therefore have been created by that action.
   */
  static String getNoDomainXml() {
    return
      "<?xml version=\"1.0\"?>\n" +
      "\n" +
      "<visualization style=\"style_343\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
      "  <!-- Data -->\n" +
      "  <delimitedFileSource id=\"delimitedFileSource_310\" fileName=\"../data/ourworld.csv\"/>\n" +
      "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_310\" sourceName=\"GDP\"/>\n" +
      "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_310\" sourceName=\"POP_1983\"/>\n" +
      "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_310\" sourceName=\"LEADER\"/>\n" +
      "  <!-- Structure -->\n" +
      "  <graph cellStyle=\"style_345\" style=\"style_335\">\n" +
      "    <coordinates>\n" +
      "      <dimension>\n" +
      "        <axis>\n" +
      "          <label style=\"style_331\">\n" +
      "            <text>LEADER</text>\n" +
      "          </label>\n" +
      "          <majorTicks style=\"style_337\"/>\n" +
      "        </axis>\n" +
      "      </dimension>\n" +
      "      <dimension>\n" +
      "        <axis>\n" +
      "          <label style=\"style_333\">\n" +
      "            <text>POP_1983</text>\n" +
      "          </label>\n" +
      "          <majorTicks style=\"style_339\"/>\n" +
      "        </axis>\n" +
      "      </dimension>\n" +
      "    </coordinates>\n" +
      "    <schema dot=\"true\" style=\"style_329\">\n" +
      "      <tukeyStatistic/>\n" +
      "      <x variable=\"leader\"/>\n" +
      "      <y variable=\"population\"/>\n" +
      "    </schema>\n" +
      "  </graph>\n" +
      "  <!-- Styles -->\n" +
      "  <style id=\"style_329\" color=\"#0268CB\" color2=\"black\" font-family=\"Verdana\"/>\n" +
      "  <style id=\"style_331\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
      "  <style id=\"style_333\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
      "  <style id=\"style_335\" font-family=\"Verdana\"/>\n" +
      "  <style id=\"style_337\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
      "  <style id=\"style_339\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
      "  <style id=\"style_343\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
      "  <style id=\"style_345\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
      "</visualization>";

  }
}
