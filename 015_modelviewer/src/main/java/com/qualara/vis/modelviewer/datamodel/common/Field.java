package com.qualara.vis.modelviewer.datamodel.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract Field that is a DataField or DerivedField member. Has mandatory name attribute.
 * 
 */

public abstract class Field {

	/**
	 * Index string kept as text; it is not checked against the field name.
	 */
	private String index;

	/**
	 * The name of field.
	 */
	private String name;

	/**
	 * A more canonical name suitable for displays.
	 */
	private String displayName;

	/**
	 * The optype of the field. Field.Optype
	 */
	private Optype optype;

	/**
	 * The dataType of the field. Field.DataType
	 */
	private DataType dataType;

	protected Map<String, Value> valueMap = null;
	protected Map<String, Value> valueIndexMap = null;

	protected Field(String name) {
		this.name = name;
	}

	/**
	 * Returns true when the field's optype is categorical.
	 */
	public boolean isCategorical() {
		// Throws NullPointerException if setOptype was never called with a non-null value.
		return this.getOptypeAsObject().isCategorical();
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * Throws NullPointerException when no data type has been set.
	 */
	public String getDataType() {
		return dataType.toString();
	}

	public DataType getDataTypeAsObject() {
		return dataType;
	}

	public void setDataType(String dataType) {
		if (null != dataType) {
			this.dataType = new DataType(dataType);
		}
	}

	public String getDisplayName() {
		// Literal backslash-n sequences become real newlines, and the replaced text is stored
		// back; empty or null falls back to name.
		if (null != displayName && displayName.length() != 0) {
			if (displayName.contains("\\n")) {
				displayName = displayName.replace("\\n", "\n");
			}
			return displayName;
		}
		return name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Returns the name of the field.
	 */
	public String getName() {
		return name;
	}

	public String getOptype() {
		return optype.toString();
	}

	public Optype getOptypeAsObject() {
		return optype;
	}

	public void setOptype(String optype) {
		if (null != optype) {
			this.optype = new Optype(optype);
		}
	}

	/**
	 * Created lazily, so this never returns null, while getValueArray reads the field directly and
	 * sees no entries until it exists.
	 */
	public Map<String, Value> getValueMap() {
		if (valueMap == null) {
			valueMap = new HashMap<String, Value>();
		}
		return valueMap;
	}

	public void setValueMap(Map<String, Value> valueMap) {
		this.valueMap = valueMap;
	}

	public Map<String, Value> getValueIndexMap() {
		if (valueIndexMap == null) {
			valueIndexMap = new HashMap<String, Value>();
		}
		return valueIndexMap;
	}

	public void setValueIndexMap(Map<String, Value> valueIndexMap) {
		this.valueIndexMap = valueIndexMap;
	}

	/**
	 * helper method; convert values HashMap to an ArrayList
	 * 
	 * @return ArrayList of Value objects
	 */
	public ArrayList<Value> getValueArray() {
		ArrayList<Value> list = new ArrayList<Value>();
		if (null != valueMap) {
			list.addAll(valueMap.values());
		}
		return list;

	}

	public String toString() {
		return getDisplayName();
	}

}
