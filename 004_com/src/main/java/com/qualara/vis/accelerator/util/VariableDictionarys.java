package com.qualara.vis.accelerator.util;

import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.util.Copyright;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Miscellaneous higher-level methods related to 
 * {@link VariableDictionary}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class VariableDictionarys {

    private VariableDictionarys() {}
    
    
    /**
     * Types listed here are read as strings; every other type, including a null type, is treated
     * as double.
     */
    private static final Collection<VariableType> stringTypes = 
        Arrays.asList(new VariableType[] {
                VariableType.BOOLEAN, 
                VariableType.CLEM_UNKNOWN_SET, 
                VariableType.DATE_ORDERED, 
                VariableType.DATE_SET, 
                VariableType.FLAG, 
                VariableType.NUMBER_SET, 
                VariableType.ORDERED_NUMBERS, 
                VariableType.ORDERED_SET, 
                VariableType.SET, 
                VariableType.TYPELESS});


    public static List<String> getStringVariables(VariableDictionary dict) {
        return getVariables(dict, true);
    }
    
    public static List<String> getDoubleVariables(VariableDictionary dict) {
        return getVariables(dict, false);
    }


    /**
     * Gets all the results of applying a getter method in VariableProperties,
     * found by reflection, to every entry of the given dictionary.
     * @param <R>   Return type of the method 
     * @param vdict         not null
     * @param methodName    name of the method, not null
     * @return  a list containing an element for every element of the 
     * dictionary's entry set, in the order of the dictionary's entry set.
     */
    @SuppressWarnings("unchecked")
    public static <R> List<R> getAllResults(VariableDictionary vdict, String methodName) {
        // The method must be public and take no arguments; any other name throws
        // IllegalArgumentException.
        Map<String, VariableProperties> vars = vdict.getVariableMap();
            
        Method method;
        try {
            method = VariableProperties.class.getMethod(methodName);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No such method in VariableProperties: " + methodName);
        }

        // A primitive return type makes cast fail on the boxed value, so only getters returning
        // objects work.
        Class<R> returnType = (Class<R>) method.getReturnType();
        List<R> result = new ArrayList<R>(vars.size());
        
        try {
            for (Map.Entry<String, VariableProperties> entry : vars.entrySet()) {
                result.add(returnType.cast(method.invoke(entry.getValue())));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Never should happen");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Never should happen");
        }
        
        return result;
    }

    
    private static List<String> getVariables(VariableDictionary dict, boolean strings) {
        Map<String, VariableProperties> vars = dict.getVariableMap();
        List<String> result = new ArrayList<String>(vars.size());
        
        for (Map.Entry<String, VariableProperties> entry : vars.entrySet()) {
            VariableProperties vp = entry.getValue();
            VariableType type = vp.getType();
            // Keeps a variable when its membership in the string types matches the requested kind,
            // so the two lists split the dictionary with no overlap.
            boolean add = strings == stringTypes.contains(type);
            if (add)
                result.add(vp.getVariableName());
        }
        
        return result;
    }
    
}
