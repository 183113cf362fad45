/*
 * Round-trip test for a metadata cell property. A specification is parsed from an inline XML
 * fixture, and a cell-properties rule holding a blue style and a key/value metadata entry is
 * attached to its facet layout. The tree is then written to XML, validated, parsed again and
 * compared with the in-memory version. A separate test checks the constructor arguments against
 * the getters.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class SetMetaDataSpecificationTest extends TestCase {
	/**
	 * Used only by getVisSpec; testSerialization writes and reparses through its own
	 * XmlSerialization instance.
	 */
	private XmlSerialization serialization = new XmlSerialization();
	private String key="metaKey";
	private String value="metaValue";

	
  /**
   * Checks that getKey and getValue return values equal to the pair given to the constructor.
   */
  public void testAccessors () {
  	SetMetaDataSpecification setMetaDataSpec = new SetMetaDataSpecification(key,value);
  	assertEquals(key, setMetaDataSpec.getKey());
  	assertEquals(value, setMetaDataSpec.getValue());
  }  

	public void testSerialization() throws IOException, VisualizationException, Exception {
		// get the original vis spec
  	VisualizationSpecification visSpec = getVisSpec (getXml());
		// The fixture holds a single facetLayout element, and the assertion pins that down so
		// index 0 below is valid.
		FacetLayoutSpecification[] facetLayoutSpecs = visSpec.findDescendantsOfType(FacetLayoutSpecification.class);
		assertEquals (1, facetLayoutSpecs.length);
		// Not asserted, but the fixture has one graph element, so graphSpecs[0] is that graph and
		// becomes the metadata target.
		Specification[] graphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);
		
		
		// These strings are paired with the leader variable in the WhereSpecification below, so
		// the added cell properties are tied to them.
		String[] categories = new String[] {"Islamic","Protestant"};
		SetMetaDataSpecification metaDataSpec = new SetMetaDataSpecification(key, value);
		// With a target set, the reference to the graph must also survive serialization for the
		// final comparison to hold.
		metaDataSpec.setTarget(graphSpecs[0]);
		// Looked up by the id declared on a sourceVariable in the fixture; the cast assumes that
		// lookup yields a VariableSpecification.
		VariableSpecification varSpec = (VariableSpecification) visSpec.getSpecification ("leader");
		WhereSpecification whereSpec = new WhereSpecification (varSpec, categories);
		SetCellPropertiesSpecification spec = new SetCellPropertiesSpecification (whereSpec);
		SetStyleSpecification setStyleSpec = new SetStyleSpecification ();
		StyleSpecification style = new StyleSpecification();
		style.setColor(Color.blue);
		setStyleSpec.setStyle(style);
		
		// Both properties go into one SetCellPropertiesSpecification, style first, so the written
		// XML carries them together under the facet layout.
		spec.addCellProperty(setStyleSpec);
		spec.addCellProperty(metaDataSpec);
		facetLayoutSpecs[0].addSetCellProperties(spec);
		
		
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization ();
		// Writes the modified tree rather than the fixture text, so the output includes the newly
		// added rule.
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		xmlSerialization.validate(xml);
		
		// getBytes uses the platform default charset; the fixture and the strings added in this
		// test are plain ASCII.
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		// visSpec2 is a separate tree rebuilt from the reparsed document, so this checks what
		// equivalent compares after a full write and parse.
		assertTrue(visSpec.equivalent (visSpec2));

	}
	/**
	 * A VisualizationException fails the test with its message, and because JUnit's fail throws,
	 * the null placeholder is never returned.
	 */
	private VisualizationSpecification getVisSpec(String xml) {
  	ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
  	VisualizationSpecification spec = null;
		try {
	    spec = new VisualizationSpecification(serialization.parse(bais));
		} catch (VisualizationException e) {
			fail (e.getMessage());
		}
		return spec;
	}

	/**
	 * The text block strips the tabs shared by its lines, so the XML declaration starts the string
	 * as XML requires. Because the closing quotes sit on the last line, no trailing newline is
	 * added. The fixture has four source variables from one file and one graph faceted by leader
	 * and gdp. It also has a two-level facetLayout with no cell rules and a point plotting birth
	 * against population.
	 */
	private String getXml() {
		return
		"""
		<?xml version="1.0"?>
		
		<visualization style="visualizationStyle" version="2.4" xmlns="http://xml.qualara.com/visualization" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd">
		  <!-- Data -->
		  <delimitedFileSource id="delimitedFileSource_85" fileName="../data/ourworld.csv"/>
		  <sourceVariable id="gdp" categorical="true" source="delimitedFileSource_85" sourceName="GDP"/>
		  <sourceVariable id="population" categorical="false" source="delimitedFileSource_85" sourceName="POP_1983"/>
		  <sourceVariable id="birth" categorical="false" source="delimitedFileSource_85" sourceName="BIRTH_RT"/>
		  <sourceVariable id="leader" categorical="true" source="delimitedFileSource_85" sourceName="LEADER"/>
		  <!-- Structure -->
		  <graph cellStyle="graphStyle2" style="graphStyle">
		    <coordinates>
		      <dimension>
		        <axis>
		          <label style="labelStyle">
		            <text>BIRTH_RT</text>
		          </label>
		          <majorTicks markStyle="majorTicksStyle5" style="majorTicksStyle"/>
		        </axis>
		      </dimension>
		      <dimension>
		        <axis>
		          <label style="labelStyle2">
		            <text>POP_1983</text>
		          </label>
		          <majorTicks markStyle="majorTicksStyle6" style="majorTicksStyle2"/>
		        </axis>
		      </dimension>
		    </coordinates>
		    <faceting method="dot">
		      <dot>
		        <variableReference ref="leader"/>
		        <variableReference ref="gdp"/>
		      </dot>
		    </faceting>
		    <facetLayout>
		      <facetLevel gap="20px" level="1">
		        <axis style="axisStyle">
		          <majorTicks markStyle="majorTicksStyle7" style="majorTicksStyle3"/>
		        </axis>
		      </facetLevel>
		      <facetLevel gap="20px" level="2">
		        <axis style="axisStyle2">
		          <majorTicks markStyle="majorTicksStyle8" style="majorTicksStyle4"/>
		        </axis>
		      </facetLevel>
		    </facetLayout>
		    <point dot="true" style="pointStyle">
		      <x variable="birth"/>
		      <y variable="population"/>
		    </point>
		  </graph>
		  <!-- Styles -->
		  <style id="pointStyle" color="red" color2="black" font-family="Arial" opacity="1" size="5pt"/>
		  <style id="labelStyle" color="black" color2="transparent" font-family="Arial" font-size="8pt" font-weight="bold" padding="1px"/>
		  <style id="labelStyle2" color="black" color2="transparent" font-family="Arial" font-size="8pt" font-weight="bold" padding="1px"/>
		  <style id="graphStyle" font-family="Arial"/>
		  <style id="majorTicksStyle" color="black" font-family="Arial" font-size="8pt"/>
		  <style id="majorTicksStyle2" color="black" font-family="Arial" font-size="8pt"/>
		  <style id="majorTicksStyle3" color="black" color2="transparent" font-family="Arial" font-size="8pt" font-weight="bold" padding="1px"/>
		  <style id="majorTicksStyle4" color="black" color2="transparent" font-family="Arial" font-size="8pt" font-weight="bold" padding="1px"/>
		  <style id="visualizationStyle" color="white" color2="transparent" padding="0.3in"/>
		  <style id="graphStyle2" color="#EBEBEB" color2="black"/>
		  <style id="axisStyle" color="transparent"/>
		  <style id="axisStyle2" color="transparent"/>
		  <style id="majorTicksStyle5" color="black" stroke-width="1px"/>
		  <style id="majorTicksStyle6" color="black" stroke-width="1px"/>
		  <style id="majorTicksStyle7" color="transparent" stroke-width="1px"/>
		  <style id="majorTicksStyle8" color="transparent" stroke-width="1px"/>
		</visualization>""";
	}
}
