/*
 * Builds two table sources for a Bayesian network view from one DataModel, and caches each after
 * its first request. The link source copies the column names and rows of the model's Bayesian link
 * source. The CPT source turns every conditional table into one row per probability, with the
 * columns probability, node, category, name and condition. It then adds a placeholder row for each
 * mining field that has no conditional table.
 */
package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.Source;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class BayesNetData
{
    private DataModel dataModel;
    private Source linkSource;
    private Source cptSource;

    public BayesNetData(DataModel dataModel)
    {
        this.dataModel = dataModel;
    }

    private Source makeLinkSource(DataModel inputDataModel)
    {
        // Column names and rows are taken straight from the model's link source; no reshaping
        // happens here.
        String[] heads = inputDataModel.getBayesianLinkSource().getNames();
        List rows = inputDataModel.getBayesianLinkSource().getRowList();
        return new ArraySource(heads, rows, "linkSource");
    }

    private Source makeCPTSource(DataModel inputDataModel)
    {

        Log.info("BayesNetElementHandler -- make cptSource begin");
        List<String[]> dataList = new ArrayList<String[]>();
        Collection<String> cptNames = inputDataModel.getConditionalTableNames();
        for (String cptName : cptNames)
        {
            // Category numbering restarts at 1 for each table and counts output rows across all of
            // that table's rows. For example, two rows with three conditions each give categories
            // 1 to 6.
            int count = 1;
            ConditionalTable conditionalTable = inputDataModel.getConditionalTable(cptName);
            List<String> rowList = conditionalTable.getRowList();
            for (String rowData : rowList)
            {
                // A row holds the parent values first, then one probability per condition. With
                // parents [A,B] and conditions [c1,c2,c3], the row "x;y;0.2;0.5;0.3" splits into
                // five entries.
                String[] rowArray = StringUtilities.toArray(rowData, ';', true);
                String[] conditions = conditionalTable.getConditionNames();
                String[] parentNodes = conditionalTable.getParentNames();
                if (parentNodes == null)
                {
                    parentNodes = new String[0];
                }
                // If any row has the wrong number of entries, the whole CPT source is abandoned
                // and null is returned, and the rows gathered so far are dropped.
                if (rowArray.length != parentNodes.length + conditions.length)
                {
                    return null;
                }
                for (int i = 0; i < conditions.length; i++)
                {
                    String[] outRow = new String[5];
                    // Skips past the parent values to the probability for condition i. In the
                    // example above, i=1 reads index 3, which is 0.5.
                    outRow[0] = rowArray[parentNodes.length + i];
                    outRow[1] = inputDataModel.getVariableName(conditionalTable.getAttFieldName());
                    outRow[2] = String.valueOf(count);
                    outRow[3] = conditions[i];

                    // A node with no parents gets a single space as its condition text.
                    if (parentNodes.length == 0)
                    {
                        outRow[4] = " ";
                    }
                    else
                    {
                        // The condition text has one line per parent, each pairing the parent name
                        // with its value from the row's leading entries.
                        StringBuilder s = new StringBuilder(parentNodes[0] + '=' + rowArray[0] + "\r\n");
                        for (int p = 1; p < parentNodes.length; p++)
                        {
                            s.append(parentNodes[p]).append(" =").append(rowArray[p]).append("\r\n");
                        }
                        outRow[4] = s.toString();
                    }
                    dataList.add(outRow);
                    count++;
                }
            }
        }// end for
        final Map<String, MiningField> miningfields = inputDataModel.getMiningSchema();
        for (MiningField mf : miningfields.values())
        {
            if (!(inputDataModel.getConditionalTableNames().contains(mf.getName())))
            {
                // Mining fields without a conditional table still appear as nodes, with ";" in
                // every column except the node name.
                String[] outRow = { ";", mf.getName(), ";", ";", ";" };
                dataList.add(outRow);
            }
        }
        // This header order must match the positions filled in each output row above.
        String[] heads = { "probability", "node", "category", "name", "condition" };

        Log.info("BayesNetElementHandler -- make cptSource end");
        return new ArraySource(heads, dataList, "cptSource");
    }

    public Source getLinkSource()
    {
        // The source is built on first use. A null result from makeCPTSource is not cached, so a
        // later call builds it again.
        if (linkSource == null)
        {
            linkSource = makeLinkSource(dataModel);
        }
        return linkSource;
    }

    public Source getCptSource()
    {
        if (cptSource == null)
        {
            cptSource = makeCPTSource(dataModel);
        }
        return cptSource;
    }

}
