/*
 * Builds the chart for a one-sample Wilcoxon signed-ranks test by adjusting a histogram
 * specification supplied by the parent view. modifySpecification first adds two colored line
 * guides, one for the hypothetical median and one for the observed median, read from the view's
 * attributes. It then labels the axes. If the tested field is found, it also applies that field's
 * format map, or failing that its date/time type, to the x axis. Every step looks up the same
 * field: the first field parameter of the selected nonparametric algorithm.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.NamedColor;

import java.util.Locale;
import java.util.Map;

public class OneSampleWilcoxonSignedRanksTestView extends NparHistogramChartView {

    /**
     * Key of the hypothetical median in getAttributes(); it is also appended to the algorithm name
     * to build the label's resource key.
     */
    private static String HYPOTHETICALMEDIAN = "HypotheticalMedian";

    private static String OBSERVEDMEDIAN = "ObservedMedian";
    /**
     * Constructs view using given data model.
     *
     * @param dataModel Data model.
     */
    public OneSampleWilcoxonSignedRanksTestView(DataModel dataModel) {
        super(ViewType.NPAR_ONESAMPLETEST, dataModel, "OWilcoxonSignedRanksTitle");
    }

    @Override
    protected void modifySpecification(VisualizationSpecification vizSpec, Locale locale) {
        // Guides are added before any relabeling, so they exist even when the field lookup below
        // fails and the method returns early.
        addLineGuide(vizSpec, locale);
        setAxisLabel(vizSpec, locale);
        Algorithm algorithm = nparModel.getSelectedAlgorithm();
        String field = algorithm.getFieldParameterValueList().get(0);
        DataField df = dataModel.getDataField(field, true);
        if (df == null) {
            return; // don't do any relabeling
        }
        // A non-empty format map is checked first, so it wins over the date/time branch when a
        // field has both.
        Map map = df.getFormatMap();
        if (map != null && !map.isEmpty()) {
            FormatSpecification formatSpec = (FormatSpecification) vizSpec.getSpecification("xAxisFormat");
            // Both branches set the minimum fraction digits to zero before the base format or the
            // format map is applied.
            formatSpec.setMinimumFractionDigits(0);
            SourceVariableSpecification valueSpec = (SourceVariableSpecification) vizSpec.getSpecification("value");
            // The input pattern tells the value variable how to parse the raw strings as dates or
            // times.
            valueSpec.setInputDateFormatPattern(DataType.getInputString(df));
            FormatUtil.getFormatSpecification(df.getFormatMap(), formatSpec);
        }
        //Apply date or time format to x axis
        else if (df.getDataTypeAsObject().isDateOrTime()) {
            FormatSpecification formatSpec = (FormatSpecification) vizSpec.getSpecification("xAxisFormat");
            formatSpec.setMinimumFractionDigits(0);
            SourceVariableSpecification valueSpec = (SourceVariableSpecification) vizSpec.getSpecification("value");
            valueSpec.setInputDateFormatPattern(DataType.getInputString(df));
            formatSpec.setBaseFormat(df.getDataTypeAsObject().getDateTimeType());
        }
    }

    private void setAxisLabel(VisualizationSpecification visualizationSpecification, Locale locale) {
        //y axis
        ViewUtil.i18nLabelTextFromResource(visualizationSpecification, locale, "yAxisText", "nparFrequency");
        // Uses the same first field parameter as modifySpecification; the x-axis text stays as it
        // is when the field is not found.
        Algorithm algorithm = nparModel.getSelectedAlgorithm();

        //x axis
        String field = algorithm.getFieldParameterValueList().get(0);
        DataField df = dataModel.getDataField(field, true);
        if (df != null) {
            ViewUtil.setLabelText(visualizationSpecification, "xAxisText", df.getDisplayName());
        }
    }
    /**
     * Adds line guides and labels for the hypothetical median and the observed
     * median.
     *
     * @param vizSpec Visualization specification to which line guides will be
     * added.
     * @param locale Locale used for labels.
     */
    private void addLineGuide(VisualizationSpecification vizSpec, Locale locale) {

        // Guides go on the first GraphSpecification found among the descendants.
        GraphSpecification graph = vizSpec.findTrueDescendantsOfType(GraphSpecification.class)[0];
        Map attr = getAttributes();
        // Both medians must be present as numeric strings; otherwise Double.parseDouble throws.
        double valueHM = Double.parseDouble((String) attr.get(HYPOTHETICALMEDIAN));
        double valueOM = Double.parseDouble((String) attr.get(OBSERVEDMEDIAN));
        // Chooses label paddings so the two labels sit apart. With HM 3 and OM 5 the difference is
        // -2, so this branch pads the green label 45px to the right and the blue one 30px to the
        // left. With HM 5 and OM 3 the else branch swaps the sides.
        if (valueHM - valueOM < 0.0001) {
            addLineGuide(graph, Algorithm.AlgorithmName.OWilcoxonSignedRanks.name() + HYPOTHETICALMEDIAN, valueHM, "green", "0px", "45px", locale);
            addLineGuide(graph, Algorithm.AlgorithmName.OWilcoxonSignedRanks.name() + OBSERVEDMEDIAN, valueOM, "blue", "30px", "0px", locale);
        }
        else {
            addLineGuide(graph, Algorithm.AlgorithmName.OWilcoxonSignedRanks.name() + HYPOTHETICALMEDIAN, valueHM, "green", "45px", "0px", locale);
            addLineGuide(graph, Algorithm.AlgorithmName.OWilcoxonSignedRanks.name() + OBSERVEDMEDIAN, valueOM, "blue", "0px", "30px", locale);
        }
    }

    /**
     * Adds a single labelled line guide at the given value.
     *
     * @param vizSpec Graph specification to which the line guide will be added.
     * @param key Resource key of the label text.
     * @param value Position of the line guide.
     * @param color Name of the line and label color.
     * @param paddingLeft Left padding of the label.
     * @param paddingRight Right padding of the label.
     * @param locale Locale used for labels.
     */
    private void addLineGuide(GraphSpecification vizSpec, String key, double value, String color,
            String paddingLeft, String paddingRight, Locale locale) {
        String label = ModelViewerInternationalization
                .getLocalizedMessage(key, locale);
        Algorithm algorithm = nparModel.getSelectedAlgorithm();
        String field = algorithm.getFieldParameterValueList().get(0);
        DataField df = dataModel.getDataField(field, true);
        // The unformatted value is used both as the guide position and as input to the formatters
        // below.
        String valueString = String.valueOf(value);
        LineGuideSpecification v = new LineGuideSpecification();
        // Date, time or formatted fields need their x position converted to the field's date/time
        // form, so the guide lines up with the parsed axis values.
        if (df != null && (DataType.needFormat(df) || df.getDataTypeAsObject().isDateOrTime())) {
            String formattedDate = df.getDataTypeAsObject().toDateOrTime(valueString);
            if (df.getDataTypeAsObject().isTime()) {
                // A time alone is turned into a full timestamp on a fixed date with milliseconds,
                // e.g. "10:30:00" becomes "1970-01-01T10:30:00.000".
                formattedDate = "1970-01-01T" + formattedDate + ".000";
            }
            v.setX(new DataValue(formattedDate));
            String formattedValue = DataType.format(valueString, df, locale);
            label = label + formattedValue;
        } else {
            v.setX(new DataValue(valueString));
            // Plain numeric fields get the value appended to the label with the 2, 2 digit
            // arguments; the position keeps the raw string.
            String formattedValue = FormatUtil.getFormattedValue(locale, (Double) value, 2, 2);
            label = label + formattedValue;
        }
        v.addLabel(label);
        StyleSpecification mainStyle = new StyleSpecification();
        mainStyle.setColor(NamedColor.getColor(color));
        v.setMainStyle(mainStyle);
        StyleSpecification labelMainStyle = new StyleSpecification();
        labelMainStyle.setColor(NamedColor.getColor(color));
        // The line and its label share one color, and the label's secondary color is transparent.
        labelMainStyle.setSecondaryColor(NamedColor.getColor("transparent"));
        labelMainStyle.setTextAlignment(TextAlignmentType.LEFT);
        labelMainStyle.setPaddingLeft(new Length(paddingLeft));
        labelMainStyle.setPaddingRight(new Length(paddingRight));
        // Styles the first label specification, the one added just above.
        v.getLabelSpecifications()[0].setMainStyle(labelMainStyle);
        vizSpec.addGuide(v);
    }
}
