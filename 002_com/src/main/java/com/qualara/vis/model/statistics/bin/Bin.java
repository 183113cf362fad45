/*
 * Groups data points into bins on a square, hexagonal or dot grid, then returns either one point
 * per occupied bin or one point per input row moved to its bin. The bin layout of each binned
 * dimension (its width, count and start) is built by makeBinSpecs and kept in binSpecs. When
 * facets share specs it is built once in initialize from all the data, so initialize must run
 * before compute. Otherwise getResultRange and compute rebuild it for each subset. compute keys
 * rows by bin through makeBinMap and then aggregates or relocates them. It pads single-dimension
 * square bins with empty points and attaches summary statistics of dimension 0. makeSpec tries a
 * user count first, then a user width, then a lattice spacing found in the data, then an estimate
 * of the bin count fitted to nice tick spacing.
 */
package com.qualara.vis.model.statistics.bin;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The implementation of a bin statistic
 * This statistic is used to group data points into bins that are
 * aligned on a grid.
 */
public class Bin extends PositionStatistic {
	private final BinStatisticSpecification specification;
	/**
	 * One spec per binned dimension. Position i pairs with the i-th user bin count, width and
	 * start. Every later method reads it, so when facets do not share specs it reflects the last
	 * columns makeBinSpecs was given.
	 */
	BinSpec[] binSpecs;
	/**
	 * Starts as the specification's method, but getBinIndices may overwrite it with ALL_DIMENSIONS
	 * or null when user dimensions are given.
	 */
	protected BinMethodType method;

	/**
	 * Constructor
	 * @param specification The statistic specification
	 */
	public Bin(BinStatisticSpecification specification) {
		super(INITIALIZE_BOTH, false, false);
		this.specification = specification;
		method = specification.getMethod();
	}

    /**
     * Does this statistic calculate its own areas?
     * @return always true
     */
    public boolean calculatesAreas() {
        return true;
    }



    /**
     * Computes the output of the statistic
     * @param datasubset The data providing x/y (and any other) values for binning
     * @param scales the scales of the data
     * @param areaUnderCurve if an algorithm returns areas, this is the area to return shapes under
     * @return A new PointSubGraph containing the results of binning
     */
    public SubGraph compute(DataSubset datasubset, Scale[] scales, Double areaUnderCurve, Cases originalCases)
            throws VisualizationException {
        Log.finer("Bin", "compute", "Start");
        double[][] data=datasubset.getData();
        double[] weights=datasubset.getWeights();
        Cases cases=datasubset.getCases();
        // Per-subset specs are built from this subset's own columns; with shared specs, the ones
        // from initialize are reused as they stand.
        if (!facetsShareSpec) {
            makeBinSpecs(data, weights, scales);
        }
        // Keys come from createKey, so rows with NaN in any binned dimension are left out of the
        // map. The map keeps bins in first-seen order, which fixes the order of aggregated rows.
        Map<BinKey, BinResult> binMap = makeBinMap(data, cases, weights);
        PointSubGraph subgraph;
        // Only AGGREGATE collapses rows; any other method, including a null set by getBinIndices,
        // keeps one row per input.
        if (method == BinMethodType.AGGREGATE) {
            subgraph = computeFullyAggregated(binMap, data);
        } else {
            subgraph = computeUnaggregated(data, binMap, weights, cases);
        }
        if (binSpecs.length == 1
            && getGridType()==GridType.SQUARE
            && !useCentroids()) {
            subgraph = augmentWithMissingValues(subgraph, binSpecs[0], binMap.keySet());
        }
        addDescriptionsToSubgraph(scales, data, weights, subgraph);
        Log.finer("Bin", "compute", "End");
        return subgraph;
    }

