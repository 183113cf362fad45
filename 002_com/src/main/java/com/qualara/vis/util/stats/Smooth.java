package com.qualara.vis.util.stats;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.statistic.KernelType;
import com.qualara.vis.specification.statistic.RobustType;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.WindowType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The statistic Smooth calculator. It can compute smooth statistics for a dataset
 * in both 2D and 3D.
 * As a statistic class, it computes both statistic and the adjusted data(smooth window) required for SMOOTH visuals.
 */
@SuppressWarnings("unchecked")
public class Smooth {

    private static final int MIN_DIMENSIONS = 2;
    private static final int MAX_DIMENSIONS = 3;

    private double[] scaleMin = new double[MAX_DIMENSIONS];
    private double[] scaleMax = new double[MAX_DIMENSIONS];
    private double[] dataMin = new double[MAX_DIMENSIONS];
    private double[] dataMax = new double[MAX_DIMENSIONS];
    private StatResults fResults = new StatResults();

    private StatisticData data;

    private int nRow;    // number of rows in the dataset
    private int nCol;    // number of columns in the dataset
    private int nVar;    // number of dimensions used in this calculation
    private int depVar;  // index of the dependent variable
    private int nDim;    // same as nVar
    private int np;
    private Filter filter;

    /**
     * Cutpoints (knots) used in the parametric regression
     */
    private final double[] cutpoints;

    private final KernelFunction kernel;
    private final WindowFunction window;
    private final SmoothMethodType model;
    private final int degree;
    private final int neighbors;
    private final RobustWeightingFunction robust;

    /**
     * Proportion of cases to include in smooth
     */
    private final double proportion;
    /**
     * Bandwidth (default is 0)
     */
    private final double bandwidth;
    /**
     * specs whether range is bounded by variable range or not, defaults to true
     */
    private final boolean bounded;
    /**
     * specs whether Marron and Nolan bandwidth to be used
     */
    private final boolean marron;
    private final boolean gridded;
    private final int numSegments;
    private final Double fixedIntercept;


