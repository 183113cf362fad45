package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.graphics.geometry.LineGlyphMaker;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.SmoothMethodType;

import java.awt.Dimension;
import java.awt.Shape;

/**
 * A statistic controls the positions of the graph objects.
 * <p/>
 * Statistics compute a sub graph of data points from their input data.
 */
public abstract class PositionStatistic {
    protected static final Needs INITIALIZE_NONE = new Needs("no initialization");
    protected static final Needs INITIALIZE_SCALES = new Needs("scales needed");
    protected static final Needs INITIALIZE_DATA = new Needs("data needed");
    protected static final Needs INITIALIZE_BOTH = new Needs("scales and data");

    private final Needs initializeNeeds;
    private final boolean needsAreasForCompute;
    private final boolean outputSorted;

    /**
     * Index of the y dimension; defaults to 1.
     */
    int yDim = 1;
    protected boolean facetsShareSpec = true;

    /**
     * Create a new statistic with the given parameters.
     *
     * @param initializeNeeds        What does compute(...) expect to already be initialized.
     * @param needsAreasForCompute   True if the compute function should get a non-null value for the 'areaUndercurve' parameter.
     * @param outputSortedAtOriginal True if this form has handled the sorting of the original cases data.
     */
    protected PositionStatistic(Needs initializeNeeds, boolean needsAreasForCompute, boolean outputSortedAtOriginal) {
        this.initializeNeeds = initializeNeeds;
        this.needsAreasForCompute = needsAreasForCompute;
        this.outputSorted = outputSortedAtOriginal;
    }

    public final boolean outputSorted() {
        return outputSorted;
    }

    /**
     * Return the number of added dimensions, if any; the transformed data
     * will have (# in) + (# here) dimensions.
     *
     * @return The number of extra dimensions added by this statistic.
     */
    public int getAddedDimensionCount() {
        return 0;
    }

    public int getYDim() {
        return yDim;
    }

    public boolean needsAreasForCompute() {
        return needsAreasForCompute;
    }

    public void setBaseReporter(SummaryBaseReporter baseReporter) {
    }

    public void setFacetsShareSpec(boolean facetsShareSpec) {
        this.facetsShareSpec = facetsShareSpec;
    }

    public void setYDimension(int yDim) {
        this.yDim = yDim;
    }

    /**
     * @return True if this statistic calculates areas.
     */
    public boolean calculatesAreas() {
        return false;
    }

    /**
     * Get the range of output values for the given data.
     *
     * @param inputData         The input data.
     * @param areaUnderCurveAvg The area under the curve of the average graph.
     * @param scales            The scales this data consists of--one per dimension.
     * @return The range of output values, one per data dimension.
     */
    public ResultDomain[] getResultRange(DataSubset inputData, double areaUnderCurveAvg, Scale[] scales) throws VisualizationException {
        return new ResultDomain[scales.length];
    }

    /**
     * Any initialization the form must perform on its input data.
     *
     * @param inputData    The input data.
     * @param scalesOrNull Null, or the scales for the data.
     * @throws com.qualara.vis.exception.VisualizationException
     */
    public void initialize(DataSubset inputData, Scale[] scalesOrNull) throws VisualizationException {
    }

    /**
     * @return True If "initialize" need the unmodified input value.
     */
    public boolean needsData() {
        // Needs values are compared by identity, so only the four shared constants are meaningful.
        return initializeNeeds == INITIALIZE_DATA || initializeNeeds == INITIALIZE_BOTH;
    }

    /**
     * @return True If "initialize" must be called.
     */
    public boolean needsInitialize() {
        return initializeNeeds != INITIALIZE_NONE;
    }

    /**
     * @return True If "initialize" needs the scale system to work.
     */
    public boolean needsScales() {
        return initializeNeeds == INITIALIZE_SCALES || initializeNeeds == INITIALIZE_BOTH;
    }

    /**
     * @return True if categorical output is allowed.
     */
    public boolean allowsCategoricalOutput() {
        return false;
    }

    /**
     * Compute the result positions of the input data.
     *
     * @param preInitData       The input data.
     * @param scales            The input scales.
     * @param areaUnderCurveAvg The area under curve, or null if none.
     * @param originalCases     The cases from the original data this data was created from.
     * @return The sub graph holding the computed positions.
     * @throws VisualizationException If the positions cannot be computed.
     */
    public abstract SubGraph compute(DataSubset preInitData, Scale[] scales, Double areaUnderCurveAvg, Cases originalCases)
        throws VisualizationException;

    /**
     * Return the shape used as the line glyph; the base implementation ignores the argument.
     *
     * @return The shape.
     */
    public Shape getLineGlyph(boolean respectDiscontinuity) {
        return LineGlyphMaker.getGlyphForSmoothType(SmoothMethodType.MEAN, null, false);
    }

    // true if there will be four points returned for each input value.
    protected boolean reportsQuads() {
        return false;
    }

    // Some statistics just mimic their input, and therefore do not need to duplicate it
    // to determine their cases mapping.
    protected boolean reportsMatchedCases() {
        return false;
    }

    // given the cases from the original, and the output of this statistic,
    // get the matching cases.
    public final Cases matchUsingCases(Cases cases, Cases indexingCases) {
        // Checked in order: matched cases first, then quads, then splitting on the indexing cases.
        if (reportsMatchedCases())
            return cases;
        if (reportsQuads())
            return matchCasesFromQuads(indexingCases);
        // An empty indexing set is returned as it is, because the split below reads the last item
        // and would fail on an empty set.
        if (indexingCases.getItemCount() == 0)
            return indexingCases;

        // Otherwise, we will split the cases on the change of the indexing object
        return extractMappingUsingIndexing(cases, indexingCases);
    }

    private static Cases extractMappingUsingIndexing(Cases cases, Cases indexingCases) {
        // Sized by the original case count; this assumes there are no more runs of indexing cases
        // than original items, or the array index overflows.
        int[][] casesMap = new int[cases.getItemCount()][];
        int index = 0;
        // Each change between neighbors closes a run, and that run is recorded with the cases of
        // its last item.
        for (int i = 1; i < indexingCases.getItemCount(); i++)
            if (!indexingCases.same(i, i - 1))
                casesMap[index++] = indexingCases.getCases(i - 1);
        // The final run has no change after it, so it is closed here.
        casesMap[index] = indexingCases.getCases(indexingCases.getItemCount() - 1);
        // Slots left null when there are fewer runs than cases stay null in the result.
        return Cases.makeOneToManyCases(casesMap);
    }

    // The four points of each quad all have the same cases list,
    // and this cases list is the match cases.
    private static Cases matchCasesFromQuads(Cases indexingCases) {
        // Integer division drops any trailing points that do not make a full quad.
        int[][] result = new int[indexingCases.getItemCount() / 4][];
        for (int i = 0; i < result.length; i++)
            result[i] = indexingCases.getCases(i * 4);
        return Cases.makeOneToManyCases(result);
    }

    /**
     * Specify classes of preparations that this statistic needs.
     */
    final static class Needs {
        private final String needs;

        private Needs(String needs) {
            this.needs = needs;
        }

        public String toString() {
            return needs;
        }
    }

    public Dimension getPreferredDisplaySizeInPixels(float itemSize) {
        // The fixed default size is 400 by 300 pixels, whatever item size is given.
        return new Dimension(400, 300);
    }
}
