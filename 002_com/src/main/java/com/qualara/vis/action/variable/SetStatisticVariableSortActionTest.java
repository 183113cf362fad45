/*
 * Tests SetStatisticVariableSortAction against specifications parsed from inline XML strings. Each
 * test parses one of the XML builders with getVisualizationSpecification, runs the action on the
 * variable with id gdp, then reads gdp's domain back and checks the StatisticSortSpecification
 * inside it. The XML builders share one layout: three source variables on one delimited file
 * source (gdp and leader categorical, population not), a graph with two dimensions and a dot
 * schema, and a block of styles. They differ only in the categorical domains they declare.
 * findVariable and getVariable both look up a variable by id: the first scans the variable list,
 * the second goes through getSpecification.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Written in JUnit 3 style, so TestCase finds every public method whose name starts with test by
 * reflection, and the assertions are its inherited static methods.
 */
public class SetStatisticVariableSortActionTest extends TestCase {

	/**
	 * gdp has no domain attribute in this spec, so the action must create a
	 * CategoricalDomainSpecification itself and attach it to gdp.
	 */
	public void testNoDomain() throws IOException, VisualizationException {
		// Each call builds the string anew and each test parses its own specification, so changes
		// made by one test cannot reach another.
		String xml = getNoDomainXml();

		VisualizationSpecification visSpec = getVisualizationSpecification(xml);

		// MAX reaches the sort only because a statistic variable id is passed below; with a null
		// statistic id the action ignores this value and sets COUNT instead.
		SummaryType sortType = SummaryType.MAX;
		
		// Run the action
		new SetStatisticVariableSortAction("gdp", "gdp", sortType, null).modify(visSpec);
		
		// Look up the modified variable
		VariableSpecification gdp = getVariable(visSpec, "gdp");
		// getVariable returns null for an unknown id, so a failure here points at the lookup
		// rather than at the action.
		assertTrue(gdp != null);

		// Verify the domain
		assertTrue ( gdp.getDomain() instanceof CategoricalDomainSpecification );
		
		// The underlying statistic sort should match what was set above
		StatisticSortSpecification sortSpec = gdp.getDomain().findDescendantsOfType(StatisticSortSpecification.class)[0];
		// Index 0 is read because the action gives the domain a single sort child; if
		// findDescendantsOfType returned an empty array, this line would throw
		// ArrayIndexOutOfBoundsException instead of failing the assertion.
		assertEquals(sortSpec.getMethod(), sortType);

		// Only one variable reference should be in the domain
		assertEquals ( 1, gdp.getDomain().getVariableReferences().length );
		
		// setting sort on population should be a dud; this should not have modified the spec
		assertNull(new SetStatisticVariableSortAction("population", "population", sortType, null).modify(visSpec));
	}
	
	/**
	 * This spec declares a categorical domain, but that domain references leader, not gdp, so gdp
	 * still receives a new domain here. The statistic variable is population, which differs from
	 * the variable being sorted.
	 */
	public void testWithDomain() throws IOException, VisualizationException {
		// The domain in this XML has no sort child, so any StatisticSortSpecification found later
		// must have come from the action.
		String xml = getWithDomainNoSortXml();

		VisualizationSpecification visSpec = getVisualizationSpecification(xml);

		// A statistic id (population) is passed below, so the action copies this summary type into
		// the sort unchanged, and the assertion checks that MIN comes back.
		SummaryType sortType = SummaryType.MIN;
		
		// Run the action
		new SetStatisticVariableSortAction("gdp", "population", sortType, null).modify(visSpec);
		
		// Look up the modified variable
		VariableSpecification gdp = findVariable(visSpec, "gdp");

		// Verify the domain
		assertTrue ( gdp.getDomain() instanceof CategoricalDomainSpecification );
		
		// The underlying statistic sort should match 
		StatisticSortSpecification sortSpec = gdp.getDomain().findDescendantsOfType(StatisticSortSpecification.class)[0];
		// Only the method is checked here; this test does not verify the statistic variable
		// reference or how many variable references the domain holds.
		assertEquals(sortSpec.getMethod(), sortType);
		
	}
	
	/**
	 * Scans every variable specification, compares each id with equals, and returns the first
	 * match, or null if none matches. It never calls getSpecification, so it sees only what
	 * getVariableSpecifications returns.
	 */
	static VariableSpecification findVariable(VisualizationSpecification visSpec, String variable) {
        VariableSpecification[] varSpecs = visSpec.getVariableSpecifications();
        for (int i = 0; i < varSpecs.length; i++)
            if (varSpecs[i].getId().equals(variable))
				return varSpecs[i];
        // Reached only after every id has been compared without a match.
        return null;
    }

