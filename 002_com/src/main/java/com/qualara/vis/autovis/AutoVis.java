/*
 * Shows a splash image while the main class named by the string is started, then closes the
 * splash. processURL turns a URL into visualization XML: it extracts a bundle, lets the matching
 * builder make a specification, applies a shared style sheet, and serializes the result.
 */
package com.qualara.vis.autovis;

import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.autovis.builder.AutoBuilder;
import com.qualara.vis.autovis.extractor.BundleBuilder;
import com.qualara.vis.autovis.resource.ResourceManager;
import com.qualara.vis.specification.VisualizationSpecification;

public class AutoVis {
    private static String style;

    public static void main(String[] args) {
        SplashWindow.splash(AutoVis.class.getResource("splash.jpg"));
        SplashWindow.invokeMain("com.qualara.vis.autovis.main.AutoVisMain", args);
        SplashWindow.disposeSplash();
	}
    
    public static final String processURL(String url) throws Exception {
        // The style text is loaded on first use and kept in a static field, so later calls reuse
        // it.
        if (style == null) style = ResourceManager.getResourceText("basicStyle.txt");
        final VisualizationSpecification visSpec = AutoBuilder.makeBuilder(BundleBuilder.make(url)).buildSpecification();
        final StyleSheetAction styler = new StyleSheetAction(style);
        // Styling has to happen before toXml, or the output carries the unstyled specification.
        styler.modify(visSpec);
        return visSpec.toXml();
    }
}
