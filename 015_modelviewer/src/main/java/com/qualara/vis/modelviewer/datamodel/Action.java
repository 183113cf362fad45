/*
 * Holds one data-preparation action built from string attributes: a required reason key chosen in
 * the constructor, plus an optional step key, field count and up to three parameters set
 * afterwards. The String setters parse their input and skip null. setParameter depends on the
 * reason key, which decides whether the value is reformatted as a percentage.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.text.NumberFormat;

/**
 * A model action on the field or features in a data mining model, such as
 * Recode, Merge Categories, Remove Features, and Repalce Missing Values.
 */
public class Action{

    private StepSummary.StepKey stepKey;
    private ReasonKey reasonKey;
    private int numOfFields;
    private String parameter;
    private String parameter2;
    private String parameter3;

    /**
     * Matches the text exactly and case-sensitively against ReasonKey constant names; unknown or
     * null text throws IllegalArgumentException, so every instance has a reason key.
     */
    public Action(String reasonKeyStr){
        for(ReasonKey reasonKey : ReasonKey.values()){
            if(reasonKey.toString().equals(reasonKeyStr)){
                this.reasonKey = reasonKey;
                break;
            }
        }
        if(null == this.reasonKey){
            throw new IllegalArgumentException("Invalid reasonKey: "+reasonKeyStr);
        }
    }

    public StepSummary.StepKey getStepKey() {
        return stepKey;
    }

    public void setStepKey(StepSummary.StepKey stepKey) {
        this.stepKey = stepKey;
    }

    /**
     * A null string leaves the step key as it was; otherwise the text must equal a StepKey's
     * toString value.
     */
    public void setStepKey(String stepKeyStr){
        if(null == stepKeyStr){
            return;
        }
        for(StepSummary.StepKey stepKey : StepSummary.StepKey.values()){
            if(stepKey.toString().equals(stepKeyStr)){
                this.stepKey = stepKey;
                break;
            }
        }
        if(null == this.stepKey){
            throw new IllegalArgumentException("Invalid stepKey: "+stepKeyStr);
        }
    }

    public ReasonKey getReasonKey() {
        return reasonKey;
    }

    public int getNumOfFields() {
        return numOfFields;
    }

    public void setNumOfFields(int numOfFields) {
        this.numOfFields = numOfFields;
    }

    /**
     * Null is ignored; any other text must be a plain decimal integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    public void setNumOfFields(String numOfFieldsStr) {
        if(null != numOfFieldsStr){
            this.numOfFields = Integer.parseInt(numOfFieldsStr);
        }
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        if(null == parameter){
            return;
        }

        // Only these two screening reasons convert a fractional threshold to a percentage; every
        // other reason stores the text as given.
        if (reasonKey == ReasonKey.ScreenFeatureWithTooManyMissing ||
            reasonKey == ReasonKey.ScreenFeatureWithTooManyCasesInSingleCat) { // value to be translated
            this.parameter = translateFractionToPercentageIfPossible(parameter);
        } else {
            this.parameter = parameter;
        }
    }

    public String getParameter2() {
        return parameter2;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }

    /**
     * Values with magnitude below 1 are multiplied by 100 and formatted with the default locale's
     * number format, which rounds to three decimals and may use a comma: "0.25" becomes "25",
     * "0.123456" becomes "12.346". Values of 1 or more, NaN and non-numeric text come back
     * unchanged.
     */
    private String translateFractionToPercentageIfPossible(String value) {
        String percentage;
        try {
            double d = Double.parseDouble(value);
            if (Math.abs(d) < 1) {
                NumberFormat f = NumberFormat.getNumberInstance();
                percentage = f.format(d*100);
            } else {
                percentage = value;
            }
        } catch (NumberFormatException ex) {
            percentage = value;
        }
        return percentage;
    }

    public enum ActionAttribute{
        stepKey,
        reasonKey,
        numOfFields,
        parameter,
        parameter2,
        parameter3
    }

    /**
     * The constructor matches input text to these names, so renaming a constant changes which
     * strings are accepted.
     */
    public enum ReasonKey{
        //screen
        TrimTrailingBlanks,
        DeriveYears,
        DeriveMonths,
        DeriveDays,
        DeriveYear,
        DeriveMonth,
        DeriveDay,
        DeriveHours,
        DeriveMinutes,
        DeriveSeconds,
        DeriveHour,
        DeriveMinute,
        DeriveSecond,
        ScreenFeatureWithTooManyMissing,
        ScreenFeatureWithConstantValue,
        ScreenFeatureWithTooManyCasesInSingleCat,
        ScreenFeatureWithTooManyCat,

        //Recast
        Recast2Range,
        Recast2Orderedset,

        //Outlier Treatment
        OutlierTrim2ExtremeValue,
        OutlierSet2MissingValue,
        ExcludeConstantAfterOutlier,

        //MissingValuesHandling
        ReplaceMissingNominalTarget,
        ReplaceMissingOrdinalTarget,
        ReplaceMissingScaleTarget,
        ReplaceMissingNominalFeature,
        ReplaceMissingOrdinalFeature,
        ReplaceMissingScaleFeature,

        //Optimal Category Reduction

        TargetReorderCategories,
        TargetRescale,
        ReorderCategories,
        Merge4HandleSpareCategories,
        ExcludeLowAssociationCate,
        Merge4MaximizeAssociation,
        ExcludeConstantAfterMerge,

        //Continuousfeatures
        TransformZscore,
        TransformMinMax,
        BinValues,
        ExcludeLowAssociationCont,

        //AutoData Prep
        Construct,
        ExcludeCoverdFeature,
        ExcludeConstantAfterBinning
    }
}
