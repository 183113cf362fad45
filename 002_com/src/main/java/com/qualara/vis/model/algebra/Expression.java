package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

@Copyright("(C) Example Vendor")
interface Expression {
    VarSet compute() throws VisualizationException;
}
