package com.qualara.vis.util.stats;

import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.FixedWindowDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.KernelType;
import com.qualara.vis.specification.statistic.NearestNeighborDensityStatisticSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;

import java.util.Comparator;

/**
 * This class implements 2d and 3d local weighted kernel density estimation.
 */
public class Density {

	/**
	 * Default mesh: 225 segments in 2d gives 226 x-points; in 3d, 15 segments per axis gives a 16
	 * x 16 grid.
	 */
	public static final int SEGMENTS_FOR_2D = 225;
	public static final int SEGMENTS_FOR_3D = 15;

	// for dimension check
	private static final int MIN_DIMENSIONS = 2;
	private static final int MAX_DIMENSIONS = 3;

	// these are the user-specified parameters for the density algorithm.
	// attributes for kernel smoothing
	private final KernelFunction kernel;
	private final WindowFunction window; // fixed or nearest neighbor

	private final int neighbors; // 0 for a fixed window
	private final double proportion; // -1 for a nearest neighbor window

	private final boolean marron; // Marron inflation heuristic for small
	// distributions, default = FALSE.
	// number of mesh segments in each direction; <= 0 uses the default
	private final int numSegments;

	// data for which density will be computed
	private StatisticData data;

	// needed during computation of density
	private int nRow;
	private int nCol;
	private int nDim; // number of dimensions

	private Filter filter;

	// ranges for the data
	private Range[] dataRange; // range of the raw data
	private Range[] resultRange; // range of the final result (includes dataRange)

	private static double centeredKernelFunction(double t, double xc, double b, KernelFunction kernel) {
		// A non-positive bandwidth contributes nothing instead of dividing by zero.
		if (b <= 0) return 0.0;
		t = (t - xc) / b;
		return kernel.compute(t);
	}

	/**
	 * Create the object given its specification. <code>defaultProportion</code> is used when a fixed window
	 * specification gives no proportion.
	 */
	public Density(final DensityStatisticSpecification densitySpec, double defaultProportion) {
		// Any unknown or missing kernel type falls back to Epanechnikov.
		if (densitySpec.getKernel() != null) {
			if (densitySpec.getKernel() == KernelType.UNIFORM)
				kernel = KernelFunction.UNIFORM;
			else if (densitySpec.getKernel() == KernelType.EPANECHNIKOV)
				kernel = KernelFunction.EPANECHNIKOV;
			else if (densitySpec.getKernel() == KernelType.BIWEIGHT)
				kernel = KernelFunction.BIWEIGHT;
			else if (densitySpec.getKernel() == KernelType.TRIWEIGHT)
				kernel = KernelFunction.TRIWEIGHT;
			else if (densitySpec.getKernel() == KernelType.TRICUBE)
				kernel = KernelFunction.TRICUBE;
			else if (densitySpec.getKernel() == KernelType.GAUSSIAN)
				kernel = KernelFunction.GAUSSIAN;
			else if (densitySpec.getKernel() == KernelType.CAUCHY)
				kernel = KernelFunction.CAUCHY;
			else {
				kernel = KernelFunction.EPANECHNIKOV;
			}
		} else {
			kernel = KernelFunction.EPANECHNIKOV;
		}

		// -1 means no segment count given, so getNumSegments picks the default for the dimension.
		numSegments = ParameterUtil.get(densitySpec.getSegments(), -1);
		marron = ParameterUtil.get(densitySpec.getMarron(), false);

		if (densitySpec instanceof FixedWindowDensityStatisticSpecification) {
			final FixedWindowDensityStatisticSpecification spec = (FixedWindowDensityStatisticSpecification) densitySpec;
			window = WindowFunction.FIXED;
			proportion = ParameterUtil.get(spec.getProportion(), defaultProportion);
			neighbors = 0;
		} else {
			final NearestNeighborDensityStatisticSpecification spec = (NearestNeighborDensityStatisticSpecification) densitySpec;
			window = WindowFunction.KNN;
			neighbors = ParameterUtil.get(spec.getNeighbors(), 0);
			proportion = -1;
		}
	}

