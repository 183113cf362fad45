/*
 * Unit tests that build an AxisGraphic over mock cells, with scales, bounds and position
 * aesthetics, and check its primitives, its blank tick labels and the space left for ticks. Each
 * helper already calls createPrimitives once, so the tests' own calls run it a second time on a
 * fully configured graphic.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.primitives.AxisPrimitive;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

public class AxisGraphicTest extends TestCase
{
	/**
	 * The root cell of a variable set with coordinate and facet purposes, paired with 2D
	 * coordinates, must still yield exactly one axis primitive.
	 */
	public void test3DFaceting() throws Exception
	{
		Cell cell = new Cell(MockVarSets.makeFGAB(Purpose.COORDINATE, Purpose.FACET), Collections.EMPTY_MAP, false);
		final AxisGraphic axisGraphic = makeAxisGraphic(cell, 2);
		final List list = axisGraphic.createPrimitives();
		assertEquals(1, list.size());
		assertTrue(list.get(0) instanceof AxisPrimitive);
	}
	
	/**
	 * Uses the first child cell with 3D chained rectangular coordinates and expects exactly one
	 * axis primitive.
	 */
	public void test3D() throws Exception
	{
		Cell cell = new Cell(MockVarSets.makeFGAB(Purpose.COORDINATE, Purpose.FACET), Collections.EMPTY_MAP, false);
		cell = cell.getChildren().get(0);
		AxisGraphic axisGraphic = makeAxisGraphic(cell, 3);
		final List list = axisGraphic.createPrimitives();
		assertEquals(1, list.size());
		assertTrue(list.get(0) instanceof AxisPrimitive);
	}

	public void testIsTickLabelBlank() throws Exception {
		AxisGraphic axisGraphic = makeFacetAxisGraphic();
		//should be false
		boolean label = axisGraphic.isTickLabelBlank("UNKNOWN");
		assertFalse(label);
		
		label = axisGraphic.isTickLabelBlank("1");
		assertFalse(label);
		
		// The helper's format relabels "2" to an empty string, so that value is blank, while "1"
		// and an unknown value keep visible text.
		label = axisGraphic.isTickLabelBlank("2");
		assertTrue(label);
	}
	
	public void testGetTickSpaceAvailable() throws Exception {
		Cell cell = new Cell(MockVarSets.makeFGAB(Purpose.COORDINATE, Purpose.FACET), Collections.EMPTY_MAP, false);
		final AxisGraphic axisGraphic = makeAxisGraphic(cell, 2);
		// With no title or size set, the space is expected to be about 0.
		double space = axisGraphic.getTickSpaceAvailable();
		assertEquals(space,0.0,1);
		
		axisGraphic.getModel().setTitleSize(3f);
		axisGraphic.getModel().setSizeInPixels(10f);
		// Size 10 minus title 3 gives 7, so the space is the axis size that remains after the
		// title.
		space = axisGraphic.getTickSpaceAvailable();
		assertEquals(space,7.0,1);
		
		axisGraphic.getModel().setTitleSize(12f);
		// A title of 12 exceeds the size of 10; the expected value of about 0 rather than -2 shows
		// the space does not go negative.
		space = axisGraphic.getTickSpaceAvailable();
		assertEquals(space,0.0,1);
	}
	
	/**
	 * Builds an axis graphic for the given cell with one interval scale over 0 to 2, registered on
	 * a scale manager that starts with no models, plus 0.8 by 0.2 bounds and a position aesthetic
	 * of three scale models.
	 */
	private AxisGraphic makeAxisGraphic(Cell cell, int coordinateSystemDimension) throws Exception
	{
		final AxisModel model = new AxisModel(new AxisSpecification(), 0, false);
		final ScaleSystemManager scaleManager = new ScaleSystemManager(new ScaleModel[0]);
		final Scale ics = ScaleFactory.createInterval(new Range(0,2),new Range(0,2), NiceRange.NICE,
				NiceRange.NICE, 0, 0,new Format(Locale.getDefault()), null);
		final Scale[] scales = {ics};
		scaleManager.addScales(cell, scales,new boolean[1]);
		final AxisGraphic axisGraphic = new AxisGraphic(model, scaleManager, cell,true);
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 0.8, 0.2);
		axisGraphic.setBounds(r, r);
		Aesthetics aesthetics = new Aesthetics();
		ScaleModel[] axes = new ScaleModel[3];

		for(int i = 0; i < axes.length; i++){
			axes[i] = new ScaleModel();
		}
		final BaseCoordinates bs = new BaseCoordinates(coordinateSystemDimension);
		Coordinates coordinates=bs;
		// Dimensions above two wrap the base coordinates in chained rectangular coordinates;
		// otherwise the plain base coordinates are used.
		if (coordinateSystemDimension > 2) {
			coordinates = Coordinates.makeChainedCoordinates(bs, new RectangularCoordinateSpecification(), true);
		}
		aesthetics.setPosition(new PositionAesthetic(axes, Identity.INSTANCE, null, coordinates));
		axisGraphic.setRootCell(cell);
		axisGraphic.setAesthetics(aesthetics);
		axisGraphic.createPrimitives();
		return axisGraphic;
	}
	
	/**
	 * Builds a 2D axis graphic over a cell whose two variables are both facets, with a US-locale
	 * tick format, 200 by 50 bounds and two scale models.
	 */
	private AxisGraphic makeFacetAxisGraphic() throws Exception {
		final Cell cell = new Cell(MockVarSets.makeFGAB(Purpose.FACET, Purpose.FACET),
				Collections.EMPTY_MAP, false);
		final AxisModel model = new AxisModel(new AxisSpecification(true), 2, false);
		Format format = new Format(Locale.US);
		//relabel #2 with blank
		format.setRelabelMap(Collections.singletonMap("2", ""));
		model.setTickFormatSpecification(format);
		model.setCoordinateSystemDimension(2);
		final AxisGraphic axisGraphic = new AxisGraphic(model, new ScaleSystemManager(new ScaleModel[0]), cell,true);
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 200, 50);
		axisGraphic.setBounds(r, r);
		Aesthetics aesthetics = new Aesthetics();
		ScaleModel[] axes = {new ScaleModel(), new ScaleModel()};
		aesthetics.setPosition(new PositionAesthetic(axes, Identity.INSTANCE, null, new BaseCoordinates(2)));
		axisGraphic.setRootCell(cell);
		axisGraphic.setAesthetics(aesthetics);
		axisGraphic.createPrimitives();
		return axisGraphic;
	}
}
