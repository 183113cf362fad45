package com.qualara.vis.model.graphics;

import com.qualara.vis.exception.VisualizationException;

import java.util.Collections;
import java.util.List;

public class NullGraphic extends Graphic {
    protected List createPrimitives() throws VisualizationException {
        // Supplies an empty list, so this graphic draws nothing of its own while its children are
        // still built and visited.
        return Collections.EMPTY_LIST;  // this is called already by the superclass
    }

}
