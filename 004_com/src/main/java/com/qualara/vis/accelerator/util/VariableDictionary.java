/*
 * Keeps VariableProperties keyed by variable name, in the order names were first added. It can be
 * filled from a Source's parallel metadata arrays or one entry at a time through addVariable.
 * Adding a name that is already present replaces its properties, but the name keeps its original
 * position. Callers get a copied list of names, or, within the package, a read-only live view of
 * the map that VariableDictionarys reads.
 */
package com.qualara.vis.accelerator.util;

import com.qualara.vis.Source;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dictionary of variable names and their properties, kept in insertion order.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class VariableDictionary {

    /**
     * LinkedHashMap iteration follows first insertion; putting an existing key again does not move
     * it.
     */
    private final Map<String, VariableProperties> variables = new LinkedHashMap<String, VariableProperties>();
    

    /**
     * Constructs an empty instance to be used with {@link #addVariable(VariableProperties)}.
     */
    public VariableDictionary() {}
    
    
    /**
     * A convenience constructor that populates a dictionary based on the data model
     * source metadata.
     * @param source not null
     */
    public VariableDictionary(Source source) {
        this();
        // Checked before loadSource, so a null source fails here with a named message rather than
        // on the first getter call.
        if (source == null)
            throw new NullPointerException("\"source\" is null");
        loadSource(source);
    }
    

    public int size() {
        return variables.size();
    }
    
    
    public VariableProperties getVariableProperties(String name) {
        return variables.get(name);
    }
    
    
    /**
     * A fresh list each call, so callers may change it without affecting the dictionary.
     */
    public List<String> getVariableNames() {
        return new ArrayList<String>(variables.keySet());
    }
    
    
    /**
     * Read-only but live, so later addVariable calls show through any view already handed out.
     */
    Map<String, VariableProperties> getVariableMap() {
        return Collections.unmodifiableMap(variables);
    }
    
    
    /**
     * Loads the properties from a source based on the source meta data.
     * @param source not null
     */
    @SuppressWarnings("deprecation")
    private void loadSource(Source source) {
        // The arrays are read as parallel to vars: entry i of each describes vars[i]. Any array
        // other than vars may be null, giving null for that property on every variable; a non-null
        // array shorter than vars throws ArrayIndexOutOfBoundsException. For example, vars
        // {"x","y"} with types null gives both entries a null type.
        String[] vars = source.getVariables();
        VariableType[] types = source.getType();
        FormatSpecification[] formats = source.getOutputFormats();
        String[] vlabels = source.getVariableLabels();
        String[] clabels = source.getColumnLabels();
        String[][] multRespComps = source.getMultipleResponseComponents();
        String[] dateInputFormats = source.getDateInputFormats();
        for (int i = 0; i < vars.length; i++) {
            String var = vars[i];
            VariableType type = types == null? null : types[i];
            FormatSpecification format = formats == null? null : formats[i];
            String vlabel = vlabels == null? null : vlabels[i];
            String clabel = clabels == null? null : clabels[i];
            String[] mrc = multRespComps == null? null : multRespComps[i];
            String dateInputFormat = dateInputFormats == null? null : dateInputFormats[i];
            VariableProperties vp = new VariableProperties(var, type, format, vlabel, clabel, mrc, dateInputFormat);
            addVariable(vp);
        }
    }
    
    
    /**
     * A duplicate name overwrites the earlier properties in place.
     */
    public void addVariable(VariableProperties vp) {
        variables.put(vp.getVariableName(), vp);
    }

}
