/*
 * Loads PMML into a ModelViewerImpl and checks three nonparametric test views. These are the
 * tooltip of the binomial test's stacked bar, the field filter palette after a second palette is
 * made on the same model, and the text labels of the one-sample Wilcoxon and Kolmogorov-Smirnov
 * views. The viewer parses the PMML into a DataModel, which the views and palettes read. Selecting
 * an algorithm on the NparModel picks what the OneSample visualization shows.
 */
package com.qualara.vis.modelviewer.view.npar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.main.ModelViewerImpl;
import com.qualara.vis.specification.label.TextSpecification;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;

import org.junit.Test;

public class NparViewsTest {

    /**
     * Inline PMML with one two-valued field and one binomial test. Its comparison table holds
     * observed counts 50 and 150 and hypothesized counts 100 and 100, out of a TotalN of 200.
     */
    private static final String BINOMIAL = "<PMML version=\"4.0\"><DataDictionary numberOfFields=\"1\">"
            + "<DataField name=\"region\" displayName=\"Region\" optype=\"categorical\" dataType=\"string\" index=\"0\">"
            + "<Value value=\"north\" displayValue=\"North\" index=\"0\"/><Value value=\"south\" displayValue=\"South\" index=\"1\"/>"
            + "</DataField></DataDictionary>"
            + "<NonParametricTests number=\"1\" confidenceLevel=\"95\" sigLevel=\"0.05\" missingTreatment=\"analysis\">"
            + "<Algorithm name=\"OBinomial\" type=\"hypothesis_test\" classification=\"One_Sample\" decision=\"retain\">"
            + "<StructuredTable name=\"Condition\"><Attribute name=\"ConditionKey\" value=\"ABinaryTestVariableIsSpecified_O_Binomial_5\"/>"
            + "<Attribute name=\"%0\" value=\"0\"/><Attribute name=\"%1\" value=\"0\"/><Attribute name=\"%2\" value=\"1\"/></StructuredTable>"
            + "<StructuredTable name=\"StatisticsResult\"><Attribute name=\"TotalN\" value=\"200\"/></StructuredTable>"
            + "<StructuredTable name=\"TwoClassComparison\"><SimpleTable name=\"Content\">"
            + "<RowNames>Observed;Hypothesized</RowNames><ColumnNames>0;1</ColumnNames><Row>50;150</Row><Row>100;100</Row>"
            + "</SimpleTable></StructuredTable></Algorithm></NonParametricTests></PMML>";

    /**
     * Parses the PMML through the viewer and returns the DataModel it filled.
     */
    private static DataModel load(java.io.Reader pmml) {
        ModelViewerImpl viewer = new ModelViewerImpl();
        viewer.setPmml(pmml);
        return viewer.getDataModel();
    }

    @Test
    public void stackedBarTooltipShowsPercentOfTotal() throws Exception {
        // The tooltip uses the field's display values, North and South, rather than the stored
        // values north and south.
        Source source = new OneSampleBinomialTestView(load(new StringReader(BINOMIAL))).getSources(Locale.US).get(0);
        // Passing every variable name to iterator reads all columns, the tooltip column among
        // them.
        Iterator<? extends Row> rows = source.iterator(Arrays.asList(source.getVariables()));
        // 50 and 150 of 200 cases
        assertEquals("North 25%\nSouth 75%", rows.next().getString("tooltip"));
    }

    @Test
    public void showAllWorksAfterASecondFieldFilterPalette() throws Exception {
        DataModel dataModel = load(new InputStreamReader(
                NparViewsTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/npar_model.xml"), "UTF-8"));
        // A second palette is made on the same DataModel before the first is used, and only the
        // first one's combo box is then driven.
        TestSummaryFieldFilterPalette first = new TestSummaryFieldFilterPalette(dataModel);
        new TestSummaryFieldFilterPalette(dataModel);
        // Component 1 of the palette is taken as its combo box. Index 1 sets a field filter, and
        // index 0, show all, must clear it back to null.
        JComboBox box = (JComboBox) first.getComponent(1);
        box.setSelectedIndex(1);
        box.setSelectedIndex(0);
        assertNull(dataModel.getNparModel().getFieldFilterIndex());
    }

    /** The Wilcoxon test draws its median guides, the Kolmogorov-Smirnov test names its distribution. */
    @Test
    public void oneSampleWilcoxonAndKolmogorovSmirnovViewsDrawTheirLabels() throws Exception {
        ModelViewerImpl viewer = new ModelViewerImpl();
        // The US locale fixes the grouping comma and the decimal point in the expected texts, such
        // as 40,000.00.
        viewer.setOutputLocale(Locale.US);
        viewer.setPmml(new InputStreamReader(
                NparViewsTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/npar_one_sample.xml"), "UTF-8"));
        NparModel tests = viewer.getDataModel().getNparModel();
        List<String> texts = new ArrayList<String>();
        // Each hypothesis test is selected in turn and the OneSample visualization is rebuilt, so
        // the labels of all tests are gathered into one list.
        for (Algorithm test : tests.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test)) {
            tests.setSelectedAlgorithm(test);
            for (TextSpecification text : viewer.makeVisualizationForView("OneSample").getSpecification()
                    .findDescendantsOfType(TextSpecification.class)) {
                texts.add(text.getText());
            }
        }
        // containsAll ignores order and any other labels; the whole list serves as the failure
        // message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Hypothetical median = 40,000.00",
                "Observed median = 43,500.00", "Normal distribution\nMean 44,120.00\nStandard deviation 12,800.00")));
    }
}
