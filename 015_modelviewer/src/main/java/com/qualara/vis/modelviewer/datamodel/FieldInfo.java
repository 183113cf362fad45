/*
 * Bundles a variable index with two maps of named tables, one of structured tables and one of
 * simple tables. All three start null until set, and the maps are stored and returned as given, so
 * callers share them.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.util.Map;

public class FieldInfo {

	
	/**
	 * The single constant has the same name as the varIndex field.
	 */
	public static enum FieldInfoAttribute {
		varIndex
	}

	private String varIndex;
	private Map<String, StructuredTable> structuredTables;
	private Map<String, SimpleTable> simpleTables;
	
	public String getVarIndex() {
		return varIndex;
	}
	public void setVarIndex(String varIndex) {
		this.varIndex = varIndex;
	}
	public Map<String, StructuredTable> getStructuredTables() {
		return structuredTables;
	}
	public void setStructuredTables(Map<String, StructuredTable> structuredTables) {
		this.structuredTables = structuredTables;
	}
	public Map<String, SimpleTable> getSimpleTables() {
		return simpleTables;
	}
	public void setSimpleTables(Map<String, SimpleTable> simpleTables) {
		this.simpleTables = simpleTables;
	}
	
	
	
	
}