    /**
     * Adds one point for every bin of the single spec that no row fell into, so all binSpec.count
     * bins appear. Example: count 5 with bins 1, 2 and 4 occupied gives extraNeeded 2. The loop
     * then tests the centre of each bin, min+(i+0.5)*size, and appends key locations for bins 0
     * and 3.
     */
    private PointSubGraph augmentWithMissingValues(PointSubGraph base, BinSpec binSpec, Set<BinKey> existingKeys) {
	    int extraNeeded = binSpec.count - existingKeys.size();
	    if (extraNeeded <= 0) return base;
	    double[][] baseData = base.getData();
	    int augmentedN = base.getLength()+extraNeeded;
	    double[][] augmentedData = new double[base.getDimensionCount()][augmentedN];
	    for (int i=0;i<augmentedData.length;i++) {
	        // Added rows start as NaN in every dimension, and only the binned dimension is filled
	        // below, so their other coordinates stay NaN.
	        Arrays.fill(augmentedData[i], Double.NaN);
	        System.arraycopy(baseData[i], 0, augmentedData[i], 0, baseData[i].length);
	    }
	    int n=baseData[0].length;
	    for (int i=0;i<binSpec.count;i++) {
		    // A one-row probe with only the binned dimension set to the bin centre; its other
		    // dimensions stay 0.0.
		    double[][] keydata = new double[base.getDimensionCount()][1];
		    keydata[binSpec.dimension][0]=binSpec.min+(i+0.5)*binSpec.size;
		    BinKey key = new BinKey(keydata, 0, binSpecs);
		    if (!existingKeys.contains(key)) {
			    augmentedData[binSpec.dimension][n++] = key.location[0];
		    }
	    }
        // Added points keep weight 0.0. When the base has no weights, its own points get 1.0 so
        // they keep unit weight next to the padding.
        double[] augmentedWeights = new double[augmentedN];
	    if (base.getWeights()==null) {
		    for (int i=0;i<baseData[0].length;i++) {
			    augmentedWeights[i] = 1.0;
		    }
	    } else {
		    System.arraycopy(base.getWeights(), 0, augmentedWeights, 0, base.getWeights().length);
	    }
        int[][] casesArray = new int[augmentedN][];
	    // Every slot starts with one shared empty case array, so padding points refer to no cases;
	    // base slots are then overwritten with their own cases.
	    Arrays.fill(casesArray, new int[0]);
	    Cases baseCases = base.getCases();
	    for (int i=0;i<baseCases.getItemCount();i++) {
		    casesArray[i]=baseCases.getCases(i);
	    }
        Cases augmentedCases = Cases.makeOneToManyCases(casesArray);
	    return new PointSubGraph(augmentedData, augmentedWeights, augmentedCases, base.getMesh());
    }

	/**
	 * Get the range of the results.
	 * @param data The data to be used as input when {@link #compute(DataSubset,Scale[],Double,Cases)} is called.
	 * @return A ResultDomain[] object representing the range of the results.
	 */
	public ResultDomain[] getResultRange(DataSubset data, double areaUnderCurve, Scale[] scales) throws VisualizationException {
		ResultDomain[] ranges = super.getResultRange(data, areaUnderCurve, scales);
        // Without shared specs the specs are rebuilt here from scale-transformed data, so the
        // reported range matches this subset's bins.
        if (!facetsShareSpec) {
            double[][] transformedData=getTransformedData(data, scales);
            makeBinSpecs(transformedData, data.getWeights(), scales);
        }
		for (BinSpec binSpec : binSpecs) {
			int dimension = binSpec.dimension;
			Range range = binSpec.getRange();
			// Bin edges are in transformed units, so they are mapped back through the scale to
			// give the domain in data units.
			double min=scales[dimension].inverseTransformValue(range.getMin());
			double max=scales[dimension].inverseTransformValue(range.getMax());
			ranges[dimension] = new ResultDomain(new Range(min, max), false);
		}
		return ranges;
	}

	/**
	 * Builds the bin specifications from the whole data when facets share them.
	 * @param data the data to bin
	 * @param scales the scales of the data
	 */
	public void initialize(DataSubset data, Scale[] scales) throws VisualizationException {
		Log.finer("Bin", "initialize", "Start");
        // Shared specs are built once here from the whole data, and compute then skips rebuilding
        // them.
        if (facetsShareSpec) {
            double[][] d=getTransformedData(data, scales);
            makeBinSpecs(d, data.getWeights(), scales);
        }
		Log.finer("Bin", "initialize", "End");
	}

	GridType getGridType() {
		// A missing grid type counts as SQUARE.
		return specification.getGridType()==null? GridType.SQUARE:
				specification.getGridType();
	}

	boolean useCentroids() {
		return specification.getLocation() == BinLocationType.CENTROID;
	}

