/*
 * Tests primitive creation through FrameGuideGraphic with its completeness flag false and true.
 * Each test builds a cell over the cross of three coordinate varsets, a scale system with no
 * scales, and three-dimensional base coordinates. It then expects exactly one FramePrimitive
 * carrying the graphic's identifier and a non-null transform. The two tests differ only in the
 * flag passed to the constructor and the isComplete value expected back.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.view.primitives.FramePrimitive;

import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * Unit tests for subclasses of GuideGraphic
 */
public class GuideGraphicTest extends TestCase {
    /**
     * The last constructor argument is false here, and the test expects the resulting primitive to
     * report isComplete false.
     */
    public void testCreateDefaultPrimitives() throws Exception {
        SimpleIdentifier id = new SimpleIdentifier("s");
        VarSet d = MockVarSets.makeD(Purpose.COORDINATE);
        VarSet e = MockVarSets.makeE(Purpose.COORDINATE);
        VarSet f = MockVarSets.makeF(Purpose.COORDINATE);
        // Crossing d, e and f gives three coordinate dimensions, matching the BaseCoordinates(3)
        // used for the position aesthetic.
        VarSet varset = d.cross(e);
        varset = varset.cross(f);
        Cell cell = new Cell(varset, Collections.EMPTY_MAP, false);
        ScaleSystemManager coords = new ScaleSystemManager(new ScaleModel[0]);
        // A null guide is passed, so the test only passes while primitive creation for this cell
        // never dereferences the guide.
        FrameGuideGraphic graphic = new FrameGuideGraphic(null, coords, cell, false);
        Aesthetics aesthetics = new Aesthetics();
        aesthetics.setPosition(new PositionAesthetic(new ScaleModel[0], null, null, new BaseCoordinates(3)));
        // Aesthetics and identifier are set before createPrimitives, because the primitive's
        // identifier and transform come from the graphic's state at that time.
        graphic.setAesthetics(aesthetics);
        graphic.setIdentifier(id);
        graphic.setRootCell(cell);
        List result = graphic.createPrimitives();
        // Exactly one primitive means the recursive walk over this cell tree produced one non-null
        // primitive.
        assertEquals(1, result.size());
        FramePrimitive p = (FramePrimitive) result.get(0);
        assertFalse(p.isComplete());
        assertEquals(id, p.getIdentifier());
        // A transform must be present, showing that setTransformsAndClipFlags ran for the
        // primitive.
        assertNotNull(p.getTransform());
    }

    /**
     * Same setup as the previous test with the flag set to true; the primitive must then report
     * isComplete true.
     */
    public void testCreateCompletePrimitives() throws Exception {
        SimpleIdentifier id = new SimpleIdentifier("s");
        VarSet d = MockVarSets.makeD(Purpose.COORDINATE);
        VarSet e = MockVarSets.makeE(Purpose.COORDINATE);
        VarSet f = MockVarSets.makeF(Purpose.COORDINATE);
        VarSet varset = d.cross(e);
        varset = varset.cross(f);
        Cell cell = new Cell(varset, Collections.EMPTY_MAP, false);
        ScaleSystemManager coords = new ScaleSystemManager(new ScaleModel[0]);
        FrameGuideGraphic graphic = new FrameGuideGraphic(null, coords, cell, true);
        Aesthetics aesthetics = new Aesthetics();
        aesthetics.setPosition(new PositionAesthetic(new ScaleModel[0], null, null, new BaseCoordinates(3)));
        graphic.setAesthetics(aesthetics);
        graphic.setIdentifier(id);
        graphic.setRootCell(cell);
        List result = graphic.createPrimitives();
        assertEquals(1, result.size());
        FramePrimitive p = (FramePrimitive) result.get(0);
        assertEquals(true, p.isComplete());
        assertEquals(id, p.getIdentifier());
        assertNotNull(p.getTransform());
    }


}
