/*
 * Checks that Replicate hands unweighted input back unchanged and turns weighted rows into
 * repeated rows whose weights are at most 1. A row with weight w becomes floor(w) rows of weight
 * 1, plus one row holding any fractional remainder. A weight of 0 drops the row. The output cases
 * map each new row back to its source row.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.ExtendedTestCase;

public class ReplicateTest extends ExtendedTestCase
{
     
     /**
      * With null weights the very same data array and cases object are expected back, because
      * assertSame checks identity, not equality.
      */
     public void testOnUnweighted() {
          double[][] data = {
               { 1.0, 2.0, 3.0, 4.0 },
               { 3.0, 5.0, 7.0, 9.0 }
          };
          int[] cases = {0,1,2,3 };
          DataSubset input = new DataSubset(data,null,Cases.makeCasesForExactMapping(cases));
          SubGraph output = new Replicate().compute(input, new Scale[0],null,Cases.makeNull());
          assertSame(data,output.getData());
          assertSame(input.getCases(),output.getCases());
          assertNull(output.getWeights());
     }
     
     public void testOnWeighted() {
          double[][] data = {
               { 1.0, 2.0, 3.0, 4.0 },
               { 3.0, 5.0, 7.0, 9.0 }
          };
          double[] weights = { 0.0, 2.0, 3.0, 4.25 };
          int[] cases = {0,1,2,3 };
          
          DataSubset input = new DataSubset(data,weights,Cases.makeCasesForExactMapping(cases));
          SubGraph output = new Replicate().compute(input, new Scale[0],null,Cases.makeNull());

          // Weights 0, 2, 3 and 4.25 give 0 + 2 + 3 + (4 + 1) = 10 rows; row 0 vanishes because
          // its weight is 0.
          assertEquals(10, output.getLength());
          assertEquals(new double[] { 2, 2, 3, 3, 3, 4, 4, 4, 4, 4 }, output.getData()[0]);
          assertEquals(new double[] { 5, 5, 7, 7, 7, 9, 9, 9, 9, 9 }, output.getData()[1]);
          // The last copy of row 3 carries the leftover 0.25, so the weights still sum to 9.25.
          assertEquals(new double[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0.25 }, output.getWeights());
          assertNull(output.getStrings());
          // Source rows 1, 2 and 3 appear 2, 3 and 5 times, matching the repeated data values
          // above.
          assertEquals(Cases.makeCasesForExactMapping(new int[] { 1, 1, 2, 2, 2, 3, 3, 3, 3, 3 }), output.getCases());
     }

     public void testOnWeightedWithStrings() {
          double[][] data = {
               { 1.0, 2.0, 3.0, 4.0 },
               { 3.0, 5.0, 7.0, 9.0 }
          };
          // The second string column is null to check that a missing string column stays null
          // while the first is repeated in step with the numbers.
          String[][] strings = {
               { "a", "b", "c", "d" },
               null
          };
          double[] weights = { 0.0, 2.0, 3.0, 4.25 };
          int[] cases = {0,1,2,3 };
          
          DataSubset input = new DataSubset(data,strings,weights,Cases.makeCasesForExactMapping(cases));
          SubGraph output = new Replicate().compute(input, new Scale[0],null,Cases.makeNull());

          assertEquals(10, output.getLength());
          assertEquals(new double[] { 2, 2, 3, 3, 3, 4, 4, 4, 4, 4 }, output.getData()[0]);
          assertEquals(new double[] { 5, 5, 7, 7, 7, 9, 9, 9, 9, 9 }, output.getData()[1]);
          assertEquals(new String[] { "b", "b", "c", "c", "c", "d", "d", "d", "d", "d" }, output.getStrings()[0]);
          assertNull(output.getStrings()[1]);
          assertEquals(new double[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0.25 }, output.getWeights());
          assertEquals(Cases.makeCasesForExactMapping(new int[] { 1, 1, 2, 2, 2, 3, 3, 3, 3, 3 }), output.getCases());
     }
}
