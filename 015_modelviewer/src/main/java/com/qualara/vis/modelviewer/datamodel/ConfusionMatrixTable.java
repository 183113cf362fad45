package com.qualara.vis.modelviewer.datamodel;

import java.util.Map;

/**
 * A confusion matrix held by columns: each column name maps to the counts of that column, one
 * for each row name. The training table of a nearest neighbour model is square; the testing table
 * has an extra row for observed values that are missing.
 */
public class ConfusionMatrixTable {
	private final Map<String, String[]> columnMap;
	private final String[] rowNames;
	private final String[] columnNames;

	/**
	 * The map and arrays are kept as given, so changes by the caller show through.
	 */
	public ConfusionMatrixTable(Map<String, String[]> columnMap, String[] rowNames, String[] columnNames) {
		this.columnMap = columnMap;
		this.rowNames = rowNames;
		this.columnNames = columnNames;
	}

	public Map<String, String[]> getColumnMap() {
		return columnMap;
	}

	public String[] getRowNames() {
		return rowNames;
	}

	public String[] getColumnNames() {
		return columnNames;
	}
}
