/*
 * Tests a CUSTOM sort over three categories built in setUp. It covers the method getter and an XML
 * write, parse and validate round trip inside a full visualization. It also covers equivalence on
 * category order, clone independence, and reading and writing the categoryOrder child element
 * against a blank DOM document.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SimpleSortSpecificationTest extends ExtendedTestCase {

	private SimpleSortSpecification sort;
	private Document document;
	
	protected void setUp() throws Exception {
		super.setUp();
		sort = new SimpleSortSpecification();
		sort.setSortMethod(SortMethodType.CUSTOM);
		String[] categories = new String[] { "Marxist", "Catholic", "Islamic" };
		// The order is set as an array; addToParent later writes it as "Marxist;Catholic;Islamic".
		sort.setCategoryOrder(categories);
		
		DocumentBuilder builder = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		// Empty document that testMakeFromXml and testAddToParent use to build elements.
		document = builder.newDocument();
	}
	
	public void testCustomSort() {
		assertEquals(SortMethodType.CUSTOM, sort.getSortMethod());
	}
	
	public void testSerialization() throws Exception {
		
		DataSpecification dataSpec =  new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true); 
		VisualizationSpecification visSpec = new VisualizationSpecification();
		GraphSpecification graphSpec  = new GraphSpecification();
		visSpec.addFrame(graphSpec);
		
		SourceVariableSpecification variable = new SourceVariableSpecification("LEADER", dataSpec);
		CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification();
		// The sort reaches the XML only through this chain: the sort inside a categorical domain,
		// the domain on the LEADER variable, and the variable as x of a point element in the
		// graph.
		domainSpec.setSortChild(sort);
		variable.setDomain(domainSpec);
		ElementSpecification element = new PointSpecification();
		element.setX(variable);
		graphSpec.addElement(element);
		
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
		// The written XML is both parsed and passed to validate, and the spec rebuilt from the
		// parsed document must be equivalent to the one written.
		xmlSerialization.validate(xml);

		VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
		
		assertTrue(visSpec.equivalent(visSpec2));
	}
	public void testEquivalent() {
		
		SimpleSortSpecification sort2 = new SimpleSortSpecification();
		sort2.setSortMethod(SortMethodType.CUSTOM);
		
		sort2.setCategoryOrder(new String[0]);
		// An empty order differs from the three-category one, while a separate array with the same
		// three names counts as equivalent, so equivalence compares contents.
		assertFalse(sort.equivalent(sort2));
		sort2.setCategoryOrder(new String[] { "Marxist", "Catholic", "Islamic" });
		assertTrue(sort.equivalent(sort2));
	}
	
	public void testClone() {
		SimpleSortSpecification sort2 = (SimpleSortSpecification) sort.clone();
		
		assertTrue(sort.equivalent(sort2));
		// Writing into the returned array leaves both the original and the clone reading
		// "Marxist", so each getCategoryOrder call yields a fresh array.
		sort.getCategoryOrder()[0] = "Leninist";
		assertEquals("Marxist", sort.getCategoryOrder()[0]);
		assertEquals("Marxist", sort2.getCategoryOrder()[0]);

	}
	public void testMakeFromXml() throws VisualizationSpecificationException {
		
		Element element = document.createElement("simpleSort");
		element.setAttribute("method", "custom");
		
		Element categoryOrder = document.createElement("categoryOrder");
		// The order is given as one semicolon-separated text node and is expected back as the
		// three-element array A, C, B.
		categoryOrder.appendChild(document.createTextNode("A;C;B"));
		element.appendChild(categoryOrder);
		
		SimpleSortSpecification sort = new SimpleSortSpecification();
		sort.makeFromXml(element);
		
		assertEquals(SortMethodType.CUSTOM, sort.getSortMethod());
		assertEquals(new String[]{"A", "C", "B"}, sort.getCategoryOrder());
	}

	public void testAddToParent() {
		
		Element parent = document.createElement("categoricalDomain");
		sort.addToParent(parent, document);
		
		NodeList elements = parent.getElementsByTagName("simpleSort");
		assertEquals(1, elements.getLength());
		Element simpleSortElement = (Element) elements.item(0);
		assertEquals("custom", simpleSortElement.getAttribute("method"));
		// The category order is written as a child element rather than an attribute, so simpleSort
		// holds exactly one child node, categoryOrder, whose single text node carries the joined
		// names.
		assertEquals(1, simpleSortElement.getChildNodes().getLength());
		
		Element categoryOrderElement = (Element) simpleSortElement.getChildNodes().item(0);
		assertEquals(1, categoryOrderElement.getChildNodes().getLength());
		
        Text firstChild = (Text) categoryOrderElement.getFirstChild();
        assertEquals("Marxist;Catholic;Islamic", firstChild.getNodeValue());
	}
}
