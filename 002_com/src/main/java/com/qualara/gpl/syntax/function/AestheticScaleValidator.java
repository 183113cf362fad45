/*
 * Checks that a named argument's AestheticMinimum and AestheticMaximum parameters, when present,
 * hold system constants whose qualified category equals the qualified name of the Aesthetic
 * parameter with any trailing ".interior" or ".exterior" removed. Arguments that are not
 * NamedArguments are accepted without checks.
 */
package com.qualara.gpl.syntax.function;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstants;

public class AestheticScaleValidator implements FunctionValidator {
    public void validateFunction(Function function, Argument argument) throws ArgumentMismatchException {
        Library lib = GplLibrary.getInstance();

        if (argument instanceof NamedArgument) {
            NamedArgument na = (NamedArgument) argument;
            FunctionCall aestheticFc = na.getParameter(lib.getType("Aesthetic"));
            FunctionCall minFc = na.getParameter(lib.getType("AestheticMinimum"));
            FunctionCall maxFc = na.getParameter(lib.getType("AestheticMaximum"));
            // The minimum is checked before the maximum, and either mismatch rejects the whole
            // argument.
            if (!validateConstant(aestheticFc, minFc)) throw new ArgumentMismatchException(function, argument);
            if (!validateConstant(aestheticFc, maxFc)) throw new ArgumentMismatchException(function, argument);
        }
    }

    /**
     * Returns true when constFc is absent; otherwise the first primitive of each call is cast to
     * Aesthetic or SystemConstant and the two are compared case-sensitively, e.g. the aesthetic
     * "size.exterior" becomes "size" and matches only the category "size".
     */
    private static boolean validateConstant(FunctionCall aestheticFc, FunctionCall constFc) {
        if (constFc == null) {
            return true;
        }
        Aesthetic aesthetic = (Aesthetic) aestheticFc.getPrimitiveArgument(0);
        SystemConstant sc = (SystemConstant) constFc.getPrimitiveArgument(0);
        String category = SystemConstants.getQualifiedCategory(sc);
        String name = SystemConstants.getQualifiedName(aesthetic);
        if (name.endsWith(".interior")) {
            name = name.substring(0, name.lastIndexOf(".interior"));
        } else if (name.endsWith(".exterior")) {
            name = name.substring(0, name.lastIndexOf(".exterior"));
        }
        if (category.equals(name)) {
            return true;
        }
        return false;
    }
}
