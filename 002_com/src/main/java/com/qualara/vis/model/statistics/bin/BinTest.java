/*
 * Exercises Bin, the binning statistic, against a small shared set of six points in three
 * dimensions. setUp rebuilds the data, the one-to-many case lists, the weights, the zero-one
 * scales and two DataSubset views that differ only in weights, so every test starts from the same
 * state. Each test sets options on the spec, constructs a Bin from it, and calls initialize and
 * then compute with the same subset and scales. The checks read the returned SubGraph's data rows,
 * cases, weights and mesh spacing, and sometimes read the bin's binSpecs and method fields
 * directly.
 */
package com.qualara.vis.model.statistics.bin;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

/**
 * Unit tests for Bin.
 */
public class BinTest extends ExtendedTestCase {
  /**
   * Indexed [dimension][point]: three dimensions of six points each, the layout that every
   * expected row below follows.
   */
  private double[][] data;    // source data
  /**
   * One case list per data point. Lists may be empty or repeat a case, so merged results
   * concatenate the lists rather than counting points.
   */
  private Cases cases;        // cases to partner with data
  /**
   * One weight per data point. The 99 on the first point and the 0 on the fifth make weighted
   * means and sums visibly differ from unweighted ones.
   */
  private double[] weights;
  /**
   * Rebuilt in setUp before every test, so options set by one test never carry into another.
   */
  private BinStatisticSpecification spec;
  /**
   * One scale per data dimension. Tests pass a prefix of this array to limit how many dimensions
   * Bin sees.
   */
  private Scale[] allScales;
  /**
   * Both views wrap the same arrays, and only weighted carries weights.
   */
  private DataSubset unweighted, weighted;

  /** Called before every Bin test. */
  @Override
  protected void setUp() throws Exception
  {
    data = new double [][]
        { { 0, 1, 4, 5, 6, 10 },
          { 1, 1, 4, 4, 9, 10 },
          { 1, 1, 1, 2, 2, 2 } };

    // Only the third dimension has string labels; the first two rows are null.
    String [][] strings = { null, null, { "1", "1", "1", "2", "2", "2" } };
    // Point 2 has no cases, and point 5 lists case 5 again along with 6 and 8. Merging all points
    // therefore yields the list 0,1,3,4,5,6,5,8 with the duplicate kept, as later tests expect.
    int [][] casesArray = { { 0 }, { 1 }, { }, { 3, 4 }, { 5 }, { 6, 5, 8 } };
    cases = Cases.makeOneToManyCases( casesArray );                // indices
    weights = new double [] { 99, 1, 1, 1, 0, 1 };

    // Nothing is set on this spec yet, so a test that sets no options exercises Bin's automatic
    // choices.
    spec = new BinStatisticSpecification();

    // canned scales are simple zero-one
    allScales = new Scale[]
        {
          ScaleFactory.makeZeroOne(),
          ScaleFactory.makeZeroOne(),
          ScaleFactory.makeZeroOne(),
        };

    // The same data, strings and cases back both subsets: null weights here and the shared weights
    // on the next line.
    unweighted = new DataSubset( data, strings, null, cases );
    weighted   = new DataSubset( data, strings, weights, cases );
  }

  /** Checks various aggregation and bindings for 3D. Member usage of computed results. */
  public void testXYDimensionsin3D() throws Exception {
    // One bin in each of the two bound dimensions, so every point lands in the single cell.
    spec.setBinCount(new int[] {1,1});
    spec.setMethod(BinMethodType.AGGREGATE);
    spec.setLocation(BinLocationType.GRID);
    spec.setDimensions(new int[]{1, 2}); //Bind to X&Y, not Z

    Bin bin = new Bin(spec);
    bin.initialize(unweighted, allScales);

    // Spec dimensions are one-based: entries 1 and 2 become dimension indices 0 and 1 on the bin
    // specs.
    assertEquals( 2, bin.binSpecs.length );
    assertEquals(0,bin.binSpecs[0].dimension);
    assertEquals(1,bin.binSpecs[1].dimension);
    // Binding two of three dimensions is expected to leave method null. When all three are bound,
    // in testXYZDimensionsin3D, it stays AGGREGATE.
    assertNull( bin.method );

    // Every test passes null and an empty Cases after the scales.
    SubGraph base = bin.compute( unweighted, allScales, null, Cases.makeNull());

    // The single bin spans 0 to 12 in x and y. Each of the six points keeps its own row but moves
    // to the bin centre 6, and the third row keeps its values because it was not bound.
    assertEquals( new double[]{6, 6, 6, 6, 6, 6}, base.getData()[0], .001);
    assertEquals( new double[]{6, 6, 6, 6, 6, 6}, base.getData()[1], .001);
    assertEquals( new double[]{1, 1, 1, 2, 2, 2}, base.getData()[2], .001);

    // The rows are not merged here, so the case lists pass through unchanged and no weights are
    // produced.
    assertEquals( base.getCases(), cases );
    assertNull( base.getWeights() );

    // Spacing is the bin width per data dimension: 12 for both bound dimensions and NaN for the
    // unbound third.
    assertEquals( new double [] { 12, 12, Double.NaN }, base.getMesh().getSpacing() );
  }

