/*
 * Provides the base for position statistics: each one declares, at construction, what
 * initialization it needs, whether compute needs areas, and whether its output is sorted.
 * Subclasses implement compute and may override the default hooks, which do nothing, report no
 * areas and return empty ranges. The y dimension defaults to 1 and can be reset through
 * setYDimension.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.Range;

public abstract class PositionStatistic {
    /**
     * The four Needs constants are the only instances, because the constructor is private, so
     * needs are compared by identity in the query methods below.
     */
    static final Needs INITIALIZE_NONE = new Needs ("no initialization");
    static final Needs INITIALIZE_SCALES = new Needs ("scales needed");
    static final Needs INITIALIZE_DATA = new Needs ("data needed");
    static final Needs INITIALIZE_BOTH = new Needs ("scales and data");

    private final Needs initializeNeeds;
    private final boolean needsAreasForCompute;
    private final boolean outputSorted;
    /**
     * This is the row index of the response values inside double[dimension][case] data.
     */
    int yDim = 1;
    boolean facetsShareSpec = true;

    protected PositionStatistic (final Needs initializeNeeds, final boolean needsAreasForCompute, final boolean outputSorted) {
        this.initializeNeeds = initializeNeeds;
        this.needsAreasForCompute = needsAreasForCompute;
        this.outputSorted = outputSorted;
    }

    public int getAddedDimensionCount() {
        return 0;
    }

    public int getYDim() {
        return yDim;
    }

    public boolean needsAreasForCompute() {
        return this.needsAreasForCompute;
    }

    public void setBaseReporter (final SummaryBaseReporter baseReporter) {
    }

    public void setFacetsShareSpec (final boolean facetsShareSpec) {
        this.facetsShareSpec = facetsShareSpec;
    }

    public void setYDimension (final int yDim) {
        this.yDim = yDim;
    }

    public boolean calculatesAreas () {
        return false;
    }

    public Range[] getResultRange (final DataSubset subset, final double areaUnderCurve, final Scale[] scales) throws VisualizationException {
        // The array holds one null per scale, meaning no range is given for any dimension.
        // ChainedStatistic fills such nulls from its first statistic.
        return new Range[scales.length];
    }

    public void initialize (final DataSubset dataTable, final Scale[] scales) throws VisualizationException {
    }

    public boolean needsData () {
        // BOTH counts as needing data and also as needing scales.
        return initializeNeeds == INITIALIZE_DATA || initializeNeeds == INITIALIZE_BOTH;
    }

    public boolean needsInitialize () {
        return initializeNeeds != INITIALIZE_NONE;
    }

    public boolean needsScales () {
        return initializeNeeds == INITIALIZE_SCALES || initializeNeeds == INITIALIZE_BOTH;
    }

    public abstract SubGraph compute (final DataSubset subset,final Scale[] scales, final Double areaUnderCurve, Cases cases) throws VisualizationException;

    public final boolean outputSorted () {
        return outputSorted;
    }

    static final class Needs {
        private final String needs;
        private Needs (final String needs) {
            this.needs = needs;
        }

        public String toString () {
            return this.needs;
        }
    }
}