	/**
	 * Parses the XML text into a full VisualizationSpecification; any failure in the constructor
	 * comes out as one of the declared exceptions, which the tests let propagate so JUnit reports
	 * them as errors.
	 */
	static VisualizationSpecification getVisualizationSpecification(String xml) throws IOException,
			VisualizationException {
		// The StringReader wraps the string so it can go to the constructor that takes a Reader;
		// it holds no external resource, so it needs no closing.
		Reader reader = new StringReader(xml);
		return new VisualizationSpecification(reader);
	}

	/**
	 * getSpecification can return any kind of Specification registered under the id, so the
	 * instanceof check turns a match that is not a variable into null instead of a
	 * ClassCastException.
	 */
	private static VariableSpecification getVariable(VisualizationSpecification spec, String variableID) {
		VariableSpecification found = null;

		// A null id counts as a setup error in the test and fails at once with
		// IllegalStateException rather than being passed on to getSpecification.
		if (variableID == null) {
			throw new IllegalStateException("No defined variable");
		}
		Specification specification =  spec.getSpecification(variableID);
		if (specification instanceof VariableSpecification) {
			found = (VariableSpecification) specification;
		}
		// Null when the id is unknown or names something other than a variable, for example a
		// categoricalDomain id.
		return found;
	}
	
	/**
	 * Builds a spec in which leader already has a domain with a custom simpleSort over four listed
	 * categories. A second domain also references leader, and both the first dimension and the
	 * color element use it; gdp and population carry no domain.
	 */
	static String getWithDomainAndSortXml(){
		// Each fragment ends in a newline, so the parsed text keeps one element per line.
		return "<?xml version=\"1.0\"?>\n"
		+ "\n"
		+ "<visualization style=\"style_126\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n"
		+ "  <!-- Data -->\n"
		+ "  <delimitedFileSource id=\"delimitedFileSource_87\" fileName=\"../data/ourworld.csv\"/>\n"
		+ "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_87\" sourceName=\"GDP\"/>\n"
		+ "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_87\" sourceName=\"POP_1983\"/>\n"
		+ "  <sourceVariable id=\"leader\" categorical=\"true\" domain=\"categoricalDomain_93\" source=\"delimitedFileSource_87\" sourceName=\"LEADER\"/>\n"
		+ "  <categoricalDomain id=\"categoricalDomain_93\">\n"
		+ "    <variableReference ref=\"leader\"/>\n"
		+ "    <categories remove=\"false\">Jewish</categories>\n"
		+ "    <simpleSort method=\"custom\">\n"
		+ "      <categoryOrder>Catholic;Jewish;Islamic;Marxist</categoryOrder>\n"
		+ "    </simpleSort>\n"
		+ "  </categoricalDomain>\n"
		+ "  <categoricalDomain id=\"categoricalDomain_kill\">\n"
		+ "    <variableReference ref=\"leader\"/>\n"
		+ "  </categoricalDomain>\n"
		+ "  <!-- Structure -->\n"
		+ "  <graph cellStyle=\"style_128\" style=\"style_118\">\n"
		+ "    <coordinates>\n"
		+ "      <dimension domain=\"categoricalDomain_kill\">\n"
		+ "        <axis>\n"
		+ "          <label style=\"style_114\">\n"
		+ "            <text>LEADER</text>\n"
		+ "          </label>\n"
		+ "          <majorTicks style=\"style_120\"/>\n"
		+ "        </axis>\n"
		+ "      </dimension>\n"
		+ "      <dimension>\n"
		+ "        <axis>\n"
		+ "          <label style=\"style_116\">\n"
		+ "            <text>POP_1983</text>\n"
		+ "          </label>\n"
		+ "          <majorTicks style=\"style_122\"/>\n"
		+ "        </axis>\n"
		+ "      </dimension>\n"
		+ "    </coordinates>\n"
		+ "    <schema dot=\"true\" style=\"style_112\">\n"
		+ "      <tukeyStatistic/>\n"
		+ "      <color variable=\"leader\"  domain=\"categoricalDomain_kill\"/>\n"
		+ "      <x variable=\"leader\"/>\n"
		+ "      <y variable=\"population\"/>\n"
		+ "    </schema>\n"
		+ "  </graph>\n"
		+ "  <!-- Styles -->\n"
		+ "  <style id=\"style_112\" color=\"#0268CB\" color2=\"black\" font-family=\"Verdana\"/>\n"
		+ "  <style id=\"style_114\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
		+ "  <style id=\"style_116\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
		+ "  <style id=\"style_118\" font-family=\"Verdana\"/>\n"
		+ "  <style id=\"style_120\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
		+ "  <style id=\"style_122\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
		+ "  <style id=\"style_126\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
		+ "  <style id=\"style_128\" color=\"#EBEBEB\" color2=\"black\"/>\n"
		+ "</visualization>";
	}
	

