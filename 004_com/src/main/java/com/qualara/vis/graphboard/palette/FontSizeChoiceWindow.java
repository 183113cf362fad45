/*
 * Provides a popup grid of font size buttons, one per row in a single column, taken from the
 * comma-separated "palette-font-sizes" preference. makeButtons also keeps the buttons in a list,
 * which getInitialFocusComponent scans to focus the size nearest the item's current value, so it
 * must run first. A click sets the item's command to the number plus "pt" and fires the item's
 * action.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;

public class FontSizeChoiceWindow extends ButtonGridChoiceWindow {

  private LinkedList buttons;

  protected JButton[][] makeButtons(Graphboard m_graphboard) {

    buttons = new LinkedList();
    String[] sizes = makeSizes();
    final JButton[][] buttonSet = new JButton[sizes.length][1];
    for (int i = 0; i<buttonSet.length; i++) {
      final JButton button = new JButton(sizes[i]);
      buttons.add(button);
      button.setActionCommand(sizes[i]);
      button.setOpaque(false);
      button.setBorder(null);
      button.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent event) {
              // The "pt" suffix turns the bare number into a length with a unit.
              item.setActionCommand(button.getActionCommand()+"pt");
              item.fireAction();
            }
          });
      button.setToolTipText(sizes[i] + " pt");
      buttonSet[i][0]=button;
    }
    return buttonSet;
  }

  public FontSizeChoiceWindow(Graphboard m_graphboard) {
    super(m_graphboard,false);
  }

  /**
   * Get the initial button to focus. Look through all the available buttons for
   * the size closes to what is currently shown. (In grid layouts a button is selected
   * and focussed when the mouse goes to it)
   */
  protected Component getInitialFocusComponent() {
    Component c = (Component)buttons.get(0);
    // Despite its name, this holds the best size found so far rather than a difference; 1000 lets
    // any nearby size replace the placeholder.
    double previousDiff = 1000;
    try {
      Length h = new Length(item.getActionCommand());
      double current = h.getValueInUnits(UnitType.PT, Float.NaN);
      for (Iterator it = buttons.iterator(); it.hasNext(); ) {
        JButton button = (JButton)it.next();
        double x = StringUtilities.parseDouble(button.getActionCommand());
        // For example, with a current value of 13 and sizes 8, 10, 12, 14, the choice moves from 8
        // to 10 to 12, and 14 loses the tie, so the earlier size wins. A NaN current value makes
        // every comparison false and keeps the first button.
        if (Math.abs(x-current) < Math.abs(previousDiff-current)) {
          c = button;
          previousDiff = x;
        }
      }
    } catch (Exception e) {
      // On a parse failure the warning is logged and the first button is still returned.
      Log.warning("error " + e.toString());
    }
    return c;
  }

  private String[] makeSizes() {
  	String pref = GraphboardPreferences.getString("palette-font-sizes", "8,10,12,14,16,18,20,24,32,48");
  	return pref.split(",");
  }
}
