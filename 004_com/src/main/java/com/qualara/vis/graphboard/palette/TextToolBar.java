/*
 * Base for text toolbars that host one interior component and add buttons to grow or shrink its
 * font, while subclasses supply getFontSize and setFontSize. The size is stored in preferences
 * under the palette prefix plus "fontsize". It is read back when the interior component is set and
 * written after every button press.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Text specific toolbar
 */
public abstract class TextToolBar extends LargePalette {


  protected TextToolBar(final Graphboard pGraphboard, final String pKey) {
    super(pKey, pGraphboard, true, 0, 0);
  }

  protected void setInteriorComponent(JComponent component) {
    exterior.add(component, BorderLayout.CENTER);
    // Restores the saved size, or 12 if none is stored, once the component is in place.
    setFontSize(GraphboardPreferences.getInt(prefix + "fontsize", 12));
    if(component instanceof JScrollPane) {
      // A scroll pane is unwrapped to its view so that the keyboard shortcuts below attach to the
      // viewed component rather than to the scroll pane.
      Component view = ((JScrollPane) component).getViewport().getView();
      if(view instanceof JComponent)
        component = (JComponent) view;
    }
    UiHelper.addRightShiftAsCtrlTab(component);
    UiHelper.addLeftShiftKeyboardNaviagation(component, false);
  }

  protected JPanel getButtonPanel() {
    JPanel panel = super.getButtonPanel();
    addButton(getIncreaseFontSizeAction(), "bigger.gif", PaletteInternationalization.getLocalizedMessage("largerFontToolTip"));
    addButton(getDecreaseFontSizeAction(), "smaller.gif", PaletteInternationalization.getLocalizedMessage("smallerFontToolTip"));
    return panel;
  }

  protected abstract int getFontSize();

  protected abstract void setFontSize(int pFontSize);

  ///////////// PRIVATE METHODS /////////////////

  private Action getIncreaseFontSizeAction() {
    Action increaseFontSizeAction = new AbstractAction("+") {
      public void actionPerformed(ActionEvent evt) {
        int currentFontSize = getFontSize();
        // Steps are 1 below 12 and 2 from 12 up, with no upper limit: 11 becomes 12, and 12
        // becomes 14.
        if (currentFontSize < 12) {
          setFontSize(currentFontSize + 1);
        }
        else {
          setFontSize(currentFontSize + 2);
        }
        // Stores the value read back from the subclass, so the size it actually applied is the one
        // saved.
        GraphboardPreferences.setInt(prefix + "fontsize", getFontSize());
      }

    };
    return increaseFontSizeAction;
  }

  private Action getDecreaseFontSizeAction() {
    Action decreaseFontSizeAction = new AbstractAction("-") {
      public void actionPerformed(ActionEvent evt) {

        int currentFontSize = getFontSize();
        // At 4 or less nothing changes; up to 12 the step is 1, and above it the step is 2: 13
        // becomes 11, and 5 becomes 4.
        if (currentFontSize <= 4) {
          // cannot go lower
        }
        else if (currentFontSize <= 12) {
          setFontSize(currentFontSize - 1);
        }
        else {
          setFontSize(currentFontSize - 2);
        }
        GraphboardPreferences.setInt(prefix + "fontsize", getFontSize());
      }
    };
    return decreaseFontSizeAction;
  }
}