    /**
     * Constructor - configured with a smooth specification
     *
     * @param spec the smooth specification
     * @param is3D a flag indicating if the dataset is a 3D dataset
     */
    public Smooth(SmoothStatisticSpecification spec, boolean is3D) {
        WindowFunction defaultWindow;
        KernelFunction defaultKernel;
        int defaultProportion;

        //Default values
        defaultProportion = 1 ;
        defaultWindow = WindowFunction.FIXED;
        defaultKernel = KernelFunction.EPANECHNIKOV;

        fixedIntercept = spec.getIntercept();
        // A null method means LINEAR. LINEAR, QUADRATIC and CUBIC are kept as POLYNOMIAL with a
        // fixed degree, so later code checks only for POLYNOMIAL.
        final SmoothMethodType specifiedModel =  (spec.getMethod() == null) ? SmoothMethodType.LINEAR : spec.getMethod();

        if (specifiedModel == SmoothMethodType.LINEAR) {
            model = SmoothMethodType.POLYNOMIAL;
            degree = 1;
        } else if (specifiedModel == SmoothMethodType.QUADRATIC) {
            model = SmoothMethodType.POLYNOMIAL;
            degree = 2;
        } else if (specifiedModel == SmoothMethodType.MEAN) {
            model = SmoothMethodType.MEAN;
            degree = ParameterUtil.get(spec.getDegree(), 1);
        } else if (specifiedModel == SmoothMethodType.MEDIAN) {
            model = SmoothMethodType.MEDIAN;
            degree = ParameterUtil.get(spec.getDegree(), 1);
        } else if (specifiedModel == SmoothMethodType.TRIM) {
            model = SmoothMethodType.TRIM;
            degree = ParameterUtil.get(spec.getDegree(), 1);
        } else if (specifiedModel == SmoothMethodType.POLYNOMIAL) {
            model = SmoothMethodType.POLYNOMIAL;
            degree = ParameterUtil.get(spec.getDegree(), 1);
        } else if (specifiedModel == SmoothMethodType.MONOTONIC) {
            model = SmoothMethodType.MONOTONIC;
            degree = ParameterUtil.get(spec.getDegree(), 1);
        } else if (specifiedModel == SmoothMethodType.CUBIC) {
            model = SmoothMethodType.POLYNOMIAL;
            degree = 3;
        } else if (specifiedModel == SmoothMethodType.LOESS) {
            model = SmoothMethodType.LOESS;
            degree = ParameterUtil.get(spec.getDegree(), 1);
            defaultWindow = WindowFunction.KNN;
            defaultKernel = KernelFunction.TRICUBE;
            defaultProportion = 0;
        } else if (specifiedModel == SmoothMethodType.POWER) {
            model = SmoothMethodType.POWER;
            degree = 1;
        } else if (specifiedModel == SmoothMethodType.LOG) {
            model = SmoothMethodType.LOG;
            degree = 1;
        } else if (specifiedModel == SmoothMethodType.PIECEWISE) {
            model = SmoothMethodType.PIECEWISE;
            degree = 1;
        } else {
            throw new IllegalArgumentException("Unknown model " + specifiedModel);
        }

        neighbors = ParameterUtil.get(spec.getNeighbors(), 0);
        // LOESS defaults the proportion to 0, so the window size depends on neighbors or on
        // explicit settings.
        proportion = ParameterUtil.get(spec.getProportion(), defaultProportion);
        bandwidth = ParameterUtil.get(spec.getBandwidth(), 0D);
        bounded = ParameterUtil.get(spec.getBounded(), true);
        marron = ParameterUtil.get(spec.getMarron(), false);
        gridded = ParameterUtil.get(spec.getGridded(), true);
        cutpoints = spec.getCutpoints();
        // The default gives a 226-point line in 2D and a 16 by 16 grid in 3D.
        numSegments = ParameterUtil.get(spec.getSegments(), is3D ? 15 : 225);

        if (spec.getRobust() != null) {
            if (spec.getRobust() == RobustType.ANDREWS) {
                robust = RobustWeightingFunction.ANDREWS;
            } else if (spec.getRobust() == RobustType.BIWEIGHT) {
                robust = RobustWeightingFunction.BIWEIGHT;
            } else if (spec.getRobust() == RobustType.CAUCHY) {
                robust = RobustWeightingFunction.CAUCHY;
            } else if (spec.getRobust() == RobustType.FAIR) {
                robust = RobustWeightingFunction.FAIR;
            } else if (spec.getRobust() == RobustType.HUBER) {
                robust = RobustWeightingFunction.HUBER;
            } else if (spec.getRobust() == RobustType.LOGISTIC) {
                robust = RobustWeightingFunction.LOGISTIC;
            } else if (spec.getRobust() == RobustType.TALWAR) {
                robust = RobustWeightingFunction.TALWAR;
            } else if (spec.getRobust() == RobustType.WELSCH) {
                robust = RobustWeightingFunction.WELSCH;
            }
            else {
                robust = RobustWeightingFunction.NOT_ROBUST;
            }

        }
        else{
            robust = RobustWeightingFunction.NOT_ROBUST;
        }
        if (spec.getKernel() != null) {

            if (spec.getKernel() == KernelType.UNIFORM) {
                kernel = KernelFunction.UNIFORM;
            } else if (spec.getKernel() == KernelType.EPANECHNIKOV) {
                kernel = KernelFunction.EPANECHNIKOV;
            } else if (spec.getKernel() == KernelType.BIWEIGHT) {
                kernel = KernelFunction.BIWEIGHT;
            } else if (spec.getKernel() == KernelType.TRIWEIGHT) {
                kernel = KernelFunction.TRIWEIGHT;
            } else if (spec.getKernel() == KernelType.TRICUBE) {
                kernel = KernelFunction.TRICUBE;
            } else if (spec.getKernel() == KernelType.GAUSSIAN) {
                kernel = KernelFunction.GAUSSIAN;
            } else if (spec.getKernel() == KernelType.CAUCHY) {
                kernel = KernelFunction.CAUCHY;
            }
            else {
                kernel = defaultKernel;
            }
        }
        else {
            kernel = defaultKernel;
        }
        if (spec.getWindowType() != null) {

            if (spec.getWindowType() == WindowType.FIXED) {
                window = WindowFunction.FIXED;
            } else if (spec.getWindowType() == WindowType.KNN) {
                window = WindowFunction.KNN;
            }
            else {
                window = defaultWindow;
            }
        }
        else {
            window = defaultWindow;
        }
    }