	/**
	 * Builds a spec with one categorical domain that references leader and lists one category but
	 * has no sort child; the first dimension uses that domain, and gdp has no domain attribute.
	 */
	static String getWithDomainNoSortXml(){
		return "<?xml version=\"1.0\"?>\n"
		+"\n"
		+"<visualization style=\"style_241\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n"
		+"  <!-- Data -->\n"
		+"  <delimitedFileSource id=\"delimitedFileSource_144\" fileName=\"../data/ourworld.csv\"/>\n"
		+"  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_144\" sourceName=\"GDP\"/>\n"
		+"  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_144\" sourceName=\"POP_1983\"/>\n"
		+"  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_144\" sourceName=\"LEADER\"/>\n"
		+"  <categoricalDomain id=\"categoricalDomain_150\">\n"
		+"    <variableReference ref=\"leader\"/>\n"
		+"    <categories remove=\"false\">Jewish</categories>\n"
		+"  </categoricalDomain>\n"
		+"  <!-- Structure -->\n"
		+"  <graph cellStyle=\"style_243\" style=\"style_233\">\n"
		+"    <coordinates>\n"
		+"      <dimension domain=\"categoricalDomain_150\">\n"
		+"        <axis>\n"
		+"          <label style=\"style_229\">\n"
		+"            <text>LEADER</text>\n"
		+"          </label>\n"
		+"          <majorTicks style=\"style_235\"/>\n"
		+"        </axis>\n"
		+"      </dimension>\n"
		+"      <dimension>\n"
		+"        <axis>\n"
		+"          <label style=\"style_231\">\n"
		+"            <text>POP_1983</text>\n"
		+"          </label>\n"
		+"          <majorTicks style=\"style_237\"/>\n"
		+"        </axis>\n"
		+"      </dimension>\n"
		+"    </coordinates>\n"
		+"    <schema dot=\"true\" style=\"style_227\">\n"
		+"      <tukeyStatistic/>\n"
		+"      <x variable=\"leader\"/>\n"
		+"      <y variable=\"population\"/>\n"
		+"    </schema>\n"
		+"  </graph>\n"
		+"  <!-- Styles -->\n"
		+"  <style id=\"style_227\" color=\"#0268CB\" color2=\"black\" font-family=\"Verdana\"/>\n"
		+"  <style id=\"style_229\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
		+"  <style id=\"style_231\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
		+"  <style id=\"style_233\" font-family=\"Verdana\"/>\n"
		+"  <style id=\"style_235\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
		+"  <style id=\"style_237\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
		+"  <style id=\"style_241\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
		+"  <style id=\"style_243\" color=\"#EBEBEB\" color2=\"black\"/>\n"
		+"</visualization>";
	}
	
	/**
	 * Builds the barest spec: it declares no categorical domain at all, so every variable starts
	 * without a domain and neither dimension names one.
	 */
	static String getNoDomainXml(){
		return "<?xml version=\"1.0\"?>\n" 
	    + "\n"
		+ "<visualization style=\"style_343\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n"
		+ "  <!-- Data -->\n"
		+ "  <delimitedFileSource id=\"delimitedFileSource_310\" fileName=\"../data/ourworld.csv\"/>\n"
		+ "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_310\" sourceName=\"GDP\"/>\n"
		+ "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_310\" sourceName=\"POP_1983\"/>\n"
		+ "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_310\" sourceName=\"LEADER\"/>\n"
		+ "  <!-- Structure -->\n"
		+ "  <graph cellStyle=\"style_345\" style=\"style_335\">\n"
		+ "    <coordinates>\n"
		+ "      <dimension>\n"
		+ "        <axis>\n"
		+ "          <label style=\"style_331\">\n"
		+ "            <text>LEADER</text>\n"
		+ "          </label>\n"
		+ "          <majorTicks style=\"style_337\"/>\n"
		+ "        </axis>\n"
		+ "      </dimension>\n"
		+ "      <dimension>\n"
		+ "        <axis>\n"
		+ "          <label style=\"style_333\">\n"
		+ "            <text>POP_1983</text>\n"
		+ "          </label>\n"
		+ "          <majorTicks style=\"style_339\"/>\n"
		+ "        </axis>\n"
		+ "      </dimension>\n"
		+ "    </coordinates>\n"
		+ "    <schema dot=\"true\" style=\"style_329\">\n"
		+ "      <tukeyStatistic/>\n"
		+ "      <x variable=\"leader\"/>\n"
		+ "      <y variable=\"population\"/>\n"
		+ "    </schema>\n"
		+ "  </graph>\n"
		+ "  <!-- Styles -->\n"
		+ "  <style id=\"style_329\" color=\"#0268CB\" color2=\"black\" font-family=\"Verdana\"/>\n"
		+ "  <style id=\"style_331\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
		+ "  <style id=\"style_333\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
		+ "  <style id=\"style_335\" font-family=\"Verdana\"/>\n"
		+ "  <style id=\"style_337\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
		+ "  <style id=\"style_339\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n"
		+ "  <style id=\"style_343\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
		+ "  <style id=\"style_345\" color=\"#EBEBEB\" color2=\"black\"/>\n"
		+ "</visualization>";
	}
}
