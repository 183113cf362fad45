/*
 * Groups data cases into bins along selected dimensions and replaces each case's coordinates in
 * those dimensions with its bin's center or weighted centroid. initialize first decides how many
 * dimensions to bin and which data columns they map to. When facetsShareSpec is set, it also
 * builds one BinSpec per binned dimension from the transformed data; otherwise compute and
 * getResultRange rebuild the specs from each subset's raw data. makeBinMap hashes every
 * non-missing case to a BinKey and accumulates weight, centroid and case ids in a BinResult.
 * compute then emits either one point per bin (AGGREGATE) or one point per case, with a mesh sized
 * to the bins. The mutable fields dims, dimsToBin, binSpecs and method are shared by all of these,
 * so initialize must run before compute or getResultRange.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.stats.BasicStats;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * PositionStatistics that Bins data.
 */
public class Bin extends PositionStatistic {

    /**
     * True if the bin's default location is the centroid.
     * Otherwise, the default location is the bin center.
     */
    final boolean useCentroids;

    /** Bin shape for this statistic */
    final GridType gridType;

    /** The number of bins to create */
    private final int[] specBinCounts;

    /** The bin width along each dimension */
    private final DataValue[] specBinWidths;

    /** The location of bin edges */
    private final DataValue[] specBinStarts;

    /** The dimensions (1-based) requested for binning */
    private final int[] requestedDimensions;

    /** Which fields should we bin on? */
    BinMethodType method;

    /** The number of dimensions to bin */
    int dims;

    /** The indices of data to bin */
    int[] dimsToBin;

    /** Bin specifications for each dimension */
    BinSpec[] binSpecs;

    /**
     * Copies the settings from the specification. A missing grid type falls back to SQUARE, and
     * any location other than CENTROID, including null, places cases at bin centers.
     */
    public Bin(BinStatisticSpecification spec) {
        super(INITIALIZE_BOTH, false, false);

        this.useCentroids = spec.getLocation() == BinLocationType.CENTROID;
        this.gridType = spec.getGridType() == null ? GridType.SQUARE : spec.getGridType();
        this.requestedDimensions = spec.getDimensions();
        this.specBinCounts = spec.getBinCount();
        this.specBinWidths = spec.getBinWidth();
        this.specBinStarts = spec.getBinStart();
        this.method = spec.getMethod();
    }

    /**
     * Fills dimsToBin with zero-based data column indices, one per binned dimension. It reads
     * dims, so setRequestedDimensions must run first.
     */
    private void setBinIndices(Scale[] scales) throws BadParameterException {
        int dataDimensions = scales.length;
        dimsToBin = new int[dims];

        if (requestedDimensions != null && requestedDimensions.length > 0) {
            // if didn't ask for all dimensions, tell the spec what we used as method
            for (int idx = 0; idx < dimsToBin.length; idx++) {
                // Requested dimensions are 1-based, so a request of "1;3" yields columns {0, 2}. A
                // column at or beyond the number of scales is rejected with BadParameterException.
                dimsToBin[idx] = requestedDimensions[idx] - 1;
                if (dimsToBin[idx] >= scales.length) {
                    throw new BadParameterException("dimensions",
                        StringUtilities.fromIntArray(requestedDimensions, ';'), "binStatistic");
                }
            }
            // Requesting every dimension promotes the method to ALL_DIMENSIONS unless it is
            // AGGREGATE. A partial request clears the method to null, so compute takes the
            // unaggregated path.
            if (dimsToBin.length == scales.length) {
                if (method != BinMethodType.AGGREGATE) {
                    method = BinMethodType.ALL_DIMENSIONS;
                }
            } else {
                method = null;
            }
        } else {
            for (int idx = 0; idx < dimsToBin.length; idx++) {
                // Without a request, all columns are binned in order when dims covers them all;
                // otherwise column 1 is skipped. For example, 4 scales with dims 3 give {0, 2, 3},
                // and 2 scales with dims 1 give {0}.
                if (dims == dataDimensions || idx < 1) {
                    dimsToBin[idx] = idx;
                } else {
                    dimsToBin[idx] = idx + 1;
                }
            }
        }
    }

    /**
     * Sets dims from the first matching rule, checked in this order: an explicit request, no
     * scales, the method, a hex grid, then the default. For example, 3 scales on a square grid
     * with no method give 2, 2 scales on a square grid give 1, and 2 scales on a hex grid give 2.
     */
    private void setRequestedDimensions(Scale[] scales) {
        int dataDimensions = scales.length;
        if (requestedDimensions != null && requestedDimensions.length > 0) {
            dims = requestedDimensions.length;
        } else if (dataDimensions == 0) {
            // guard against the case of no scales
            dims = 0;
        } else if (method == BinMethodType.AGGREGATE || method == BinMethodType.ALL_DIMENSIONS) {
            dims = dataDimensions;
        } else if (method == BinMethodType.NOT_RESPONSE) {
            dims = dataDimensions - 1;
        } else if (gridType == GridType.HEX) {
            // hex requires that 2 dims be binned
            if (dataDimensions > 2) {
                dims = dataDimensions - 1;
            } else {
                dims = dataDimensions;
            }
        } else {
            if (dataDimensions > 2) {
                dims = dataDimensions - 1;
            } else {
                dims = 1;
            }
        }
    }

