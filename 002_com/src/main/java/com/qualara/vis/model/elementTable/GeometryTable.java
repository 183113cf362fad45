/*
 * Declares the read access shared by geometry tables: positions with their cases, aesthetic values
 * and strings by column and row, per-column split values, mesh and description, statistic data,
 * and conversion from canonical points back to coordinate objects. FilteredGeometryTable
 * implements it by delegating to another instance.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.PointArray;

import java.util.Map;

public interface GeometryTable {
	String getAestheticSplitString(int column) throws VisualizationException;

	double getAestheticSplitValue(int column) throws VisualizationException;

	String getAestheticString(int column, int row) throws VisualizationException;

	double getAestheticValue(int column, int row) throws VisualizationException;

	Map getDescription();

	CasedPointArray getPositions();

	Cases getCases();

	boolean pairedPositionCoordinates();

	Mesh getMesh();

	void resetStatistics();

	double[] getStatisticData();

	Object[] getCoordinates(int line);

	Object[][] fromCanonicalToCoordinates(PointArray p);

	boolean isSurface();

}
