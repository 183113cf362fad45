/*
 * Supplies the labels and legend for a stacked chart of one-sample binomial test results, on top
 * of NparStackedChartView. getCategoryValue maps each raw category to a localized hypothesized or
 * observed label. getTypeValue turns the type index "0" or "1" into a label, and the selected
 * algorithm's condition key decides whether that label is a value label, a joined category list or
 * a cut-point comparison. modifySpecification then gives the legend a bold title with the tested
 * variable's name and fixes the type order as index 0 then 1. The tested variable is the first
 * entry of the algorithm's full parameter list.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.List;
import java.util.Locale;

/**
 * A stacked bar chart view supporting one sample binomial test results
 */
public class OneSampleBinomialTestView extends NparStackedChartView {

    /**
     * Compared with Algorithm.getConditionKey in getTypeValue; each key selects how the parameter
     * list becomes the two type labels.
     */
    private static final String KEY0 = "ABinaryTestVariableIsSpecified_O_Binomial_5";
    private static final String KEY1 = "CategoryListsAreSpecified_O_Binomial_5";
    private static final String KEY2 = "ACutPointIsSpecified_O_Binomial_4";
            
    public OneSampleBinomialTestView(DataModel dataModel) {
        super(ViewType.NPAR_ONESAMPLETEST, dataModel,
                "nparBinomialTestTitle");
    }

    @Override
    protected String getCategoryValue(String value, Locale locale) {
        // Every value other than exactly "Hypothesized" is labeled as observed.
        if (value.equals("Hypothesized")) {
            return ModelViewerInternationalization.getLocalizedMessage(
                    "nparHypothesized", locale);
        } else
            return ModelViewerInternationalization.getLocalizedMessage(
                    "nparObserved", locale);
    }

    @Override
    protected String getTypeValue(String index, Locale locale) {
        Algorithm algorithms = nparModel.getSelectedAlgorithm();
        // With no selected algorithm the raw index is shown.
        if (algorithms == null) {
            return index;
        }
        List<String> args = algorithms.getAllParameterValueList();
        String key = algorithms.getConditionKey();
        // Parameter 0 is the variable, so index "0" takes parameter 1 and any other index takes
        // parameter 2, each shown as that variable's value label.
        if (key.equals(KEY0)) {
            String arg;
            if (index.equals("0"))
                arg = args.get(1);
            else
                arg = args.get(2);
            return formatCategory(arg);
        } else if (key.equals(KEY1)) {
            String arg;
            if (index.equals("0")) {
                arg = args.get(1);
            } else
                arg = args.get(2);
            return formatCategoryList(arg);
        } else if (key.equals(KEY2)) {
            // The cut point is parameter 1, formatted for the field's type and locale; with cut 5,
            // index "0" gives "≤5" and any other index gives ">5".
            String fieldName = nparModel.getSelectedAlgorithm()
                    .getFieldParameterValueList().get(0);
            DataField field = dataModel.getDataField(fieldName, true);
            String v = DataType.format(args.get(1), field, locale);
            if (index.equals("0"))
                return "\u2264" + v;
            else
                return ">" + v;
        } else
            return index;

    }

    // set the legend title and the order of the type categories
    @Override
    protected void modifySpecification(VisualizationSpecification spec,
            Locale locale) {
        setLegendLabel(spec, locale);
        setTypeDomain(spec, locale);
    }

    /**
     * Splits on ";", formats the pieces with ViewUtil.formatValueIndexes, and joins the non-empty
     * results with ", " before trimming the last separator; e.g. "1;3" becomes "label1, label3". A
     * non-categorical variable returns the input as is.
     */
    private String formatCategoryList(String catgories) {
        // leave null or empty input unchanged

        if (catgories == null || catgories.length() == 0) {
            return catgories;
        }

        DataField var = getVariable();

        if (!var.isCategorical()) {
            return catgories;
        }

        String[] input = catgories.split(";");
        String[] output = ViewUtil.formatValueIndexes(var, input);

        StringBuffer b = new StringBuffer();
        for (String string : output) {
            if (string != null && string.length() > 0)
                b.append(string + ", ");
        }
        return b.substring(0, b.length() - 2);
    }

    /**
     * Looks the string up in the variable's value-index map and returns its display value, falling
     * back to the input whenever the variable isn't categorical, has no map or lacks the key.
     */
    private String formatCategory(String category) {
        // leave null or empty input unchanged

        if (category == null || category.length() == 0) {
            return category;
        }

        DataField var = getVariable();

        if (!var.isCategorical()) {
            return category;
        }

        if (var.getValueIndexMap() == null) {
            return category;
        }
        Value value = var.getValueIndexMap().get(category);
        if (value == null) {
            return category;
        }

        return value.getValueToDisplay();

    }

    /**
     * Leaves the legend unchanged when no variable is found; otherwise the spec must contain a
     * "legend" specification.
     */
    private void setLegendLabel(VisualizationSpecification spec, Locale locale) {
        DataField var = getVariable();
        if (var == null)
            return;
        String name = var.getDisplayName();
        LegendSpecification legendSpec = (LegendSpecification) spec
                .getSpecification("legend");
        StyleSpecification style = new StyleSpecification();
        style.setFontBold(true);
        LabelSpecification label = new LabelSpecification(name);
        label.setStyle(style);
        legendSpec.setTitleChild(label);
    }

    private void setTypeDomain(VisualizationSpecification spec, Locale locale) {

        // names is the inherited column-name array; entry 1 is the source variable whose
        // categories get the custom order.
        SourceVariableSpecification sourceVarSpec = (SourceVariableSpecification) spec
                .getSpecification(names[1]);

        CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification();

        SimpleSortSpecification ss = new SimpleSortSpecification(
                SortMethodType.CUSTOM);
        // The order uses the same labels getTypeValue produces for the chart data, so the sort
        // entries match the plotted categories, e.g. "≤5" before ">5".
        ss.setCategoryOrder(new String[] { getTypeValue("0", locale),
                getTypeValue("1", locale) });

        domainSpec.setSortChild(ss);
        domainSpec.addVariableReference(sourceVarSpec);
        spec.addDomain(domainSpec);
        // The domain and the variable are linked in both directions so the spec resolves the order
        // from either side.
        sourceVarSpec.setDomain(domainSpec);
    }

    DataField getVariable() {

        // Unlike getTypeValue, this assumes a selected algorithm exists.
        List<String> args = nparModel.getSelectedAlgorithm()
                .getAllParameterValueList();

        if (args == null)
            return null;

        return dataModel.getDataField(args.get(0), true);
    }
}
