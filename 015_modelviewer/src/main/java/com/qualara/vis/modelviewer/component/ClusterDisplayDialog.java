/*
 * A modal dialog that lets the user edit the cluster view's display options held in a DataModel.
 * Each constructor stores the model and an anchor component, then initialize builds controls
 * seeded from the model, sizes and centres the dialog, and shows it; for a modal dialog setVisible
 * blocks, so the constructor returns only after the dialog closes. The evaluation-field list is
 * filled from the model's displayed evaluation features, each wrapped in an EvaluationField that
 * keeps its Feature, and the list is preselected from the model's selected features. OK validates,
 * writes every option and the chosen features back, disposes and fires a change; Cancel or Escape
 * dispose without writing anything.
 */
package com.qualara.vis.modelviewer.component;

import com.qualara.commoncode.fieldchooser.component.CommonField;
import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldSelectionList;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.commoncode.fieldchooser.util.FieldChooserHelpHandler;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This dialog provides the user with some options to customize the 
 * cluster model display
 * 
 *
 */
public class ClusterDisplayDialog extends JDialog implements
		ActionListener, FieldChooserHelpHandler, ChangeListener {

	/**
	 * Read when the controls are built, and written back only when OK passes validation.
	 */
	private DataModel dataModel = null;
	/**
	 * Used only to centre the dialog on this component's root window.
	 */
	private JComponent parent = null;
	
	// UI components
	private JCheckBox mShowFeatureCheckbox;
	private JCheckBox mShowEvaluationFieldCheckbox;
	private JCheckBox mDescriptionCheckbox;
	private JCheckBox mShowMembershipCheckbox;
	private JFormattedTextField mMaxNumCatTxt;
	private JButton mOkBtn;
	private JButton mCancelBtn;
	private FieldSelectionList fieldSelectionList;
	private JLabel fieldsLbl;
	
	/**
	 * Last selection state of the evaluation checkbox that stateChanged saw; lets it ignore
	 * ChangeEvents such as rollover or press that do not change the selection.
	 */
	boolean evalFieldCheckBoxChecked = false;
	
	/**
	 * Instantiates a new ClusterDisplayDialog instance with a parent JDialog
	 * 
	 * @param dataModel the DataModel instance
	 * @param parent the JComponent instance representing a parent dialog
	 * @param parentDialog the parent JDialog
	 */
    public ClusterDisplayDialog(DataModel dataModel, JComponent parent, JDialog parentDialog) {
        // The model is dereferenced for the title before it is stored, so a null model fails here;
        // true makes the dialog modal.
        super(parentDialog, ModelViewerInternationalization.getLocalizedMessage("display", dataModel.getUiLocale()), true);
        this.dataModel = dataModel;
        this.parent = parent;
        // Blocks until the dialog is disposed, because initialize shows a modal dialog.
        initialize();
    }
    
	/**
	 * Instantiates a new ClusterDisplayDialog instance with a parent JFrame
	 * 
	 * @param dataModel the DataModel instance
	 * @param parent the JComponent instance representing a parent dialog
	 * @param frame the parent JFrame
	 */
    public ClusterDisplayDialog(DataModel dataModel, JComponent parent, JFrame frame) {
        super(frame, ModelViewerInternationalization.getLocalizedMessage("display", dataModel.getUiLocale()), true);
        this.dataModel = dataModel;
        this.parent = parent;
        initialize();
    }

	/**
	 * Construct the UI components to display a dialog.
	 */
	private void initialize() {
		
		// Controls must exist before pack can compute the preferred size; showing comes last
		// because it blocks.
		build();

		pack();
		setResizable(false);
		setLocationRelativeTo(SwingUtilities.getRoot(parent));
		setVisible(true);
	}

	/**
	 * Builds the internal UI components for the cluster display options dialog.
	 */
	@SuppressWarnings("serial")
	private void build() {
		
		// Each checkbox takes its label and mnemonic from the same message key, so the underlined
		// letter matches the key it responds to.
		String showFeatureStr = ModelViewerInternationalization.getLocalizedMessage("displayFeatures",dataModel.getUiLocale());
		int fMnemonicInt = ModelViewerInternationalization.getMnemonicKey("displayFeatures",dataModel.getUiLocale());
		mShowFeatureCheckbox = new JCheckBox(ModelViewerInternationalization.getLabelWithMnemonic(showFeatureStr, fMnemonicInt));	
		mShowFeatureCheckbox.setMnemonic(fMnemonicInt);
		String showEvalFieldStr = ModelViewerInternationalization.getLocalizedMessage("displayEvaluationFields",dataModel.getUiLocale());
		int efMnemonicInt = ModelViewerInternationalization.getMnemonicKey("displayEvaluationFields",dataModel.getUiLocale());
		mShowEvaluationFieldCheckbox = new JCheckBox(ModelViewerInternationalization.getLabelWithMnemonic(showEvalFieldStr, efMnemonicInt));
		mShowEvaluationFieldCheckbox.setMnemonic(efMnemonicInt);
		String showDesStr = ModelViewerInternationalization.getLocalizedMessage("displayDescriptions", dataModel.getUiLocale());
		int dMnemonicInt = ModelViewerInternationalization.getMnemonicKey("displayDescriptions", dataModel.getUiLocale());
		mDescriptionCheckbox = new JCheckBox(ModelViewerInternationalization.getLabelWithMnemonic(showDesStr, dMnemonicInt));
		mDescriptionCheckbox.setMnemonic(dMnemonicInt);
		String showMemStr = ModelViewerInternationalization.getLocalizedMessage("displayMembership", dataModel.getUiLocale());
		int mMnemonicInt = ModelViewerInternationalization.getMnemonicKey("displayMembership", dataModel.getUiLocale());
		mShowMembershipCheckbox = new JCheckBox(ModelViewerInternationalization.getLabelWithMnemonic(showMemStr, mMnemonicInt));
		mShowMembershipCheckbox.setMnemonic(mMnemonicInt);
		
		// Registered before the setSelected calls below, so seeding a selected evaluation checkbox
		// fires stateChanged while the list and label are still null; stateChanged tolerates that
		// and only records the flag.
		mShowEvaluationFieldCheckbox.addChangeListener(this);
		
		mShowFeatureCheckbox.setSelected(dataModel.isClusterShowFeature());
		mShowEvaluationFieldCheckbox.setSelected(dataModel.isClusterShowEvaluationField());
		mDescriptionCheckbox.setSelected(dataModel.isClusterShowDescription());
		mShowMembershipCheckbox.setSelected(dataModel.isClusterShowMembership());

		// create the ClusterMaxCategories text field
		JLabel maxCatTxtLabel = new JLabel(ModelViewerInternationalization.getLocalizedMessage("displayMaxNumCategories", dataModel.getUiLocale()));
		
		// Accepts every field, so the list shows the whole base set.
		FieldFilter ff = new FieldFilter(){ 
			public boolean include(Field field){
				return true;
			}
		};		
		
		FieldListModel fieldList = new FieldListModel();

		fieldList.setFieldFilter(ff);
		fieldList.setFieldSet(createBaseFieldSet());
		
		// The dialog itself is the help handler, through doHelp.
		fieldSelectionList = new FieldSelectionList(fieldList, "Cluster Display", this);
		
		// Preselection is built from fresh EvaluationField objects for the model's selected
		// features.
		fieldSelectionList.setSelectedValues(getSelectedEvaluationFieldSet());
		
		fieldsLbl = new JLabel(ModelViewerInternationalization.getLocalizedMessage("displayFields",dataModel.getUiLocale()));
		ModelViewerInternationalization.makeComponentAccessible(fieldSelectionList.getJList(), fieldsLbl, "displayFields", dataModel.getUiLocale());
		
		// set the state for fields
		setComponentEnableState(fieldSelectionList,dataModel.isClusterShowEvaluationField());
		setComponentEnableState(fieldsLbl, dataModel.isClusterShowEvaluationField());

		mMaxNumCatTxt = new JFormattedTextField();
		// Seeds the field with the model's value; three columns sets only the width, not a limit
		// on digits.
		mMaxNumCatTxt.setValue(dataModel.getClusterMaxCategories());
		mMaxNumCatTxt.setColumns(3);
		
		ModelViewerInternationalization.makeComponentAccessible(mMaxNumCatTxt, maxCatTxtLabel, "displayMaxNumCategories", dataModel.getUiLocale());

		// create the ok and cancel buttons.
		mOkBtn = new JButton(ModelViewerInternationalization.getLocalizedMessage("displayOk", dataModel.getUiLocale()));
		// Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(mOkBtn);
		
		mCancelBtn = new JButton(ModelViewerInternationalization.getLocalizedMessage("displayCancel", dataModel.getUiLocale()));
		// Both buttons go to actionPerformed, which tells them apart by event source.
		mOkBtn.addActionListener(this);
		mCancelBtn.addActionListener(this);		
		
		
		JPanel p1 = new JPanel();
		p1.add(mOkBtn);
		p1.add(mCancelBtn);

		// assign the components to the pane, organizing the layout
		JPanel buttonsPane = new JPanel();
		buttonsPane.setBorder( BorderFactory.createEmptyBorder(10,10,10,10) );		
		buttonsPane.setLayout(new GridBagLayout());
		// A single constraints object is reused; addUsingGBL overwrites position, span, anchor and
		// insets on each call, while fill and weights stay as set here.
		GridBagConstraints  c = new GridBagConstraints();	
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.weighty = 0;
		int anchorVal = GridBagConstraints.LINE_START;
		Insets inSets = new Insets(0,5,0,5);
		addUsingGBL(buttonsPane, mShowFeatureCheckbox, c, 0, 0, 3, 1, anchorVal, inSets);
		addUsingGBL(buttonsPane, mShowEvaluationFieldCheckbox, c, 0, 1, 3, 1, anchorVal, inSets);
		// The larger left inset indents the label and list under the evaluation checkbox they
		// depend on.
		addUsingGBL(buttonsPane, fieldsLbl, c, 0, 2, 3, 1, anchorVal, new Insets(0,25,0,5));
		addUsingGBL(buttonsPane, fieldSelectionList, c, 0, 3, 3, 1, anchorVal, new Insets(0,25,0,5));
		addUsingGBL(buttonsPane, mDescriptionCheckbox, c, 0, 4, 3, 1, anchorVal, inSets);
		addUsingGBL(buttonsPane, mShowMembershipCheckbox, c, 0, 5, 3, 1, anchorVal, inSets);
		// The label and the text field share row 6, in columns 0 and 1.
		addUsingGBL(buttonsPane, maxCatTxtLabel, c, 0, 6, 1, 1, anchorVal, inSets);
		addUsingGBL(buttonsPane, mMaxNumCatTxt, c, 1, 6, 1, 1, anchorVal, inSets);
		addUsingGBL(buttonsPane, p1, c, 0, 7, 3, 1, anchorVal, inSets);
		getContentPane().add(buttonsPane);
		
		// Runs after the seeded enable states, so it can disable controls that were enabled above.
		enableControls();
		
		/// set the default status for the input dialog
		getRootPane().setDefaultButton(mOkBtn);
		
		// Escape closes the dialog without writing to the model, like Cancel.
		VizUtils.registerEscapeStorke( this, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				ClusterDisplayDialog.this.dispose();
			}
		});

	}
	
	
	/**
	 * Set the enable state for necessary components. 
	 */
	private void enableControls()	{

		// With no displayed evaluation features the whole evaluation section is disabled, whatever
		// the checkbox's selected state is.
		List displayedFeatureList = dataModel.getClusterDisplayedEvalFeatureList();
		
		// enable or disable the entire Evaluation Field section based on wheter
		// there are active cluster model evaluation fields.
		if (displayedFeatureList == null || displayedFeatureList.size() == 0) {
			mShowEvaluationFieldCheckbox.setEnabled(false);
			setComponentEnableState(fieldSelectionList, false);
			setComponentEnableState(fieldsLbl, false);
		}
		
		// these options are disabled when the main view cells are displayed as 'Minimal'
		boolean mainViewOptionEnable = true;
		
		// In the minimal cell view only the description option is switched off; the other
		// checkboxes stay usable.
		if (dataModel.getClusterCellsType() == DataModel.ClusterViewType.cellsMinimal)
			mainViewOptionEnable = false;
		
		setComponentEnableState(mDescriptionCheckbox, mainViewOptionEnable);
	}

	/**
	 * Places one component in the grid by rewriting the shared constraints; null insets become all
	 * zeros.
	 */
	private void addUsingGBL(Container container, JComponent component, GridBagConstraints c, int gridx,
			int gridy, int gridwidth, int gridheight, int anchor, Insets insets) {
		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		c.anchor = anchor;
		if (insets == null) {
			c.insets = new Insets(0, 0, 0, 0);
		} else {
			c.insets = insets;
		}
		container.add(component, c);
	}


	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		Object ac = e.getSource();
		if (ac == mOkBtn) {

			// On failure the dialog stays open so the user can correct the choice.
			if (!isValidState()) {
				return;
			}
			
			// set the option for check scalability
			dataModel.setCheckScalability(true);
			// update data model with the new properties
			dataModel.setClusterShowFeature(mShowFeatureCheckbox.isSelected());
			dataModel.setClusterShowEvaluationField(mShowEvaluationFieldCheckbox.isSelected());
			dataModel.setClusterShowDescription(mDescriptionCheckbox.isSelected());
			dataModel.setClusterShowMembership(mShowMembershipCheckbox.isSelected());
			// The field's committed value is parsed from its text form, for example a value of 5
			// becomes "5" and then 5.
			dataModel.setClusterMaxCategories(Integer.parseInt(mMaxNumCatTxt.getValue().toString()));

		
			// Items are EvaluationField instances, because the list was built only from them; each
			// is mapped back to its Feature.
			List fieldNameList = fieldSelectionList.getSelectedValues();
			List selectedEvalFeatureList = new ArrayList();
			Iterator iter = fieldNameList.iterator();
			
			// collect the features of the selected evaluation fields and
			// update the DataModel
			while (iter.hasNext()) {
				EvaluationField field = (EvaluationField) iter.next();				
				selectedEvalFeatureList.add(field.getFeature());
				
			}
			dataModel.setSelectedEvalFeatureList(selectedEvalFeatureList);
					
			// Disposes before notifying, so listeners react to the change after the dialog is
			// gone.
			dispose();
			dataModel.fireDataModelChange(DataModelChangeType.CLUSTER_MAINVIEW_TYPE);
			
		} else if (ac == mCancelBtn) {
			dispose();
		}
	}

	public void doHelp() {
		
		
	}
	
    /**
     * Builds the list's choices from the displayed evaluation features: categorical features
     * become SET fields and others RANGE fields, each named by its display name. A null list gives
     * an empty set; the set returned by insert is assigned back on every pass.
     */
    private FieldSet createBaseFieldSet(){
    	
    	List displayedFeatureList = dataModel.getClusterDisplayedEvalFeatureList();
		
    	FieldSet fieldSet = new FieldSet();
		
		if (displayedFeatureList == null)
			return fieldSet;

		EvaluationField ef = null;
		Feature feature = null;
			
		CommonFieldType cType = null;
		Iterator it=displayedFeatureList.iterator();
		while (it.hasNext()) {
			feature = (Feature)it.next();

			if (feature.isCategorical()) {
				cType = CommonFieldType.SET;
			} else {
				cType = CommonFieldType.RANGE;
			}
			ef = new EvaluationField(feature.getDisplayName(), cType, feature);
			fieldSet = fieldSet.insert(ef);
		}
		return fieldSet;
    }
    
    /**
     * Maps the model's selected features to EvaluationFields with the same SET/RANGE rule, as a
     * list for setSelectedValues; null gives an empty list.
     */
    private ArrayList<EvaluationField> getSelectedEvaluationFieldSet(){

    	ArrayList<EvaluationField> selectedEvalFeatureSet = new ArrayList<EvaluationField>();
    	
    	List selectedEvalFeatureList = dataModel.getSelectedEvalFeatureList();
		
		if (selectedEvalFeatureList == null)
			return selectedEvalFeatureSet;

		EvaluationField ef = null;
		Feature feature = null;
			
		CommonFieldType cType = null;
		Iterator it=selectedEvalFeatureList.iterator();
		while (it.hasNext()) {
			feature = (Feature)it.next();

			if (feature.isCategorical()) {
				cType = CommonFieldType.SET;
			} else {
				cType = CommonFieldType.RANGE;
			}
			ef = new EvaluationField(feature.getDisplayName(), cType, feature);
			selectedEvalFeatureSet.add(ef);
		}
		
		return selectedEvalFeatureSet;
    }
    
    /**
     * Same mapping over all displayed evaluation features; stateChanged uses it to select
     * everything at once.
     */
    private ArrayList<EvaluationField> getAllEvaluationFieldSet(){

    	ArrayList<EvaluationField> selectedEvalFeatureSet = new ArrayList<EvaluationField>();
    	
    	List selectedEvalFeatureList = dataModel.getClusterDisplayedEvalFeatureList();
		
		if (selectedEvalFeatureList == null)
			return selectedEvalFeatureSet;

		EvaluationField ef = null;
		Feature feature = null;
			
		CommonFieldType cType = null;
		Iterator it=selectedEvalFeatureList.iterator();
		while (it.hasNext()) {
			feature = (Feature)it.next();

			if (feature.isCategorical()) {
				cType = CommonFieldType.SET;
			} else {
				cType = CommonFieldType.RANGE;
			}
			ef = new EvaluationField(feature.getDisplayName(), cType, feature);
			selectedEvalFeatureSet.add(ef);
		}
		
		return selectedEvalFeatureSet;
    }
    
    /**
     * Copies the model's selected features into a typed list; null gives an empty list.
     */
    private ArrayList<Feature> getAllEvaluationList(){

    	ArrayList<Feature> selectedEvalList = new ArrayList<Feature>();
    	
    	List selectedEvalFeatureList = dataModel.getSelectedEvalFeatureList();
		
		if (selectedEvalFeatureList == null)
			return selectedEvalList;

		Feature feature = null;
			
		Iterator it=selectedEvalFeatureList.iterator();
		while (it.hasNext()) {
			feature = (Feature)it.next();
			selectedEvalList.add(feature);
		}
		
		return selectedEvalList;
    }

    /**
     * Pairs the name and type the field chooser shows with the Feature behind them, so OK can turn
     * the user's selection back into features.
     */
    class EvaluationField extends CommonField {
    	private final Feature feature;
    	
    	EvaluationField(String name, CommonFieldType type, Feature feature) {
    		super(name, type);
    		this.feature = feature;
    	}
    	
    	Feature getFeature() {
    		return feature;
    	}
    }

	/**
	 * Recurses through a JComponent's children before setting the component itself, so a whole
	 * panel is toggled at once; non-JComponents and null are skipped, since instanceof fails for
	 * both.
	 */
	private void setComponentEnableState(Component comp, boolean stateEnabled) {

		if (comp instanceof JComponent) {
			Component[] list = ((Container)comp).getComponents();
			for (int i=0;i<((Container)comp).getComponentCount();i++) {
				setComponentEnableState(list[i], stateEnabled);
			}
			comp.setEnabled(stateEnabled);
		}		
	}

	/**
	 * Rejects OK only when the evaluation checkbox is both enabled and checked but no field is
	 * chosen; it then warns and returns false. A disabled or unchecked box always passes.
	 */
	private boolean isValidState() {
		boolean status = true;
		
		List selectedEvalList = fieldSelectionList.getSelectedValues();
	
		// check if the evaluation field is selected
		if (mShowEvaluationFieldCheckbox.isEnabled() &&
			 mShowEvaluationFieldCheckbox.isSelected() && 
			selectedEvalList.size() == 0) { 
			status = false;
			ModelViewerOptionPane.showMessageDialog(this,
								ModelViewerInternationalization.getLocalizedMessage("validAlertMsg", dataModel.getUiLocale()),
									ModelViewerInternationalization.getLocalizedMessage("display", dataModel.getUiLocale()),
									JOptionPane.WARNING_MESSAGE);
		}
			
		return status;
		
	}
	
	/**
	 * Keeps the field list and its label enabled only while the evaluation checkbox is checked.
	 */
	public void stateChanged(ChangeEvent evt) {
		if (evt.getSource() == mShowEvaluationFieldCheckbox) {
			// Ignores ChangeEvents that leave the selection as it was last seen.
			if (evalFieldCheckBoxChecked == mShowEvaluationFieldCheckbox.isSelected())
				return;
			
			setComponentEnableState(fieldSelectionList,mShowEvaluationFieldCheckbox.isSelected());
			setComponentEnableState(fieldsLbl, mShowEvaluationFieldCheckbox.isSelected());
			
			// On checking with nothing chosen, every displayed field is selected; for example,
			// with three displayed features and none selected, all three become selected. An
			// existing selection is kept.
			if (mShowEvaluationFieldCheckbox.isSelected()) {
				// Null while build is still seeding the checkboxes, before the list exists.
				if (fieldSelectionList != null) {
					List selectedFeatureList = fieldSelectionList.getSelectedValues();
					if (selectedFeatureList == null || selectedFeatureList.size() == 0)
						fieldSelectionList.setSelectedValues(getAllEvaluationFieldSet());
				}
			}
			// Recorded after the handling, so the next ChangeEvent is compared against this state.
			evalFieldCheckBoxChecked = mShowEvaluationFieldCheckbox.isSelected();
		}		
	}	
}
