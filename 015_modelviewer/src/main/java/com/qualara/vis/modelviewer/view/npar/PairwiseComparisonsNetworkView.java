/*
 * Draws the pairwise-comparison results of a nonparametric test as a network of samples joined by
 * edges. getSources supplies two array sources: nodes taken from the first row of the
 * "PairwiseInfo" table, and edges taken from the "Content" table. Each edge gets its endpoints, a
 * weight, a formatted adjusted significance and a significant/non-significant code.
 * getSpecification loads the network layout from a resource, relabels nodes with display names
 * plus formatted values, and sets the title, footnote, layout strategy and edge popup. Title,
 * footnote and labels all depend on the selected algorithm's name or classification.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.specification.statistic.graph.MoveSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Network for pairwise comparisons in NonParametricTests Main panel.
 *
 */
public class PairwiseComparisonsNetworkView extends View {

    private static final String ID_NODESOURCE = "nodeSource";
    /**
     * Edge column names, in the order of the from/to/weight/adjsig/edgeType indexes used in
     * getEdgeSource.
     */
    private static final String ID_EDGESOURCE = "edgeSource";
    private static final String[] NAMES_NODESOURCE = {"nodes"};
    private static final String[] NAMES_EDGESOURCE = {"from", "to", "weight", "adjsig", "edgeType"};
    /**
     * Edge type codes written by getEdgeType; "1" marks a significant comparison.
     */
    private static final String NON_SIGNIFICANT = "2";
    private static final String SIGNIFICANT = "1";
    /**
     * Variable id in the specification whose categories are relabeled with getDisplayMap.
     */
    private static final String VARID_NODE = "node";
    private static final String ID_FOOTNOTELABEL = "footnote";
    private static final String ID_TITLELABEL = "title";
    /**
     * Column names in the "Content" table; ADJ_SIG also builds the popup's resource key.
     */
    private static final String ADJ_SIG = "AdjSig";
    private static final String SAMPEL2 = "Sample2";
    private static final String SAMPEL1 = "Sample1";
    private static final String CAPTION = "ChartCaption";

    /**
     * Constructs view using given data model.
     *
     * @param dataModel Data Model.
     */
    public PairwiseComparisonsNetworkView(DataModel dataModel) {
        super(ViewType.NPAR_PAIRWISECOMPARISONS, dataModel);
    }

    @Override
    public List<Source> getSources(Locale locale) throws VisualizationException {
        List<Source> sources = new ArrayList<Source>();
        // The node source is added before the edge source.
        sources.add(getNodeSource());
        sources.add(getEdgeSource(locale));
        return sources;
    }

    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        VisualizationSpecification visSpec = makeSpecFromResource("NparPairwiseNetwork.xml");
        Map<String, String> displayMap = getDisplayMap(locale);
        // Node ids in the data are replaced on display by the strings built in getDisplayMap.
        FormatUtil.setVariableRelabeling(visSpec, VARID_NODE, displayMap);
        ViewUtil.setLabelText(visSpec, ID_TITLELABEL, getTitle(locale));
        ViewUtil.setLabelText(visSpec, ID_FOOTNOTELABEL, getFootnote(locale));
        GraphLayoutStatisticSpecification graphLayoutStatistic = (GraphLayoutStatisticSpecification) visSpec
                .getSpecification("graphLayoutStatistic");
        // When labels are hidden, the layout starts from a circle and is improved by swapping
        // nodes. When labels are shown, the initial layout from the resource is kept and improved
        // by moving nodes.
        if (!dataModel.getNparModel().getShowLabel(
                ViewType.NPAR_PAIRWISECOMPARISONS.getName())) {
            InitialSpecification initial = (InitialSpecification) visSpec
                    .getSpecification("initial");
            initial.setType(GraphLayoutType.CIRCLE);
            graphLayoutStatistic.addImproveSpecification(new SwapSpecification());
        } else {
            graphLayoutStatistic.addImproveSpecification(new MoveSpecification());
        }

