package com.qualara.vis.model.axes;

import com.qualara.vis.view.styles.Style;

/**
 * A style that applies to the cells (facets) for which a rule holds.
 */
class StyleRule {

    private final String cellRule;
    private final Style style;

    /**
     * The rule and the style are kept as given; neither is checked here.
     */
    StyleRule(String cellRule, Style style) {
        this.cellRule = cellRule;
        this.style = style;
    }
}
