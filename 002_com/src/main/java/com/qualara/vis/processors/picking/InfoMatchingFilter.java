/*
 * Decides whether an item's info matches a required id, an optional set of cases and a set of
 * key/value pairs, and can pick out one requested subpart. The constructor splits the required
 * map. Cases go into a boolean lookup table, and every other entry goes into parallel key/value
 * arrays; a subparts entry stays among those pairs. matches checks the id, then whether any case
 * overlaps, then every pair through the key's own match. The shape argument is ignored.
 */
package com.qualara.vis.processors.picking;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InfoMatchingFilter implements InformationProcessorFilter {

  /**
   * matchKeys[n] and matchValues[n] together hold one required entry.
   */
  private ItemInfo.Key[] matchKeys;
  private Object[] matchValues;
  private final String id;
  
  /**
   * Indexed by case number and true where that case is acceptable; null means no case constraint.
   */
  private boolean[] casesNeeded;
  
  /**
   * -1 means no particular subpart was requested.
   */
  private int subPart = -1; 
  
  

  
  public InfoMatchingFilter(String id, Map requiredMatches) {
    this.id = id;
    int[] cases = (int[]) requiredMatches.get(ItemInfo.CASES_KEY);
    if (cases != null) {
      makeNeededCases(cases);

      //don't treat cases array as needing a match
      requiredMatches = new HashMap(requiredMatches);
      requiredMatches.remove(ItemInfo.CASES_KEY);
      
    }
    
    matchKeys = new ItemInfo.Key[requiredMatches.size()];
    matchValues = new Object[requiredMatches.size()];
    int n = 0;
    
    for (Iterator iterator = requiredMatches.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry)iterator.next();
      matchKeys[n] = (ItemInfo.Key) entry.getKey();
      matchValues[n] = entry.getValue();
      // A null value aborts construction with IllegalArgumentException.
      if (matchValues[n] == null) {
        throw new IllegalArgumentException("Cannot match against a null value");
      }
      n++;
    }
    
    //Special case if they want a specific subpart
    int[] indices = (int[]) requiredMatches.get(ItemInfo.SUBPARTS_KEY);
    // Only a one-element array selects a subpart: {3} sets subPart to 3, while {1, 2} leaves it at
    // -1.
    if ((indices != null) && (indices.length == 1)) {
      subPart = indices[0]; 
    }
    
    
  }
  
  /**
   * Sizes the table to the largest case plus one: cases {2, 5} give length 6 with indices 2 and 5
   * set.
   */
  private void makeNeededCases(int[] cases) {
    int maxCase = 0;
    for (int i = 0; i < cases.length; i++) {
      if (cases[i] > maxCase) {
        maxCase = cases[i];
      }
    }
    casesNeeded = new boolean[maxCase+1];
    for (int i = 0; i < cases.length; i++) {
      casesNeeded[cases[i]] = true;
    }
  }
  
  public boolean matches(ItemInfo info, Shape shape) {
    if (info == null) {
      return false;
    }
    if (id != null && !id.equals(info.getId())) {
      return false;
    }
    
    // The item passes if any one of its cases is marked. Values past the table end are skipped, so
    // needed {2, 5} and item {7, 5} match on 5.
    if (casesNeeded != null) {
      int[] cases = (int[])info.get(ItemInfo.CASES_KEY);
      if (cases == null) {
        return false;
      }
      boolean matched = false;
      for (int i = 0; i < cases.length; i++) {
        if ((cases[i] < casesNeeded.length) && casesNeeded[cases[i]]) {
          matched = true;
          break;
        }
      }
      if (!matched) {
        return false;
      }
    }

    for (int i = 0; i < matchKeys.length; i++) {
      ItemInfo.ItemInfoKey key = (ItemInfo.ItemInfoKey) matchKeys[i];
      Object value = matchValues[i];
      Object targetValue = info.get(key);
      // A missing key fails the match before the key's own comparison runs.
      if (targetValue == null) {
        return false;
      }
      if (!key.match(value, targetValue)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Shared sentinel meaning no subpart index and no character position.
   */
  private static final SubPartInfo SUB_PART_INFO = new SubPartInfo(-1, -1);
  
  /**
   * Returns the position in the item's subparts array that holds the requested value: subPart 3
   * with subparts {1, 3, 4} gives index 1. It returns the sentinel when nothing was requested or
   * found.
   */
  public SubPartInfo getSubPartInfo(ItemInfo info,
                                    DrawableText layout,
                                    AffineTransform transform) {
    if (subPart == -1) {
      return SUB_PART_INFO;
    }
    
    int[] sublabel = (int[]) info.get(ItemInfo.SUBPARTS_KEY);
    if (sublabel != null) {
      for (int i = 0; i < sublabel.length; i++) {
        if (sublabel[i] == subPart) return new SubPartInfo(i, -1);
      }
    }
    return SUB_PART_INFO;
  }

  

  /**
   * Every graphic is accepted; filtering happens only in matches.
   */
  public boolean isInterested(Graphic graphic, List internalLayers, Rectangle2D viewRect) {
    return true;
  }

}
