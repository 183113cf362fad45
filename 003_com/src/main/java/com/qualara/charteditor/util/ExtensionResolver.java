package com.qualara.charteditor.util;

import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.LinkedList;

/**
 * Keeps the chart editor's own bookkeeping in the extension of the chart specification: under a
 * key the id of a specification the editor made. Specifications of which a chart may have
 * several (titles, footnotes, text boxes) are kept under numbered keys: "title1", "title2", ...
 */
public class ExtensionResolver {

    /** The numbered keys run from 1 to this, less one. */
    private static final int kMaxNumber = 50;

    private final ExtensionSpecification mExtension;

    /** Reads the chart's extension, giving the chart one when it has none. */
    public ExtensionResolver(final VisualizationSpecification vs) {
        // Building a resolver changes the chart when it has no extension.
        mExtension = getExtension(vs, true);
    }

    /** The value under the key, or null. */
    public String get(final String key) {
        return mExtension.get(key);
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
        // No create here, so reading never adds an extension.
        final ExtensionSpecification ext = getExtension(vs, false);
        return (ext != null) ? ext.get(key) : null;
    }

    /**
     * Puts the value under the key; numbered, under the first free numbered key ("title1",
     * "title2", ...).
     */
    public static void putInExtension(final VisualizationSpecification vs, final String key, final String value,
            final boolean numbered) {
        final ExtensionSpecification ext = getExtension(vs, true);
        if (!numbered) {
            ext.put(key, value);
            return;
        }
        // Keys run 1 to 49. A key that is empty, or whose id no longer names a specification in
        // the chart, is reused: after title1's specification is deleted, the next value goes to
        // title1. When all 49 are taken, the value is not stored and no error is raised.
        for (int i = 1; i < kMaxNumber; i++) {
            final String old = ext.get(key + i);
            if (old == null || vs.getSpecification(old) == null) {
                ext.put(key + i, value);
                return;
            }
        }
    }

    /** Puts the id of the specification under the key (see putInExtension). */
    public static void putSpecInExtension(final VisualizationSpecification vs, final Specification spec,
            final String key, final boolean numbered) {
        // Only the id is stored, so the key finds the specification only while it is in the chart.
        putInExtension(vs, key, spec.getId(), numbered);
    }

    /** The specification whose id is under the key, or null. */
    public static Specification getSpecByExtensionKey(final VisualizationSpecification vs, final String key) {
        final String id = getFromExtension(vs, key);
        return (id != null) ? vs.getSpecification(id) : null;
    }

    /** The specifications under the key and its numbered keys that are still in the chart. */
    public static LinkedList findTheSpecs(final VisualizationSpecification vs, final String key) {
        final LinkedList list = new LinkedList();
        final Specification single = getSpecByExtensionKey(vs, key);
        if (single != null) {
            list.add(single);
        }
        // The unnumbered key comes first, then the numbered keys in order. Ids of specifications
        // no longer in the chart are skipped.
        for (int i = 1; i < kMaxNumber; i++) {
            final Specification s = getSpecByExtensionKey(vs, key + i);
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }
}
