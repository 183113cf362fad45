/*
 * GeometryTable that holds only positions, a CasedPointArray built from the given points and
 * cases, and getCases returns those cases. Every other query returns null, zero, false or an empty
 * array, and resetStatistics does nothing. Callers therefore get no aesthetic values, description,
 * mesh, coordinates or statistics.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.PointArray;

import java.util.Map;

class MockGeometryTable implements GeometryTable{
	private CasedPointArray positions;
	
	MockGeometryTable(PointArray p, Cases c){
		positions = new CasedPointArray(p,c);
	}
	
	public CasedPointArray getPositions() {
		return positions;
	}

	public String getAestheticSplitString(int dimension) {
		return null;
	}

	public double getAestheticSplitValue(int dimension) {
		return 0.0;
	}

	public String getAestheticString(int dimension, int item) {
		return null;
	}

	public double getAestheticValue(int dimension, int item) {
		return 0.0;
	}

	public Map getDescription() {
		return null;
	}

	public Cases getCases() {
		return positions.getCases();
	}

	
	/**
	 * Always false, so positions are never reported as paired coordinates.
	 */
	public boolean pairedPositionCoordinates() {
		return false;
	}

	public Mesh getMesh() {
		return null;
	}

	public void resetStatistics() {
	}

	public Object[] getCoordinates(int dimension) {
		return new Object[0];
	}

	/**
	 * Ignores data: any input yields an empty outer array.
	 */
	public Object[][] fromCanonicalToCoordinates(PointArray data) {
		return new Object[0][0];
	}

	public boolean isSurface() {
		return false;
	}

	public double[] getStatisticData() {
		return new double[0];
	}
}
