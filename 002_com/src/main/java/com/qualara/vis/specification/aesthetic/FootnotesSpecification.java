/*
 * Builds an aesthetic specification named "footnotes" that can be bound to a variable. It keeps
 * superscript and index settings as attributes and footnote mappings as child nodes. Mappings
 * added with addAestheticMapping come back from getAestheticMappings, which collects the matching
 * children.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

@Copyright(
		"\r\n\r\n" +
		"Licensed Materials - Property of Example Corp\r\n\r\n" +
		"Example Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public class FootnotesSpecification extends AestheticSpecification{
    
    private final static String SUPERSCRIPT = "superscript";
    private final static String INDEX = "index";

    /**
     * Passes null for the three remaining superclass arguments, so only the "footnotes" name is
     * set here.
     */
    public FootnotesSpecification() {
        super("footnotes", null, null,null);
    }
    
    /**
     * Chains to the no-argument constructor first, so the name is in place before the variable is
     * attached.
     */
    public FootnotesSpecification(VariableSpecification varSpec){
        this();
        setVariable(varSpec);
    }
    
    public void setSuperscript(Boolean value){
        setAttribute(SUPERSCRIPT, value);
    }
    
    /**
     * Reads the SUPERSCRIPT key that setSuperscript writes; the method is called by this spelling.
     */
    public Boolean getSuperscipt(){
        return getAttributeAsBoolean(SUPERSCRIPT);
    }
    
    public void setIndex(Integer value){
        setAttribute(INDEX, value);
    }
    
    public Integer getIndex(){
        return getAttributeAsInt(INDEX);
    }
    
    public void addAestheticMapping(FootnoteMappingSpecification mappingSpec){
        add(mappingSpec);
    }
    
    /**
     * Copies the matching children into a new array sized to the list, so callers get an array
     * rather than the list.
     */
    public FootnoteMappingSpecification[] getAestheticMappings(){
        List<FootnoteMappingSpecification> list = getMatchingChildrenOfType(FootnoteMappingSpecification.class);
        return list.toArray(new FootnoteMappingSpecification[list.size()]);
    }
}
