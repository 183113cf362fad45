/*
 * Abstract base for nonparametric histogram views built from the selected algorithm's
 * "ContinuousDistribution" structured table. getSources turns that table's "Interval" simple table
 * into one embedded array source, converting the "value" row to the type of the algorithm's first
 * field. getSpecification loads "NparHistogram.xml", sets the title text from the subclass's
 * resource key and then hands the spec to the subclass's modifySpecification. getAttributes
 * collects the table's attribute children into an ordered name-to-value map.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTableAttribute;
import com.qualara.vis.modelviewer.datamodel.TableBaseNode;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class NparHistogramChartView extends View {

    /**
     * Taken from the data model at construction; the selected algorithm is read from it anew on
     * every call.
     */
    protected NparModel nparModel;

    /**
     * Resource key that getSpecification resolves into the "titleText" label for the given locale.
     */
    private String titleResourceKey;
    
    public NparHistogramChartView(ViewType type, DataModel datamodel, String titleResourceKey) {
        super(type, datamodel);
        nparModel = datamodel.getNparModel();
        this.titleResourceKey = titleResourceKey;
    }

    @Override
    public List<Source> getSources(Locale locale) throws VisualizationException {
        List<Source> sources = new ArrayList<Source>();

        SimpleTable table = getIntervalTable();
        // The selected algorithm has no ContinuousDistribution table, so the view gets an empty
        // source list.
        if (table == null) {
            return sources;
        }
        // the "value" row is converted according to the type of the histogram field
        String field = nparModel.getSelectedAlgorithm().getFieldParameterValueList().get(0);
        DataField datafield = dataModel.getDataField(field, true);
        // Each row of the table becomes one named column of the source: data[i] is the row whose
        // name is columnNames[i].
        String[] columnNames = table.getRowNames();
        String[][] data = new String[columnNames.length][];
        for (int i = 0; i < columnNames.length; i++) {
            data[i] = table.getRowList().get(i);
            if (columnNames[i].equals("value"))
            {
                // make a copy and transfer this to the real data.
                data[i] = data[i].clone();
                DataType.transfer(data[i],datafield);
            }
        }
        sources.add(new ArraySource(columnNames, data, "embeddedSource"));
        return sources;
    }

    protected SimpleTable getIntervalTable() {
        // Get the StructuredTable
        StructuredTable table = nparModel.getSelectedAlgorithm( ).getStructuredTables()
                     .get("ContinuousDistribution");
        // Null here tells getSources to produce no source.
        if (table == null) {
            return null;
        }
        
        return table.getSimpleTableByName("Interval");
    }    

    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        VisualizationSpecification spec = makeSpecFromResource("NparHistogram.xml");
        // The title is set before modifySpecification, so a subclass can still override it.
        ViewUtil.i18nLabelTextFromResource(spec, locale, "titleText", titleResourceKey);
        modifySpecification(spec, locale);
        return spec;
    }

    protected abstract void modifySpecification(VisualizationSpecification spec, Locale locale);

    protected Map<String, String> getAttributes() {
        return getAttributes(nparModel.getSelectedAlgorithm().getStructuredTables()
                .get("ContinuousDistribution"));
    }
    
    public static Map<String, String> getAttributes(StructuredTable table) {
        // A LinkedHashMap keeps the table's child order; a repeated attribute name keeps its first
        // position but takes the last value.
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        
        // A missing table yields an empty map rather than null, so callers can look up keys
        // without a null check.
        if (table == null) {
            return attributes;
        }
        
        for (TableBaseNode node : table.getChildList()) {
            if (node instanceof StructuredTableAttribute) {
                StructuredTableAttribute attr = (StructuredTableAttribute)node;
                attributes.put(attr.getName(), attr.getValue());
            }
        }
        
        return attributes;
    }

}