	private void addDescriptionsToSubgraph(Scale[] scales, double[][] data,
										   double[] weights, PointSubGraph subgraph) {
		// Descriptions cover only dimension 0 and binSpecs[0]; with no binned dimension the
		// subgraph gets none.
		if (binSpecs.length == 0) return;
		Map<String, Object> map = new HashMap<String,Object>();
		BasicStats basicStats;
		// Mean, SD and count are taken in data units by inverse-transforming dimension 0, while
		// bin-width stays in the transformed units of binSpecs[0].
		if (scales[0].isTransforming()) {
			double[] origData = new double[data[0].length];
			for (int i = 0; i < origData.length; i++) {
				origData[i] = scales[0].inverseTransformValue(data[0][i]);
			}
			basicStats = new BasicStats(origData, weights);
		} else {
			basicStats = new BasicStats(data[0], weights);
		}
		map.put("mean", new Double(basicStats.getMean(0)));
		map.put("stdev", new Double(basicStats.getSD(0)));
		map.put("count", new Double(basicStats.getWeightedCount(0)));
		map.put("bin-width", new Double(binSpecs[0].size));
		map.put("bin-count", new Double(binSpecs[0].count));
		map.put("start", scales[0].getCanonicalLabel(binSpecs[0].min));
		subgraph.setDescription(map);
	}

	/**
	 * Emits one row per occupied bin in map order. Every dimension first takes the bin centroid,
	 * then binned dimensions are overwritten by the key location unless centroids are requested,
	 * so unbinned dimensions always show the centroid. Each row carries the bin's total weight and
	 * all of its cases.
	 */
	private PointSubGraph computeFullyAggregated(Map<BinKey,BinResult> binMap, double[][] data) {
        int N=binMap.size();
        double[][] resultData = new double[data.length][N];
        int[][] casesArray = new int[N][];
        double[] resultWeights = new double[N];
        int at=0;
		for (Map.Entry<BinKey, BinResult> entry : binMap.entrySet()) {
			BinKey key = entry.getKey();
			BinResult result = entry.getValue();
			for (int i=0;i<resultData.length;i++) {
				resultData[i][at] = result.centroid[i];
			}
			if (!useCentroids()) {
				for (int i=0;i<binSpecs.length;i++) {
					BinSpec binSpec = binSpecs[i];
					int dim = binSpec.dimension;
					resultData[dim][at] = key.location[i];
				}
			}
            resultWeights[at] = result.weight;
            casesArray[at] = new int[result.cases.size()];
            int k=0;
            for (Integer c: result.cases) {
                casesArray[at][k++] = c;
            }
            at++;
		}

        Cases resultCases = Cases.makeOneToManyCases(casesArray);
        return new PointSubGraph(resultData, resultWeights, resultCases, makeMesh(data.length));
	}

	private PointSubGraph computeUnaggregated(double[][] data, Map<BinKey, BinResult> binMap,
											  double[] weights, Cases cases) {
		// With no binned dimension the input is returned unchanged as point data.
		if (binSpecs.length==0) return new PointSubGraph(data, weights, cases, makeMesh(data.length));
        // The clone is shallow. Binned columns are replaced with new arrays below, so the caller's
        // columns are not written to, while unbinned columns stay shared.
        double[][] binned=data.clone();
		for (int i = 0; i < binSpecs.length; i++) {
			binned[binSpecs[i].dimension] = new double[data[i].length];
		}
		// Output rows map one to one onto input rows. A row with a null key (NaN in a binned
		// dimension) gets NaN in every binned dimension instead.
		for (int i=0;i<binned[0].length;i++) {
			BinKey key = createKey(data, i);
			if (key == null) {
				for (BinSpec binSpec : binSpecs) {
					binned[binSpec.dimension][i] = Double.NaN;
				}
				continue;
			}
			// Relies on makeBinMap having keyed the same rows with createKey, so the result is
			// read without a null check.
			BinResult result = binMap.get(key);
			for (int d=0; d<binSpecs.length; d++) {
				BinSpec binSpec = binSpecs[d];
				int dim=binSpec.dimension;
				if (useCentroids()) {
					binned[dim][i]=result.centroid[dim];
				} else {
					binned[dim][i]=key.location[d];
				}
			}
		}
		return new PointSubGraph(binned, weights, cases, makeMesh(data.length));
	}

