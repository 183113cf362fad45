/*
 * Action that toggles one MagnifyGlass user controller on the visualization currently shown by the
 * graphboard. It adds the controller on one call and removes it on the next. Like the merge
 * action, it is enabled only while the model reports itself valid.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.Visualization;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ToggleMagnifyControllerAction extends AbstractAction implements NviznModelEventListener {

    final private Graphboard graphboard;
    /**
     * One controller is created up front and reused, so a removal targets the same object that the
     * earlier add installed.
     */
    final private MagnifyGlass controller;
    /**
     * Records whether the last call added the controller; it changes only in actionPerformed.
     */
    private boolean added = false;
    
    public ToggleMagnifyControllerAction(Graphboard graphboard)
    {
        super("Toggle MagnifyGlass");
        this.graphboard = graphboard;
        controller = new MagnifyGlass(graphboard);
        graphboard.getModel().addListener(this);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // The visualization is looked up on each call rather than stored, so the toggle acts on
        // whatever is displayed at that moment.
        final Visualization vis = graphboard.getVisualizationComponent()
                .getVisualization();
        if (added)
            vis.removeUserController(controller);
        else
            vis.addUserController(controller);
        added = !added;
    }
    
    

    /**
     * @see com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(com.qualara.vis.graphboard.vismodel.NviznModelEvent)
     */
    public void modelChanged(NviznModelEvent eve)
    {
        setEnabled(graphboard.getModel().isValid());
    }


}
