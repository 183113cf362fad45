/*
 * Tests ReshapeSource over an embedded base of three rows and five columns: numeric a, b and d,
 * and text c and e. One test gives both input and output names, then checks the size and all nine
 * rows in input order a, d, b. The other gives input only, so the default names V1 and V2 apply,
 * and it checks six rows of text values. Both end by asserting the iterator is exhausted.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.specification.data.ReshapeSourceSpecification;

import java.util.Iterator;

import junit.framework.TestCase;

public class ReshapeSourceTest extends TestCase {

    /**
     * JUnit 3 runs setUp before each test method, so each test gets a freshly built base.
     */
    private EmbeddedSource base;

    @Override
    protected void setUp() throws Exception {
        double[] cA = {1, 2, 3};
        double[] cB = {10, 20, 30};
        double[] cD = {100, 200, 300};

        String[] cC = {"one", "two", "three"};
        String[] cE = {"ten", "twenty", "thirty"};

        // Each column name pairs with the array at the same position: double arrays for numeric
        // columns and String arrays for text.
        base = new EmbeddedSource(
                "a",
                new String[] {"a", "b", "c", "d", "e"},
                new Object[] {cA, cB, cC, cD, cE}
                );

    }

    public void testFullSpecOnNumeric() throws Exception {
        ReshapeSourceSpecification spec = new ReshapeSourceSpecification();
        spec.setInput(new String[] {"a", "d", "b"});
        spec.setOutput(new String[] {"vals", "names"});

        ReshapeSource source = new ReshapeSource(base, spec);

        // 3 base rows × 3 input columns gives 9.
        assertEquals(9, source.size());

        // A null variable collection is accepted because ReshapeSource.iterator ignores its
        // argument.
        Iterator it = source.iterator(null);
        Row row = (Row) it.next();
        assertEquals(1.0, row.getDouble("vals"), 0.001);
        // The label column read as a string is the input column's name, not its number.
        assertEquals("a", row.getString("names"));

        row = (Row) it.next();
        assertEquals(2.0, row.getDouble("vals"), 0.001);
        assertEquals("a", row.getString("names"));

        row = (Row) it.next();
        assertEquals(3.0, row.getDouble("vals"), 0.001);
        assertEquals("a", row.getString("names"));

        // The fourth row starts the second pass, over "d", because rows follow the input order and
        // not the alphabet.
        row = (Row) it.next();
        assertEquals(100.0, row.getDouble("vals"), 0.001);
        assertEquals("d", row.getString("names"));

        row = (Row) it.next();
        assertEquals(200.0, row.getDouble("vals"), 0.001);
        assertEquals("d", row.getString("names"));

        row = (Row) it.next();
        assertEquals(300.0, row.getDouble("vals"), 0.001);
        assertEquals("d", row.getString("names"));

        row = (Row) it.next();
        assertEquals(10.0, row.getDouble("vals"), 0.001);
        assertEquals("b", row.getString("names"));

        row = (Row) it.next();
        assertEquals(20.0, row.getDouble("vals"), 0.001);
        assertEquals("b", row.getString("names"));

        row = (Row) it.next();
        assertEquals(30.0, row.getDouble("vals"), 0.001);
        assertEquals("b", row.getString("names"));

        assertFalse(it.hasNext());
    }

    public void testPartialSpecOnCategorical() throws Exception {
        ReshapeSourceSpecification spec = new ReshapeSourceSpecification();
        spec.setInput(new String[] {"c", "e"});

        ReshapeSource source = new ReshapeSource(base, spec);

        // 3 base rows × 2 input columns gives 6.
        assertEquals(6, source.size());

        Iterator it = source.iterator(null);
        Row row = (Row) it.next();
        // With no output names given, the value column is reached as "V1".
        assertEquals("one", row.getString("V1"));
        // "V2" read as a string returns the name of the current input column.
        assertEquals("c", row.getString("V2"));

        row = (Row) it.next();
        assertEquals("two", row.getString("V1"));
        assertEquals("c", row.getString("V2"));

        row = (Row) it.next();
        assertEquals("three", row.getString("V1"));
        assertEquals("c", row.getString("V2"));

        row = (Row) it.next();
        assertEquals("ten", row.getString("V1"));
        assertEquals("e", row.getString("V2"));

        row = (Row) it.next();
        assertEquals("twenty", row.getString("V1"));
        assertEquals("e", row.getString("V2"));

        row = (Row) it.next();
        assertEquals("thirty", row.getString("V1"));
        assertEquals("e", row.getString("V2"));

        assertFalse(it.hasNext());

    }

}