	/**
	 * Returns null when the row is missing in any binned dimension. Otherwise the key class
	 * follows the grid type, with plain BinKey for SQUARE.
	 */
	private BinKey createKey(double[][] data, int at) {
		for (BinSpec binSpec : binSpecs) {
			if (Double.isNaN(data[binSpec.dimension][at])) {return null;}
		}
		if (getGridType() == GridType.DOT) {
			return new BinKeyDot(data, at, binSpecs);
		}
		if (getGridType() == GridType.HEX) {
			return new BinKeyHex(data, at, binSpecs);
		}
		return new BinKey(data, at, binSpecs);
	}

	/**
	 * Moves a start by whole steps of delta until it sits at or below min, with min no more than
	 * one step above it. Example: start 10, min 3, delta 4 steps down through 6 to 2. Start 0, min
	 * 9, delta 4 steps up to 4, then 8, and stops there since 12 is not below 9. delta must be
	 * positive for either loop to end.
	 */
	private double findBinStart(double binStart, double min, double delta) {
		if (binStart>min) {
			while (binStart>min) {
				binStart-=delta;
			}
		} else {
			while (binStart+delta<min) {
				binStart+=delta;
			}
		}
		return binStart;
	}

	/**
	 * Returns the zero-based dimensions to bin, dims of them; user dimensions are one-based.
	 * Without them, all dimensions are binned when dims covers every scale. Otherwise dimension 0
	 * is binned, then dimensions from 2 on, skipping dimension 1; with 3 scales and dims 2 the
	 * result is {0, 2}.
	 */
	private int[] getBinIndices(Scale[] scales, int dims) throws BadParameterException {
		int inputDimensions = scales.length;
		int[] dimsToBin = new int[dims];
		int[] userDefinedDims = specification.getDimensions();
		if (userDefinedDims!=null && userDefinedDims.length>0) {
			for (int i=0; i< dimsToBin.length; i++) {
				dimsToBin[i]=userDefinedDims[i]-1;
				// Indices past the last scale are rejected, with the whole user list in the
				// message.
				if (dimsToBin[i]>=scales.length) {
					throw new BadParameterException("dimensions",
							StringUtilities.fromIntArray(userDefinedDims, ';'),
							"binStatistic");
				}
			}
			// As a side effect, binning every scale turns a non-aggregate method into
			// ALL_DIMENSIONS, while binning fewer sets method to null.
			if (dimsToBin.length == scales.length) {
				if (method!= BinMethodType.AGGREGATE) {
					method= BinMethodType.ALL_DIMENSIONS;
				}
			} else {
				method= null;
			}
		} else {
			for (int i=0; i<dimsToBin.length; i++) {
				if (dims==inputDimensions || i<1) {
					dimsToBin[i] = i;
				} else {
					dimsToBin[i] = i+1;
				}
			}
		}
		return dimsToBin;
	}

	/**
	 * Returns the spacing of a regular lattice the data sits on, or 0.0 when there is none or it
	 * would give too many bins. The candidate is the smallest gap above about 2.2e-16 between
	 * sorted values; NaN gaps are skipped.
	 */
	private double getGranularity(double [] base, double [] weights) {
		double[] data = base.clone();
		Arrays.sort(data);
		double minDifference = Double.MAX_VALUE;
		boolean allDataSame=true;
		for (int i=1; i<data.length; i++) {
			double v = data[i]-data[i-1];
			if (!Double.isNaN(v) && v>2.2e-16) {
				minDifference = Math.min(v, minDifference);
				allDataSame=false;
			}
		}
		// No gap above the threshold: an empty column gives 0.0, otherwise a nice delta for the
		// range 0 to the absolute first value.
		if (allDataSame) {
			if (data.length<1) {
				return 0.0;
			} else {
				return NiceRange.getNicestDelta(new Range(0.0, Math.abs(data[0])), false);
			}
		} else {
			// Every gap must be a whole multiple of the smallest gap, judged by a remainder under
			// 1% of it. Example: values 1, 2, 4 pass with remainders 0. Values 0, 1, 2.5 fail,
			// since 1.5 % 1 leaves 0.5.
			for (int i=1; i<data.length; i++) {
				double v = data[i]-data[i-1];
				if (!Double.isNaN(v)) {
					double remainder=Math.abs(v % minDifference);
					if (remainder / minDifference>.01) {return 0.0;}
				}
			}
		}
		BasicStats basicStats = new BasicStats(base, weights);
		double dataMin = basicStats.getMin(0);
		double dataMax = basicStats.getMax(0);
		double count = basicStats.getWeightedCount(0);
		// The lattice is kept only while range/minDifference, about the number of one-step bins,
		// stays within 1.5 times the getWilkinsonBins estimate for this count.
		double doaneGranularity = (dataMax-dataMin) / getWilkinsonBins(count);
		if (doaneGranularity>1.5*minDifference) {return 0.0;}
		return minDifference;
	}

