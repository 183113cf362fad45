/*
 * Draws a theoretical distribution curve, normal by default, across the x scale's transformed
 * range. The constructor checks which parameters each distribution type needs, and initialize
 * records the weighted count of all data. compute takes the two distribution parameters from the
 * specification or derives them from the subset's mean and standard deviation, evaluates the
 * density at segments meshed x values, and scales it to an area. getResultRange reuses compute to
 * find the tallest point so the y axis can fit the curve.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.StatisticVariablesException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.BasicStats;

import java.text.ParseException;

/**
 * Takes a set of numbers and calculates the normal distribution (or another distribution type) curve.
 */
public class Distribution extends PositionStatistic {

    /**
     * The number of points on our generated curve.
     */
    final int segments;                                  

    // totalCount is the weighted count of all usable points
    private double totalCount;

    private final DistributionStatisticSpecification specification;
    private final DistributionType distribution;

    public Distribution(DistributionStatisticSpecification specification) throws BadParameterException {
        super(INITIALIZE_DATA, true, true);
        this.specification = specification;
        segments = ParameterUtil.get(specification.getSegments(), 200);
        distribution = specification.getDistributionType() == null ? DistributionType.NORMAL : specification.getDistributionType();
        // Types checked with false may take their parameters from the data; types checked with
        // true must be given a parameter. NORMAL is not checked, so it accepts any combination of
        // parameters.
        if (distribution == DistributionType.UNIFORM) { checkTwoParameters(false); }
        if (distribution == DistributionType.EXPONENTIAL) { checkOneParameter(false); }
        if (distribution == DistributionType.POISSON) { checkOneParameter(false); }
        if (distribution == DistributionType.CHISQUARE) { checkOneParameter(true); }
        if (distribution == DistributionType.LOGISTIC) { checkTwoParameters(true); }
        if (distribution == DistributionType.BETA) { checkTwoParameters(true); }
        if (distribution == DistributionType.STUDENTIZEDRANGE) { checkTwoParameters(true); }
        if (distribution == DistributionType.WEIBULL) { checkTwoParameters(true); }
        if (distribution == DistributionType.F) { checkTwoParameters(true); }
        if (distribution == DistributionType.GAMMA) { checkOneParameter(true); }
        if (distribution == DistributionType.T) { checkOneParameter(true); }
 
    }

    /**
     * Rejects any secondary parameter, and, when required is true, a missing primary parameter.
     */
    private void checkOneParameter(boolean required) throws BadParameterException {
        if (specification.getSecondaryParameter() != null) {
            throw new BadParameterException("secondaryParameter", specification.getSecondaryParameter().toString(), "distribution");
        }
        if (required && specification.getParameter() == null) {
            throw new BadParameterException("parameter", null, distribution.toString());
        }
    }

    /**
     * Parameters must come as a pair: both, or neither when not required. Giving one without the
     * other throws an exception that names the missing one.
     */
    private void checkTwoParameters(boolean required) throws BadParameterException {
        if (!required && specification.getParameter() == null && specification.getSecondaryParameter() == null) {
            return;
        }
        if (specification.getParameter() == null && specification.getSecondaryParameter() != null) {
            throw new BadParameterException("parameter", null, distribution.toString());
        }
        if (specification.getParameter() != null && specification.getSecondaryParameter() == null) {
            throw new BadParameterException("secondaryParameter", null, distribution.toString());
        }
    }

    public int getAddedDimensionCount() {
        return 1;
    }

    public void initialize(DataSubset data, Scale[] scales) throws VisualizationException {
        super.initialize(data, scales);
        BasicStats stats = new BasicStats(data.getData()[0], data.getWeights());
        totalCount = stats.getWeightedCount(0);
    }