    /**
     * Runs a smooth calculation on a dataset.
     * The smooth technique (or model) applied can be one of described in {@link SmoothMethodType}
     *
     * @param data      the dataset, in a double[DIM][ROWS] format. The value for row i, DIM j is in data[j][i].
     * @param weight    the (optional) user weights, this may be null
     * @param caseIDs   the caseIDs
     * @param dataRange the user specified bounds. If any of its entries is null, it will be ignored.
     * @param scaleRange   the fixed bounds,e.g. {0, 100} for percentage. Note that scaleRange is required and must
     *                  be the same length as dataRanges. If any of the dataRange is not null,
     *                  corresponding scaleRange will be ignored.
     * @return the statistical computation results
     * @throws BadParameterException for invalid specification parameters
     */
    public StatResults run(double[][] data, double[] weight, int[] caseIDs, Range[] dataRange, Range[] scaleRange)
            throws BadParameterException {

        assert (dataRange.length == scaleRange.length);
        assert  (dataRange.length == data.length);
        assert ((weight == null) || (weight.length == data[0].length));
        assert (caseIDs.length == data[0].length);

        nRow = data[0].length;
        nCol = data.length;
        nVar = nCol;
        nDim = nCol;

        setBounds(dataRange, scaleRange);

        depVar = nCol - 1;

        this.data = new StatisticData(data, weight, caseIDs);

        assert (nVar >= MIN_DIMENSIONS && nVar <= MAX_DIMENSIONS);

        filter = new Filter(this.data.getData(), weight);

        if (model == SmoothMethodType.MONOTONIC) {
            // Monotonic fits run before the proportion check, so any proportion is ignored here;
            // only the first two columns are used, so a 3D dataset is fitted on x and y alone.
            double[][] points = {data[0], OrderStat.monotonicRegression(data[0], data[1])};
            fResults.setCoordinates(points);
        }
        else if (SMath.equals(proportion, 1D) && hasParametricVersion()) {
            parametricSmooth();
        } else {
            kernelSmooth();
        }
        return fResults;
    }
    private boolean hasParametricVersion() {
        return model == SmoothMethodType.LOG || model == SmoothMethodType.POWER || model == SmoothMethodType.POLYNOMIAL
                || model == SmoothMethodType.PIECEWISE;
    }

