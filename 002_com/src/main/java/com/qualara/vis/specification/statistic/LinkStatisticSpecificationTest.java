package com.qualara.vis.specification.statistic;

import junit.framework.TestCase;

/**
 * Checks per-axis link targets, including that setting null leaves the attribute unset.
 */
public class LinkStatisticSpecificationTest extends TestCase {

	/*
	 * Class under test for void LinkStatisticSpecification()
	 */
	public void testNormalOperation() {

		LinkStatisticSpecification spec = new LinkStatisticSpecification();
		spec.setX(LinkToType.ORIGIN);
		assertTrue(spec.getX().equals(LinkToType.ORIGIN));

		spec.setY(LinkToType.CENTROID);
		assertTrue(spec.getY().equals(LinkToType.CENTROID));

		spec.setZ(LinkToType.BASE);
		assertTrue(spec.getZ().equals(LinkToType.BASE));
	}

	/*
	 * Class under test for void LinkStatisticSpecification() Tests code that
	 * might throw an exception
	 */
	public void testException() {

		LinkStatisticSpecification spec = new LinkStatisticSpecification();

		spec.setX(null);
		assertTrue(spec.getX() == null);

		spec.setY(null);
		assertTrue(spec.getY() == null);

		spec.setZ(null);
		assertTrue(spec.getZ() == null);
	}

}
