/*
 * Describes a pattern-link statistic whose settings live in the inherited attribute store under
 * two keys, an item variable and a minimum length, read and written through typed accessors.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class PatternLinkStatisticSpecification extends StatisticSpecification{
    private static final String ITEM = "item";
    private static final String MINLENGTH = "minLength";

    public PatternLinkStatisticSpecification(){
        // Only the item key goes into the singleton set given to the superclass; the
        // minimum-length key is not included.
        super(Collections.singleton(ITEM));
    }

    public VariableSpecification getItemVariable(){
        // The cast assumes the item attribute holds a VariableSpecification and throws
        // ClassCastException otherwise.
        return (VariableSpecification)this.getAttributeAsSpecification(ITEM);
    }

    public Integer getMinLength(){
        return getAttributeAsInt(MINLENGTH);
    }

    public void setItemVariable(VariableSpecification specification){
        setAttribute(ITEM, specification);
    }

    public void setMinLength(Integer minLength){
        setAttribute(MINLENGTH, minLength);
    }

    @Override
    public VariableSpecification[] getStatisticVariables(){
        // The array always has exactly one entry: whatever the item attribute currently holds.
        return new VariableSpecification[]{getItemVariable()};
    }


}
