/*
 * Tests SetDimensionIncludeZeroAction on dim11. With TRUE, the dimension ends up with an interval
 * domain whose first range is zero at both ends, and its union-domain flag is set. With FALSE, the
 * domain is null afterwards, both when none existed and when a 10 to 95 interval was set first.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

import java.util.List;

public class SetDimensonIncludeZeroActionTest extends AbstractDimensionActionTestCase {
	public void testIncludeZeroActionTrue() throws VisualizationException {
		SetDimensionIncludeZeroAction action = new SetDimensionIncludeZeroAction(dim11, Boolean.TRUE);
		assertNull(dim11.getScaleChild());
		
		action.modify(visSpec);
		
		IntervalDomainSpecification domainSpec = (IntervalDomainSpecification) dim11.getDomain();
		List list = domainSpec.getIntervalsAndReferences();
		RangeSpecification rangeSpec = (RangeSpecification) list.get(0);
		// Min and max are both 0.0, so the range covers exactly the zero point.
		assertEquals(rangeSpec.getMin().toDouble(), 0.0, 0.01);
		assertEquals(rangeSpec.getMax().toDouble(), 0.0, 0.01);
		assertTrue(dim11.getUnionDomain().booleanValue());
	}
	
	public void testIncludeZeroActionFalse() throws VisualizationException {
		SetDimensionIncludeZeroAction action = new SetDimensionIncludeZeroAction(dim11, Boolean.FALSE);
		assertNull(dim11.getScaleChild());
		
		action.modify(visSpec);
		
		IntervalDomainSpecification domainSpec = (IntervalDomainSpecification) dim11.getDomain();
		assertNull(domainSpec);
	}
	
	public void testIncludeZeroActionFalse2() throws VisualizationException {
		// A preset 10 to 95 interval shows that FALSE removes an existing domain, not just leaves
		// an absent one absent.
		dim11.setDomain(new IntervalDomainSpecification(10.0, 95.0));
		SetDimensionIncludeZeroAction action = new SetDimensionIncludeZeroAction(dim11, Boolean.FALSE);
		assertNull(dim11.getScaleChild());
		
		action.modify(visSpec);
		
		IntervalDomainSpecification domainSpec = (IntervalDomainSpecification) dim11.getDomain();
		assertNull(domainSpec);
	}
}
