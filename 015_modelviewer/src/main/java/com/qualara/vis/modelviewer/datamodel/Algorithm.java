/*
 * Represents one statistical test result: name, decision, sample classification and type are set
 * from strings, alongside tables keyed by name. The other methods read the "Condition" structured
 * table for its condition key and numbered "%0", "%1" parameters, and the "StatisticsResult" table
 * for the total count and significance. The "O", "R" or "I" marker in the condition key decides
 * how parameters are read as fields and which widget type each gets.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Algorithm is a learn method used in statistics such as Binomial, Chi-Square, Kolmogorov-Smirnov, Runs,
 * Wilcoxon Signed Ranks, and Mann-Whitney U etc.
 */
public class Algorithm {

    private AlgorithmName name;
    private AlgorithmDecision decision;
    private AlgorithmClassfication classification;
    private AlgorithmType type;

    /**
     * Keyed by table name; the methods here look up "StatisticsResult" and "Condition" in the
     * structured map.
     */
    private Map<String, SimpleTable> simpleTables;
    private Map<String, StructuredTable> structuredTables;

    /**
     * Classifies by the first letter of the constant name, so IMoses gives Independent_Samples.
     * Every AlgorithmName starts with O, R or I, so a non-null name never yields null.
     */
    public static AlgorithmClassfication getClassificationByName(AlgorithmName name) {
        AlgorithmClassfication classification = null;
        if (name.name().startsWith("O")) {
            classification = AlgorithmClassfication.One_Sample;
        } else if (name.name().startsWith("R")) {
            classification = AlgorithmClassfication.Related_Samples;
        } else if (name.name().startsWith("I")) {
            classification = AlgorithmClassfication.Independent_Samples;
        }
        return classification;
    }

    public AlgorithmName getName() {
        return name;
    }

    /**
     * Requires an exact, case-sensitive constant name; null or unknown text throws
     * IllegalArgumentException and leaves the field unchanged. setDecision, setClassification and
     * setType follow the same rule.
     */
    public void setName(String nameStr) {
        boolean match = false;
        for(AlgorithmName enumName : AlgorithmName.values()){
            if(enumName.name().equals(nameStr)){
                name = enumName;
                match = true;
                break;
            }
        }
        if(! match){
            throw new IllegalArgumentException("Invalid AlgorithmName: " + nameStr);
        }
    }

    public AlgorithmDecision getDecision() {
        return decision;
    }

    public void setDecision(String decisionStr) {
        boolean match = false;
        for(AlgorithmDecision enumDecision : AlgorithmDecision.values()){
            if(enumDecision.name().equals(decisionStr)){
                decision = enumDecision;
                match = true;
                break;
            }
        }
        if(! match){
            throw new IllegalArgumentException("Invalid AlgorithmDecision: " + decisionStr);
        }
    }

    public AlgorithmClassfication getClassification() {
        return classification;
    }

    /**
     * Classification is stored apart from the name; getClassificationByName can derive it, but
     * setName does not call it.
     */
    public void setClassification(String classfyStr) {
        boolean match = false;
        for(AlgorithmClassfication enumClassfication : AlgorithmClassfication.values()){
            if(enumClassfication.name().equals(classfyStr)){
                classification = enumClassfication;
                match = true;
                break;
            }
        }
        if(! match){
            throw new IllegalArgumentException("Invalid AlgorithmClassfication: " + classfyStr);
        }
    }

    public AlgorithmType getType() {
        return type;
    }

    public void setType(String typeStr) {
        boolean match = false;
        for(AlgorithmType enumType : AlgorithmType.values()){
            if(enumType.name().equals(typeStr)){
                type = enumType;
                match = true;
                break;
            }
        }
        if(! match){
            throw new IllegalArgumentException("Invalid AlgorithmType: " + typeStr);
        }
    }

    public Map<String, SimpleTable> getSimpleTables() {
        return simpleTables;
    }

    public void setSimpleTables(Map<String, SimpleTable> simpleTables) {
        this.simpleTables = simpleTables;
    }

    public Map<String, StructuredTable> getStructuredTables() {
        return structuredTables;
    }

    public void setStructuredTables(Map<String, StructuredTable> structuredTables) {
        this.structuredTables = structuredTables;
    }

    /**
     * Reads the TotalN attribute of the StatisticsResult table as text.
     */
    public String getTotalN(){
        return this.structuredTables.get("StatisticsResult").getAttributeValueByName("TotalN");
    }