    private void setBounds(Range[] dataRange, Range[] scaleRange) {
        for (int i = 0; i < nCol; i++) {
            if (dataRange[i] != null) {
                dataMin[i] = dataRange[i].getMin();
                dataMax[i] = dataRange[i].getMax();
            }
            else {
                dataMin[i] = scaleRange[i].getMin();
                dataMax[i] = scaleRange[i].getMax();
            }

            scaleMin[i] = scaleRange[i].getMin();
            scaleMax[i] = scaleRange[i].getMax();
        }
    }
    private void parametricSmooth() throws BadParameterException {
        int nx=0;
        double xval = 0;
        double yval = 0;
        double xmin = 0;
        double xdelta = 0;
        double ydelta = 0;
        assert (nDim==2 || nDim==3);
        if (gridded) {
            np = numSegments + 1;
            nx = np;
            double xmax;
            if (bounded) {
                xmin = dataMin[0];
                xmax = dataMax[0];
            }
            else {
                xmin = scaleMin[0];
                xmax = scaleMax[0];
            }
            double xrange = xmax - xmin;
            // Example: with 225 segments, np is 226, and a range of 0 to 450 gives a step of 2, so
            // the grid runs 0, 2, ..., 450.
            xdelta = xrange / (np-1d);
            // Starting one step below xmin lets the increment at the top of the loop bring the
            // first grid point back to xmin.
            xval = xmin - xdelta;
        } else {
            np = nRow;
        }
        if ((nDim == 3) && gridded) {
            // In 3D the grid is square, with numSegments + 1 points per axis. Example: 15 segments
            // gives 16 * 16 = 256 points.
            np = (numSegments + 1) * (numSegments + 1);
            double ymin;
            double ymax;
            if (bounded) {
                ymin = dataMin[1];
                ymax = dataMax[1];
            }
            else {
                ymin = scaleMin[1];
                ymax = scaleMax[1];
            }
            double yrange = ymax - ymin;
            // Dividing by numSegments gives the same spacing as np - 1 on the x axis, because in
            // 3D nx is still numSegments + 1.
            ydelta = yrange / (numSegments);
            yval = ymin - ydelta;

        }
        final double[][] smooth = new double[nDim][np];
        final double[][] originalData = data.getData();
        final double[] weights = data.getWeight();
        double[] b;

        if (robust==RobustWeightingFunction.NOT_ROBUST) {
            b = LinearStat.polynomialWLS(originalData,weights, cutpoints, 0,nRow,nDim,degree,model,fixedIntercept);
        } else {
            b = LinearStat.robustWLS(originalData,weights, cutpoints, 0,nRow,nDim,degree, model,robust,fixedIntercept);
        }
        for (int i=0; i < np; i++) {
            if (gridded) {
                xval += xdelta;
                // The first pass lands here because i is 0, so x restarts at its minimum and y
                // steps from ymin minus ydelta up to ymin. Each later multiple of nx starts the
                // next grid row. In 2D nx equals np, so this fires once.
                if (i % nx == 0) {
                    xval = xmin;
                    yval += ydelta;
                }
            } else {
                // Without a grid, the fit is evaluated at each original row, so np must equal
                // nRow.
                xval=originalData[0][i];
                yval=originalData[1][i];
            }
            smooth[0][i]=xval;
            // In 2D depVar is 1, so the next line overwrites this y value with the prediction. In
            // 3D it is the grid's y coordinate.
            smooth[1][i]=yval;
            smooth[depVar][i]=LinearStat.polynomialPrediction(b,xval,yval,cutpoints,nDim,degree, model);
        }
        double sse = 0D;
        double sst = 0D;
        // R-squared is measured on the dependent variable column.
        double ymean = SMath.weightedMean(originalData[depVar], weights);
        for (int i = 0; i < originalData[0].length; i++) {
            xval=originalData[0][i];
            yval=originalData[1][i];
            double predictedY = LinearStat.polynomialPrediction(b,xval,yval,cutpoints,nDim,degree, model);
            final double observed = originalData[depVar][i];
            final double weight = (weights != null) ? weights[i] : 1;
            // Cases with zero or negative weight are left out of both sums. The sign checks drop
            // NaN products, because any comparison with NaN is false.
            if (weight > 0) {
                double ss = (observed-ymean) * (observed-ymean) * weight;
                double se = (observed-predictedY) * (observed-predictedY) * weight;
                if ((ss >= 0) && (se >= 0)) {
                    sst += ss;
                    sse += se;
                }
            }
        }
        // If sst is zero (all y equal, or no usable weight), R-squared is left unset rather than
        // divided by zero.
        if (sst > 0D) {
            fResults.setRSquared(1D - sse / sst);
        }

        fResults.setCoordinates(smooth);
        fResults.setCoefficients(b);
    }

