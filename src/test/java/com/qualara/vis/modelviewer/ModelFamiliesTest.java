package com.qualara.vis.modelviewer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.modelviewer.view.ViewInfo;
import com.qualara.vis.specification.data.UserSourceSpecification;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The model viewer on a small PMML model of each family besides clusters: every view it offers
 * builds a visualization whose data shows values of the model.
 */
public class ModelFamiliesTest {

    /** Opens the model, checks it offers the views named, builds each and gathers its values. */
    private static Set<String> valuesOfViews(String file, String... views) throws Exception {
        // Each call makes its own viewer, so no state carries over between models.
        ModelViewer viewer = ModelViewer.make();
        viewer.setPmml(new InputStreamReader(ModelFamiliesTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/" + file), "UTF-8"));
        List<String> offered = new ArrayList<String>();
        for (ViewInfo info : viewer.getViewInformation()) {
            offered.add(info.getName());
        }
        // All named views must be offered; the message lists the views that were.
        assertTrue(offered.toString(), offered.containsAll(Arrays.asList(views)));
        // Values from every view and column go into one set as formatted strings. Which view they
        // came from is lost, and a checked value must match its text exactly, such as "0.45" or
        // ".317".
        Set<String> values = new HashSet<String>();
        for (String name : views) {
            Visualization visualization = viewer.makeVisualizationForView(name);
            assertNotNull(name, visualization);
            for (UserSourceSpecification data : visualization.getSpecification().findDescendantsOfType(UserSourceSpecification.class)) {
                Source source = visualization.getSource(data.getId());
                // A data specification the visualization holds no source for adds nothing.
                if (source == null) {
                    continue;
                }
                // Every variable is read for each row and kept as a string.
                Iterator<? extends Row> rows = source.iterator(Arrays.asList(source.getVariables()));
                while (rows.hasNext()) {
                    Row row = rows.next();
                    for (String variable : source.getVariables()) {
                        values.add(row.getString(variable));
                    }
                }
            }
        }
        return values;
    }

    @Test
    public void bayesianNetworkShowsItsNodesProbabilitiesAndConfusionMatrix() throws Exception {
        // The view names are matched exactly as the viewer gives them.
        Set<String> values = valuesOfViews("bayes_model.xml", "VariableImportance", "Main", "MainVariant1", "LinkedDetail", "Accuracy");
        // a node by its display name, a conditional probability and a count of the confusion matrix
        assertTrue(values.toString(), values.containsAll(Arrays.asList("Income band", "0.45", "50")));
    }

    @Test
    public void nearestNeighbourShowsItsCasesNeighboursAndSelections() throws Exception {
        // "Classificaton" is the name the viewer offers and must be spelled that way here.
        Set<String> values = valuesOfViews("knn_model.xml", "VariableImportance", "Main", "LinkedDetailVariant1", "NeighborDistanceTable",
                "Auxiliary", "AuxiliaryVariant1", "AuxiliaryVariant2", "LinkedDetail", "Classificaton", "ErrorSummary");
        // a target category by its display value, a neighbour distance and the best k
        assertTrue(values.toString(), values.containsAll(Arrays.asList("Large", "0.9", "k = 2")));
    }

    @Test
    public void dataPreparationShowsItsSummaryFieldsAndSteps() throws Exception {
        Set<String> values = valuesOfViews("adp_model.xml", "Summary", "Fields", "StepSummary", "PredictivePower", "fieldsTable", "StepSummaryLinked",
                "FieldLink");
        // the transformed field and its predictive power
        assertTrue(values.toString(), values.containsAll(Arrays.asList("price_transformed", "0.70")));
    }

    @Test
    public void nonparametricTestShowsItsSummaryAndTest() throws Exception {
        // View names may contain spaces, as in "Categorical Field Information".
        Set<String> values = valuesOfViews("npar_model.xml", "HypothesisSummary", "ConfidenceIntervalSummary", "OneSample", "RelatedSamples",
                "IndependentSamples", "Categorical Field Information", "Continuous Field Information", "PairwiseComparisons", "HomogeneousSubsets");
        // the test's null hypothesis, its significance and decision
        assertTrue(values.toString(), values.containsAll(Arrays.asList("One-sample chi-square test, default equal probabilities: Region",
                ".317", "Retain the hypothesis")));
    }
}
