// Replacement for javax.media.jai.ParameterBlockJAI of Java Advanced Imaging (not served by Maven Central).
// Only the members the project calls: the sources of an operation and its parameters by name.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ParameterBlockJAI extends ParameterBlock {

    private final Map named = new HashMap();

    /** The operation is named again when JAI.create runs it. */
    public ParameterBlockJAI(String operationName) {
    }

    public ParameterBlockJAI setParameter(String name, Object value) {
        // Any name is kept; JAI rejects unknown names.
        named.put(name.toLowerCase(Locale.US), value);
        return this;
    }

    /** The parameter set under name (in any case), or null. */
    Object getNamedParameter(String name) {
        return named.get(name.toLowerCase(Locale.US));
    }
}