    private void kernelSmooth() throws BadParameterException {
        //Begin, prepare 2D & 3D stats ---

        // filter out missing values and create a copy of the data used in the calculation
        final double[][] pts = new double[nCol][nRow];
        final int[] completeCaseID = new int[nRow];
        final double[] completeWeights = new double[nRow];
        // The arrays are sized for every row, but only the first nComplete entries hold cases that
        // passed the filter. Everything below must stop at nComplete.
        final int nComplete = filter.copyValidData(pts, completeWeights, completeCaseID);
        final BasicStats stats;

        // No weight,
        if (data.getWeight() == null) {
            // set complete weights
            for (int i = 0; i < nComplete; i++) {
                // Unweighted data gets a weight of 1 per case, so the kernel weights below can
                // multiply by weights[i] unchanged.
                completeWeights[i] = 1;
            }
            //basic stats for all non-missing cases
            stats = new BasicStats(pts, completeWeights, 0, nComplete);
        }
        else {
            //basic stats for all cases included in this dataset
            stats = new BasicStats(pts, completeWeights, 0, nComplete);
        }


        double xmin = stats.getMin(0);
        double xmax = stats.getMax(0);
        double xmean = stats.getMean(0);
        double xsd = stats.getSD(0);
        double ymin = stats.getMin(1);
        double ymax = stats.getMax(1);
        double ymean = stats.getMean(1);
        double ysd = stats.getSD(1);
        double zmean = stats.getMean(depVar);
        double zsd = stats.getSD(depVar);
        // From here on, pts is in standardized units (mean 0, SD 1). Grid coordinates, the
        // bandwidth and the window searches all work in these units, and results are mapped back
        // using mean + sd * value.
        LinearStat.stand(pts, xmean, xsd, 0, nComplete, 0);
        LinearStat.stand(pts, ymean, ysd, 0, nComplete, 1);
        if (nDim == 3) {
            LinearStat.stand(pts, zmean, zsd, 0, nComplete, 2);
        }
        //To this point, all statistics work is finished ---

        //Begin, prepare PRE 2D/3D stats part...

        double rmin = (xmin - xmean) / xsd;
        double rmax = (xmax - xmean) / xsd;
        double range = rmax - rmin;
        double band = window.computeBandwidth(range, nComplete, xsd, proportion, bandwidth, marron, kernel);
        // The window size is based on the weighted count of column 0, not on nComplete.
        int numInWindow = window.computeNW(neighbors, proportion, (int)stats.getWeightedCount(0));
        //PRE stats finished ---

        //Begin, gridding block (for both 2D & 3D)

        // for 2D, nx represents x grid; and for 3D, nx represents number of points on every grid
        // since the grid is always symmetric (or nx = ny)
        int nx=0;
        double xmn=0.0;
        double xxmx;
        double xdl=0.0;
        double xvl=0.0;
        if (gridded) {
            //np is the total number of points; there are numSegments+1 points for each axis
            np = numSegments + 1;
            nx = np;
            xmn = (xmin - xmean) / xsd;
            xxmx = (xmax - xmean) / xsd;
            // The grid here spans only the observed x range, in standardized units. The bounded,
            // dataRange and scaleRange settings apply only to the parametric path.
            xdl = (xxmx - xmn) / (np-1.0);
            xvl = xmn - xdl;
        } else {
            np = nComplete;
        }
        double ydl=0.0;
        double yvl=0.0;
        if ((nDim == 3) && gridded) {
            np = (numSegments + 1) * (numSegments + 1);
            double ymn = (ymin - ymean) / ysd;
            double yymx = (ymax - ymean) / ysd;
            ydl = (yymx - ymn) / numSegments;
            yvl = ymn - ydl;
        }

        //PRE 2D/3D part finished....

        //Calculate 2D/3D smooth and place them into this 2/3d-double-Array
        final double[][] smooth = new double[nDim][np];

        //PRE section for 2D...

        // store the points in the smooth window
        final double[] u = new double[nRow];

        // store the intercepts/means of the points in the smooth window (depends on the method used)
        final double[] v = new double[nRow];

        // store the weight that is used in the computation of the smooth window
        final double[] w = new double[nRow];

        // rows receives the first and past-the-end index of the rows last used, for the caller.
        final int[] rows = new int[2];
        double[] residuals = null;
        double[] rweights = null;

         // count the residuals for weighted computation
         if (model == SmoothMethodType.LOESS) {
            residuals = new double[nRow];
            rweights = new double[nRow];
        }

        for (int i=0; i < np; i++) {
            if (gridded) {
                xvl += xdl;
                if (i % nx == 0) {
                    xvl = xmn;
                    yvl += ydl;
                }
            } else {
                xvl=pts[0][i];
                yvl=pts[1][i];
            }
            smooth[0][i]=xmean + xsd * xvl;
            smooth[1][i]=ymean + ysd * yvl;

            if (nDim == 2) {
                // smooth2D may return NaN when the window is empty. That NaN then reaches the
                // output coordinate unchanged.
                yvl = smooth2D(pts, completeWeights, xvl, u, v, w, residuals, rweights, nComplete, numInWindow, rows, band, rmin, rmax);
                smooth[1][i]=ymean + ysd * yvl;
            }
            else if (nDim == 3) {
                double zvl = smoo3(pts, completeWeights, xvl, yvl, u, v, w, residuals, rweights, nComplete, numInWindow, rows, band);
                smooth[2][i]=zmean + zsd * zvl;
            }
        }

        fResults.setCoordinates(smooth);
    }

