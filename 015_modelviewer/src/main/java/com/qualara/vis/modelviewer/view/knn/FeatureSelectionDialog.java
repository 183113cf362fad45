/*
 * Modal Swing base dialog for choosing a set of features. The constructor stacks a subclass-made
 * label panel, a one-column grid of feature comboboxes and an OK, Cancel and Help button row.
 * Every combobox offers all features, and the first ones are preselected with the currently used
 * features by position. OK collects the non-empty selections in combobox order and passes them to
 * setSelectedFeatureList; Cancel and Escape hide and dispose the dialog. Subclasses supply the
 * feature lists, the labels and what happens with the result; because these abstract methods run
 * inside this constructor, subclass field initializers have not run yet when they are called.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.commoncode.fieldchooser.component.CommonField;
import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.commoncode.fieldchooser.component.FieldComboBox;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.help.HelpUtil;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * FeatureSelectionDialog is the parent dialog.
 * It has three panels: a label panel, a GridLayout of feature comboboxes
 * preselected with the used features, and a button panel.
 */
public abstract class FeatureSelectionDialog extends JDialog {
	
	/**
	 * {@link ModelViewerUIComponentImpl}
	 */
	protected final ModelViewerUIComponentImpl ui;
	
	/**
	 * Help topic ID passed to the help button.
	 */
	private final String helpId;
	
    protected DataModel dataModel;
    
    /**
     * Number of feature comboboxes shown; it must be set before createFeaturePanel runs.
     */
    private Integer featureNumber ;
    /**
     * The feature comboboxes shown in the dialog, read when the selection is applied
     */
	private List<FieldComboBox> featureComboBoxList;

    
	/**
	 * Constructor of {@link FeatureSelectionDialog} class
	 */
	public FeatureSelectionDialog(final String title, ModelViewerUIComponentImpl ui, DataModel dataModel, String helpId) {
		// The dialog is modal and owned by the frame that contains the UI component.
		super(JOptionPane.getFrameForComponent(ui), title, true);
		this.ui = ui;
		this.dataModel = dataModel;
        this.helpId = helpId;
		// Runs first because createFeaturePanel sizes the grid from featureNumber.
		initFeatureNumber();
		this.add(createLabelPanel(), BorderLayout.NORTH);
		this.add(createFeaturePanel(), BorderLayout.CENTER);
		this.add(createButtonPanel(), BorderLayout.SOUTH);
		// Binds the Escape key to the same action as the Cancel button.
		VizUtils.registerEscapeStorke(this, getCancelAction());
		this.setResizable(false);
		this.pack();
	}
	
	private void initFeatureNumber(){
		// Five slots when the model has a response, six otherwise, never more than the number of
		// features: 8 features with a response gives 5, and 3 features gives 3.
		if (dataModel.getKnnDataModel().getResponseName() != null)
	        featureNumber = Math.min(5,getAllFeatureList().size());
	    else
	    	featureNumber = Math.min(6,getAllFeatureList().size());
	}
	
	/**
	 * One field per feature, named by the feature name; categorical features become SET fields and
	 * others RANGE, and insert's return value is kept as the new set.
	 */
	protected FieldSet createFeatrueComboBoxDataSet(){
        FieldSet features = new FieldSet();
        for(int i = 0 ; i < getAllFeatureList().size(); i++){
        	Feature feature = getAllFeatureList().get(i);
			features  = features.insert(new FeatureComboBoxField(
					feature, feature.isCategorical() ? CommonFieldType.SET : CommonFieldType.RANGE));
        }
        return features;
	}
    /**
     * Return a panel containing some labels
     * @return {@link JPanel}
     */
	protected abstract JPanel createLabelPanel();

	private JPanel createFeaturePanel() {
		// Rebuilt here in panel order, which is the order the OK action reads the selections in.
		featureComboBoxList = new ArrayList<FieldComboBox>();
        // One grid row per combobox, in a single column.
        JPanel featurePanel = new JPanel(new GridLayout(featureNumber, 1));
        FieldSet features = createFeatrueComboBoxDataSet();
        for (int i = 0; i < featureNumber; i++) {
        	featurePanel.add(createFeatureFieldPanel(features, i, featureComboBoxList));
        }
        return featurePanel;		
	}
	/**
	 * @return List<Feature> all the feature.
	 */
	protected abstract List<Feature> getAllFeatureList();
	
	protected abstract List<Feature> getUsedFeatureList();

    private JPanel createFeatureFieldPanel(FieldSet features, int index, List<FieldComboBox> featureComboList ){
        JPanel panle = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel featureFieldLabel = new JLabel(ModelViewerInternationalization.getLocalizedMessage("feature", ui.getLocale())+ " " + (index+1) + " : ");
        panle.add(featureFieldLabel);
        FieldComboBoxModel fieldComboBoxModel = new FieldComboBoxModel();
        fieldComboBoxModel.setFieldSet(features);
        FieldComboBox featureComboBox = new FieldComboBox(fieldComboBoxModel);
        // Preselects the used feature at the same position, looked up by feature name: with 2 used
        // features and 5 slots, slots 1 and 2 are filled and 3 to 5 start empty.
        if (index < getUsedFeatureList().size()) 
        {
        	CommonField field = (CommonField) features.get(getUsedFeatureList().get(index).getFeatureName());
            featureComboBox.setSelectedItem(field);
        }
        featureComboBox.setPreferredSize(new Dimension(250, 30));
        featureComboList.add(featureComboBox);
        panle.add(featureComboBox);
        return panle;
    }
	
    
    private JPanel createButtonPanel () {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton(StringUtilities.getLabelForOkButton());
        JButton cancelButton = new JButton(StringUtilities.getLabelForCancelButton());
        // Help opens the topic helpId through the graphboard's help handler.
        final JButton helpButton = HelpUtil.getHelpButton(ui.getGraphboard(false).getHelpHander(), getRootPane(), helpId);
        cancelButton.addActionListener(getCancelAction());
        okButton.addActionListener(getOkAction());
        
        panel.add(okButton);
        panel.add(cancelButton);
        panel.add(helpButton);
        
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(okButton);
        return panel;
    }

    
	private AbstractAction getCancelAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {

				setVisible(false);
				// Nothing is passed to setSelectedFeatureList on cancel.
				dispose();

			}
		};
	}
	
	protected abstract void setSelectedFeatureList(List<Feature> featureList);
    
    private ActionListener getOkAction(){
        return  new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // The dialog is only hidden here, not disposed.
                setVisible(false);
                List<Feature> res = new ArrayList<Feature>();
                FeatureComboBoxField result;
				// Empty comboboxes are skipped and duplicates are not removed, so one feature
				// chosen twice appears twice in the result.
				for(FieldComboBox fieldComboBox : featureComboBoxList){
            		if(fieldComboBox.getSelectedItem() == null ) 
            			continue;
            		result = (FeatureComboBoxField)fieldComboBox.getSelectedItem();
            		res.add(result.getFeature());
            	}
            	setSelectedFeatureList(res);
            }
        };
        
    }
    

    /**
     * This is the {@link CommonField} subclass for used in the combobox with Feature object
     */
    protected final class FeatureComboBoxField extends CommonField {
    	
    	private Feature feature;
    	
		public FeatureComboBoxField(final Feature feature, CommonFieldType type) {
			// The field name is the feature name, which is the key used by features.get for
			// preselection.
			super(feature.getFeatureName(), type);
			this.feature = feature;
		}
		/**
		 * @return the feature
		 */
		public Feature getFeature() {
			return feature;
		}
    	
		
    }

}
