package com.qualara.vis.util.format;

import com.qualara.vis.util.Copyright;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Simplest possible implementation of a ReferenceTracker, which always tracks references.
 * 
 * To make sure that only references for currently existing formats are tracked, the method
 * clear should be called before each use of the reference tracker!
 * 
 * References are returned sorted.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")

public class SimpleReferenceTracker implements ReferenceTracker {
  /**
   * A TreeSet keeps references sorted and drops duplicates.
   */
  private final Set<String> references = new TreeSet<String>();

  /**
   * {@inheritDoc}
   */
  @Override
  public void referencesUsed(Collection<String> referenceList) {
    // A null collection is not guarded here, unlike the single-reference method.
    references.addAll(referenceList);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void referencesUsed(String reference) {
    // Null references are ignored, since a TreeSet cannot hold null.
    if (null != reference) {
      references.add(reference);
    }
  }

  /**
   * Clears all of the references being tracked.
   */
  public void clear() {
    references.clear();
  }

  /**
   * @return a sorted set of the references
   */
  public Set<String> getReferences() {
    // Returns the live set, so later adds or clear show through to callers.
    return references;
  }
}