    private double smooth2D(double[][] pts, double[] weights, double sx, double[] u, double[] v, double[] w, double[] residuals, double[] rweights, int nc, int nw, int[] rows, double bw, double rmin, double rmax) throws BadParameterException {
        int[] bounds = new int[2];
        // win2 fills bounds with an inclusive row range, so loops below run to bounds[1] + 1. This
        // appears to depend on pts already being ordered by x.
        int nw1 = window.win2(pts, weights, u, v, sx, rmin, rmax, bounds, bw, nc, nw);

        //no data in window --return NaN
        if (nw1 < 1) {
            return Double.NaN;
        }

        //Adjust bandwidth
        bw = window.adjustBandwidthForFurthestPoint(sx, pts, bounds[0], bounds[1], bw, nc);
        rows[0] = bounds[0];
        rows[1] = bounds[1] + 1;

        if (model == SmoothMethodType.MEAN) {
            // MEAN is a kernel-weighted average of y over the window. It returns NaN when every
            // kernel weight is zero.
            return computeMean(bounds, weights, pts, sx, bw);
        }
        else if (model == SmoothMethodType.TRIM) {
            return computeTrim(bounds, pts, u, v, weights, sx, bw);
        }
        else if (model == SmoothMethodType.MEDIAN) {
            return computeMedian(bounds, pts, u, v);
        }
        else if (model == SmoothMethodType.POLYNOMIAL) {
            return computePoly(bounds, pts, sx, bw, weights, w);
        }
        else if (model == SmoothMethodType.LOESS) {
            return computeLoess(bounds, pts, sx, bw, weights, w, residuals, rweights);
        }
        else {
            throw new IllegalStateException();
        }
    }

    private double computePoly(int[] bounds, double[][] pts, double sx, double bw, double[] weights, double[] w) throws BadParameterException {
        //Computes polynomial smoothing
        for (int i = bounds[0]; i < bounds[1] + 1; i++) {
            //compute kernel function density of points in window
            double ckf = centeredKernelFunction(pts[0][i], sx, bw, kernel);
            //weight computed by kernel function density
            w[i] = weights[i] * ckf;
        }
        double[] b = LinearStat.polynomialWLS(pts, w, null, bounds[0], bounds[1] + 1, nDim, degree, model, null);
        // sx is passed for both coordinates. In 2D the second value appears not to be used.
        return LinearStat.polynomialPrediction(b, sx, sx, null, nDim, degree, model);
    }

    private double computeLoess(int[] bounds, double[][] pts, double sx, double bw, double[] weights, double[] w, double[] residuals, double[] rweights) throws BadParameterException {
        for (int i = bounds[0]; i < bounds[1] + 1; i++) {
            double ckf = centeredKernelFunction(pts[0][i], sx, bw, kernel);
            w[i] = weights[i] * ckf;
        }
        return loess(pts, w, residuals, rweights, sx, sx, nDim, bounds[0], bounds[1] + 1, depVar, degree);
    }

    private static double computeMedian(int[] bounds, double[][] pts, double[] u, double[] v) {
        int nw = 0;
        for (int i = bounds[0]; i < bounds[1] + 1; i++) {
            u[nw] = pts[0][i];
            v[nw] = pts[1][i];
            nw += 1;
        }
        //sort data by y values
        double[][] temp = {v,u};
        // Sorting copies rather than pts, so the x order of pts that the window search relies on
        // is left intact. u is carried along so each x stays paired with its y.
        SSort.doubleMatrixSort(temp, 0, nw, 0);

        // n1 and n2 pick the middle value, or the two middle values. Example: nw 5 gives 3 and 3.
        // nw 4 gives 2 and 3, which are then averaged.
        int n1 = (nw+1)/2;
        int n2 = nw-n1+1;
        return (v[n1-1] + v[n2-1])/2;
    }

    private double computeTrim(int[] bounds, double[][] pts, double[] u, double[] v, double []weights, double sx, double bw) {
        int nw = 0;
        final double[] wv = new double[v.length];
        for (int i = bounds[0]; i < bounds[1] + 1; i++) {
            u[nw] = pts[0][i];
            v[nw] = pts[1][i];
            wv[nw] = weights[i];
            nw += 1;
        }
        //Sort data by y value
        double[][] temp = {v,u,wv};
        SSort.doubleMatrixSort(temp, 0, nw, 0);

        // Keeps the middle half after sorting by y. Example: nw 8 gives n2 6 and n1 3, so indices
        // 2 to 5 are kept.
        int n2 = 3*nw/4;
        int n1 = nw-n2+1;

        double sf = 0D;
        double sumwt = 0D;
        for (int i = n1 - 1; i < n2; i++) {
            // wv is sorted with v, so wv[i] is the weight of the case whose y is at v[i].
            double wt = wv[i] * centeredKernelFunction(u[i], sx, bw, kernel);
            sf += v[i]*wt;
            sumwt += wt;
        }
        if (sumwt > 0D) {
            sf /= sumwt;
        }
        else {
            sf = Double.NaN;
        }
        return sf;
    }

