/*
 * Presents the rows of another GeometryTable whose entry in a match array equals a given value, as
 * a GeometryTable of its own. The constructor picks the matching rows once, copies their positions
 * into a new point array with matching filtered cases, and keeps a row filter. Row-based aesthetic
 * lookups map a filtered row back to its base row through that filter. Column-level queries, mesh,
 * description and coordinate conversion go straight to the base.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.PointArray;

import java.util.Map;

public class FilteredGeometryTable implements GeometryTable {
	private final TableFilter filter;
	private final GeometryTable base;
	private CasedPointArray positions;

	/**
	 * Two passes over matchArray: the first counts matches to size rows, the second fills it with
	 * row indices in ascending order. For example, matchArray {1,2,1} with matchValue 1 gives rows
	 * {0,2}. Exact double equality is used, so a NaN entry or matchValue never matches.
	 */
	public FilteredGeometryTable(GeometryTable base, double[] matchArray, double matchValue)
			throws VisualizationException {
		this.base = base;
		int matchCount = 0;
		for(int i = 0; i < matchArray.length; i++)
			if(matchArray[i] == matchValue)
				matchCount++;
		int[] rows = new int[matchCount];
		int at = 0;
		for(int i = 0; i < matchArray.length; i++)
			if(matchArray[i] == matchValue)
				rows[at++] = i;

		// The filter gets the full base length as well as the kept rows so it can map filtered row
		// numbers back to base rows.
		filter = new TableFilter.BasicFilter(rows, matchArray.length);
		PointArray points = base.getPositions().getPoints();
		PointArray p = new PointArray(points.dimensionCount(), rows.length);
		for(int i = 0; i < rows.length; i++)
			p.copyRow(i, points, rows[i]);
		positions = new CasedPointArray(p, Cases.makeFilteredCases(base.getCases(), rows));
	}

	public Cases getCases() {
		return getPositions().getCases();
	}

	public Map getDescription() {
		return base.getDescription();
	}

	public Mesh getMesh() {
		return base.getMesh();
	}

	public CasedPointArray getPositions() {
		return positions;
	}

	/**
	 * No statistic data is kept for the filtered rows, so null is returned.
	 */
	public double[] getStatisticData() {
		return null;
	}

	public String getAestheticSplitString(int column) throws VisualizationException {
		return base.getAestheticSplitString(column);
	}

	public double getAestheticSplitValue(int column) throws VisualizationException {
		return base.getAestheticSplitValue(column);
	}

	public String getAestheticString(int column, int row) throws VisualizationException {
		return base.getAestheticString(column, filter.filterBackward(row));
	}

	public double getAestheticValue(int column, int row) throws VisualizationException {
		return base.getAestheticValue(column, filter.filterBackward(row));
	}

	public boolean pairedPositionCoordinates() {
		return base.pairedPositionCoordinates();
	}

	public void resetStatistics() {
		base.resetStatistics();
	}

	public Object[] getCoordinates(int index) {
		return base.getCoordinates(index);
	}

	public Object[][] fromCanonicalToCoordinates(PointArray result) {
		return base.fromCanonicalToCoordinates(result);
	}

	/**
	 * Reports false whatever the base table reports.
	 */
	public boolean isSurface() {
		return false;
	}
}
