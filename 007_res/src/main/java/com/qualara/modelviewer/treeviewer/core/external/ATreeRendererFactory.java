package com.qualara.modelviewer.treeviewer.core.external;

import com.qualara.modelviewer.treeviewer.core.internal.TreeRenderer;

import java.util.Locale;

/**
 * Creates tree renderers.
 */
public abstract class ATreeRendererFactory {

    /**
     * @param settings the display settings to start from, or null for the defaults
     * @param outputLocale the locale of the texts
     * @param numericLocale the locale of the numbers
     */
    public static ITreeRenderer createTreeRenderer(ITreeDisplaySettings settings, Locale outputLocale,
                                                   Locale numericLocale) {
        // Each call gives a new renderer. Texts and numbers can use separate locales, for example
        // English labels with comma decimal separators.
        return new TreeRenderer(settings, outputLocale, numericLocale);
    }
}
