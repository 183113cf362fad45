/*
 * Checks the step details of a data preparation model by rewriting its step summary and reading
 * the relabels the built specification holds. stepDetails swaps the bundled model's step summary
 * for the given XML, builds the summary view and then the linked one, and returns the linked
 * view's specification. labels turns that specification into a map from value to label for one
 * source variable, which the tests look up by row number.
 */
package com.qualara.vis.modelviewer.view.adp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The step details of a data preparation model: each row label goes with the value of its row.
 */
public class StepSummaryLinkedTableViewsTest {

    /** Opens the small data preparation model with its one step summary replaced, shows that step's details. */
    private static VisualizationSpecification stepDetails(String stepSummary) throws Exception {
        InputStream in = StepSummaryLinkedTableViewsTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/adp_model.xml");
        String pmml = new String(in.readAllBytes(), "UTF-8");
        in.close();
        // The dot-all, greedy pattern replaces everything from the first StepSummary start tag to
        // the last end tag, so the model must hold a single summary for the rest to survive;
        // replaceAll also reads any $ or backslash in the new text as a group reference.
        pmml = pmml.replaceAll("(?s)<StepSummary .*</StepSummary>", stepSummary);
        ModelViewer viewer = ModelViewer.make();
        viewer.setPmml(new StringReader(pmml));
        // The summary view is built first and its result dropped; only the linked view's
        // specification is returned.
        viewer.makeVisualizationForView("StepSummary");
        return viewer.makeVisualizationForView("StepSummaryLinked").getSpecification();
    }

    /** The relabels of the source variable named, from value to label; the first table's win. */
    private static Map<String, String> labels(VisualizationSpecification spec, String variable) {
        Map<String, String> labels = new HashMap<String, String>();
        // Every source variable in the specification tree is visited, since more than one table
        // may relabel the same variable.
        for (SourceVariableSpecification var : spec.findDescendantsOfType(SourceVariableSpecification.class)) {
            if (variable.equals(var.getSourceName()) && var.getDisplayFormatChild() != null) {
                for (RelabelSpecification relabel : var.getDisplayFormatChild().getRelabeling()) {
                    // putIfAbsent keeps the first label found for a value, so the table that
                    // findDescendantsOfType lists first wins on duplicates.
                    labels.putIfAbsent(relabel.getFrom(), relabel.getTo());
                }
            }
        }
        return labels;
    }

    @Test
    public void minMaxRescalingShowsTheMinimumBesideItsLabel() throws Exception {
        // Min-max rescaling to 5 and 95: row 1 should read Minimum and row 2 Maximum, with cell
        // values starting with 5 and 95, so forms such as "5.0" also pass.
        VisualizationSpecification spec = stepDetails("<StepSummary stepKey=\"ContinuousFeatures\" numOfInputFeatures=\"1\" numOfOutputFeatures=\"1\">"
                + "<Action reasonKey=\"TransformMinMax\" numOfFields=\"1\" parameter=\"5\" parameter2=\"95\"/></StepSummary>");
        Map<String, String> rows = labels(spec, "Row");
        Map<String, String> values = labels(spec, "CellValue");
        assertEquals("Minimum", rows.get("1"));
        assertEquals("Maximum", rows.get("2"));
        assertTrue(values.toString(), values.get("1").startsWith("5") && values.get("2").startsWith("95"));
    }

    @Test
    public void trimmedOutliersAreLabelledTrimmedWhenNoneWereSetToMissing() throws Exception {
        // The first action sets no fields to missing (numOfFields 0) and the second trims two, so
        // row 0 should be labelled as trimming.
        VisualizationSpecification spec = stepDetails("<StepSummary stepKey=\"Outliers\" numOfInputFeatures=\"2\" numOfOutputFeatures=\"2\">"
                + "<Action reasonKey=\"OutlierSet2MissingValue\" numOfFields=\"0\" parameter=\"3\"/>"
                + "<Action reasonKey=\"OutlierTrim2ExtremeValue\" numOfFields=\"2\" parameter=\"2.5\"/></StepSummary>");
        assertEquals("Outliers trimmed to the cutoff value", labels(spec, "Row").get("0"));
    }
}
