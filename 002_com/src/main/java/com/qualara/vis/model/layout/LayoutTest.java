/*
 * Tests Layout's preferred-size calculation, cell bounds and axis placement, using mock variable
 * sets whose variables act as coordinates or facets. The helper build wires up a point graphic,
 * its position aesthetics, a parent cell graphic and a fresh Layout. It applies the chosen
 * wrapping, 3D, gap and axes-outside options, builds the scale system, and then lays everything
 * out into a given rectangle. Axis models are shared through axisList, which setUp empties before
 * each test and addAxis fills, so addAxis must run before build. Size tests call
 * calculatePreferredSize directly and clear preferredSize and cellLayout before each changed
 * setting.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.model.graphics.guides.FrameGuideGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.styles.Style;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LayoutTest extends ExtendedTestCase {
    /**
     * Predicates used with countChildrenOfType: this one accepts axis graphics, and the one below
     * accepts frame guides.
     */
    private final static TypeChecker AXISTYPE = new TypeChecker() {
        public boolean isCorrectType(Object child) {
            return child instanceof AxisGraphic;
        }
    };
    private final static TypeChecker GUIDETYPE = new TypeChecker() {
        public boolean isCorrectType(Object child) {
            return child instanceof FrameGuideGraphic;
        }
    };

    /**
     * Expected preferred size of one cell, 400 wide by 300 high, when no cell length or ratio is
     * set; checkSizes multiplies these by the column and row counts.
     */
    private static final double PREF_HEIGHT = 300.0,
                               PREF_WIDTH = 400.0;

    /**
     * The 300 by 200 area used by the axis-count tests.
     */
    private final Rectangle defaultBounds = new Rectangle(0, 0, 300, 200);
    /**
     * Axis models that build hands to each Layout; setUp replaces the list so axes never carry
     * over between tests.
     */
    private LinkedList axisList;

    /**
     * Counts only the children returned by getChildIterator, without descending further, that the
     * checker accepts; returns 0 when there are none.
     */
    private static int countChildrenOfType(Graphic graphic, TypeChecker t) {
        Iterator it = graphic.getChildIterator();
        int count = 0;
        while (it.hasNext())
            if (t.isCorrectType(it.next()))
                count++;
        return count;
    }

    /**
     * Lays out two crossed coordinate variables with axes inside (last build argument false) and
     * checks that no axis leaves the 400 by 400 area.
     */
    public void testAxesOutsideFalse() throws Exception {
        VarSet varset = MockVarSets.makeF(Purpose.COORDINATE).cross(MockVarSets.makeG(Purpose.COORDINATE));
        addAxis("x", 0);
        addAxis("y", 1);

        Layout layout = new Layout(makeGraphic(varset), null, null);
        layout.setAxesOutside(false);
        Rectangle outer = new Rectangle(0, 0, 400, 400);
        Graphic graphic = build(varset, outer, false, false, true, false);
        List axes = graphic.getChildrenOfType(AxisGraphic.class);

        // All axes should be within the bounds
        Iterator iterator = axes.iterator();
        while (iterator.hasNext()) {
            AxisGraphic axis = (AxisGraphic) iterator.next();
            Rectangle2D bounds = axis.getBounds();
            // The union equals outer only when the axis bounds lie wholly inside it; an axis
            // poking out by even one unit would enlarge the union and fail the test.
            assertEquals(outer, outer.createUnion(bounds));
        }
    }

    public void testAxesOutsideTrue() throws Exception {
        VarSet varset = MockVarSets.makeF(Purpose.COORDINATE).cross(MockVarSets.makeG(Purpose.COORDINATE));
        addAxis("x", 0);
        addAxis("y", 1);

        Layout layout = new Layout(makeGraphic(varset), null, null);
        layout.setAxesOutside(true);
        Rectangle outer = new Rectangle(0, 0, 400, 400);
        Graphic graphic = build(varset, outer, false, false, true, true);
        // The test rectangle is outer expanded by -0.1, and each axis is checked against that
        // instead of outer itself.
        Rectangle2D testRect = RectangleUtilities.expand(outer, -0.1);
        List axes = graphic.getChildrenOfType(AxisGraphic.class);

        // All axes should be outside the given bounds
        Iterator iterator = axes.iterator();
        while (iterator.hasNext()) {
            AxisGraphic axis = (AxisGraphic) iterator.next();
            Rectangle2D bounds = axis.getBounds();
            // With axes placed outside, no axis may intersect the test rectangle.
            assertFalse(testRect.intersects(bounds));
        }
    }

    /**
     * Checks that getAxisModels iterates over whatever list was last passed to setAxisModels.
     */
    public void testAxisModels() {
        VarSet varset = MockVarSets.makeAB(Purpose.COORDINATE);

        Layout layout = new Layout(makeGraphic(varset), null, null);
        LinkedList list = new LinkedList();
        layout.setAxisModels(list);
        Iterator it = layout.getAxisModels();
        // An empty list yields an iterator with nothing in it.
        assertFalse(it.hasNext());
        AxisModel model = new AxisModel(new AxisSpecification(), 0, false);
        list.add(model);
        layout.setAxisModels(list);
        it = layout.getAxisModels();
        // After the model is added and the list is set again, the model comes back first.
        assertEquals(model, it.next());
    }

    public void testCreate2DPanelledAxes() throws Exception {
        addAxis("x", 0);
        addAxis("y", 1);
        // Build arguments: no wrapping, 2D, zero gaps, axes outside.
        Graphic parent = build(MockVarSets.makeFGAB(Purpose.FACET, Purpose.FACET), defaultBounds, false, false, true, true);

        // There should be no guides
        assertEquals(0, countChildrenOfType(parent, GUIDETYPE));

        // Only a2 x a1 columns of x-axis and rows of y-axis for each cell
        assertEquals(8, countChildrenOfType(parent, AXISTYPE));
    }

    public void testCreate3DAxes() throws Exception {
        addAxis("x", 0);
        addAxis("y", 1);
        addAxis("z", 2);
        // The only difference from the 2D case is is3D set to true, which chains rectangular
        // coordinates onto the base coordinates in build.
        Graphic parent = build(MockVarSets.makeFFG(), defaultBounds, false, true, true, true);

        // There should be no guides
        assertEquals(0, countChildrenOfType(parent, GUIDETYPE));

        // Three 2D axes
        assertEquals(3, countChildrenOfType(parent, AXISTYPE));
    }

    public void testCreate3DPanelledAxes() throws Exception {
        addAxis("x", 0);
        addAxis("y", 1);
        addAxis("z", 2);
        // One coordinate and one facet role passed to makeFGAB, with a 3D layout.
        Graphic parent = build(MockVarSets.makeFGAB(Purpose.COORDINATE, Purpose.FACET), defaultBounds, false, true, true, true);

        // There should be no guides
        assertEquals(0, countChildrenOfType(parent, GUIDETYPE));

        // 3D axes - 3 for each of b1 and a1, 3 panel axes for each of a2 and b2.  Only the 3 for each
        // nearest cell gets shown, though.
        assertEquals(6, countChildrenOfType(parent, AXISTYPE));
    }

    /**
     * A structured (non-wrapping) layout of three facet cells in a 300 by 100 area sets them side
     * by side.
     */
    public void testForcedNoWrappingLayout1() throws Exception {
        VarSet result = MockVarSets.makeAB(Purpose.COORDINATE).cross(MockVarSets.makeE(Purpose.FACET));
        Graphic parent = build(result, new Rectangle(0, 0, 300, 100), false, false, true, true);
        Cell cell = parent.getRootCell();
        assertEquals(3, cell.getChildren().size());
        Iterator it = cell.getRecursiveCellIterator(true);
        for (int i = 0; it.hasNext(); i++) {
            Cell c = (Cell) it.next();
            // Each cell is 100 by 100 at x = i * 100, so the third cell (i = 2) starts at x = 200.
            assertEquals(new Rectangle2D.Double(i * 100, 0, 100, 100), c.getBounds(true), 0.001);
        }
    }

    /**
     * Same three cells in a tall 100 by 300 area: the structured layout still keeps them in one
     * row instead of stacking them.
     */
    public void testForcedNoWrappingLayout2() throws Exception {
        VarSet result = MockVarSets.makeAB(Purpose.COORDINATE).cross(MockVarSets.makeE(Purpose.FACET));
        Graphic parent = build(result, new Rectangle(0, 0, 100, 300), false, false, true, true);
        Cell cell = parent.getRootCell();
        assertEquals(3, cell.getChildren().size());
        Iterator it = cell.getRecursiveCellIterator(true);
        for (int i = 0; it.hasNext(); i++) {
            Cell c = (Cell) it.next();
            // Each cell gets a third of the width: i = 1 starts at x = 33.33 with width 33.33 and
            // the full height 300, checked within 0.1.
            assertEquals(new Rectangle2D.Double(100 * i / 3., 0, 100. / 3, 300), c.getBounds(true), 0.1);
        }
    }

    /**
     * Two crossed coordinates with two facet variables give a grid of 2 columns by 3 rows.
     */
    public void testGetBoundsPanelledCells() throws Exception {
        VarSet f = MockVarSets.makeF(Purpose.COORDINATE);
        VarSet g = MockVarSets.makeG(Purpose.COORDINATE);
        VarSet a = MockVarSets.makeA(Purpose.FACET);
        VarSet e = MockVarSets.makeE(Purpose.FACET);
        VarSet varset = f.cross(g);
        varset = varset.cross(a);
        varset = varset.cross(e);
        Layout layout = new Layout(makeGraphic(varset), null, null);
        checkSizes(layout, 2, 3);
    }

    /**
     * Compares cell heights when facet labels have zero length with heights when they are null.
     */
    public void testGetBoundsPanelledCellsWithDefaultGap() throws Exception {
        VarSet f = MockVarSets.makeF(Purpose.COORDINATE);
        VarSet g = MockVarSets.makeG(Purpose.COORDINATE);
        VarSet a = MockVarSets.makeA(Purpose.FACET);
        VarSet e = MockVarSets.makeE(Purpose.FACET);
        VarSet varset = f.cross(g);
        varset = varset.cross(a);
        varset = varset.cross(e);
        Layout layout = new Layout(makeGraphic(varset), null, null);
        // no facet labels
        layout.setFacetLabel(1, null);
        // With zero gaps, the first child of the root spans the full 1000 width and a third of the
        // height, 333.3.
        Graphic graphic = build(varset, new Rectangle(0, 0, 1000, 1000), false, false, true, true);
        Cell cell = graphic.getRootCell().getChildren().get(0);
        assertEquals(1000, cell.getBounds(true).getWidth(), 0.1);
        assertEquals(1000. / 3, cell.getBounds(true).getHeight(), 0.1);

        layout.setFacetLabel(2, null);
        // This build passes zeroGaps false, so both facet labels are null.
        graphic = build(varset, new Rectangle(0, 0, 1000, 1000), false, false, false, true);
        cell = graphic.getRootCell().getChildren().get(0);
        assertEquals(1000, cell.getBounds(true).getWidth(), 0.1);
        // Here the first child is 320 high instead of 333.3, so across three rows 1000 - 3 * 320 =
        // 40 units are not given to those row heights.
        assertEquals(320, cell.getBounds(true).getHeight(), 0.1);
    }

    /**
     * Shows how facet label lengths in pixels and percentages change the preferred size of the 2
     * by 3 grid.
     */
    public void testGetBoundsPanelledCellsWithGap() throws Exception {
        VarSet f = MockVarSets.makeF(Purpose.COORDINATE);
        VarSet g = MockVarSets.makeG(Purpose.COORDINATE);
        VarSet a = MockVarSets.makeA(Purpose.FACET);
        VarSet e = MockVarSets.makeE(Purpose.FACET);
        VarSet varset = f.cross(g);
        varset = varset.cross(a);
        varset = varset.cross(e);
        Layout layout = new Layout(makeGraphic(varset), null, null);
        // change facetlabel as necessary
        layout.setFacetLabel(1, new FacetLabel(null, new AxisModel[0], Length.ZERO, Style.getDefaultStyle()));
        layout.setFacetLabel(2, new FacetLabel(null, new AxisModel[0], Length.ZERO, Style.getDefaultStyle()));
        // With zero-length labels the size is just 2 columns of 400 by 3 rows of 300, that is 800
        // by 900.
        assertEquals(new DoubleDimension2D(400 * 2, 300 * 3), layout.calculatePreferredSize());
        Style style = Style.getDefaultStyle();
        AxisModel[] models = new AxisModel[0];

        // preferredSize and cellLayout are cleared around each label change, as everywhere in this
        // class before calculatePreferredSize is called again.
        layout.preferredSize = null;
        layout.setFacetLabel(1, new FacetLabel(null, models, new Length("20px"), style));
        layout.cellLayout = null;
        // A 20px label on the first facet dimension raises the total width from 800 to 820 and
        // leaves the height at 900.
        assertEquals(new DoubleDimension2D(410 * 2, 300 * 3), layout.calculatePreferredSize());

        layout.preferredSize = null;
        layout.setFacetLabel(2, new FacetLabel(null, models, new Length("50%"), style));
        layout.cellLayout = null;
        // A 50% label on the second facet dimension raises the total height from 900 to 1200,
        // while the width stays at 820.
        assertEquals(new DoubleDimension2D(410 * 2, 400 * 3), layout.calculatePreferredSize());
    }

    public void testGetBoundsPanelledSPLOM() throws Exception {
        VarSet splom = MockVarSets.makeSPLOM();
        VarSet a = MockVarSets.makeA(Purpose.FACET);
        VarSet e = MockVarSets.makeE(Purpose.FACET);
        VarSet varset = splom.cross(a.cross(e));
        Layout layout = new Layout(makeGraphic(varset), null, null);
        // A scatterplot matrix crossed with the two facets gives a 4 by 6 grid.
        checkSizes(layout, 4, 6);
    }

    public void testGetBoundsSPLOM() throws Exception {
        VarSet varset = MockVarSets.makeSPLOM();
        Layout layout = new Layout(makeGraphic(varset), null, null);
        // The plain scatterplot matrix gives a 2 by 2 grid.
        checkSizes(layout, 2, 2);
    }

    public void testGetBoundsSingleCellOnly() throws Exception {
        VarSet varset = MockVarSets.makeAB(Purpose.COORDINATE);
        Layout layout = new Layout(makeGraphic(varset), null, null);
        // With only coordinate variables there is a single cell.
        checkSizes(layout, 1, 1);
    }

    public void testLimitedCells() throws IncompatibleVariablesException {
        VarSet f = MockVarSets.makeF(Purpose.COORDINATE);
        VarSet g = MockVarSets.makeG(Purpose.COORDINATE);
        VarSet a = MockVarSets.makeA(Purpose.FACET);
        VarSet e = MockVarSets.makeE(Purpose.FACET);
        VarSet varset = f.cross(g);
        varset = varset.cross(a);
        varset = varset.cross(e);

        try {
            // The second constructor argument, 3, caps the number of cells; the check happens in
            // calculatePreferredSize, not in the constructor.
            Layout layout = new Layout(makeGraphic(varset), new Integer(3), null);
            // Limiting to 3 visible cells when there are 6 total should result in an exception
            layout.calculatePreferredSize();
            fail();
        } catch (VisualizationException e1) {
        }
    }

    /**
     * With unstructured (wrapping) layout read top-down, a wide 300 by 100 area still puts the
     * three cells in one row of 100 by 100 squares.
     */
    public void testWrappingLayout1() throws Exception {
        VarSet result = MockVarSets.makeAB(Purpose.COORDINATE).cross(MockVarSets.makeE(Purpose.FACET));
        Graphic parent = build(result, new Rectangle(0, 0, 300, 100), true, false, true, true);
        Cell cell = parent.getRootCell();
        assertEquals(3, cell.getChildren().size());
        Iterator it = cell.getRecursiveCellIterator(true);
        for (int i = 0; it.hasNext(); i++) {
            Cell c = (Cell) it.next();
            assertEquals(new Rectangle2D.Double(i * 100, 0, 100, 100), c.getBounds(true), 0.001);
        }
    }

    /**
     * In a tall 100 by 300 area, the wrapping layout stacks the cells instead of squeezing them
     * into one row.
     */
    public void testWrappingLayout2() throws Exception {
        VarSet result = MockVarSets.makeAB(Purpose.COORDINATE).cross(MockVarSets.makeE(Purpose.FACET));
        Graphic parent = build(result, new Rectangle(0, 0, 100, 300), true, false, true, true);
        Cell cell = parent.getRootCell();
        assertEquals(3, cell.getChildren().size());
        Iterator it = cell.getRecursiveCellIterator(true);
        for (int i = 0; it.hasNext(); i++) {
            Cell c = (Cell) it.next();
            // Cell i is at y = i * 100, so the third cell starts at y = 200. Unlike the other
            // layout checks, this one is exact, with no tolerance.
            assertEquals(new Rectangle2D.Double(0, i * 100, 100, 100), c.getBounds(true));
        }
    }

    /**
     * Runs before each test, so every test starts with an empty axis list.
     */
    @Override
    protected void setUp() throws Exception {
        axisList = new LinkedList();
    }

    /**
     * Adds an axis whose data dimension and display dimension are the same, titled "Test Axis"
     * under the identifier id + "_title", for example "x_title".
     */
    private void addAxis(String id, int dimension) {
        AxisModel model = new AxisModel(new AxisSpecification(), 0, false);
        model.setVarsetDimension(dimension);
        model.setDisplayDimension(dimension);

        CompositeLabel label = new CompositeLabel();
        label.addString("Test Axis");
        model.setLabel(new SimpleIdentifier(id + "_title"), label);
        axisList.add(model);
    }

    /**
     * Returns the parent cell graphic, not the point graphic, so callers read axes, guides and the
     * root cell from the parent. zeroGaps chooses zero-length facet labels over null ones, and
     * wrapping chooses between the unstructured and structured methods.
     */
    private Graphic build(VarSet varset, Rectangle2D layoutSize, boolean wrapping,
                          boolean is3D, boolean zeroGaps, boolean axesOutside)
            throws VisualizationException {
        ScaleSystemManager coordinateSystem = makeScaleSystem();
        ElementGraphic graphic = new PointGraphic(varset, coordinateSystem, "foo");
        Aesthetics aesthetics = new Aesthetics();
        // One ScaleModel is made per coordinate dimension, and the base coordinates use the same
        // count.
        int positionDimensions = varset.getInfo().getDimensionCount(Purpose.COORDINATE, false);
        ScaleModel[] scaleSpecs = new ScaleModel[positionDimensions];

        for (int i = 0; i < scaleSpecs.length; i++) {
            scaleSpecs[i] = new ScaleModel();
        }
        Coordinates coords = new BaseCoordinates(positionDimensions);
        // For 3D, rectangular coordinates are chained onto the base coordinates.
        if (is3D)
            coords = Coordinates.makeChainedCoordinates(coords, new RectangularCoordinateSpecification(), false);
        aesthetics.setPosition(new PositionAesthetic(scaleSpecs, Identity.INSTANCE, null, coords));
        graphic.setAesthetics(aesthetics);
        CellGraphic parent = new CellGraphic(null);
        parent.setAesthetics(aesthetics);
        parent.addChild(graphic);

        // Every queued axis model is pointed at this build's scale system before the Layout
        // receives the list.
        for (Object anAxisList : axisList) {
            AxisModel model = (AxisModel) anAxisList;
            model.setScaleSystemManager(coordinateSystem);
        }
        Layout layout = new Layout(graphic, null, null);
        layout.setAxesOutside(axesOutside);
        layout.setAxisModels(axisList);
        // The same zero-length label is used for both facet dimensions 1 and 2.
        if (zeroGaps) {
            FacetLabel facetLabel = new FacetLabel(null, new AxisModel[0], Length.ZERO,
                    Style.getDefaultFrameStyle());
            layout.setFacetLabel(1, facetLabel);
            layout.setFacetLabel(2, facetLabel);
        } else {
            layout.setFacetLabel(1, null);
            layout.setFacetLabel(2, null);
        }
        // Top-down ordering is set only for the wrapping (unstructured) method.
        layout.setMethod(wrapping ? FacetMethodType.UNSTRUCTURED:  FacetMethodType.STRUCTURED);
        if (wrapping)
            layout.setTopDown(true);
        // Both the point graphic and its parent get the Layout's root cell. The scale system and
        // the layout are built only after that, the layout into layoutSize.
        graphic.setRootCell(layout.getRootCell());
        parent.setRootCell(layout.getRootCell());
        coordinateSystem.build();
        layout.build(layoutSize);
        return parent;
    }

    private ScaleSystemManager makeScaleSystem() {
        return new ScaleSystemManager(new ScaleModel[0]);
    }

    /**
     * Checks the preferred size for a given grid under several cell lengths and ratios. The
     * expected values show that the ratio is cell height over width: with no length, ratio 1 gives
     * 300 by 300, 2 gives 150 by 300, and 0.5 gives 400 by 200, each the largest such cell inside
     * 400 by 300.
     */
    private void checkSizes(Layout layout, int columnCount, int rowCount) throws VisualizationException {
        layout.setFacetLabel(1, new FacetLabel(null, new AxisModel[0], Length.ZERO, Style.getDefaultStyle()));
        layout.setFacetLabel(2, new FacetLabel(null, new AxisModel[0], Length.ZERO, Style.getDefaultStyle()));
        assertEquals(new DoubleDimension2D(columnCount * PREF_WIDTH, rowCount * PREF_HEIGHT), layout.calculatePreferredSize());
        layout.preferredSize = null;
        layout.setCellDimensionInfo(null, 1.);
        layout.cellLayout = null;
        assertEquals(new DoubleDimension2D(columnCount * PREF_HEIGHT, rowCount * PREF_HEIGHT), layout.calculatePreferredSize());
        layout.preferredSize = null;
        layout.setCellDimensionInfo(null, 2.);
        layout.cellLayout = null;
        assertEquals(new DoubleDimension2D(columnCount * PREF_HEIGHT / 2, rowCount * PREF_HEIGHT), layout.calculatePreferredSize());
        layout.preferredSize = null;
        layout.setCellDimensionInfo(null, 0.5);
        layout.cellLayout = null;
        assertEquals(new DoubleDimension2D(columnCount * PREF_WIDTH, rowCount * PREF_WIDTH / 2), layout.calculatePreferredSize());
        layout.preferredSize = null;

        layout.setCellDimensionInfo(new Length("50px"), null);
        layout.cellLayout = null;
        // With a 50px length and no ratio, each cell is 50 by 50.
        assertEquals(new DoubleDimension2D(columnCount * 50, rowCount * 50), layout.calculatePreferredSize());
        layout.preferredSize = null;
        layout.setCellDimensionInfo(new Length("53px"), 1.);
        layout.cellLayout = null;
        assertEquals(new DoubleDimension2D(columnCount * 53, rowCount * 53), layout.calculatePreferredSize());
        layout.preferredSize = null;
        layout.setCellDimensionInfo(new Length("100px"), 2.);
        layout.cellLayout = null;
        // With 100px and ratio 2, the cell is 50 wide and 100 high, so the length sets the longer
        // side.
        assertEquals(new DoubleDimension2D(columnCount * 100 / 2, rowCount * 100), layout.calculatePreferredSize());
        layout.preferredSize = null;
        layout.setCellDimensionInfo(new Length("100px"), 0.5);
        layout.cellLayout = null;
        // With ratio 0.5 the longer side is the width: 100 wide and 50 high.
        assertEquals(new DoubleDimension2D(columnCount * 100, rowCount * 100 / 2), layout.calculatePreferredSize());
    }

    /**
     * A type test on one child, used by countChildrenOfType.
     */
    private interface TypeChecker {
        boolean isCorrectType(Object child);
    }

    /**
     * Uses two coordinate variables from makeAB.
     */
    public static PointGraphic makeGraphic() {
        return makeGraphic(MockVarSets.makeAB(Purpose.COORDINATE));
    }

    /**
     * Builds a point graphic with one ScaleModel per coordinate dimension, base coordinates of
     * that size and no statistic in its position aesthetic. The graphic is placed inside a new
     * cell graphic, but the point graphic is what is returned.
     */
    public static PointGraphic makeGraphic(VarSet v) {
        ScaleModel[] scaleSpecs = new ScaleModel[v.getInfo().getDimensionCount(Purpose.COORDINATE, false)];
        for (int i = 0; i < scaleSpecs.length; i++) {
            scaleSpecs[i] = new ScaleModel();
        }
        PointGraphic pointGraphic = new PointGraphic(v, new ScaleSystemManager(scaleSpecs), "test");
        Aesthetics aesthetics = new Aesthetics();
        aesthetics.setPosition(new PositionAesthetic(scaleSpecs, null, null, new BaseCoordinates(scaleSpecs.length)));
        pointGraphic.setAesthetics(aesthetics);
        CellGraphic cellGraphic = new CellGraphic(new GraphSpecification());
        cellGraphic.addChild(pointGraphic);
        return pointGraphic;
    }
}
