package com.qualara.vis.autovis.main.ui;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

//////////////////////////////////////////////////////////////////////
// AVPanelUI
//
// Extends the standard panel UI to give a very basic panel look.
//////////////////////////////////////////////////////////////////////

class AVPanelUI extends BasicPanelUI
  {
  //////////////////////////////////////////////////////////////////////
  // PanelUI

  public void paint(Graphics g, JComponent c)
    {
    // Paints this panel's slice of the frame-wide gradient, so nested panels blend into one
    // continuous background.
    AutoVisUI.paintBackground(g,c);
    }

  }
