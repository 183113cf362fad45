package com.qualara.modelviewer.treeviewer.panel.external;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.panel.internal.TreePanelRenderer;

import java.util.Locale;

/**
 * Creates tree panels.
 */
public abstract class ATreePanelRendererFactory {

    /**
     * @param settings the display settings to start from, or null for the defaults
     * @param outputLocale the locale of the texts
     * @param numericLocale the locale of the numbers
     */
    public static ATreePanelRenderer createTreePanelRenderer(ITreeDisplaySettings settings, Locale outputLocale,
                                                             Locale numericLocale) {
        // Settings and locales are passed on as given; settings may be null.
        return new TreePanelRenderer(settings, outputLocale, numericLocale);
    }
}
