package com.qualara.vis.modelviewer.util;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Data source made up of an array of String[]s. Useful for testing small purposes and purely 
 * cooked up datasets.
 * 
 */
public class ArraySource implements Source {

    /**
     * String representation of a missing value
     */
    public static final String MISSING_VALUE = "__MISSING__";

    /**
     * Delimiter character
     */
    public static final char DELIMITER = ';';

    /**
     * The name/ID of this data source
     */
    private String id;

    // VARIABLES
    private List<Variable> varList;

    /**
     * actual data in the cells
     */
    private String[][] data; // data[var][row]

    /**
     * Constructor creating a source backed by an array of column arrays.
     * @param cols is the names of all variables
     * @param arr is the data, indexed as arr[variable][row]
     * @param id is the name/ID of this source
     */
    public ArraySource(String[] cols, String[][] arr, String id) {

        this.varList = new ArrayList<Variable>(cols.length);
        for (String colName : cols) {
            Variable v = new Variable(colName);
            varList.add(v);
        }

        // replace "__MISSING__" matches with nulls to indicate missing values
        for (int i = 0; i < arr.length; i++) {
            // This changes the caller's array in place. Cells equal to MISSING_VALUE become null
            // in the caller's array too.
            for (int j = 0; j < arr[i].length; j++) {
                if (MISSING_VALUE.equals(arr[i][j])) {
                    arr[i][j] = null;
                }
            }
        }

        // The array is stored, not copied, so later changes to it by either side are shared.
        this.data = arr;
        this.id = id;

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    /**
     * Constructor for ArraySource
     * @param cols
     * @param rows
     */
    public ArraySource(String[] cols, List<String[]> rows, String id) {

        this.varList = new ArrayList<Variable>(cols.length);

        for (String colName : cols) {
            Variable v = new Variable(colName);
            varList.add(v);
        }

        // Converts row-major input to data[var][row]. For example, 3 columns and 2 rows give
        // arr[3][2]. Each row array needs at least cols.length entries.
        String[][] arr = new String[cols.length][rows.size()];
        for (int i = 0; i < cols.length; i++) {
            for (int j = 0; j < rows.size(); j++) {
                if (MISSING_VALUE.equals(rows.get(j)[i])) {
                    arr[i][j] = null;
                } else {
                    arr[i][j] = rows.get(j)[i];
                }
            }
        }

        this.id = id;
        this.data = arr;

    }

    
    // setters
    
    
    /**
     * Sets a complete variable. Useful for ensuring the order and setting label,
     * format and type along with the name.
     */
    public void replaceVariable(String name, Variable var) {
        // There is no break, so every variable with this name is replaced, not just the first.
        for (int i = 0; i < varList.size(); i++) {
            if (varList.get(i).getName().equals(name)) {
                varList.set(i,var); 
            }
        }
    }
    
    

    /**
     * Sets the data at a cell posited by the matches found on the mapping keySet-valueSet
     */
    public void setValueAt(List<String> keys, List<String> values, String varName, String value) {

        // order should match
        if (keys == null || values == null) {
            // Keys and values are paired by position. A null list or a length mismatch makes this
            // a silent no-op.
            return;
        }
        if (keys.size() != values.size()) {
            return;
        }

        // now scan the data for a match
        Iterator itr = this.iterator(keys);
        while (itr.hasNext()) {

            ArrayRow row = (ArrayRow) itr.next();
            boolean allMatch = true;
            for (int i = 0; i < keys.size(); i++) {

                try {
                    // An unknown key name makes getString return null, which counts as a mismatch.
                    String cell = row.getString(keys.get(i));
                    if (cell == null || !cell.equals(values.get(i))) {
                        allMatch = false;
                    }
                } catch (VisualizationException e) {
                    allMatch = false;
                }
            }

            // Every row that matches all key/value pairs is updated, not just the first.
            if (allMatch) {
                setValueAt(varName, row.index, value);
            }

        }
    }


    /**
     * Sets the data at a cell posited by the varName and the 0-based row index.
     */

    public void setValueAt(String varName, int index, String value) {

        // The lookup depends on Variable equality matching a new Variable built only from the
        // name. An unknown name is silently ignored.
        int varIndex = this.varList.indexOf(new Variable(varName));

        if (varIndex > -1) {
            // This keeps the same missing-value convention as the constructors: stored as null.
            if (MISSING_VALUE.equals(value)) {
                data[varIndex][index] = null;
            } else {
                data[varIndex][index] = value;
            }
        }
    }

    /**
     * Adds a column. Expects a minimum of a name to  be set in the variable. 
     * For other details you should either build a complete Variable and set it above too.
     */
    public void addColumn(Variable newCol, String[] data) {

        // The variable is appended at the same position as its column, which keeps varList and
        // data indices aligned.
        this.varList.add(newCol); // we are just using the name for row lookups

        // grow the array by 1
        String[][] newArr = new String[this.data.length + 1][];
        for (int i = 0; i < this.data.length; i++) {
            newArr[i] = this.data[i];
        }
        // The column array is stored as given. Its length should equal the current row count.
        newArr[newArr.length - 1] = data; // and set as last;

        this.data = newArr;
    }


    /**
     * Sets a variable label
     */
    public void setLabel(String varName, String label) {

        int varIndex = this.varList.indexOf(new Variable(varName));
        if (varIndex >= 0) {
            Variable v = this.varList.get(varIndex);
            v.setLabel(label);
        }
    }
    
    /**
     * Sets a date format, just stored on the source.
     */
    public void setDateInputFormat(String varName, String inputFormat) {

        int varIndex = this.varList.indexOf(new Variable(varName));
        if (varIndex > -1) {
            Variable v = this.varList.get(varIndex);
            v.setDateInputFormat(inputFormat);
        }

    }


    /**
     * Sets a data type (only remembered on the variable on the source).
     */
    public void setVariableType(String varName, VariableType type) {
        int varIndex = this.varList.indexOf(new Variable(varName));

        if (varIndex > -1) {
            Variable v = this.varList.get(varIndex);
            v.setType(type);
        }
    }

    /**
     * Sets a format
     */
    public void setFormatSpecification(String varName, FormatSpecification fs) {

        int varIndex = this.varList.indexOf(new Variable(varName));

        if (varIndex > -1) {
            Variable v = this.varList.get(varIndex);
            v.setFormat(fs);
        }


    }

    /** Returns an iterator over all rows; the given variables are ignored.
     * @see com.qualara.vis.Source#iterator(java.util.Collection) 
     */
    public Iterator<? extends Row> iterator(Collection variables) {
        return new ArrayIterator();
    }

    // got to implement the interface
    
    /**
     * The ID specified at construction
     */
    public String getID() {
        return this.id;
    }


    /**
     * Returns the number of rows, taken from the first column.
     */
    public int size() throws VisualizationException {
        if (null == data) {
            return 0;
        }
        // The row count is taken from the first column. Without any column, indexing data[0]
        // throws. After freeContents this returns 0.
        return data[0].length;
    }

    /**
     * Drops the data
     */
    public void freeContents() {
        this.data = null;
    }

    /**
     * Returns the variable names of the data source.
     */
    public String[] getVariables() {
        String[] varNames = new String[this.varList.size()];
        for (int i = 0; i < this.varList.size(); i++) {
            varNames[i] = this.varList.get(i).getName();
        }
        return varNames;
    }
    
    
    
    /**
     * Returns the data types of each variable at construction or as set from setVariableType
     */
    public VariableType[] getType() {
        VariableType[] types = new VariableType[this.varList.size()];
        for (int i = 0; i < this.varList.size(); i++) {
            types[i] = this.varList.get(i).getType();
        }
        return types;
    }


    /**
     * Returns the formats at construction or as specified on setters
     */
    public String[] getDateInputFormats() {
        String[] inputFormats = new String[this.varList.size()];
        for (int i = 0; i < this.varList.size(); i++) {
            inputFormats[i] = this.varList.get(i).getDateInputFormat();
        }
        return inputFormats;
    }

    
    /**
     * Returns the ID; name and ID are the same for this source.
     */
    public String getName() {
        return this.id;
    }

    /** @see com.qualara.vis.Source#getOutputFormats()
     */
    public FormatSpecification[] getOutputFormats() {
        FormatSpecification[] formats = new FormatSpecification[this.varList.size()];
        for (int i = 0; i < this.varList.size(); i++) {
            formats[i] = this.varList.get(i).getFormat();
        }

        return formats;
    }

    /** @see com.qualara.vis.Source#getVariableLabels()
     */
    public String[] getVariableLabels() {
        String[] lableNames = new String[this.varList.size()];
        for (int i = 0; i < this.varList.size(); i++) {
            lableNames[i] = this.varList.get(i).getLabel();
        }
        return lableNames;
    }


    /**
     * No column labels are provided, so an array of nulls is returned.
     */
    public String[] getColumnLabels() {
        return new String[this.varList.size()];
    }


    
    public String[][] getMultipleResponseComponents() {
        return null;
    }


    public String[][] getData() {
        return data;
    }

    /**
     * An Iterator over the rows of the array source, returning ArrayRow objects.
     */
    class ArrayIterator implements Iterator {
        
        int nextIndex = 0;
        
        /** Indicates if there are any rows left. */
        public boolean hasNext() {
            
            // The end of iteration is judged by the first column's length.
            return nextIndex < data[0].length;
        }

        /** @see java.util.Iterator#next() */
        public Object next() {
            // Past the end, next returns null instead of throwing, and the index still advances.
            ArrayRow row = hasNext() ? new ArrayRow(nextIndex) : null;
            nextIndex++;
            return row;
        }
        
        /** @see java.util.Iterator#remove() */
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove from external data");
        }
    }

