package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A collection of static methods that represent common
 * ways of working with a {@link NamedArgument}.
 */
public final class NamedArguments {
    
    private static final Library lib = GplLibrary.getInstance();

    /**
     * Types are resolved once when the class loads; a failed lookup at that point breaks class
     * initialisation.
     */
    private static final Set<Type> aestheticTypes
            = new HashSet<Type>(Arrays.asList(
               lib.getType("BrightnessExterior"),
               lib.getType("BrightnessInterior"),
               lib.getType("ColorExterior"),
               lib.getType("ColorInterior"),
               lib.getType("HueExterior"),
               lib.getType("HueInterior"),
               lib.getType("PatternInterior"),
               lib.getType("SaturationExterior"),
               lib.getType("SaturationInterior"),
               lib.getType("Size"),
               lib.getType("ShapeExterior"),
               lib.getType("ShapeInterior"),
               lib.getType("TransparencyExterior"),
               lib.getType("TransparencyInterior")
                                    ));

    private static final Type LABEL_TYPE = lib.getType("Label");

    private NamedArguments() {
        // private constructor
    }

    /**
     * Retrieves the aesthetic function calls from a named argument
     * @param arg the argument to be parsed
     * @param includeLabels whether to include the aesthetic labels
     * in the return argument
     * @return the list of aesthetic function calls
     */
    public static List<? extends FunctionCall> getAestheticFunctionCalls(
            NamedArgument arg,
            boolean includeLabels) {

        List<? extends FunctionCall> fcs = arg.getParameters();
        List<FunctionCall> rtn = new ArrayList<FunctionCall>(fcs.size());

        for (Type aestheticType : aestheticTypes) {
            rtn.addAll(arg.getParameters(aestheticType));
        }

        if (includeLabels) {
            rtn.addAll(arg.getParameters(LABEL_TYPE));
        }

        return rtn;

    }

}
