/*
 * Converts one SimpleTable DOM element into a SimpleTable holding its name attribute, trimmed row
 * and column names, and rows split from semicolon-separated text. An optional DataModel set
 * beforehand lets each row be converted through DataType.transfer, keyed by the column names.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleTableHandler {

    /**
     * Optional; while it is null, rows are stored as the raw split strings.
     */
    private DataModel dataModel;

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * A null or non-element node yields an empty SimpleTable rather than null. Only the first
     * RowNames and the first ColumnNames descendant are read, wherever they sit below the table.
     */
    public SimpleTable process(Node simpleTableElement) {
        SimpleTable simpleTable = new SimpleTable();

        if (null == simpleTableElement || simpleTableElement.getNodeType() != Node.ELEMENT_NODE) {
            return simpleTable;
        }

        Element table = (Element) simpleTableElement;
        String tableName = table.getAttribute("name");
        simpleTable.setTableName(tableName);

        String[] columns = null;
        // handle row names
        Log.fine("Processing PMML simple table -- parsing rowNames object begin"); //$NON-NLS-1$
        NodeList rowNamesNodeList;
        rowNamesNodeList = table.getElementsByTagName("RowNames");
        if (rowNamesNodeList.getLength() > 0) {

            String rowNames = rowNamesNodeList.item(0).getTextContent();
            String[] rownames = FormatUtil.getStringArrayFromSemiColonSeparatedString(rowNames);
            for (int i = 0; i < rownames.length; i++) {
                rownames[i] = rownames[i].trim();
            }
            simpleTable.setRowNames(rownames);
            // columns tracks the names used for row conversion. ColumnNames is read second and
            // replaces RowNames when both exist, so row names serve only when ColumnNames is
            // absent.
            columns = rownames;
        }

        Log.fine("Processing PMML simple table -- parsing rowNames object end"); //$NON-NLS-1$

        // handle column names
        Log.fine("Processing PMML simple table -- parsing ColumnNames object begin"); //$NON-NLS-1$
        NodeList columnNamesNodeList = table.getElementsByTagName("ColumnNames");
        if (columnNamesNodeList.getLength() > 0) {

            String columnNames = columnNamesNodeList.item(0).getTextContent();
            String[] colnames = FormatUtil.getStringArrayFromSemiColonSeparatedString(columnNames);
            for (int i = 0; i < colnames.length; i++) {
                colnames[i] = colnames[i].trim();
            }
            simpleTable.setColumnNames(colnames);
            columns = colnames;
        }
        Log.fine("Processing PMML simple table -- parsing ColumnNames object end"); //$NON-NLS-1$

        // handle row values
        Log.fine("Processing PMML simple table -- parsing row object begin"); //$NON-NLS-1$
        // getElementsByTagName also collects Row elements nested deeper, in document order.
        NodeList rowList = table.getElementsByTagName("Row");
        int rowNum = rowList.getLength();
        if (rowNum > 0) {
            List<String[]> rows = new ArrayList<String[]>();
            for (int i = 0; i < rowNum; i++) {
                String rowValues = rowList.item(i).getTextContent();
                String[] rowArray = FormatUtil.getStringArrayFromSemiColonSeparatedString(rowValues);
                // Names are trimmed, but row cells are passed on exactly as split. Conversion
                // needs both a data model and some names; otherwise the raw array is stored
                // unchanged.
                if (null != dataModel && null != columns) {
                    rows.add(DataType.transfer(rowArray, columns, dataModel));
                } else {
                    rows.add(rowArray);
                }

            }
            simpleTable.setRowList(rows);
        }

        Log.fine("Processing PMML simple table -- parsing row object end"); //$NON-NLS-1$

        return simpleTable;
    }
}
