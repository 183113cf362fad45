/*
 * Finds the rows of a var set to exclude and blanks them in result tables supplied by the caller,
 * indexed by column first and then by row. A row is excluded when a non-missing value lies outside
 * its dimension's domain, or the weight is NaN or not positive. With listwise exclusion on, a row
 * is also excluded when the source info lists it as missing. Each public method first calls strip.
 * strip computes the domain and weight rows once and remembers that it has done so, then adds any
 * listwise rows again.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.util.Range;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class Stripper {
    private final Set<Integer> rowsOutsideDomain = new HashSet<Integer>(16);
    private final VarSet varSet;
    private boolean isStripped;


    private static void nanOutRow(final double[][] result, int row) {
        for (double[] a : result) {
            a[row] = Double.NaN;
        }
    }

    private static void zeroOutWeight(final double[][] result, int row, int weightColumn) {
	result[weightColumn][row] = 0.0;
    }


    /**
     * indices maps result columns to var set dimensions. Returns the last result column whose
     * dimension has the WEIGHT purpose, or null if none does. For example, indices {2, 0} with
     * dimension 0 as the weight gives 1.
     */
    public static Integer findWeightColumnInResult(final int[] indices, VarSetInfo info) {
	Integer weightColumn = null;
	for (int dim = 0; dim < indices.length; dim++) {
	    Purpose p = info.getPurpose(indices[dim]);
	    if (p.equals(Purpose.WEIGHT)) {
		weightColumn = dim;
	    }
	}
	return weightColumn;
    }

    /**
     * Null columns are skipped, so sparse tables are allowed.
     */
    private static void nullOutRow(String[][] result, int index) {
        for (String[] a : result) {
            if (a != null) {
                a[index] = null;
            }
        }
    }

    Stripper(VarSet varSet) {
        this.varSet = varSet;
    }

    /**
     * The returned set is a read-only view, so later calls that add listwise rows also show up in
     * it.
     */
    public Set<Integer> getRowsOutsideDomain() {
        strip();
        return Collections.unmodifiableSet(rowsOutsideDomain);
    }

    public boolean hasExcludedRows() {
        strip();
        return !rowsOutsideDomain.isEmpty();
    }

    public void nanOutRowsOutsideDomain(final double[][] result) {
        strip();
        for (int index : rowsOutsideDomain) {
            nanOutRow(result, index);
        }
    }

    public void nullOutRowsOutsideDomain(String[][] result) {
        strip();
        for (int index : rowsOutsideDomain) {
            nullOutRow(result, index);
        }
    }

    /**
     * Only the weight column is set to 0.0 at excluded rows. Other columns keep their values.
     */
    public void zeroOutColumnOutsideDomain(final double[][] result, int weightColumn) {
        strip();
	for (int index : rowsOutsideDomain) {
	    zeroOutWeight(result, index, weightColumn);
	}
    }
        

    private void setListwise(Set<Integer> nullRows) {
        rowsOutsideDomain.addAll(nullRows);
    }

    private void strip() {
        if (!isStripped) {
            // A degree-zero set skips both the domain checks and the weight checks.
            if (varSet.degree() > 0) {
                for (int dimension = 0; dimension < varSet.degree(); dimension++) {
                    stripForDomain(dimension);
                }
                stripForWeights();
            }
            isStripped = true;
        }
        SourceInfo missing = varSet.getInfo().sourceInfo();
        if (missing != null) {
            // Listwise missing rows are added on every call, so every method sees them in the
            // set.
            if (missing.isListwiseMissing() != null
                && missing.isListwiseMissing()) {
                setListwise(missing.getMissingRows());
            }
        }
    }

    private void stripForCategoricalDomain(final int dimension) {
        Domain domain = varSet.getDomain();
        Set<String> categories = new HashSet<String>(domain.getCategories(dimension));
        categories.add(null);   // Nulls are never stripped
        String[] values = varSet.getData()[dimension].getStrings();
        for (int row = 0; row < values.length; row++) {
            if (values[row] != null && !categories.contains(values[row])) {
                rowsOutsideDomain.add(row);
            }
        }
    }

    private void stripForContinuousDomain(final int dimension) {
        Domain domain = varSet.getDomain();
        Range bounds = domain.getBounds(dimension);
        double[] values = varSet.getData()[dimension].getValues();
        for (int row = 0; row < values.length; row++) {
            // NaN counts as missing rather than out of range, so it never excludes a row here.
            if (!Double.isNaN(values[row]) && !bounds.contains(values[row])) {
                rowsOutsideDomain.add(row);
            }
        }
    }

    private void stripForDomain(final int dimension) {
        if (varSet.isCategorical(dimension)) {
            stripForCategoricalDomain(dimension);
        } else {
            stripForContinuousDomain(dimension);
        }
    }

    private void stripForWeights() {
	VarSetInfo info = varSet.getInfo();
	// Only the first dimension with the WEIGHT purpose is checked.
	if (info.getDimensionCount(Purpose.WEIGHT, false) > 0) {
	    int index = info.getDimension(0, Purpose.WEIGHT);
	    double[] weights = varSet.getData()[index].getValues();
	    for (int i = 0; i < weights.length; i++) {
		// Zero and negative weights are excluded as well as NaN. For example, the weights 1, 2,
		// -1, 0 exclude rows 2 and 3.
		if (Double.isNaN(weights[i]) || weights[i] <= 0) {
		    rowsOutsideDomain.add(i);
		}
	    }
	}
    }
}