    /**
     * Always reports that this statistic produces areas, whatever the grid type.
     */
    public boolean calculatesAreas() {
        return true;
    }

    /**
     * Data flows from the subset through binning into a PointSubGraph. Specs built here come from
     * the subset's untransformed data, whereas initialize passes transformed data.
     */
    public SubGraph compute(DataSubset dataSubset, Scale[] scales, Double areaUnderCurve, Cases cases)
        throws VisualizationInternalException {
        Log.finer("Bin", "compute", "Start");
        double[][] theData = dataSubset.getData();
        double[] theWeights = dataSubset.getWeights();
        Cases theCases = dataSubset.getCases();

        // TODO If we have categorical bins, need to convert string-valued data points.
        if (!this.facetsShareSpec) {
            makeBinSpecs(theData, theWeights, scales);
        }
        // Missing cases get no entry in the map; every other case is grouped under its bin key.
        Map binResults = makeBinMap(theData, theCases, theWeights);

        PointSubGraph point;
        // AGGREGATE yields one point per bin; every other method keeps one point per case and
        // moves only the binned coordinates.
        if (method == BinMethodType.AGGREGATE) {
            point = computeFullyAggregated(binResults, theData);
        } else {
            point = computeUnaggregated(theData, binResults, theWeights, theCases);
        }

        Map description = new HashMap();
        // The description always summarizes data column 0 and binSpecs[0], the first binned
        // dimension.
        if (this.dims > 0) {
            BasicStats stats = null;
            // For a transforming scale, column 0 is mapped back through inverseTransformValue so
            // that the mean and standard deviation are in data units.
            if (scales[0].isTransforming()) {
                double[] v = new double[theData[0].length];
                for (int i = 0; i < v.length; i++) {
                    v[i] = scales[0].inverseTransformValue(theData[0][i]);
                }
                stats = new BasicStats(v, theWeights);
            } else {
                stats = new BasicStats(theData[0], theWeights);
            }
            description.put("mean", new Double(stats.getMean(0)));
            description.put("stdev", new Double(stats.getSD(0)));
            description.put("count", new Double(stats.getWeightedCount(0)));
            // Width, count and start come from the first bin spec; the start is rendered as a
            // label by the first scale.
            description.put("bin-width", new Double(binSpecs[0].size));
            description.put("bin-count", new Double(binSpecs[0].count));
            if (scales != null) {
                description.put("start", scales[0].getCanonicalLabel(binSpecs[0].min));
            }
            point.setDescription(description);
        }
        Log.finer("Bin", "compute", "End");
        return point;
    }

    /**
     * Widens the parent's result domains so each binned column spans all of its bins. Every other
     * column keeps the value from super.getResultRange.
     */
    public ResultDomain[] getResultRange(DataSubset dataSubset, double areaUnderCurve, Scale[] scales)
        throws VisualizationException {
        ResultDomain[] result = super.getResultRange(dataSubset, areaUnderCurve, scales);
        double[][] theData = dataSubset.getData();
        double[] theWeights = dataSubset.getWeights();
        if (!this.facetsShareSpec) {
            // See comments in initialize().
            makeBinSpecs(theData, theWeights, scales);
        }
        // Entry i of binSpecs belongs to data column dimsToBin[i], so results are stored by column
        // while specs are read by position.
        for (int i = 0; i < dimsToBin.length; i++) {
            // TODO: if Scale[] has any non-tranformed scales we don't cover for that case
            int dim = dimsToBin[i];
            Range r;
            // Dot bins sit at irregular starts, so the range runs from the first start to the last
            // start plus one width. For example, starts {-0.3, 1.6} with size 1 give [-0.3, 2.6].
            if (gridType == GridType.DOT) {
                double[] theBinStarts = binSpecs[i].dotBinStarts;
                r = new Range(
                    theBinStarts[0],
                    theBinStarts[theBinStarts.length -1] + binSpecs[i].size);
            } else {
                // Regular bins span min to min + size * count; for example, min 0, size 5 and
                // count 4 give [0, 20].
                r =
                    new Range(
                        binSpecs[i].min,
                        binSpecs[i].min + binSpecs[i].size * binSpecs[i].count);
            }
            // Bin edges are in transformed units, so both ends are mapped back through the
            // column's scale before being stored.
            double min = scales[dim].inverseTransformValue(r.getMin());

            double max = scales[dim].inverseTransformValue(r.getMax());

            r = new Range(min, max);
            result[dim] = new ResultDomain(r, false);
        }
        return result;
    }

