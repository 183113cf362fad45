/*
 * Tests SetDimensionRangeAction on dim11, a dimension from the base test case that starts with no
 * domain. Each test runs modify on visSpec, reads the first entry of the resulting interval domain
 * as a RangeSpecification, checks its bounds and checks that the union-domain flag was turned off.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

import java.util.List;

public class SetDimensionRangeActionTest extends AbstractDimensionActionTestCase {
	public void testMin() throws VisualizationException {
		// The minimum is built from a string, and the assertion expects it to read back as 10.0
		// within 0.01. The null maximum must stay null.
		SetDimensionRangeAction action = new SetDimensionRangeAction(dim11, new DataValue("10"), null);
		assertNull(dim11.getDomain());
		
		action.modify(visSpec);

		IntervalDomainSpecification domainSpec = (IntervalDomainSpecification) dim11.getDomain();
		List list = domainSpec.getIntervalsAndReferences();
		RangeSpecification rangeSpec = (RangeSpecification) list.get(0);
		
		assertEquals(10.0, rangeSpec.getMin().toDouble(), 0.01);
		assertNull(rangeSpec.getMax());
		assertFalse(dim11.getUnionDomain().booleanValue());
	}
	
	public void testMax() throws VisualizationException {
		SetDimensionRangeAction action = new SetDimensionRangeAction(dim11, null, new DataValue(10.0));
		assertNull(dim11.getDomain());
		
		action.modify(visSpec);

		IntervalDomainSpecification domainSpec = (IntervalDomainSpecification) dim11.getDomain();
		List list = domainSpec.getIntervalsAndReferences();
		RangeSpecification rangeSpec = (RangeSpecification) list.get(0);
		
		assertEquals(10.0, rangeSpec.getMax().toDouble(), 0.01);
		assertNull(rangeSpec.getMin());
		assertFalse(dim11.getUnionDomain().booleanValue());
	}
	
	public void testMinMax() throws VisualizationException {
		SetDimensionRangeAction action = new SetDimensionRangeAction(dim11, new DataValue(10.0), null);
		assertNull(dim11.getDomain());
		action.modify(visSpec);
		
		// The second run finds the range left by the first run, removes it from the old domain and
		// sets both bounds on it. The new domain therefore still holds a single range, with min 10
		// and max 100.
		action = new SetDimensionRangeAction(dim11, new DataValue(10.0), new DataValue(100.0));
		action.modify(visSpec);

		IntervalDomainSpecification domainSpec = (IntervalDomainSpecification) dim11.getDomain();
		List list = domainSpec.getIntervalsAndReferences();
		RangeSpecification rangeSpec = (RangeSpecification) list.get(0);
		
		assertEquals(100.0, rangeSpec.getMax().toDouble(), 0.01);
		assertEquals(10.0, rangeSpec.getMin().toDouble(), 0.01);
		assertFalse(dim11.getUnionDomain().booleanValue());
	}
}
