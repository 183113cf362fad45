/*
 * Names the form that a deployment action is translated against: GPL, VIZML, ALL, or NONE when
 * there is no base. The constructor is private, so the four constants are the only instances.
 */
package com.qualara.vis.deployment;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * This is esentially a translation type. This specifies which stage in the 
 * translation the deployment action is.
 *  
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class OrientationType extends EnumeratedType {
  
  public static final OrientationType GPL = new OrientationType("GPL");
  public static final OrientationType VIZML = new OrientationType("VIZML");
  public static final OrientationType ALL = new OrientationType("ALL");
  public static final OrientationType NONE = new OrientationType("NONE");

  private OrientationType(String orientation) {
    super(orientation);
  } // OrientationType
  
  /**
   * Delegates to EnumeratedType.contains with this class as the type, so the string is checked
   * against OrientationType's values.
   */
  public static boolean contains(String value) {
    return (EnumeratedType.contains(OrientationType.class, value));
  } // contains
  
} // OrientationType
