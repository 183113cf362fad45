/*
 * Builds a drill-down interaction with one source variable and a point target, checks what its
 * getters return, then converts it into a fresh DOM document with SpecificationConverter. The
 * second half checks the element name, the URL base, the target and interaction-type attributes,
 * and the single variable reference that the conversion writes.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InteractionSpecificationTest extends TestCase {
	public void testClickThrough() throws ParserConfigurationException {
		DrillDownSpecification spec = new DrillDownSpecification();
		spec.setInteractionType(DrillDownType.ON_CLICK);
		spec.setURLBase("http://a.b.com/query?value=");
		VariableSpecification variable = new SourceVariableSpecification(
				"v1", new DelimitedFileSourceSpecification("tst.txt"));
		// The id is fixed by hand so that the "ref" attribute checked at the end has a known
		// value, "xxx".
		SpecificationConverter.setId(variable, "xxx");
		spec.addVariable(variable);
		ElementSpecification targetElement = new PointSpecification();
		spec.setTarget(targetElement);
		// test api and set
		assertTrue(Arrays.equals(new VariableSpecification[] { variable },
				spec.getVariables()));
		assertEquals("onClick", spec.getInteractionType().toString());
		Document document = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();
		// The document is passed both as owner and as parent, so the drill-down element becomes
		// the root that getDocumentElement returns.
		SpecificationConverter.addToParent(spec, document, document);
		// test elements
		Element specElement = document.getDocumentElement();
		assertEquals("drillDown", specElement.getNodeName());
		assertEquals("http://a.b.com/query?value=", specElement
				.getAttribute("urlBase"));
		// The target attribute holds the target element's id rather than the element, so the
		// expected value is read from the point spec.
		assertEquals(targetElement.getId(), specElement.getAttribute("target"));
		assertEquals("onClick", specElement.getAttribute("interactionType"));
		// getElementsByTagName searches all descendants, so a count of 1 means exactly one
		// variable reference anywhere under the drill-down element.
		NodeList children = specElement.getElementsByTagName("variableReference");
		assertEquals(1, children.getLength());
		Element var = (Element) children.item(0);
		assertEquals("xxx", var.getAttribute("ref"));
	}
}
