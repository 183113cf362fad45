/*
 * Map source file formats text, basic and multiLayer as EnumeratedType constants, which
 * MapStatisticSpecification stores in its sourceFormat attribute; get and contains resolve them by
 * name.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class MapSourceFormatType extends EnumeratedType 
{
   public static final MapSourceFormatType TEXT = new MapSourceFormatType("text");
   public static final MapSourceFormatType BASIC = new MapSourceFormatType("basic");
   public static final MapSourceFormatType MULTILAYER = new MapSourceFormatType("multiLayer");

   private MapSourceFormatType(String name) {
   super(name);
   }

   public static MapSourceFormatType get(String value) {
   return EnumeratedType.get(value, MapSourceFormatType.class);
   }

   public static boolean contains(String name) {
   return EnumeratedType.contains(MapSourceFormatType.class, name);
   }
}
