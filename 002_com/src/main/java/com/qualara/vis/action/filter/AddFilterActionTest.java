/*
 * Each test parses the same visualization XML, applies AddFilterAction to the first data
 * specification it finds, and then checks the FilterSpecification nodes in the tree. It also
 * serializes the result and validates it against the schema. Every test rebuilds visSpec from
 * getXml, so filters added by one test never reach another. The three cases cover several filters
 * on one data spec, a filter with relabels, and a filter whose category array is null.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import junit.framework.TestCase;

/**
 * Unit test for <code>AddFilterAction</code>
 */

public class AddFilterActionTest extends TestCase {

	/**
	 * Reassigned at the start of every test method. JUnit 3 also creates a new TestCase instance
	 * for each test method, so this field carries no state between tests.
	 */
	VisualizationSpecification visSpec; 	
		
	/**
	 * Applies three separate actions to the same data specification. AddFilterAction builds a new
	 * FilterSpecification on each call and never merges them, so three filters are expected. A
	 * later call can skip the title step if it finds a filterDomain description whose group
	 * already targets this data spec.
	 */
	public void testAddThreeFilters() throws Exception {
		//Add the first Filter
		visSpec = new VisualizationSpecification( new StringReader( getXml() ) );
		// The parsed XML contains no filter elements, so zero is the baseline before any action
		// runs.
		FilterSpecification [] filters = visSpec.findDescendantsOfType(FilterSpecification.class);
		assertTrue(filters.length == 0);
		
		// Only index 0 is used as the filter target. The test assumes the parsed spec yields at
		// least one data specification.
		DataSpecification[] dataSpecifications = visSpec.findDescendantsOfType(DataSpecification.class);
		AddFilterAction action = new AddFilterAction("dimension0categories", new String[]{"1", "2"});
		// The action is built to act on a target, so the data spec must be set before modify.
		// modifyTarget returns without adding anything when its target is null or is the
		// visualization itself.
		action.setTargetSpec(dataSpecifications[0]); //set dataspec as target as the action applies to it
		action.modify(visSpec);
		
		//Add the 2nd Filter
		action = new AddFilterAction("dimension1categories", new String[]{"2", "3"});
		// The same data spec is targeted again, so this filter is added beside the first one
		// instead of replacing it.
		action.setTargetSpec(dataSpecifications[0]); //set dataspec as target as the action applies to it
		action.modify(visSpec);
		
		//Add the third Filter
		action = new AddFilterAction("cell", new String[]{"10", "20"});
		// The values 10 and 20 do not occur in the cell column. AddFilterAction does not check
		// values against the data, so the filter is still added.
		action.setTargetSpec(dataSpecifications[0]); //set dataspec as target as the action applies to it
		action.modify(visSpec);
		
		// Writes the modified spec back to XML text so that validate can check the added filters
		// and any description groups against the schema.
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);		
		String xml = writer.toString();
		new XmlSerialization().validate(xml);
		
		//compare 
		filters = visSpec.findDescendantsOfType(FilterSpecification.class); 
		// There is one filter per modify call. The same array is reused, this time holding the
		// nodes found after the actions ran.
		assertTrue(filters.length == 3);
		
			
		// These index checks assume findDescendantsOfType returns filters in the order they were
		// added.
		assertTrue (filters[0].getSourceName().equals("dimension0categories"));
		// getCategoricalDomainSpecification always produces a CategoricalDomainSpecification,
		// which is why this flag is true and the cast on the next line succeeds.
		assertTrue (filters[0].getDomain().getCategorical() == true);
		CategoricalDomainSpecification domain = (CategoricalDomainSpecification) filters[0].getDomain();
		Specification[] c = domain.getChildren();
		
