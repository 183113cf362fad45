/*
 * Reads a row-oriented Source into one in-memory column per variable and stores the columns in the
 * pool. readDataSource fetches or creates a SourceInfo stored under the source id plus "_#info",
 * makes a column per variable, and gives every column the weight column. It then fills a table
 * indexed [column][row] by walking the source's iterator, and registers each column under
 * Pool.COLUMN by its id. Any row where some column reads NaN is recorded in that SourceInfo.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.algebra.SourceInfo;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MissingDataType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Visualization source reading class used to turn Row oriented visualization sources
 * into column oriented, in memory views.
 */
class DataSourceReader {

    /**
     * Utility class:  Hide constructor
     */
    private DataSourceReader() {
    }

    /**
     * Read a source into columns, one per variable, and place the resulting columns in the pool.
     *
     * @param pool         The pool to put results in
     * @param dataSource   The source to read
     * @param variables    The variables representing the source columns
     * @param data Information about the data source (e.g. "listwise missing" info)
     * @throws VisualizationException If something goes wrong
     */
    public static void readDataSource(Pool pool, Source dataSource, List variables, DataSpecification data) throws VisualizationException {
        assert dataSource != null;
        // SourceInfo is kept per source id, so a second read of the same source reuses the
        // existing record and its missing-row set; the listwise flag comes from the
        // DataSpecification of the first read.
        SourceInfo sourceInfo = (SourceInfo) pool.get(Pool.GENERAL, dataSource.getID() + "_#info");
        if (sourceInfo == null) {
            sourceInfo = new SourceInfo(dataSource.getID(), data.getMissingDataType() == MissingDataType.LISTWISE, new HashSet());
            pool.put(Pool.GENERAL, dataSource.getID() + "_#info", sourceInfo);
        }

        // Columns, variables and field names share indices throughout, so column i always reads
        // the field of variable i.
        Column[] columnData = makeColumns(variables);
        Column weight = findWeight(columnData, variables);
        setWeightInColumns(columnData, weight);
        populateColumns(dataSource, columnData, variables, sourceInfo);
        addColumnsToPool(columnData, pool);
    }

    private static Column[] makeColumns(List variables) {
        Column[] columnData = new Column[variables.size()];
        for (int i=0;i<variables.size();i++){
            Variable variable = (Variable) variables.get(i);
            columnData[i] = variable.makeColumn();
        }
        return columnData;
    }

    private static Column findWeight(Column[] columnData, List variables) {
        Column weight = null;
        for (int i=0;i<variables.size();i++){
            Variable variable = (Variable) variables.get(i);
            // No early exit: if several variables are weights the last one wins, and with none
            // every column gets a null weight.
            if (variable.isWeight()) weight = columnData[i];
        }
        return weight;
    }

    private static void setWeightInColumns(Column[] columnData, Column weight) {
        // The weight column itself also receives itself as its weight.
        for (Column c:columnData) c.setWeight(weight);
    }

    private static void populateColumns(Source dataSource, Column[] columnData, List variables, SourceInfo info) throws VisualizationException {
        String[] fieldNames = getFieldNames(variables);
        double[][] dataTable = readDataSource(dataSource, columnData, fieldNames, info);
        assignDataToColumns(columnData, dataTable);
    }

    private static void assignDataToColumns(Column[] columnData, double[][] dataTable) {
        for (int i = 0; i < columnData.length; i++) {
            columnData[i].setValues(dataTable[i]);
        }
    }

    private static double[][] readDataSource(Source dataSource, Column[] columnData, String[] fieldNames, SourceInfo info) throws VisualizationException {
        int rowCount = dataSource.size();
        // The table is sized from size() up front, and each iterated row fills one index in every
        // column; with three rows, indices 0, 1 and 2.
        double[][] dataTable = new double[columnData.length][rowCount];
        int rowIndex = 0;
        for (Iterator i = dataSource.iterator(Arrays.asList(fieldNames)); i.hasNext();) {
            readRow(i, columnData, dataTable, rowIndex, fieldNames, info);
            rowIndex++;
        }
        return dataTable;
    }

    private static void readRow(Iterator iterator,
                                Column[] columnData,
                                double[][] dataTable,
                                int rowIndex, String[] fieldNames, SourceInfo nullRows) throws VisualizationException {
        Row row = getNextRow(iterator);
        for (int i = 0; i < columnData.length; i++) {
            // Each column turns the row's field into a double itself; a NaN in any column marks
            // the whole row index as missing in the shared SourceInfo.
            double value = columnData[i].getValue(row, fieldNames[i]);
            dataTable[i][rowIndex] = value;
            if (Double.isNaN(value)) nullRows.setListwiseMissing(rowIndex);
        }
    }

    private static String[] getFieldNames(List columnData) {
        String[] fieldNames = new String[columnData.size()];
        for (int i = 0; i < columnData.size(); i++) {
            Variable variable = (Variable) columnData.get(i);
            fieldNames[i] = variable.getSourceName();
        }
        return fieldNames;
    }

    private static Row getNextRow(Iterator i) throws VisualizationException {
        try {
            // Iterators cannot throw checked exceptions, so a VisualizationException carried as
            // the cause of a runtime exception is unwrapped and rethrown unchanged; any other
            // runtime failure is wrapped as an internal exception.
            return (Row) i.next();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof VisualizationException) throw (VisualizationException) e.getCause();
            else throw VisualizationInternalException.create(e);
        }
    }

    private static void addColumnsToPool(Column[] columnData, Pool pool) {
        for (Column column:columnData){
            pool.put(Pool.COLUMN, column.getId(), column);
        }
    }

}
