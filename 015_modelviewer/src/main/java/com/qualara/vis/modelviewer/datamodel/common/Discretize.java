/*
 * Holds a field discretization's settings: the source field name, the missing and default values,
 * an optional data type and a string-keyed map of bins.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import java.util.Map;

/**
 * Discretization of a field into bins.
 */

public class Discretize {
	/**
	 * These constants are named like the class's properties.
	 */
	public enum DiscretizeAttribute {
		field, mapMissingTo, defaultValue, dataType
	}
	
	private final String field;
	private String mapMissingTo;
	private String defaultValue;
	private DataType dataType;
	/**
	 * This stays null until setDiscretizeBinMap; the getter does not create one.
	 */
	private Map<String, DiscretizeBin> discretizeBinMap = null;


	public Discretize(String field) {
		this.field = field;
	}

	public String getFieldName() {
		return field;
	}

	public String getMapMissingTo() {
		return mapMissingTo;
	}

	public void setMapMissingTo(String mapMissingTo) {
		this.mapMissingTo = mapMissingTo;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * A null name keeps the current type, and an unknown name throws IllegalArgumentException from
	 * DataType.
	 */
	public void setDataType(String dataType) {
		if (null != dataType) {
			this.dataType = new DataType(dataType);
		}
	}

	public Map<String, DiscretizeBin> getDiscretizeBinMap() {
		return discretizeBinMap;
	}

	public void setDiscretizeBinMap(Map<String, DiscretizeBin> discretizeBinMap) {
		this.discretizeBinMap = discretizeBinMap;
	}

	

}
