package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.PointArray;

public abstract class Mesh {
    /** Rectangular differences in x and y axis dimensions respectively or NaN if that dimension is not fixed */
    protected final double[] spacing;

    /**
     * spacing is kept by reference, and a NaN entry marks a dimension whose step is not fixed.
     */
    public static final Mesh makeRectangularMesh(double[] spacing) {
        return new RectangularMesh(spacing);
    }

    public static final Mesh makeHexagonalMesh(double[] spacing) {
        return new HexagonalMesh(spacing);
    }

    private Mesh(double[] spacing) {
        this.spacing = spacing;
    }


    /**
     * Finds the area under curve.
     * @param yValues
     * @param weights
     * @return the area, or null if not supported by this mesh
     */
    public abstract Double calculateAreaUnderCurve(double[] yValues, double[] weights);

    /**
     * Get polygons for each case described by the given point array and casedPoint
     * @param casedpoints point array to get cases from
     * @param data point array to pull x,w, and possible size values from
     * @param scales to offset along if size values exist
     * @return
     */
    public abstract CasedMultiPointArray getPolygons(CasedPointArray casedpoints, double[][] data, Scale[] scales);

    public double[] getSpacing() {
        return spacing;
    }
    
    /**
     * offset is given in cell units: with spacing v the value is shifted by offset*v, so a spacing
     * of 2 and an offset of -0.5 shift it by -1. Dimensions beyond spacing.length are not shifted.
     */
    protected float getOffsetScaledValue(double value, Scale scale, float offset, int dimension) {
        if (dimension < spacing.length) {
            double v = spacing[dimension];
            if (Double.isNaN(v)) {
                if (scale.isCategorical() || scale.isSpecial()) {
                    // we have to use the value + 0.5 so that it is measured against the length
                    // just like other data items (interval etc.), because the scaled value assumes
                    // that 0+np.5 is 0.5
                    return scale.toCanonicalCoordinates(value + offset);
                } else {
                    // we need to use continuous coordinates
                    // since there might be more than one item at the same point we offset the continuous coordinates by some small amount
                    // to get around this.
                    return scale.toCanonicalCoordinates(value) + offset * 0.001f;
                }
            } else {
                // A fixed spacing scales the offset into data units before mapping to canonical
                // space.
                return scale.toCanonicalCoordinates(value + offset*v);
            }
        } else {
            // size dimension unset
            return scale.toCanonicalCoordinates(value);
        }
    }

    private static final class RectangularMesh extends Mesh {

        private RectangularMesh(double[] spacing) {
            super(spacing);
        }

        /*
         * (non-Javadoc)
         * @see com.qualara.vis.model.subgraph.Mesh#calculateAreaUnderCurve(double[], double[])
         */
        public Double calculateAreaUnderCurve(double[] yValues, double[] weights) {
            double area = 0;
            for (int i = 0; i < yValues.length; ++i) {
                double contribution = weights == null ? yValues[i] :  weights[i]*yValues[i];
                for(int j=0;j<spacing.length;++j){
                    // Dimension 1 is the height axis and is supplied by yValues, so its spacing is
                    // skipped. For example spacing {2,5}, y=3 and weight 1 contribute 6.
                    if(j!=1 && !Double.isNaN(spacing[j])){
                        contribution *= spacing[j];
                    }
                }
                // NaN contributions, from missing y or weight values, are left out of the sum
                // instead of turning the total into NaN.
                if (!Double.isNaN(contribution)) {
                    area += contribution;
                }
            }
            return new Double(area);
        }

