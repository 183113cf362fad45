package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Copyright;

/**
 * The ReportValueSpecification object should be used to specify
 * the report prompt values.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class ReportValueSpecification extends AbstractSpecification{    
    private static final String VALUE = "value";
    
    /**
     * Creates a ReportValueSpecification object with no arguments
     */
    public ReportValueSpecification() {
        super();
    }
    
    /**
     * Creates a ReportValueSpecification object with the value specified
     *
     * @param value the prompt value of the report output object.
     */
    public ReportValueSpecification( String value ) {
        super();
        // The value is kept as a string attribute whatever kind of prompt it answers.
        setValue(value);
    }
    
    /**
     * Sets the prompt value of the report value specification.
     *
     * @param value the value of this ReportValueSpecification
     */
    public void setValue(String value) {
        setAttribute(VALUE, value);
    }
    
    /**
     * Returns the prompt value of the report value specification.
     *
     * @return the prompt value of the report value specification
     */
    public String getValue() {
        return getAttributeAsString(VALUE);
    }
}
