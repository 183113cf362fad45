/*
 * Produces two output rows for each input row. Every row gets a copy number and a fixed weight,
 * and each SD variable's distribution column is set to mean minus sd on copy 1 and mean plus sd on
 * copy 2. For example, mean 10 and sd 2 give 8 on copy 1 and 12 on copy 2. SD variables are added
 * through the Builder before the instance is handed out, and each one adds its column to the
 * dictionary as it joins the list.
 */
package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.accelerator.util.ModifiableRow;
import com.qualara.vis.accelerator.util.VariableProperties;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the rows of a source, adding a copy number, a case weight and, for
 * each SD variable, the mean minus one standard deviation (copy 1) or the
 * mean plus one standard deviation (copy 2).
 */
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of IBM\r\n" + 
"\r\n" + 
"IBM SPSS Products: Visualization Platform\r\n" + 
"\r\n" + 
"(C) Copyright IBM Corp. 2003, 2011\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
"\r\n" + 
"")
final class NormalDistributionSource extends CopyingSource<Row, ModifiableRow.UnmodifiableRow> {
    private final List<SDVariable> sdVariables = new ArrayList<SDVariable>(3);
    /**
     * Every output row gets this same weight, Integer.MAX_VALUE held as a double.
     */
    private static final double caseWeight = Integer.MAX_VALUE;

    private NormalDistributionSource(final Source source) {
        // Asks for two copies of each input row; copy and weight are the first columns added to
        // the dictionary.
        super(source, 2);
        dictionary.addVariable(new VariableProperties("copy", VariableType.NUMBER));
        dictionary.addVariable(new VariableProperties("weight", VariableType.NUMBER));
    }

    /**
     * @throws NullPointerException if "variable" is null
     */
    private void addSDVariable(final SDVariable variable) { 
        // The list and the dictionary grow together, so each SD variable in the list has a
        // distribution column to write into.
        sdVariables.add(variable);
        final VariableProperties properties = new VariableProperties(variable.getDistribution(), VariableType.NUMBER);
        dictionary.addVariable(properties);
    }

    @Override
    protected ModifiableRow.UnmodifiableRow modify(final ModifiableRow row, final int copy) {
        row.set("copy", Double.valueOf(copy));
        row.set("weight", Double.valueOf(caseWeight));
        // Distribution columns are written in the order SD variables were added.
        for (final SDVariable variable : sdVariables) {
            row.set(variable.getDistribution(), Double.valueOf(computeSD(row, variable, copy)));
        }
        return row.asUnmodifiableRow();
    }

    private double computeSD(final Row currentRow, final SDVariable variable, final int copy) {
        if (currentRow == null) {
            throw new NullPointerException("\"currentRow\" is null");
        }
        final double mean;
        final double sd;
        // The mean and sd columns, named from the source column with _mean and _sd, must already
        // be in the row; a read failure becomes an unchecked exception.
        try {
            mean = currentRow.getDouble(variable.getMean());
            sd = currentRow.getDouble(variable.getSD());
        } catch (final VisualizationException e) {
            throw new RuntimeException("Never should happen", e);
        }
        if (copy == 1) {
            return mean - sd;
        } else if (copy == 2) {
            return mean + sd;
        }
        // Any copy number other than 1 or 2 throws.
        throw new RuntimeException("Unsupported copy=" + copy);
    }

    /** purpose: use with a fluent interface */
    static final class Builder extends com.qualara.vis.accelerator.util.Builder<NormalDistributionSource> {
        Builder(final Source source) { 
            super(new NormalDistributionSource(source));
        }

        /**
         * @throws NullPointerException if "variable" is null
         */
        void addSDVariable(final SDVariable variable) {
            checkNotDone();
            instance.addSDVariable(variable);
        }
    }
}