        PopupSpecification popupSpec
                = (PopupSpecification) visSpec.getSpecification("edgePopup");
        // The popup text is the localized adjusted-significance caption followed by " = $[1]$".
        popupSpec.setOutputTemplate(PairwiseComparisonsView.getI18nString(ADJ_SIG, locale) + " = $[1]$");
        return visSpec;
    }

    /**
     * Get network footnote
     */
    private String getFootnote(Locale locale) {
        // Independent-samples tests name the grouping field in the caption. Related-samples tests
        // use a fixed caption. Any other algorithm, or a field that is not found, yields an empty
        // footnote.
        Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
        switch (algorithm.getName()) {
            case IKruskalWallis:
            case IJonckheereTerpstra: {
                StructuredTable st = algorithm.getStructuredTables()
                        .get("PairwiseResult");
                String fieldIndexString = st.getAttributeValueByName(
                        "fieldIndex");
                DataField field = dataModel.getDataField(fieldIndexString, true);
                if (field == null) {
                    return "";
                }
                // A string plus chars concatenates, so the resource key here is "ChartCaptionKJ".
                return PairwiseComparisonsView.getI18nString(CAPTION + 'K'
                        + 'J',
                        new String[]{field.getDisplayName()},
                        locale);
            }
            case IMedian: {
                StructuredTable st = algorithm.getStructuredTables()
                        .get("PairwiseResult");
                String fieldIndexString = st.getAttributeValueByName(
                        "fieldIndex");
                DataField field = dataModel.getDataField(fieldIndexString, true);
                if (field == null) {
                    return "";
                }
                return PairwiseComparisonsView.getI18nString(CAPTION
                        + "M",
                        new String[]{field.getDisplayName()},
                        locale);
            }  case RCochransQ:
                return PairwiseComparisonsView.getI18nString(CAPTION
                        + "C",
                        locale);
            case RFriedmansTwoWayByRanks:
            case RKendallsCoefficient:
                return PairwiseComparisonsView.getI18nString(CAPTION
                        + "FK",
                        locale);
            default:
                return "";
        }
    }

    /**
     * Get network title
     */
    private String getTitle(Locale locale) {
        // Chooses the resource key "TitleR" or "TitleI" from the algorithm classification. Only
        // the independent form is filled in with the grouping field's display name.
        Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
        switch (algorithm.getClassification()) {
            case Related_Samples:
                return PairwiseComparisonsView.getI18nString("Title"
                        + 'R',
                        locale);
            case Independent_Samples: {
                StructuredTable st = algorithm.getStructuredTables()
                        .get("PairwiseResult");
                String fieldIndexString = st.getAttributeValueByName(
                        "fieldIndex");
                DataField field = dataModel.getDataField(fieldIndexString, true);
                if (field == null) {
                    return "";
                }
                return PairwiseComparisonsView.getI18nString("Title"
                        + 'I',
                        new String[]{field.getDisplayName()},
                        locale);
            }
            default:
                return "";

        }
    }

    /*
     * Get display name map for sample name
     */
    private Map<String, String> getDisplayMap(Locale locale) {
        // Row 0 of "PairwiseInfo" holds the node ids and row 1 holds one value per node. Row 1
        // must be at least as long as row 0.
        SimpleTable pairwiseInfoTb = PairwiseComparisonsView.getPairwiseResultSimpleTable(dataModel,
                "PairwiseInfo");
        String[] sampleNameIds = pairwiseInfoTb.getRowList().get(0);
        String[] displayNames = getDisplayLabels(sampleNameIds);
        String[] nodeDisplayName = pairwiseInfoTb.getRowList().get(1);
        String[] formattedNodeDisplayName = formatNumber(nodeDisplayName, locale);
        Map<String, String> displayMap = new LinkedHashMap<>();
        for (int i = 0; i < sampleNameIds.length; i++) {
            // Each node label has two lines: the display name, then the formatted value. For
            // example id "0" with name "Group A" becomes "Group A", a line break, and the
            // formatted row-1 value.
            displayMap.put(sampleNameIds[i], displayNames[i] + "\n" + formattedNodeDisplayName[i]);
        }
        return displayMap;
    }

    /*
    format the number for nodes' display name
     */
    private String[] formatNumber(String[] nodeDisplayName, Locale locale) {
        // A null or empty row is returned unchanged rather than copied.
        if (nodeDisplayName == null || nodeDisplayName.length == 0) {
            return nodeDisplayName;
        }
        String[] result = new String[nodeDisplayName.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = FormatUtil.getFormattedValue(locale, nodeDisplayName[i], 2, 2);
        }
        return result;
    }

    /*
    get display name for sample name
     */
    private String[] getDisplayLabels(String[] sampleNameIds) {
        Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
        // Independent samples treat the ids as value indexes of the grouping field. Related
        // samples treat them as field indexes in the data model. Any other classification shows
        // the raw ids.
        switch (algorithm.getClassification()) {
            case Independent_Samples: {
                StructuredTable st = algorithm.getStructuredTables()
                        .get("PairwiseResult");
                String fieldIndexString = st.getAttributeValueByName(
                        "fieldIndex");
                DataField field = dataModel.getDataField(fieldIndexString, true);
                return ViewUtil.formatValueIndexes(field, sampleNameIds);
            }
            case Related_Samples: {
                return ViewUtil.formatFieldIndexes(dataModel, sampleNameIds);
            }
            default:
                return sampleNameIds;
        }
    }

    /*
     * create Node Source
     */
    private Source getNodeSource() {
        // Starts as a node source with zero rows, which is returned as is when there are no node
        // ids.
        ArraySource arraySource = new ArraySource(NAMES_NODESOURCE, new String[0][0],
                ID_NODESOURCE);
        SimpleTable pairwiseInfoTb = PairwiseComparisonsView.getPairwiseResultSimpleTable(dataModel,
                "PairwiseInfo");
        String[] sampleNameIds = pairwiseInfoTb.getRowList().get(0);
        // add a empty node data source if the input doesn't contain nodes
        if (sampleNameIds == null || sampleNameIds.length == 0) {
            return arraySource;
        }
        String[][] nodeArrays = new String[NAMES_NODESOURCE.length][sampleNameIds.length];
        // Replaces the preallocated first column with the id row itself.
        nodeArrays[0] = sampleNameIds;
        arraySource = new ArraySource(NAMES_NODESOURCE, nodeArrays, ID_NODESOURCE);
        arraySource.setVariableType(NAMES_NODESOURCE[0], VariableType.SET);
        return arraySource;
    }

    /*
    add an edge data Source
     */
    private Source getEdgeSource(Locale locale) {
        // An empty edge source is returned when the "Content" table has no rows or "PairwiseInfo"
        // lists no nodes.
        ArraySource arraySource = new ArraySource(NAMES_EDGESOURCE, new String[0][0],
                ID_EDGESOURCE);
        SimpleTable pairwiseTb = PairwiseComparisonsView.getPairwiseResultSimpleTable(dataModel,
                "Content");
        // add a empty edge data source if the input doesn't contain edges
        if (pairwiseTb.getNumRows() == 0) {
            return arraySource;
        }
        SimpleTable pairwiseInfoTb = PairwiseComparisonsView.getPairwiseResultSimpleTable(dataModel,
                "PairwiseInfo");
        String[] nodesStringId = pairwiseInfoTb.getRowList().get(0);
        //check whether there are nodes
        if (nodesStringId == null || nodesStringId.length == 0) {
            return arraySource;
        }
        // One array per edge column, each with one entry per "Content" row.
        String[][] edgeArrays = new String[NAMES_EDGESOURCE.length][pairwiseTb.getNumRows()];
        int from = 0;
        int to = 1;
        int weight = 2;
        int adjsig = 3;
        int edgeType = 4;

        //from
        edgeArrays[from] = copyRows(pairwiseTb.getColumnByName(SAMPEL1), nodesStringId);

        //to
        edgeArrays[to] = copyRows(pairwiseTb.getColumnByName(SAMPEL2), nodesStringId);

        //weight
        edgeArrays[weight] = getWeight(pairwiseTb.getColumnByName(ADJ_SIG));
        //adjSig
        edgeArrays[adjsig] = getFormattedAdjSigs(pairwiseTb.getColumnByName(ADJ_SIG), locale);

        //edgeType
        edgeArrays[edgeType] = getEdgeType(pairwiseTb.getColumnByName(ADJ_SIG),
                dataModel.getNparModel().getSigLevel());
        arraySource = new ArraySource(NAMES_EDGESOURCE, edgeArrays, ID_EDGESOURCE);
        arraySource.setVariableType(NAMES_EDGESOURCE[0], VariableType.SET);
        arraySource.setVariableType(NAMES_EDGESOURCE[1], VariableType.SET);
        // The weight is the only numeric edge column; the endpoints and the formatted significance
        // are sets.
        arraySource.setVariableType(NAMES_EDGESOURCE[2], VariableType.NUMBER);
        arraySource.setVariableType(NAMES_EDGESOURCE[3], VariableType.SET);
        return arraySource;
    }

    /**
     * Sample1 and Sample2 cells hold integer positions into the node id row, which are replaced by
     * the ids they point to. For example "2" becomes nodeIds[2]. A non-integer cell makes parseInt
     * throw, and an out-of-range position throws an index exception.
     */
    private String[] copyRows(String[] skillIds, String[] skillName) {
        String[] result = new String[skillIds.length];
        System.arraycopy(skillIds, 0, result, 0, skillIds.length);
        for (int i = 0; i < skillIds.length; i++) {
            result[i] = skillName[Integer.parseInt(skillIds[i])];
        }
        return result;
    }

    /**
     * Compares the pairwise comparison test adjusted significance level with given alpha level (e.g.
     * siglevel).
     *
     * @param node1Node2AdjSig Pairwise comparison test adjusted significance.
     * @param nullHypothesisAlpha Null hypothesis alpha level.
     * @return SIGNIFICANT if the adjusted significance is less than alpha,
     * otherwise NON_SIGNIFICANT.
     */
    protected String[] getEdgeType(String[] node1Node2AdjSig, double nullHypothesisAlpha) {
        String[] result = new String[node1Node2AdjSig.length];
        for (int i = 0; i < result.length; i++) {
            String sig = node1Node2AdjSig[i];
            try {
                // Significance needs alpha strictly greater than the value. With alpha 0.05, a
                // value of 0.03 gives "1", while 0.05 or 0.2 gives "2".
                if (nullHypothesisAlpha > Double.parseDouble(sig)) {
                    result[i] = SIGNIFICANT;
                } else {
                    result[i] = NON_SIGNIFICANT;
                }
            } catch (NumberFormatException e) {
                //numbers should be available
                result[i] = NON_SIGNIFICANT;
            }
        }
        return result;
    }

    /*
    calculate weight
     */
    protected String[] getWeight(String[] node1Node2AdjSig) {
        String[] result = new String[node1Node2AdjSig.length];
        for (int i = 0; i < node1Node2AdjSig.length; i++) {
            String adjsig = node1Node2AdjSig[i];
            try {
                double sig = Double.parseDouble(adjsig);
                // The weight grows as the adjusted significance nears 1. For example sig 0 gives
                // 1.0 and sig 0.5 gives 1 / 0.25 = 4.0.
                result[i] = Double.toString(1 / ((1 - sig) * (1 - sig)));
            } catch (NumberFormatException e) {
                //numbers should be available
                result[i] = Double.toString(Double.NaN);
            }
        }
        return result;
    }

    /*
    format number of AdjSig and return the formatted result
     */
    protected String[] getFormattedAdjSigs(String[] node1Node2AdjSig, Locale locale) {
        String[] result = new String[node1Node2AdjSig.length];
        for (int i = 0; i < node1Node2AdjSig.length; i++) {
            // Each adjusted significance is formatted for the edge popup with the 0,
            // Integer.MAX_VALUE, 3, 3 arguments.
            result[i] = FormatUtil.getFormattedValue(locale, node1Node2AdjSig[i], 0, Integer.MAX_VALUE, 3, 3);
        }
        return result;
    }
}