  /** Checks a single Y-bind with NR aggregation. Member usage of computed results. */
  public void testYDimensionin3D() throws Exception {
    spec.setBinCount(new int[] {1});
    spec.setMethod(BinMethodType.NOT_RESPONSE);
    spec.setLocation(BinLocationType.GRID);
    spec.setDimensions(new int[] { 2 }); //Bind to Y

    Bin bin = new Bin(spec);
    bin.initialize(unweighted, allScales);

    assertEquals( 1, bin.binSpecs.length );
    // Spec dimension 2 maps to index 1, the y row.
    assertEquals(1,bin.binSpecs[0].dimension);
    assertNull( bin.method );

    SubGraph base = bin.compute( unweighted, allScales, null, Cases.makeNull());

    // Only y moves, to its bin centre 6. x and the third row keep their values, and with
    // NOT_RESPONSE the six points stay separate.
    assertEquals( new double[]{0, 1, 4, 5, 6,  10}, base.getData()[0], .001);
    assertEquals( new double[]{6, 6, 6, 6, 6, 6}, base.getData()[1], .001);
    assertEquals( new double[]{1, 1,  1, 2,  2, 2}, base.getData()[2], .001);

    assertEquals( base.getCases(), cases );
    assertNull( base.getWeights() );

    assertEquals( new double [] { Double.NaN, 12, Double.NaN }, base.getMesh().getSpacing() );
  }

  /** Checks full(ish) aggregation on every axis. */
  public void testXYZDimensionsin3D() throws Exception {
    spec.setBinCount(new int[] {1,1,1});
    spec.setMethod(BinMethodType.AGGREGATE);
    spec.setLocation(BinLocationType.GRID);
    spec.setDimensions(new int[]{1, 3, 2}); //Bind to X, Z, then Y

    Bin bin = new Bin(spec);
    bin.initialize(unweighted, allScales);

    assertEquals( 3, bin.binSpecs.length );
    // The bin specs follow the spec's order, so one-based 1,3,2 become 0,2,1 and are not sorted.
    assertEquals(0,bin.binSpecs[0].dimension);
    assertEquals(2,bin.binSpecs[1].dimension);
    assertEquals(1,bin.binSpecs[2].dimension);
    assertEquals( BinMethodType.AGGREGATE, bin.method );

    SubGraph base = bin.compute( unweighted, allScales, null, Cases.makeNull());

    // With all three dimensions bound and aggregated, the six points collapse into one. x and y
    // sit at centre 6 of a 0-to-12 bin, and the third value is 1.5, the centre of a width-2 bin
    // covering 1 and 2.
    assertEquals( new double[]{6}, base.getData()[0], .001);
    assertEquals( new double[]{6}, base.getData()[1], .001);
    assertEquals( new double[]{1.5}, base.getData()[2], .001);

    // Spacing reports each bound dimension's bin width: 12, 12 and 2.
    assertEquals( new double [] { 12, 12, 2 }, base.getMesh().getSpacing(), .001 );
  }
  
  /** Checks that aggregation with weighted cases creates correct weights. Member usage of results. */
  public void test1DWeightedAggregationProducesCorrectWeights() throws Exception
  {
    // Three bins over x only. No location is set, so the values are bin centres.
    spec.setBinCount( new int[]{ 3 } );
    spec.setMethod( BinMethodType.AGGREGATE );

    Bin bin = new Bin( spec );

    // Passing a single scale limits Bin to the first data dimension.
    Scale[] scales = { allScales[ 0 ] };

    bin.initialize( weighted, scales );

    SubGraph result = bin.compute( weighted, scales, null, Cases.makeNull() );

    // The weighted range -0.5 to 10.5 split into three gives a width of 11/3 ≈ 3.667 and centres
    // 1.333, 5 and 8.667. x values 0 and 1 fall in the first bin, 4, 5 and 6 in the second, and 10
    // in the third.
    assertEquals( new double[]{ 1.3333, 5.0, 8.6666 }, result.getData()[ 0 ], .001 );
    // Result weights are per-bin sums of the input weights: 99+1 = 100, 1+1+0 = 2, and 1.
    assertEquals( new double[]{ 100.0, 2, 1 }, result.getWeights() );
  }

