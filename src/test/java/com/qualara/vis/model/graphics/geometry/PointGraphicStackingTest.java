/*
 * Checks that a point element split by a color aesthetic and given a stack modifier makes one
 * symbol primitive per color, each at a cumulative share. The test wires the parts by hand: a mock
 * pie varset, exact position and color scales, and a cell frame as parent. It then adds a root
 * cell with bounds and calls initialize, sets the modifier, builds the scales and runs a visitor
 * pass. Only after that are the primitives read.
 */
package com.qualara.vis.model.graphics.geometry;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.elementTable.PositionModifier;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.primitives.SymbolPrimitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PointGraphicStackingTest {

	/**
	 * Zero margins and EXACT mappings at both ends stop the scale from padding or rounding its
	 * range. The expected positions below depend on the position range staying exactly 0 to 100.
	 */
	private static ScaleModel exactScale() {
		ScaleModel model = new ScaleModel();
		model.setLowerMargin(Length.ZERO);
		model.setUpperMargin(Length.ZERO);
		model.setLowerMapping(NiceRange.EXACT);
		model.setUpperMapping(NiceRange.EXACT);
		return model;
	}

	/**
	 * A point element split by color and stacked: its scales are built, one primitive is made per
	 * color, and each sits at the running total of the counts, the last at the whole 100.
	 */
	@Test
	public void stacksOnePrimitivePerColor() throws Exception {
		VarSet varset = MockVarSets.makePie();
		ScaleModel position = exactScale();
		// On this range the stacked totals come out as fractions of the whole, so a total of 100
		// lands at 1.0.
		position.setRange(new Range(0, 100));
		Aesthetics aesthetics = new Aesthetics();
		Renderer color = Renderers.makeColor("color", null, null, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle());
		// With splitting on, the color aesthetic divides the element into one group per category,
		// which is what yields one primitive per color.
		color.setSplitting(true, true);
		RendererAesthetic colorAesthetic = new RendererAesthetic(exactScale(), color, null);
		colorAesthetic.makeRenderer().setScale(ScaleFactory.makeSimpleCategories(100));
		aesthetics.addAesthetic(colorAesthetic);
		aesthetics.setPosition(new PositionAesthetic(new ScaleModel[] {position}, Identity.INSTANCE, null, new BaseCoordinates(2)));

		ScaleSystemManager scales = new ScaleSystemManager(new ScaleModel[] {new ScaleModel()});
		PointGraphic graphic = new PointGraphic(varset, scales, "Point");
		Graphic frame = new CellGraphic(null);
		frame.setAesthetics(new Aesthetics());
		frame.addChild(graphic);
		graphic.setAesthetics(aesthetics);
		Cell cell = new Cell(varset, Collections.EMPTY_MAP, false);
		cell.setBounds(new Rectangle2D.Double(0, 0, 400, 300));
		graphic.setRootCell(cell);
		graphic.initialize();
		graphic.setModifier(PositionModifier.getModifierInstance(PositionModifierType.STACK));

		// The visitor's callbacks do nothing. The pass is run for its effect on the graphic, whose
		// primitives are read right after it.
		scales.build();
		graphic.accept(new Visitor(new Rectangle2D.Double(0, 0, 1, 1)) {
			public void visit(Graphic g, List primitives) {
			}

			public void modify(String key, Object value) {
			}
		});

		List<?> primitives = graphic.getPrimitives();
		// The successive differences, .32, .11, .32, .17 and .08, are each color's share, and they
		// sum to the full 1.0.
		double[] expected = {.32, .43, .75, .92, 1.0};
		assertEquals(expected.length, primitives.size());
		for (int i = 0; i < expected.length; i++) {
			SymbolPrimitive p = (SymbolPrimitive) primitives.get(i);
			// get(0, 0) reads the first coordinate of the first point. A tolerance of .0005 is
			// half the last step of these two-decimal values.
			assertEquals(expected[i], p.getTable().getPositions().getPoints().get(0, 0), .0005);
		}
	}
}