	/**
	 * Returns the length of the longest run of equal values in a sorted copy. An empty or
	 * one-value array returns 1, and NaN values never match each other.
	 */
	private int getMaxCount(double[] data) {
		double[] a = data.clone();
		Arrays.sort(a);
		int count=1;
		int maxCount = 0;
		for (int i=1; i<a.length; i++) {
			if (a[i]==a[i-1]) {
				count++;
			} else {
				maxCount=Math.max(maxCount, count);
				count=1;
			}
		}
		return Math.max(count, maxCount);
	}

	/**
	 * Uses the user list length when given, all dimensions for AGGREGATE and ALL_DIMENSIONS, and
	 * one fewer for NOT_RESPONSE. Otherwise inputs with more than two dimensions leave one out,
	 * while a 2-dimensional input bins both on HEX and only one on other grids. Example: 2 scales
	 * give 1 on SQUARE and 2 on HEX.
	 */
	private int getRequestedDimensions(Scale[] scales) {
		int inputDimensions = scales.length;
		if (specification.getDimensions()!=null
				&& specification.getDimensions().length>0) {
			return specification.getDimensions().length;
		}
		if (inputDimensions==0) {return 0;}
		if (method==BinMethodType.AGGREGATE ||
				method==BinMethodType.ALL_DIMENSIONS) {
			return inputDimensions;
		} else {
			if (method == BinMethodType.NOT_RESPONSE) {return inputDimensions-1;}
			if (getGridType()==GridType.HEX) {
				if (inputDimensions>2) {return inputDimensions-1;}
				return inputDimensions;
			}
			if (inputDimensions>2) {return inputDimensions-1;}
			return 1;
		}
	}

    /**
     * Copies each column up to scales.length and maps it into scale space. Transforming scales go
     * through transformValue, and categorical scales convert their strings when strings are
     * present. Columns beyond the scales stay shared with the input.
     */
    private double[][] getTransformedData(DataSubset datasubset, Scale[] scales) {
        double[][] data=datasubset.getData();
        double[][] newData = data.clone();
        for (int i=0;i<scales.length;i++) {
            newData[i]=newData[i].clone();
            if (scales[i].isTransforming()) {
                for (int j = 0; j < newData[i].length; j++) {
                    newData[i][j] = scales[i].transformValue(newData[i][j]);
                }
            } else if (scales[i].isCategorical() && datasubset.getStrings()!=null) {
                String[] strings=datasubset.getStrings()[i];
                for (int j=0;j<newData[i].length;j++) {
                    newData[i][j]=scales[i].transformStringValue(strings[j]);
                }
            }
        }
        return newData;
    }

	/**
	 * Returns -1 when the user gave no positive count for this binned position.
	 */
	private int getUserBinCount(int index) {
		int[] specBinCounts = specification.getBinCount();
		if (specBinCounts!=null && specBinCounts.length>index
				&& specBinCounts[index]>0) {
			return specBinCounts[index];
		} else {
			return -1;
		}
	}

	// returns the user's desired width, in the units of the axis
	// (e.g., days for a date axis, seconds for other date/time axes)
	private double getUserBinWidth(int i, Format spec) {
		// Returns -1.0 when no entry exists for this position or it converts to zero or less, so
		// callers test for a positive width.
		if (specification.getBinWidth()==null
				|| specification.getBinWidth().length<=i) {
			return -1.0;
		}
		DataValueType type;
		if (spec.getDateTimeType()!=null) {
			if (spec.getDateTimeType()==DateTimeType.DATE) {
				type = DataValueType.DAYS;
			} else {
				type = DataValueType.SECONDS;
			}
		} else {
			type = DataValueType.DOUBLE;
		}
		double width = specification.getBinWidth()[i].toDouble(type);
		return width>0?width:-1.0;
	}

