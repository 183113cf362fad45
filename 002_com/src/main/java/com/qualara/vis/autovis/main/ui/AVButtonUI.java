/*
 * Paints each Swing button as a vertical two-color gradient chosen from its state. It then hands
 * the same graphics to the wrapped base UI, which draws the label and icon on top. installUI swaps
 * the default border for an outline around a margin border.
 */
package com.qualara.vis.autovis.main.ui;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicButtonUI;

//////////////////////////////////////////////////////////////////////
// AVButtonUI
//
// Extends the standard button UI to give a very basic button look.
//////////////////////////////////////////////////////////////////////

class AVButtonUI extends BasicButtonUI
  {

  //////////////////////////////////////////////////////////////////////
  // Constructor

  AVButtonUI(ButtonUI base)
    {
    baseButtonUI = base;
    }

  //////////////////////////////////////////////////////////////////////
  // ButtonUI: COSMETIC

  public void installUI(JComponent c)
    {
    // The standard install runs first, so the compound border set below replaces the default
    // border.
    super.installUI(c);
    AbstractButton b = (AbstractButton)c;
    Border out = BorderFactory.createLineBorder(AutoVisUI.buttonOutline);
    Border ins = new BasicBorders.MarginBorder();
    // The line outline is outside and the margin border inside, so the button's margin insets stay
    // inside the outline.
    b.setBorder(BorderFactory.createCompoundBorder(out,ins));
    }
  //////////////////////////////////////////////////////////////////////
  // ButtonUI: PAINT

  public void paint(Graphics g, JComponent c)
    {
    AbstractButton b = (AbstractButton)c;
    if(!b.isEnabled())
      {
      // Disabled buttons get only the background, no label
      AutoVisUI.paintBackground(g,b,AutoVisUI.back2,AutoVisUI
                      .back2);
      // Returning here skips the base UI, so no label or icon is drawn.
      return;
      }
    else if(b.getModel().isArmed() && b.getModel().isPressed())
      {
      // The gradient runs reversed, dark at the top, only while the mouse is held down over the
      // button.
      AutoVisUI.paintBackground(g,b,AutoVisUI.button2,
                      AutoVisUI.button1);
      }
    else if("selected".equals(b.getActionCommand()))
      {
      // Selection is read from the action command string "selected", not from the button model.
      AutoVisUI.paintBackground(g,b,AutoVisUI.buttonHighlight1, AutoVisUI.buttonHighlight2);
      }
    else
      {
      AutoVisUI.paintBackground(g,b,AutoVisUI.button1,
                      AutoVisUI.button2);
      }
    // The base UI draws the label over the gradient painted above.
    baseButtonUI.paint(g,c);
    }

  //////////////////////////////////////////////////////////////////////
  // Data

  private final ButtonUI baseButtonUI;

  }
