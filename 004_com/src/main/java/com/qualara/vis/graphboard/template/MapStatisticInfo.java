/*
 * Wraps a template MapStatistic and lets callers override its map file path, map key, layer, data
 * key and show-all flag. Each getter returns the override when one is set, and otherwise falls
 * back to the wrapped statistic. reset() clears every override along with the status image and
 * text, so the getters report the template values again. The layer uses a sentinel so that an
 * explicit null layer can be told apart from having no override.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.template.MapStatistic;
import com.qualara.vis.template.TemplateVariable;

import java.awt.Image;
import java.io.File;

public final class MapStatisticInfo {
  private ZoneVariable dataKey;
  private String mapFilePath;
  private String mapKey;
  private String layer;
  private Boolean showAll;
  private MapStatistic mapStatistic;
  private Image statusImage;
  private String statusText;
  /**
   * Stored by setMapLayer(null). getLayer turns it back into null instead of falling back to the
   * template layer.
   */
  private static final String NONE = "#none##";

  public MapStatisticInfo(MapStatistic mapStatistic) {
    this.mapStatistic = mapStatistic;
    
  }
  
  public void setDataKey(ZoneVariable key) {
    this.dataKey = key;
  }
  
  public void setMapFilePath(String filePath) {
    this.mapFilePath = filePath;
  }
  
  public void setMapKey(String key) {
    this.mapKey = key;
  }
  
  public void setMapLayer(String layel) {
    if(layel==null) {
      this.layer=NONE;
    }
    else {
      this.layer=layel;
    }
  }
  
  /**
   * The test reads only the template's data key, so a data key override set here does not change
   * whether this counts as a reference map.
   */
  public boolean isReferenceMap() {
   final String mapStatKey = mapStatistic.getDataKey();
    return mapStatKey==null||mapStatKey.length()==0;
  }
  
  public void reset() {
    dataKey = null;
    mapKey = null;
    layer = null;
    mapFilePath = null;
    showAll = null;
    statusImage = null;
    statusText = null;
  }
  
  public TemplateVariable getTemplateVariable() {
    return mapStatistic.getTemplateVariable();
    
  }
  public String getLayer() {
    if(layer==null) {
        return mapStatistic.getLayer();
    }
    else {
      if(layer.equals(NONE)) {
        return null;
      }
      else {
        return layer;
      }
    }
  }
  
  public boolean isMapKeyFromTemplate() {
    return mapKey==null;
  }
  
  public String getMapKey() {
    return mapKey==null?mapStatistic.getMapKey():mapKey;
  }
  
  public String getMapName() {
    String path = getMapFilePath();

    // A path ending in .smz, in any case, yields the file name with its last four characters cut
    // off, so /data/world.smz gives world. Any other path, or null, is returned unchanged.
    if (path != null && path.trim().toLowerCase().endsWith(".smz")) {
      File file = new File(path);
      String name = file.getName();
      name = name.substring(0, name.length() - 4);
      return name;
    }

    return path;
  }

  public String getMapFilePath() {
    return mapFilePath==null?mapStatistic.getMapFilePath():mapFilePath;
  }
  
  public Object getDataKey() {
    return dataKey==null?mapStatistic.getDataKey():dataKey;
  }
  
  public void setShowAll(boolean show) {
    this.showAll = show;
    
  }

  public boolean isShowAll() {
    // The override is unboxed here. The template's showAll() is consulted only while no override
    // is set.
    return showAll==null?mapStatistic.showAll():showAll;
  }
  
  public Image getStatusImage() {
    return statusImage;
  }

  public void setStatusImage(Image statusImage) {
    this.statusImage = statusImage;
  }

  public String getStatusText() {
    return statusText;
  }

  public void setStatusText(String statusText) {
    this.statusText = statusText;
  }
  
}
