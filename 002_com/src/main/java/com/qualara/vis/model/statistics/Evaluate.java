package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.TableRows;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.EvaluateStatisticSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;

/**
 * Compute the y value at a given x by interpolating the data.
 */
@Copyright(
      "\r\n" +
              "\r\n" +
              "Licensed Materials - Property of Example\r\n" +
              "\r\n" +
              "Example SPSS Products: Visualization Platform\r\n" +
              "\r\n" +
              "(C) Copyright Example Corp. 2003, 2011\r\n" +
              "\r\n" +
              "US Government Users Restricted Rights - Use, duplication or\r\n" +
              "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
              "\r\n"
)
public class Evaluate extends PositionStatistic
{

   private final String x;

   /**
    * Initialize the estimator.
    */
   public Evaluate(final EvaluateStatisticSpecification aEvaluateStatisticSpecification)
   {
      super(INITIALIZE_NONE, false, false);
      x = aEvaluateStatisticSpecification.getX();
   }

   /**
    * Can produce categorical output.
    */
   public boolean allowsCategoricalOutput()
   {
      return true;
   }

   /**
    * Evaluate the controlling sequence.
    */
   public SubGraph compute(final DataSubset aSubset, final Scale[] aScales, final Double aBinCount)
           throws VisualizationException
   {
      // Ignore aBinCount. Use aScales[0] instead.
      final double xTransform = aScales[0].transformStringValue(x);

      // Interpolate based on the value in dimension 1.
      final double[][] a = aSubset.getData();

      int ix = 0;
      // The scan stops at the first x strictly greater than the target, so it assumes the x values
      // are sorted ascending; ties with the target are stepped past.
      while (ix < a[0].length && !(a[0][ix] > xTransform)) {
         ++ix;
      }

      final double yEval;
      // This branch also covers empty data, where the scan ends with ix at 0.
      if (ix <= 0) {
         // xTransform is smaller than the smallest x; extrapolation is not valid.
         yEval = Double.NaN;
      }
      else if (ix >= a[0].length) {
         // xTransform is larger than the largest x; extrapolation is not valid.
         final double x0 = a[0][a[0].length - 1];
         final double y0 = a[1][a[0].length - 1];
         // Only an exact match with the last x gives a value. For example, with x values 1, 2, 3,
         // a target of 3 returns the y at 3, while 3.5 gives NaN.
         yEval = (x0 == xTransform) ? y0 : Double.NaN;
      }
      else {
         // xTransform is between two observations at ix-1 and ix.
         final double x0 = a[0][ix - 1];
         final double y0 = a[1][ix - 1];
         final double x1 = a[0][ix];
         final double y1 = a[1][ix];

         if (x0 == xTransform) {
            // Exact match at ix-1.
            yEval = y0;
         }
         else if (x1 == xTransform) {
            // Exact match at ix.
            yEval = y1;
         }
         else {
            // Linear interpolation between ix-1 and ix.
            final double p = (xTransform - x0) / (x1 - x0);
            yEval = SMath.interpolate(p, y0, y1);
         }
      }
      // The single output point is linked to every row of the subset.
      final int[][] rows = {
              aSubset.getRows().getAllRows()
      };
      return new PointSubGraph(
              new double[][]
                      {
                              {xTransform},
                              {yEval}
                      },
              null,
              new TableRows(rows)
      );
   }

}
