/*
 * Chooses the GeometricGraph implementation for a link statistic's type, building a new instance
 * on each call and passing the spec's radius or neighbor count to the types that take one.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkType;

public class GeometricGraphFactory {

    /**
     * The checked exception comes only from a missing radius; a type with no branch fails with an
     * unchecked exception instead.
     */
    public static GeometricGraph makeGeometricGraph(LinkStatisticSpecification specification) throws
            BadParameterException {
        final LinkType type = specification.getType();
        final Double radius = specification.getRadius();
        final Integer neighborCount = specification.getNeighborCount();
        final GeometricGraph geometricGraph;
        // Only ALPHA and DISTANCE read the radius, and both throw BadParameterException when it is
        // null. NEAREST_NEIGHBOR receives neighborCount as given, and its constructor turns null
        // into 1. Any type reaching the final else throws, so a new LinkType needs its own branch
        // here.
        if (type == LinkType.COMPLETE)
            geometricGraph = new Complete();
        else if (type == LinkType.MINIMAL_SPANNING)
            geometricGraph = new MST();
        else if (type == LinkType.NEAREST_NEIGHBOR)
            geometricGraph = new NearestNeighbor(neighborCount);
        else if (type == LinkType.HULL)
            geometricGraph = new Hull();
        else if (type == LinkType.TRAVELING_SALESMAN)
            geometricGraph = new TravelingSalesman();
        else if (type == LinkType.DELAUNAY)
            geometricGraph = new Delaunay();
        else if (type == LinkType.JOIN)
            geometricGraph = new Join();
        else if (type == LinkType.SEQUENCE)
            geometricGraph = new Sequence();
        else if (type == LinkType.ALPHA) {
            if (radius ==  null)
                throw new BadParameterException("alpha", "null");
            geometricGraph = new Alpha(radius);
        }
        else if (type == LinkType.DISTANCE) {
            if (radius ==  null)
                throw new BadParameterException("alpha", "null");
            geometricGraph = new Distance(radius);
        }
        else if (type == LinkType.GABRIEL)
            geometricGraph = new Gabriel();
        else if (type == LinkType.RELATIVE_NEIGHBORHOOD)
            geometricGraph = new RelativeNeighborhood();
        else if (type == LinkType.INFLUENCE)
            geometricGraph = new SphereOfInfluence();
        else
            throw new UnsupportedOperationException("No code found to implement the type: " + type);
        return geometricGraph;
    }
}
