package com.qualara.vis.modelviewer.datamodel;

import java.util.List;

/**
 * This class represents a simple table in the model.
 */
public class SimpleTable extends TableBaseNode
{
	/**
	 * Column data is kept in rowList as one array per row, indexed the same way as columnNames.
	 */
	private String[] rowNames; // can be null!

	private String[] columnNames;

	private List<String[]> rowList;
        
	public SimpleTable() {

	}

	public SimpleTable( String tableName ) {

	        super( tableName );
	}
	
	/**
	 * Returns the list of column names.
	 */
	public String[] getColumnNames() {

	        return columnNames;
	}
	
	/**
	 * Returns the row list.
	 */
	public List<String[]> getRowList() {

	        return rowList;
	}

        /**
         * Returns the number of rows in the table.
	 *
	 * @return The number of rows in the table.
	 */
	public int getNumRows() {

	        return rowList.size();
	}
	
	/**
	 * Returns a column.
	 *
	 * @param columnName The name of the column.
	 *
	 * @return A string array containing the entries of the column, or null if the
	 * table has no rows or the column does not exist.
	 */
	public String[] getColumnByName( String columnName ) {

	        // A null or empty row list gives null rather than an empty array.
	        if ( rowList == null || rowList.size() <= 0 )
	                return null;

	        // Each row must have at least as many entries as columnNames, or the copy overruns it.
	        String[] result = new String[rowList.size()];
	        for (int i = 0; i < columnNames.length; i++)
		{
			if (columnNames[i].equals(columnName))
			{
				for (int j = 0; j < rowList.size(); j++)
					result[j] = rowList.get(j)[i];

				return result;
			}
		}

                return null;
	}

        /**
         * Returns a column, but does not return any empty strings. If an empty string is
         * encountered, the respective field is replaced by the entry in an alternative
         * column.
         *
         * @param primaryColumnName The name of the primary column.
         * @param fallbackColumnName The name of the fallback column.
         *
         * @return The column after processing.
         */
	public String[] getLabelColumn( String primaryColumnName, String fallbackColumnName ) { // no empty strings must be returned for column of labels;

        	// Both columns must exist and the table must have rows, since a null from either
        	// lookup is not checked here.
        	String[] columnPrimary = getColumnByName(primaryColumnName);
        	String[] columnFallback = getColumnByName(fallbackColumnName);

                // The primary array is freshly built by getColumnByName, so replacing entries in
                // place leaves rowList unchanged.
                for (int i = 0; i < columnPrimary.length; i++) {

                        // Whitespace-only labels count as empty; the fallback entry is used as is,
                        // even if it is empty too.
                        if (columnPrimary[i].trim().equals(""))
                                columnPrimary[i] = columnFallback[i];
                }

                return columnPrimary;
	}

	public String[] getRowNames() {

	        return rowNames;
	}

	public void setRowNames( String[] rowNames ) {

	        this.rowNames = rowNames;
        }

	public void setColumnNames( String[] columnNames ) {

                this.columnNames = columnNames;
	}

	public void setRowList( List<String[]> rowList ) {

                this.rowList = rowList;
	}

	
	public void setTableName(String tableName) {
	        super.setName(tableName);
	}
	
	public String getTableName() {

	        return super.getName();
	}
}