	/**
	 * Depends on nDim, which is only set by run; before that the 3d default is returned.
	 */
	public int getNumSegments() {
		if (numSegments > 0) {
			return numSegments;
		} else {
			return nDim == 2 ? SEGMENTS_FOR_2D : SEGMENTS_FOR_3D;
		}
	}

	public double getMeshSize(int dim, Range[] range) {
		return range[dim].getRange() / getNumSegments();
	}

	public StatResults run(double[][] pointCoordinates, double[] weights, Range[] dataRange, Range[] resultRange) {
		// Coordinates are column-major: pointCoordinates[d][row].
		assert weights == null || weights.length == pointCoordinates[0].length;

		nRow = pointCoordinates[0].length;
		nCol = pointCoordinates.length;
		nDim = nCol; // the range arrays will have the same dimensions.

		// Widens each result range to include the data range; this writes into the caller's array.
		for (int i = 0; i < resultRange.length; i++)
			resultRange[i] = resultRange[i].union(dataRange[i]);

		this.dataRange = dataRange;
		this.resultRange = resultRange;

		// Passes an all-zero id array the length of the rows.
		data = new StatisticData(pointCoordinates, weights, new int[pointCoordinates[0].length]);

		assert nDim >= MIN_DIMENSIONS && nDim <= MAX_DIMENSIONS;

		filter = new Filter(data.getData(), weights);

		return kernelSmooth();
	}

	/**
	 * Compute the sum of the weights of the rows in <code>rowRange</code> (both ends included), each multiplied by the
	 * kernel value of its distance from <code>xc</code> scaled by <code>kernelBandwidth</code>.
	 */
	private double computeWeightedCount(int[] rowRange, double[] runningCumulativeWeights, double[][] pointCoordinates, double xc,
			double kernelBandwidth) {
		double sumwt = 0;
		for (int k = rowRange[0]; k < rowRange[1] + 1; k++)
			sumwt += runningCumulativeWeights[k] * centeredKernelFunction(pointCoordinates[0][k], xc, kernelBandwidth, kernel);
		return sumwt;
	}