	// returns the user's desired bin start, in the same units as the data
	private Double getUserStart(int i, Format spec) throws VisualizationException {
		// Returns null when no start is set. A start the axis format cannot parse is reported as a
		// BadParameterException on binStart.
		try {
			if (specification.getBinStart()==null
					|| specification.getBinStart().length<=i
					|| specification.getBinStart()[i]==null) {
				return null;
			}
			return spec.toDouble(specification.getBinStart()[i].toString());
		} catch (ParseException e) {
			throw new BadParameterException("binStart", specification.getBinStart()[i].toString());
		}
	}

	private int getWilkinsonBins(double count) {
		// Estimated bin count 3 + log10(count) * logB(count, 2), truncated toward zero by the int
		// cast.
		return (int) (3+SMath.log10(count)*SMath.logB(count, 2));
	}

	/**
	 * Adds each row to the BinResult of its key, creating it on first use. Rows with a null key
	 * are skipped, and missing weights count as 1.
	 */
	private Map<BinKey, BinResult> makeBinMap (double[][] data, Cases cases, double[] weights) {
		Map<BinKey, BinResult> binMap = new LinkedHashMap<BinKey, BinResult>();
		for (int i=0; i<cases.getItemCount(); i++) {
			BinKey key = createKey(data, i);
			if (key==null) {continue;}
			BinResult result=binMap.get(key);
			if (result == null) {
				result=new BinResult(data.length);
				binMap.put(key, result);
			}
			result.add(data, i, cases.getCases(i), weights==null? 1:weights[i]);
		}
		return binMap;
	}

	/**
	 * Builds a spec with exactly count bins. Without a user start, the data range is padded by
	 * half a lattice step on each side, or expanded to nice ends when there is no lattice, and
	 * then split evenly.
	 */
	private BinSpec makeBinSpecForKnownCount(int dimension, int count, Double userStart,
											 double granularity, double min, double max) {
		if (userStart == null) {
			NiceRange range = new NiceRange(
								min-granularity/2,
								max+granularity/2);
			if (granularity==0.0) {
				range = range.expand(NiceRange.NICE, NiceRange.NICE);
			}
			return new BinSpec(dimension, count,
					range.getRange()/count,
					range.getMin());
		}
		// A start equal to min fixes the low edge, and only the upper end is expanded to a nice
		// value.
		double binStart=(double)userStart;
		if (binStart==min) {
			NiceRange range = new NiceRange(min, max).
                expand(NiceRange.EXACT, NiceRange.NICE);
			return new BinSpec(dimension, count,
					range.getRange()/count, min);
		}
		NiceRange range = new NiceRange(min, max).
            expand(NiceRange.NICE, NiceRange.NICE);
        // Otherwise the start is stepped onto the data min by one bin width with findBinStart.
        // With one bin, the width becomes max-binStart so the bin ends exactly at max; e.g. an
        // aligned start of 2 and max 9 give width 7.
        double delta=0.0;
		if (count>1) {
			delta = range.getRange()/(count-1);
			binStart = findBinStart(binStart, min, delta);
		} else {
			delta = range.getRange();
			binStart = findBinStart(binStart, min, delta);
			delta = max-binStart;
		}
		return new BinSpec(dimension, count, delta, binStart);
	}

	/**
	 * Rebuilds binSpecs for the given columns. The user start is applied again after makeSpec
	 * through adjustForUserMin, and DOT grids then get per-dot starts from the same column.
	 */
	private void makeBinSpecs(double[][] data, double[] weights, Scale[] scales)
			throws VisualizationException {
		int dims = getRequestedDimensions(scales);
		binSpecs=new BinSpec[dims];
		int[] dimsToBin = getBinIndices(scales, dims);
		for (int i=0; i<binSpecs.length; i++) {
			int d=dimsToBin[i];
			binSpecs[i] = makeSpec(dimsToBin[i], i, data[d], weights, scales[d]);
			binSpecs[i].adjustForUserMin(getUserStart(i, scales[d].getFormat()));
			if (getGridType()== GridType.DOT) {
				makeBinStarts(binSpecs[i], data[d], weights);
			}
		}
	}

