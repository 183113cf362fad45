/*
 * Toggle button with a transparent, borderless look whose background comes from UISkin. Its
 * selection is mirrored both ways with a StatefulAction: selecting the button sets the action
 * active, and an action state change reselects the button.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.actions.StatefulActionListener;
import com.qualara.vis.graphboard.util.UISkin;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * <code>JToggleButton</code> that paints its background through the UI skin
 * and keeps its selection in sync with a <code>StatefulAction</code>.
 */
public class ToggleRespectingUI extends JToggleButton implements StatefulActionListener {

  public ToggleRespectingUI(Action pAction) {
    super(pAction);
    setOpaque(false);
    setBorder(new EmptyBorder(3,3,3,3));
    setFocusPainted(true);
    setRolloverEnabled(true);
    setBorderPainted(false);
  }

  ToggleRespectingUI(StatefulAction pAction) {
    this((Action)pAction);
    pAction.addListener(this);
  }

  protected void paintComponent(Graphics pGraphics){
    if (!isOpaque()){
      // The skin background is drawn first so that the superclass paints icon and text over it.
      UISkin.drawBackgroundForButtonStates(this,(Graphics2D)pGraphics,getSize());
    }
    super.paintComponent(pGraphics);
  }

  public void setEnabled(boolean pEnabled) {
    super.setEnabled(pEnabled);
    // Enabling or disabling the button does the same to its action.
    getAction().setEnabled(pEnabled);
  }

  public void setRolloverEnabled(boolean pRolloverEnabled){
    // Ignores the argument, so rollover stays on whatever a caller passes.
    super.setRolloverEnabled(true);
  }

  public void setSelected(boolean pSelected){
    // If the action calls stateChanged from setActive, this check on an unchanged state ends that
    // round trip.
    if(pSelected==isSelected())
      return;
    super.setSelected(pSelected);
    final Action vAction=getAction();
    if(vAction instanceof StatefulAction)
      ((StatefulAction)vAction).setActive(pSelected);
  }

  public void stateChanged(StatefulAction pAction) {
    setSelected(pAction.isActive());
  }

  public String toString() {
    return "ToggleButton-"+getAction().toString();
  }
}
