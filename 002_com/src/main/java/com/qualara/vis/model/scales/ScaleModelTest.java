/*
 * Tests that ScaleModel builds position and renderer scales with the expected ranges, canvas
 * mapping and tick labels. Most tests go through createPositionScale, which asks PositionAesthetic
 * for per-dimension result domains and then passes them to createScaleFromRanges. setUp prepares
 * the statistics and base scales the tests use. Each test makes a fresh ScaleModel, picks a mock
 * VarSet and checks the scale's range ends with a tolerance of 0.001.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.statistics.ChainedStatistic;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.SummaryPositionStatistic;
import com.qualara.vis.model.statistics.bin.Bin;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Expected numbers depend on the data held by MockVarSets, so the assertions compare cases with
 * each other. For example, female data gives exact bounds 8 to 32 in testMappings and nice bounds
 * 5 to 35 in testDefaultContinuous.
 */
public class ScaleModelTest extends ExtendedTestCase {

    /**
     * Identity singleton, used as is, without a summary step.
     */
    private PositionStatistic positionStatistic;
    /**
     * Bin with two bins per dimension, followed by the mean statistic; tests must call initialize
     * on it before asking for ranges.
     */
    private PositionStatistic chainedStatistic;
    private PositionStatistic sumStatistic;
    private PositionStatistic meanStatistic;
    /**
     * A single zero-to-one base scale, passed when only dimension 0 is used.
     */
    private Scale[] scales;
    /**
     * Two entries that hold the same scale object, for two-dimensional tests where dimension 1 is
     * the Y dimension.
     */
    private Scale[] scales2;

    /**
     * Crossing F with AB and passing area 2.0 gives a stacked range of 0 to 4, which is double the
     * 0 to 2 area-1.0 mean cases elsewhere.
     */
    public void test3DStacked() throws Exception {
        ScaleModel spec = new ScaleModel();

        //with statistic

        VarSet varset = MockVarSets.makeF(Purpose.COORDINATE).cross(MockVarSets.makeAB(Purpose.COORDINATE));

        // Points the statistic's Y dimension at dimension 0, matching the stackDimension of 0
        // passed below.
        positionStatistic.setYDimension(0);
        Scale scale =
                createPositionScale(spec, varset, 0, positionStatistic, 2.0, scales, 0, true);
        assertEquals(0.0, scale.getRange().getMin(), 0.001);
        assertEquals(4.0, scale.getRange().getMax(), 0.001);
    }