    /**
     * Get a Significance of this algorithm
     *
     * @return Returns the Significance of a result, or null if no Significance found.
     */
    public Significance getSig() {
        // Builds a new Significance from the name and the StatisticsResult table on every call; a
        // missing table gives null.
        StructuredTable st_Result = this.getStructuredTables().get("StatisticsResult");
        if (null == st_Result) {
            return null;
        }
        return new Significance(this.name, st_Result);
    }

    /**
     * One-sample keys give "%0" and independent keys give "%0" and "%1". Related keys give "%0"
     * and "%1" when the Condition table has more than two children, otherwise "%0" split on
     * semicolons, so "3;5;7" yields three entries. A key with no marker gives an empty list.
     */
    public List<String> getFieldParameterValueList() {
        List<String> fields = new ArrayList();
        StructuredTable st_conditionShows = this.getStructuredTables().get("Condition");
        String key = st_conditionShows.getAttributeValueByName("ConditionKey");
        // A marker counts as a prefix like "O_" or an infix like "_O_"; one-sample is tested
        // first, then related, then independent.
        if(key.startsWith("O_") || key.contains("_O_")){
            fields.add(st_conditionShows.getAttributeValueByName("%0"));
        }else if(key.startsWith("R_") || key.contains("_R_")){
            if(st_conditionShows.getChildList().size() > 2){
                fields.add(st_conditionShows.getAttributeValueByName("%0"));
                fields.add(st_conditionShows.getAttributeValueByName("%1"));
            }else{
                String featureList = st_conditionShows.getAttributeValueByName("%0");
                String[] splits = featureList.split(";");
                fields.addAll(Arrays.asList(splits));
            }
        }else if(key.startsWith("I_") || key.contains("_I_")){
            fields.add(st_conditionShows.getAttributeValueByName("%0"));
            fields.add(st_conditionShows.getAttributeValueByName("%1"));
        }
        return fields;
    }

    /**
     * Collects "%0" up to "%n-1" in index order, where n is the Condition table's child count.
     */
    public List<String> getAllParameterValueList() {
        List<String> all = new ArrayList();
        StructuredTable st_conditionShows = this.getStructuredTables().get("Condition");
        String attw ="%";
        for(int i=0; i<st_conditionShows.getChildList().size(); i++){
            all.add(st_conditionShows.getAttributeValueByName(attw+i));
        }
        return all;
    }