  /** Checks that 1D binning properly identifies cases for each bin, including the empty bins
    * filling the gaps, and that these go with the correct bins. */
  public void test1DWeightedWithGaps() throws Exception
  {
    spec.setBinStart( new DataValue[]{ new DataValue( 0.0 ) } );   // compute gaps
    spec.setBinWidth( new DataValue[]{ new DataValue( 1.0 ) } );   // explicit

    Bin bin = new Bin( spec );

    Scale[] scales = { allScales[ 0 ] };

    bin.initialize(weighted, scales);

    SubGraph result = bin.compute( weighted, scales, null, Cases.makeNull() );

    // Width 1 from 0 gives the bins [0,1), [1,2) and so on, so each point gets its own centre:
    // 0.5, 1.5, 4.5, 5.5, 6.5 and 10.5. The empty bins at 2, 3, 7, 8 and 9 follow after all
    // occupied ones, in ascending order.
    assertEquals( new double[]{ 0.5, 1.5, 4.5, 5.5, 6.5, 10.5, 2.5, 3.5, 7.5, 8.5, 9.5 }, 
                  result.getData()[ 0 ], .001 );
    // Occupied bins keep their points' y values. The appended empty bins have no source point, so
    // their y is NaN.
    assertEquals( new double[]{ 1, 1, 4, 4, 9, 10, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN },
                  result.getData()[ 1 ], .001 );
    // Empty bins get weight 0 and an empty case list, while occupied bins keep each point's own
    // weight and cases.
    assertEquals( new double[]{ 99, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0 }, result.getWeights() );
    int[][] casesByBins = new int[][]{ { 0 }, { 1 }, {}, { 3, 4 }, { 5 }, { 6, 5, 8 }, {}, {}, {}, {}, {} };
    assertEquals( Cases.makeOneToManyCases( casesByBins ), result.getCases() );
  }

  /** Checks aggregation: 2d, mesh 1x1, unweighted, bins at centroids. */
  public void test2DFullAggregationUnweightedCentroid() throws Exception
  {
    spec.setBinCount( new int[]{ 1, 1 } );
    spec.setMethod( BinMethodType.AGGREGATE );
    // Centroid placement puts each bin at the mean of its members instead of at its centre.
    spec.setLocation( BinLocationType.CENTROID );

    Bin bin = new Bin( spec );
    // Only the first two rows are passed, so both dimensions are bound and binned.
    DataSubset base = new DataSubset( new double[][]{ data[ 0 ], data[ 1 ] }, null, cases );
    Scale[] scales = { allScales[ 0 ], allScales[ 1 ] };

    bin.initialize( base, scales );

    SubGraph result = bin.compute( base, scales, null, Cases.makeNull() );

    // These locals shadow the fields from here on, so data and cases below refer to the result's.
    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // With one bin, the centroid is the plain mean: x is 26/6 ≈ 4.333 and y is 29/6 ≈ 4.833.
    assertEquals( new double[]{ 4.333333333333333 }, data[ 0 ], .001 );
    assertEquals( new double[]{ 4.833333333333333 }, data[ 1 ], .001 );
    // The merged point carries every case list concatenated in point order, with the duplicate 5
    // included.
    assertEquals( Cases.makeCasesForSingleItem( new int[] { 0, 1, 3, 4, 5, 6, 5, 8 } ), cases );
    // With unweighted input, the merged point's weight equals its member count, 6.
    assertEquals( new double[]{ 6 }, weights );
    assertEquals( new double[]{ 12, 12 }, spacing );
  }

