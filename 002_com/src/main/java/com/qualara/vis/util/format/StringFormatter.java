package com.qualara.vis.util.format;

import java.util.Map;

/** This public  interface describes the methods available
 * to Format and Parse string values.
 *
 *
 */



public interface StringFormatter{


/** return a map of raw values to relabeled values
 * @return Map map of raw values to relabeled values
 *
 */


  public Map getRelabelMap();

}