    /**
     * A single row of an array source that can give strings or data on request.
     */
    class ArrayRow implements Row {

        private final int index;
        
        ArrayRow(int index) {
            this.index = index;
        }
        
        public double getDouble(String name) throws VisualizationException {
            try {
                int varIndex = ArraySource.this.varList.indexOf(new Variable(name));
                // An unknown name gives index -1. The resulting exception is caught below, as is a
                // parse failure, so both yield NaN.
                if (data[varIndex][index]==null) {
                    return Double.NaN;
                } else {
                    return Double.parseDouble(data[varIndex][index]);
                }
                
            } catch (Exception e) {
                return Double.NaN;
            }

        }

        public String getString(String name) throws VisualizationException {

            try {
                int varIndex = ArraySource.this.varList.indexOf(new Variable(name));
                // An unknown name throws on index -1, and the catch turns that into null.
                return data[varIndex][index]; /* return null if no such element */
            } catch (Exception e) {
                return null;
            }

        }
        
        /**
	     * Overriden to return a dump of the data in the row.
	     */
	    public String toString() {
	        
	        StringBuffer str = new StringBuffer();
	        
	        boolean first = true;
	        for (Variable name : ArraySource.this.varList) {
	            if (!first) {
	                str.append(", ");
	            }
	            first = false;
	            
                str.append(name.getName());
	            str.append('=');
	            
	            String value = null;
	            try {
	                value = this.getString(name.getName());
	            } catch (VisualizationException e) {
	            	/* nop */
	            }
	            // A null string falls back to getDouble. For a missing cell that appends NaN.
	            if (value != null) {
	                str.append(value);
	                continue;
	            }
	            
                try {
                    str.append(this.getDouble(name.getName()));
                } catch (VisualizationException e) {
                	/* nop */
                }
	        }
	        
	        return str.toString();
	    }

    }

}