    /**
     * Initializes data structures with respect to a given DataSubset
     * and the given scales
     *
     * @param data Container for the data
     * @param scales The scales for each dimension of the data
     * @throws VisualizationException if the bin parameters are bad
     */
    public void initialize(DataSubset data, Scale[] scales) throws VisualizationException {
        Log.finer("Bin", "initialize", "Start");
        // Both steps must run in this order: dims must be known before dimsToBin can be sized and
        // filled.
        setRequestedDimensions(scales);
        setBinIndices(scales);

        // With a shared spec, bins are built once from the whole subset after transformation and
        // categorical string mapping, and reused by every later compute.
        if (facetsShareSpec) {
            // TODO: don't always want to call transform on data. Sometimes (fore examlpe in histograms) its
            // more efficent to get this work done in compute().
            makeBinSpecs(getTransformedData(data, scales), data.getWeights(), scales);
        }
        Log.finer("Bin", "initialize", "End");
    }

    /**
     * Emits one point per bin, in the map's insertion order, which is the order in which the first
     * case reached each bin. Each point's weight is the bin's total weight, and its cases are all
     * case ids collected in the bin.
     */
    private PointSubGraph computeFullyAggregated(Map binResults, double[][] theData) {
        double[][] newValues = new double[theData.length][binResults.size()];
        int[][] theCaseIDs = new int[binResults.size()][];
        double[] theWeights = new double[binResults.size()];
        int count = 0;
        for (Iterator it = binResults.keySet().iterator(); it.hasNext();) {
            BinKey loc = (BinKey) it.next();
            BinResult val = (BinResult) binResults.get(loc);

            // Centroid must be aggregated no matter what!
            // TODO: mesh centroids, not that anyone cares
            for (int i = 0; i < newValues.length; i++) {
                // Every column starts at the bin's weighted centroid, so unbinned columns always
                // carry an averaged value.
                newValues[i][count] = val.centroid[i];
            }

            // With bin-center placement, only the binned columns are overwritten, using the key's
            // center location in binned-position order.
            if (!this.useCentroids) {
                for (int i = 0; i < this.dimsToBin.length; i++) {
                    newValues[dimsToBin[i]][count] = loc.location[i];
                }
            }
            theWeights[count] = val.weight;
            int j = 0;
            theCaseIDs[count] = new int[val.cases.size()];
            for (Iterator it2 = val.cases.iterator(); it2.hasNext();) {
                Object element = it2.next();
                int idx = ((Integer) element).intValue();
                theCaseIDs[count][j++] = idx;
            }
            count++;
        }
        // Each output point maps to the many input case ids that fell into its bin.
        Cases theCases = Cases.makeOneToManyCases(theCaseIDs);
        return new PointSubGraph(newValues, theWeights, theCases, makeMesh(theData.length));
    }

    /**
     * Selects the bin key for every element in theData.
     *
     * @param theData The data values, one array per dimension
     * @param binResults The bin results keyed by bin
     * @param theWeights The case weights, or null
     * @param theCases The cases of the data
     * @return Modified copy of data with each row being a bin key.
     */
    private PointSubGraph computeUnaggregated(
        double[][] theData,
        Map binResults,
        double[] theWeights,
        Cases theCases) throws VisualizationInternalException {

        // With no binned dimension, the data passes through unchanged.
        if (dimsToBin.length == 0) {
            return new PointSubGraph(theData, theWeights, theCases, makeMesh(theData.length));
        }

        // Array clone is shallow: unbinned columns share arrays with the input, while each binned
        // column gets a fresh array, so the input data is never written.
        double[][] newValues = theData.clone();
        for (int i = 0; i < dimsToBin.length; i++) {
            newValues[dimsToBin[i]] = new double[theData[i].length];
        }

        // Rebuilds each case's key from the same data used by makeBinMap, so keys with equal
        // indices find that bin's BinResult.
        for (int itemIdx = 0; itemIdx < newValues[0].length; itemIdx++) {
            BinKey loc = createKey(theData, itemIdx);
            // handle missing case
            if (loc == null) {
                // Cannot bin missing cases.  We display them as missing
                for (int i = 0; i < this.dimsToBin.length; i++) {
                    int dim = dimsToBin[i];
                    newValues[dim][itemIdx] = Double.NaN;
                }
                continue;
            }

            BinResult val = (BinResult) binResults.get(loc);

            for (int i = 0; i < this.dimsToBin.length; i++) {
                int dim = dimsToBin[i];
                if (useCentroids) {
                    // Centroid arrays cover every data column and are indexed by column, while key
                    // locations are indexed by binned position.
                    newValues[dim][itemIdx] = val.centroid[dim];
                } else {
                    newValues[dim][itemIdx] = loc.location[i];
                }
            }
        }

        return new PointSubGraph(newValues, theWeights, theCases, makeMesh(theData.length));
    }

    /**
     * A NaN in any binned column makes the case unbinnable and yields null. NaN in unbinned
     * columns is ignored.
     */
    private BinKey createKey(double[][] theData, int itemIdx) throws VisualizationInternalException {
        for (int i = 0; i < this.dimsToBin.length; i++) {
            // all coords of binKey must be non-null
            int dim = dimsToBin[i];
            if (Double.isNaN(theData[dim][itemIdx])) {
                return null;
            }
        }
        // Dot grids need BinDotKey, whose index lookup searches the irregular dot bin starts
        // instead of dividing by the width.
        return gridType == GridType.DOT ? new BinDotKey(theData, itemIdx) : new BinKey(theData, itemIdx);
    }

