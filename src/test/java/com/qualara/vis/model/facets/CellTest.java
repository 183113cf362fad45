/*
 * Checks that a cell built on a facet variable orders its children by the categorical domain, not
 * by the order of the column's labels.
 */
package com.qualara.vis.model.facets;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.data.column.Column;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CellTest {

	/** A facet variable splits the root cell into one child per category, in the domain's order. */
	@Test
	public void childrenFollowTheDomainOrder() throws Exception {
		Column column = Column.makeSimpleString("city");
		// The values index the labels within the interval 1 to 3, so the rows read zeta, alpha,
		// mid, zeta, mid: zeta has 2 rows and alpha 1.
		column.setValues(new double[] {1, 2, 3, 1, 3});
		column.setLabels(new String[] {"zeta", "alpha", "mid"});
		column.setInterval(new double[] {1, 3});
		// This order differs from the label order on purpose, so the asserted child order can only
		// come from the domain.
		List<String> order = Arrays.asList("mid", "zeta", "alpha");
		VarSet facet = Column.createSimpleVarSet(column, Domains.categorical(order), Purpose.FACET, null);

		Cell root = new Cell(facet, Collections.EMPTY_MAP, false);

		assertEquals(order, root.getChildCategories());
		assertEquals(2, root.getChild("zeta").getVarSet().getLength());
		assertEquals(1, root.getChild("alpha").getVarSet().getLength());
	}
}
