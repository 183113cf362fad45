package com.qualara.vis.model.facets;

import com.qualara.vis.Identifier;
import com.qualara.vis.view.styles.Style;

/** Tells Cell which Identifier/Style to use at each facet level */
public interface FacetLabelIdentifier {

    /**
     * Style for facet frames at the level this entry is registered under.
     */
    Style getStyle();

    Identifier getIdentifier();

}
