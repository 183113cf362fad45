package com.qualara.vis.specification.data;

import com.qualara.vis.util.Copyright;

/**
 * The ReportSourceSpecification object should be used to represent
 * data from an output document.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class ReportSourceSpecification extends DataSpecification {

    private static final String URL = "url";
    private static final String DATASET_NAME = "datasetName";
    private static final String VERSION_LABEL = "versionLabel";

    /**
     * Creates an ReportSourceSpecification object with no arguments.
     */
    public ReportSourceSpecification() {
        super();
    }

    /**
     * Creates an ReportSourceSpecification object with the url,dataSetName,versionLabel
     * specified
     */
    public ReportSourceSpecification(String url, String dataSetName, String versionLabel) {
        super();
        setUrl(url);
        setDataSetName(dataSetName);
        setVersionLabel(versionLabel);
    }

    /**
     * Creates an ReportSourceSpecification object with the url,dataSetName
     * specified and no version label
     */
    public ReportSourceSpecification(String url, String dataSetName) {
        // Delegates with a null version label, which is stored through setVersionLabel like any
        // other value.
        this(url, dataSetName, null);
    }

    /**
     * Adds a ReportVariableSpecification child to this ReportSpecification object.
     * 
     * @param reportVariable the ReportVariable specification.
     */
    public void addReportPromptChild(ReportVariableSpecification reportVariable) {
        // Prompt variables are kept as ordinary children of this source rather than as an
        // attribute.
        add(reportVariable);
    }

    /**
     * Returns the prompt variable specifications of this ReportSpecification.
     * 
     * @return the array of ReportPromptChilds
     */
    public ReportVariableSpecification[] getReportPromptChild() {
        // Only children of type ReportVariableSpecification are returned; other children are
        // skipped.
        return getChildrenAsArray(ReportVariableSpecification.class);
    }

    /**
     * Sets the URL of this ReportSpecification.
     * 
     * @param url the URL of the output item.
     */
    public void setUrl(String url) {
        setAttribute(URL, url);
    }

    /**
     * Returns the URL of this ReportSpecification.
     * 
     * @return the URL of the output item.
     */
    public String getUrl() {
        return getAttributeAsString(URL);
    }

    /**
     * Sets the dataset name of this ReportSpecification.
     * 
     * @param dataSetName the data set name.
     */
    public void setDataSetName(String dataSetName) {
        setAttribute(DATASET_NAME, dataSetName);
    }

    /**
     * Returns the dataset name of this ReportSpecification.
     * 
     * @return the name of the dataset of the report output object.
     */
    public String getDataSetName() {
        return getAttributeAsString(DATASET_NAME);
    }

    /**
     * Sets the version label of this ReportSpecification.
     * 
     * @param versionLabel the label of the version of this report output object.
     */
    public void setVersionLabel(String versionLabel) {
        setAttribute(VERSION_LABEL, versionLabel);
    }

    /**
     * Returns the version label of this ReportSpecification.
     * 
     * @return the label of version.
     */
    public String getVersionLabel() {
        return getAttributeAsString(VERSION_LABEL);
    }
}
