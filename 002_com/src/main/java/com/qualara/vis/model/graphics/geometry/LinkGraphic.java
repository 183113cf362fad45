/*
 * Turns a link element's positions into one LinkPrimitive per facet cell and collapses points that
 * share every coordinate except dimension 1. When the position statistic is an AttachStatistic,
 * createPrimitive hands the primitive the attach target and the key pairs from makeAttachmentKeys.
 * merge, sortAndMergeCases and uniqueIndependentVariablePointCount all use sameAsPrevious. They
 * need an order array in which equal points sit next to each other, so that their counts and runs
 * agree.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.AttachStatistic;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.LinkPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Collections;
import java.util.List;

public class LinkGraphic extends ElementGraphic {
	/**
	 * Attach value pairs, built on first use by makeAttachmentKeys and then reused for every later
	 * cell.
	 */
	private String[][] attachmentKeys;
	private final boolean preserveStraightLines;

	public LinkGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name, boolean preserveStraightLines) {
		super(varset, coordinateSystem, name);
		this.preserveStraightLines = preserveStraightLines;
	}

	public boolean isLine() {
		return true;
	}

	protected GeometryType getType() {
		return GeometryType.AS_LINKS;
	}

	/**
	 * Slot 0 holds a unit-wide horizontal line centred on the origin; the fill slot stays null.
	 */
	public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
		return new Shape[] { new Line2D.Double(-.5, 0, +.5, 0), null };
	}

	protected List<? extends Primitive> createPrimitive(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationException {
		CasedPointArray links = table.getPositions();
		// With no positions the cell gets no primitive at all rather than an empty LinkPrimitive.
		if (links.getItemCount() == 0)
			return Collections.EMPTY_LIST;

		// Create Primitive representation
		LinkPrimitive p = new LinkPrimitive(getIdentifier(), links.getCases(), links.getPoints(), renderers, table, cell.getBounds(true), preserveStraightLines);

		PositionStatistic statistic = getAesthetics().getPosition().getStatistic();
		if (statistic instanceof AttachStatistic) {
			AttachStatistic attach = (AttachStatistic) statistic;
			ElementGraphic target = attach.getTarget();
			p.setAttachments(target, makeAttachmentKeys());
		}

		p.setStyle(modifyForFacetStyles(getStyle(), cell));
		setTransformsAndClipFlags(p, cell);
		return Collections.singletonList(p);
	}

	/**
	 * Walks order from start in strides of step and gathers each run of points equal apart from
	 * dimension 1. It writes one point per run at slot at, averaging dimension 1 and copying the
	 * other dimensions from the run's first point. With step 1, sorted points (1,4), (1,6), (2,3)
	 * become (1,5), (2,3).
	 */
	protected void merge(PointArray points, int[] order, PointArray result, int start, int step) {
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
	 * Builds one case list per merged run by concatenating the cases of its points in sorted
	 * order, so case list k matches point k written by merge with step 1.
	 */
	protected Cases sortAndMergeCases(Cases cases, PointArray points, int[] order) {
		int count = order.length;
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
	 * Each point matching its predecessor in order, apart from dimension 1, removes one from the
	 * total: sorted first coordinates 1, 1, 1, 3 give 4 - 2 = 2.
	 */
	protected int uniqueIndependentVariablePointCount(PointArray points, int[] order) {
		int count = points.length();
		for (int i = 1; i < order.length; i++)
			if (sameAsPrevious(points, order, i, 1))
				count--;
		return count;
	}

	private String[][] makeAttachmentKeys() {
		if (attachmentKeys != null)
			return attachmentKeys;

		// The first position variable's strings are read as consecutive pairs: values a, b, c, d
		// give {a, b} and {c, d}, and an odd trailing value is dropped by the integer division.
		String[] values = elementTable.getPositionData()[0].getStrings();
		attachmentKeys = new String[values.length / 2][2];
		for (int i = 0; i < attachmentKeys.length; i++) {
			attachmentKeys[i][0] = values[2 * i];
			attachmentKeys[i][1] = values[2 * i + 1];
		}

		return attachmentKeys;
	}

	/**
	 * Compares order[i] with the entry step places earlier on every dimension except 1; i must be
	 * at least step.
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