    //  we need to figure out a binStart for each vertical
	private void makeBinStarts(BinSpec binSpec, double[] data, double[] weights) {
		// Sorts a copy of the passed array, so the caller's data column keeps its order; this runs
		// after the spec is built from that data. Values without a positive weight are marked
		// missing before the sort, so the weights need not follow the sorted order.
		double[] sorted = new double[data.length];
		for (int k = 0; k < data.length; k++) {
			sorted[k] = weights != null && !(weights[k] > 0) ? Double.NaN : data[k];
		}
		data = sorted;
		Arrays.sort(data);
		// Groups sorted values into runs: a run begins at pti and takes each later value less than
		// one bin size from it. Expects at least one value; NaN values sort to the end and are
		// skipped.
		double pti=data[0];
		TreeSet<Double> centers=new TreeSet<Double>();
		double lastX=Double.NEGATIVE_INFINITY;
		double lastMaxX=Double.NEGATIVE_INFINITY;
		for (int i=0; i<data.length; i++) {
			double di=data[i];
			if (!Double.isNaN(di)) {
				if (di-pti<binSpec.size) {
					lastX=di;
				} else {
					// A closed run is centred halfway between its first and last value. It is
					// pushed right when its left half would cross lastMaxX, the right edge of the
					// previous run.
					double x=(pti+lastX)/2;
					if (x-lastMaxX<binSpec.size/2) {
						x = lastMaxX+binSpec.size/2;
					}
					lastMaxX=x+binSpec.size/2;
					pti=di;
					lastX = di;
					centers.add(x);
				}
			}
		}
		// Closes the last run the same way. Example: size 1 with values 0, 0.4, 1.2, 1.5 gives
		// centres 0.2 and 1.35, so dotBinStarts is {-0.3, 0.85}; the TreeSet keeps centres
		// ascending and merges duplicates.
		double x=(pti+lastX)/2;
		if (x-lastMaxX<binSpec.size/2) {
			x = lastMaxX+binSpec.size/2;
		}
		centers.add(x);
		binSpec.dotBinStarts = new double[centers.size()];
		int n=0;
		for (Double center : centers) {
			binSpec.dotBinStarts[n++] =center-binSpec.size/2;
		}
	}

    /**
     * Mesh sizes are NaN for unbinned dimensions and the bin size for binned ones. On HEX, entry 0
     * is scaled by 2/sqrt(3), so a size of 1 becomes about 1.1547; DOT gets a rectangular mesh
     * like SQUARE.
     */
    private Mesh makeMesh(int length) {
        double[] meshSizes=new double[length];
        Arrays.fill(meshSizes, Double.NaN);
        for (int i=0;i<binSpecs.length;i++) {
            meshSizes[binSpecs[i].dimension]=binSpecs[i].size;
			if (i==0 && getGridType()==GridType.HEX) {
				meshSizes[i]=meshSizes[i]*2/Math.sqrt(3.0);
			}
		}
		if (getGridType()==GridType.HEX) {
			return Mesh.makeHexagonalMesh(meshSizes);
		} else {
			return Mesh.makeRectangularMesh(meshSizes);
		}
    }

