/*
 * Keeps the whole viewing state for one model in a model viewer: the field dictionaries and mining
 * schema, per-model-kind data (Bayesian network, nearest neighbour, clustering, nonparametric,
 * ADP), field statistics, partitions, and cluster-view display settings. Field lookups resolve a
 * discretized derived field back to the data field it bins, so callers can pass either name.
 * Changes are announced through an optional change performer, and clear() returns every setting to
 * its field-initializer default. serialize and deserialize write and read the current-link map
 * first, then a block chosen by modelType, so both sides must see the same model type and keep the
 * same order.
 */
package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.ModelViewerSerializable;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DerivedField;
import com.qualara.vis.modelviewer.datamodel.common.Discretize;
import com.qualara.vis.modelviewer.datamodel.common.Field;
import com.qualara.vis.modelviewer.datamodel.common.MiningSchema;
import com.qualara.vis.modelviewer.datamodel.common.OutputField;
import com.qualara.vis.modelviewer.datamodel.common.TransformationDictionary;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.StateSerializeException;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.DateTransferSource;

import java.awt.Shape;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataModel implements OriginalFieldNameProvider, ModelViewerSerializable {

    /**
     * Static, so every DataModel instance and any caller share and may reassign this one value.
     */
    public static String missingValueReplacement = ".";

    /**
     * Receives the events from fireDataModelChange; while it is null, those events are dropped.
     */
    private DataModelChangePerformer changePerformer;

    /**
     * Chooses which model-specific block serialize and deserialize handle; it is null until
     * setModelType is called, and clear() sets it back to null.
     */
    private ModelType modelType;

    private Locale uiLocale = Locale.getDefault();
    private Locale outputLocale = Locale.getDefault();
    private boolean mainViewIsHorizontal = false;

    // mainly contains user input variables
    private DataDictionary dataDictionary;

    // derived fields
    private TransformationDictionary transformationDictionary;

    // tells whether a variable is target, input, or something else.
    private MiningSchema miningSchema;
    /**
     * Holds one hyperlink per class key; setting a link for a key that is already present replaces
     * the earlier link.
     */
    private Map<Class, Hyperlink> mapForCurrentLinks = new HashMap<>();

    /**
     * Holds the DateTransferSource wrapper built by setAdditionalSource, not the source that was
     * passed in.
     */
    private Source additionalSource;
    private String target;
    private KnnModel knnModel;

    // Bayesian Model specific
    private BayesNetData bayesNetData;
    /**
     * Keyed either by a field name or by the name of a binned derived field; getConditionalTable
     * chooses which key to look up.
     */
    private Map<String, ConditionalTable> conditionalTables;
    private LinkSource bayesianLinkSource;
    private BayesianNodeInfo bayesianNodeInfo;

    private ModelQuality modelQuality;
    private ModelStats modelStats;
    private ClusteringModel clusteringModel;
    private ProcessingSummary processingSummary;
    // keeps a list of summaries, input fields, intermediate fields, target ,final variables summaries
    private List<StepSummary> stepSummaries = new ArrayList<>();

    /**
     * Gives the order of the names that getFinalFields resolves through variableInfoMap.
     */
    private List<String> variableSummary = new ArrayList<>();
    /**
     * Keyed by FieldExtendedInfo.getVariableName(); adding a second info under the same name
     * replaces the first.
     */
    private Map<String, FieldExtendedInfo> variableInfoMap = new HashMap<>();

    //The univariate statistics keyed by field
    private Map<String, UnivariateStats> univarStatsMap = new HashMap<>();
    //The map of partition name to partition
    private Map<String, Partition> partitionMap = new HashMap<>();
    //The names of the selected sub sets.

    private List<String> selectedSubsets = new ArrayList<>();

    private ClusterCellInfo clusterCellInfo;

    /**
     * These defaults are repeated in clear(), so if one changes here, clear() must change to
     * match.
     */
    private ClusterViewType clusterCellsType = ClusterViewType.cellsBasic;
    private ClusterViewType clusterSortFeatureType = ClusterViewType.sortFeaturesByOverall;
    private ClusterViewType clusterSortClusterType = ClusterViewType.sortClustersBySize;
    private boolean clusterShowFeature = true;
    private boolean clusterShowEvaluationField = false;
    private boolean clusterShowDescription = true;
    private boolean clusterShowMembership = true;

    //Maximum number of categories to display in the table
    private int clusterMaxCategories = 20;

    /**
     * Null until a setter is called; the counting and filtering methods below iterate it, so it
     * must be set before a show flag that uses it is on.
     */
    private List<Feature> clusterFeatureList;
    private List<Feature> clusterEvalFeatureList;
    /**
     * On deserialize this is rebuilt from saved names, and its elements are taken from
     * clusterEvalFeatureList.
     */
    private List<Feature> selectedEvalFeatureList;

    /**
     * Created on first access by getNparModel; deserialize reads this field directly, so it must
     * already exist before an NPar state is read.
     */
    private NparModel nparModel;

    //Used for getFieldInfo()
    private Map<String, FieldInfo> fieldInfoMap;

    //indicate whether to check the groups' scalabilities
    private boolean checkScalability = true;
    /**
     * Saved and restored only when the model type is ADP.
     */
    private boolean includeNonRecommendedFields = false;
    //Page size of the table
    private int pageSize = 500;

    /**
     * KNN, NPar, Cluster, ADP and BN each have their own block in serialize/deserialize; Other has
     * no case, so for it only the current-link map is stored.
     */
    public enum ModelType {
        BN, KNN, ADP, Cluster, NPar, Other;
    }

    /**
     * One enum serves three settings, grouped by name prefix: the cells* constants for
     * clusterCellsType, sortFeatures* for clusterSortFeatureType, and sortClusters* for
     * clusterSortClusterType.
     */
    public enum ClusterViewType {

        cellsBasic,
        cellsAbsolute,
        cellsRelative,
        cellsMinimal,
        sortFeaturesByOverall,
        sortFeaturesByWithinCluster,
        sortFeaturesByName,
        sortFeaturesByDataOrder,
        sortClustersBySize,
        sortClustersByName,
        sortClustersByLabel;
    }

    /**
     * Puts the model back to its initial state: references become null, flags and sizes go back to
     * their declared defaults, and collections are emptied. The change performer is dropped too,
     * so fireDataModelChange does nothing until setChangePerformer is called again.
     */
    public void clear() {
        modelType = null;
        changePerformer = null;

        uiLocale = Locale.getDefault();
        outputLocale = Locale.getDefault();
        mainViewIsHorizontal = false;

        dataDictionary = null;
        transformationDictionary = null;
        miningSchema = null;
        additionalSource = null;
        target = null;
        bayesNetData = null;
        bayesianNodeInfo = null;
        conditionalTables = null;

        modelQuality = null;
        bayesianLinkSource = null;
        clusteringModel = null;
        modelStats = null;
        processingSummary = null;

        // These collections are emptied in place rather than replaced, so any list or map a caller
        // got earlier from a getter becomes empty as well.
        mapForCurrentLinks.clear();
        stepSummaries.clear();
        variableSummary.clear();
        variableInfoMap.clear();
        univarStatsMap.clear();
        partitionMap.clear();
        // The null check is needed because setSelectedSubsets and deserialize can store a null
        // list here.
        if (selectedSubsets != null) {
            selectedSubsets.clear();
        }

        clusterCellInfo = null;
        clusterCellsType = ClusterViewType.cellsBasic;
        clusterSortFeatureType = ClusterViewType.sortFeaturesByOverall;
        clusterSortClusterType = ClusterViewType.sortClustersBySize;
        clusterShowFeature = true;
        clusterShowEvaluationField = false;
        clusterShowDescription = true;
        clusterShowMembership = true;
        clusterMaxCategories = 20;

        // The feature lists are stored by their setters without copying, so clearing them here
        // also empties the lists the caller passed in.
        if (clusterFeatureList != null) {
            clusterFeatureList.clear();
        }
        if (clusterEvalFeatureList != null) {
            clusterEvalFeatureList.clear();
        }
        if (selectedEvalFeatureList != null) {
            selectedEvalFeatureList.clear();
        }

        nparModel = null;
        fieldInfoMap = null;

        checkScalability = true;
        includeNonRecommendedFields = false;
        pageSize = 500;

        knnModel = null;
        // Shape lists are emptied in place, in the same way as the collections above.
        selectionShapes.clear();
        highLightShapes.clear();
    }

    /**
     * Hands the change type straight to the performer; with no performer set, the call does
     * nothing.
     */
    public void fireDataModelChange(DataModelChangeType changeType) {
        if (null != changePerformer) {
            changePerformer.dataModelChanged(changeType);
        }
    }

    public void setChangePerformer(DataModelChangePerformer changePerformer) {
        this.changePerformer = changePerformer;
    }

    public ModelType getModelType() {
        return modelType;
    }

    public void setModelType(ModelType type) {
        modelType = type;
    }

    public Locale getUiLocale() {
        return uiLocale;
    }

    public void setUiLocale(Locale uiLocale) {
        this.uiLocale = uiLocale;
    }

    public void setOutputLocale(Locale outputLocale) {
        this.outputLocale = outputLocale;
    }

    public boolean isMainViewIsHorizontal() {
        return mainViewIsHorizontal;
    }

    public void setMainViewIsHorizontal(boolean selection) {
        mainViewIsHorizontal = selection;
    }

    public DataDictionary getDataDictionary() {
        return dataDictionary;
    }

    public void setDataDictionary(DataDictionary dataDictionary) {
        this.dataDictionary = dataDictionary;
    }

    public TransformationDictionary getTransformationDictionary() {
        return transformationDictionary;
    }

    public void setTransformationDictionary(TransformationDictionary transformationDictionary) {
        this.transformationDictionary = transformationDictionary;
    }

    public MiningSchema getMiningSchema() {
        return miningSchema;
    }

    public void setMiningSchema(MiningSchema miningSchema) {
        this.miningSchema = miningSchema;
    }

    public Source getAdditionalSource() {
        return additionalSource;
    }

    public void setAdditionalSource(Source additionalSource) {
        // The source is wrapped with the data dictionary that is current at this moment, so
        // setDataDictionary must come first. The wrapper is then registered with the KNN model as
        // its testing source.
        this.additionalSource = new DateTransferSource(additionalSource, dataDictionary);
        try {
            updateKnnModel();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no KNN model has been set; otherwise the current wrapped additional source
     * is added as a testing source.
     */
    private void updateKnnModel() throws VisualizationException {
        if (knnModel != null) {
            knnModel.addTestingSource(additionalSource);
        }
    }

    public BayesNetData getBayesNetData() {
        if (null == bayesNetData) {
            // Created lazily and given this model, so every later call returns the same instance
            // until setBayesNetData replaces it.
            bayesNetData = new BayesNetData(this);
        }
        return bayesNetData;
    }

    public void setBayesNetData(BayesNetData bayesNetData) {
        this.bayesNetData = bayesNetData;
    }

    public void setConditionalTables(Map<String, ConditionalTable> conditionalTables) {
        this.conditionalTables = conditionalTables;
    }

    public Set<String> getConditionalTableNames() {
        // Dereferences conditionalTables, so setConditionalTables must have been called first.
        return conditionalTables.keySet();
    }

    /**
     * For a data field that is not categorical, the table is stored under the name of the derived
     * field that discretizes it. Example: continuous "age" with derived "ageBin" whose Discretize
     * source is "age" returns the table for "ageBin". For categorical fields, or when no binned
     * field matches, the name is looked up directly.
     */
    public ConditionalTable getConditionalTable(String fieldName) {
        DataField df = getDataField(fieldName);
        if (null != df && !df.getOptypeAsObject().isCategorical()) {
            for (String binnedFieldName : transformationDictionary.keySet()) {
                if (fieldName.equals(transformationDictionary.get(binnedFieldName).getDiscretize().getFieldName())) {
                    return conditionalTables.get(binnedFieldName);
                }
            }
        }

        return conditionalTables.get(fieldName);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Precedence is: a data-dictionary entry first; then, for a discretized derived field, the
     * display name of its source data field, falling back to the derived field's own display name.
     * Example: "ageBin" discretizing "age" shows the display name of "age". A derived field with
     * no Discretize, and any unknown name, returns the name unchanged.
     */
    public String getDisplayName(String name) {
        if (dataDictionary != null && dataDictionary.containsKey(name)) {
            return dataDictionary.get(name).getDisplayName();
        } else if (transformationDictionary != null && transformationDictionary.containsKey(name)) {
            Discretize d = transformationDictionary.get(name).getDiscretize();
            if (null != d) {
                String fieldName = d.getFieldName();

                if (dataDictionary != null && dataDictionary.containsKey(fieldName)) {
                    return dataDictionary.get(fieldName).getDisplayName();
                } else {
                    return transformationDictionary.get(name).getDisplayName();
                }
            }
        }

        return name;
    }

    /**
     * Returns the source field name of a derived field.
     *
     * @param name field name
     * @return the source field name if name is a derived field that is not in
     * the data dictionary, otherwise name itself
     */
    public String getVariableName(String name) {
        // Example: "ageBin" present only in the transformation dictionary and discretizing "age"
        // returns "age"; "age" itself, or a name found in neither dictionary, comes back
        // unchanged.
        if ((dataDictionary != null && dataDictionary.containsKey(name)) || transformationDictionary == null || !transformationDictionary.containsKey(name)) {
            return name;
        }
        Discretize d = transformationDictionary.get(name).getDiscretize();
        return d.getFieldName();
    }

    /**
     * Gets a field from the data dictionary by its name. For a discretized
     * derived field, the data field of its source field is returned.
     *
     * @param name name of field
     * @return the field, or null if not found
     */
    public DataField getDataField(String name) {
        if (dataDictionary != null && dataDictionary.containsKey(name)) {
            return getDataDictionary().get(name);
        } else if (transformationDictionary != null && transformationDictionary.containsKey(name)) {
            DerivedField df = transformationDictionary.get(name);
            // A derived field without a Discretize has no source data field here, so the method
            // falls through and returns null.
            if ((df.getDiscretize() != null)) {
                String fieldName = df.getDiscretize().getFieldName();
                return dataDictionary != null ? dataDictionary.get(fieldName) : null;
            }
        }
        return null;
    }

    /**
     * Searches the entire data dictionary for a field with the given index.
     * @param name index of the field
     * @param searchEntireDataDictionary .
     * @return the field, or null if not found
     */
    public DataField getDataField(String name, boolean searchEntireDataDictionary) {
        // Compares the argument with each field's index, not its dictionary key, and returns the
        // first match found in iteration order. A null name or a missing dictionary gives null.
        if (dataDictionary != null && name != null) {
            for (DataField f : dataDictionary.values()) {
                if (name.equals(f.getIndex())) {
                    return f;
                }
            }
        }
        return null;
    }

    public DerivedField getDerivedField(String idx) {
        // A direct key in the transformation dictionary is tried first. Otherwise the mining
        // schema entry under that key is followed through its derived field name. Null is returned
        // when neither path resolves.
        if (transformationDictionary != null && transformationDictionary.containsKey(idx)) {
            return transformationDictionary.get(idx);
        }
        if (miningSchema != null && miningSchema.containsKey(idx)) {
            String df = miningSchema.get(idx).getDerivedFieldName();
            return (df != null && transformationDictionary != null) ? transformationDictionary.get(df) : null;
        }
        return null;
    }

    public Field getField(String field) {
        // A derived field takes precedence, so a discretized name returns the DerivedField itself
        // rather than the data field it bins. The data field is returned only when no derived
        // field resolves.
        DerivedField df = getDerivedField(field);
        if (null != df) {
            return df;
        }

        DataField f = getDataField(field);
        if (null != f) {
            return f;
        }

        return null;
    }

    public ModelQuality getModelQuality() {
        return modelQuality;
    }

    public void setModelQualityNode(ModelQuality modelQuality) {
        this.modelQuality = modelQuality;
    }

    public ClusteringModel getClusteringModel() {
        return clusteringModel;
    }

    public void setClusteringModel(ClusteringModel clusteringModel) {
        this.clusteringModel = clusteringModel;
    }

    public ArrayList<OutputField> getOutputField(OutputField.ResultFeature rf) {
        // Delegates to the clustering model, so one must already be set.
        return getClusteringModel().getOutputField(rf);
    }

    public ModelStats getModelStats() {
        return modelStats;
    }

    public void setModelStats(ModelStats modelStats) {
        this.modelStats = modelStats;
    }

    public ProcessingSummary getProcessingSummary() {
        return processingSummary;
    }

    public void setProcessingSummary(ProcessingSummary processingSummary) {
        this.processingSummary = processingSummary;
    }

    public List<StepSummary> getStepSummaries() {
        return stepSummaries;
    }

    public void addStepSummary(StepSummary stepSummary) {
        stepSummaries.add(stepSummary);
    }

    public List<String> getVariableSummary() {
        return variableSummary;
    }

    public void addVariableSummary(String item) {
        variableSummary.add(item);
    }

    public FieldExtendedInfo getVariableInfo(String item) {
        return variableInfoMap.get(item);
    }

    public void addVariableInfo(FieldExtendedInfo fieldExtendedInfo) {
        // The key comes from the info itself, so the info must report a variable name.
        variableInfoMap.put(fieldExtendedInfo.getVariableName(), fieldExtendedInfo);
    }

    public List<FieldExtendedInfo> getFinalFields() {
        // The result follows the order of variableSummary; a name with no entry in variableInfoMap
        // adds a null element.
        List<FieldExtendedInfo> result = new LinkedList<>();
        for (String s : variableSummary) {
            result.add(variableInfoMap.get(s));
        }
        return result;
    }

    @Override
    public String getFieldOriginalName(String currentName) {

        // The reversed list starts at currentName and walks back toward its origin, so its last
        // element is the earliest field reached.
        List<FieldExtendedInfo> fields = getFieldTransformingReversedList(currentName);

        if (fields == null || fields.size() == 0) {
            return null;
        }

        FieldExtendedInfo field = fields.get(fields.size() - 1);

        return field.getVariableName();
    }

    public List<FieldExtendedInfo> getFieldTransformingReversedList(String fieldName) {

        // The walk follows single-source links through variableInfoMap and assumes every name
        // along the chain has an entry. Example: c derived only from b, and b derived only from a,
        // where a has no source, gives [c, b, a]. If c has two sources, the result is just [c].
        if (null == fieldName) {
            return null;
        }

        FieldExtendedInfo f = getVariableInfo(fieldName);
        assert (null != f);
        List<FieldExtendedInfo> fields = new ArrayList<>();
        fields.add(f);

        if (f.getSourceFields().size() != 1) {
            return fields;
        }

        // The loop ends at the first field with zero or several sources; that field is already in
        // the list.
        while (f.getSourceFields().size() == 1) {
            // A field whose first action is the date-and-time features step ends the walk. That
            // field is kept in the list, but its source is not followed.
            if (f.getActions().size() > 0 && f.getActions().get(0).getStepKey() == StepSummary.StepKey.DateAndTimeFeatures) {
                break;
            }
            f = getVariableInfo(f.getSourceFields().get(0));
            assert (null != f);
            fields.add(f);
        }

        return fields;
    }

    public List<FieldExtendedInfo> getRecommendedFeatures() {
        List<FieldExtendedInfo> recommendedFields = new LinkedList<>();
        for (FieldExtendedInfo info : variableInfoMap.values()) {
            // Keeps infos whose usage type is "enable" in any letter case and leaves out the
            // current target. The order follows HashMap iteration, so it is not fixed.
            if (info.getUsageType().equalsIgnoreCase("enable") && !info.getVariableName().equalsIgnoreCase(getTarget())) {
                recommendedFields.add(info);
            }
        }
        return recommendedFields;
    }

    public Map<String, UnivariateStats> getUnivarStatsMap() {
        return univarStatsMap;
    }

    public void addUnivarStatsMap(UnivariateStats param) {
        univarStatsMap.put(param.getField(), param);
    }

    public Map<String, Partition> getPartitionMap() {
        return partitionMap;
    }

    public Partition getPartition(String partitionName) {
        return partitionMap.get(partitionName);
    }

    public void addPartitionMap(Partition partition) {
        partitionMap.put(partition.getName(), partition);
    }

    public boolean isSubsetContinuous(String subsetTitle) {
        // Treats the subset title as a data-dictionary key and requires the optype to equal
        // "continuous" exactly. A title that is not in the dictionary fails on the lookup.
        return getDataDictionary().get(subsetTitle).getOptype().equals("continuous");
    }

    public String[] getFrequencyDistribution(String field) {

        String[] result = null;
        // Returns null when the field has no statistics. Continuous statistics are used only when
        // they hold exactly two arrays and the first is of INT type. Otherwise the discrete
        // frequency array is used, converted element by element: {3, 7} becomes ["3", "7"].
        UnivariateStats stats = univarStatsMap.get(field);
        int[] frequencies = null;
        if (stats == null) {
            return result;
        }

        ContStats contStats = stats.getContStats();

        if (contStats != null) {

            List<Array> statsArray = contStats.getArrays();
            // Any other array count, or a first array that is not INT, leaves the result null.
            if (statsArray.size() == 2) {
                Array array = statsArray.get(0);

                if (array.getType() == Array.ArrayType.INT) {
                    result = array.toStringArray();
                }
            }

        } else {

            // Continuous statistics are null in this branch, so the discrete statistics are read
            // instead.
            frequencies = stats.getDiscrStats().getFrequencyArray();
            if (frequencies != null) {
                result = new String[frequencies.length];
                for (int index = 0; index < frequencies.length; index++) {
                    result[index] = String.valueOf(frequencies[index]);
                }
            }

        }
        return result;
    }

    public String[] getCentroidDistribution(String field) {

        String[] result = null;
        // Only continuous statistics carry centroids. It takes the second of exactly two arrays
        // when that array holds STRING or REAL values, and returns null in every other case.
        UnivariateStats stats = univarStatsMap.get(field);
        if (stats == null) {
            return result;
        }

        ContStats contStats = stats.getContStats();

        if (contStats == null) {
            return result;
        }

        List<Array> statsArray = contStats.getArrays();
        if (statsArray.size() == 2) {
            Array array = statsArray.get(1);

            if (array.getType() == Array.ArrayType.STRING || array.getType() == Array.ArrayType.REAL) {
                result = array.toStringArray();
            }
        }

        return result;
    }

    public String[] getFrequencyDistribution(String currentAttributeField, String subsetTitle) {
        // Looks up the subset by title, then the per-field statistics inside it, and returns null
        // if either is missing.
        Partition subset = partitionMap.get(subsetTitle);
        if (subset != null) {
            PartitionFieldStats fieldStats = subset.getPartitionFieldStatsMap().get(currentAttributeField);

            if (fieldStats != null) {
                return fieldStats.getFrequencies();
            }
        }

        return null;
    }

    public int getMostFrequencyIdx(String currentAttributeField, String subsetTitle) {

        // Returns the position of the largest value that parses as an int, or -1 when there are no
        // frequencies. Example: ["4", "9", "9"] gives 1, because only a strictly greater value
        // moves the index, so the first of equal maxima wins.
        String[] freq = getFrequencyDistribution(currentAttributeField, subsetTitle);
        int idx = -1;
        int max = -1;

        if (freq != null && freq.length > 0) {
            int i = 0;
            for (String value : freq) {
                try {
                    int valInt = Integer.parseInt(value);
                    // Strings that cannot be parsed are skipped, but the index still advances, so
                    // positions stay aligned with the array.
                    if (valInt > max) {
                        max = valInt;
                        idx = i;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ++i;
            }
        }
        return idx;
    }

    public String[] getCentroidDistribution(String currentAttributeField, String subsetTitle) {
        Partition subset = partitionMap.get(subsetTitle);
        if (subset != null) {
            PartitionFieldStats fieldStats = subset.getPartitionFieldStatsMap().get(currentAttributeField);
            if (fieldStats != null) {
                return fieldStats.getCentroids();
            }
        }

        return null;
    }

    public NumericInfo getSubsetNumericInfo(String field, String subsetTitle) {
        Partition subset = partitionMap.get(subsetTitle);
        if (subset != null) {
            PartitionFieldStats fieldStats = subset.getPartitionFieldStatsMap().get(field);
            if (fieldStats != null) {
                return fieldStats.getNumericInfo();
            }
        }

        return null;
    }

    /**
     * Looks up the link stored for that class key; a class with no stored link gives null.
     */
    public Hyperlink getCurrentLink(@SuppressWarnings("rawtypes") Class linkTypeID) {
        return mapForCurrentLinks.get(linkTypeID);
    }

    public void setCurrentLink(@SuppressWarnings("rawtypes") Class linkTypeID, Hyperlink link) {
        mapForCurrentLinks.put(linkTypeID, link);
    }

    /**
     * Forwarded to the clustering model; nothing happens when none is set.
     */
    public void reset(boolean onNewPool, List<Cluster> clusters) {
        if (clusteringModel != null) {
            clusteringModel.reset(onNewPool, clusters);
        }
    }

    public boolean isClusterCustomDefined() {
        return (clusteringModel != null && clusteringModel.isClusterCustomDefined());
    }

    public void setSelectedSubsets(List<String> selectedSubsets) {
        // Stored by reference; null is accepted, and clear() guards against it.
        this.selectedSubsets = selectedSubsets;
    }

    public List<String> getSelectedSubsets() {
        return selectedSubsets;
    }

    public List<String> getAllsets() {
        // Collects cluster names in the order the clustering model lists its clusters; the list is
        // empty when there is no clustering model.
        ArrayList<String> result = new ArrayList<>();
        if (clusteringModel != null) {
            for (Cluster cluster : clusteringModel.getClusters()) {
                result.add(cluster.getClusterName());
            }
        }
        return result;
    }

    public ClusterCellInfo getClusterCellInfo() {
        return clusterCellInfo;
    }

    public void setClusterCellInfo(ClusterCellInfo groupCellInfo) {
        this.clusterCellInfo = groupCellInfo;
    }

    public ClusterViewType getClusterCellsType() {
        return clusterCellsType;
    }

    public void setClusterCellsType(ClusterViewType type) {
        // A non-null type is also pushed to the current cell info, so the cell info and this
        // setting show the same view type.
        clusterCellsType = type;

        if (null != clusterCellsType) {
            if (null != clusterCellInfo) {
                clusterCellInfo.setMainViewType(clusterCellsType);
            }
        }
    }

    public ClusterViewType getClusterSortFeatureType() {
        return clusterSortFeatureType;
    }

    public void setClusterSortFeatureType(ClusterViewType sortType) {
        clusterSortFeatureType = sortType;
    }

    public ClusterViewType getClusterSortClusterType() {
        return clusterSortClusterType;
    }

    public void setClusterSortClusterType(ClusterViewType sortType) {
        clusterSortClusterType = sortType;
    }

    public boolean isClusterShowMembership() {
        return clusterShowMembership;
    }

    public void setClusterShowMembership(boolean show) {
        clusterShowMembership = show;
    }

    public boolean isClusterShowFeature() {
        return clusterShowFeature;
    }

    public int getClusterMaxCategories(){
        return clusterMaxCategories;
    }

    public void setClusterMaxCategories(int max) {
        // Clamped to at least 2: 0 or 1 become 2, while 30 stays 30.
        clusterMaxCategories = Math.max(max, 2);
    }

    public void setClusterShowFeature(boolean clusterShowFeature) {
        this.clusterShowFeature = clusterShowFeature;
    }

    public boolean isClusterShowEvaluationField() {
        return clusterShowEvaluationField;
    }

    public void setClusterShowEvaluationField(boolean clusterShowEvaluationField) {
        this.clusterShowEvaluationField = clusterShowEvaluationField;
    }

    public boolean isClusterShowDescription() {
        return clusterShowDescription;
    }

    public void setClusterShowDescription(boolean clusterShowDescription) {
        this.clusterShowDescription = clusterShowDescription;
    }

    public List<Feature> getClusterFeatureList() {
        return clusterFeatureList;
    }

    public void setClusterFeatureList(List<Feature> clusterFeatureList) {
        this.clusterFeatureList = clusterFeatureList;
    }

    public List<Feature> getClusterEvalFeatureList() {
        return clusterEvalFeatureList;
    }

    public List<Feature> getClusterDisplayedEvalFeatureList() {
        // Builds a new list of the displayed evaluation features; clusterEvalFeatureList must be
        // set.
        List<Feature> list = new ArrayList<>();
        for (Feature feature : clusterEvalFeatureList) {
            if (feature.isDisplayed()) {
                list.add(feature);
            }
        }
        return list;
    }

    public void setClusterEvalFeatureList(List<Feature> clusterEvalFeatureList) {
        this.clusterEvalFeatureList = clusterEvalFeatureList;
    }

    public List<Feature> getSelectedEvalFeatureList() {
        return selectedEvalFeatureList;
    }

    public void setSelectedEvalFeatureList(List<Feature> selectedEvalFeatureList) {
        this.selectedEvalFeatureList = selectedEvalFeatureList;
    }

    public int getTotalOfClusterDisplayedFeatures() {
        // Adds the displayed counts of each list only while its show flag is on. Example: 5
        // features with 3 displayed and 4 evaluation features with 2 displayed gives 5 with both
        // flags on, and 3 when evaluation fields are hidden.
        return (clusterShowFeature ? getNumberOfFeatures(clusterFeatureList, true) : 0) + (clusterShowEvaluationField ? getNumberOfFeatures(clusterEvalFeatureList, true) : 0);
    }

    public boolean isCheckScalability() {
        return checkScalability;
    }

    public void setCheckScalability(boolean checkScalability) {
        this.checkScalability = checkScalability;
    }

    /**
     * With onlyDisplayed false, every element is counted; the list must not be null.
     */
    private int getNumberOfFeatures(List<Feature> list, boolean onlyDisplayed) {
        int total = 0;
        for (Feature feature : list) {
            if (onlyDisplayed && !feature.isDisplayed()) {
                continue;
            }
            ++total;
        }
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public BayesianNodeInfo getBayesianNodeInfo() {
        return bayesianNodeInfo;
    }

    public void setBayesianNodeInfo(BayesianNodeInfo bayesianNodeInfo) {
        this.bayesianNodeInfo = bayesianNodeInfo;
    }

    public LinkSource getBayesianLinkSource() {
        return bayesianLinkSource;
    }

    public void setBayesianLinkSource(LinkSource bayesianLinkSource) {
        this.bayesianLinkSource = bayesianLinkSource;
    }

    public void setKnnDataModel(KnnModel knnModel) {
        this.knnModel = knnModel;
    }

    public KnnModel getKnnDataModel() {
        return knnModel;
    }

    public NparModel getNparModel() {
        // Created lazily, so later calls return the same instance; clear() nulls it so that the
        // next call makes a new one.
        if (null == this.nparModel) {
            nparModel = new NparModel();
        }
        return this.nparModel;
    }

    public FieldInfo getFieldInfo(String idx) {
        // A missing map is treated like a missing key: both give null.
        if (fieldInfoMap == null) {
            return null;
        }
        return fieldInfoMap.get(idx);
    }

    public void setFieldInfoMap(Map<String, FieldInfo> fieldInfo) {
        fieldInfoMap = fieldInfo;
    }

    /**
     * The live list is returned, so callers add and remove shapes directly on it; clear() empties
     * it in place.
     */
    private List<Shape> selectionShapes = new ArrayList<>();

    public List<Shape> getSelectionShapes() {
        return selectionShapes;
    }

    public boolean isIncludeNonRecommendedFields() {
        return includeNonRecommendedFields;
    }

    public void setIncludeNonRecommendedFields(boolean flag) {
        this.includeNonRecommendedFields = flag;
    }

    /**
     * Shared in the same way as selectionShapes: callers change the returned list directly.
     */
    private List<Shape> highLightShapes = new ArrayList<>();

    public List<Shape> getHighLightShapes() {
        return highLightShapes;
    }

    /**
     * Reads exactly what serialize wrote, in the same order. modelType, and the model objects each
     * block uses (knnModel, nparModel, clusteringModel, clusterEvalFeatureList), must be set
     * before this is called. Any failure, including a null model type in the switch, is wrapped in
     * StateSerializeException.
     */
    public void deserialize(ObjectInputStream ois) throws ModelViewerException {
        try {
            //currentLinks
            @SuppressWarnings("unchecked")
            Map<Class, Hyperlink> links = (Map<Class, Hyperlink>) ois.readObject();
            // Links read from the stream are merged into the existing map, so keys that are not in
            // the stream keep their current links.
            mapForCurrentLinks.putAll(links);

            switch (modelType) {
                case KNN:

                    // An empty id marks a state saved without a testing source; in that case no
                    // variable or value arrays follow in the stream.
                    String id = (String) ois.readObject();
                    if (id != null && id.length() > 0) {
                        String[] testingVairables = (String[]) ois.readObject();
                        ArrayList<String[]> testingValues = (ArrayList<String[]>) ois.readObject();

                        Source tesingSource = new ArraySource(testingVairables, testingValues, id);
                        // Goes through the setter, so the rebuilt source is wrapped with the
                        // current data dictionary and handed to the KNN model.
                        setAdditionalSource(tesingSource);
                    }

                    knnModel.deserializeState(ois);

                    break;
                case NPar:

                    String subsetTitle = (String) ois.readObject();
                    if (subsetTitle != null && subsetTitle.length() > 0) {
                        // serialize wrote the selected field's index, so the field is found by
                        // index search rather than by dictionary key; an index with no match
                        // leaves the selection unchanged.
                        DataField field = getDataField(subsetTitle, true);
                        if (field != null) {
                            nparModel.setSelectedField(field);
                        }
                    }
                    nparModel.deserialize(ois);
                    break;

                case Cluster:
                    ClusterCellInfo cellInfo = (ClusterCellInfo) ois.readObject();
                    // The cell info is restored before the view type, so that setClusterCellsType
                    // passes the restored type into the new cell info.
                    setClusterCellInfo(cellInfo);

                    ClusterViewType viewType = (ClusterViewType) ois.readObject();
                    setClusterCellsType(viewType);

                    ClusterViewType featureType = (ClusterViewType) ois.readObject();
                    setClusterSortFeatureType(featureType);

                    ClusterViewType clusterType = (ClusterViewType) ois.readObject();
                    setClusterSortClusterType(clusterType);

                    boolean scalable = ois.readBoolean();
                    setCheckScalability(scalable);

                    boolean showFeature = ois.readBoolean();
                    setClusterShowFeature(showFeature);

                    boolean showEvalFeature = ois.readBoolean();
                    setClusterShowEvaluationField(showEvalFeature);

                    boolean showDescription = ois.readBoolean();
                    setClusterShowDescription(showDescription);

                    boolean showMembership = ois.readBoolean();
                    setClusterShowMembership(showMembership);

                    int max = ois.readInt();
                    // Goes through the setter, so a stored value below 2 is read back as 2.
                    setClusterMaxCategories(max);

                    List<String> subsets = (List<String>) ois.readObject();
                    setSelectedSubsets(subsets);

                    ArrayList<String> evalFeatureNames = (ArrayList<String>) ois.readObject();

                    if (evalFeatureNames != null) {
                        ArrayList<Feature> selectedEvalFeatures = new ArrayList<>();

                        // Selected evaluation features were saved by name and are matched back to
                        // objects in the current evaluation feature list. Names with no match are
                        // dropped, and each name takes the first feature with that name.
                        for (String name : evalFeatureNames) {
                            for (Feature feature : getClusterEvalFeatureList()) {
                                if (feature.getFeatureName().equals(name)) {
                                    selectedEvalFeatures.add(feature);
                                    break;
                                }
                            }
                        }

                        setSelectedEvalFeatureList(selectedEvalFeatures);
                    }

                    // The layout flag is stored only inside the Cluster block, so for other model
                    // types it is neither saved nor restored.
                    boolean horizontal = ois.readBoolean();
                    setMainViewIsHorizontal(horizontal);

                    // The clustering model reads its own state last, matching the position where
                    // serialize wrote it.
                    clusteringModel.deserialize(ois);

                    break;
                case ADP:
                    boolean flag = ois.readBoolean();
                    setIncludeNonRecommendedFields(flag);
                    break;
                case BN:
                    BayesianNodeInfo info = (BayesianNodeInfo) ois.readObject();
                    setBayesianNodeInfo(info);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            throw new StateSerializeException(e);
        }
    }

    /**
     * Writes the current-link map, then the block for modelType. Every read in deserialize must
     * match these writes in order and type, so a field added here must be added at the same
     * position there.
     */
    public void serialize(ObjectOutputStream oos) throws ModelViewerException {
        try {

            oos.writeObject(mapForCurrentLinks);

            switch (modelType) {
                case KNN:

                    // Writes an id, then the variable names, then all rows as String arrays;
                    // without a source, only an empty id is written.
                    if (additionalSource != null) {
                        String id = additionalSource.getID();
                        if (id != null && id.length() != 0) {
                            oos.writeObject(id);
                        } else {
                            // A source without an id gets a non-empty placeholder, so that
                            // deserialize still goes on to read the arrays that follow.
                            oos.writeObject("testingSource");
                        }

                        String[] testingVairables = additionalSource.getVariables();
                        oos.writeObject(testingVairables);

                        ArrayList<String[]> testingValues = new ArrayList<>();

                        // Each row becomes a String array in the order of the variable names, and
                        // ArraySource rebuilds the source from these arrays on load.
                        Iterator<? extends Row> it = additionalSource.iterator(Arrays.asList(testingVairables));
                        while (it.hasNext()) {
                            Row row = it.next();
                            String[] values = new String[testingVairables.length];
                            for (int i = 0; i < testingVairables.length; i++) {
                                values[i] = row.getString(testingVairables[i]);
                            }

                            testingValues.add(values);
                        }

                        oos.writeObject(testingValues);
                    } else {
                        // The empty string tells deserialize that no testing source was saved.
                        oos.writeObject("");
                    }

                    knnModel.serializeState(oos);

                    break;
                case NPar:

                    if (nparModel.getSelectedField() != null) {
                        // The field's index is saved instead of its key, matching the index search
                        // used in deserialize.
                        oos.writeObject(nparModel.getSelectedField().getIndex());
                    } else {
                        oos.writeObject("");
                    }

                    nparModel.serialize(oos);
                    break;
                case Cluster:
                    ClusterCellInfo cellInfo = getClusterCellInfo();
                    oos.writeObject(cellInfo);

                    ClusterViewType viewType = getClusterCellsType();
                    oos.writeObject(viewType);

                    ClusterViewType featureType = getClusterSortFeatureType();
                    oos.writeObject(featureType);

                    ClusterViewType clusterType = getClusterSortClusterType();
                    oos.writeObject(clusterType);

                    boolean scalable = isCheckScalability();
                    oos.writeBoolean(scalable);

                    boolean showFeature = isClusterShowFeature();
                    oos.writeBoolean(showFeature);

                    boolean showEvalFeature = isClusterShowEvaluationField();
                    oos.writeBoolean(showEvalFeature);

                    boolean showDescription = isClusterShowDescription();
                    oos.writeBoolean(showDescription);

                    boolean showMembership = isClusterShowMembership();
                    oos.writeBoolean(showMembership);

                    int max = getClusterMaxCategories();
                    oos.writeInt(max);

                    List<String> subsets = getSelectedSubsets();
                    oos.writeObject(subsets);

                    // Features are saved by name and not as objects; an empty list is written when
                    // nothing is selected, so the reader always finds a list.
                    ArrayList<String> evalFeatureNames = new ArrayList<>();

                    if (getSelectedEvalFeatureList() != null) {
                        for (Feature feature : getSelectedEvalFeatureList()) {
                            evalFeatureNames.add(feature.getFeatureName());
                        }
                    }

                    oos.writeObject(evalFeatureNames);

                    boolean horizontal = isMainViewIsHorizontal();
                    oos.writeBoolean(horizontal);

                    // The clustering model writes its own state last, after all the view settings
                    // above.
                    clusteringModel.serialize(oos);

                    break;
                case ADP:
                    boolean flag = isIncludeNonRecommendedFields();
                    oos.writeBoolean(flag);
                    break;
                case BN:
                    BayesianNodeInfo info = getBayesianNodeInfo();
                    oos.writeObject(info);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            throw new StateSerializeException(e);
        }
    }
}
