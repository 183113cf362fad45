/*
 * When fired, builds a position modifier action of the joint-normal jitter type and applies it to
 * the graphboard's model, so the visualization's position modifier becomes that jitter. A model
 * failure goes to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.position;

import com.qualara.vis.action.element.SetPositionModifierAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.element.PositionModifierType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class AddJitterAction extends AbstractAction
{
  private final Graphboard graphboard;

  public AddJitterAction(Graphboard graphboard, Icon icon)
  {
    // A null name gives the action only the icon, so a button built from it shows no text.
    super(null, icon);
    this.graphboard = graphboard;
  }

  private static String getName()
  {
    return ActionInternationalization.getLocalizedMessage("smoothLine");
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      SetPositionModifierAction action = new SetPositionModifierAction( PositionModifierType.JITTER_JOINT_NORMAL );
      // The model applies the modifier. An NviznModelException is handed to the error handler, not
      // rethrown, so the event thread carries on.
      graphboard.getModel().apply(action);
    }
    catch (NviznModelException e)
    {
      graphboard.getErrorHandler().handleThrowable(e);
    }
  }
}
