package com.qualara.vis.exception;

/** VisualizationCastException wraps a ClassCastException in the visualization classes and attempts to identify
 * the class name and location for the exception.
 *
 * Such exceptions would in general be a programming error, so this should only be called when the name pattern in the
 * stack trace matches that expected for the context.
 */
public class VisualizationCastException extends VisualizationInternalException {

    final private String name;
    final private String used;

    final private String PREFIX = "com.qualara.vis.specification";


    public VisualizationCastException (ClassCastException cause) {
        super (cause);
        // Only the last dotted segment of the cast message is kept, or null if the message is
        // null.
        this.name = cause.getMessage () == null ? null : last (cause.getMessage ());

        // The top stack frame is taken as the place where the cast failed. This needs a non-empty
        // stack trace.
        this.used = getUsed ( cause.getStackTrace ()[0] );
    }

    private String getUsed (StackTraceElement element) {
        String className = element.getClassName ();

        // Classes under the prefix lose it and all but their last segment. Other classes keep
        // their full name.
        if (className.startsWith (PREFIX)) {
            String s = className.substring (PREFIX.length ());

            return last (s);
        }

        return className;
    }

    /**
     * For example, "a.b.Chart" gives "Chart", and a string with no dot is returned unchanged.
     */
    private String last (String s) {
        int p = s.lastIndexOf (".");

        if (p < 0)
            return s;
        else
            return s.substring ( p+1 );
    }

    public String getClassName () {
        return name;
    }

    public String getMessage () {
        if (name == null) {
            return "Illegal class referenced in '" + used+ "'";
        }
        else {
            return "Illegal class '" + name + "' referenced in '" + used + "'";
        }
    }
}
