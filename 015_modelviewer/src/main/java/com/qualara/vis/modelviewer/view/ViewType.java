/*
 * Fixed set of view kinds, written as a class with a private constructor and public constants.
 * Each constant holds a localization key, a name, and chart and main flags, and View reads all
 * four through its type. Names are not unique ("Main", "Summary" and "LinkedDetail" appear on
 * several constants), and since equals is not overridden, comparisons such as View's type ==
 * VARIABLEIMPORTANCE tell constants apart by identity.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.util.Locale;

/**
 *
 *	An enumeration of all possible view types.
 *
 */
public final class ViewType {
    /**
     * The arguments are key, name, isChart and isMain, in that order. View.getMiningDataSource
     * treats this type specially by moving predicted fields into Targets.
     */
    public static final ViewType VARIABLEIMPORTANCE = new ViewType("variableImportanceViewTitle", "VariableImportance", true, false);
    public static final ViewType PREDICTIVEPOWER = new ViewType("predictivePowerViewTitle", "PredictivePower", true, false);

    /**
     * These three main-side chart types share the name "Main", so View.getView returns whichever
     * one comes first in the list.
     */
    public static final ViewType BAYESIANNETWORK_NODE = new ViewType("displayNode", "Main", true, true);
    public static final ViewType BAYESIANNETWORK_CHAR = new ViewType("displayChar", "MainVariant1", true, true);
    public static final ViewType BAYESIANNETWORK_CPT = new ViewType("displayCPT", "MainVariant2", true, true);
    public static final ViewType BN_CPTMODEL = new ViewType("cptViewTitle", "LinkedDetail", false, false);

    public static final ViewType ACCURACYMODEL = new ViewType("accuracyTitle", "Accuracy", false, false);

    public static final ViewType SLMR_ASSOCIATION = new ViewType("associationTitle", "Main", true, true);
    public static final ViewType SLMR_PERFORMANCE= new ViewType("performanceTitle", "LinkedDetail", true, false);

    public static final ViewType KNN_FEATURESELETION = new ViewType("featureSelection", "Auxiliary", true, false);
    public static final ViewType KNN_KSELECTION= new ViewType("kSelection", "AuxiliaryVariant1", true, false);
    public static final ViewType KNN_FEATUREKSELETION= new ViewType("featureKSelection", "AuxiliaryVariant2", true, false);
    public static final ViewType KNN_FEATURESPACE= new ViewType("featureSpace", "Main", true, true);
    public static final ViewType KNN_QUADRANTMAP = new ViewType("quadrantMap", "LinkedDetail", true, false);
    public static final ViewType KNN_PEERS = new ViewType("peers", "LinkedDetailVariant1", true, false);
    public static final ViewType KNN_TABLE_NEIGHBORDISTANCE = new ViewType("neighborDistanceTable", "NeighborDistanceTable", true, false);
    public static final ViewType KNN_CLASSIFICATION_TABLE = new ViewType("classificationTable", "Classificaton", true, false);
    public static final ViewType KNN_ERROR_SUMMARY_TABLE = new ViewType("errorSummaryTable", "ErrorSummary", true, false);

    /**
     * A main-side type that is not a chart, so isChart is false while isMain is true.
     */
    public static final ViewType CLUSTERSUMMARYMAIN = new ViewType("clusterSummaryMain","Summary", false, true);
    public static final ViewType CLUSTERSBASIC = new ViewType("clustersTitle", "Main", false, true);
    public static final ViewType CLUSTERSUMMARYDETAIL = new ViewType("clusterSummaryDetail", "SummaryDetail", false, false);
    public static final ViewType CLUSTER_CELL_DISTRIBUTION = new ViewType("clusterCellDistribution", "CellDistribution", false, false);
    public static final ViewType CLUSTER_COMPARISON = new ViewType("clusterComparison", "ClusterComparison", false, false);

    public static final ViewType ADP_FIELDPROCESSINGSUMMARY = new ViewType("fieldProcessingSummary", "Summary", false, true);
    public static final ViewType ADP_FEATURESTABLE= new ViewType("fieldsTable", "fieldsTable", false, false);
    public static final ViewType ADP_FIELDSMAIN= new ViewType("fields", "Fields", true, true);
    public static final ViewType ADP_FIELDLINK = new ViewType("fieldLink", "FieldLink", true, false);
    public static final ViewType ADP_STEPSUMMARY= new ViewType("titleForStepSummary", "StepSummary", false, true);
    public static final ViewType ADP_STEPSUMMARY_LINKED= new ViewType("stepLinkedTitle", "StepSummaryLinked", false, false);

    public static final ViewType NPAR_HYPOTHESISSUMMARY=new ViewType("HypothesisSummaryView", "HypothesisSummary", false, true);
    public static final ViewType NPAR_CONFIDENCEINTERVALSUMMARY=new ViewType("ConfidenceIntervalSummaryView", "ConfidenceIntervalSummary", false, true);
    public static final ViewType NPAR_ONESAMPLETEST=new ViewType("OneSampleTestView", "OneSample", true, false);
    public static final ViewType NPAR_RELATEDSAMPLES=new ViewType("RelatedSamplesTestView", "RelatedSamples", true, false);
    public static final ViewType NPAR_INDEPENDENTSAMPLES=new ViewType("IndependentSamplesTestView", "IndependentSamples", true, false);
    public static final ViewType NPAR_PAIRWISECOMPARISONS=new ViewType("PairwiseComparisonsView", "PairwiseComparisons", true, false);
    public static final ViewType NPAR_HOMOGENEOUSSUBSETS=new ViewType("HomogeneousSubsetsView", "HomogeneousSubsets", true, false);
    /**
     * Shares its localization key with NPAR_ONESAMPLETEST, so getLocalizedName gives the same text
     * for both; only the name, which contains spaces, differs.
     */
    public static final ViewType NPAR_MANNWHITNEYUTEST=new ViewType("OneSampleTestView", "Mann-Whitney U Test", true, false);
	public static final ViewType NPAR_CONTINUOUSFIELD=new ViewType("nparContinuousFieldTitle","Continuous Field Information", true, false);
	public static final ViewType NPAR_CATEGORICALFIELD=new ViewType("nparCategoricalFieldTitle","Categorical Field Information", true, false);
    /**
     * A key into ModelViewerInternationalization messages, not display text.
     */
    private final String internationalizationKey;
    /**
     * Returned by getName and toString, and matched by View.getName and View.getView.
     */
    private final String name;
    private final boolean isChart;
    private final boolean isMain;

    /**
     * Private, so the static constants are the only instances and == compares them.
     */
    private ViewType(String internationalizationKey, String name, boolean isChart, boolean isMain) {
        this.internationalizationKey = internationalizationKey;
        this.name = name;
        this.isChart = isChart;
        this.isMain = isMain;
    }

    /**
     * Resolves the key for the given locale on every call; nothing is cached in this class.
     */
    public String getLocalizedName(Locale locale) {
        return ModelViewerInternationalization.getLocalizedMessage(internationalizationKey, locale);
    }

    public String getName() {
        return name;
    }

    /**
     * Gives the untranslated name, whereas View.toString gives the localized title.
     */
    @Override
    public String toString() {
        return getName();
    }

    public boolean isChart() {
		return isChart;
	}

	/**
	 * Decides the side: View.getShownView, showView and getViews group views by this flag, and
	 * View.affectSide returns it by default.
	 */
	public boolean isMain() {
	    return isMain;
	}

}
