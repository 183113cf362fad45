/*
 * Lists the three view modes: PAN, SCROLL and AUTOFIT.
 */
package com.qualara.vis.graphboard;

public enum ViewMode {
  PAN, SCROLL, AUTOFIT
}
