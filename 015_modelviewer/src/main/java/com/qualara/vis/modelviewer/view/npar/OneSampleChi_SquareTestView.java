/*
 * Draws the chart for a one-sample chi-square test. getSources reads the "Content" table of the
 * selected algorithm's "TwoClassComparison" structured table and emits two rows per category, one
 * observed and one hypothesized, which also share observed, hypothesized and residual columns for
 * the popup. getSpecification loads Chi-squareTest.xml and fills in the title, axis, legend and
 * popup texts. It then relabels the short type codes and any missing-category placeholders.
 * getSources stores the field and missing-category entries that getSpecification reads, so it must
 * run first.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OneSampleChi_SquareTestView extends View {

    /**
     * The column order must match the indexes that getSources fills in each row.
     */
    private final static String names[] = new String[] { "Category",
            "Frequency", "Observered", "Hypothesized", "Type", "Residual" };

    /**
     * Short codes stored in the Type column; getSpecification relabels them to localized observed
     * and hypothesized text.
     */
    private final String orderOfObserved = "a";
    private final String orderOfHypothesized = "b";
    
    private Algorithm selectedAlgorithm;
    private DataField field;
    /**
     * Maps each missing-category placeholder to an empty label; getSources fills it and
     * getSpecification applies and clears it.
     */
    private Map<String, String> missingCat = new HashMap();
    /**
     * The row index is appended so each missing row gets its own category, e.g. row 3 becomes
     * "$missingCategory$3".
     */
    private static String MISSING_CATEGORY = "$missingCategory$";
    
    public OneSampleChi_SquareTestView(DataModel dataModel) {
        super(ViewType.NPAR_ONESAMPLETEST, dataModel);
    }

    @Override
    public List<Source> getSources(Locale locale) throws VisualizationException {
        List<Source> sources = new ArrayList();

        // The algorithm and field are kept for getSpecification, which reads field for its labels.
        selectedAlgorithm = dataModel.getNparModel().getSelectedAlgorithm();
        String fieldName = selectedAlgorithm.getFieldParameterValueList().get(0);
        field = dataModel.getDataField(fieldName, true);
        StructuredTable chartTables = selectedAlgorithm
                .getStructuredTables().get("TwoClassComparison");

        // field is already set at this point, so getSpecification can still build labels when
        // there is no table.
        if (chartTables == null) {
            return sources;
        }

        SimpleTable content = chartTables.getSimpleTableByName("Content");

        if (content != null) {
            List<String[]> rows = new ArrayList();
            String[] categories = content.getRowNames();
            // Each row holds the observed count at 0 and the expected count at 1, aligned with the
            // row names.
            List<String[]> values = content.getRowList(); // n, exp n

            assert values.size() == categories.length;

            Map<String, Value> indicesValueMap = field.getValueIndexMap();
            
            for (int i = 0; i < categories.length; i++) {
                String[] row1 = new String[names.length];
                String[] row2 = new String[names.length];
                String category;
                // The row name "-1" marks missing values; any other row name is a value index
                // resolved through the field's map.
                if (categories[i].equals("-1")) {
                    category = MISSING_CATEGORY + i;
                    missingCat.put(category, "");
                } else {
                    category = indicesValueMap.get(categories[i]).getValueToDisplay();
                }
                
                String observered = values.get(i)[0];
                String hypothesized = values.get(i)[1];
                row1[0] = category;
                row2[0] = category;

                // The Frequency column carries the bar height: observed for the first row and
                // hypothesized for the second.
                row1[1] = observered;
                row2[1] = hypothesized;

                // Columns 2 and 3 are identical in both rows so the popup shows the full pair from
                // either bar.
                row1[2] = observered;
                row2[2] = observered;

                row1[3] = hypothesized;
                row2[3] = hypothesized;

                row1[4] = orderOfObserved;
                row2[4] = orderOfHypothesized;

                // Residual is observed minus expected, e.g. 12 observed and 10 expected give 2,
                // stored formatted in both rows.
                double res = Double.parseDouble(values.get(i)[0])
                        - Double.parseDouble(values.get(i)[1]);
                String residual = FormatUtil.getFormattedValue(locale, res, 0,
                        2);

                row1[5] = residual;
                row2[5] = residual;

                rows.add(row1);
                rows.add(row2);
            }
            sources.add(new ArraySource(names, rows, "embeddedSource"));
        }
        return sources;
    }

    @Override
    public VisualizationSpecification getSpecification(Locale locale)
            throws VisualizationException {
        VisualizationSpecification spec = makeSpecFromResource("Chi-squareTest.xml");

        // field comes from the last getSources call.
        String xlabel = field.getDisplayName();
        ViewUtil.i18nLabelTextFromResource(spec, locale, "titleText",
                "nparChi_SquareTestTitle");
        ViewUtil.setLabelText(spec, "xAxisText", xlabel);
        ViewUtil.i18nLabelTextFromResource(spec, locale, "yAxisText",
                "nparFrequency");
        ViewUtil.i18nLabelTextFromResource(spec, locale, "legendTitle",
                "nparFrequency");

        String observered = ModelViewerInternationalization
                .getLocalizedMessage("nparObserved", locale);
        String Hypothesized = ModelViewerInternationalization
                .getLocalizedMessage("nparHypothesized", locale);
        String Residual = ModelViewerInternationalization.getLocalizedMessage(
                "Residual", locale);

        // Each popup line pairs a label with a column placeholder, e.g. "Observed=$[observered]$".
        String popupOutputTemplate = xlabel + "=$[category]$\n" + observered
                + "=$[observered]$\n" + Hypothesized + "=$[hypothesized]$\n"
                + Residual + "=$[residual]$";

        PopupSpecification p = (PopupSpecification) spec
                .getSpecification("popup");
        p.setOutputTemplate(popupOutputTemplate);

        Map<String, String> i18nLabel = new HashMap();
        i18nLabel.put(orderOfObserved, observered);
        i18nLabel.put(orderOfHypothesized, Hypothesized);
        // Shows the localized observed and hypothesized text in place of the "a" and "b" codes.
        FormatUtil.setVariableRelabeling(spec, "type", i18nLabel);
        // Placeholders display as empty labels; clearing the map lets the next getSources start
        // with no stale entries.
        if (!(missingCat.isEmpty())) {
            FormatUtil.setVariableRelabeling(spec, "category", missingCat);
            missingCat.clear();
        }
        return spec;
    }

    
}
