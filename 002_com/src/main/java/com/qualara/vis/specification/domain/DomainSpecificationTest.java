/*
 * Unit tests for the domain specification classes: the categorical flag of each subclass, adding
 * and reading intervals, category lists and references, and XML round trips. The loopback tests
 * build a VisualizationSpecification holding one domain and pass it through loopXML. The parsed
 * copy must be equivalent to the original. The getter tests use domains that are never added to a
 * visualization, so they check only the child filtering in DomainSpecification.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.XmlSerialization;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class DomainSpecificationTest extends TestCase{

	/**
	 * IntervalDomainSpecification returns a fixed FALSE and CategoricalDomainSpecification a fixed
	 * TRUE, so these two tests need no setup.
	 */
	public void testContinuous() {
		IntervalDomainSpecification spec = new IntervalDomainSpecification();
		assertEquals(Boolean.FALSE, spec.getCategorical());
	}
	
	public void testCategorical() {
		DomainSpecification spec = new CategoricalDomainSpecification();
		assertEquals(Boolean.TRUE, spec.getCategorical());
	}
	
	/**
	 * assertSame shows that getIntervalsAndReferences returns the very range passed in. A numeric
	 * 0.0 to 100.0 range must pass the date-or-number check in addDomainInterval, which would
	 * otherwise throw IllegalStateException.
	 */
	public void testDomainIntervalSpecification() {
        IntervalDomainSpecification spec = new IntervalDomainSpecification();
        RangeSpecification interval = new RangeSpecification(new DataValue(0.0), new DataValue(100.0));
        spec.addDomainInterval(interval);
        List children = spec.getIntervalsAndReferences();
        assertEquals(1, children.size());
        assertSame(interval, children.get(0));
    }
	
	public void testIntervalLoopback() throws Exception {
		IntervalDomainSpecification domainSpec = new IntervalDomainSpecification();
		RangeSpecification interval = new RangeSpecification(new DataValue(0.0), new DataValue(100.0));
        domainSpec.addDomainInterval(interval);
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.addDomain(domainSpec);
		visSpec.checkValid();
		assertTrue(visSpec.equivalent(loopXML(visSpec)));
	}
	
	/**
	 * domain2 holds only a ReferenceSpecification of type domain pointing at domain1. domain1
	 * itself is never added to the visualization, yet the round trip must still be equivalent.
	 */
	public void testReferenceLoopback() throws Exception {
		IntervalDomainSpecification domain1 = new IntervalDomainSpecification();
		RangeSpecification interval = new RangeSpecification(new DataValue(0.0), new DataValue(100.0));
        domain1.addDomainInterval(interval);
		IntervalDomainSpecification domain2 = new IntervalDomainSpecification();
		domain2.addDomainReference(domain1);
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.addDomain(domain2);
		assertTrue(visSpec.equivalent(loopXML(visSpec)));
	}
	
	/**
	 * getDomainReferences keeps each ReferenceSpecification child whose target is a
	 * DomainSpecification, so two addDomainReference calls give an array of length 2.
	 */
	public void testDomainReferenceGetter() {
		IntervalDomainSpecification domain1 = new IntervalDomainSpecification();
		IntervalDomainSpecification domain2 = new IntervalDomainSpecification();
		IntervalDomainSpecification domain3 = new IntervalDomainSpecification();

		domain1.addDomainReference(domain2);
		domain1.addDomainReference(domain3);
		
		assertEquals(2, domain1.getDomainReferences().length);
	}

	/**
	 * Applies the same filter with VariableSpecification targets, so two addVariableReference
	 * calls give 2.
	 */
	public void testVariableReferenceGetter() {
		IntervalDomainSpecification domain1 = new IntervalDomainSpecification();
		VariableSpecification variable1 = new SourceVariableSpecification();
		VariableSpecification variable2 = new SourceVariableSpecification();

		domain1.addVariableReference(variable1);
		domain1.addVariableReference(variable2);
		
		assertEquals(2, domain1.getVariableReferences().length);
	}

	/**
	 * A list added with addDomainCategory comes back with the same content in the same order: A,
	 * B, C.
	 */
	public void testDomainListSpecification() {
		CategoricalDomainSpecification spec = new CategoricalDomainSpecification();
		String[] categories = new String[] { "A", "B", "C" };
		FixedCategorySpecification category = new FixedCategorySpecification(categories);
		spec.addDomainCategory(category);
		List categorySpecs = spec.getCategoriesAndReferences();
		assertEquals(1, categorySpecs.size());
		FixedCategorySpecification readSpec = (FixedCategorySpecification)(categorySpecs.get(0));
		String[] actual = readSpec.getCategories();
		assertEquals(Arrays.asList(categories), Arrays.asList(actual));
	}
	
	/**
	 * The id passed to the constructor goes through setId. FixedCategorySpecification removes its
	 * own id attribute, so only the domain carries an id.
	 */
	public void testCategoryLoopback() throws Exception {
		final String id = "domain";
		CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification(id);
		String[] categories = new String[] { "A", "B", "C" };
		FixedCategorySpecification list = new FixedCategorySpecification(categories);
		assertEquals(Arrays.asList(categories), Arrays.asList(list.getCategories()));
		domainSpec.addDomainCategory(list);
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.addDomain(domainSpec);
		assertTrue(visSpec.equivalent(loopXML(visSpec)));
	}
	
	/**
	 * setDescending is called before setSortChild, and the sort method and the move for C are set
	 * after it. Serialization happens only inside loopXML, after all of these calls.
	 */
	public void testSortLoopback() throws Exception {
		final String id = "domain";
		VisualizationSpecification visSpec = new VisualizationSpecification();
		final CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification(id);
		visSpec.addDomain(domainSpec);
		final String[] categories = new String[] { "C", "A", "B"};
		domainSpec.addDomainCategory(new FixedCategorySpecification(categories));
		final SimpleSortSpecification sortSpec = new SimpleSortSpecification();
		sortSpec.setDescending(Boolean.TRUE);
		domainSpec.setSortChild(sortSpec);
		sortSpec.setSortMethod(SortMethodType.DATA);
		final SortMoveSpecification move = new SortMoveSpecification("C", Boolean.FALSE);
		sortSpec.addDomainSortMove(move);
		assertTrue(visSpec.equivalent(loopXML(visSpec)));
	}
	
	/**
	 * The statistic sort names a MEAN summary with source variable x and statistic variable y,
	 * both built with a null second argument. Neither variable is added to the visualization.
	 */
	public void testSortStatisticLoopback() throws Exception {
		final String id = "domain";
		VisualizationSpecification visSpec = new VisualizationSpecification();
		final CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification(id);
		visSpec.addDomain(domainSpec);
		final String[] categories = new String[] { "C", "A", "B"};
		domainSpec.addDomainCategory(new FixedCategorySpecification(categories));
		final StatisticSortSpecification sortSpec = new StatisticSortSpecification();
		domainSpec.setSortChild(sortSpec);
		
		sortSpec.setMethod(SummaryType.MEAN);
		sortSpec.setSourceVariable(new SourceVariableSpecification("x", null));
		sortSpec.setStatisticVariable(new SourceVariableSpecification("y", null));

		assertTrue(visSpec.equivalent(loopXML(visSpec)));
	}
	
	/**
	 * The format is set before the categories. addChildren still writes format children first,
	 * then category lists and references, then sorts, so the XML order does not depend on the
	 * order of the calls.
	 */
	public void testFormatLoopback() throws Exception {
		final String id = "domain";
		VisualizationSpecification visSpec = new VisualizationSpecification();
		final CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification(id);
		visSpec.addDomain(domainSpec);
        final StringFormatSpecification displayFormat = new StringFormatSpecification();
        displayFormat.addRelabeling(new RelabelSpecification("A", "Apple"));
        displayFormat.addRelabeling(new RelabelSpecification("B", "Banana"));
        displayFormat.addRelabeling(new RelabelSpecification("C", "Cookie"));
        domainSpec.setDisplayFormatChild(displayFormat);
		final String[] categories = new String[] { "C", "A", "B"};
		domainSpec.addDomainCategory(new FixedCategorySpecification(categories));

		assertTrue(visSpec.equivalent(loopXML(visSpec)));
	}

    /**
     * Validates the string from SpecificationTestUtilities but parses a second serialization
     * written by XmlSerialization.write. getBytes uses the platform default charset, and closing a
     * StringWriter has no effect.
     */
    private static VisualizationSpecification loopXML(VisualizationSpecification visSpec) throws Exception {
        StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        xmlSerialization.validate(xml);
        xmlSerialization.write(visSpec, writer);
		writer.close();
        InputStream reader = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());
        return new VisualizationSpecification(new BufferedInputStream(reader));
    }

}