	/**
	 * Evaluates the density at each point of the mesh spanning the result range.
	 */
	private StatResults kernelSmooth() {

		final double[][] pointCoordinates = new double[nCol][nRow];
		final int[] completeCaseID = new int[nRow];
		final double[] completeWeights = new double[nRow];
		final int nComplete = filter.copyValidData(pointCoordinates, completeWeights, completeCaseID);
		// With no weights supplied every complete row counts as weight 1.
		if (data.getWeight() == null) // we may have been passed weights of ones
			for (int i = 0; i < nComplete; i++)
				completeWeights[i] = 1.0;

		final BasicStats stats = new BasicStats(pointCoordinates, completeWeights, 0, nComplete);

		final double totalWeight = stats.getWeightedCount(0);

		// The stats routines can not quite recover with perfection
		// from small roundoff errors. The problem is
		// that the xmax/xmin/xRange may not be calculated to be exactly
		// the same as the actual max/min values in the data.
		final double xmin = dataRange[0].getMin();
		final double xmax = dataRange[0].getMax();
		final double xmean = stats.getMean(0);
		final double xsd = stats.getSD(0);
		final double ymean = stats.getMean(1);
		final double ysd = stats.getSD(1);

		// Data are standardized in place, so bandwidth and mesh below are in sd units; a zero sd
		// would make them infinite or NaN.
		LinearStat.stand(pointCoordinates, xmean, xsd, 0, nComplete, 0);
		LinearStat.stand(pointCoordinates, ymean, ysd, 0, nComplete, 1);

		final double rmin = (xmin - xmean) / xsd;
		final double rmax = (xmax - xmean) / xsd;
		final double range = stats.getRange(0).getRange() / xsd;

		final double bw = window.computeBandwidth(range, nComplete, xsd, proportion, 0, marron, kernel);

		final int nw = window.computeNW(neighbors, proportion, nComplete);

		int nx = 0; // the box spans x*y.
		double xmn = 0, xdl = 0, xvl = 0, xmx, ymx;
		double ydl = 0, yvl = 0;

		// Segments plus 1 mesh points per axis, e.g. 225 segments gives 226 points.
		int np = getNumSegments() + 1;
		nx = np; // 2d

		// we assume that smooth can range past the max of pointCoordinates;
		// though results outside reasonable bounds will probably be snipped.
		xmn = (resultRange[0].getMin() - xmean) / xsd;
		xmx = (resultRange[0].getMax() - xmean) / xsd;
		xdl = (xmx - xmn) / (np - 1.0);
		// Starts one step below the minimum because the loop adds a step before use.
		xvl = xmn - xdl; // will be incremented...

		ydl = 0;
		yvl = 0;
		if (nDim == 3) {
			np = (getNumSegments() + 1) * (getNumSegments() + 1);
			final double ymn = (resultRange[1].getMin() - ymean) / ysd;
			ymx = (resultRange[1].getMax() - ymean) / ysd;
			ydl = (ymx - ymn) / (getNumSegments());
			yvl = ymn - ydl; // immediately incremented
		}

		final double[][] smooth = new double[nDim][np];
		final double[] u = new double[nRow];
		final double[] v = new double[nRow];
		final double[] w = new double[nRow];

		// the window for each xc value will be defined in terms of the
		// indices of the range of rows in pointCoordinates that contain the
		// cases in the window.
		final int[] rowRange = new int[2];

		for (int i = 0; i < np; i++) { // for each smooth point
			xvl += xdl;
			// At each new row of the grid x restarts at the minimum and y advances; in 2d nx
			// equals np so this happens only once and ydl is 0.
			if (i % nx == 0) {
				xvl = xmn;
				yvl += ydl; // or ydl is zero
			}
			smooth[0][i] = xmean + xsd * xvl;
			smooth[1][i] = ymean + ysd * yvl;

			if (nDim == 2) {
				yvl = smooth2D(pointCoordinates, completeWeights, xvl, u, v, nComplete, nw, rowRange, bw, rmin, rmax);
				// Converts the standardized density back to data units and normalizes by total
				// weight.
				smooth[1][i] = (yvl / xsd) / totalWeight;
			} else if (nDim == 3) {
				final double zvl = smoo3(pointCoordinates, completeWeights, xvl, yvl, u, v, w, nComplete, nw, rowRange, bw);
				smooth[2][i] = zvl / xsd / ysd / totalWeight;
			}
		}

		// Nearest-neighbour curves are rescaled so the trapezoid area under them is 1.
		if (window == WindowFunction.KNN && nDim == 2) {
			double area = 0;
			for (int i = 1; i < smooth[1].length; i++)
				area += (smooth[0][i] - smooth[0][i - 1]) * (smooth[1][i] + smooth[1][i - 1]) / 2;
			for (int i = 0; i < smooth[1].length; i++)
				smooth[1][i] /= area;
		}

		return new StatResults(smooth, (int[][]) null);
	}// kernelSmooth