    private double computeMean(int[] bounds, double[] weights, double[][] pts, double sx, double bw) {
        double sf = 0D;
        double sumwt = 0D;
        for (int i = bounds[0]; i < bounds[1]+1; i++) {
            double wt = weights[i] * centeredKernelFunction(pts[0][i], sx, bw, kernel);
            sf  += pts[1][i] * wt;
            sumwt += wt;
        }

        if (sumwt > 0D) {
            return sf / sumwt;
        }
        else {
            return Double.NaN;
        }
    }

    private double smoo3(double[][] pts, double[] weights, double sx, double sy, double[] u, double[] v, double[] w, double[] residuals, double[] rweights, int nc, int nw, int[] rows, double bw) throws BadParameterException {

        // number of points in window
        nw = window.win3(pts, u, sx, sy, bw, nc, nw);

        double sf = Double.NaN;

        if (nw < 1) {
            return sf;
        }

        int iRow1 = 0;
        int iRow2 = nw;

        //adjust bandwidth for points
        window.compute3DBandwidth(u, nw, bw);

        if (model == SmoothMethodType.MEAN) {
            sf = 0D;
            double sumwt = 0D;
            for (int i = 0; i < nw; i++) {
                double d = u[i];
                // kernel.compute takes u[i] directly, because u already holds scaled distances;
                // here centeredKernelFunction is not used.
                double wt = weights[i] * kernel.compute(d);
                sf += pts[2][i]*wt;
                sumwt += wt;
            }

            // we have at least 1 point
            if (sumwt > 0D) {
                // weight the sum of points by weights
                sf /= sumwt;
            }
            else {
                sf = Double.NaN;
            }
        }
        else if ((model == SmoothMethodType.TRIM) || (model == SmoothMethodType.MEDIAN)) {
            //sort all points by y values

            int i;
            final double[] wv = new double[v.length];
            for (i = 0; i < nw; i++) {
                v[i] = pts[2][i];
                wv[i] = weights[i];
            }
            double[][] temp = {v,u,wv};
            SSort.doubleMatrixSort(temp, 0, nw, 0);

            if (model == SmoothMethodType.TRIM) {
                int n2 = 3*nw/4;
                int n1 = nw-n2+1;
                sf= 0D; double sumwt=0D;

                for (i = n1-1; i < n2; i++) {
                    double d=u[i];
                    double wt = wv[i] * kernel.compute(d);
                    sf += v[i]*wt;
                    sumwt += wt;
                }

                if (sumwt>0D) {
                    sf/= sumwt;
                }
                else {
                    sf = Double.NaN;
                }
            }
            else if (model == SmoothMethodType.MEDIAN) {
                int n1 = (nw+1)/2;
                int n2 = nw-n1+1;
                sf = (v[n1-1] + v[n2-1])/2;
            }
        }
        else {
            for (int i = 0; i < nw; i++) {
                double d = u[i];
                w[i] = weights[i] * kernel.compute(d);
            }
            if (model == SmoothMethodType.POLYNOMIAL) {
                double[] b = LinearStat.polynomialWLS(pts, w, null, iRow1, iRow2, nDim, degree, model, null);
                sf = LinearStat.polynomialPrediction(b, sx, sy, null, nDim, degree, model);
            }
            else if (model == SmoothMethodType.LOESS) {
                sf = loess(pts, w, residuals, rweights, sx, sy, nDim, iRow1, iRow2, depVar, degree);
            }
        }
        rows[0] = iRow1;
        rows[1] = iRow2;
        return sf;
    }
    private static double centeredKernelFunction(double x, double a, double h, KernelFunction kernel) {
        // compute kernel(rescaled_x) using the given kernel

        // avoid a zero or negative bandwidth
        if (h <= 0D) {
            // A tiny positive bandwidth keeps the division finite. Then any point not exactly at
            // the centre gets a huge scaled distance and usually a zero kernel weight.
            h = 2.2e-16;
        }

        final double d = (x-a)/h;

        return kernel.compute(d);
    }

