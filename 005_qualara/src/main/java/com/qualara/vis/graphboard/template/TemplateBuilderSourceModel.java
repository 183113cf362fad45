/*
 * Keeps one data source and the field set built from it, so fields are rebuilt only when the
 * source really changes. setCurrentSource compares the new source with the cached one by ordered
 * variable names and types. On a change it rebuilds the base field set: a count field, then one
 * field per source column, skipping columns that serve as another column's label. Callers read the
 * result through getBaseFieldSet, which stays null until the first rebuild.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.vis.Source;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.graphboard.template.util.TemplateUtil;
import com.qualara.vis.graphboard.vismodel.AvailableVariables;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.VisualizationTemplateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The model of a single data source.
 * Combines the source and base FieldSet.
 * Manages switching sources and populating fieldsets.
 *
 */
public class TemplateBuilderSourceModel
{
    /**
     * The currently cached source.
     */
    private Source currentSource;
    /**
     * The set of GraphboardFields built off the source.
     */
    private FieldSet baseFieldSet;
    /**
     * Field for the COUNT statistic, built once and inserted into every rebuilt field set. Its
     * title is localized with the statistic locale in effect at construction, so a later locale
     * change does not rename it.
     */
    private GraphboardField   count;

    public TemplateBuilderSourceModel()
    {
        String countTitle = StatisticInternationalization
                .getLocalizedStatisiticInParen(SummaryType.COUNT);
        count = new GraphboardField(countTitle, SummaryType.COUNT
                .toString(), VariableType.NUMBER,
                CommonFieldType.RANGE, countTitle);
    }
    
    /**
     * Two sources are equal when they are the same object, or both non-null with the same number
     * of variables and equal names and types at each position, so [a, b] and [b, a] differ. Any
     * exception thrown while reading either source gives false.
     */
    public static boolean sourceEquals(Source src1, Source src2) {
        try {
            if (src1 == src2) {
                return true;
            }
            if (src1 == null || src2 == null) {
                return false;
            }
            if (src1.getVariables().length != src2.getVariables().length) {
                return false;
            }
            for (int i = 0; i < src1.getVariables().length; i++) {
                if(    !(src1.getVariables()[i].equals(src2.getVariables()[i]))
                    || !(src1.getType()[i].equals(src2.getType()[i]))
                ) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
        
    }

    public Source getCurrentSource()
    {
        return currentSource;
    }

    public FieldSet getBaseFieldSet()
    {
        return baseFieldSet;
    }

    /**
     * Rebuilds the base field set unless the source is unchanged and the selection may persist.
     */
    public void setCurrentSource(Source source, TemplateBuilder.PersistSelection persistSelection) throws VisualizationTemplateException
    {
        // Both PERSIST_ALWAYS and PERSIST_SAME_SOURCE, and also a null persistSelection, keep the
        // cached fields for an equal source. PERSIST_NEVER forces a rebuild even when the source
        // is equal.
        if (sourceEquals(source, currentSource) && TemplateBuilder.PersistSelection.PERSIST_NEVER != persistSelection) {
            return;
        }
        
        // The source is stored before the rebuild because createBaseFieldSet and areSets read
        // currentSource.
        this.currentSource = source;
        baseFieldSet = createBaseFieldSet();
    }
    
    private FieldSet createBaseFieldSet()
    {
        // The result of insert is reassigned, so the set returned by insert is the one kept.
        FieldSet newFieldSet = new FieldSet(
                new GraphboardField.GraphboardFieldComparator())
                .insert(count);
        if (null != currentSource) {
            String[] fieldNames = currentSource.getVariables();
            VariableType[] fieldTypes = currentSource.getType();
            String[] dateInputFormats = currentSource.getDateInputFormats();
            FormatSpecification [] outFormats = currentSource.getOutputFormats();
            String[] labels = currentSource.getVariableLabels();
            String[] columnLabels = currentSource.getColumnLabels();
            String [][] mrComps = currentSource.getMultipleResponseComponents();
            // The per-column arrays are indexed in parallel with fieldNames. When an optional
            // array is null, that attribute is null for every field.
            boolean [] isDupLabels = makeIsLabelColumn(columnLabels, fieldNames);
            for (int i = 0; i < fieldNames.length; i++) {
                // A column whose name is listed as a label gets no field of its own.
                if (isDupLabels[i]) continue;
                
                String [] mrComp = mrComps == null ? null : mrComps[i];
                String [] mrLabels = AvailableVariables.makeMrLabels(currentSource, mrComp);
                String [] mrVars = AvailableVariables.makeMrVariableLabels(currentSource, mrComp);
                
                
                // Types missing from slotMap fall back to RANGE.
                CommonFieldType commonType = (CommonFieldType) TemplateUtil.slotMap.get(fieldTypes[i]);
                if (commonType == null) {
                    commonType = CommonFieldType.RANGE;
                }
                String df = dateInputFormats == null ? null : dateInputFormats[i];
                String ols = labels == null ? null : labels[i];
                String mcl = columnLabels == null ? null : columnLabels[i];
                FormatSpecification outFormat = (outFormats == null) ? null : outFormats[i];
                newFieldSet = newFieldSet.insert(new GraphboardField(
                        fieldNames[i],
                        currentSource.getID(),
                        fieldTypes[i],
                        df,
                        ols,
                        mcl,
                        mrComp,
                        mrLabels,
                        mrVars,
                        areSets(mrComp),
                        outFormat,
                        commonType,
                        fieldNames[i]
                    ));
            }
        }
        return newFieldSet;
    }
    
    /**
     * True when at least one component names a source variable whose type is preferred categorical
     * but is neither FLAG nor BOOLEAN. Null components give false, and so do components that name
     * only FLAG variables.
     */
    private boolean areSets(String [] comps) {
        if (comps == null) return false;
        String [] vnames = currentSource.getVariables();
        for (String var : comps) {
            for (int i = 0; i < vnames.length; i++) {
                if (vnames[i].equals(var)) {
                    VariableType type = currentSource.getType()[i];
                    if (type != null && type.isPreferredCategorical() &&
                            type != VariableType.FLAG && type != VariableType.BOOLEAN) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Marks each column whose name appears among the non-null labels. For example, names [age,
     * ageText] with labels [ageText, null] give [false, true]. When labels is present it is read
     * at the same indexes as colNames, so it must be at least as long.
     */
    public boolean[] makeIsLabelColumn(String [] labels, String [] colNames) {
        boolean [] b = new boolean[colNames.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = false;
        }
        
        Map<String,Integer> colMap = new HashMap<String, Integer>();
        List<String> labNames = new ArrayList<String>();
        for (int i = 0; i < colNames.length; i++) {
            // With duplicate column names the last index wins, so only that column can be marked.
            colMap.put(colNames[i], i);
            if (labels != null && labels[i] != null) {
                labNames.add(labels[i]);
            }
        }
        for (String var : labNames) {
            Integer ind = (Integer) colMap.get(var);
            if (ind != null) {
                int i = ind.intValue();
                b[i] = true;
            }
        }
        return b;
    }
}