    public SubGraph compute(DataSubset datasubset, Scale[] scales, Double area, Cases originalCases) throws VisualizationException {
        if (scales.length != 2) {
            throw new StatisticVariablesException("distribution");
        }
        double[][] data = datasubset.getData();
        double[] weights = datasubset.getWeights();
        Range xRange = scales[0].getTransformedRange();
        // A scale range of NaN width falls back to the unit range, so the mesh still has a span.
        if (Double.isNaN(xRange.getRange())) {
            xRange = Range.UNIT;
        }
        BasicStats stats = new BasicStats(data[0], weights);
        double mean = stats.getMean(0);
        double stdev = stats.getSD(0);
        double weightedCount = stats.getWeightedCount(0);
        // if explicitly given an area use that, else the weighted count if positive, else 1.0;
        // an explicit area is then scaled by this subset's share of the total count
        double scale;
        if (area == null) {
            if (weightedCount > 0.0) {
                scale = weightedCount;
            } else {
                scale = 1.0;
            }
        } else {
            scale = area;
        }
        // For example, area 100 for a subset weighing 30 out of a total of 120 gives 25.
        if (area != null && totalCount > 0.0) {
            scale *= weightedCount / totalCount;
        }
        // A NaN scale, coming from a NaN area or count ratio, falls back to 1.
        if (Double.isNaN(scale)) {
            scale = 1.0;
        }
        double p = makeFirstParameter(mean, stdev, scales[0]);
        double q = makeSecondParameter(p, mean, stdev, scales[0], data[0], weights);
        double[][] resultData = new double[2][segments];
        // The row allocated above is replaced by the x mesh; row 1 holds the scaled densities.
        resultData[0] = xRange.getMesh(segments);
        for (int i = 0; i < segments; i++) {
            double x = resultData[0][i];
            resultData[1][i] = scale * getValue(x, p, q);
            // For the uniform type, the x at a jump between zero and nonzero height is moved to
            // 99% of the previous x plus 1% of its own, which makes the step nearly vertical. For
            // example, x values 2 then 3 become 2 then 2.01.
            if (distribution == DistributionType.UNIFORM && i > 0) {
                if (resultData[1][i] > 0 && resultData[1][i - 1] == 0) {
                    resultData[0][i] = resultData[0][i - 1] * .99 + resultData[0][i] * .01;
                }
                if (resultData[1][i] == 0 && resultData[1][i - 1] > 0) {
                    resultData[0][i] = resultData[0][i - 1] * .99 + resultData[0][i] * .01;
                }
            }
            // Infinite values are replaced by NaN.
            if (Double.isInfinite(resultData[1][i])) {
                resultData[1][i] = Double.NaN;
            }
        }
        Cases dataCases = datasubset.getCases();
        // Every curve point carries all cases of the subset.
        Cases cases = Cases.makeAllIdentical(segments, dataCases.getAllCases());
        PointSubGraph pointSubGraph = new PointSubGraph(resultData, null, cases);
        Mesh mesh = Mesh.makeRectangularMesh(new double[]{xRange.getRange() / segments});
        pointSubGraph.setMesh(mesh);
        return pointSubGraph;
    }



    /**
     * An explicit parameter is parsed with the x scale's format, so it is read in the axis's
     * notation. Otherwise only four types are derived from the data: exponential rate 1/mean,
     * normal and Poisson mean, and uniform lower bound mean minus sd·√3. The constructor's checks
     * require a parameter for every other type it checks.
     */
    private double makeFirstParameter(double mean, double stdev, Scale scale) throws VisualizationException {
        try {
            if (specification.getParameter() != null) {
                return scale.getFormat().toDouble(specification.getParameter().toString()); 
            }
        } catch (ParseException e) {
            throw new BadParameterException("parameter", specification.getParameter().toString(), specification.getId());
        }
        if (distribution == DistributionType.EXPONENTIAL) {
            return 1.0 / mean;
        } else if (distribution == DistributionType.NORMAL) {
            return mean;
        } else if (distribution == DistributionType.POISSON) {
            return mean;
        } else if (distribution == DistributionType.UNIFORM) {
            // A uniform on [a, b] has sd (b - a)/√12, so its half-width is sd·√3. For example,
            // mean 5 and sd 1 give 3.27 to 6.73.
            return mean - stdev * Math.sqrt(3.0);
        }
        throw new IllegalStateException("Should have set value or thrown error earlier: " + distribution);
    }

