/*
 * Builds one PolygonPrimitive per facet cell from every multi-point ring in the cell's position
 * table, and supplies sorting and merging helpers for its points. getSortOrder yields a
 * permutation that places equal points side by side. applyOrderAndMerge then collapses each run of
 * points equal apart from dimension 1, averaging dimension 1. sortAndMergeCases concatenates the
 * cases of the same runs, so point k and case list k describe the same merged item. The legend
 * glyph is a filled square.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.PolygonPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PolygonGraphic extends ElementGraphic {
	private final boolean preserveStraightLines;

	public PolygonGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name, boolean preserveStraightLines) {
		super(varset, coordinateSystem, name);
		this.preserveStraightLines = preserveStraightLines;
	}

	protected GeometryType getType() {
		return GeometryType.AS_POLYGONS;
	}

	protected List<? extends Primitive> createPrimitive(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationException {
		CasedMultiPointArray data = (CasedMultiPointArray) table.getPositions();
		Primitive p = new PolygonPrimitive(getIdentifier(), data.getMultiPoints(), renderers, table, cell.getBounds(true), preserveStraightLines);
		p.setStyle(modifyForFacetStyles(getStyle(), cell));
		setTransformsAndClipFlags(p, cell);
		return Collections.singletonList(p);
	}

	public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
		// Only the fill slot is set; the line slot is null.
		return new Shape[] { null, SymbolMaker.make("square", 4, 0f, 1f) };
	}


	/**
	 * Sorted points (2,1), (2,3), (5,0) give a two-point result: (2,2), (5,0).
	 */
	protected PointArray applyOrderAndMerge(PointArray points, int[] order) {
		int count = uniqueIndependentVariablePointCount(points, order);
		PointArray result = new PointArray(points.dimensionCount(), count);
		merge(points, order, result, 0, 1);
		return result;
	}

	/**
	 * Subtracts one for each entry in order that matches its predecessor apart from dimension 1,
	 * giving the size of the merged result.
	 */
	private int uniqueIndependentVariablePointCount(PointArray points, int[] order) {
		int count = points.length();
		for (int i = 1; i < order.length; i++)
			if (sameAsPrevious(points, order, i, 1))
				count--;
		return count;
	}

	/**
	 * Called here only with start 0 and step 1, so runs land in consecutive slots of result.
	 * Dimension 1 is the run's average and the other dimensions come from the run's first point.
	 */
	private void merge(PointArray points, int[] order, PointArray result, int start, int step) {
		int at = start;
		for (int i = start; i < points.length();) {
			double y = points.get(1, order[i]);
			int sameCount = 1;
			while (i + step * sameCount < points.length() && sameAsPrevious(points, order, i + step * sameCount, step)) {
				y += points.get(1, order[i + step * sameCount]);
				sameCount++;
			}

			for (int d = 0; d < points.dimensionCount(); d++) {
				float value;
				if (d == 1)
					value = (float) (y / sameCount);
				else
					value = points.get(d, order[i]);
				result.set(d, at, value);
			}
			at += step;
			i += step * sameCount;
		}
	}

	/**
	 * Indices are boxed so Arrays.sort can take the comparator; the object sort is stable, so
	 * points the comparator ranks equal keep their original index order.
	 */
	protected int[] getSortOrder(PointArray points) {
		Integer[] order = new Integer[points.length()];
		for (int i = 0; i < order.length; i++)
			order[i] = new Integer(i);
		Arrays.sort(order, new PointArray.PointComparator(points, true));

		int[] result = new int[order.length];
		for (int i = 0; i < order.length; i++)
			result[i] = order[i].intValue();
		return result;
	}

	protected Cases sortAndMergeCases(Cases cases, PointArray points, int[] order) {
		int count = order.length;
		// Counts runs with the same test as uniqueIndependentVariablePointCount, so itemCases
		// matches the merged point count.
		for (int i = 1; i < order.length; i++)
			if (sameAsPrevious(points, order, i, 1))
				count--;
		int[][] itemCases = new int[count][];
		int at = 0;
		for (int i = 0; i < points.length();) {
			int sameCount = 1;
			int[] merged = cases.getCases(order[i]);
			while (i + sameCount < points.length() && sameAsPrevious(points, order, i + sameCount, 1)) {
				int[] next = cases.getCases(order[i + sameCount]);
				int[] combined = new int[merged.length + next.length];
				System.arraycopy(merged, 0, combined, 0, merged.length);
				System.arraycopy(next, 0, combined, merged.length, next.length);
				merged = combined;
				sameCount++;
			}

			itemCases[at] = merged;
			i += sameCount;
			at++;
		}

		assert at == count;

		return Cases.makeOneToManyCases(itemCases);
	}

	/**
	 * i must be at least step; dimension 1 never takes part, so points differing only there count
	 * as the same.
	 */
	private boolean sameAsPrevious(PointArray points, int[] order, int i, int step) {
		boolean same = true;
		for (int d = 0; d < points.dimensionCount(); d++)
			if (d != 1 && PointArray.compareDoubles(points.get(d, order[i]), points.get(d, order[i - step])) != 0) {
				same = false;
				break;
			}
		return same;
	}
}
