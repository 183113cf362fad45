/*
 * Map statistic settings kept as attributes on StatisticSpecification: the map file, its format,
 * layer, map key and show-all flag as plain values, and a data key variable. The data key is also
 * what getStatisticVariables reports. Fixed category specifications are kept as child nodes, not
 * attributes.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;

import java.util.Collection;
import java.util.Collections;

public class MapStatisticSpecification extends StatisticSpecification {
   /**
    * Lists dataKey, the one attribute holding a specification rather than a plain value, for the
    * superclass constructor below.
    */
   private final static Collection referenceAttributes =
                                    Collections.singleton("dataKey");

   private final static String FORMAT = "sourceFormat";
   private final static String SHOW_ALL = "showAll";
   private final static String SOURCE = "mapFile";

   public MapStatisticSpecification() {
      super(referenceAttributes);
   }

   public void setSource(String source) {
      setAttribute(SOURCE, source);
   }

   /**
    * layer and mapKey use inline key strings rather than constants, so their getters must repeat
    * exactly the same strings.
    */
   public void setLayer(String layer) {
      setAttribute("layer", layer);
   }

   public void setMapKey(String key) {
      setAttribute("mapKey", key);
   }

   public void setKeyVariable(VariableSpecification key) {
      setAttribute("dataKey", key);
   }

   public VariableSpecification getKeyVariable() {
      // Casts whatever specification is stored under dataKey to VariableSpecification.
      return (VariableSpecification) getAttributeAsSpecification("dataKey");
   }

   public String getLayer() {
       return getAttributeAsString("layer");
   }

   public String getMapKey() {
       return getAttributeAsString("mapKey");
   }

    public Boolean getShowAll() {
        return getAttributeAsBoolean(SHOW_ALL);
    }

    public String getSource() {
        return getAttributeAsString(SOURCE);
    }

    public MapSourceFormatType getSourceFormat() {
        return getAttributeAsEnumerated(FORMAT, MapSourceFormatType.class);
    }

    public void setShowAll(Boolean key) {
        setAttribute(SHOW_ALL, key);
    }

    public void setSourceFormat(MapSourceFormatType mapSourceFormatType) {
        setAttribute(FORMAT, mapSourceFormatType);
    }

    /**
     * Returns null rather than an empty array when no key variable is set, so callers must check
     * for null; otherwise it returns a one-element array holding the key.
     */
    @Override
    public VariableSpecification[] getStatisticVariables() {
       VariableSpecification keyVariable = getKeyVariable();
       if (keyVariable == null) {
          return null;
       } else {
          return new VariableSpecification[] { keyVariable };
       }
    }

    /**
     * Categories become child nodes via add, and getFixedCategorySpecifications reads back all
     * children of that class.
     */
    public void addFixedCategorySpecificationChild(FixedCategorySpecification categories) {
       add( categories );
    }

    public FixedCategorySpecification[] getFixedCategorySpecifications() {
       return getChildrenAsArray(FixedCategorySpecification.class);
    }
    
}
