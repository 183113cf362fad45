/*
 * Computes a default two-dimensional offset for rectangular coordinates from what the enclosing
 * graph specification holds: the kind of axes on the first three dimensions, plane guides by their
 * normal, and gridlines. The public getDefaultOffset classifies each dimension's axes with
 * getAxesType across every coordinates specification in the graph, merges the results with
 * combine, then picks the x and y offsets from a fixed set of cases. The package-private overload
 * short-circuits to zero when the chained coordinates require inside axes or the specification's
 * parent is not a coordinates specification.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.DoubleDimension2D;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RectangularCoordinatesUtil {
    
    /**
     * Inside axes always get a zero offset; otherwise the offset is derived from the parent
     * coordinates specification.
     */
    static DoubleDimension2D getDefaultOffset(RectangularCoordinateSpecification specification, Coordinates chained) {
        if (chained.requiresInsideAxes()) {
            return DoubleDimension2D.ZERO;
        } else {
            Specification parent = specification.getParent();
            if (parent instanceof CoordinatesSpecification) {
                return getDefaultOffset((CoordinatesSpecification) parent);
            } else {
                return DoubleDimension2D.ZERO;
            }
        }
    }
    
    public static DoubleDimension2D getDefaultOffset(CoordinatesSpecification ospec) {
        AxesType hasXAxes = AxesType.NONE;
        AxesType hasYAxes = AxesType.NONE;
        AxesType hasZAxes = AxesType.NONE;

        boolean hasXPlaneGuide = false;
        boolean hasYPlaneGuide = false;
        boolean hasZPlaneGuide = false;
        boolean hasGridLines = false;
        
        if (ospec != null) {
            // The parent must be a GraphSpecification, otherwise the cast throws
            // ClassCastException; a null ospec skips all of this and yields a zero offset.
            GraphSpecification gs = (GraphSpecification) ospec.getParent();
            
            CoordinatesSpecification[] coords = gs.findDescendantsOfType(CoordinatesSpecification.class);
            for (CoordinatesSpecification coord : coords) {
                DimensionSpecification[] dims = coord.getDimensionSpecifications();
                // Coordinates with fewer than three dimensions are skipped entirely, so they add
                // nothing even to the x or y classification.
                if (dims.length < 3) continue;
                hasXAxes = combine(hasXAxes, getAxesType(dims, 0));
                hasYAxes = combine(hasYAxes, getAxesType(dims, 1));
                hasZAxes = combine(hasZAxes, getAxesType(dims, 2));
            }

            // Plane guides are looked up across the whole graph, while gridlines below only count
            // when they sit under ospec itself.
            hasXPlaneGuide = hasPlaneGuide(ospec, "x");
            hasYPlaneGuide = hasPlaneGuide(ospec, "y");
            hasZPlaneGuide = hasPlaneGuide(ospec, "z");
            hasGridLines = hasGridLines(ospec);
            
        }

        double xoff = 0.0;
        double yoff = 0.0;

        // Default offset chosen from the axes, plane guides and gridlines present.
        if (hasXAxes == AxesType.REGULAR && (hasZAxes == AxesType.NONE || hasZAxes == AxesType.REGULAR)) {
            // For example, regular x axes with no z axes and no guides or gridlines give yoff 0.1;
            // adding any gridline reduces it to 0.02.
            yoff = (hasXPlaneGuide || hasZPlaneGuide || hasGridLines) ? 0.02 : 0.1;
        }
        if (hasXAxes == AxesType.NONE && hasZAxes == AxesType.REGULAR) {
            yoff = (hasXPlaneGuide || hasZPlaneGuide || hasGridLines) ? 0.02 : 0.1;
        }
        // Opposite axes mirror the regular cases with negative offsets, and here only a y plane
        // guide or gridlines shrink the magnitude; x or z axes of type BOTH match no case and
        // leave yoff at 0.
        if (hasXAxes == AxesType.OPPOSITE && (hasZAxes == AxesType.NONE || hasZAxes == AxesType.OPPOSITE)) {
            yoff = (hasYPlaneGuide || hasGridLines) ? -0.02 : -0.1;
        }
        if (hasXAxes == AxesType.NONE && hasZAxes == AxesType.OPPOSITE) {
            yoff = (hasYPlaneGuide|| hasGridLines) ? -0.02 : -0.1;
        }
        // Y axes of type BOTH or NONE leave xoff at 0.
        if (hasYAxes == AxesType.REGULAR) {
            xoff = 0.05;
        } else if (hasYAxes == AxesType.OPPOSITE) {
            xoff = -0.05;
        }

        
        return new DoubleDimension2D(xoff, yoff);
    }

    /**
     * Classifies which side the ticked axes of a dimension sit on, BOTH meaning a regular and an
     * opposite one were seen.
     */
    enum AxesType {
        REGULAR,
        OPPOSITE,
        BOTH,
        NONE
    };

    /**
     * Merges two classifications: NONE plus REGULAR gives REGULAR, REGULAR plus OPPOSITE gives
     * BOTH, BOTH absorbs everything, and a NONE argument keeps the base.
     */
    private static AxesType combine(AxesType base, AxesType next) {
        if (base == AxesType.NONE || base == next || next == AxesType.BOTH) {
            base = next;
        } else if (base == AxesType.BOTH || next == AxesType.NONE) {            
            base = base;
        } else {
            base = AxesType.BOTH;
        }
        return base;
    }

    private static boolean hasGridLines(CoordinatesSpecification ospec) {
        int n = ospec.findDescendantsOfType(GridlineSpecification.class).length;
        return n > 0;
    }    
    
    /**
     * Only "x", "y" and "z" can match; any other string returns false.
     */
    private static boolean hasPlaneGuide(CoordinatesSpecification ospec, String dim) {
        GraphSpecification gs = (GraphSpecification) ospec.getParent();
        
        PlaneGuideSpecification[] pgs = gs.findDescendantsOfType(PlaneGuideSpecification.class);
        int n = pgs.length;
        if (n == 0) return false;

        for (PlaneGuideSpecification pg : pgs) {                        
            if (dim.equals("x") && pg.getNormal() == DimensionType.X) return true;
            if (dim.equals("y") && pg.getNormal() == DimensionType.Y) return true;
            if (dim.equals("z") && pg.getNormal() == DimensionType.Z) return true;
        }
        
        return false;
    }

    
    /**
     * Only axes with a major tick child count, and a null opposite flag counts as regular; a
     * dimension with no axes, three or more axes, or no ticked axis yields NONE.
     */
    static AxesType getAxesType(DimensionSpecification[] dims, int index) {
        if(dims.length <= index) {
            return AxesType.NONE;
        }
        AxisSpecification[] axesSpecifications = dims[index].getAxisSpecifications();
        if(axesSpecifications.length == 1 && axesSpecifications[0].getMajorTickChild() != null) { // A single axis with major ticks
            return axesSpecifications[0].getOpposite() != null && axesSpecifications[0].getOpposite() ?
                    AxesType.OPPOSITE : AxesType.REGULAR;
        } else if(axesSpecifications.length == 2) {
            if(axesSpecifications[0].getMajorTickChild() != null && axesSpecifications[1].getMajorTickChild() != null) {
                return AxesType.BOTH;
            } else if (axesSpecifications[0].getMajorTickChild() == null && axesSpecifications[1].getMajorTickChild() != null) {
                return axesSpecifications[1].getOpposite() != null && axesSpecifications[1].getOpposite() ? 
                        AxesType.OPPOSITE : AxesType.REGULAR;
            } else if (axesSpecifications[0].getMajorTickChild() != null && axesSpecifications[1].getMajorTickChild() == null) {
                return axesSpecifications[0].getOpposite() != null && axesSpecifications[0].getOpposite() ? 
                        AxesType.OPPOSITE : AxesType.REGULAR;
            }
        }
        return AxesType.NONE;
    }

}
