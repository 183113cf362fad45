package com.qualara.vis.model.scales.method;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.util.Range;

import org.junit.Test;

public class ScaleMethodFactoryTest {

	/** A complementary log-log scale, as GPL's cLoglog asks for, maps p to log(-log(1 - p)). */
	@Test
	public void makesTheComplementaryLogLogScale() throws Exception {
		ScaleMethod method = ScaleMethodFactory.make(ScaleMethodType.CLOGLOG, null, null, null, null);

		assertEquals(Math.log(-Math.log(0.7)), method.transform(0.3), 1e-12);
		assertEquals(0.3, method.inverseTransform(method.transform(0.3)), 1e-12);
	}

	/** An arcsine scale maps back what it maps: inverseTransform undoes transform. */
	@Test
	public void theArcsineScaleInvertsItsTransform() throws Exception {
		ScaleMethod method = ScaleMethodFactory.make(ScaleMethodType.ASN, null, null, null, null);

		assertEquals(0.3, method.inverseTransform(method.transform(0.3)), 1e-12);
	}

	/** An arctanh scale's nice range is in transformed space, where its ticks are placed. */
	@Test
	public void theArctanhScaleGivesItsRangeTransformed() throws Exception {
		ScaleMethod method = ScaleMethodFactory.make(ScaleMethodType.ATANH, null, null, null, null);

		Range range = method.makeNiceTransformedRange(new Range(0.1, 0.9), NiceRange.NICE, NiceRange.NICE);
		assertEquals(method.transform(0.1), range.getMin(), 1e-12);
		assertEquals(method.transform(0.9), range.getMax(), 1e-12);
	}
}