    /**
     *
     * @param index the index of the condition parameter, starting from 0; used to decide the UI Widget type for the parameters.
     * @param algorithmType we have two types of algorithm to consider, they are hypothesis_test and confidence_interval
     * @return the ParameterType for the Condition of this algorithm test.
     */
    public ConditionParameterType getParameterType(AlgorithmType algorithmType, int index) {
        // Any combination not matched below falls through to Constant.
        StructuredTable st_conditionShows = this.getStructuredTables().get("Condition");
        String key = st_conditionShows.getAttributeValueByName("ConditionKey");
        if(AlgorithmType.hypothesis_test == algorithmType){
            if(key.startsWith("O_") || key.contains("_O_")){
                // For one-sample hypothesis tests, index 0 is the test field. Indexes 1 and 2 are
                // category lists for the listed Binomial and Runs keys, or constants that may be
                // dates for the listed cut-point, distribution and Wilcoxon keys. For example,
                // ACutPointIsSpecified_O_Binomial_4 gives ConstantMaybeDate at index 1 but plain
                // Constant at index 2.
                if(index == 0){
                    //Test Field list
                    return ConditionParameterType.Field;
                }else if(index == 1 || index == 2){
                    if(key.equals(ConditionKey.ABinaryTestVariableIsSpecified_O_Binomial_5.name()) ||
                            key.equals(ConditionKey.CategoryListsAreSpecified_O_Binomial_5.name()) ||
                            key.equals(ConditionKey.ABinaryTestVariableIsSpecified_O_Runs_3.name()) ||
                            key.equals(ConditionKey.CategoryListsAreSpecified_O_Runs_3.name())){
                        return ConditionParameterType.CategoryList;
                    }else if((key.equals(ConditionKey.ACutPointIsSpecified_O_Binomial_4.name()) && index==1) ||
                            (key.equals(ConditionKey.ExponentialDistribution_O_KolmogorovSmirnov_2.name()) && index==1) ||
                            (key.equals(ConditionKey.UniformDistribution_O_KolmogorovSmirnov_3.name()) && (index==1 || index==2)) ||
                            (key.equals(ConditionKey.PoissonDistribution_O_KolmogorovSmirnov_2.name()) && index==1) ||
                            (key.equals(ConditionKey.NormalDistribution_O_KolmogorovSmirnov_3.name()) && (index==1 || index==2)) ||
                            (key.equals(ConditionKey.ACutPointIsSpecified_O_Runs_2.name()) && index==1) ||
                            (key.equals(ConditionKey.O_WilcoxonSignedRanks_2.name()) && index==1)){
                        return ConditionParameterType.ConstantMaybeDate;
                    }else if(index >=1 && index <=4){
                        return ConditionParameterType.Constant;
                    }
                }
            }else if(key.startsWith("R_") || key.contains("_R_")){
                // More than two Condition children means two separate fields at indexes 0 and 1;
                // otherwise index 0 is one multi-select field list, matching how
                // getFieldParameterValueList reads them.
                if(st_conditionShows.getChildList().size() > 2){
                    if(index == 0|| index == 1){
                        return ConditionParameterType.Field;
                    }
                }else{
                    if(index == 0){
                        return ConditionParameterType.FieldList;
                    }
                }
            }else if(key.startsWith("I_") || key.contains("_I_")){
                // Independent keys use fields at indexes 0 and 1; later indexes fall through to
                // Constant.
                if(index == 0|| index == 1){
                    return ConditionParameterType.Field;
                }

            }
        }else if(AlgorithmType.confidence_interval == algorithmType){
            // Starts from Field, so index 0 and any key not named below stay Field:
            // R_HodgesLehman_2 at index 1 is Field, ACutPointIsSpecified_O_Binomial_2 at index 1
            // is Constant.
            ConditionParameterType type =ConditionParameterType.Field;
            if(index != 0){
                if(key.equals(ConditionKey.CategoryListsAreSpecified_O_Binomial_2.name()) ||
                    key.equals(ConditionKey.ABinaryTestVariableIsSpecified_O_Binomial_2.name())){
                    type = ConditionParameterType.CategoryList;
                }else if(key.equals(ConditionKey.ACutPointIsSpecified_O_Binomial_2.name())){
                    type = ConditionParameterType.Constant;
                }
            }
            return type;
        }
        // Reached for unmatched hypothesis-test cases, such as an independent key at index 2, and
        // when algorithmType is null.
        return ConditionParameterType.Constant;
    }

    /**
     * Joins field names for display: " * " for McNemar, marginal homogeneity and every independent
     * test, " - " for Wilcoxon and sign, " , " for other related tests. One-sample or unset
     * classification gives null, since the stored classification is checked, not the name.
     */
    public String getFieldDispalySeparator(){
        String separator =null;
        if(AlgorithmClassfication.Related_Samples == this.classification){
            if(AlgorithmName.RMcNemar == this.name ||
                    AlgorithmName.RMarginalHomogeneity == this.name){
                separator = new String(" * ");
            }else if(AlgorithmName.RWilcoxonSignedRanks == this.name ||
                    AlgorithmName.RSign == this.name){
                separator = new String(" - ");
            }else{
                separator = new String(" , ");
            }
        }else if(AlgorithmClassfication.Independent_Samples == this.classification){
            separator = new String(" * ");
        }
        return separator;
    }

    /**
     * Returns the stored text of the ConditionKey attribute, not a ConditionKey constant.
     */
    public String getConditionKey(){
        StructuredTable st_conditionShows = this.getStructuredTables().get("Condition");
        return st_conditionShows.getAttributeValueByName("ConditionKey");
    }

