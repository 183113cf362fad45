/*
 * Turns a parsed PMML document into the viewer's data model and a list of views. buildFromPMML
 * first writes the document to the cache file as UTF-8. It then clears the shared DataModel and
 * refills it by passing the whole document through a fixed sequence of element handlers. Next it
 * clears the shared view list and refills it according to which PMML tags the document contains,
 * choosing a primary and a secondary view type along the way. Finally it marks only the views of
 * those two types as showing; the DataModel and view list come from the caller and are changed in
 * place.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.pmml.adp.AutomatedDataPreparationElementHandler;
import com.qualara.vis.modelviewer.pmml.cluster.ClusteringModelElementHandler;
import com.qualara.vis.modelviewer.pmml.cluster.ClusteringModelProfileElementHandler;
import com.qualara.vis.modelviewer.pmml.knn.KnnElementHandler;
import com.qualara.vis.modelviewer.pmml.npar.NparModelElementHandler;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.adp.FeaturesTableView;
import com.qualara.vis.modelviewer.view.adp.FieldLinkView;
import com.qualara.vis.modelviewer.view.adp.FieldProcessingSummaryView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainView;
import com.qualara.vis.modelviewer.view.adp.StepSummaryLinkedViews;
import com.qualara.vis.modelviewer.view.adp.StepSummaryView;
import com.qualara.vis.modelviewer.view.bayesian.BayesianNetLabelOnNodes;
import com.qualara.vis.modelviewer.view.bayesian.BayesianNetSimpleNodes;
import com.qualara.vis.modelviewer.view.bayesian.ConditionalProbabilityTableView;
import com.qualara.vis.modelviewer.view.bayesian.ConfusionMatrixView;
import com.qualara.vis.modelviewer.view.cluster.ClusterCellDistributionView;
import com.qualara.vis.modelviewer.view.cluster.ClusterComparisonView;
import com.qualara.vis.modelviewer.view.cluster.ClusteringSummaryDetailView;
import com.qualara.vis.modelviewer.view.cluster.ClusteringSummaryMainView;
import com.qualara.vis.modelviewer.view.cluster.ClustersMainView;
import com.qualara.vis.modelviewer.view.common.VariableImportance;
import com.qualara.vis.modelviewer.view.knn.ClassificationTableView;
import com.qualara.vis.modelviewer.view.knn.ErrorSummaryView;
import com.qualara.vis.modelviewer.view.knn.FeatureKSelectionView;
import com.qualara.vis.modelviewer.view.knn.FeatureSelectionView;
import com.qualara.vis.modelviewer.view.knn.KSelectionView;
import com.qualara.vis.modelviewer.view.knn.KnnFeatureView;
import com.qualara.vis.modelviewer.view.knn.KnnPeers;
import com.qualara.vis.modelviewer.view.knn.NeighborDistanceTableView;
import com.qualara.vis.modelviewer.view.knn.QuadrantMapView;
import com.qualara.vis.modelviewer.view.npar.ConfidenceIntervalSummaryView;
import com.qualara.vis.modelviewer.view.npar.FieldInformationView;
import com.qualara.vis.modelviewer.view.npar.HomogeneousSubsetsView;
import com.qualara.vis.modelviewer.view.npar.HypothesisTestSummaryView;
import com.qualara.vis.modelviewer.view.npar.IndependentSamplesView;
import com.qualara.vis.modelviewer.view.npar.OneSampleView;
import com.qualara.vis.modelviewer.view.npar.PairwiseComparisonsView;
import com.qualara.vis.modelviewer.view.npar.RelatedSamplesView;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.XmlSerialization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

public class PMMLParser {

    /**
     * The caller's list is kept by reference, and makeViews clears and refills it on every build,
     * so the caller sees the new views directly.
     */
    private final List<View> views;
    /**
     * Destination of the serialized document; each build overwrites it.
     */
    private final File cacheFile;
    /**
     * Shared model that makeData clears and fills and that every view factory reads.
     */
    private final DataModel dataModel;

    public PMMLParser(final DataModel dataModel, final List<View> views, final File cacheFile) {
        this.dataModel = dataModel;
        this.views = views;
        this.cacheFile = cacheFile;
    }

    /**
     * Order matters: the cache is written first, so a write failure aborts with a RuntimeException
     * before the data model is touched; views are built last because each factory reads the data
     * model that makeData has just filled.
     */
    public void buildFromPMML(final Document pmmlDocument) throws ModelViewerException {
        writetoCache(pmmlDocument);

        Log.info("Parsing done -- before makeData"); //$NON-NLS-1$
        makeData(pmmlDocument);

        Log.info("Data model created -- before makeViews"); //$NON-NLS-1$
        makeViews(pmmlDocument);
        Log.info("View creation done"); //$NON-NLS-1$
    }

    /**
     * Serializes the document with XmlSerialization into cacheFile as UTF-8. Any exception,
     * including failure to open the file, is logged and rethrown as an unchecked RuntimeException,
     * which stops buildFromPMML here.
     */
    private void writetoCache(Document pmmlDocument) {
        OutputStreamWriter os;
        try {
            os = new OutputStreamWriter(new FileOutputStream(cacheFile), "utf-8");
            new XmlSerialization().write(pmmlDocument, os);
            os.close();
        } catch (Exception e) {
            Log.warning("Error writing cache" + e.toString());
            throw new RuntimeException("Error writing cache");
        }
    }

    private void makeData(final Document pmmlDocument) throws ModelViewerException {
        // Resetting the model first means nothing from a previous document survives; each handler
        // below is then handed the whole document and writes into this same DataModel in the fixed
        // order listed.
        dataModel.clear();
        // the model type is not known yet.
        dataModel.setModelType(DataModel.ModelType.Other);

        new DictionaryElementHandler(dataModel).process(pmmlDocument);
        new MiningSchemaElementHandler(dataModel).process(pmmlDocument);
        new KnnElementHandler(dataModel).process(pmmlDocument);
        new FeatureListElementHandler(dataModel).process(pmmlDocument);
        new ConditionalTableElementHandler(dataModel).process(pmmlDocument);
        new BayesNetElementHandler(dataModel).process(pmmlDocument);
        new AccuracyElementHandler(dataModel).process(pmmlDocument);
        new ClusteringModelElementHandler(dataModel).process(pmmlDocument);
        new ClusteringModelProfileElementHandler(dataModel).process(pmmlDocument);
        new AutomatedDataPreparationElementHandler(dataModel).process(pmmlDocument);
        new NparModelElementHandler(dataModel).process(pmmlDocument);
        new FieldInfosElementHandler(dataModel).process(pmmlDocument);
        new FormatElementHandler(dataModel).process(pmmlDocument);
    }

    /**
     * Runs one section per model kind, each triggered when at least one element with the given tag
     * name appears anywhere in the document, since getElementsByTagName searches all descendants.
     * Sections run in order and each may overwrite primaryViewType or secondaryViewType, so the
     * last matching section wins: for a document with both NearestNeighborModel and
     * ClusteringModelProfile, the clustering summary and detail types replace the KNN feature and
     * peers types, provided those clustering views were created.
     */
    private void makeViews(final Document pmmlDocument) {
        // create views here: add them to the views list if they should
        // at least be added to the Show View menu. If they don't have any
        // data, they shouldn't be showing at start-up.
        views.clear();
        // Stays true only if none of the conditional-table, ADP or non-parametric sections ran; in
        // that case a generic variable-importance view is added at the end.
        boolean needsDefaultImportance = true;
        // find out what type of model it is and what views should be shown.
        ViewType primaryViewType = null;
        ViewType secondaryViewType = null;
        // check for conditional probabilities
        if (pmmlDocument.getElementsByTagName("ConditionalTables").getLength() > 0) {
            final View MIView = VariableImportance.makeView(ViewType.VARIABLEIMPORTANCE, dataModel);
            views.add(MIView);
            final View condView = ConditionalProbabilityTableView.makeView(dataModel);
            if (condView != null) {
                views.add(condView);
            }
            // Prefers the variable-importance view unless it has no sources for Locale.US, in
            // which case the conditional table becomes primary when it exists. Example: zero
            // sources and a non-null condView gives condView's type. A VisualizationException from
            // getSources leaves primaryViewType as it was.
            try {
                if (MIView.getSources(Locale.US).size() == 0) {
                    if (null == condView) {
                        primaryViewType = MIView.getType();
                    } else {
                        primaryViewType = condView.getType();
                    }
                } else {
                    primaryViewType = MIView.getType();
                }
            } catch (VisualizationException e) {
                // ignored
            }
            needsDefaultImportance = false;
        }

        // check for networks -- a Bayes Net will have at least one link
        if (pmmlDocument.getElementsByTagName("LinkSource").getLength() > 0) {

            final View simpleNodesView = BayesianNetSimpleNodes.makeView(dataModel);
            if (simpleNodesView != null) {
                this.views.add(simpleNodesView);
            }

            final View numberOnNodesView = BayesianNetLabelOnNodes.makeView(dataModel);
            if (numberOnNodesView != null) {
                views.add(numberOnNodesView);
            }
            // Only the simple-node network is chosen as secondary; the label-on-nodes variant is
            // added to the list but not chosen here.
            if (simpleNodesView != null) {
                secondaryViewType = simpleNodesView.getType();
            }
            // The confusion matrix is attempted only when the document also has a ModelQuality
            // element, and it changes neither chosen type.
            if (pmmlDocument.getElementsByTagName("ModelQuality").getLength() > 0) {

                final View accuracyView = ConfusionMatrixView.makeView(dataModel);
                if (accuracyView != null) {
                    views.add(accuracyView);
                }
            }
        }

        // KNN views
        if (pmmlDocument.getElementsByTagName("NearestNeighborModel").getLength() > 0) {

            // features first
            View featureViewToShow = KnnFeatureView.makeView(dataModel);
            // The feature view becomes secondary and the peers view primary; the remaining KNN
            // views are only added to the list, each skipped when its factory returns null.
            if (featureViewToShow != null) {
                views.add(featureViewToShow);
                secondaryViewType = featureViewToShow.getType();
            }

            // main view
            final View peersView = KnnPeers.makeView(dataModel);
            if (peersView != null) {
                // this is the default view
                primaryViewType = peersView.getType();
                views.add(peersView);
            }

            final View neighborView = NeighborDistanceTableView.makeView(dataModel);
            if (neighborView != null) {
                views.add(neighborView);
            }
            final View fsView = FeatureSelectionView.makeView(dataModel);
            if (fsView != null) {
                views.add(fsView);
            }

            final View ksView = KSelectionView.makeView(dataModel);
            if (ksView != null) {
                views.add(ksView);
            }

            final View kfsView = FeatureKSelectionView.makeView(dataModel);
            if (kfsView != null) {
                views.add(kfsView);
            }

            final View quadView = QuadrantMapView.makeView(dataModel);
            if (quadView != null) {
                views.add(quadView);
            }

            final View classTabView = ClassificationTableView.makeView(dataModel);
            if (classTabView != null) {
                views.add(classTabView);
            }

            final View errView = ErrorSummaryView.makeView(dataModel);
            if (errView != null) {
                views.add(errView);
            }
        }

        // ADP handling
        final String autoDataPrepString = "AutomatedDataPreparation";
        if (pmmlDocument.getElementsByTagName(autoDataPrepString).getLength() > 0) {

            // this is the secondary view
            final View sumView = FieldProcessingSummaryView.makeView(dataModel);
            // The field processing summary becomes secondary and the predictive-power importance
            // view primary; needsDefaultImportance is cleared because that view replaces the
            // generic one.
            views.add(sumView);

            final View fpdView = FieldsMainView.makeView(dataModel);
            views.add(fpdView);

            final View sView = StepSummaryView.makeView(dataModel);
            views.add(sView);
            secondaryViewType = sumView.getType();

            final View predIP = VariableImportance.makeView(ViewType.PREDICTIVEPOWER, dataModel);
            views.add(predIP);

            // the predictive power plot is the preferred main view.
            primaryViewType = predIP.getType();
            needsDefaultImportance = false;

            final View ftView = FeaturesTableView.makeView(dataModel);
            views.add(ftView);

            final View flView = FieldLinkView.makeView(dataModel);
            views.add(flView);

            final View stepSumView = StepSummaryLinkedViews.makeView(dataModel);
            views.add(stepSumView);
        }

        // clustering view handling
        final String clusterProfileTagName = "ClusteringModelProfile";// $NON-NLS-1$
        final int length = pmmlDocument.getElementsByTagName(clusterProfileTagName).getLength();
        if (length > 0) {
            // secondary view is the summary, primary is the summary detail
            final View sumView = ClusteringSummaryMainView.makeView(dataModel);
            if (sumView != null) {
                views.add(sumView);
                secondaryViewType = sumView.getType();
            }
            final View clusterView = ClustersMainView.makeView(dataModel);
            if (clusterView != null) {
                views.add(clusterView);
            }
            final View sumDetailView = ClusteringSummaryDetailView.makeView(dataModel);
            if (sumDetailView != null) {
                primaryViewType = sumDetailView.getType();// prefer detail pane
                // if avail
                views.add(sumDetailView);
            }

            final View cellDistView = ClusterCellDistributionView.makeView(dataModel);
            if (cellDistView != null) {
                views.add(cellDistView);
            }

            final View clusterDistView = ClusterComparisonView.makeView(dataModel);
            if (clusterDistView != null) {
                views.add(clusterDistView);
            }

        }

        // Non parametric view handling
        final String nonParametricTestsTagName = "NonParametricTests";

        final int length1 = pmmlDocument.getElementsByTagName(nonParametricTestsTagName).getLength();
        if (length1 > 0) {

            final View hypothesisTestSummaryView = HypothesisTestSummaryView.makeView(dataModel);
            views.add(hypothesisTestSummaryView);
            // Secondary defaults to the hypothesis-test summary.
            secondaryViewType = hypothesisTestSummaryView.getType();

            final View confidenceIntervals = ConfidenceIntervalSummaryView.makeView(dataModel);
            views.add(confidenceIntervals);

            final List<Algorithm> hl = dataModel.getNparModel().getAlgorithms(Algorithm.AlgorithmType.hypothesis_test);
            final List<Algorithm> cl = dataModel.getNparModel().getAlgorithms(Algorithm.AlgorithmType.confidence_interval);
            // With no hypothesis tests but at least one confidence interval, the confidence
            // summary becomes secondary instead; a null list and an empty list are treated alike.
            if (null == hl || hl.size() == 0) {
                if (null != cl && cl.size() > 0) {
                    secondaryViewType = confidenceIntervals.getType();
                }
            }

            // The per-kind views are created, and primary is chosen from the first test's
            // classification, only when hypothesis tests exist; otherwise primaryViewType keeps
            // whatever an earlier section set.
            if (null != hl && hl.size() > 0) {
                // always create all types of NPAR view
                final View oneSampleView = OneSampleView.makeView(dataModel);
                views.add(oneSampleView);

                final View relatedSamplesView = RelatedSamplesView.makeView(dataModel);
                views.add(relatedSamplesView);

                final View independentSamplesView = IndependentSamplesView.makeView(dataModel);
                views.add(independentSamplesView);

                final View mainFiedInfoView = FieldInformationView.makeView(dataModel, true);
                views.add(mainFiedInfoView);

                final View fieldInfoView = FieldInformationView.makeView(dataModel, false);
                views.add(fieldInfoView);

                final View pairwiseComparisonsView = PairwiseComparisonsView.makeView(dataModel);
                views.add(pairwiseComparisonsView);

                final View homogeneousSubsetsView = HomogeneousSubsetsView.makeView(dataModel);
                views.add(homogeneousSubsetsView);

                primaryViewType = getNaprPreferredAuxView(dataModel);
            }
            // Cleared even without hypothesis tests, so a non-parametric document never gets the
            // generic importance view.
            needsDefaultImportance = false;
        }

        if (needsDefaultImportance) {
            final View importanceView = VariableImportance.makeView(ViewType.VARIABLEIMPORTANCE, dataModel);
            // Inserted at index 0 so it heads the list; it becomes primary only if no earlier
            // section chose one.
            views.add(0, importanceView);// added in front
            if (null == primaryViewType) {
                primaryViewType = importanceView.getType();
            }

        }

        // show the views
        setShowing(secondaryViewType, primaryViewType);
    }

    /**
     * Returns the view type for the classification of the first hypothesis-test algorithm.
     * One_Sample, Related_Samples and Independent_Samples map to their NPAR view types; any other
     * classification, a null model or an empty list falls back to VARIABLEIMPORTANCE. Example: a
     * first test classified Related_Samples gives NPAR_RELATEDSAMPLES.
     */
    private ViewType getNaprPreferredAuxView(DataModel dataModel) {

        ViewType viewType = ViewType.VARIABLEIMPORTANCE;
        NparModel nparModel = dataModel.getNparModel();
        if (null != nparModel && null != nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test)
                && nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test).size() > 0) {
            Algorithm.AlgorithmClassfication classification = nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test)
                    .get(0).getClassification();
            if (classification.equals(Algorithm.AlgorithmClassfication.One_Sample)) {
                viewType = ViewType.NPAR_ONESAMPLETEST;
            } else if (classification.equals(Algorithm.AlgorithmClassfication.Related_Samples)) {
                viewType = ViewType.NPAR_RELATEDSAMPLES;
            } else if (classification.equals(Algorithm.AlgorithmClassfication.Independent_Samples)) {
                viewType = ViewType.NPAR_INDEPENDENTSAMPLES;
            }
        }

        return viewType;
    }

    /**
     * Shows every view whose type equals either chosen type, compared with ==, and hides the rest.
     * The primary check comes first, so a view matching both types is treated as primary.
     */
    private void setShowing(final ViewType secondaryViewType, final ViewType primaryViewType) {

        for (View next : views) {
            if (next.getType() == primaryViewType) {
                // With assertions on, the primary type must belong to an auxiliary view and the
                // secondary type to a main view, as every section above picks them.
                assert (!next.isMainView());
                next.setShowing(true);
            } else if (next.getType() == secondaryViewType) {
                assert next.isMainView();
                next.setShowing(true);
            } else {// all others are hidden
                next.setShowing(false);
            }
        }
    }
}
