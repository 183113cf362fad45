/*
 * Checks that appending one StringArray to another concatenates their labels in row order. It also
 * checks that the format on the result relabels each value as the assertions expect.
 */
package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.format.Format;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A test case for <code>DataArray</code>s.
 *
 */
public final class TestDataArray extends ExtendedTestCase {
    public void testAppend() throws Exception {
        final double[] data = new double[] {1, 2, 3};
        final String[] labels = {"A", "B", "C"};
        final Map relabelMap = new HashMap(6);
        relabelMap.put("B", "D");
        relabelMap.put("C", "E");
        final Format result111 = new Format(Locale.getDefault());
        result111.setRelabelMap(relabelMap);
        // Codes 1, 2 and 3 select labels A, B and C for the three rows.
        final DataArray dataArray = DataArrays.createStringArray(data, labels, result111);
        final double[] data2 = new double[] {1, 2};
        final String[] labels2 = {"B", "D"};
        final Map relabelMap2 = new HashMap(6);
        relabelMap.put("B", "F");
        relabelMap.put("D", "F");
        final Format result11 = new Format(Locale.getDefault());
        result11.setRelabelMap(relabelMap2);
        final DataArray dataArray2 = DataArrays.createStringArray(data2, labels2, result11);
        final DataArray result = dataArray.append(dataArray2);
        // getStrings returns the stored labels with no relabeling: A, B, C from the first array,
        // then B, D from the second.
        String[] strings = result.getStrings();
        assertEquals(5, strings.length);
        assertEquals("A", strings[0]);
        assertEquals("B", strings[1]);
        assertEquals("C", strings[2]);
        assertEquals("B", strings[3]);
        assertEquals("D", strings[4]);
        strings = result.getStrings();
        final Format format = result.getFormat();
        assertEquals(5, strings.length);
        // Relabeling happens only when the merged format from append is applied to each label.
        assertEquals("A", format.format(strings[0]));
        assertEquals("F", format.format(strings[1]));
        assertEquals("E", format.format(strings[2]));
        assertEquals("F", format.format(strings[3]));
        assertEquals("F", format.format(strings[4]));
    }
}
