/*
 * Presents one member of a multi-point geometry as an ordinary point geometry. The constructor
 * takes one PointArray from the base table's CasedMultiPointArray and pairs it with the base
 * cases, and getPositions returns that pair. Every other query goes straight to the base table,
 * except isSurface, which is fixed to false.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.PointArray;

import java.util.Map;

public class MultiPointPositionsGeometryTable implements GeometryTable {
  private final GeometryTable base;
  private final CasedPointArray locations;
  public MultiPointPositionsGeometryTable(GeometryTable base, int index) {
    this.base = base;
    // The base positions must be a CasedMultiPointArray or this cast throws ClassCastException,
    // and index must be valid for getMultiPoints.
    CasedMultiPointArray casedMultiPointArray = (CasedMultiPointArray) base.getPositions();
    // Row cases come from base.getCases, so the selected points are read with the same case
    // mapping as the base.
    locations = new CasedPointArray(casedMultiPointArray.getMultiPoints()[index],base.getCases());
  }

  public String getAestheticSplitString(int column) throws VisualizationException {
    return base.getAestheticSplitString(column);
  }

  public double getAestheticSplitValue(int column) throws VisualizationException {
    return base.getAestheticSplitValue(column);
  }

  public String getAestheticString(int column, int row) throws VisualizationException {
    return base.getAestheticString(column, row);
  }

  public double getAestheticValue(int column, int row) throws VisualizationException {
    return base.getAestheticValue(column, row);
  }

  public Map getDescription() {
    return base.getDescription();
  }

  public CasedPointArray getPositions() {
    return locations;
  }

  public Cases getCases() {
    return base.getCases();
  }

  /**
   * Returns false whatever the base table reports.
   */
  public boolean isSurface() {
    return false;
  }

  public boolean pairedPositionCoordinates() {
    return base.pairedPositionCoordinates();
  }

  public Mesh getMesh() {
    return base.getMesh();
  }

  public void resetStatistics() {
    base.resetStatistics();
  }

  public double[] getStatisticData() {
    return base.getStatisticData();
  }

	public Object[] getCoordinates(int index) {
		return base.getCoordinates(index);
	}

	@Override
	public Object[][] fromCanonicalToCoordinates(PointArray result) {
		return base.fromCanonicalToCoordinates(result);
	}

}
