package com.qualara.vis.modelviewer.datamodel;

/**
 * This enumeration represents the various source causes updating data model.
 *
 */
public enum DataModelChangeType
{
    /**user reset selected fields changed from dialog**/
    RESET,
    /**focal case  list changed.**/
    FOCALCASELIST,
    /**k changed**/
    K,
    /**Features changed(removed,resorted, added).**/
    FEATURES,
    /**Additional Source received: model data, DataFieldInfo and ModelFieldInfo**/
    ADDITIONALSOURCE,
    /**Invoke SPSS Generic API: getProcessingSummary**/
    GETPROCESSINGSUMMARY,
    /**Invoke SPSS Generic API: getStepSummary**/
    GETSTEPSUMMARY,
    /**User click one field on FieldMainView.**/
    CLICK_FIELD_ON_FIELDMAINVIEW,
    /**Change the version to put in FieldMainView of Risk Decile Chart**/
    CLICK_VERSIONTOUSE_ON_FIELDMAINVIEW,
    /**User click, intersect or union Fields on FieldMainView.**/
    FILTER_FIELD_ON_FIELDMAINVIEW,
    /**clusters arrived**/
    CLUSTERS,
    /**User changed cluster main view for all*/
    CLUSTER_MAINVIEW_TYPE,
    /**
     * Orientation has been changed
     */
    TRANSPOSE_ORIENTATION,
    
    /**
     * Has no description, unlike the other constants.
     */
    NPAR_CLICK_ON_HYPOTHESISSUMMARYVIEW,
    
    /**
     * New nonparametric test fields arrive.
     */
    NPAR_CHANGE_SELECTED,
    
    /**
     * User click on ShowLabel
     */
    NPAR_SHOWLABEL,
    
    NPAR_CHANGE_FIELDINFO,
    
    /**
     * This is the last constant. Reordering the constants changes their ordinal values.
     */
    NPAR_FIELDFILTER_CHANGE
    
}
