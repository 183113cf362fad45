package com.qualara.modelviewer.treeviewer.core.external;

import com.qualara.modelviewer.treeviewer.core.internal.TreeRenderer;

import java.util.Locale;

/**
 * Creates node renderers.
 */
public abstract class ANodeRendererFactory {

    /**
     * @param settings the display settings to start from, or null for the defaults
     * @param locale the locale of the texts and numbers
     */
    public static INodeRenderer createNodeRenderer(ITreeDisplaySettings settings, Locale locale) {
        // The single locale is used for both texts and numbers. The same renderer class also draws
        // whole trees.
        return new TreeRenderer(settings, locale, locale);
    }
}
