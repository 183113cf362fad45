package com.qualara.charteditor.util;

import com.qualara.charteditor.DebugOutputWindow;

/**
 * Trace output of the chart editor. Tracing is on when the system property
 * "charteditor.trace" is "true"; messages then go to the given debug window, or to standard error
 * when there is none.
 */
public final class CETracer {

    /**
     * Read once when the class loads; setTracer changes it afterwards. Boolean.getBoolean is true
     * only for the text "true", case ignored.
     */
    private static boolean sTracer = Boolean.getBoolean("charteditor.trace");

    private CETracer() {
    }

    /** Is tracing on? */
    public static boolean getTracer() {
        return sTracer;
    }

    public static void setTracer(final boolean on) {
        sTracer = on;
    }

    public static void println(final String msg) {
        println(msg, null);
    }

    public static void println(final String msg, final DebugOutputWindow debug) {
        if (!sTracer) {
            return;
        }
        if (debug != null) {
            debug.println(msg);
        } else {
            System.err.println(msg);
        }
    }

    /** Prints the stack of the current thread. */
    public static void printStackTrace() {
        // The Throwable is created only to capture the current stack, and is never thrown.
        printStackTrace(new Throwable("Stack trace"), null);
    }

    /** Errors are always reported: in the debug window when there is one, else on standard error. */
    public static void printStackTrace(final Throwable t, final DebugOutputWindow debug) {
        // Unlike println, this does not check sTracer, so stacks print even with tracing off.
        if (debug != null) {
            debug.printStackTrace(t);
        } else {
            t.printStackTrace();
        }
    }
}
