/*
 * Supplies the sidebar control for the feature settings: a panel holding one button that opens a
 * modal feature-selection dialog. The dialog is chosen when the button is clicked, from the type
 * of the auxiliary view shown at that moment, so one button serves both KNN aux views.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.implementation.SwingInteraction;
import com.qualara.vis.implementation.swingControllers.SwingController;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.knn.SelectPeersFeatureDialog;
import com.qualara.vis.modelviewer.view.knn.SelectQuadrantFeatureDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 
 * 
 * This Controller specifies the Button Component in the Sidebar for the KNN Views 
 * to configure the features.
 *
 */

public class FeatureSelectController implements SwingInteraction {

	/**
	 * Button label, read from the UI bundle when the instance is created rather than from the
	 * locale passed to createComponent.
	 */
	private final String TEXT = ModelViewerInternationalization.uiBundle.getString("selectFeatures");	

	public FeatureSelectController() {
		// nothing to do
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 * <p>
	 * Creates the Button for configuring the features
	 */
	public JComponent createComponent(final VisualizationComponent visualizationComponent, Locale locale) {
		// Finds the enclosing ModelViewerUIComponentImpl once, and the listener uses it later for
		// the aux view and data model.
		final ModelViewerUIComponentImpl uiComponent = ClickOnElementInteraction.findComponentAncestor(visualizationComponent.getJComponent());
		JPanel anchorBody = new JPanel();
		anchorBody.setSize(new Dimension(150,20));
		JButton btnSelectFeatures = new JButton(TEXT);
		btnSelectFeatures.setSize(new Dimension(150,20));
		btnSelectFeatures.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				ViewType curAuxType = uiComponent.getAuxView().getType();
				JDialog pdia = null;
				// Only KNN_PEERS and KNN_QUADRANTMAP open a dialog; any other aux view leaves pdia
				// null and the click does nothing.
				if (curAuxType == ViewType.KNN_PEERS) {
					pdia =  new SelectPeersFeatureDialog(uiComponent, uiComponent.getDataModel());
				} else if (curAuxType == ViewType.KNN_QUADRANTMAP) {
					pdia =  new SelectQuadrantFeatureDialog(uiComponent, uiComponent.getDataModel());
				}
    	        
    			if (pdia != null) {
    				pdia.setLocationRelativeTo(uiComponent);
        			// Modal, so setVisible blocks until the user closes the dialog.
        			pdia.setModal(true);
            	    pdia.setVisible(true);
    			}
			}
		});
		
		anchorBody.add(btnSelectFeatures);
		
		return anchorBody;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	public SwingController.LayoutStrategyType getLayoutStrategy() {
		return SwingController.LayoutStrategyType.defaultSetting;
	}

}