    /**
     * Finds the smallest positive gap between sorted values, treating the data as lying on a grid
     * of that step. A result of 0 tells makeSpec to fall back to smooth bins.
     */
    private double getGranularity(double[] values, double[] weights) {
        try {
            double[] v = values.clone();
            Arrays.sort(v);
            double granularity = Double.MAX_VALUE;
            boolean interval = true;
            for (int i = 1; i < v.length; i++) {
                double delta = v[i] - v[i - 1];
                // Gaps at or below 2.2e-16 count as equal values, and NaN gaps are ignored, so
                // neither can set the step.
                if (!Double.isNaN(delta) && delta > 2.2e-16) {
                    granularity = Math.min(delta, granularity);
                    interval = false;
                }
            }
            // With no positive gap, all values are equal. An empty input returns 0; otherwise the
            // step is the nicest delta for [0, |value|].
            if (interval) {
                if (v.length < 1) {
                    return 0;
                }
                return NiceRange.getNicestDelta(new Range(0.0, Math.abs(v[0])), false);
            }

            //  Do all data items fit within some "sane" granularity delta?
            //  Count all the changes in data value within tolerance.
            for (int i = 1; i < v.length; i++) {
                double delta = v[i] - v[i - 1];
                if (!Double.isNaN(delta)) {
                    // Every gap must be a multiple of the step within 1%. For example, values 1,
                    // 2, 4 give step 1 with remainders 0, which passes. Values 1, 2, 3.5 leave a
                    // remainder of 0.5, so the method returns 0.
                    double deltaDelta = Math.abs(delta % granularity) / granularity;
                    if (deltaDelta > 0.01) {
                        // 1% rule: if any data points are off the granularity
                        // grid by more than 1%, use smooth bin.
                        return 0;
                    }
                }
            }

            BasicStats stats = new BasicStats(values, weights);
            // Rejects the step when the data range divided by the Wilkinson bin count exceeds 1.5
            // steps. In that case, grid-sized bins would be far narrower than the automatic width.
            if ((stats.getMax(0) - stats.getMin(0))
                / getWilkinsonBins(stats.getWeightedCount(0))
                > granularity * 1.5) {
                // Granularity is larger than desirable, so use Wilkinson method.
                // This can happen if we have long gaps between clustered data
                return 0;
            }
            return granularity;
        } catch (Throwable throwable) {
            // rethrow always throws, so the following return exists only to satisfy the compiler.
            rethrow(throwable);
            return 0;
        }

    }

    /**
     * Returns the largest number of equal values.
     */
    private int getMaxCount(double[] values) {
        // Sorts a copy and tracks the longest run of equal neighbors. For example, {3, 1, 3, 2, 3}
        // sorts to {1, 2, 3, 3, 3} and returns 3. An empty array returns 1, and NaN values never
        // compare equal, so each counts alone.
        try {
            double[] v = values.clone();
            Arrays.sort(v);
            int cnt = 1;
            int maxCnt = 0;
            for (int i = 1; i < v.length; i++) {
                if (v[i] == v[i - 1]) {
                    ++cnt;
                } else {
                    maxCnt = Math.max(maxCnt, cnt);
                    cnt = 1;
                }
            }
            maxCnt = Math.max(cnt, maxCnt);
            return maxCnt;
        } catch (Throwable throwable) {
            rethrow(throwable);
            return 0;
        }

    }

    /**
     * Helper function to retrieve data.  If the data needs to be transformed, then
     * it is, if not, it is returned.
     *
     * @param theDAO The data subset
     * @param scales The scales for each dimension
     * @return The data for all dimensions.  The data is transformed if the
     * associated scale is transforming. If a field is a string, and
     * its scale is categorical, then the transformed numerical data is
     * returned instead.
     */
    private double[][] getTransformedData(DataSubset theDAO, Scale[] scales) {
        try {
            // The outer clone is shallow. Each column up to the number of scales is cloned before
            // it is rewritten, so the subset's own arrays stay untouched.
            double[][] v = theDAO.getData().clone();
            for (int i = 0; i < scales.length; i++) {
                v[i] = v[i].clone();
                if (scales[i].isTransforming()) {
                    for (int j = 0; j < v[i].length; j++) {
                        v[i][j] = scales[i].transformValue(v[i][j]);
                    }
                } else {
                    // Categorical columns that are not transforming take their numbers from the
                    // scale's mapping of the subset's strings at the same index.
                    if (scales[i].isCategorical()) {
                        String[] theStrings = theDAO.getStrings()[i];
                        for (int j = 0; j < v[i].length; j++) {
                            v[i][j] = scales[i].transformStringValue(theStrings[j]);
                        }
                    }
                }
            }
            return v;
        } catch (Throwable throwable) {
            rethrow(throwable);
            return null;
        }
    }

    /**
     * Returns -1 when no positive count is given for this binned position. The index is the
     * position among binned dimensions, not the data column.
     */
    private int getUserBinCount(int dim) {
        if (this.specBinCounts != null && this.specBinCounts.length > dim && this.specBinCounts[dim] > 0) {
            return this.specBinCounts[dim];
        }
        return -1;
    }

