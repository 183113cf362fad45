package com.qualara.charteditor.util;

import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.StringTokenizer;

/**
 * Keeps the chart editor's own bookkeeping in the extension of the chart specification: under a
 * key the id of a specification (or, in a list, the ids of several) the editor made.
 */
public final class ExtensionResolver {

    private static final String kSeparator = " ";

    private ExtensionResolver() {
    }

    private static ExtensionSpecification getExtension(final VisualizationSpecification vs, final boolean create) {
        ExtensionSpecification ext = vs.getExtensionChild();
        if (ext == null && create) {
            ext = new ExtensionSpecification();
            vs.setExtensionChild(ext);
        }
        return ext;
    }

    /** The value under the key, or null. */
    public static String getFromExtension(final VisualizationSpecification vs, final String key) {
        final ExtensionSpecification ext = getExtension(vs, false);
        return (ext != null) ? ext.get(key) : null;
    }

    /**
     * Puts the value under the key; with append, it is added to the values already there.
     */
    public static void putInExtension(final VisualizationSpecification vs, final String key, final String value,
            final boolean append) {
        final ExtensionSpecification ext = getExtension(vs, true);
        final String old = ext.get(key);
        if (append && old != null && old.length() > 0) {
            ext.put(key, old + kSeparator + value);
        } else {
            ext.put(key, value);
        }
    }

    /** Puts the id of the specification under the key (see putInExtension). */
    public static void putSpecInExtension(final VisualizationSpecification vs, final Specification spec,
            final String key, final boolean append) {
        putInExtension(vs, key, spec.getId(), append);
    }

    /** The specification whose id is (first) under the key, or null. */
    public static Specification getSpecByExtensionKey(final VisualizationSpecification vs, final String key) {
        final String ids = getFromExtension(vs, key);
        if (ids == null) {
            return null;
        }
        final StringTokenizer st = new StringTokenizer(ids, kSeparator);
        return st.hasMoreTokens() ? vs.getSpecification(st.nextToken()) : null;
    }

    /** The specifications whose ids are under the key and are still in the chart. */
    public static VisSpecificationList findTheSpecs(final VisualizationSpecification vs, final String key) {
        final VisSpecificationList list = new VisSpecificationList();
        final String ids = getFromExtension(vs, key);
        if (ids != null) {
            for (final StringTokenizer st = new StringTokenizer(ids, kSeparator); st.hasMoreTokens();) {
                final Specification s = vs.getSpecification(st.nextToken());
                if (s != null) {
                    list.add(s);
                }
            }
        }
        return list;
    }
}