	/**
	 * Compute a 3d density value at (xx, yy): the kernel-weighted sum of the weights of the cases in the window found
	 * by the window function, divided by the adjusted bandwidth. The window rows are stored in <code>rowRange</code>;
	 * <code>u</code>, <code>v</code> and <code>w</code> are work space.
	 */
	@SuppressWarnings("boxing")
	private double smoo3(double[][] pointCoordinates, double[] weights, double xx, double yy, double[] u, double[] v, double[] w,
			int nc, int nw, int[] rowRange, double kernelBandwidth) {

		nw = window.win3(pointCoordinates, u, xx, yy, kernelBandwidth, nc, nw);
		// With no cases in the window the density is 0 and rowRange keeps its old value.
		if (nw < 1) return 0; // note that rowRange is not set.

		int i;
		double sumwt = 0, t;

		int rxl = 0;
		int rxu = nw;

		kernelBandwidth = window.compute3DBandwidth(u, nw, kernelBandwidth);

		for (i = 0; i < nw; i++) {
			t = u[i];
			final double wt = weights[i] * kernel.compute(t);
			sumwt += wt;
		}

		// Sorts v and u together by v over the first nw entries.
		final double[][] dummy = new double[][] { v, u };
		SSort.doubleMatrixSort(dummy, 0, nw, 0);

		for (i = 0; i < nw; i++) {
			t = u[i];
			w[i] = weights[i] * kernel.compute(t);
		}

		rowRange[0] = rxl;
		rowRange[1] = rxu;
		return sumwt / kernelBandwidth;
	}// smoo3

	/**
	 * Compute a density value at xvl.
	 * 
	 * @param pointCoordinates
	 *            standardized point coordinates.
	 * @param weights
	 *            array of weights for the points.
	 * @param xvl
	 *            the x-value for which the smoothed value is to be computed
	 * @param kbd
	 *            bandwidth for the kernel function, which may be density-adaptive.
	 * @return the value of the smooth at <code>xvl</code>.
	 */
	private double smooth2D(double[][] pointCoordinates, double[] weights, double xvl, double[] u, double[] v, int nc, int nw,
			int[] rowRange, double kbd, double rmin, double rmax) {
		final int[] rxSet = new int[2]; // result for win2

		final double xc = window.adjustXForBandwidthDetermination(xvl, pointCoordinates[0]);

		// kernels without bounded support use all points of a fixed window
		if (kernel != KernelFunction.CAUCHY && kernel != KernelFunction.GAUSSIAN || window != WindowFunction.FIXED) {
			window.win2(pointCoordinates, weights, u, v, xc, rmin, rmax, rxSet, kbd, nc, nw);
		} else {
			rxSet[0] = 0;
			rxSet[1] = pointCoordinates[0].length - 1;
		}

		kbd = window.adjustBandwidthForFurthestPoint(xc, pointCoordinates, rxSet[0], rxSet[1], kbd, nc);

		rowRange[0] = rxSet[0];
		// rowRange is end-exclusive while rxSet is inclusive at both ends.
		rowRange[1] = rxSet[1] + 1;

		if (kernel == KernelFunction.CAUCHY || kernel == KernelFunction.GAUSSIAN) {
			rowRange[0] = 0;
			rowRange[1] = pointCoordinates[0].length;
		}

		final double sumwt = computeWeightedCount(rxSet, weights, pointCoordinates, xvl, kbd);
		return sumwt / kbd;
	}// smooth2D

	/**
	 * Comparator for indices (Integer) into a row of a summary matrix, ordering on values in the matrix. The comparator
	 * puts the second row last, so the data are sorted by the other column(s) first and then by the second for easier
	 * scanning.
	 */
	@SuppressWarnings("boxing")
	static public final class IndexedRowComparatorUsingYLast implements Comparator {
		private final double[][] data;

		public IndexedRowComparatorUsingYLast(final double[][] start) {
			data = start;
		}

		/**
		 * Compares columns from last to first, skipping column 1, then breaks ties on column 1.
		 */
		public int compare(Object o1, Object o2) {
			final int index1 = (Integer) o1;
			final int index2 = (Integer) o2;
			for (int col = data.length - 1; col >= 0; col--) {
				if (col == 1) continue;
				final int diff = Double.compare(data[col][index1], data[col][index2]);
				if (diff != 0) return diff;
			}
			// done with other columns
			return data.length > 1 ? Double.compare(data[1][index1], data[1][index2]) : 0;
		} // compare

	} // IndexedRowComparatorUsingYLast

}
