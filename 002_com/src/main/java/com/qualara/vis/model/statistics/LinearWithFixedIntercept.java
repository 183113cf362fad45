package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.StatisticDimensionException;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;
import com.qualara.vis.util.stats.StatResults;

/**
 * Least-squares style line forced through a given y-intercept, sampled over the x scale.
 */
public class LinearWithFixedIntercept
{
    private final int numSegments;
    private final double intercept;

    public LinearWithFixedIntercept( final SmoothStatisticSpecification specification )
            throws BadParameterException
    {
        numSegments = ParameterUtil.get( specification.getSegments(), 200 );
        intercept = ParameterUtil.get( specification.getIntercept(), 0.0 );

        // Check that the method and degree match with the assumptions
        final SmoothMethodType method = specification.getMethod();
        final int degree = ParameterUtil.get( specification.getDegree(), 1 );
        // Only a linear method, or a polynomial of degree 1, is accepted.
        if ( method != SmoothMethodType.LINEAR
                && ( method != SmoothMethodType.POLYNOMIAL || degree != 1 ) )
            throw new BadParameterException( "smoothStatistic", method.toString() );
    }

    /**
     * Return a mesh of points such that by joining each adjacent pair with a line
     * gets a best-fit line through the fixed intercept, weighted by the specified weights.
     *
     * @param config an array containing
     *           { the x values of the data points,
     *             the y values of the data points }
     * @param weights an array of weights for each data point.
     * @param allCases the case IDs of the data points.
     * @return a mesh of points
     * @throws com.qualara.vis.exception.StatisticDimensionException
     *           if the data submitted is not 2-D
     */
    public StatResults run( final double[][] config,
                            final double[] weights,
                            final int[] allCases,
                            final Range[] dataRanges,
                            final Range[] scaleRanges )
            throws StatisticDimensionException
    {
        if ( config.length != 2 )
            throw new StatisticDimensionException( "smoothStatistic", config.length, 2, 2 );

        final BasicStats basicStats = new BasicStats( config, weights );
        final double xMean = basicStats.getMean( 0 );
        final double yMean = basicStats.getMean( 1 );

        // y=mx+c
        // yMean=m*xMean+c
        // Solve for m
        // If xMean is zero, use the weighted least-squares slope through the intercept instead
        final double m = xMean != 0 ? ( yMean - intercept ) / xMean : slopeThroughIntercept( config, weights );

        final StatResults statResults = new StatResults();
        final double[][] points = new double[ 2 ][];
        // numSegments + 1 points span numSegments segments across the scale range, not the data
        // range.
        points[ 0 ] = scaleRanges[ 0 ].getMesh( numSegments+1 );
        points[ 1 ] = new double[ numSegments+1 ];
        for ( int i = 0; i < numSegments + 1; i++ )
        {
            // y=mx+c
            points[ 1 ][ i ] = m * points[ 0 ][ i ] + intercept;
        }

        statResults.setCoordinates( points );
        // Every mesh point is tied to all of the input cases.
        statResults.setCaseIDs( allCases, numSegments+1 );
        return statResults;

    }

    private double slopeThroughIntercept( final double[][] config, final double[] weights )
    {
        double sxy = 0.0;
        double sxx = 0.0;
        for ( int i = 0; i < config[ 0 ].length; i++ )
        {
            final double w = weights == null ? 1.0 : weights[ i ];
            final double x = config[ 0 ][ i ];
            // Rows are skipped as in BasicStats: no positive weight, or a missing value
            if ( !( w > 0 ) || Double.isNaN( x ) || Double.isNaN( config[ 1 ][ i ] ) )
                continue;
            sxy += w * x * ( config[ 1 ][ i ] - intercept );
            sxx += w * x * x;
        }
        return sxx == 0 ? 0.0 : sxy / sxx;
    }

    /**
     * Spacing between mesh points in dimension i. For example, a range of 10 with 200 segments
     * gives 0.05.
     */
    public double getMeshSize( int i, Range[] dataRange, Range[] scaleRange )
    {
        return scaleRange[ i ].getRange() / numSegments;
    }
}