	/**
	 * Picks the layout for one column in priority order: constant data, user count, user width,
	 * then lattice or automatic estimate.
	 */
	private BinSpec makeSpec(int dimension, int index, double[] data, double[] weights,
		 Scale dataScale) throws VisualizationException {

		Double userStart = getUserStart(index, dataScale.getFormat());
		BasicStats basicStats = new BasicStats(data, weights);
		double min=basicStats.getMin(0);
		// max is raised by a millionth of the range so the largest value falls strictly inside the
		// last bin; data 0..10 gives max 10.00001.
		double max=basicStats.getMax(0)+
			basicStats.getRange(0).getRange()*0.000001;
		if (userStart == null) {
			// Constant data without a user start gets one bin centred on the value: width 1 from
			// -0.5 at zero, otherwise a nice width for 0 to twice the absolute value.
			if (max==min) {
				if (min==0.0) {
					return new BinSpec(dimension, 1, 1.0, -.5);
				} else {
					double size = NiceRange.getNicestDelta(
							new Range(0.0, 2*Math.abs(max)), false);
					return new BinSpec(dimension, 1, size, min-size/2);
				}
			}
		} else {
			double trialMin=Math.min(basicStats.getMin(0), userStart);
			// max is never below the data min, so this holds only for constant data with the start
			// at or above that value; the bin then starts at the value.
			if (max <= trialMin) {
				min=trialMin;
				// all data lies at or below the start: a single bin
				if (min==0.0) {
					return new BinSpec(dimension, 1, 1.0, 0.0);
				} else {
					double size = NiceRange.getNicestDelta(
							new Range(0.0, 2*Math.abs(max)), false);
					return new BinSpec(dimension, 1, size, min);
				}
			}
		}
		// A user count wins over a user width. Granularity is computed before either check because
		// the count path uses it.
		int binCount= getUserBinCount(index);
        double binWidth=getUserBinWidth(index, dataScale.getFormat());
		double granularity = getGranularity(data, weights);
		if (binCount > 0) {
			return makeBinSpecForKnownCount(dimension, binCount, userStart, granularity, min, max);
		}
    	if (binWidth > 0.0) // if the user specifies a width
    	{
    		// if the user specifies a width but not a min, expand the range to make
    		// nice results (we don't want our first bin to cross an integer for example if the
    		// user specifies a width of 1.
    		NiceRange range;
    		// With a start, the start is aligned onto the data min by whole widths and the range
    		// reaches just past max. Example: start 0, width 5 and data 7..23 align to 5 and give
    		// ceil(about 18/5) = 4 bins.
    		if (userStart == null) {
    			range=new NiceRange(min, max);
    			range = range.expand(NiceRange.NICE, NiceRange.NICE);
    		} else {
				min=findBinStart(userStart, min, binWidth);
				range = new NiceRange(min, max+(max-min)*.000001);
			}
			return new BinSpec(dimension,
								(int)Math.ceil(range.getRange()/binWidth),
									binWidth, range.getMin());
    	}
		BinSpec result;
		if (granularity == 0.0) {
			// Empty data gets a single unit-width bin.
			if (data.length == 0) return new BinSpec(dimension, 1, 1.0, Double.MIN_VALUE);

			// Now we find all the rest
			Range range = new Range(min, max);
			double delta = NiceRange.getNicestDelta(range, false);
			// Here we get the number of bins as an estimate of Wilkinson
			int wilkinsonIdealBins = getWilkinsonBins(
										basicStats.getWeightedCount(0));
			// We rationalize this with the "best" number of ticks
			int idealTicks=Math.max(1,
				(int)Math.round(range.getRange() / delta));
			// we compute bins per tick, minimum of 1
			int binsPerTick = Math.max(1,
				wilkinsonIdealBins / idealTicks);
			// we get the binSize
			double binSize = delta / binsPerTick;
			// Dots use a third of the width. Example of the steps above: nice delta 10 over a
			// range of 50 gives 5 ticks. An estimate of 12 bins then gives 2 bins per tick and a
			// size of 5, or about 1.67 on a DOT grid.
			if (getGridType()==GridType.DOT) {binSize/=3.0;}
			// a user start is used as the min as is; otherwise the min is rounded to the bin size
			double prefMin= userStart==null?
								SMath.roundMin(min, binSize, 0):min;
			double prefMax=SMath.roundMax(max, binSize, 0);
			result = new BinSpec(dimension,
						(int)Math.ceil((prefMax - prefMin) / binSize),
						binSize, prefMin);
		} else {
			// On a lattice each lattice value gets its own bin centred on it, starting half a step
			// below min unless a user start is set. Example: values 0..5 in steps of 1 give max
			// 5.000005, so round(5.000005)+1 = 6 bins from -0.5.
			int bins = (int)Math.round((max-min)/granularity)+1;
			double binMin=userStart==null?min-granularity/2.0:min;
			result = new BinSpec(dimension, bins, granularity, binMin);
		}
		// DOT grids need at least twice the largest pile of equal values as bins; with fewer, the
		// spec is rebuilt with count 2*maxCount.
		if (getGridType() == GridType.DOT) {
			int maxCount = getMaxCount(data);
			if (2*maxCount > result.count) {
				result = makeBinSpecForKnownCount(dimension, 2*maxCount, userStart, granularity, min, max);
			}
		}
     	// Grows the count until the bins reach max, so every value is covered; start 0, size 2,
     	// count 2 and max 5 grow to count 3, ending at 6.
     	while (result.min + result.size*result.count < max) {++result.count;}
		return result;
	}
}
