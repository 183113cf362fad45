/*
 * Stores the graphboard by reflectively calling a static store(Graphboard) method on a class given
 * at construction. The action listens to the graphboard's model and is enabled only while the
 * model has a visualization specification, so it starts disabled until a model event arrives.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class StoreAction extends AbstractAction implements NviznModelEventListener
{

    private Graphboard graphboard = null;
    private Class storeAction = null;
    
    public StoreAction( Class storeAction, Graphboard graphboard, Icon icon )
    {
        super( ActionInternationalization.getLocalizedMessage("store"), icon );
        this.graphboard = graphboard;
        this.storeAction = storeAction;
        // Registering with the model lets modelChanged update the enabled state after each model
        // event.
        this.graphboard.getModel().addListener(this);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent evt)
    {
        if ( graphboard == null )
        {
            return;
        }
        try
        {
            if ( storeAction != null )
            {
                Method store = storeAction.getMethod("store", new Class[] { Graphboard.class } );
                // The null target means store must be static; a missing store method ends up as a
                // NoSuchMethodException handled below.
                store.invoke(null, new Object[] {graphboard} );
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the exception thrown inside store so the error handler sees the real failure
            // rather than the reflection wrapper.
            graphboard.getErrorHandler().handleThrowable(e.getCause());
        }
        catch (NoSuchMethodException e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    public void modelChanged(NviznModelEvent event)
    {
        try
        {
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
        } catch (NviznModelException e)
        {
            // A model that cannot report its specification is treated like one without a
            // specification.
            setEnabled(false);
        }        
    }

}
