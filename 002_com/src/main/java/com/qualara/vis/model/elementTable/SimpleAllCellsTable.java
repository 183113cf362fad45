/*
 * Adapts an ElementTable to the GeometryTable interface for work on all of its cells at once.
 * Aesthetic strings and values, cases, row validity and cell data are read through from the
 * wrapped table. Position, mesh, description and coordinate queries return null or empty results,
 * and split queries throw.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.PointArray;

import java.util.Map;

public class SimpleAllCellsTable implements GeometryTable {

	private final ElementTable table;

	public SimpleAllCellsTable(ElementTable table) {
		this.table = table;
	}

	/**
	 * Split-level aesthetic queries throw IllegalStateException instead of returning a value, so
	 * callers must use the per-datapoint getters below.
	 */
	public String getAestheticSplitString(int which) throws VisualizationException {
		throw new IllegalStateException("Should never call this");
	}

  public double getAestheticSplitValue(int which) throws VisualizationException {
    throw new IllegalStateException("Should never call this");
  }

  public String getAestheticString(int which, int datapointIndex) throws VisualizationException {
    return table.getAestheticArray(which).getString(datapointIndex);
  }

  /**
   * Indexes straight into the wrapped table's value array for that aesthetic, so a datapoint index
   * outside it throws ArrayIndexOutOfBoundsException.
   */
  public double getAestheticValue(int which, int datapointIndex) throws VisualizationException {
    return table.getAestheticValues(which)[datapointIndex];
  }

	public Map getDescription() {
		return null;
	}

	/**
	 * There are no positions here; callers get null and must check for it before reading points.
	 */
	public CasedPointArray getPositions() {
		return null;
	}

	public Cases getCases() {
		return table.getCases();
	}

	public boolean pairedPositionCoordinates() {
		return false;
	}

	public Mesh getMesh() {
		return null;
	}

	public void resetStatistics() {
	}

	public double[] getStatisticData() {
		return new double[0];
	}

	public Object[] getCoordinates(int index) {
		return new Object[0];
	}

	public Object[][] fromCanonicalToCoordinates(PointArray points) {
		return new Object[0][];
	}

	public boolean isSurface() {
		return false;
	}

	/**
	 * Builds one entry per cell index, with result[i] set to data[indexCell[i]]. For example,
	 * indexCell {2,0} over data {a,b,c} yields {c,a}. The DataArray objects are shared with the
	 * wrapped table, not copied.
	 */
	public DataArray[] getCellData() {
		DataArray[] data = table.getData();
		int[] indexCell = table.getIndexCell();
		DataArray[] result = new DataArray[indexCell.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = data[indexCell[i]];
		}
		return result;
	}

	public boolean isValidRow(int row) {
		return table.isValidRow(row);
	}
}
