/*
 * Static helpers that turn semicolon-separated lists into readable text for nonparametric specs.
 * Field entries are resolved to display names and joined as a list with a final "and". Category
 * index entries are mapped to display values through a field's index map and joined with commas.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.Value;

public class NparSpecUtilities {
	/**
	 * Each entry is looked up with getDataField and replaced by its display name. For example,
	 * "a;b;c" becomes "A, B and C".
	 */
	static String getFieldDisplayNameListByIndexList(DataModel dataModel, String fieldNamelIndexList)
	{
		String[] indexArray = fieldNamelIndexList.split(";");
		for (int i = 0; i < indexArray.length; i++) {
			DataField dataField = dataModel.getDataField(indexArray[i], true);
			indexArray[i] = dataField.getDisplayName();
		}
		return transferArrayToValueList(indexArray);
	}

	static String getCategoriesDisplayValueListByIndexList(DataModel dataModel, String currentValueIndexList, String fieldDisplayName)
	{
		// Without a field name there is nothing to map against, so the raw list is returned.
		if (null == fieldDisplayName) {
			return currentValueIndexList;
		}
		DataField dataField = dataModel.getDataField(fieldDisplayName, true);
		return getCategoriesDisplayValueListByIndexListFromField(currentValueIndexList, dataField);
	}

	/**
	 * Returns the input unchanged when there is no field or the field has no values. Entries that
	 * are not numbers, or that have no map entry, keep their raw text. For example, "0;x;5" on a
	 * field with 3 values gives "Low, x, 5" when index "0" maps to "Low".
	 */
	static String getCategoriesDisplayValueListByIndexListFromField(String currentValueIndexList, DataField dataField)
	{
		if (null == dataField) {
			return currentValueIndexList;
		}
		if ((null == dataField.getValueArray()) || (dataField.getValueArray().size() == 0))
		{
			return currentValueIndexList;
		}
		String[] indexArray = currentValueIndexList.split(";");
		for (int i = 0; i < indexArray.length; i++) {
			try
			{
				int index = Integer.parseInt(indexArray[i]);
				
				// Indices beyond the field's current value count are left unchanged.
				if(index < dataField.getValueArray().size()){ 
					Value value = dataField.getValueIndexMap().get(indexArray[i]);
					if (null != value) {
						indexArray[i] = value.getDisplayValue();
					}
				}
			}
			catch (NumberFormatException e)
			{
			}
		}

		return transferArrayToCommaSeparatedList(indexArray);
	}
	
	/**
	 * Builds from the end: ["A","B","C"] starts as "B and C", then becomes "A, B and C". A single
	 * element is returned as is.
	 */
	private static String transferArrayToValueList(String[] array)
	{
		if (array.length == 1)
		{
			return array[0];
		}
		String finalString = array[(array.length - 2)] + " and " + array[(array.length - 1)];
		for (int i = array.length - 3; i >= 0; i--)
		{
			finalString = array[i] + ", " + finalString;
		}
		return finalString;
	}

	/**
	 * Joins all elements in order with ", "; a single element is returned alone.
	 */
	private static String transferArrayToCommaSeparatedList(String[] array)
	{
		if (array.length == 1)
		{
			return array[0];
		}
		String finalString = array[0];
		for (int i = 1; i < array.length; i++)
		{
			finalString = finalString + ", " + array[i];
		}
		return finalString;
	}
}
