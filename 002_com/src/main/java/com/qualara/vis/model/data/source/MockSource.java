/*
 * Provides a fixed two-row Source for tests. Each iterator call builds a fresh list of two rows
 * holding 1 and 2, and each row returns its value for any variable name. getDouble gives the value
 * as a double and getString gives its Double.toString text. The id and all metadata getters return
 * null. size is the constant 2, matching the row count.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.specification.format.FormatSpecification;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Mock object for testing.
 */

class MockSource implements Source {

    public String getID() {
        return null;
    }

    public Iterator iterator(Collection variables) throws VisualizationException {
        // A new list on every call keeps separate iterators independent.
        List list = new ArrayList();
        list.add(new MockRow(1));
        list.add(new MockRow(2));
        return list.iterator();
    }

    public int size() {
        return 2;
    }

    public void freeContents() {
        // do nothing
    }

    private static class MockRow implements Row {
        /**
         * The same number answers every variable name asked of this row.
         */
        int value;

        private MockRow(int value) {
            this.value = value;
        }

        public double getDouble(String varName) throws VisualizationException {
            return value;
        }

        public String getString(String varName) throws VisualizationException {
            // The int is widened to double first, so the value 2 becomes "2.0", not "2".
            return Double.toString(value);
        }
    }

    /*
     * A mock declares no variables: rows answer any name.
     */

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
}
