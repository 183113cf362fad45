/*
 * Only checks that a CollectRowsStatisticSpecification can be constructed without throwing.
 */
package com.qualara.vis.specification.statistic;

import junit.framework.TestCase;

public class CollectRowsSpecificationTest extends TestCase
{
    public void testNormalOperation()
    {
        CollectRowsStatisticSpecification spec = new CollectRowsStatisticSpecification();

        assertTrue(spec != null);
    }
}
