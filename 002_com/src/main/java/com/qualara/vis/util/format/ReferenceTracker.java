package com.qualara.vis.util.format;

import com.qualara.vis.util.Copyright;

import java.util.Collection;

/**
 * A class which tracks the references used.
 * 
 * Implementations of the ReferenceTracker should provide a means of 
 * specifying which formats may have its references embedded in a 
 * product, and which should have its references ignored. For example,
 * the references of a composed format which is not used should
 * not be tracked.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")
public interface ReferenceTracker {

  /**
   * Collects the references a format uses, letting implementations decide which formats'
   * references count.
   */
  public void referencesUsed(Collection<String> referenceList);
  
  public void referencesUsed(String referenceList);
  
}
