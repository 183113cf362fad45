/*
 * Tests that DataSourceReader.readDataSource reads a two-row mock source into columns stored in a
 * Pool, keyed by Pool.COLUMN and the field name. Each test builds one Format per field, wraps the
 * fields as test variables bound to the mock source, runs the reader, then fetches the columns
 * back by id. The mock rows return the same number and string for any field, so x and y both see
 * 1.234 with Hazel and 3.456 with Otto. The tests pass different flags to makeTestVariable and
 * check how each flag shapes the resulting column.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

public class DataSourceReaderTest extends TestCase {
    /**
     * Ids of the two test variables; the columns are looked up in the pool by these same strings,
     * so index 0 is x and index 1 is y.
     */
    private final String[] fieldNames = {"x", "y"};

    /**
     * Sets a relabel map on the first field's format only, keyed "1" and "2", and expects the x
     * column's string values, in row order, to be Hazel then Otto.
     */
    public void testRecode() throws VisualizationException {
        // Capacity 3 with load factor 1.0 leaves room for the two entries without a resize.
        final Map relabelMap = new HashMap(3, 1.0f);
        relabelMap.put("1", "Hazel");
        relabelMap.put("2", "Otto");

        final Format[] specs = new Format[2];
        specs[0] = new Format(Locale.getDefault());
        specs[0].setRelabelMap(relabelMap);
        specs[1] = new Format(Locale.getDefault());

        final Pool pool = new Pool();
        final List variables = new LinkedList();
        final MockDataSource dataSource = new MockDataSource();

        variables.add(Variable.makeTestVariable(fieldNames[0], true, specs[0], dataSource));
        variables.add(Variable.makeTestVariable(fieldNames[1], false, specs[1], dataSource));

        // Fills the pool; the spec is a fresh UserSourceSpecification with nothing set on it.
        DataSourceReader.readDataSource(pool, dataSource, variables, new UserSourceSpecification());

        final Column column = (Column) pool.get(Pool.COLUMN, "x");
        assertEquals(2, column.getValuesAsStrings().length);
        assertEquals("Hazel", column.getValuesAsStrings()[0]);
        assertEquals("Otto", column.getValuesAsStrings()[1]);
    }

    /**
     * Runs the reader with plain formats and checks how each flag turns the same two rows into a
     * column.
     */
    public void testNoWeight() throws VisualizationException {
        final Format[] specs = new Format[2];
        specs[0] = new Format(Locale.getDefault());
        specs[1] = new Format(Locale.getDefault());

        final Pool pool = new Pool();
        final List variables = new LinkedList();
        final MockDataSource dataSource = new MockDataSource();

        variables.add(Variable.makeTestVariable(fieldNames[0], true, specs[0], dataSource));
        variables.add(Variable.makeTestVariable(fieldNames[1], false, specs[1], dataSource));

        DataSourceReader.readDataSource(pool, dataSource, variables, new UserSourceSpecification());

        // x comes back with values 1.0 and 2.0, labels Hazel and Otto in row order, and no
        // interval.
        Column column = (Column) pool.get(Pool.COLUMN, "x");
        assertEquals("x", column.getId());
        assertEquals(2, column.getValues().length);
        assertEquals(1.0, column.getValues()[0], 0.001);
        assertEquals(2.0, column.getValues()[1], 0.001);
        assertEquals(null, column.getInterval());
        assertEquals(2, column.getLabels().length);
        assertEquals("Hazel", column.getLabels()[0]);
        assertEquals("Otto", column.getLabels()[1]);

        // y keeps the raw doubles 1.234 and 3.456, gets an interval running from 1.234 to 3.456,
        // and has no labels.
        column = (Column) pool.get(Pool.COLUMN, "y");
        assertEquals("y", column.getId());
        assertEquals(2, column.getValues().length);
        assertEquals(1.234, column.getValues()[0], 0.005);
        assertEquals(3.456, column.getValues()[1], 0.005);
        assertEquals(2, column.getInterval().length);
        assertEquals(1.234, column.getInterval()[0], 0.0001);
        assertEquals(3.456, column.getInterval()[1], 0.0001);
        assertEquals(null, column.getLabels());
    }

    /**
     * Fixed two-row source whose iterator ignores the requested field names; size() returns 2 to
     * match the rows, and the metadata getters return null.
     */
    private static class MockDataSource implements Source {

        /**
         * Builds a new list on each call, so every iteration starts again at the first row.
         */
        public Iterator iterator(final Collection requestedFieldNames) {
            final List result = new ArrayList(2);
            result.add(new MockRow(1.234, "Hazel"));
            result.add(new MockRow(3.456, "Otto"));
            return result.iterator();
        }

        public String getID() {
            return "mock";
        }

        public int size() {
            return 2;
        }

        public void freeContents() {

        }

        public String[] getVariables() {
            return null;
        }

        public VariableType[] getType() {
            return null;
        }

        public String[] getDateInputFormats() {
            return null;
        }

        public String getName() {
            return null;
        }

        public FormatSpecification[] getOutputFormats() {
            return null;
        }

        public String[] getVariableLabels() {
            return null;
        }

        public String[] getColumnLabels() {
            return null;
        }

        public String[][] getMultipleResponseComponents() {
            return null;
        }

        /**
         * Row holding one double and one string; both getters ignore varName, so every field of
         * the row yields the same pair of values.
         */
        private static class MockRow implements Row {
            private double aDouble;
            private String string;


            MockRow(final double v, final String s) {
                aDouble = v;
                string = s;
            }

            public double getDouble(final String varName) throws VisualizationException {
                return aDouble;
            }

            public String getString(final String varName) throws VisualizationException {
                return string;
            }
        }
    }

}
