/*
 * Holds the name of a conditional table together with an array of data case numbers. The array
 * reference is stored and returned as given.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.io.Serializable;

public class BayesianNodeInfo implements Serializable
{
    private static final long serialVersionUID = 8234565633885827234L;
    private String cptName;
    private final int[] dataCases;

    public BayesianNodeInfo(String cptName, int[] dataCases)
    {
        this.cptName = cptName;
        this.dataCases = dataCases;
    }

    public String getCptName()
    {
        return cptName;
    }

    public int[] getDataCases()
    {
        return dataCases;
    }
}
