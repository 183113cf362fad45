/*
 * Checks that a categorical domain survives conversion to XML and back. setUp builds a
 * visualization holding one CategoricalDomainSpecification whose first child is an empty
 * FixedCategorySpecification. Each test changes that fixture and calls roundTriptest, which
 * serializes, validates, parses and checks equivalence. getCategories reads the first
 * categories-or-reference child of the parsed copy, so the tests rely on the first category list
 * staying first.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.StringReader;
import java.util.List;

import junit.framework.TestCase;

public class CategoricalDomainSpecificationTest extends TestCase {

	private VisualizationSpecification visSpec;
	private FixedCategorySpecification categories;
	private XmlSerialization xmlSerialization;
	private CategoricalDomainSpecification spec;
	
	protected void setUp() throws Exception {
		visSpec = new VisualizationSpecification();
		spec = new CategoricalDomainSpecification();
		categories = new FixedCategorySpecification();
		spec.addDomainCategory(categories);
		visSpec.addDomain(spec);
		xmlSerialization = new XmlSerialization();
	}
	
	/**
	 * The no-argument FixedCategorySpecification starts with an empty array, so with no categories
	 * set the parsed copy reports zero categories.
	 */
	public void testNull() throws Exception {
		VisualizationSpecification result = roundTriptest();
		String[] categories = getCategories(result);
		assertEquals(0, categories.length);
	}
	
	public void testEmpty() throws Exception {
		VisualizationSpecification result = roundTriptest();
		categories.setCategories(new String[0]);
		String[] categories = getCategories(result);
		assertEquals(0, categories.length);
	}

	public void testACB() throws Exception {
		categories.setCategories(new String[] {"A", "C", "B"});
		VisualizationSpecification result = roundTriptest();
		String[] categories = getCategories(result);
		assertEquals(3, categories.length);
		assertEquals("A", categories[0]);
		assertEquals("C", categories[1]);
		assertEquals("B", categories[2]);
	}
	
	/**
	 * Builds a domain with a format, a category list, a variable reference, a second list flagged
	 * for removal and a sort. getCategoriesAndReferences leaves out the format and the sort and
	 * keeps child order, so the parsed copy yields three entries: the A, C, B list, the reference,
	 * then the B list.
	 */
	public void testMixed() throws Exception {
		categories.setCategories(new String[] {"A", "C", "B"});
		SourceVariableSpecification variableSpecification = new SourceVariableSpecification();
		visSpec.addVariable(variableSpecification);
		spec.addVariableReference(variableSpecification);
		FixedCategorySpecification category = new FixedCategorySpecification(new String[] {"B"});
		category.setRemove(Boolean.TRUE);
		spec.addDomainCategory(category);
		spec.setSortChild(new SimpleSortSpecification());
		StringFormatSpecification displayFormat = new StringFormatSpecification();
		spec.setDisplayFormatChild(displayFormat);
		VisualizationSpecification result = roundTriptest();
		CategoricalDomainSpecification domain = (CategoricalDomainSpecification) (result.getDomainSpecifications()[0]);
		List categoriesAndReferences = domain.getCategoriesAndReferences();
		assertEquals(3, categoriesAndReferences.size());
		FixedCategorySpecification cat1 = (FixedCategorySpecification) (categoriesAndReferences.get(0));
		String[] categories = cat1.getCategories();
		assertEquals(3, categories.length);
		assertEquals("A", categories[0]);
		assertEquals("C", categories[1]);
		assertEquals("B", categories[2]);
		ReferenceSpecification reference = (ReferenceSpecification)(categoriesAndReferences.get(1));
		assertEquals(variableSpecification.getId(), reference.getReference().getId());
		FixedCategorySpecification cat2 = (FixedCategorySpecification)(categoriesAndReferences.get(2));
		assertEquals(1, cat2.getCategories().length);
		assertEquals("B", cat2.getCategories()[0]);
		// The format is compared by id because the parsed domain holds objects built from the XML,
		// not the ones created above.
		assertEquals(displayFormat.getId(), domain.getDisplayFormatChild().getId());
	}
	
	private String[] getCategories(VisualizationSpecification result) {
		CategoricalDomainSpecification domain = (CategoricalDomainSpecification) (result.getDomainSpecifications()[0]);
		FixedCategorySpecification cat = (FixedCategorySpecification) (domain.getCategoriesAndReferences().get(0));
		return cat.getCategories();
	}

	/**
	 * Fails the test if the parsed copy is not equivalent to the original, so every caller checks
	 * the whole round trip and not only the values it reads back.
	 */
	private VisualizationSpecification roundTriptest() throws Exception {
		String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
		xmlSerialization.validate(xml);
		VisualizationSpecification visSpec2 = new VisualizationSpecification(new StringReader(xml));
		assertTrue(visSpec2.equivalent(visSpec));
		return visSpec2;
	}

}
