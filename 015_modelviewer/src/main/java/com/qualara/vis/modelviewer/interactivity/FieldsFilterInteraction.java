/*
 * Creates the checkbox that decides whether non-recommended fields are listed on the field main
 * view. Its starting state is read from the DataModel, and each toggle writes the new state back
 * and fires a change event so the canvas is redrawn.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.implementation.SwingInteraction;
import com.qualara.vis.implementation.swingControllers.SwingController;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * 
 * 
 * Represents the Checkbox "List non-recommended fields" in the upper
 * left corner of the Field-MainView
 *
 */
public class FieldsFilterInteraction implements SwingInteraction{

	public JComponent createComponent(final VisualizationComponent visualizationComponent, Locale locale) {
		// Finds the owning UI component from the visualization's Swing component, then takes the
		// DataModel that both the initial state and the listener use.
		final ModelViewerUIComponentImpl uiComponent =
			ClickOnElementInteraction.findComponentAncestor(visualizationComponent.getJComponent());
		final DataModel dataModel = uiComponent.getDataModel();
		
        String buttonText = ModelViewerInternationalization.getLocalizedMessage("labelForRecommendedFields", locale);
        // The mnemonic is looked up with the same key as the label, so the underlined letter
        // matches the localized text.
        int mnemonicKey = ModelViewerInternationalization.getMnemonicKey("labelForRecommendedFields", locale);
		JCheckBox cb = new JCheckBox(ModelViewerInternationalization.getLabelWithMnemonic(buttonText, mnemonicKey));
		cb.setMnemonic(mnemonicKey);
		// Syncs with the model so a rebuilt sidebar shows the current filter state.
		cb.setSelected(dataModel.isIncludeNonRecommendedFields());
		cb.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				JCheckBox cb = (JCheckBox) event.getSource();
				// Reads the source checkbox from the event rather than the outer cb, then stores
				// the new state before the event fires, so listeners see the updated value.
				dataModel.setIncludeNonRecommendedFields(cb.isSelected());
				// fire a data model change to repaint the canvas
				uiComponent.dataModelChanged(DataModelChangeType.FILTER_FIELD_ON_FIELDMAINVIEW);
			}
		});
		return cb;
	}

	/**
	 * Places the checkbox at the left centre of its area.
	 */
	public SwingController.LayoutStrategyType getLayoutStrategy() {
		return SwingController.LayoutStrategyType.centerLeft;
	}
}
