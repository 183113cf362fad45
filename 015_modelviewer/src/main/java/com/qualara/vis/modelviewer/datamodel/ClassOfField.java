package com.qualara.vis.modelviewer.datamodel;

/**
 * <p> This class records the class of field within FieldDisplayInfo. </p>
 * <p> The attribute is stated below. </p>
 * <table><caption/>
 *     <tr><td>value</td><td>specifies the value of the class of field. The value can be original predictor, constructed feature, derived form date and time, transformed feature, target, transformed target, frequency weight or analysis weight. </td></tr>
 * </table>
 */
public class ClassOfField
{
    public enum ClassOfFieldAttribute
    {
        value;
    }
    /**
     * <p>This is an enumeration type to represent the actual value of the ClassOfField. </p>
     * <table><caption/>
     *      <tr><td>ORIGINAL_PREDICTOR</td><td></td></tr>
     *      <tr><td>CONSTRUCTED_FEATURE</td><td></td></tr>
     *      <tr><td>DERIVED_FORM_DATE_AND_TIME</td><td></td></tr>
     *      <tr><td>TRANSFORMED_FEATURE</td><td></td></tr>
     *      <tr><td>TARGET</td><td></td></tr>
     *      <tr><td>TRANSFORMED_TARGET</td><td></td></tr>
     *      <tr><td>FREQUENCY_WEIGHT</td><td></td></tr>
     *      <tr><td>ANALYSIS_WEIGHT</td><td></td></tr>
     * </table>
     */
    public enum ClassOfFieldValues
    {
        /**
         * ORIGINAL_PREDICTOR.
         */
        ORIGINAL_PREDICTOR,
        /**
         * CONSTRUCTED_FEATURE.
         */
        CONSTRUCTED_FEATURE,
        /**
         * DERIVED_FORM_DATE_AND_TIME.
         */
        DERIVED_FORM_DATE_AND_TIME,

        /**
         * TRANSFORMED_FEATURE.
         */
        TRANSFORMED_FEATURE,

        /**
         * TARGET.
         */
        TARGET,

        /**
         * TRANSFORMED_TARGET.
         */
        TRANSFORMED_TARGET,

        /**
         * FREQUENCY_WEIGHT.
         */
        FREQUENCY_WEIGHT,

        /**
         * ANALYSIS_WEIGHT.
         */
        ANALYSIS_WEIGHT;
    }
    /**
     * The value of the class of field.
     */
    private final ClassOfFieldValues value;

    /**
     * <p> Creates an element of ClassOfField with given name as its value attribute. </p>
     * @param className Name of the ClassOfField.
     */
    public ClassOfField(String className)
    {
        // Matching is exact, lower-case and spaced; any other text, including null, throws
        // IllegalArgumentException.
        if("analysis weight".equals(className))
        {
            this.value = ClassOfFieldValues.ANALYSIS_WEIGHT;
        }
        else if("constructed feature".equals(className))
        {
            this.value = ClassOfFieldValues.CONSTRUCTED_FEATURE;
        }
        else if("derived form date and time".equals(className))
        {
            this.value = ClassOfFieldValues.DERIVED_FORM_DATE_AND_TIME;
        }
        else if("frequency weight".equals(className))
        {
            this.value = ClassOfFieldValues.FREQUENCY_WEIGHT;
        }
        else if("original predictor".equals(className))
        {
            this.value = ClassOfFieldValues.ORIGINAL_PREDICTOR;
        }
        else if("target".equals(className))
        {
            this.value = ClassOfFieldValues.TARGET;
        }
        else if("transformed feature".equals(className))
        {
            this.value = ClassOfFieldValues.TRANSFORMED_FEATURE;
        }
        else if("transformed target".equals(className))
        {
            this.value = ClassOfFieldValues.TRANSFORMED_TARGET;
        }
        else
        {
            throw new IllegalArgumentException("Invalid value of ClassOfField: "+className);
        }
    }
    /**.
     * @return the value
     */
    public ClassOfFieldValues getValue()
    {
        return value;
    }
}
