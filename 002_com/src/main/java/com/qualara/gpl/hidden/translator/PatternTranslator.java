package com.qualara.gpl.hidden.translator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps the names of the GPL texture.pattern constants to the engine's fill pattern indices (see
 * PatternFiller): texture.pattern.grid is the fill of horizontal and vertical lines.
 */
public final class PatternTranslator {

    /**
     * A LinkedHashMap keeps insertion order, so getPatternNames is in index order only while the
     * entries are put in ascending index.
     */
    private static final Map<String, Integer> patterns = new LinkedHashMap<String, Integer>();

    static {
        patterns.put("solid", 0);
        patterns.put("dots", 1);
        patterns.put("backSlash", 2);
        patterns.put("verticalLines", 3);
        patterns.put("grid", 4);
        patterns.put("crossHatch", 5);
        patterns.put("denseDots", 6);
        patterns.put("crosses", 7);
        patterns.put("forwardSlash", 8);
        patterns.put("horizontalLines", 9);
        patterns.put("wideGrid", 10);
        patterns.put("wideCrossHatch", 11);
        patterns.put("bigDots", 12);
        patterns.put("sparseDots", 13);
        // Indices between those listed are not offered by any name.
        patterns.put("thickBackSlash", 17);
        patterns.put("thickForwardSlash", 23);
        patterns.put("denseVerticalLines", 27);
        patterns.put("thickGrid", 28);
    }

    private PatternTranslator() {
    }

    /**
     * The engine's pattern index for a pattern name, or null if there is no such pattern.
     */
    public static Integer getTrinityPatternIndex(final String name) {
        // Names are matched exactly, case included; an unknown name gives null.
        return patterns.get(name);
    }

    /**
     * The pattern names, in index order.
     */
    public static Set<String> getPatternNames() {
        // A read-only view; callers can't add or remove patterns through it.
        return Collections.unmodifiableSet(patterns.keySet());
    }
}
