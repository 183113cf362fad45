package com.qualara.vis.modelviewer.util;

import com.qualara.vis.util.StringUtilities;

import java.util.Comparator;

/**
 * Comparator for value-pair arrays, comparing the element at index 1 numerically.
 */
public class ArrayComparator implements Comparator {
  /**
   * Returns a sorter implementation that can handle an array [x,y,...]
   * and will sort wrt element[1] numerically. A null element[1] sorts first;
   * values that cannot be parsed are treated as Double.MIN_VALUE.
   */
  public static Comparator<String[]> getStringArrayComparator() {
          // Sorts arrays by the numeric value at index 1. Each array needs at least two elements.
          return new Comparator<String[]>() {
               public int compare(String[] s1, String s2[]) {
                     
                    // A null at index 1 sorts first. If both are null, they compare as equal.
                    if (s1[1]==null) {
                      return s2[1]==null ? 0 : -1;
                    } else if (s2[1]==null) {
                      return 1;
                    }

                    double s1d = 0;
                    double s2d = 0;
                    
                    try {
                      s1d = StringUtilities.parseDouble(s1[1]);
                    } catch (NumberFormatException e) {
                      // Double.MIN_VALUE is the smallest positive double, not the most negative
                      // one. So unparseable text sorts above zero and all negative values.
                      s1d = Double.MIN_VALUE;
                    }
                    
                    try {
                      s2d = StringUtilities.parseDouble(s2[1]);
                    } catch (NumberFormatException e) {
                      s2d = Double.MIN_VALUE;
                    }

                    if(s1d < s2d ){
                        return -1;
                    }else if( s1d > s2d ){
                        return 1;
                    }else{
                        return 0;
                    }
               }
          };
     }
  
  /**
   * Unlike the factory method, this raw compare treats every pair as equal.
   */
  public int compare(Object arg0, Object arg1) {
    return 0;
  }
}