    private double makeSecondParameter(double p, double mean, double stdev, Scale scale, double[] data, double[] weights) throws VisualizationException {
        try {
            if (specification.getSecondaryParameter() != null) {
                return scale.getFormat().toDouble(specification.getSecondaryParameter().toString());
            }
        } catch (ParseException e) {
            throw new BadParameterException("secondaryParameter", specification.getSecondaryParameter().toString(), specification.getId());
        }
        if (distribution == DistributionType.UNIFORM) {
            return mean + stdev * Math.sqrt(3.0);
        } else if (specification.getParameter() == null) {
            return stdev;
        } else {
            // OK, here we need to adjust the standard deviation according to the primary parameter
            double sumsq = 0.0;
            double count = 0.0;
            for (int i = 0; i < data.length; i++) {
                double v = data[i];
                double w = weights == null ? 1.0 : weights[i];
                if (w > 0.0) {
                    count += w;
                    sumsq += w * (v - p) * (v - p);
                }
            }
            return Math.sqrt(sumsq / count);
        }
    }

    /**
     * Returns the unscaled density at x. Types not handled here pass p and q straight to the stats
     * library Distribution's pdf.
     */
    private double getValue(double x, double p, double q) throws BadParameterException {
        if (distribution == DistributionType.NORMAL) {
            return SMath.normal(x, p, q);
        } else if (distribution == DistributionType.UNIFORM) {
            // Height is 1/(q - p) on (p, q] and zero outside.
            if (x <= p || x > q) {
                return 0.0;
            }
            return 1.0 / (q - p);
        } else if (distribution == DistributionType.EXPONENTIAL) {
            // Exponential with rate p, zero below 0.
            if (x < 0) {
                return 0;
            }
            return p * Math.exp(-p * x);
        } else if (distribution == DistributionType.POISSON) {
            // For p up to 20, the Poisson probability is evaluated at real x through logGamma,
            // which gives a smooth curve. Above 20, a normal with mean p and sd √p is used
            // instead.
            if (p <= 20) {
                if (x < 0 ) {
                    return 0;
                }
                return Math.exp(-p + x * Math.log(p) - com.qualara.vis.util.stats.Distribution.logGamma(x + 1));
            }
            else {
                com.qualara.vis.util.stats.Distribution d = com.qualara.vis.util.stats.Distribution.NORMAL;
                return d.pdf(x, p, Math.sqrt(p));
            }
        } else {
            com.qualara.vis.util.stats.Distribution d = com.qualara.vis.util.stats.Distribution.forType(distribution);
            return d.pdf(x, p, q);
        }
    }

    /**
     * When there is more than one data row, the curve is computed on scale-transformed data to
     * find its peak. The y domain then runs from zero, if the y scale allows zero, up to that
     * peak, with both ends mapped back through the y scale. A non-positive areaUnderCurve means no
     * area was requested.
     */
    public ResultDomain[] getResultRange(DataSubset data, double areaUnderCurve, Scale[] scales) throws VisualizationException {
        ResultDomain[] ranges = super.getResultRange(data, areaUnderCurve, scales);
        if (data.getData().length > 1) {
            Double area = areaUnderCurve > 0.0 ? new Double(areaUnderCurve) : null;
            data.transformUsingScales(scales);
            double[] yValues = compute(data, scales, area, data.getCases()).getData()[yDim];
            double y = SMath.max(yValues);
            data.untransformUsingScales(scales);
            Range range;
            if (scales[yDim].allowsZero()) {
                range = new Range(scales[yDim].inverseTransformValue(0.0), scales[yDim].inverseTransformValue(y));
            } else {
                range = new Range(Double.NaN, scales[yDim].inverseTransformValue(y));
            }
            ranges[yDim] = new ResultDomain(range, false);
        }
        return ranges;
    }

}