    public void testBorder() throws Exception {
        ScaleModel spec = new ScaleModel();
        // Both margins are lengths in percent, applied on top of the stacked 0 to 100 range seen
        // in testDefaultStacked.
        spec.setUpperMargin(new Length("10%"));
        spec.setLowerMargin(new Length("10%"));

        //with statistic

        VarSet varset = MockVarSets.makeFemale();

        positionStatistic.setYDimension(0);
        Scale scale =
                createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, 0, true);
        // The data span of 100 becomes 80% of the final span, so the total span is 125 and 12.5 is
        // added at each end. Then 0 maps to (0 + 12.5) / 125 = 0.1 and 100 maps to 112.5 / 125 =
        // 0.9.
        assertEquals(-12.5, scale.getRange().getMin(), 0.001);
        assertEquals(112.5, scale.getRange().getMax(), 0.001);
        assertEquals(0.1, scale.toCanonicalCoordinates(0.0), 0.001);
        assertEquals(0.9, scale.toCanonicalCoordinates(100.0), 0.001);
    }

    public void testCategoricalCreatePositionScale() throws Exception {
        ScaleModel spec = new ScaleModel();

        String[] data = new String[]{"B", "A", "C"};
        // Explicit categories fix both the count of slots and their order, and the ticks keep this
        // order rather than sorting it.
        spec.setCategories(Arrays.asList(data));

        VarSet varset = MockVarSets.makeA(Purpose.COORDINATE);

        //not stacked

        Scale scale =
                createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        // Three categories occupy positions 1 to 3, with half a unit of padding at each end,
        // giving 0.5 to 3.5.
        assertEquals(0.5, scale.getRange().getMin(), 0.001);
        assertEquals(3.5, scale.getRange().getMax(), 0.001);

        List ticks = scale.getMajorTicks(null, 0.0, null, null);

        assertEquals(3, ticks.size());
        assertEquals("B", ((Tick) ticks.get(0)).getLabel());
        assertEquals("A", ((Tick) ticks.get(1)).getLabel());
        assertEquals("C", ((Tick) ticks.get(2)).getLabel());

        //more categories

        spec.setCategories(Arrays.asList(new String[]{"A", "D", "B", "C"}));
        // Setting four categories on the same model widens the range to 0.5 to 4.5, so the
        // category list is read anew on each call.
        scale = createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        assertEquals(0.5, scale.getRange().getMin(), 0.001);
        assertEquals(4.5, scale.getRange().getMax(), 0.001);

        ticks = scale.getMajorTicks(null, 0.0, null, null);

        assertEquals(4, ticks.size());
        assertEquals("A", ((Tick) ticks.get(0)).getLabel());
        assertEquals("D", ((Tick) ticks.get(1)).getLabel());
        assertEquals("B", ((Tick) ticks.get(2)).getLabel());
        assertEquals("C", ((Tick) ticks.get(3)).getLabel());
    }

    public void testCategoricalCreatePositionWithStatisticScale() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeA(Purpose.COORDINATE);

        // A domain that starts empty and holds the single value 1.0 stands in for statistic
        // output. It is passed straight to createScaleFromRanges without going through
        // PositionAesthetic.
        ResultDomain resultDomain = new ResultDomain(Range.EMPTY, false);
        resultDomain.addValue(1.0);
        ResultDomain[] ranges = new ResultDomain[]{resultDomain};

        Scale scale = spec.createScaleFromRanges(varset, 0, positionStatistic, false, ranges);
        assertEquals(0.5, scale.getRange().getMin(), 0.001);
        // No categories are set here, yet the scale has two slots, f and m, spanning 0.5 to 2.5.
        assertEquals(2.5, scale.getRange().getMax(), 0.001);

        List ticks = scale.getMajorTicks(null, 0.0, null, null);

        assertEquals(2, ticks.size());
        assertEquals("f", ((Tick) ticks.get(0)).getLabel());
        assertEquals("m", ((Tick) ticks.get(1)).getLabel());
    }

    public void testCategoricalCreateRendererScale() throws Exception {
        ScaleModel spec = new ScaleModel();

        String[] data = new String[]{"B", "A", "C"};
        spec.setCategories(Arrays.asList(data));

        VarSet varset = MockVarSets.makeA(Purpose.COORDINATE);

        //not stacked

        Scale scale =
                spec.createRendererScale(varset, 0, null, new Format(Locale.US), false);
        // Unlike position scales, the renderer range runs from the first to the last category
        // index (1 to 3) with no half-unit padding.
        assertEquals(1.0, scale.getRange().getMin(), 0.001);
        assertEquals(3.0, scale.getRange().getMax(), 0.001);

        List ticks = scale.getMajorTicks(null, 0.0, null, null);

        assertEquals(3, ticks.size());
        assertEquals("B", ((Tick) ticks.get(0)).getLabel());
        assertEquals("A", ((Tick) ticks.get(1)).getLabel());
        assertEquals("C", ((Tick) ticks.get(2)).getLabel());

        //more categories

        spec.setCategories(Arrays.asList(new String[]{"A", "D", "B", "C"}));
        scale = spec.createRendererScale(varset, 0, null, new Format(Locale.US), false);
        assertEquals(1.0, scale.getRange().getMin(), 0.001);
        assertEquals(4.0, scale.getRange().getMax(), 0.001);

        ticks = scale.getMajorTicks(null, 0.0, null, null);

        assertEquals(4, ticks.size());
        assertEquals("A", ((Tick) ticks.get(0)).getLabel());
        assertEquals("D", ((Tick) ticks.get(1)).getLabel());
        assertEquals("B", ((Tick) ticks.get(2)).getLabel());
        assertEquals("C", ((Tick) ticks.get(3)).getLabel());
    }

    public void testDefault2DStacked() throws Exception {
        ScaleModel spec = new ScaleModel();

        //with statistic

        VarSet varset = MockVarSets.makeFFG();

        // Stacking runs on dimension 1, so the statistic, the base scales, the requested dimension
        // and stackDimension all use 1.
        positionStatistic.setYDimension(1);
        Scale scale =
                createPositionScale(spec, varset, 1, positionStatistic, 1.0, scales2, 1, true);
        assertEquals(0.0, scale.getRange().getMin(), 0.001);
        // The stacked Y range starts at 0 and ends at 6 for this varset.
        assertEquals(6.0, scale.getRange().getMax(), 0.001);
    }

    public void testDefault2DStackedNonAdjacent() throws Exception {
        ScaleModel spec = new ScaleModel();

        //with statistic

        VarSet varset = MockVarSets.makeFGAB(Purpose.COORDINATE, Purpose.SPLITTER_AESTHETIC);

        positionStatistic.setYDimension(1);
        Scale scale =
                createPositionScale(spec, varset, 1, positionStatistic, 1.0, scales2, 1, true);
        assertEquals(0.0, scale.getRange().getMin(), 0.001);
        assertEquals(6.0, scale.getRange().getMax(), 0.001);
    }

    public void testDefaultCategorical() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeA(Purpose.COORDINATE);

        //not stacked

        Scale scale =
                createPositionScale(spec, varset, 0, Identity.INSTANCE, 1.0, scales, -1, false);
        assertEquals(0.5, scale.getRange().getMin(), 0.001);
        assertEquals(2.5, scale.getRange().getMax(), 0.001);
    }


    public void testDefaultContinuous() throws Exception {
        ScaleModel spec = new ScaleModel();

        //with statistic

        VarSet varset = MockVarSets.makeFemale();

        Scale scale =
                createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        // With default mappings, the exact data bounds 8 and 32 are widened to the nice values 5
        // and 35.
        assertEquals(5.0, scale.getRange().getMin(), 0.001);
        assertEquals(35.0, scale.getRange().getMax(), 0.001);
    }

    public void testDefaultStacked() throws Exception {
        ScaleModel spec = new ScaleModel();

        //with statistic

        VarSet varset = MockVarSets.makeFemale();

        positionStatistic.setYDimension(0);

        Scale scale =
                createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, 0, true);
        assertEquals(0.0, scale.getRange().getMin(), 0.001);
        // A stacked range is anchored at 0 and reaches the stacked total of 100.
        assertEquals(100.0, scale.getRange().getMax(), 0.001);
    }

    public void testMappings() throws Exception {
        ScaleModel spec = new ScaleModel();

        //with statistic

        VarSet varset = MockVarSets.makeFemale();

        // EXACT at both ends keeps the raw data extent of 8 to 32.
        spec.setLowerMapping(NiceRange.EXACT);
        spec.setUpperMapping(NiceRange.EXACT);



        Scale scale = createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        assertEquals(8.0, scale.getRange().getMin(), 0.001);
        assertEquals(32.0, scale.getRange().getMax(), 0.001);

        // Each end's mapping acts on its own bound. Exact lower with nice upper gives 8 to 35, and
        // the reverse gives 5 to 32.
        spec.setLowerMapping(NiceRange.EXACT);
        spec.setUpperMapping(NiceRange.NICE);
        scale = createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        assertEquals(8.0, scale.getRange().getMin(), 0.001);
        assertEquals(35.0, scale.getRange().getMax(), 0.001);

        spec.setLowerMapping(NiceRange.NICE);
        spec.setUpperMapping(NiceRange.EXACT);
        scale = createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        assertEquals(5.0, scale.getRange().getMin(), 0.001);
        assertEquals(32.0, scale.getRange().getMax(), 0.001);

        spec.setLowerMapping(NiceRange.NICE);
        spec.setUpperMapping(NiceRange.NICE);
        scale = createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        assertEquals(5.0, scale.getRange().getMin(), 0.001);
        assertEquals(35.0, scale.getRange().getMax(), 0.001);
    }

    public void testRange() throws Exception {
        ScaleModel spec = new ScaleModel();

        //with statistic

        spec.setRange(new NiceRange(-200.8, 120.2));

        spec.setLowerMapping(NiceRange.EXACT);
        spec.setUpperMapping(NiceRange.EXACT);

        VarSet varset = MockVarSets.makeA(Purpose.COORDINATE);

        Scale scale =
                createPositionScale(spec, varset, 0, positionStatistic, 1.0, scales, -1, false);
        assertEquals(-200.8, scale.getRange().getMin(), 0.001);
        assertEquals(120.2, scale.getRange().getMax(), 0.001);
    }

    public void testStatisticChained() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeFGB(Purpose.SPLITTER_AESTHETIC);
        // The chained statistic is initialized with the varset's position data and the base scales
        // before any range is requested.
        chainedStatistic.initialize(varset.getPositionStatisticsData(), scales2);

        Scale xscale = createPositionScale(spec, varset, 0, chainedStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, xscale.getRange().getMin(), 0.001);
        // Binning into two bins gives an X range of 1 to 2.2, wider than the 1 to 2 of the plain
        // sum and mean statistics.
        assertEquals(2.2, xscale.getRange().getMax(), 0.001);

        Scale yscale = createPositionScale(spec, varset, 1, chainedStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, yscale.getRange().getMin(), 0.001);
        assertEquals(2.0, yscale.getRange().getMax(), 0.001);
    }

    public void testStatisticStackedChained() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeFGB(Purpose.SPLITTER_AESTHETIC);

        chainedStatistic.initialize(varset.getPositionStatisticsData(), scales2);

        Scale xscale = createPositionScale(spec, varset, 0, chainedStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, xscale.getRange().getMin(), 0.001);
        assertEquals(2.2, xscale.getRange().getMax(), 0.001);

        // The same chained statistic, stacked on dimension 1, starts at 0 and reaches 4, against 1
        // to 2 when not stacked.
        Scale yscale = createPositionScale(spec, varset, 1, chainedStatistic, 1.0, scales2, 1, true);
        assertEquals(0.0, yscale.getRange().getMin(), 0.001);
        assertEquals(4.0, yscale.getRange().getMax(), 0.001);
    }

    public void testStatisticStackedSum() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeFGB(Purpose.SPLITTER_AESTHETIC);

        Scale xscale = createPositionScale(spec, varset, 0, sumStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, xscale.getRange().getMin(), 0.001);
        assertEquals(2.0, xscale.getRange().getMax(), 0.001);

        // Stacked sums reach 6, against a maximum of 4 for the unstacked sum in testStatisticSum.
        Scale yscale = createPositionScale(spec, varset, 1, sumStatistic, 1.0, scales2, 1, true);
        assertEquals(0.0, yscale.getRange().getMin(), 0.001);
        assertEquals(6.0, yscale.getRange().getMax(), 0.001);
    }

    public void testStatisticMean() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeFGB(Purpose.SPLITTER_AESTHETIC);

        Scale xscale = createPositionScale(spec, varset, 0, meanStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, xscale.getRange().getMin(), 0.001);
        assertEquals(2.0, xscale.getRange().getMax(), 0.001);

        // Means stay within the data, so the unstacked Y range is 1 to 2.
        Scale yscale = createPositionScale(spec, varset, 1, meanStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, yscale.getRange().getMin(), 0.001);
        assertEquals(2.0, yscale.getRange().getMax(), 0.001);
    }

    public void testStatisticStackedMean() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeFGB(Purpose.SPLITTER_AESTHETIC);

        Scale xscale = createPositionScale(spec, varset, 0, meanStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, xscale.getRange().getMin(), 0.001);
        assertEquals(2.0, xscale.getRange().getMax(), 0.001);

        Scale yscale = createPositionScale(spec, varset, 1, meanStatistic, 1.0, scales2, 1, true);
        // Stacking the means anchors the range at 0 and raises the top to 4.
        assertEquals(0.0, yscale.getRange().getMin(), 0.001);
        assertEquals(4.0, yscale.getRange().getMax(), 0.001);
    }

    public void testStatisticSum() throws Exception {
        ScaleModel spec = new ScaleModel();

        VarSet varset = MockVarSets.makeFGB(Purpose.SPLITTER_AESTHETIC);

        Scale xscale = createPositionScale(spec, varset, 0, sumStatistic, 1.0, scales2, -1, false);
        assertEquals(1.0, xscale.getRange().getMin(), 0.001);
        assertEquals(2.0, xscale.getRange().getMax(), 0.001);

        Scale yscale = createPositionScale(spec, varset, 1, sumStatistic, 1.0, scales2, -1, false);
        // The unstacked sum range starts at 0 here, unlike the mean range that starts at 1.
        assertEquals(0.0, yscale.getRange().getMin(), 0.001);
        assertEquals(4.0, yscale.getRange().getMax(), 0.001);
    }

    @Override
    protected void setUp() throws Exception {
        // positionStatistic refers to the shared Identity instance, not to a new object.
        positionStatistic = Identity.INSTANCE;
        scales = new Scale[]{ScaleFactory.makeZeroOne()};
        // Both dimensions reuse scales[0], so the two-dimensional cases see identical zero-to-one
        // base scales.
        scales2 = new Scale[]{scales[0], scales[0]};

        SummaryStatistic sum = SummaryStatistic.getInstance(new SummaryStatisticSpecification(
                SummaryType.SUM));
        // Each summary type is wrapped as a position statistic, with null as the second argument.
        sumStatistic = new SummaryPositionStatistic(sum, null);
        SummaryStatistic mean = SummaryStatistic.getInstance(new SummaryStatisticSpecification(
                SummaryType.MEAN));
        meanStatistic = new SummaryPositionStatistic(mean, null);
        // A square grid with a bin count of 2, applied to all dimensions, defines the bin step of
        // the chained statistic.
        BinStatisticSpecification binSpec = new BinStatisticSpecification(GridType.SQUARE);
        binSpec.setBinCount(new int[]{2});
        binSpec.setMethod(BinMethodType.ALL_DIMENSIONS);
        // Bin runs first and its output feeds the mean statistic.
        chainedStatistic = new ChainedStatistic(new Bin(binSpec), meanStatistic);

        // The summary and chained statistics all treat dimension 1 as Y, matching scales2 and the
        // dimension-1 stacking in their tests.
        meanStatistic.setYDimension(1);
        sumStatistic.setYDimension(1);
        chainedStatistic.setYDimension(1);
    }

    /**
     * stackDimension is -1 in every unstacked call and 0 or 1 in stacked calls. Callers keep
     * isStacked true only when stackDimension is 0 or more.
     */
    public static Scale createPositionScale(ScaleModel scaleModel, VarSet varset, int dimension, PositionStatistic positionStatistic, double area, Scale[] baseScales, int stackDimension, boolean isStacked)
            throws VisualizationException {
        // Computes a result domain for each dimension from the statistic, the varset, the base
        // scales and the area. stackDimension tells it which dimension to stack.
        ResultDomain[] ranges =
                PositionAesthetic.getStatisticRanges(positionStatistic, stackDimension, varset, baseScales, area);
        // Builds the scale for the requested dimension only, from the same ranges.
        return scaleModel.createScaleFromRanges(varset, dimension, positionStatistic, isStacked, ranges);
    }
}
