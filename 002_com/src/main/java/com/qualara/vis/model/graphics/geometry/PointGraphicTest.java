/*
 * Runs the shared ElementGraphicAbstractTest harness on a PointGraphic over the pie mock varset,
 * with an identity statistic and a splitting color aesthetic, so each case yields five
 * SymbolPrimitives. Each test sets the position scale range, and optionally a stack modifier or a
 * category order. It then builds the coordinate system, visits the graphic and checks dimension 0
 * of each primitive's first position. The unstacked shares 0.32, 0.11, 0.32, 0.17 and 0.08 sum to
 * 1, and the stacked tests expect their running totals.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.PositionModifier;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.primitives.SymbolPrimitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.StyleCycle;

import java.util.Arrays;
import java.util.List;

public class PointGraphicTest extends ElementGraphicAbstractTest {
	@Override
	protected void addAesthetics(Aesthetics aesthetics) throws VisualizationException {
		Renderer result = Renderers.makeColor("color", null, null, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle());
		result.setSplitting(true, true);
		RendererAesthetic color = new RendererAesthetic(makeScaleSpecification(), result, null);
		// Gives the color scale 100 simple categories, more than the five groups the data
		// produces.
		color.makeRenderer().setScale(ScaleFactory.makeSimpleCategories(100));
		aesthetics.addAesthetic(color);
	}

	@Override
	protected PositionStatistic getStatistic() {
		return Identity.INSTANCE;
	}

	@Override
	protected VarSet getVarset() {
		return MockVarSets.makePie();
	}

	@Override
	protected ElementGraphic makeGraphic(VarSet varset) {
		return new PointGraphic(varset, coordinateSystem, "Point");
	}

	/**
	 * With range 50 to 100, each running total s from testStacking appears as (s - 0.5) / 0.5:
	 * 0.32 gives -0.36, 0.43 gives -0.14, 0.75 gives 0.5 and 0.92 gives 0.84.
	 */
	public void testReducedScaleStacking() throws VisualizationException {
		scaleModel.setRange(new Range(50, 100));
		graphic.setModifier(PositionModifier.getModifierInstance(PositionModifierType.STACK));

		coordinateSystem.build();

		graphic.accept(new ElementGraphicAbstractTest.MockVisitor());

		List tables = graphic.getPrimitives();
		assertEquals(5, tables.size());

		assertCorrectInterval(-.36, (SymbolPrimitive) tables.get(0));
		assertCorrectInterval(-.14, (SymbolPrimitive) tables.get(1));
		assertCorrectInterval(.5, (SymbolPrimitive) tables.get(2));
		assertCorrectInterval(.84, (SymbolPrimitive) tables.get(3));
		assertCorrectInterval(1.0, (SymbolPrimitive) tables.get(4));
	}

	/**
	 * Expects running totals of the unstacked shares: 0.32, 0.32 + 0.11 = 0.43, then 0.75, 0.92
	 * and 1.0.
	 */
	public void testStacking() throws VisualizationException {
		scaleModel.setRange(new Range(0, 100));
		graphic.setModifier(PositionModifier.getModifierInstance(PositionModifierType.STACK));

		coordinateSystem.build();

		graphic.accept(new ElementGraphicAbstractTest.MockVisitor());

		List tables = graphic.getPrimitives();
		assertEquals(5, tables.size());

		assertCorrectInterval(.32, (SymbolPrimitive) tables.get(0));
		assertCorrectInterval(.43, (SymbolPrimitive) tables.get(1));
		assertCorrectInterval(.75, (SymbolPrimitive) tables.get(2));
		assertCorrectInterval(.92, (SymbolPrimitive) tables.get(3));
		assertCorrectInterval(1.0, (SymbolPrimitive) tables.get(4));
	}

	/**
	 * Setting the color categories reorders the stack: the increments 0.11, 0.08, 0.17, 0.32 and
	 * 0.32 are the same five shares as the unstacked test, in a different order.
	 */
	public void testStackingWithDomain() throws VisualizationException {
		scaleModel.setRange(new Range(0, 100));
		List categories = Arrays.asList(new String[] { "Infrequently", "Rarely", "Occasionally", "Frequently", "Not Sure" });
		graphic.setModifier(PositionModifier.getModifierInstance(PositionModifierType.STACK));
		RendererAesthetic aesthetic = graphic.getAesthetics().getAesthetic("color");
		aesthetic.getScaleModel().setCategories(categories);

		coordinateSystem.build();

		graphic.accept(new ElementGraphicAbstractTest.MockVisitor());

		List tables = graphic.getPrimitives();
		assertEquals(5, tables.size());

		assertCorrectInterval(.11, (SymbolPrimitive) tables.get(0));
		assertCorrectInterval(.19, (SymbolPrimitive) tables.get(1));
		assertCorrectInterval(.36, (SymbolPrimitive) tables.get(2));
		assertCorrectInterval(.68, (SymbolPrimitive) tables.get(3));
		assertCorrectInterval(1.0, (SymbolPrimitive) tables.get(4));
	}

	/**
	 * Without a modifier each primitive holds its own share rather than a running total.
	 */
	public void testUnstacked() throws Exception {
		scaleModel.setRange(new Range(0, 100));

		coordinateSystem.build();

		graphic.accept(new ElementGraphicAbstractTest.MockVisitor());

		List primitives = graphic.getPrimitives();
		assertEquals(5, primitives.size());

		assertCorrectInterval(.32, (SymbolPrimitive) primitives.get(0));
		assertCorrectInterval(.11, (SymbolPrimitive) primitives.get(1));
		assertCorrectInterval(.32, (SymbolPrimitive) primitives.get(2));
		assertCorrectInterval(.17, (SymbolPrimitive) primitives.get(3));
		assertCorrectInterval(.08, (SymbolPrimitive) primitives.get(4));
	}

	/**
	 * Reads only dimension 0 of the first point, within 0.0005, which is tight enough for the
	 * two-decimal expected values.
	 */
	private void assertCorrectInterval(double expected, SymbolPrimitive symbolPrimitive) throws VisualizationException {
		PointArray intervals = symbolPrimitive.getTable().getPositions().getPoints();
		assertEquals(expected, intervals.get(0, 0), .0005);
	}
}
