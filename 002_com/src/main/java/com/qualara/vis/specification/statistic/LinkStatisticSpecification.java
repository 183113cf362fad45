/*
 * Link statistic settings stored as named attributes on the StatisticSpecification base: a link
 * type, a LinkToType for each of the x, y and z axes, a radius and a neighbor count. Each getter
 * reads the attribute its setter writes under the same key.
 */
package com.qualara.vis.specification.statistic;

/**
 *
 * This is a base statistic class for several statistics that have link points or
 * uses the concept of a 'link' or 'connector'.
 */

public class LinkStatisticSpecification extends StatisticSpecification {

   /**
    * Each key is shared by one getter and setter pair, so both must keep using the same constant.
    */
   private static final String typeAttr = "type";
   private static final String X = "x";
   private static final String Y = "y";
   private static final String Z = "z";
   private static final String RADIUS = "radius";
   private static final String NEIGHBOR_COUNT = "neighborCount";

   public LinkType getType() {
   return getAttributeAsEnumerated(typeAttr, LinkType.class);
   }

   public void setType(LinkType type) {
   setAttribute(typeAttr, type);
   }

   public LinkToType getX() {
   return getAttributeAsEnumerated(X, LinkToType.class);
   }

   public void setX(LinkToType linkToType) {
   setAttribute(X, linkToType);
   }

   public LinkToType getY() {
   return getAttributeAsEnumerated(Y, LinkToType.class);
   }

   public void setY(LinkToType linkToType) {
   setAttribute(Y, linkToType);
   }

   public LinkToType getZ() {
   return getAttributeAsEnumerated(Z, LinkToType.class);
   }

   public void setZ(LinkToType linkToType) {
   setAttribute(Z, linkToType);
   }

   /**
    * Radius and neighbor count take primitives, so unlike the LinkToType setters they cannot be
    * passed null; their getters return boxed Double and Integer.
    */
   public void setRadius(double radius) {
   setAttribute(RADIUS, radius);
   }

   public void setNeighborCount(int count) {
   setAttribute(NEIGHBOR_COUNT, count);
   }

   public Double getRadius() {
   return getAttributeAsDouble(RADIUS);
   }

   public Integer getNeighborCount() {
   return getAttributeAsInt(NEIGHBOR_COUNT);
   }


}