    /**
     * A date-only format reads the width as days, any other date/time format as seconds, and
     * everything else as a plain double. A non-positive width is reported as -1, meaning unset.
     */
    private double getUserBinWidth(int dim, Format fmt) {
        DataValueType type;
        if (this.specBinWidths != null && this.specBinWidths.length > dim) {
            if (fmt.isDateFormat()) {
                if (fmt.getDateTimeType() == DateTimeType.DATE) {
                    type = DataValueType.DAYS;
                } else {
                    type = DataValueType.SECONDS;
                }
            } else {
                type = DataValueType.DOUBLE;
            }
            double binWidth = this.specBinWidths[dim].toDouble(type);

            return (binWidth > 0 ? binWidth : -1);
        } else {
            return -1;
        }
    }

    /**
     * The start is parsed from its string form through the scale's format. A parse failure logs a
     * warning and behaves as if no start were given.
     */
    private Double getUserStart(int dim, Format format) {
        if (this.specBinStarts != null && this.specBinStarts.length > dim && this.specBinStarts[dim] != null) {
            DataValue value = this.specBinStarts[dim];
            try {
                return new Double(format.toDouble(value.toString()));
            } catch (ParseException e) {
                Log.warning("Bin", "getUserStart", "Could not convert bin start parameter");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Computes 3 plus the product of SMath.log10(n) and SMath.logB(n, 2.0), truncated toward zero.
     * This bin count grows slowly with the weighted case count.
     */
    private int getWilkinsonBins(double n) {
        return (int) (3 + SMath.log10(n) * SMath.logB(n, 2.0));
    }

    private Map makeBinMap(double[][] theData, Cases theCases, double[] theWeights)
        throws VisualizationInternalException {

        // LinkedHashMap keeps bins in the order their first case arrived, which fixes the point
        // order in computeFullyAggregated.
        Map binResults = new LinkedHashMap();
        int idx = 0;
        // idx always equals it, so data, weights and case ids are all read at the same item index.
        for (int it = 0; it < theCases.getItemCount(); it++) {
            BinKey loc = createKey(theData, it);
            if (loc != null) {
                BinResult val = (BinResult) binResults.get(loc);
                if (val == null) {
                    val = new BinResult(theData.length);
                    binResults.put(loc, val);
                }
                // Without weights, each case counts as 1, so a bin's weight is its case count.
                val.add(
                    theData,
                    idx,
                    theCases.getCases(it),
                    theWeights == null ? 1.0 : theWeights[idx]);
            }
            idx++;
        }
        return binResults;
    }

    private BinSpec makeBinSpecForKnownCount(
        int count,
        Double userMin,
        double granularity,
        double dataMin,
        double dataMax) {
        // Without a user start, the data range is padded by half a granularity step on each side
        // and split evenly. For example, data 1..10 with step 1 gives 0.5..10.5, and with 5 bins
        // over a span of 10 each bin is 2 wide, starting at 0.5.
        if (userMin == null) {
            NiceRange tmpSpecs =
                new NiceRange(
                    dataMin - granularity / 2,
                    dataMax + granularity / 2);
            // only round the range if the granularity is 0
            if (granularity == 0.0) {
                // Only smooth data, with granularity 0, has its ends rounded out to nice values.
                tmpSpecs = tmpSpecs.expand(NiceRange.NICE, NiceRange.NICE);
            }
            return new BinSpec(count, tmpSpecs.getRange() / count, tmpSpecs.getMin());
        } else {
            // With a user start, the low end stays exact at the data minimum, and only the top is
            // rounded. The start is aligned later by adjustForUserMin.
            NiceRange tmpSpecs =
                new NiceRange(dataMin, dataMax).expand(NiceRange.EXACT, NiceRange.NICE);
            return new BinSpec(count, tmpSpecs.getRange() / count, dataMin);
        }
    }

    /**
     * Builds one spec per binned position from that position's column. The user start is then
     * applied so a bin edge falls on it, and dot grids also derive their irregular bin starts.
     */
    private void makeBinSpecs(double[][] theData, double[] theWeights, Scale[] scales) {
        binSpecs = new BinSpec[this.dims];
        for (int i = 0; i < binSpecs.length; i++) {
            int dim = this.dimsToBin[i];
            binSpecs[i] = makeSpec(i, theData[dim], theWeights, scales[dim]);
            binSpecs[i].adjustForUserMin(getUserStart(i, scales[dim].getFormat()));
            if (gridType == GridType.DOT) {
                makeBinStarts(binSpecs[i], theData[dim], theWeights);
            }
        }
    }

    /**
     * Builds dot-plot bins by walking the sorted values. Runs of values within one bin width of a
     * run's first value form a segment, and each segment gets a bin centered on the segment's
     * midpoint. At least one value is required, because vals[0] is read.
     */
    private void makeBinStarts(BinSpec spec, double[] vals, double[] theWeights) {
        // Values are sorted in a copy. Values without a positive weight are marked missing before
        // the sort, so the weights need not follow the sorted order.
        double[] sorted = new double[vals.length];
        for (int k = 0; k < vals.length; k++) {
            sorted[k] = theWeights != null && !(theWeights[k] > 0) ? Double.NaN : vals[k];
        }
        vals = sorted;
        // Arrays.sort places NaN after every number, so vals[0] is the smallest kept value, and
        // skipped cases sit at the end.
        Arrays.sort(vals);
        double segmentStart = vals[0];
        TreeSet ts = new TreeSet();
        double segmentEnd = Double.NEGATIVE_INFINITY;
        double prevCursor = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < vals.length; i++) {
            double theVal = vals[i];
            if (Double.isNaN(theVal)) {
                continue;
            }
            double curCursor = theVal;
            if (theVal - segmentStart < spec.size) {
                segmentEnd = curCursor;
            } else {
                double cursor = (segmentStart + segmentEnd) / 2d;
                // if bin centers are too close, force a bigger gap
                if (cursor - prevCursor < spec.size / 2d) {
                    cursor = prevCursor + spec.size / 2d;
                }
                prevCursor = cursor + spec.size / 2d;
                segmentStart = curCursor;
                segmentEnd = curCursor;
                Double binStart = new Double(cursor);
                ts.add(binStart);
            }
        }
        // The last open segment is closed after the loop. For example, size 1 and values 0, 0.4,
        // 2, 2.2 give centers 0.2 and 2.1, and stored starts -0.3 and 1.6.
        double cursor = (segmentStart + segmentEnd) / 2d;
        // if bin centers are too close, force a bigger gap
        if (cursor - prevCursor < spec.size / 2d) {
            cursor = prevCursor + spec.size / 2d;
        }
        Double binStart = new Double(cursor);
        // The TreeSet keeps centers sorted and drops duplicates, so dotBinStarts ascend as
        // BinDotKey's search expects.
        ts.add(binStart);
        spec.dotBinStarts = new double[ts.size()];
        int i = 0;
        for (Iterator it = ts.iterator(); it.hasNext();) {
            Double d = (Double) it.next();
            spec.dotBinStarts[i++] = d.doubleValue() - spec.size / 2d;
        }
    }

    /**
     * Records the bin width for each binned column and NaN for every other column, then builds a
     * hexagonal or rectangular mesh to match the grid.
     */
    private Mesh makeMesh(int numDims) {
        double[] binSizes = new double[numDims];
        Arrays.fill(binSizes, Double.NaN);
        for (int i = 0; i < dimsToBin.length; i++) {
            binSizes[dimsToBin[i]] = binSpecs[i].size;
            if (i == 0 && gridType == GridType.HEX) {
                // For hex grids, the first size is scaled by 2/sqrt(3) before the hexagonal mesh
                // is built.
                binSizes[i] = binSizes[i] * 2.0 / Math.sqrt(3);
            }
        }
        return
            gridType == GridType.HEX ? 
                Mesh.makeHexagonalMesh(binSizes): Mesh.makeRectangularMesh(binSizes);
    }

    /**
     * Picks the bin count, width and start for one binned position. Degenerate data gets a single
     * bin. Otherwise the sources are tried in order: a user count, a user width, a detected
     * granularity, and finally a Wilkinson-style smooth split.
     */
    private BinSpec makeSpec(int dimIdx, double[] vals, double[] theWeights, Scale scale) {
        Double userMin = getUserStart(dimIdx, scale.getFormat());
        BasicStats stats = new BasicStats(vals, theWeights);

        double dataMax = stats.getMax(0);
        double dataMin = stats.getMin(0);

        if (userMin != null) {
            // The effective low end is the smaller of the data minimum and the user start, so a
            // start above the data cannot cut cases off.
            double min = Math.min(stats.getMin(0), userMin.doubleValue());

            if (dataMax <= min) {
                // autobinning doesn't work. Use a USER bin based on whatever the largest
                // data value is.
                if (min == 0d) {
                    // A single bin is made when the data cannot span more than one bin. Its width
                    // is 1 when the low end is zero, or the nicest delta covering twice the
                    // largest value.
                    return new BinSpec(1, 1.0, 0.0);
                } else {
                    double size = NiceRange.getNicestDelta(new Range(0d, 2.0 * Math.abs(dataMax)), false);
                    return new BinSpec(1, size, min);
                }
            }
        } else {
            if (dataMax == dataMin) {
                if (dataMin == 0d) { // All zeros
                    // Constant zero data gets one unit bin centered on zero, covering [-0.5, 0.5].
                    // Other constant data gets one nice-width bin centered on the value.
                    return new BinSpec(1, 1.0, -0.5);
                } else {
                    double size = NiceRange.getNicestDelta(new Range(0d, 2.0 * Math.abs(dataMax)), false);
                    return new BinSpec(1, size, dataMin - size / 2d);
                }
            }
        }

        // normal case, or user specified bin count
        int userCount = getUserBinCount(dimIdx);
        double userWidth = getUserBinWidth(dimIdx, scale.getFormat());
        double granularity = getGranularity(vals, theWeights);

        if (userCount > 0) {
            return makeBinSpecForKnownCount(userCount, userMin, granularity, dataMin, dataMax);
        } else {
            if (userWidth > 0d) {
                NiceRange tmpSpecs;
                if (userMin == null) {
                    tmpSpecs =
                        new NiceRange(dataMin, dataMax).expand(
                            NiceRange.NICE,
                            NiceRange.NICE);
                } else {
                    tmpSpecs = new NiceRange(dataMin, dataMax).expand(NiceRange.EXACT, NiceRange.NICE);
                }

                // The width is fixed by the user, and the count is just enough to cover the
                // rounded range. For example, a range of 0..10 with width 3 gives 4 bins starting
                // at 0.
                int binCount = (int) Math.ceil(tmpSpecs.getRange() / userWidth);
                return new BinSpec(binCount, userWidth, tmpSpecs.getMin());
            } else {
                BinSpec spec;
                if (granularity == 0d) {
                    if (vals.length == 0) {
                        // An empty column gets a single placeholder bin.
                        return new BinSpec(1, 1.0, Double.MIN_VALUE);
                    }
                    Range range = new Range(dataMin, dataMax);
                    double delta = NiceRange.getNicestDelta(range, false);
                    // Splits each nice step into sub-bins so that the total count is close to the
                    // Wilkinson count. At least one sub-bin per step is used.
                    int wilkinsonCount =
                        getWilkinsonBins(stats.getWeightedCount(0)) / Math.max(1, (int) Math.round(range.getRange() / delta));
                    wilkinsonCount = Math.max(1, wilkinsonCount);
                    delta /= wilkinsonCount;
                    if (gridType == GridType.DOT) {
                        // Merely a heuristic
                        delta /= 3d;
                    }
                    // The ends are rounded to multiples of delta via SMath, but a user start keeps
                    // the data minimum so adjustForUserMin can align it later.
                    double newMin = userMin == null ? SMath.roundMin(dataMin, delta, 0d) : dataMin;
                    double newMax = SMath.roundMax(dataMax, delta, 0d);
                    spec = new BinSpec((int) Math.ceil((newMax - newMin) / delta), delta, newMin);
                } else {
                    // Grid data gets one bin per step, centered on the grid values. For example,
                    // integers 1..5 with step 1 give 5 bins starting at 0.5.
                    int count = (int) Math.round((dataMax - dataMin) / granularity) + 1;
                    double newMin = userMin == null ? dataMin - granularity / 2d : dataMin;
                    spec = new BinSpec(count, granularity, newMin);
                }
                if (gridType == GridType.DOT) {
                    int N = getMaxCount(vals);
                    // Dot plots need at least twice as many bins as the largest group of equal
                    // values, so the spec is rebuilt with that count.
                    if (2 * N > spec.count) {
                        spec =
                            makeBinSpecForKnownCount(
                                2 * N,
                                userMin,
                                granularity,
                                dataMin,
                                dataMax);
                    }
                }
                // One bin is removed here, and the loop below adds bins back only while the last
                // edge is below the data maximum. For example, count 5 from 0.5 with width 1 drops
                // to 4, reaching only 4.5, so it grows back to 5.
                if (spec.count > 1) {
                    // We always add an extra bin on the assumptions
                    // 1) The initial min is already a rounded value
                    // 2) spec.min is the min-EPSILON
                    --spec.count;
                }
                while (spec.min + spec.size * spec.count < dataMax) {
                    ++spec.count;
                }
                return spec;
            }
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable thrown) throws T {
        // The unchecked cast lets callers rethrow any Throwable, including checked exceptions,
        // without declaring it, because T is inferred as an unchecked type at the call site.
        throw (T) thrown;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Inner classes
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Element used for hashing.  This element describes the location of a bin.
     * It serves as both a hash key and as a mechanism for grouping objects
     * together.
     */
    private class BinKey {
        /**
         * index holds the bin number per binned position and decides equality. location holds the
         * matching bin center in transformed units.
         */
        int[] index;
        double[] location;

        /**
         * Positions are filled in order, so index[0] is set before position 1 needs it for the hex
         * row offset. setIndexAndLocation dispatches virtually, so BinDotKey's version runs for
         * dot keys.
         */
        @SuppressWarnings("synthetic-access")
        private BinKey(double[][] theData, int itemIdx) throws VisualizationInternalException {
            index = new int[dimsToBin.length];
            location = new double[dimsToBin.length];
            for (int i = 0; i < dimsToBin.length; i++) {
                setIndexAndLocation(i, theData[dimsToBin[i]][itemIdx]);
            }
        }

        /**
         * dim here is the binned position, which indexes binSpecs, index and location.
         */
        @SuppressWarnings("synthetic-access")
        void setIndexAndLocation(int dim, double value) throws VisualizationInternalException {
            // The fractional bin number is measured from the first edge in widths. For example,
            // min 0, size 5 and value 12 give 2.4.
            double fraction = (value - binSpecs[dim].min) / binSpecs[dim].size;
            if (gridType == GridType.HEX && dim == 1) {
                // On hex grids, the second binned position shifts by a quarter bin, opposite ways
                // in odd and even columns of the first position, producing staggered rows.
                fraction += SMath.isOdd(index[0]) ? -0.25 : 0.25;
                // TODO: I don't know how to handle NaN
            }
            // The cast truncates toward zero. The clamp puts the maximum value, which lands
            // exactly on the last edge, into the last bin.
            index[dim] = Math.min(binSpecs[dim].count - 1, (int) fraction);
            double loc = index[dim];
            if (gridType == GridType.HEX && dim == 1) {
                loc += SMath.isOdd(index[0]) ? 0.25 : -0.25;
            }
            // Converts the index back to a bin center; index 2 with size 5 and min 0 gives 12.5.
            // On hex grids, an odd first index shifts this by +0.25 bins.
            location[dim] = (0.5 + loc) * binSpecs[dim].size + binSpecs[dim].min;
        }

        /**
         * Renders only the indices, for example "{2, 0}".
         */
        public String toString() {
            String s = "{";
            for (int i = 0; i < index.length; i++) {
                if (i > 0) {
                    s += ", ";
                }
                s += index[i];
            }
            s += "}";
            return s;
        }

        /**
         * Keys are equal when their index arrays match; location is ignored because it follows
         * from the index.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof BinKey)) {
                return false;
            }
            BinKey that = (BinKey) object;
            return Arrays.equals(this.index, that.index);
        }

        /**
         * Folds indices starting from 13, multiplying by 37 before each add. For example, {1, 2}
         * hashes to (13*37+1)*37+2 = 17836.
         */
        public int hashCode() {
            int result = 13;
            for (int i = 0; i < index.length; i++) {
                result *= 37;
                result += index[i];
            }
            return result;
        }

    }

    /**
     * Describes bins along one dimension: count bins of width size, starting at min. dotBinStarts
     * is filled only for dot grids.
     */
    static class BinSpec {
        int count;
        public double size;
        double min;
        double[] dotBinStarts;

        private BinSpec(int count, double size, double min) {
            // Every spec has at least one bin and a positive width.
            if (count < 1) {
                throw new IllegalArgumentException("Bad count: " + count);
            }
            if (size <= 0d) {
                throw new IllegalArgumentException("Bad size: " + size);
            }
            this.min = min;
            this.count = count;
            this.size = size;
        }

        private void adjustForUserMin(Double userMin) {
            if (userMin == null) {
                return;
            }
            double m = userMin.doubleValue();
            // IEEEremainder gives the offset of min from the user start within [-size/2, size/2].
            // Negative offsets are moved into [0, size) so that min only moves down onto an edge
            // aligned with the start. For example, min 3, size 5 and start 1 give offset 2 and a
            // new min of 1. The count is unchanged.
            double diff = Math.IEEEremainder(min - m, size);
            // Logically, diff should now be +/- size/2
            if (diff < 0d) {
                diff += size;
            }
            min -= diff;
        }

    }

    /**
     * Collects one bin's totals: a centroid over every data column, the summed weight, and the
     * boxed case ids.
     */
    private static class BinResult {
        // TODO: mesh centroids, not that anyone cares
        double[] centroid;
        double weight;
        List cases;

        private BinResult(int dims) {
            this.cases = new LinkedList();
            centroid = new double[dims];
            weight = 0;
        }

        /**
         * Mixes each case into the running mean by weight. For example, value 4 at weight 2 and
         * then 10 at weight 1 give (8 + 10) / 3 = 6. Every case id of the item is appended.
         */
        private void add(double[][] theData, int idx, int[] theCaseIDs, double w) {
            for (int k = 0; k < this.centroid.length; k++) {
                // This is a running weighted mean. While the bin has no weight yet, the case's own
                // value stands in, so a zero first weight gives no NaN.
                centroid[k] = (weight + w == 0) ? theData[k][idx]
                        : ((centroid[k] * weight) + (theData[k][idx] * w)) / (weight + w);
            }
            this.weight += w;
            for (int i = 0; i < theCaseIDs.length; i++) {
                this.cases.add(new Integer(theCaseIDs[i]));
            }
        }
    }

    /**
     * Key for dot grids, where bins have irregular starts. Equality and hashing are inherited, so
     * only the index lookup differs.
     */
    private class BinDotKey extends BinKey {
        @SuppressWarnings("synthetic-access")
        private BinDotKey(double[][] theData, int itemIdx) throws VisualizationInternalException {
            super(theData, itemIdx);
        }

        @SuppressWarnings("synthetic-access")
        protected void setIndexAndLocation(int dim, double value) throws VisualizationInternalException {
            BinSpec spec = binSpecs[dim];
            // Linear search for the first bin that holds the value.
            for (int i = 0; i < spec.dotBinStarts.length; i++) {
                // Takes the first bin whose end, plus 1e-6, reaches the value. Values below the
                // first start therefore land in bin 0, and the location is that bin's center.
                if (value <= spec.dotBinStarts[i] + spec.size + 1e-6) {
                    // fudge value to include case at boundary.
                    index[dim] = i;
                    location[dim] = spec.dotBinStarts[index[dim]] + spec.size / 2d;
                    return;
                }
            }
            // A value beyond the last bin's end has no bin and raises an internal error.
            throw VisualizationInternalException.create(new IllegalStateException("Bin.setIndexAndLocation ran out of bins!"));
        }
    }
}