        public CasedMultiPointArray getPolygons(CasedPointArray casedpoints, double[][] data, Scale[] scales)
        {
            PointArray basePoints = casedpoints.getPoints();
            Cases baseCases = casedpoints.getCases();
            int N = casedpoints.getItemCount();
            int dims = basePoints.dimensionCount();
            PointArray[] polygons = new PointArray[N];

            for (int n=0; n < N; n++) {
                // Five rows: the four corners plus a repeat of the first, so the outline is
                // closed.
                PointArray polygon = new PointArray(dims, 5);
                // Each copyRow fills all other dimensions from the base point before x and y are
                // overwritten.
                polygon.copyRow(0,basePoints,n);
                polygon.set(0,0,getOffsetScaledValue(data[0][n],scales[0], -.5f, 0));
                polygon.set(1,0,getOffsetScaledValue(data[1][n],scales[1], -.5f, 1));
                polygon.copyRow(1,basePoints,n);
                polygon.set(0,1,getOffsetScaledValue(data[0][n],scales[0], .5f, 0));
                polygon.set(1,1,getOffsetScaledValue(data[1][n],scales[1], -.5f, 1));
                polygon.copyRow(2,basePoints,n);
                polygon.set(0,2,getOffsetScaledValue(data[0][n],scales[0], .5f, 0));
                polygon.set(1,2,getOffsetScaledValue(data[1][n],scales[1], .5f, 1));
                polygon.copyRow(3,basePoints,n);
                polygon.set(0,3,getOffsetScaledValue(data[0][n],scales[0], -.5f, 0));
                polygon.set(1,3,getOffsetScaledValue(data[1][n],scales[1], .5f, 1));
                polygon.copyRow(4,polygon,0);
                polygons[n] = polygon;
            }

            return new CasedMultiPointArray(polygons, baseCases);
        }
    }

    private static final class HexagonalMesh extends Mesh { // 6 sides

        private HexagonalMesh(double[] spacing) {
            super(spacing);
        }

        /*
         * (non-Javadoc)
         * @see com.qualara.vis.model.subgraph.Mesh#calculateAreaUnderCurve(double[], double[])
         */
        public Double calculateAreaUnderCurve(double[] yValues, double[] weights)
        {
            // Area is not supported on a hexagonal mesh; callers must handle null.
            return null;
        }
            
        /*
         * calculate the meshes vertices.
         */
        public CasedMultiPointArray getPolygons(CasedPointArray casedpoints, double[][] data, Scale[] scales)
        {
            PointArray basePoints = casedpoints.getPoints();
            Cases baseCases = casedpoints.getCases();
            int N = casedpoints.getItemCount();
            int dims = basePoints.dimensionCount();
            // H is about 0.2887 cell widths, so 2H is about 0.577, or 1/sqrt(3): the far vertices
            // sit at 1/sqrt(3) and the near ones at half that.
            float H = (float) (1/Math.sqrt(3)/2);
            PointArray[] polygons = new PointArray[N];

            for (int n=0; n < N; n++) {
                // Seven rows: six vertices and a closing copy of the first.
                PointArray polygon = new PointArray(dims, 7);
                float nearRight = getOffsetScaledValue(data[0][n],scales[0], H, 0);
                float farRight = getOffsetScaledValue(data[0][n],scales[0], 2*H, 0);
                float nearLeft = getOffsetScaledValue(data[0][n],scales[0], -H, 0);
                float farLeft = getOffsetScaledValue(data[0][n],scales[0], -2*H, 0);
                float top = getOffsetScaledValue(data[1][n],scales[1], -.5f, 1);
                float center = getOffsetScaledValue(data[1][n],scales[1], 0, 1);
                float bottom = getOffsetScaledValue(data[1][n],scales[1], .5f, 1);
                polygon.copyRow(0,basePoints,n);
                polygon.set(0,0,nearRight);
                polygon.set(1,0,top);
                polygon.copyRow(1,basePoints,n);
                polygon.set(0,1,farRight);
                polygon.set(1,1,center);
                polygon.copyRow(2,basePoints,n);
                polygon.set(0,2,nearRight);
                polygon.set(1,2,bottom);
                polygon.copyRow(3,basePoints,n);
                polygon.set(0,3,nearLeft);
                polygon.set(1,3,bottom);
                polygon.copyRow(4,basePoints,n); 
                polygon.set(0,4,farLeft);
                polygon.set(1,4,center);
                polygon.copyRow(5,basePoints,n);
                polygon.set(0,5,nearLeft);
                polygon.set(1,5,top);
                polygon.copyRow(6,polygon,0);
                polygons[n] = polygon;
            }
            return new CasedMultiPointArray(polygons, baseCases);
        }
    }
}
