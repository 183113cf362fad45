/*
 * Turns column-oriented data (data[variable][row]) into the outline of a statistical region and
 * returns it as StatResults. The constructor copies settings from a RegionStatisticSpecification.
 * run then records the data and scale ranges, wraps the data in a StatisticData and picks one of
 * three builders: a band around a polynomial or piecewise fit of the second column on the first,
 * one interval per run of rows sharing the same conditioning values, or a joint ellipse from a
 * straight-line fit. The builders read the instance fields that run sets and write into the single
 * fResults that run returns, and run overwrites model and degree as it goes.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.statistic.RegionLocationType;
import com.qualara.vis.specification.statistic.RegionModelType;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;

import java.util.Vector;

public class Region {

  /**
   * Set by run; every builder reads data, weights and case IDs from it.
   */
  private StatisticData dataset;
  /**
   * Only the CONFI interval uses it, for its critical value; the constructor replaces this default
   * with the specification's distribution.
   */
  private Distribution distribution = Distribution.NORMAL;
  private Location location = Location.MEDIAN;
  private int numSegments = 50;
  private int degree = 1;
  /**
   * Number of leading columns treated as conditions; run builds a conditional region when it is
   * above zero and the joint ellipse otherwise.
   */
  private int nCon = 1;
  /**
   * Coverage level; two-sided intervals use the 0.5 + alpha/2 quantile, so 0.95 becomes 0.975.
   */
  private double alpha = 0.95;
  private double df1 = 0;
  private double df2 = 0;
  /**
   * Breakpoints handed to the polynomial fit and prediction; the joint ellipse passes null
   * instead.
   */
  private double cutpoints[] = new double[0];
  /**
   * When true the band spans the data range on x, otherwise the scale range.
   */
  private boolean bounded = true;
  private boolean confidenceForIndividuals = false;
  private RegionModelType model ;
  /**
   * Created once per Region and returned by run, so a second run writes into the same object.
   */
  private StatResults fResults = new StatResults();
  private int nVar;
  private int nRow;
  private int nDim;
  /**
   * Indexed by variable with length 3, so run handles at most three columns; when a column has no
   * data range its scale range is copied in.
   */
  private double[] dataMin = new double[3];
  private double[] dataMax = new double[3];
  private double[] scaleMin = new double[3];
  private double[] scaleMax = new double[3];
  /**
   * Null means the fit estimates the intercept; otherwise the fit uses this value and the interval
   * formulas switch to their fixed-intercept forms.
   */
  private final Double fixedIntercept;

  /**
   * Missing specification values fall back to one conditional, degree 1, bounded, 100 segments,
   * alpha 0.95, df1 0 and df2 1; cutpoints are taken as given.
   */
  public Region(RegionStatisticSpecification specification) {
    this.nCon = ParameterUtil.get(specification.getNumberConditionals(), 1);
    this.degree = ParameterUtil.get(specification.getDegree(), 1);
    this.bounded = ParameterUtil.get(specification.getBounded(), true);
    this.cutpoints = specification.getCutpoints();
    this.numSegments = ParameterUtil.get(specification.getSegments(), 100);
    this.alpha = ParameterUtil.get(specification.getAlpha(), .95);
    this.df1 = ParameterUtil.get(specification.getDf1(), 0.0);
    this.df2 = ParameterUtil.get(specification.getDf2(), 1.0);
    this.confidenceForIndividuals = ParameterUtil.get(specification.getPredictIndividuals(), false);
    this.fixedIntercept = specification.getIntercept();
    this.distribution = Distribution.forType(specification.getDistribution());
    // Unspecified or unknown locations fall back to the mean
    if (specification.getLocation() == RegionLocationType.MEAN) {
      this.location = Location.MEAN;
    } else if (specification.getLocation() == RegionLocationType.MEDIAN) {
      this.location = Location.MEDIAN;
    } else if (specification.getLocation() == RegionLocationType.MODE) {
      this.location = Location.MODE;
    } else {
      this.location = Location.MEAN;
    }
    this.model = specification.getRegionType();
  }

  /**
   * data holds one array per variable, each of length nRow; weight may be null and caseIDs gives
   * one ID per row. A builder that finds fewer than three weighted cases returns early, so the
   * returned results then carry no coordinates.
   */
  public StatResults run(double[][] data,
                         double weight[],
                         int[] caseIDs,
                         Range[] dataRange,
                         Range[] scaleRange) throws BadParameterException {

    assert dataRange.length == scaleRange.length;
    assert dataRange.length == data.length;
    assert weight == null || weight.length == data[0].length;
    assert caseIDs.length == data[0].length;

    // The row count comes from the first column, so data must hold at least one column; the
    // builders later set nDim to 2.
    this.nRow = data[0].length;
    this.nVar = data.length;
    this.nDim = data.length;

    for(int i=0;i<data.length;++i) {
      if (dataRange[i] != null) {
        this.dataMin[i] = dataRange[i].getMin();
        this.dataMax[i] = dataRange[i].getMax();
      } else {
        this.dataMin[i] = scaleRange[i].getMin();
        this.dataMax[i] = scaleRange[i].getMax();
      }
      this.scaleMin[i] = scaleRange[i].getMin();
      this.scaleMax[i] = scaleRange[i].getMax();
    }

    dataset = new StatisticData(data, weight, caseIDs);

    // Fixed-degree models are mapped onto the general polynomial model
    if (model == RegionModelType.LINEAR) {
      model = RegionModelType.POLYNOMIAL;
      degree = 1;
    } else if (model == RegionModelType.QUADRATIC) {
      model = RegionModelType.POLYNOMIAL;
      degree = 2;
    } else if (model == RegionModelType.CUBIC) {
      model = RegionModelType.POLYNOMIAL;
      degree = 3;
    } else if (model == RegionModelType.PIECEWISE) {
      // A piecewise model keeps its type but is always fitted with straight segments.
      degree = 1;
    }

    // Line bands serve polynomial and piecewise models; every other model type gets one interval
    // per condition group.
    if (nCon > 0) {
      if (model == RegionModelType.POLYNOMIAL || model == RegionModelType.PIECEWISE) {
        conditionalLineRegion();
      } else {
        conditionalPointRegion();
      }
    } else {
      jointPointRegion();
    }

    return fResults;
  }

  /**
   * Fits data[1] against data[0], samples the fit at numSegments + 1 evenly spaced x values and
   * stores two points per x, (x, fit − s) then (x, fit + s), in bounds[0] and bounds[1], where s
   * is the t-based half-width. With 19 segments that is 20 x values and 40 points.
   */
  private void conditionalLineRegion() throws BadParameterException {
    double[][] data = dataset.getData();
    double[] weight = dataset.getWeight();

    // Compute residuals from the polynomial WLS fit

    nDim = 2;
    double b[] = LinearStat.polynomialWLS(data, weight, cutpoints, 0, nRow, nDim, degree,
        getModelAsSmoothMethod(), fixedIntercept);
    // Each residual is the observed y minus the fitted value at that row's x.
    double resid[] = new double[nRow];
    for (int i = 0; i < nRow; i++) {
      resid[i] = data[1][i] - LinearStat.polynomialPrediction(b, data[0][i], data[1][i],
          cutpoints, nDim, degree, getModelAsSmoothMethod());
    }

    double[][] temp = {resid, data[0]};

    // basic stats on residuals (column 0) and x (column 1)
    BasicStats stats = new BasicStats(temp, weight, 0, nRow);
    double weightedCount = stats.getWeightedCount(0);
    // Too few cases to compute a region
    if (weightedCount < 3) {
      // Returns without setting any coordinates.
      return;
    }

    // Compute the width of each segment in x(horizontal) axis
    int np = numSegments + 1;
    double xmin, xmax;
    if (bounded) {
      xmin = dataMin[0];
      xmax = dataMax[0];
    } else {
      xmin = scaleMin[0];
      xmax = scaleMax[0];
    }
    double xrange = xmax - xmin;
    // np − 1 steps between np points, so the last x reaches xmax up to rounding; a range of −2..2
    // with 19 segments gives steps of 4/19.
    double xdelta = xrange / (np - 1.0);
    double xval, yval;
    xval = xmin;
    yval = xval;
    double[][] bounds = new double[nDim + 1][2 * np];

    // two-sided interval expressed as the equivalent single-sided quantile
    double equivalentSingleSidedAlpha = 0.5 + alpha / 2.0;
    // Error degrees of freedom are the weighted count minus the number of coefficients, plus one
    // when the intercept is fixed. Four cases with a straight line give 4 − 2 = 2, so factor is
    // the 0.975 t quantile for 2 df, about 4.30 at alpha 0.95.
    double dfe = fixedIntercept == null ? weightedCount - b.length: weightedCount - b.length + 1;
    double factor = Distribution.T.cdfinv(equivalentSingleSidedAlpha, dfe, 0.0);
    // Variance times (n − 1) gives back the sum of squared deviations about the mean, for the
    // residuals and for x.
    double sse = stats.getVariance(0) * (weightedCount - 1.0);
    double ssx = stats.getVariance(1) * (weightedCount - 1.0);
    double xbar = stats.getMean(1);
    double mse = sse / dfe;
    double eSumOfSquare = stats.getSumOfSquare(0);
    double xSumOfSquare = stats.getSumOfSquare(1);
    // The fixed-intercept forms use the sums of squares from BasicStats instead of deviations
    // about the mean.
    double theta = Math.sqrt(eSumOfSquare / dfe);
    for (int i = 0; i < np; i++) {
      //Scaling factor (s) is calculated differently depending upon type of region (CI for individuals (P.I.) or band around the mean)
      double s ;
      // The individual form adds 1 inside the root, so its band is never narrower than the mean
      // band at the same x.
      if (confidenceForIndividuals) {
        // confidence for individuals
        if(fixedIntercept == null)
          s = factor * Math.sqrt(mse * (1.0 + 1.0 / weightedCount + (xval - xbar) * (xval - xbar) / ssx));
        else
          s = factor * theta * Math.sqrt(1 + (xval*xval) / xSumOfSquare);
      } else {
        // band around the mean
        if(fixedIntercept == null)
          s = factor * Math.sqrt(mse * (1.0 / weightedCount + (xval - xbar) * (xval - xbar) / ssx));
        else
          s = factor * theta * Math.sqrt((xval*xval) / xSumOfSquare);
      }
      // The band is centred on the fit at the sampled x, using the same model type and cutpoints
      // as the residual step.
      double pred = LinearStat.polynomialPrediction(b, xval, yval, cutpoints, 2, degree, getModelAsSmoothMethod());
      bounds[0][2 * i] = xval;
      bounds[0][2 * i + 1] = xval;

      bounds[1][2 * i] = pred - s;
      bounds[1][2 * i + 1] = pred + s;

      xval += xdelta;
    }
    fResults.setCoordinates(bounds);
  }

  /**
   * Maps the region model to the smoothing type the polynomial routines expect; any other model
   * type throws IllegalStateException.
   */
  private SmoothMethodType getModelAsSmoothMethod() {
    if (model == RegionModelType.PIECEWISE) {
      return SmoothMethodType.PIECEWISE;
    } else if (model == RegionModelType.POLYNOMIAL) {
      return  SmoothMethodType.POLYNOMIAL;
    }
    else {
      throw new IllegalStateException("Illegal region type for passing to polynomial method: " + model);
    }
  }

  /**
   * Walks the rows once, cutting them into runs of consecutive rows whose first nCon columns are
   * equal, and computes one interval of the last column per run. Rows are not regrouped, so equal
   * conditions separated by other values form separate groups. Conditions 1, 1, 2 give groups
   * [0,2) and [2,3).
   */
  private void conditionalPointRegion() {
    double[][] data = dataset.getData();
    double[] weight = dataset.getWeight();
    int[] caseIDs = dataset.getCaseIDs();

    double[] condition = new double[nVar - 1];
    int[] localCaseIDs = new int[nRow];
    Vector intervals = new Vector();
    Vector localCaseIDGroups = new Vector();
    // iRow1 is the first row of the open group; nID counts the case IDs collected for it.
    int iRow1 = 0;
    int nID = 0;
    setCondition(condition, 0, nCon);
    for (int i = 0; i < nRow; i++) {

      // A change closes the group [iRow1, i) before row i is counted, so row i's ID goes into the
      // next group.
      if (conditionHasChanged(condition, i, nCon)) {
        double statistic[] = new double[nVar + 1];
        int iRow2 = i;
        // statistic starts with the group's condition values; computeInterval writes the lower and
        // upper bounds into its last two slots.
        setCondition(statistic, iRow1, nCon);
        computeInterval(iRow1, iRow2, statistic);
        // A NaN lower bound drops the interval and its IDs together, keeping the two lists
        // aligned.
        if (!Double.isNaN(statistic[nVar - 1])) {
          intervals.addElement(statistic);
          int[] tempID = new int[nID];
          System.arraycopy(localCaseIDs, 0, tempID, 0, nID);
          localCaseIDGroups.addElement(tempID);
          localCaseIDs = new int[nRow];
          nID = 0;
        } else {
          localCaseIDs = new int[nRow];
          nID = 0;
        }
        iRow1 = i;
        setCondition(condition, i, nCon);
      }
      double wt = 1.0;
      if (weight != null) {
        wt = weight[i];
      }
      // Only rows with a value in the last column and a positive weight contribute IDs.
      if (!Double.isNaN(data[nVar - 1][i]) && wt > 0.0) {
        localCaseIDs[nID] = caseIDs[i];
        nID++;
      }
      // The last row closes the final group, which no change of condition would otherwise end.
      if (i == (nRow - 1)) {
        double statistic[] = new double[nVar + 1];
        int iRow2 = nRow;
        setCondition(statistic, iRow1, nCon);
        computeInterval(iRow1, iRow2, statistic);
        if (!Double.isNaN(statistic[nVar - 1])) {
          intervals.addElement(statistic);
          int[] tempID = new int[nID];
          System.arraycopy(localCaseIDs, 0, tempID, 0, nID);
          localCaseIDGroups.addElement(tempID);
        }
      }
    }

    int ns = intervals.size();
    // Two points per interval, both at the condition value: (condition, lower) and (condition,
    // upper); slots 0, 1 and 2 hold the condition, lower and upper bound when nVar is 2.
    double[][] bounds = new double[nVar][ns * 2];

    for (int i = 0; i < intervals.size(); i++) {
      double doubles[] = (double[]) intervals.elementAt(i);
      bounds[0][2 * i] = doubles[0];
      bounds[1][2 * i] = doubles[1];
      bounds[0][2 * i + 1] = doubles[0];
      bounds[1][2 * i + 1] = doubles[2];
    }
    fResults.setCoordinates(bounds);

    // Each ID group is stored twice so the case IDs line up with the two points of its interval.
    int[][] newCaseIDs = new int[2 * localCaseIDGroups.size()][];
    for (int i = 0; i < localCaseIDGroups.size(); i++) {
      newCaseIDs[2 * i] = (int[])localCaseIDGroups.get(i);
      newCaseIDs[2 * i + 1] = newCaseIDs[2 * i];
    }
    fResults.setCaseIDs(newCaseIDs);
  }

  /**
   * Compares with !=, so a NaN in the condition or the row always counts as a change.
   */
  private boolean conditionHasChanged(double[] condition, int iRow, int nConditions) {
    double data[][] = dataset.getData();
    for (int j = 0; j < nConditions; j++) {
      if (condition[j] != data[j][iRow]) {
        return true;
      }
    }
    return false;
  }

  private final void setCondition(double[] condition, int iRow, int nConditions) {
    double data[][] = dataset.getData();
    for (int j = 0; j < nConditions; j++) {
      condition[j] = data[j][iRow];
    }
  }

  /**
   * Writes the lower bound to result[nVar-1] and the upper bound to result[nVar]; an unhandled
   * model leaves them at 0. CONFI uses distribution.cdfinv at 0.5 + alpha/2 with df1 and df2 taken
   * from the specification.
   */
  private final void computeInterval(int iRow1, int iRow2, double result[]) {
    double data[][] = dataset.getData();
    double weight[] = dataset.getWeight();
    int iVar, upper, lower;
    double center;
    iVar = nVar - 1;
    lower = nVar - 1;
    upper = nVar;
    // Statistics cover rows iRow1 up to but not including iRow2.
    BasicStats stats = new BasicStats(data, weight, iRow1, iRow2);
    if (model == RegionModelType.SD) {
      result[lower] = stats.getMean(iVar) - stats.getSD(iVar);
      result[upper] = stats.getMean(iVar) + stats.getSD(iVar);
    } else if (model == RegionModelType.SE) {
      result[lower] = stats.getMean(iVar) - stats.getSE(iVar);
      result[upper] = stats.getMean(iVar) + stats.getSE(iVar);
    } else if (model == RegionModelType.RANGE) {
      result[lower] = stats.getMin(iVar);
      result[upper] = stats.getMax(iVar);
    } else if (model == RegionModelType.CONFI) {
      double criticalValue = distribution.cdfinv(0.5 + alpha / 2.0, df1, df2);
      result[lower] = stats.getMean(iVar) - criticalValue * stats.getSE(iVar);
      result[upper] = stats.getMean(iVar) + criticalValue * stats.getSE(iVar);
    } else if (model == RegionModelType.MAD) {
      // MAD centres on the configured mean, median or mode and spreads by the median absolute
      // deviation from that centre.
      center = location.compute(stats, iVar, data, weight, iRow1, iRow2);
      double dispersion = OrderStat.medianAbsoluteDeviation(data, weight, iRow1, iRow2, iVar, center);
      result[lower] = center - dispersion;
      result[upper] = center + dispersion;
    }
  }

  /**
   * Builds the outline of a confidence ellipse for the pair (data[0], data[1]) from a
   * straight-line fit. Each result row is [x, upper y, lower y], one per sampled x inside the
   * ellipse, unlike the other builders, which store one array per coordinate.
   */
  private void jointPointRegion() throws BadParameterException {
    double data[][] = dataset.getData();
    double weight[] = dataset.getWeight();

    nDim = 2;
    double b[] = LinearStat.polynomialWLS(data, weight, null,
        0, nRow, nDim, 1, SmoothMethodType.POLYNOMIAL, null);
    double resid[] = new double[nRow];
    for (int i = 0; i < nRow; i++) {
      resid[i] = data[1][i] - LinearStat.polynomialPrediction(b, data[0][i], data[1][i], null,
          nDim, 1, SmoothMethodType.POLYNOMIAL);
    }
    double temp[][] = {resid, data[0], data[1]};
    BasicStats stats = new BasicStats(temp, weight, 0, nRow);

    double xn = stats.getWeightedCount(0);
    if (xn < 3) {
      return;
    }
    double sdx = stats.getSD(1);
    double sdy = stats.getSD(2);
    // For a line fit, residual variance over y variance is 1 − r², so this recovers |r|; the
    // slope's sign then gives r its sign.
    double rho = Math.sqrt(1.0 - stats.getVariance(0) / stats.getVariance(2));

    if (b[1] < 0.0) {
      rho = -rho;
    }
    double xbar = stats.getMean(1);
    double ybar = stats.getMean(2);

    // Compute the width of each segment in x(horizontal) axis
    int np = numSegments + 1;
    double xmin = this.scaleMin[0];
    double xmax = this.scaleMax[0];

    double xrange = xmax - xmin;
    double xdelta = xrange / (np - 1.);
    double xval = xmin;
    // Size of the ellipse: 2(n − 1)/(n − 2) times the F quantile at alpha with 2 and n − 2 degrees
    // of freedom.
    double dy = 2.0 * (xn - 1.0) * Distribution.F.cdfinv(alpha, 2.0,
        xn - 2.0) / (xn - 2.0);
    double diff = dy * (1.0 - rho * rho);
    // Room for np sampled x values plus one opening and one closing tip point.
    double tmp[][] = new double[np + 2][nDim + 1];
    double coords[][];
    int ns = 0;
    boolean close = false;
    double dz = 0.0;
    // In standardised units the ellipse is t² − 2·rho·dx·t + dx² = dy(1 − rho²); for each x the
    // roots t = (−dz ± √w)/2 give the upper and lower y, and w < 0 means x lies outside.
    for (int i = 0; i < np; i++) {
      double d0 = dz;
      double dx = (xval - xbar) / sdx;
      dz = -2.0 * rho * dx;
      double w = dz * dz - 4.0 * ((dx * dx) - diff);
      if (w >= 0.0) {
        // Before the first inside point, a tip a quarter step to the left with both y on the
        // ellipse midline closes the left end.
        if (ns == 0) {
          tmp[ns][0] = xval - xdelta / 4.0;
          tmp[ns][1] = ybar - sdy * dz / 2.0;
          tmp[ns][2] = ybar - sdy * dz / 2.0;
          ns++;
        }
        tmp[ns][0] = xval;
        tmp[ns][1] = ybar + sdy * (-dz + Math.sqrt(w)) / 2.0;
        tmp[ns][2] = ybar + sdy * (-dz - Math.sqrt(w)) / 2.0;
        ns++;
        close = true;
      } else if (close) {
        tmp[ns][0] = tmp[ns - 1][0] + xdelta / 4.0;
        tmp[ns][1] = ybar - sdy * d0 / 2.0;
        tmp[ns][2] = ybar - sdy * d0 / 2.0;
        ns++;
        close = false;
      }
      xval += xdelta;
    }

    coords = new double[ns][nDim + 1];
    System.arraycopy(tmp, 0, coords, 0, ns);
    fResults.setCoordinates(coords);
    // Case IDs of complete rows are passed together with the sample count np.
    fResults.setCaseIDs(pickValidCaseIDs(0, nRow), np);
  }

  /**
   * Keeps the IDs of rows in [iRow1, iRow2) whose weight is absent or above zero and that have no
   * NaN in any of the nVar columns, in row order.
   */
  private final int[] pickValidCaseIDs(int iRow1, int iRow2) {
    double data[][] = dataset.getData();
    double weight[] = dataset.getWeight();
    int[] caseIDs = dataset.getCaseIDs();
    int temp[] = new int[iRow2 - iRow1];
    int nValid = 0;
    for (int i = iRow1; i < iRow2; i++) {
      boolean complete = weight == null || weight[i] > 0.0;
      if (complete)
        for (int j = 0; j < nVar; j++) {
          if (Double.isNaN(data[j][i]))
            complete = false;
        }
      if (complete) {
        temp[nValid] = caseIDs[i];
        nValid++;
      }
    }
    int[] localCaseIDs = new int[nValid];
    System.arraycopy(temp, 0, localCaseIDs, 0, nValid);
    return localCaseIDs;
  }

}