  /** Checks aggregation: 2d, mesh 1x1, unweighted, with explicit bin starts. */
  public void test2DFullAggregationBinStarts() throws Exception
  {
    spec.setBinCount( new int[]{ 1, 1 } );
    // Starts below the data force each single bin to stretch from its start up to the data maximum
    // 10.
    spec.setBinStart( new DataValue[]{ new DataValue( -10.0 ), new DataValue( -5.0 ) } );
    spec.setDimensions( new int[]{ 1, 2 } );
    spec.setMethod( BinMethodType.AGGREGATE );

    Bin bin = new Bin( spec );
    DataSubset base = new DataSubset( new double[][]{ data[ 0 ], data[ 1 ] }, null, cases );
    Scale[] scales = { allScales[ 0 ], allScales[ 1 ] };

    bin.initialize( base, scales );

    SubGraph result = bin.compute( base, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // The x bin runs from -10 to 10, giving width 20 and centre 0. The y bin runs from -5 to 10,
    // giving width 15 and centre 2.5.
    assertEquals( new double[]{ 0 }, data[ 0 ], .001 );
    assertEquals( new double[]{ 2.5 }, data[ 1 ], .001 );
    assertEquals( Cases.makeCasesForSingleItem( new int[] { 0, 1, 3, 4, 5, 6, 5, 8 } ), cases );
    assertEquals( new double[]{ 6 }, weights );
    assertEquals( new double[]{ 20, 15 }, spacing, .001 );
  }

  /** Checks aggregation: 2d, mesh 1x1, unweighted, with dimensions reversed. */
  public void test2DFullAggregationBinStartsWithReversedDimensions() throws Exception
  {
    spec.setBinCount( new int[]{ 1, 1 } );
    // The binding order is 2,1 instead of 1,2.
    spec.setDimensions( new int[]{ 2, 1 } );
    spec.setMethod( BinMethodType.AGGREGATE );

    Bin bin = new Bin( spec );
    DataSubset base = new DataSubset( new double[][]{ data[ 0 ], data[ 1 ] }, null, cases );
    Scale[] scales = { allScales[ 0 ], allScales[ 1 ] };

    bin.initialize( base, scales );

    SubGraph result = bin.compute( base, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // Reversing the order leaves the result as in the unordered case: both dimensions still use a
    // 0-to-12 bin with centre 6.
    assertEquals( new double[]{ 6 }, data[ 0 ], .001 );
    assertEquals( new double[]{ 6 }, data[ 1 ], .001 );
    assertEquals( Cases.makeCasesForSingleItem( new int[] { 0, 1, 3, 4, 5, 6, 5, 8 } ), cases );
    assertEquals( new double[]{ 6 }, weights );
    assertEquals( new double[]{ 12, 12 }, spacing );
  }

  /** Checks dimension binding: 2d, mesh 1x1, unweighted, bins at centroids. */
  public void test2DNoAggregationUnweightedCentroid() throws Exception
  {
    spec.setBinCount( new int[]{ 1, 1 } );
    // ALL_DIMENSIONS bins every bound dimension but keeps one row per point.
    spec.setMethod( BinMethodType.ALL_DIMENSIONS );
    spec.setLocation( BinLocationType.CENTROID );

    Bin bin = new Bin( spec );
    DataSubset base = new DataSubset( new double[][]{ data[ 0 ], data[ 1 ] }, null, cases );
    Scale[] scales = { allScales[ 0 ], allScales[ 1 ] };

    bin.initialize( base, scales );

    SubGraph result = bin.compute( base, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // Each point moves to its bin's centroid, here the overall means 26/6 and 29/6. Cases pass
    // through unchanged and no weights are produced.
    assertEquals( new double[]{ 4.333333333333333, 4.333333333333333, 4.333333333333333,
                                4.333333333333333, 4.333333333333333, 4.333333333333333 }, data[ 0 ], .001 );
    assertEquals( new double[]{ 4.833333333333333, 4.833333333333333, 4.833333333333333,
                                4.833333333333333, 4.833333333333333, 4.833333333333333 }, data[ 1 ], .001 );
    assertEquals( base.getCases(), cases );
    assertNull( weights );
    assertEquals( new double[]{ 12, 12 }, spacing );
  }

  /**
   * Checks not-response binning of the first dimension in 3D data, with 3 bins;
   * data[1] is left unaffected.
   */
  public void test2Din3DUnweightedGridCenter() throws Exception
  {
    spec.setBinCount( new int[]{ 3 } );
    // NOT_RESPONSE with one count and three scales bins only the first dimension.
    spec.setMethod( BinMethodType.NOT_RESPONSE );

    Bin bin = new Bin( spec );

    bin.initialize( unweighted, allScales );

    SubGraph result = bin.compute( unweighted, allScales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // Three unweighted bins of width 4 from 0 give centres 2, 6 and 10. x values 0 and 1 map to 2,
    // values 4, 5 and 6 map to 6, and 10 maps to 10.
    assertEquals( new double[]{ 2, 2, 6, 6, 6, 10 }, data[ 0 ], .001 );
    assertEquals( unweighted.getData()[ 1 ], data[ 1 ] );
    assertEquals( new double[]{ 1, 1, 1, 2, 2, 2 }, data[ 2 ], .001 );
    assertEquals( unweighted.getCases(), cases );
    assertNull( weights );
    // The expected spacing is 4 for x, NaN for the untouched y, and 1 for the third dimension.
    assertEquals( new double[]{ 4, Double.NaN, 1 }, spacing );
  }

  /** Checks select-all aggregation on all bound dimensions. */
  public void test2DUnweightedGridCenter() throws Exception {
    // Three bins in x and two bins in y.
    spec.setBinCount(new int[] {3, 2});
    spec.setMethod(BinMethodType.ALL_DIMENSIONS);

    Bin bin = new Bin(spec);
    Scale[] scales = { allScales[0], allScales[1] };
    bin.initialize(unweighted, scales);

    SubGraph result = bin.compute( unweighted, scales, null, Cases.makeNull());

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    assertEquals( new double[]{ 2, 2, 6, 6, 6, 10 }, data[ 0 ], .001 );
    // Two y bins of width 6 over 0 to 12 have centres 3 and 9. y values 1 and 4 go to 3, and 9 and
    // 10 go to 9.
    assertEquals( new double[]{ 3, 3, 3, 3, 9,  9 }, data[ 1 ], .001 );
    assertEquals( unweighted.getData()[ 2 ], data[ 2 ] );
    assertEquals( unweighted.getCases(), cases );
    assertNull( weights );
    // Only the two scales passed are binned, so the third dimension's spacing is NaN and its row
    // comes back equal to the input.
    assertEquals( new double[]{ 4, 6, Double.NaN }, spacing );
  }

  /**
   * Checks select-all aggregation on all bound dimensions with hexagonal bins.
   */
  public void test2DUnweightedHexGridCenter() throws Exception
  {
    spec.setBinCount( new int[]{ 3, 2 } );
    spec.setMethod( BinMethodType.ALL_DIMENSIONS );
	  spec.setGridType( GridType.HEX );

    Bin bin = new Bin( spec );
    Scale[] scales = { allScales[ 0 ], allScales[ 1 ] };

    bin.initialize( unweighted, scales );

    SubGraph result = bin.compute( unweighted, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    assertEquals( new double[]{ 2, 2, 6, 6, 6, 10 }, data[ 0 ], .001 );
    // x still maps to 2, 6 and 10. In y, the columns at x 2 and 10 use centres 1.5 and 7.5, while
    // the middle column at x 6 uses 4.5 and 10.5, a shift of half the row height 6.
    assertEquals( new double[]{ 1.5, 1.5, 4.5, 4.5, 10.5, 7.5 }, data[ 1 ], .001 );
    assertEquals( unweighted.getData()[ 2 ], data[ 2 ] );
    assertEquals( unweighted.getCases(), cases );
    assertNull( weights );
    // The hex x spacing is the square width 4 times 2/√3, about 4.6188, while y keeps 6.
    assertEquals( new double[]{ 4.6188, 6, Double.NaN }, spacing, .01 );
  }

  /**
   * Checks select-all aggregation on all bound dimensions with hexagonal bins drawn at the centroid
   * of each bin.
   */
  public void test2DUnweightedHexCentroid() throws Exception
  {
    spec.setBinCount( new int[]{ 3, 2 } );
    spec.setMethod( BinMethodType.ALL_DIMENSIONS );
    spec.setGridType( GridType.HEX );
    spec.setLocation( BinLocationType.CENTROID );

    Bin bin = new Bin( spec );
    Scale[] scales = { allScales[ 0 ], allScales[ 1 ] };

    bin.initialize( unweighted, scales );

    SubGraph result = bin.compute( unweighted, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // Points sharing a hex cell average together: (0,1) and (1,1) give (0.5,1), and (4,4) and
    // (5,4) give (4.5,4). The last two points each sit alone and keep their values.
    assertEquals( new double[]{ 0.5, 0.5, 4.5, 4.5, 6, 10 }, data[ 0 ], .001 );
    assertEquals( new double[]{ 1, 1, 4, 4, 9, 10 }, data[ 1 ], .001 );
    assertEquals( unweighted.getData()[ 2 ], data[ 2 ] );
    assertEquals( unweighted.getCases(), cases );
    assertNull( weights );
    assertEquals( new double[]{ 4.6188, 6, Double.NaN }, spacing, .01 );
  }

  /** Checks select-all aggregation on all bound dimensions, requesting fewer bins than values. */
  public void test1DUnweightedGridCenter() throws Exception {
    // The second count has no scale to apply to, since only one scale is passed below.
    spec.setBinCount( new int[]{ 3, -1 } );
    spec.setMethod( BinMethodType.ALL_DIMENSIONS );

    Bin bin = new Bin( spec );
    Scale[] scales = { allScales[ 0 ] };

    bin.initialize( unweighted, scales );

    SubGraph result = bin.compute( unweighted, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    assertEquals( new double[]{ 2, 2, 6, 6, 6, 10 }, data[ 0 ], .001 );
    assertEquals( unweighted.getData()[ 1 ], data[ 1 ] );
    assertEquals( unweighted.getData()[ 2 ], data[ 2 ] );
    assertEquals( unweighted.getCases(), cases );
    assertNull( weights );
    // Only x is binned, so its spacing 4 is the only number.
    assertEquals( new double[]{ 4, Double.NaN, Double.NaN }, spacing );
  }

  /** Checks select-all aggregation on all bound dimensions, requesting fewer bins than values. */
  public void test1DWeightedGridCenter() throws Exception {
    spec.setBinCount( new int[]{ 3    } );
    spec.setMethod( BinMethodType.ALL_DIMENSIONS );

    Bin bin = new Bin( spec );
    Scale[] scales = { allScales[ 0 ] };

    bin.initialize( weighted, scales );

    SubGraph result = bin.compute( weighted, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // These are the same bins as in the weighted aggregation test, of width 11/3 from -0.5. Here
    // each point keeps its own row and weight and takes its bin's centre.
    assertEquals( new double[]{ 1.3333, 1.3333, 5, 5, 5, 8.6666 }, data[ 0 ], .001 );
    assertEquals( weighted.getData()[ 1 ], data[ 1 ] );
    assertEquals( weighted.getData()[ 2 ], data[ 2 ] );
    assertEquals( weighted.getCases(), cases );
    assertEquals( weighted.getWeights(), weights );
    assertEquals( new double[]{ 3.6666666666666665, Double.NaN, Double.NaN }, spacing, .001 );
  }

  /** Checks full centering on a single dimension, mesh 3, unweighted. */
  public void test1DUnweightedCentroids() throws Exception
  {
    spec.setBinCount( new int[]{ 3 } );
    spec.setLocation( BinLocationType.CENTROID );
    spec.setMethod( BinMethodType.ALL_DIMENSIONS );

    Bin bin = new Bin( spec );
    Scale[] scales = { allScales[ 0 ] };

    bin.initialize( unweighted, scales );

    SubGraph result = bin.compute( unweighted, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // Centroids per bin of width 4: (0+1)/2 = 0.5, (4+5+6)/3 = 5, and 10 alone.
    assertEquals( new double[]{ 0.5, 0.5, 5, 5, 5, 10 }, data[ 0 ], .001 );
    assertEquals( unweighted.getData()[ 1 ], data[ 1 ] );
    assertEquals( unweighted.getData()[ 2 ], data[ 2 ] );
    assertEquals( unweighted.getCases(), cases );
    assertNull( weights );
    assertEquals( new double[]{ 4, Double.NaN, Double.NaN }, spacing );
  }

  /** Checks full centering on a single dimension, mesh 3, weighted. */
  public void test1DWeightedCentroids() throws Exception
  {
    // Three counts go beyond the single scale passed below.
    spec.setBinCount( new int[]{ 3, -1, -1, -1 } );
    spec.setLocation( BinLocationType.CENTROID );
    spec.setMethod( BinMethodType.ALL_DIMENSIONS );

    Bin bin = new Bin( spec );
    Scale[] scales = { allScales[ 0 ] };

    bin.initialize( weighted, scales );

    SubGraph result = bin.compute( weighted, scales, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // Weighted centroids: (0×99 + 1×1)/100 = 0.01 and (4×1 + 5×1 + 6×0)/2 = 4.5, so the zero
    // weight removes 6 from its bin's mean.
    assertEquals( new double[]{ 0.01, 0.01, 4.5, 4.5, 4.5, 10 }, data[ 0 ], .001 );
    assertEquals( weighted.getData()[ 1 ], data[ 1 ] );
    assertEquals( weighted.getData()[ 2 ], data[ 2 ] );
    assertEquals( weighted.getCases(), cases );
    assertEquals( weighted.getWeights(), weights );
    // Spacing is 11/3, matching the weighted range -0.5 to 10.5 rather than the unweighted 0-to-12
    // grid.
    assertEquals( new double[]{ 3.6666666666666665, Double.NaN, Double.NaN }, spacing, .001 );
  }

  /** Checks proper degenerate behavior with 0 orthogonal dimensions. */
  public void test0Daggregated() throws Exception
  {
    spec.setMethod( BinMethodType.AGGREGATE );

    // There are no data dimensions at all, but the six case lists remain.
    unweighted = new DataSubset( new double[][]{}, new String[][]{}, null, cases );

    Bin bin = new Bin( spec );

    bin.initialize( unweighted, new Scale[]{} );

    SubGraph result = bin.compute( unweighted, new Scale[]{}, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] spacing = result.getMesh().getSpacing();

    assertEquals( new double[][]{}, data );
    // Even with no dimensions, aggregation merges all points into one item carrying every case
    // list.
    assertEquals( Cases.makeCasesForSingleItem( new int[] { 0, 1, 3, 4, 5, 6, 5, 8 } ), cases );
    // With no dimensions there is nothing to space, so the spacing array is empty.
    assertEquals( new double[]{}, spacing );
  }

  /** Checks proper degenerate behavior with 0 orthogonal dimensions. */
  public void test0DUnweightedBehavior() throws Exception {
    // The same empty-dimension input as above, with no method set on the spec.
    unweighted = new DataSubset( new double[][]{}, new String[][]{}, null, cases );

    Bin bin = new Bin(spec);

    bin.initialize(unweighted, new Scale[] { } );

    SubGraph result = bin.compute(unweighted, new Scale[] { }, null, Cases.makeNull());

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    // The result still has no data rows, and weights stay null for unweighted input.
    assertEquals( new double[][]{ }, data );
    assertEquals( cases, cases );
    assertNull( weights );
    assertEquals( new double[]{ }, spacing );
  }

  /** Checks proper degenerate behavior with 0 orthogonal dimensions. */
  public void test0DweightedBehavior() throws Exception
  {
    // The weighted variant of the empty-dimension input, keeping the six weights.
    weighted = new DataSubset( new double[][]{}, new String[][]{}, weights, cases );

    Bin bin = new Bin( spec );

    bin.initialize( weighted, new Scale[]{} );

    SubGraph result = bin.compute( weighted, new Scale[]{}, null, Cases.makeNull() );

    double[][] data = result.getData();
    Cases cases = result.getCases();
    double[] weights = result.getWeights();
    double[] spacing = result.getMesh().getSpacing();

    assertEquals( new double[][]{}, data );
    assertEquals( cases, cases );
    assertEquals( weights, weights );
    assertEquals( new double[]{}, spacing );
  }

  /** Checks calculations of automatic bin initializations on unweighted data. */
  public void testAutoBehavior() throws Exception {
    // One Bin is initialized four times with growing scale arrays, and each call replaces the bin
    // specs from the call before.
    Bin bin = new Bin(spec);
    // With no scales there is nothing to bin.
    bin.initialize(unweighted, new Scale [] { } );
    assertFalse( bin.getGridType() == GridType.HEX );
    assertFalse( bin.useCentroids() );
    assertEquals( 0, bin.binSpecs.length );

    bin.initialize(unweighted, new Scale [] { allScales[0] } );
    assertFalse( bin.getGridType() == GridType.HEX );
    assertFalse( bin.useCentroids() );
    assertEquals( 1, bin.binSpecs.length );

    // Automatic binning of x over 0 to 10 chooses 6 bins of size 2 starting at 0, which together
    // cover 0 to 12.
    assertEquals(6, bin.binSpecs[0].count);
    assertEquals(0, bin.binSpecs[0].min, .001);
    assertEquals(2, bin.binSpecs[0].size, .001);

    // Two scales still yield one bin spec, so the second dimension is expected to stay unbinned.
    bin.initialize(unweighted, new Scale [] { allScales[0], allScales[1] } );
    assertFalse( bin.getGridType() == GridType.HEX );
    assertFalse( bin.useCentroids() );
    assertEquals( 1, bin.binSpecs.length );

    assertEquals(6, bin.binSpecs[0].count);
    assertEquals(0, bin.binSpecs[0].min, .001);
    assertEquals(2, bin.binSpecs[0].size, .001);

    bin.initialize(unweighted, allScales);
    assertFalse( bin.getGridType() == GridType.HEX );
    assertFalse( bin.useCentroids() );
    // Three scales give two bin specs: once there are at least two scales, the automatic choice
    // binds one dimension fewer than there are scales.
    assertEquals( 2, bin.binSpecs.length );

    assertEquals(6, bin.binSpecs[0].count);
    assertEquals(0, bin.binSpecs[0].min, .001);
    assertEquals(2, bin.binSpecs[0].size, .001);

    assertEquals(6, bin.binSpecs[0].count);
    assertEquals(0, bin.binSpecs[0].min, .001);
    assertEquals(2, bin.binSpecs[0].size, .001);
  }

  /** Checks that facet graphs recalculate range and preserve state. */
  public void testFacetsDontShareScale() throws Exception
  {
    Bin bin = new Bin( spec );

    // With facets not sharing the spec, each getResultRange call recomputes the range from the
    // subset it is given.
    bin.setFacetsShareSpec( false );

    Scale[] scales = { allScales[0] };

    bin.initialize( weighted, scales );

    // The full weighted x data, 0 to 10, yields -0.5 to 10.5, half a unit beyond each end.
    assertEquals( new Range( -.5, 10.5 ), bin.getResultRange( weighted, 0, scales )[ 0 ].getRange() );

    // A one-dimensional subset of two points, 3 and 4, with plain indexing cases.
    DataSubset sliced = new DataSubset( new double[][]{ { 3, 4 } }, null, Cases.makeIndexing( 2 ) );
    
    // Recomputed from this subset, the range is 2.5 to 4.5, again half a unit past each end value.
    assertEquals( new Range( 2.5, 4.5 ), bin.getResultRange( sliced, 0, new Scale[]{ ScaleFactory.makeZeroOne() } )[0].getRange() );
  }

  /** Checks that facet graphs keep the shared range. */
   public void testFacetsShareScale() throws Exception
  {
    Bin bin = new Bin( spec );

    // Sharing the spec keeps the range found at initialize for every later subset.
    bin.setFacetsShareSpec( true );

    Scale[] scales = { allScales[0] };

    bin.initialize( weighted, scales );

    assertEquals( new Range( -.5, 10.5 ), bin.getResultRange( weighted, 0, scales )[ 0 ].getRange() );

    DataSubset sliced = new DataSubset( new double[][]{ { 3, 4 } }, null, Cases.makeIndexing( 2 ) );
    // The subset's own values are ignored, and the range from the full data, -0.5 to 10.5, comes
    // back.
    assertEquals( new Range( -.5, 10.5 ), bin.getResultRange( sliced, 0, new Scale[]{ ScaleFactory.makeZeroOne() } )[0].getRange() );
  }

   /**
    * Checks binning of very finely spaced x values.
    */
  public void testGranularity() throws VisualizationException
  {
    Bin bin = new Bin(spec);
    // 21 x values from 0.5 to 2.8, with a constant second row.
    data = new double [][] { { .5, .6, .7, .8, .9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.9, 2.0, 2.1, 2.2, 2.5, 2.6, 2.8 },
                             { .5, .5, .5, .5, .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5 } };
    // One weight per x value, with most of the weight near the middle of the range.
    weights = new double [] { 1,  5,  8, 43, 87, 141, 146, 102,  97,  64,  47,  21,  14,  7,    6,   6,   5,   1,   2,   1,   1};
    cases = Cases.makeIndexing(data[0].length);
    for (int i = 0; i < data[0].length; i++ )
    {
      // Scaling by 1e-10 shrinks x to 5e-11 through 2.8e-10, so automatic binning must cope with
      // tiny magnitudes.
      data[0][i] *= .0000000001;
    }
    
    DataSubset granular = new DataSubset( data, new String[][] {null, null}, weights, cases );
    allScales = new Scale[]
        {
          ScaleFactory.makeZeroOne(),
          ScaleFactory.makeZeroOne(),
        };
 
    // Two scales give one bin spec here, as in testAutoBehavior.
    bin.initialize(granular, allScales);

    assertTrue( bin.getGridType() == GridType.SQUARE );
    assertFalse( bin.useCentroids() );
    assertEquals( 1, bin.binSpecs.length );

    // 24 bins of 1e-11 starting at 4.5e-11 reach 2.85e-10, just past the largest value 2.8e-10.
    assertEquals(24, bin.binSpecs[0].count);
    assertEquals(4.5e-11, bin.binSpecs[0].min, .001);
    assertEquals(1e-11, bin.binSpecs[0].size, .001);
  }

  /**
   * Test simple case with explicit bin width.
   */
  public void testBinStartWithExplicitWidth() throws VisualizationException
  {
    // Only the width is given, so Bin must derive the start and the count.
    spec.setBinWidth( new DataValue[]{ new DataValue( .4 ) } );   // explicit
    Bin bin = new Bin(spec);

    data = new double [][] { { 2.0, 2.2, 2.3, 2.4, 2.5, 2.6, 2.7, 2.8, 2.9, 3.0, 3.1, 3.2, 3.3, 3.4, 3.5, 3.6, 3.7, 3.8, 3.9, 4.0, 4.1, 4.2, 4.4},
                             { .5, .5, .5, .5, .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5,  .5 } };
    weights = new double [] { 1,  3,  4,  3,  8,   5,   9,  14,  10,  26,  11,  13,   6,  12,   6,   4,   3,   6,   2,   1,   1,   1,  10 };
    cases = Cases.makeIndexing(data[0].length);
    
    DataSubset granular = new DataSubset( data, new String[][] {null, null}, weights, cases );
    allScales = new Scale[]
        {
          ScaleFactory.makeZeroOne(),
          ScaleFactory.makeZeroOne(),
        };
 
    bin.initialize(granular, allScales);

    assertTrue( bin.getGridType() == GridType.SQUARE );
    assertFalse( bin.useCentroids() );
    assertEquals( 1, bin.binSpecs.length );

    // Starting at the minimum 2.0, six bins of 0.4 end at 4.4. The value 4.4 therefore needs a
    // seventh bin ending at 4.8.
    assertEquals(7, bin.binSpecs[0].count);
    assertEquals(2.0, bin.binSpecs[0].min, .001);
    assertEquals(0.4, bin.binSpecs[0].size, .001);
  }
}
