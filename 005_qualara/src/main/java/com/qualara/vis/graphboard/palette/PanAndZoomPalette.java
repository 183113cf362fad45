package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * The PanAndZoomPalette - the GraphboardToolBar for navigating
 * visualization.
 */
public class PanAndZoomPalette extends GraphboardToolBar {
  private final PanAndZoomControllerUI panel;

  /**
   * Create a palette with the given navigation panel, bound to
   * the visualization
   *
   * @param viz the visualization
   * @param p the panel that will initialy be displayed
   */
  public PanAndZoomPalette (Graphboard viz, PanAndZoomControllerUI p) {
    super("navigation", viz,false,Behavior.ALWAYS_AVAILABLE);
    setName(PaletteInternationalization.UiBundle.getString("navigationPalette"));
    panel = p;
    add(panel, BorderLayout.CENTER);
  }

  /**
   * {@inheritDoc}
   */
  public Dimension getPreferredSize() {
    // Orientation follows the docked edge, north or south horizontal and east or west vertical,
    // before the size is measured. A floating palette keeps its last orientation.
    if (!isFloating() && getAncestorLayout() != null) {
      String location = this.getAncestorLayout().getLocation(this);
      if ("South".equals(location) || "North".equals(location)) {
        panel.setVertical(false);
      }

      if ("East".equals(location) || "West".equals(location)) {
        panel.setVertical(true);
      }
    }

    panel.updateLayout();
    Dimension preferredSize = super.getPreferredSize();

    // A docked palette stretches to the root pane's full width along north and south, or full
    // height along east and west.
    if (!isFloating() && getAncestorLayout() != null) {
      Dimension size = getRootPane().getSize();
      String location = getAncestorLayout().getLocation(this);

      if ("South".equals(location) || "North".equals(location)) {
        preferredSize = new Dimension(size.width, preferredSize.height);
      } else if ("East".equals(location) || "West".equals(location)) {
        preferredSize = new Dimension(preferredSize.width, size.height);
      }
    }

    return preferredSize;
  }

}