		// The first child is the single FixedCategorySpecification that AddFilterAction adds to
		// the domain. It holds the categories in the order they were passed, here 1 then 2.
		FixedCategorySpecification category = (FixedCategorySpecification) c[0];
		String [] categories = category.getCategories();
		assertTrue (categories[0].equals("1"));
		assertTrue (categories[1].equals("2"));
		
		
		// Only the source name of the second filter is checked. Its categories and the third
		// filter are covered only by the count above and by schema validation.
		assertTrue (filters[1].getSourceName().equals("dimension1categories"));
	}
	
	/**
	 * Passes a relabel map along with the categories. AddFilterAction turns every map key into a
	 * RelabelSpecification inside one StringFormatSpecification, which it sets as the domain's
	 * display format.
	 */
	public void testAddRelabeledFilter() throws Exception {
		
		visSpec = new VisualizationSpecification( new StringReader( getXml() ) );
		
		HashMap relabels = new HashMap();
		// The key 3 is not among the filter values 1 and 2, but it is still turned into a relabel
		// entry, because the action loops over all map keys without checking them against
		// domainValues.
		relabels.put("1", "label1");
		relabels.put("2", "label2");
		relabels.put("3", "label3");
		AddFilterAction action = new AddFilterAction("dimension0categories", new String[]{"1", "2"}, relabels);
		DataSpecification[] dataSpecifications = visSpec.findDescendantsOfType(DataSpecification.class);
		action.setTargetSpec(dataSpecifications[0]); //set dataspec as target as the action applies to it
		
		action.modify(visSpec);
		
		FilterSpecification[] filters = visSpec.findDescendantsOfType(FilterSpecification.class); 
		// The relabels do not create a second filter. The single action call adds exactly one.
		assertTrue(filters.length == 1);
		Specification[] d = filters[0].getChildren();
		// Asserts that getChildren reports no children for the filter node. The relabel entries
		// are attached through the domain's display format, not added to the filter directly.
		assertTrue(d.length == 0);
		
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);		
		String xml = writer.toString();
		// Validation checks that the display-format element produced from the relabels is valid at
		// its place in the schema.
		new XmlSerialization().validate(xml);
	}

	/**
	 * Passing null categories exercises the branch in getCategoricalDomainSpecification that skips
	 * setCategories but still adds an empty FixedCategorySpecification.
	 */
	public void testAddFilterWithEmptyCategories() throws Exception {
		
		visSpec = new VisualizationSpecification( new StringReader( getXml() ) );
		
		// This uses the two-argument constructor, so relabels stays null and no format
		// specification is built.
		AddFilterAction action = new AddFilterAction("dimension0categories", null);
		DataSpecification[] dataSpecifications = visSpec.findDescendantsOfType(DataSpecification.class);
		action.setTargetSpec(dataSpecifications[0]); //set dataspec as target as the action applies to it
		
		action.modify(visSpec);
		
		FilterSpecification[] filters = visSpec.findDescendantsOfType(FilterSpecification.class); 
		assertTrue(filters.length == 1);
		
		CategoricalDomainSpecification domain = (CategoricalDomainSpecification) filters[0].getDomain();
		Specification[] c = domain.getChildren();
		
		// Even with null input the domain still gets its one fixed-category child, because
		// addDomainCategory is called whether or not categories were set.
		assertTrue(c.length == 1);   //There is one child, fixed category specification.
		
		
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);		
		String xml = writer.toString();
		new XmlSerialization().validate(xml);

		// Reads the categories only after validation. The test expects getCategories to return an
		// empty array, not null, when setCategories was never called.
		FixedCategorySpecification category = (FixedCategorySpecification) c[0];
		String [] categories = category.getCategories();
		assertTrue (categories.length == 0);
	}
	
	/**
	 * Builds the fixture. It has an embedded source with three string columns, categorical source
	 * and derived variables with relabel formats, a faceted graph whose table layout has a label
	 * with empty text, and a title label frame. The filters target the sourceName values declared
	 * here.
	 */
	private String getXml() {
		String xml = "<?xml version=\"1.0\"?>\n"
				+ "\n"
				+ "<visualization creator=\"150100\" date=\"2007-01-26\" lang=\"en-US\" name=\"Gender\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n"
				+ "  <!-- Data -->\n"
				+ "  <embeddedSource id=\"tableData\">\n"
				+ "    <names>cell;dimension0categories;dimension1categories</names>\n"
				+ "    <types>string;string;string</types>\n"
				+ "    <row>216;0;0</row>\n"
				+ "    <row>45.56962025316456;0;1</row>\n"
				+ "    <row>45.56962025316456;0;2</row>\n"
				+ "    <row>45.56962025316456;0;3</row>\n"
				+ "    <row>258;1;0</row>\n"
				+ "    <row>54.43037974683544;1;1</row>\n"
				+ "    <row>54.43037974683544;1;2</row>\n"
				+ "    <row>100;1;3</row>\n"
				+ "    <row>474;2;0</row>\n"
				+ "    <row>100;2;1</row>\n"
				+ "    <row>100;2;2</row>\n"
				+ "  </embeddedSource>\n"
				+ "  <derivedVariable id=\"dimension0\" categorical=\"true\" value=\"constant(Gender)\"/>\n"
				+ "  <sourceVariable id=\"dimension0categories\" categorical=\"true\" label=\"Gender\" source=\"tableData\" sourceName=\"dimension0categories\">\n"
				+ "    <stringFormat>\n"
				+ "      <relabel from=\"0\" to=\"Female\"/>\n"
				+ "      <relabel from=\"1\" to=\"Male\"/>\n"
				+ "      <relabel from=\"2\" to=\"Total\"/>\n"
				+ "    </stringFormat>\n"
				+ "  </sourceVariable>\n"
				+ "  <derivedVariable id=\"dimension0group0map\" categorical=\"true\" value=\"map(dimension0group0)\">\n"
				+ "    <stringFormat>\n"
				+ "      <relabel from=\"0\" to=\"Valid\"/>\n"
				+ "    </stringFormat>\n"
				+ "    <valueMapEntry from=\"0\" to=\"0\"/>\n"
				+ "  </derivedVariable>\n"
				+ "  <derivedVariable id=\"dimension0group1map\" categorical=\"true\" value=\"map(dimension0group1)\">\n"
				+ "    <stringFormat>\n"
				+ "      <relabel from=\"0\" to=\"0\"/>\n"
				+ "    </stringFormat>\n"
				+ "    <valueMapEntry from=\"0\" to=\"0\"/>\n"
				+ "  </derivedVariable>\n"
				+ "  <derivedVariable id=\"dimension0group2map\" categorical=\"true\" value=\"map(dimension0group2)\">\n"
				+ "    <stringFormat>\n"
				+ "      <relabel from=\"0\" to=\"1\"/>\n"
				+ "    </stringFormat>\n"
				+ "    <valueMapEntry from=\"0\" to=\"0\"/>\n"
				+ "  </derivedVariable>\n"
				+ "  <derivedVariable id=\"dimension1\" categorical=\"true\" value=\"constant(Statistics)\"/>\n"
				+ "  <sourceVariable id=\"dimension1categories\" categorical=\"true\" label=\"Statistics\" source=\"tableData\" sourceName=\"dimension1categories\">\n"
				+ "    <stringFormat>\n"
				+ "      <relabel from=\"0\" to=\"Frequency\"/>\n"
				+ "      <relabel from=\"1\" to=\"Percent\"/>\n"
				+ "      <relabel from=\"2\" to=\"Valid Percent\"/>\n"
				+ "      <relabel from=\"3\" to=\"Cumulative Percent\"/>\n"
				+ "    </stringFormat>\n"
				+ "  </sourceVariable>\n"
				+ "  <derivedVariable id=\"dimension0group0\" categorical=\"true\" value=\"constant(0)\"/>\n"
				+ "  <derivedVariable id=\"dimension0group1\" categorical=\"true\" value=\"constant(0)\"/>\n"
				+ "  <derivedVariable id=\"dimension0group2\" categorical=\"true\" value=\"constant(0)\"/>\n"
				+ "  <sourceVariable id=\"cell\" categorical=\"true\" source=\"tableData\" sourceName=\"cell\">\n"
				+ "    <stringFormat>\n"
				+ "      <relabel from=\"-1.797693134862316e+308\" to=\".\"/>\n"
				+ "    </stringFormat>\n"
				+ "  </sourceVariable>\n"
				+ "  <!-- Structure -->\n"
				+ "  <graph id=\"graph\">\n"
				+ "    <!-- Size -->\n"
				+ "    <location method=\"attach\" part=\"top\" target=\"title\"/>\n"
				+ "    <coordinates/>\n"
				+ "    <faceting>\n"
				+ "      <cross>\n"
				+ "        <nest>\n"
				+ "          <variableReference ref=\"dimension1categories\"/>\n"
				+ "          <variableReference ref=\"dimension1\"/>\n"
				+ "        </nest>\n"
				+ "        <nest>\n"
				+ "          <variableReference ref=\"dimension0categories\"/>\n"
				+ "          <variableReference ref=\"dimension0group2map\"/>\n"
				+ "          <variableReference ref=\"dimension0group1map\"/>\n"
				+ "          <variableReference ref=\"dimension0group0map\"/>\n"
				+ "          <variableReference ref=\"dimension0\"/>\n"
				+ "        </nest>\n"
				+ "      </cross>\n"
				+ "    </faceting>\n"
				+ "<facetLayout><tableLayout>\n"
				+ "      <label>\n"
				+ "        <text></text>\n"
				+ "      </label></tableLayout>\n"
				+ "      <facetLevel gap=\"0pt\" level=\"1\">\n"
				+ "        <axis opposite=\"true\">\n"
				+ "          <majorTicks labelAngle=\"0\" length=\"0\"/>\n"
				+ "        </axis>\n"
				+ "      </facetLevel>\n"
				+ "      <facetLevel gap=\"0pt\" level=\"2\">\n"
				+ "        <axis opposite=\"true\">\n"
				+ "          <majorTicks labelAngle=\"0\" length=\"0\"/>\n"
				+ "        </axis>\n"
				+ "      </facetLevel>\n"
				+ "      <facetLevel gap=\"0pt\" level=\"3\">\n"
				+ "        <axis>\n"
				+ "          <majorTicks labelAngle=\"0\" length=\"0\"/>\n"
				+ "        </axis>\n"
				+ "      </facetLevel>\n"
				+ "      <facetLevel gap=\"0pt\" level=\"4\">\n"
				+ "        <axis>\n"
				+ "          <majorTicks labelAngle=\"0\" length=\"0\"/>\n"
				+ "        </axis>\n"
				+ "      </facetLevel>\n"
				+ "      <facetLevel gap=\"0pt\" level=\"5\">\n"
				+ "        <axis>\n"
				+ "          <majorTicks labelAngle=\"0\" length=\"0\"/>\n"
				+ "        </axis>\n"
				+ "      </facetLevel>\n"
				+ "      <facetLevel gap=\"0pt\" level=\"6\">\n"
				+ "        <axis>\n"
				+ "          <majorTicks labelAngle=\"0\" length=\"0\"/>\n"
				+ "        </axis>\n"
				+ "      </facetLevel>\n"
				+ "      <facetLevel gap=\"0pt\" level=\"7\">\n"
				+ "        <axis>\n"
				+ "          <majorTicks labelAngle=\"0\" length=\"0\"/>\n"
				+ "        </axis>\n"
				+ "      </facetLevel>\n"
				+ "    </facetLayout>\n"
				+ "    <interval>\n"
				+ "      <labeling id=\"labeling\" variable=\"cell\"/>\n"
				+ "    </interval>\n" + "  </graph>\n"
				+ "  <labelFrame id=\"title\">\n"
				+ "    <!-- Size -->\n"
				+ "    <location method=\"fixed\" part=\"top\" value=\"0%\"/>\n"
				+ "    <location method=\"sizeToContent\" part=\"height\"/>\n"
				+ "    <label purpose=\"title\">\n"
				+ "      <text>Gender</text>\n" + "    </label>\n"
				+ "  </labelFrame>\n" + "</visualization>";

		// A new string is built on every call, so each test parses its own copy of the fixture.
		return xml;
	
	}
    	
}
