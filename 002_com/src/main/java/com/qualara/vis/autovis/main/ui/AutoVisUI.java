/*
 * Installs a custom look for buttons and panels. install switches to the system look and feel and
 * builds one shared button UI that wraps a fresh instance of the system button UI class. It also
 * builds one shared panel UI, then registers this class under both UI keys. Swing then calls
 * createUI for each JButton and JPanel and gets back those shared instances. Those instances paint
 * through the two gradient helpers.
 */
package com.qualara.vis.autovis.main.ui;

import com.qualara.vis.specification.ColorNaming;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;

//////////////////////////////////////////////////////////////////////
// AutoVisUI
//
// A custom set of UIs for vanilla AutoVis style.
//////////////////////////////////////////////////////////////////////

public class AutoVisUI extends ComponentUI
  {

  //////////////////////////////////////////////////////////////////////
  // COSMETIC CHOICES

  public static final Color buttonOutline = ColorNaming.toColor("#003C74");
  public static final Color back1 = ColorNaming.toColor("#94b8d8");
  public static final Color back2 = ColorNaming.toColor("#5192ca");
  static       final Color buttonHighlight1= ColorNaming.toColor("#ffffff");
  static       final Color buttonHighlight2= ColorNaming.toColor("#bcbbce");
  static       final Color button1     = ColorNaming.toColor("#CEE7FF");
  static       final Color button2     = ColorNaming.toColor("#6982EE");
  static       final Color textfield   = new Color(0xE6,0xF0,0xFF);
  static       final Color buttonFocusPaint = new Color(20,50,200,100);
  static       final Color buttonSelectedFill  = ColorNaming.toColor("#003C7480");

  //////////////////////////////////////////////////////////////////////
  // INSTALL

  public static void install()
    {
    // Exceptions are swallowed. A failure before the put calls leaves the standard UIs registered.
    try
      {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      // This must run after setLookAndFeel and before the "ButtonUI" entry is overwritten below,
      // so the wrapped base is the system button UI and not this class.
      ButtonUI base = (ButtonUI)UIManager.getDefaults().getUIClass("ButtonUI").newInstance();
      buttonUI = new AVButtonUI(base);
      panelUI  = new AVPanelUI();
      String cn= AutoVisUI.class.getName();
      // UIManager treats the value as a class name and calls its static createUI for each
      // component.
      UIManager.put("ButtonUI",cn);
      UIManager.put("PanelUI", cn);
      }
    catch(Exception ex)
      {
      }
    }

  //////////////////////////////////////////////////////////////////////
  // METHOD: createUI

  public static ComponentUI createUI(JComponent c)
    {
    // One instance serves every button, so it must keep no per-component state.
    if(c instanceof JButton)
      {
      return buttonUI;
      }
    if(c instanceof JPanel)
      {
      return panelUI;
      }
    // Any other component class mapped to these keys ends up here.
    throw new IllegalStateException("Unhandled");
    }

  //////////////////////////////////////////////////////////////////////
  // UTILITY Paint background of a component

  static void paintBackground(Graphics g, JComponent c)
    {
    Point loc   = c.getLocationOnScreen();
    Dimension ds= c.getSize();
    Frame f     = JOptionPane.getFrameForComponent(c);
    // No frame showing means there is no frame gradient to align to, so nothing is painted.
    if(!f.isShowing())
      {
      return;
      }
    Point floc  = f.getLocationOnScreen();
    Dimension fp= f.getSize();
    // The gradient spans the whole frame height in this component's coordinates, so neighbouring
    // panels join into one continuous fill. Example: frame at screen y=100 with height 600 and
    // panel at y=300 gives back1 at y=-200 and back2 at y=400.
    GradientPaint gradient = new GradientPaint(0,floc.y-loc.y,back1,0,fp.height+floc.y-loc.y,back2);
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(gradient);
    g2.fillRect(0,0,ds.width,ds.height);
    }
  static void paintBackground(Graphics g, JComponent c, Color c1, Color c2)
    {
    Dimension ds= c.getSize();
    // This gradient runs from c1 at the top to c2 at the bottom of the component alone.
    GradientPaint gradient = new GradientPaint(0,0,c1,0,ds.height,c2);
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(gradient);
    g2.fillRect(0,0,ds.width,ds.height);
    }

  //////////////////////////////////////////////////////////////////////
  // Data

  private static AVPanelUI panelUI;
  /**
   * This stays null until install succeeds, and until then createUI returns null for buttons.
   */
  private static ButtonUI buttonUI;
  }
