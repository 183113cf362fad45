/*
 * Checks MeshSource on a two-dimensional grid, x in 1..5 and y in 2..4 with unit steps. It asserts
 * the id, a size of 15, all fifteen points in order with x varying fastest, and that the iterator
 * is then exhausted.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.Iterator;

public class MeshSourceTest extends ExtendedTestCase {

    public void test() throws VisualizationException {
        Range[] ranges = new Range[]{new Range(1, 5), new Range(2, 4)};
        double[] deltas = new double[] {1, 1};

        MeshSource meshSource = new MeshSource( "s", ranges, deltas);

        assertEquals("s", meshSource.getID());
        assertEquals(15, meshSource.size());

        Iterator iterator = meshSource.iterator(Arrays.asList(new String[] {"x" , "y"}));

        // x runs 1 to 5 for each y from 2 to 4 before y steps up.
        checkRow(iterator, 1, 2);
        checkRow(iterator, 2, 2);
        checkRow(iterator, 3, 2);
        checkRow(iterator, 4, 2);
        checkRow(iterator, 5, 2);

        checkRow(iterator, 1, 3);
        checkRow(iterator, 2, 3);
        checkRow(iterator, 3, 3);
        checkRow(iterator, 4, 3);
        checkRow(iterator, 5, 3);

        checkRow(iterator, 1, 4);
        checkRow(iterator, 2, 4);
        checkRow(iterator, 3, 4);
        checkRow(iterator, 4, 4);
        checkRow(iterator, 5, 4);

        assertFalse(iterator.hasNext());
    }

    private void checkRow(Iterator iterator, int expectedX, int expectedY) throws VisualizationException {
        // Values are read straight away because the mesh reuses one row object across next()
        // calls.
        Row row = (Row)iterator.next();
        // A tolerance of 0 demands exact equality, which holds here because adding 1.0 to whole
        // numbers stays exact.
        assertEquals(expectedX, row.getDouble("x"), 0);
        assertEquals(expectedY, row.getDouble("y"), 0);
    }
}
