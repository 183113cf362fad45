/*
 * Builds a Layout for a point graphic faceted by A crossed with B, optionally crossed with
 * coordinate variables and given a cell style, then checks the preferred size and, in some tests,
 * the root cell bounds after building. setUp creates the scale models and coordinate system shared
 * by every test, and each test must call prepareLayout before it touches the layout field.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * This is a little group of tests to illustrate and test the layout of faceted tables.
 */
public class LayoutForTablesTest extends ExtendedTestCase {
    private Layout layout;
    private ScaleSystemManager coordinateSystem;
    private ScaleModel[] scaleSpecs;
    private Rectangle outer;
    private CellGraphic cellGraphic;

    @Override
    protected void setUp() throws Exception {
        // Two scale models, one per position dimension; the same array goes to the
        // ScaleSystemManager here and to the PositionAesthetic in prepareLayout, so both work on
        // the same scales.
        scaleSpecs = new ScaleModel[]{new ScaleModel(), new ScaleModel()};
        coordinateSystem = new ScaleSystemManager(scaleSpecs);

        // The outer bounds are far larger than any expected preferred size, so the bounds checks
        // show that the root cell is stretched to fill all of them rather than kept at its
        // preferred size.
        outer = new Rectangle(0, 0, 5000, 5000);
    }

    public void testBoundsForFreeSized2DCell() throws Exception {
        VarSet varset = MockVarSets.makeA(Purpose.FACET).cross(MockVarSets.makeB(Purpose.FACET));
        
        // Add in COORDINATES vars
        varset = varset.cross(MockVarSets.makeAB(Purpose.COORDINATE));

        // No cell style, so the preferred size comes from the content alone; crossing in the
        // coordinate variables raises it from 80 by 60 to 820 by 620.
        prepareLayout(varset, null);

        assertEquals(new Dimension(820, 620), layout.calculatePreferredSize());
        layout.build(outer);
        assertEquals(new Rectangle(0, 0, 5000, 5000), layout.getRootCell().getBounds(false));
    }

    public void testBoundsForFreeSized0DCell() throws Exception {
        VarSet varset = MockVarSets.makeA(Purpose.FACET).cross(MockVarSets.makeB(Purpose.FACET));

        prepareLayout(varset, null);

        assertEquals(new Dimension(80, 60), layout.calculatePreferredSize());
        layout.build(outer);
        assertEquals(new Rectangle(0, 0, 5000, 5000), layout.getRootCell().getBounds(false));
    }

    public void testBoundsForFixedWidthCell() throws Exception {
        VarSet varset = MockVarSets.makeA(Purpose.FACET).cross(MockVarSets.makeB(Purpose.FACET));

        // Add in COORDINATES vars
        varset = varset.cross(MockVarSets.makeAB(Purpose.COORDINATE));

        // Fixing the cell width changes only the expected width, from 820 to 242, while the height
        // stays at 620.
        prepareLayout(varset, new Style("width", "111px"));

        assertEquals(new Dimension(242, 620), layout.calculatePreferredSize());
    }

    public void testBoundsForFixedHeightCell() throws Exception {
        VarSet varset = MockVarSets.makeA(Purpose.FACET).cross(MockVarSets.makeB(Purpose.FACET));

        // Add in COORDINATES vars
        varset = varset.cross(MockVarSets.makeAB(Purpose.COORDINATE));

        // Mirrors the fixed-width case: only the height moves, from 620 to 242.
        prepareLayout(varset, new Style("height", "111px"));

        assertEquals(new Dimension(820, 242), layout.calculatePreferredSize());
    }

    public void testBoundsWithAllSizedCell() throws Exception {
        VarSet varset = MockVarSets.makeA(Purpose.FACET).cross(MockVarSets.makeB(Purpose.FACET));

        prepareLayout(varset, null);
    }

    public void testBoundsForBoundedSizedCell() throws Exception {
        VarSet varset = MockVarSets.makeA(Purpose.FACET).cross(MockVarSets.makeB(Purpose.FACET));

        // Add in COORDINATES vars
        varset = varset.cross(MockVarSets.makeAB(Purpose.COORDINATE));

        // The width is given as three values separated by semicolons, and the expected width of
        // 460 lies between the fixed-size result of 242 and the free-size result of 820.
        prepareLayout(varset, new Style("width", "100%; 100px; 220px"));

        assertEquals(new Dimension(460, 620), layout.calculatePreferredSize());
    }

    private void prepareLayout(final VarSet varset, final Style cellStyle)
        throws VisualizationException {
        ElementGraphic graphic = new PointGraphic(varset, coordinateSystem, "foo");
        // Only a non-null style is applied, so a null argument keeps the graphic's default sizing.
        if (cellStyle != null) graphic.setCellStyle(cellStyle);

        Aesthetics aesthetics = new Aesthetics();
        // The coordinate system is sized from the number of COORDINATE-purpose dimensions in the
        // varset.
        BaseCoordinates coordinates = new BaseCoordinates(varset.getInfo().getDimensionCount(Purpose.COORDINATE, true));
        aesthetics.setPosition(new PositionAesthetic(scaleSpecs, Identity.INSTANCE, null, coordinates));
        graphic.setAesthetics(aesthetics);

        cellGraphic = new CellGraphic(new GraphSpecification());

        cellGraphic.addChild(graphic);

        // The layout is built from the element graphic alone, with both other arguments null.
        layout = new Layout(graphic, null, null);
    }
}