    /**
     * A null index counts as contained; otherwise its decimal text must equal one field value
     * exactly, so 4 matches "4" but not "04".
     */
    public boolean containField(Integer index){
        if(null == index){
            return true;
        }
        List<String> fields = this.getFieldParameterValueList();
        if(null != fields && fields.size()>0){
            for(String str : fields){
                if(str.equals(index.toString())){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    public enum AlgorithmAttribute{
        name,
        type,
        decision,
        classfication
    }

    /**
     * The first letter of each name drives getClassificationByName, and getFieldDispalySeparator
     * compares against specific R constants.
     */
    public enum AlgorithmName{
        OBinomial,
        OChiSquare,
        OKolmogorovSmirnov,
        ORuns,
        OWilcoxonSignedRanks,
        OEstimateConfidenceInterval,
        RMcNemar,
        RSign,
        RWilcoxonSignedRanks,
        RMarginalHomogeneity,
        RCochransQ,
        RFriedmansTwoWayByRanks,
        RKendallsCoefficient,
        RHodgesLehmannEstimatePairs,
        IMannWhitneyU,
        IKolmogorovSmirnov,
        IWaldWolfowitzRuns,
        IMoses,
        IKruskalWallis,
        IMedian,
        IJonckheereTerpstra,
        IHodgesLehmannEstimateGroups
    }

    public enum AlgorithmType{
        hypothesis_test,
        confidence_interval
    }

    public enum AlgorithmClassfication{
        One_Sample,
        Independent_Samples,
        Related_Samples
    }

    public enum AlgorithmDecision{
        reject,
        retain,
        unknown
    }

    /**
     * Values are used to identify widget types used to show conditions(test/confidence-intervel
     * estimation including the values selected by user when creating these test.
     * Note: Please also see ConditionKey to check number of condition parameters, parameter type.
     */
    public enum ConditionParameterType{
        Field, //a drop-down menu allows users to choose one field
        Constant, //a text field allows users to input any number of constant
        FieldList, //a check box list allows user to choose one more fields
        CategoryList,//an editable textfield and ellipse button allows users to choose one more category
        ConstantMaybeDate //a constant field: if the test field is data field, a date picker is added.
    }

    /**
     * Values are used to identify algorithm when show conditions for the test.
     */
    public enum ConditionKey{
        // One-Sample
        ABinaryTestVariableIsSpecified_O_Binomial_5,
        CategoryListsAreSpecified_O_Binomial_5,
        ACutPointIsSpecified_O_Binomial_4,
        DefaultEqualProbabilities_O_ChiSquare_1,
        UserSpecifiesProbabilities_O_ChiSquare_1,
        UniformDistribution_O_KolmogorovSmirnov_3,
        NormalDistribution_O_KolmogorovSmirnov_3,
        PoissonDistribution_O_KolmogorovSmirnov_2,
        ExponentialDistribution_O_KolmogorovSmirnov_2,
        ABinaryTestVariableIsSpecified_O_Runs_3,
        CategoryListsAreSpecified_O_Runs_3,
        ACutPointIsSpecified_O_Runs_2,
        O_WilcoxonSignedRanks_2,
        // Related Samples
        CategoryListsAreSpecified_R_McNemar_2,
        AllDistinctValuesUsed_R_McNemar_2,
        R_Sign_2,
        R_WilcoxonSignedRanks_2,
        AllDistinctValuesUsed_R_MarginalHomogeneity_2,
        DefaultAllDistinctValuesUsed_R_CochransQ_1,
        CategoryListsAreSpecified_R_CochransQ_1,
        R_FriedmansTwoWayByRanks_1,
        R_KendallsCoefficient_1,
        // Independent Samples
        DefaultAllDistinctValuesUsed_I_MannWhitneyU_2,
        CategoryListsAreSpecified_I_MannWhitneyU_2,
        DefaultAllDistinctValuesUsed_I_KolmogorovSmirnov_2,
        CategoryListsAreSpecified_I_KolmogorovSmirnov_2,
        DefaultAllDistinctValuesUsed_I_WaldWolfowitzRuns_2,
        CategoryListsAreSpecified_I_WaldWolfowitzRuns_2,
        DefaultAllDistinctValuesUsed_I_KruskalWallis_2,
        CategoryListsAreSpecified_I_KruskalWallis_2,
        DefaultAllDistinctValuesUsed_I_JonckheereTerpstra_2,
        CategoryListsAreSpecified_I_JonckheereTerpstra_2,
        DefaultAllDistinctValuesUsed_I_Moses_2,
        CategoryListsAreSpecified_I_Moses_2,
        DefaultAllDistinctValuesUsed_I_Median_2,
        CategoryListsAreSpecified_I_Median_2,
        // One-Sample, Confidence Interval
        ABinaryTestVariableIsSpecified_O_Binomial_2,
        CategoryListsAreSpecified_O_Binomial_2,
        ACutPointIsSpecified_O_Binomial_2,
        // Related Samples
        R_HodgesLehman_2,
        // Independent Samples
        CategoryListsAreSpecified_I_HodgesLehman_2,
        AllDistinctValuesUsed_I_HodgesLehman_2

    }
}
