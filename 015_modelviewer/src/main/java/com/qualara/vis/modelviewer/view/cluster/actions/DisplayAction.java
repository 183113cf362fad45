/*
 * Action that opens a ClusterDisplayDialog owned by the top-level window containing a given
 * component, with a localized label and mnemonic.
 */
package com.qualara.vis.modelviewer.view.cluster.actions;

import com.qualara.vis.modelviewer.component.ClusterDisplayDialog;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * An action that brings up the ClusterDisplayDialog
 */
public class DisplayAction extends ClusterBaseAction {
    
    private JComponent parent;
    
    public DisplayAction( DataModel dataModel, JComponent parent ) {
        // The empty name is replaced below by the localized label that carries its mnemonic key.
        super("", dataModel); //NON-NLS
        String name =  ModelViewerInternationalization.getLocalizedMessage("display", dataModel.getUiLocale());
        int mnemonic = ModelViewerInternationalization.getMnemonicKey("display",  dataModel.getUiLocale());
    	putValue( Action.NAME, ModelViewerInternationalization.getLabelWithMnemonic(name, mnemonic));
        putValue( Action.MNEMONIC_KEY, mnemonic);
        this.parent = parent;
    }

    /**
     * This overrides the base dispatch, so no data model setter runs and no change event is fired
     * here.
     */
    public void actionPerformed( ActionEvent e ) {
        Component c = SwingUtilities.getRoot( parent );        
        // The dialog's owner is the root frame or dialog; for any other root, nothing opens.
        if( c instanceof JFrame )
            new ClusterDisplayDialog( dataModel, parent, (JFrame)c );
        else if( c instanceof JDialog )
            new ClusterDisplayDialog( dataModel, parent, (JDialog)c );
    }
    
}
