/*
 * Kinds of link a LinkStatisticSpecification can build, as EnumeratedType constants keyed by the
 * string names stored in its type attribute. The private constructor keeps the set closed, and get
 * and contains look names up through EnumeratedType.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class LinkType extends EnumeratedType 
{
   public static final LinkType BY_DIMENSION = new LinkType("byDimension");
   public static final LinkType COMPLETE = new LinkType("complete");
   /**
    * Stored as "minimalSpanningTree", which differs from the constant's name.
    */
   public static final LinkType MINIMAL_SPANNING = new LinkType("minimalSpanningTree");
   public static final LinkType NEAREST_NEIGHBOR = new LinkType("nearestNeighbor");
   public static final LinkType HULL = new LinkType("hull");
   public static final LinkType JOIN = new LinkType("join");
   public static final LinkType SEQUENCE = new LinkType("sequence");
   /**
    * The stored name is "tsp", not the constant's name, so get must be called with "tsp".
    */
   public static final LinkType TRAVELING_SALESMAN = new LinkType("tsp");
   public static final LinkType DELAUNAY = new LinkType("delaunay");

   public static final LinkType ALPHA = new LinkType("alpha");
   public static final LinkType GABRIEL = new LinkType("gabriel");
   public static final LinkType RELATIVE_NEIGHBORHOOD = new LinkType("relativeNeighborhood");
   public static final LinkType DISTANCE = new LinkType("distance");
   public static final LinkType INFLUENCE = new LinkType("influence");

   private LinkType(String name) {
   super(name);
   }

   public static LinkType get(String value) {
   return EnumeratedType.get(value, LinkType.class);
   }

   public static boolean contains(String name) {
   return EnumeratedType.contains(LinkType.class, name);
   }
}
