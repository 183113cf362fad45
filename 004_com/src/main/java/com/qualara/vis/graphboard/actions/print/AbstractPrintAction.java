/*
 * Base Swing action for the print actions. It carries a print request attribute set that other
 * code can set and read.
 */
package com.qualara.vis.graphboard.actions.print;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractPrintAction extends AbstractAction
{
  /**
   * Null until setPrintRequestAttributeSet is called. Subclasses read it directly.
   */
  protected PrintRequestAttributeSet pras;

  protected AbstractPrintAction(String name, Icon icon)
  {
    super(name, icon);
  }

  public PrintRequestAttributeSet getPrintRequestAttributeSet()
  {
    return pras;
  }

  public void setPrintRequestAttributeSet(PrintRequestAttributeSet pras)
  {
    this.pras = pras;
  }
}
