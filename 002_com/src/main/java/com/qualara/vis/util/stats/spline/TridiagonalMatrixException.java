package com.qualara.vis.util.stats.spline;

import com.qualara.vis.exception.VisualizationInternalException;

/**
 * Tridiagonal matrix exception
 */
class TridiagonalMatrixException extends VisualizationInternalException {}
