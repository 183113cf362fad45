package com.qualara.vis.util.stats;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.Formatable;

import java.awt.font.TextAttribute;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A container class for statistical results. Has a simple interface for setting variables, but allows new variables to
 * be added in the future.
 */
public class StatResults {
    /**
     * Stored as given, never copied; indexed coordinates[dim][n], so callers share the same
     * arrays.
     */
    private double[][] coordinates;
    private int[][] caseIDs;
    private double[] coefficients;
    private Float rsquared;

    /**
     * Filled lazily by getDescription; entries put there earlier stay until overwritten.
     */
    private Map description;

    public StatResults(double[][] coords, int[][] cases) {
        description = new HashMap();
        this.coordinates = coords;
        this.caseIDs = cases;
    }

    public StatResults() {
        description = new HashMap();
    }

    /**
     * Returns the location of the primitive. It is the responsibility of the caller to properly interpret the
     * coordinates of the graphical primitive.
     *
     * @return An array such that coordinates has the
     *         format coordinates[dim][n] where "dim" specifies the dimension, and "n" the data value.
     */
    public double[][] getCoordinates() {
        return coordinates;
    }

    /**
     * Sets the coordinates for this data.
     */
    public void setCoordinates(double[][] points) {
        this.coordinates = points;
    }

    /**
     * A list of the case ID's associated with this primitive.
     *
     * @return Array of case ID's for each element.
     */
    public int[][] getCaseIDs() {
        return caseIDs;
    }

    /**
     * Every one of the np rows points at the same caseIDs array, so changing one row's contents
     * changes them all.
     */
    public void setCaseIDs(int[] caseIDs, int np) {
        this.caseIDs = new int[np][];
        Arrays.fill(this.caseIDs, caseIDs);
    }

    /**
     * Sets the case ids.
     *
     * @param caseIDs An array where the first index is the coordinate, and the second is a array of associated case ID's.
     */
    public void setCaseIDs(int[][] caseIDs) {
        this.caseIDs = caseIDs;
    }

    /**
     * The coefficients of this statistic. If the statistic does not return coefficients, this will be
     * <CODE>null</CODE>.
     *
     * @return An array of coefficients.
     */
    public double[] getCoefficients() {
        return coefficients;
    }

    /**
     * Sets the statistic coefficients. The statistic is responsible for determining what these coefficients mean.
     */
    public void setCoefficients(double[] coefficients) {
        this.coefficients = coefficients;
    }

    /**
     * Should be extended to return a map describing the outcome of the stat.
     */
    public Map getDescription() {
        // Rebuilt on each call, so the equation reflects the coefficients set most recently.
        if (coefficients != null) {
            description.put("equation", new Equation(coefficients));
        }
        if (rsquared != null) {
            description.put("rsquared", rsquared);
        }
        return description;
    }

    /**
     * A formattable interface for what the equation is.
     */
    private static class Equation implements Formatable {
        public final double[] coefficients;

        private Equation(double[] coefficients) {
            this.coefficients = coefficients;
        }

        /**
         * Coefficient i multiplies x to the power i, with the exponent as a superscript from i = 2
         * on. For {1, -2, 3} this gives "y = 1 - 2*x + 3*x" with a superscript 2. Needs at least
         * one coefficient.
         */
        public AString format(Format format) {
            List equation = new LinkedList();
            equation.add("y = ");
            equation.add(format.format(coefficients[0])); // The first coefficient
            for (int i = 1; i < coefficients.length; i++) { // The rest
                // Zero falls through to " - ", printing "- 0".
                if (coefficients[i] > 0) {
                    equation.add(" + ");
                } else {
                    equation.add(" - ");
                }
                equation.add(format.format(Math.abs(coefficients[i])));
                equation.add("*x");
                if (i > 1) {
                    equation.add(new AString(Integer.toString(i), Collections.singletonMap(TextAttribute.SUPERSCRIPT,
                                                                                          TextAttribute.SUPERSCRIPT_SUPER)));
                }
            }
            return AString.concat(equation, null);
        }
    }

    /**
     * Sets the r-squared of this stat.
     */
    public void setRSquared(double rsquared) {
        // Held as a Float so that null means "not set"; precision drops to float.
        this.rsquared = new Float(rsquared);
    }
}
