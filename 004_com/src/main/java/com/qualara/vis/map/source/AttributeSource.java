/*
 * Wraps in-memory string arrays as a row source, in one of two forms. In the first, each element
 * of one array becomes a single-value row. In the second, each row is a string array, and a shared
 * name-to-index map picks the cell for a column. Rows are built once in a constructor, iterator
 * ignores the requested variables and returns every row, and getDouble always answers NaN. After
 * freeContents the row list is null, so iterator and size throw NullPointerException.
 */
package com.qualara.vis.map.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.AbstractInformativeSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A <code>Source</code> implementation whose rows hold string attribute values.
 */
public class AttributeSource extends AbstractInformativeSource {
	
	private String[] varNames;
	private List<? extends Row> rowList;

	public AttributeSource(String id, String varName, String[] rowValues) {
		super(id);
		// A single-value row returns its value for any column name, so varName is only seen
		// through getVariables.
		varNames = new String[] { varName };
		ArrayList<SingleValueRow> list = new ArrayList<SingleValueRow>(rowValues.length);
		for (int i = 0; i < rowValues.length; i++) {
			list.add(new SingleValueRow(rowValues[i]));
		}
		rowList = list;
	}
	
	public AttributeSource(String id, String[] varNames, String[][] rowVals, int[] indexes) {
		super(id);
		this.varNames = varNames;
		Map<String, Integer> indexMap = new HashMap<String, Integer>();
		for(int i = 0; i < varNames.length; i++) {
			// Names and indexes pair by position, and every row shares the resulting map. For
			// example, names {"a","b"} with indexes {2,0} make getString("b") return element 0 of
			// that row's array. An indexes array shorter than varNames throws
			// ArrayIndexOutOfBoundsException.
			indexMap.put(varNames[i], indexes[i]);
		}
		
		ArrayList<AttributeRow> list = new ArrayList<AttributeRow>(rowVals.length);
		for(int i = 0; i < rowVals.length; i++) {
			list.add(new AttributeRow(indexMap, rowVals[i]));
		}
		rowList = list;
	}

	public Iterator<? extends Row> iterator(Collection<String> varColl) {
		return rowList.iterator();
	}

	public int size() throws VisualizationException {
		return rowList.size();
	}

	public void freeContents() {
		rowList = null;
	}

	public String[] getVariables() {
		return varNames;
	}

	public String getName() {
		return getID();
	}
	
	private static class AttributeRow implements Row {
		
		private Map<String, Integer> indexMap;
		private String[] values ;
		AttributeRow(Map<String, Integer> indexes, String[] vals) {
			indexMap = indexes;
			values = vals;
		}
		public double getDouble(String colName) throws VisualizationException {
			return Double.NaN;
		}

		public String getString(String colName) throws VisualizationException {
			// An unknown column name gets null from the map, and unboxing it throws
			// NullPointerException.
			return values[indexMap.get(colName)];
		}		
	}
	
	private static class SingleValueRow implements Row {
		
		private String value;

		SingleValueRow(String value) {
			this.value= value;
		}

		public double getDouble(String colName) throws VisualizationException {
			return Double.NaN;
		}

		public String getString(String colName) throws VisualizationException {
			return value;
		}
		
	}

}
