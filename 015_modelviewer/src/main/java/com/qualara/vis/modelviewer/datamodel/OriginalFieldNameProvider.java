package com.qualara.vis.modelviewer.datamodel;

/**
 * Classes which implement this interface are able to provide the 
 * caller with unescaped, unencoded names used in Algorithm elements.
 */
public interface OriginalFieldNameProvider {
	/**
	 * Given the escaped and encoded name, return the unescaped, unencoded "true" representation
	 * of the specified field name.
	 * @param field the escaped and encoded field name
	 * @return the unescaped/unencoded representation of the field name
	 */
	public String getFieldOriginalName(String field);
}
