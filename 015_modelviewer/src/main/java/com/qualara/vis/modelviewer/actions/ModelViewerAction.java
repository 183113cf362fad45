package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.modelviewer.ModelViewer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * ModelViewerAction is a base class for the actions initiated by or within the
 * model viewer.
 */
public abstract class ModelViewerAction extends AbstractAction {

    /*
     * The ModelViewer object corresponding to this Action.
     */
    protected ModelViewer modelViewer;

    /**
     * Creates an action bound to the given ModelViewer.
     * 
     * @param modelViewer
     *            the ModelViewer whose action should be executed by this object
     */
    protected ModelViewerAction(ModelViewer modelViewer) {
        // Only checked when assertions are enabled; a null viewer otherwise fails later in
        // actionPerformed or getGraphboards.
        assert modelViewer != null;
        this.modelViewer = modelViewer;
    }

    /**
     * Implementors of the subtypes of this class should provide the code to be
     * executed for a given implementation here.
     * 
     * @param e
     *            must be passed in to pass the contents of the AWT actionPerformed()
     *            method to the code
     * @throws Throwable
     *             as it is unknowable what the action might throw at compile time.
     */
    protected abstract void fireAction(ActionEvent e) throws Throwable;

    /**
     * Final so every subclass routes failures, including Errors, to the viewer's handleThrowable
     * instead of the Swing event thread.
     */
    public final void actionPerformed(final ActionEvent e) {

        try {
            fireAction(e);
        } catch (Throwable throwable) {
            modelViewer.handleThrowable(throwable);
        }
    }

    /**
     * Convenient method to get the two graphboards being maintained by the model viewer ui component. 
     */
    protected List<Graphboard> getGraphboards(){
        // true selects the main graphboard and false the auxiliary one; the main one, when
        // present, is always listed first.
        final Graphboard graphboard = modelViewer.getComponent().getGraphboard(true);
        final Graphboard auxGraphboard = modelViewer.getComponent().getGraphboard(false);
        // Null graphboards are skipped, so the list holds zero, one or two entries.
        List<Graphboard> targetList = new ArrayList<Graphboard>(2);
        if ( graphboard != null ){
            targetList.add(graphboard);
        }
        if ( auxGraphboard != null ){
            targetList.add(auxGraphboard);
        }

        return targetList;
    }
}