    private double loess(double[][] pts, double[] weights, double[] residuals, double[] rweights, double sx, double sy, int nv, int iRow1, int iRow2, int depVar, int degree) throws BadParameterException {

        double[] b = null;
        int niter = 5;
        // Five passes in total: one plain weighted fit, then four refits that use robustness
        // weights from the previous residuals.
        for (int iter = 1; niter >= iter; iter++) {
            if (iter == 1) {
                b = LinearStat.polynomialWLS(pts, weights, null, iRow1, iRow2, nv, degree, SmoothMethodType.POLYNOMIAL, null);
            }
            else {
                b = LinearStat.polynomialWLS(pts, rweights, null, iRow1, iRow2, nv, degree, SmoothMethodType.POLYNOMIAL, null);
            }

            if (iter < niter) {
                //Compute residuals...
                int nw = 0;
                for (int i = iRow1; i < iRow2; i++) {
                    // pts[depVar] is passed as the second coordinate. In 2D this is y, which the
                    // prediction appears not to use.
                    double sf = LinearStat.polynomialPrediction(b, pts[0][i], pts[depVar][i], null, nv, degree, SmoothMethodType.POLYNOMIAL);
                    // rweights briefly holds the signed residual; the loop below replaces it with
                    // the final weight.
                    rweights[i] = pts[depVar][i] - sf;
                    residuals[nw] = Math.abs(rweights[i]);
                    nw += 1;
                }

                //Compute median and weights
                Arrays.sort(residuals, 0, nw);
                
                int n1 = (nw + 1) / 2;
                int n2 = nw - n1 + 1;
                // 3 times (middle + middle) is 6 times the median absolute residual, the usual
                // biweight cutoff. Residuals at or beyond that get weight 0.
                double rmed6 = 3D * (residuals[n1 - 1] + residuals[n2 - 1]);
                for (int i = iRow1; i < iRow2; i++) {
                    rweights[i] = weights[i] * centeredKernelFunction(rweights[i], 0D, rmed6, KernelFunction.BIWEIGHT);
                }
            }
        }
        return LinearStat.polynomialPrediction(b, sx, sy, null, nv, degree, SmoothMethodType.POLYNOMIAL);
    }

    /** Calculate mesh size for one dimension, based on the parameter bounded.
     *
     * @param i the current dimension, 0 or 1, 0 for width and 1 for height
     * @param dataRange the user specified bounds. If any of its entries is null, it will be ignored.
     * @param scaleRange   the fixed bounds,e.g. {0, 100} for percentage. Note that scaleRange is required and must
     *                  be the same length as dataRanges. If any of the dataRange is not null,
     *                  corresponding scaleRange will be ignored.
     * @return the computed mesh size
     */
    public double getMeshSize(int i, Range[] dataRange, Range[] scaleRange) {
        setBounds(dataRange, scaleRange);
        if (bounded) {
            // This also overwrites the stored bounds that any later parametric run would read.
            return(dataMax[i] - dataMin[i]) / numSegments;
        }
        else {
            return(scaleMax[i] - scaleMin[i]) / numSegments;
        }
    }

    /**
     * Compares two indexed data rows using the highest dimensions first and the y-values last.
     */
    public static final class IndexedRowComparatorUsingYLast implements Comparator {

        private final double[][] data;

        public IndexedRowComparatorUsingYLast(double[][] data) {
            this.data = data;
        }

        public int compare(Object o1, Object o2) {
            // Elements must be Integer row indices; anything else throws ClassCastException.
            final int i1 = (Integer) o1;
            final int i2 = (Integer) o2;

            // Checks columns from the highest index down to 0, skipping column 1, then breaks ties
            // on column 1. In 3D the order is z, x, y; in 2D it is x, y.
            for (int i = data.length - 1; i >= 0; i--) {
                if (i != 1) {
                    int diff = Double.compare(data[i][i1], data[i][i2]);
                    if (diff != 0) {
                        return diff;
                    }
                }
            }
            // sort on Y last
            return (data.length > 1) ? Double.compare(data[1][i1], data[1][i2]) : 0;
        }
    }
}
