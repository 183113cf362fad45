package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentAdapter;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.ThreadSafe;
import com.qualara.vis.util.undo.RedoAction;
import com.qualara.vis.util.undo.UndoAction;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A parent class for the control panels used by the edit tools in step three.
 */
@NotThreadSafe
abstract class ControlPanel extends JPanel {

	/** 
	 * Builds the controls for this panel.  Assumes that the model and visualization have
	 * been set.  Called upon construction.
	 */
	abstract void build();
	
	/**
	 * The help id of this panel.
	 */
	private String helpId;

	/** The model. */
	protected WizardModel model;
	
	/** The pulldown with the different available keys. */
	protected JComboBox keysComboBox;
	
	/** The list of map feature names. */
	protected JList featureList;
	
	/** Keyed by map key, valued on a String array of the attributes in that key.  
	 *   Built lazily on first use. */
	protected HashMap<String, String[]> attributeMap;
	
	/** The current visualization. */
	protected Visualization visualization;
	
	/** The controller this panel installs in the visualization for this edit tool. */
	protected Controller controller;
	
	/** Adjust to indicate that selection updates in this panel should be ignored
	 *  by listeners on this panel.  Updates in this panel that might cause
	 *  selection change events set this to true, change the selection,
	 *  and then reset it to false. */
	protected boolean isUpdating;
	
	/** Used by subclasses with text fields for coordinates of position of polygons and
	 *  points. Indicates that the frame should not be moved when responding to changes in
	 *  the text field value.
	 */
	protected boolean isMoveByTextBox;
	
	/** The key (data field) presently in use. */
	protected String key;
	
	/** The view state.  This is set in the constructor. */
	protected ViewPanel.State vpState;
	
	/**
	 * The map key last seen by the keys pulldown; set by updateKeysCombo and KeyComboListener, and
	 * compared by reference so reselecting the same key does not trigger a map key change.
	 */
	private String oldMapKey;

	/** Insets for labels. */
	protected Insets labelInset;
	
	/** Insets for controls. */
	protected Insets controlInset;
	
	/** The view for wizard step three. */
	protected StepThreeView stepThree;
	
	/**
	 * Coordinate fields that subclasses may create with addCoordinatePanel; both stay null in
	 * panels without them, which setXAndYForMovingFeature and setSelectionInList check for.
	 */
	protected JTextField xField;
	protected JTextField yField;

	/**
	 * Constructor.
	 */
	protected ControlPanel(WizardModel model, StepThreeView stepThree,
			              Visualization visualization, String helpId, Task task) {
		assert SwingUtilities.isEventDispatchThread();
		this.model = model;
		this.visualization = visualization;
		this.stepThree = stepThree;
		this.helpId = helpId;
		// The view state pairs step three with this panel's task and is passed to edit model
		// operations so undo can restore the same view.
		this.vpState = new ViewPanel.State(ViewPanel.Step.STEP_3, task);
		// Layout and insets must exist before build(), since subclasses use labelInset and
		// controlInset while adding controls.
		setUpLayout();
		// build() runs from the superclass constructor, so subclass field initializers have not
		// run yet; subclasses must create their fields inside build().
		build();
	}
	
	public EditModel getEditModel() {
		assert SwingUtilities.isEventDispatchThread();
		return model.getEditModel();
	}
	
	String getHelpId() {
		assert SwingUtilities.isEventDispatchThread();
		return helpId;
	}
	
	/**
	 * Returns the view state of this panel.
	 */
	ViewPanel.State getState() {
		assert SwingUtilities.isEventDispatchThread();
		return vpState;
	}
	
	/**
	 * Called before the control panel is shown or re-shown.
	 */
	void prepare() {
		assert SwingUtilities.isEventDispatchThread();
	}
	
	/**
	 * Called after the control panel is hidden, and may not be shown again.
	 */
	void finish() {
		assert SwingUtilities.isEventDispatchThread();
	}
	
	/**
	 * Adds a panel with a label and a text field for a coordinate, and
	 * returns the text field.
	 */
	JTextField addCoordinatePanel(String labelId, String mnemonicId, 
			                      char defaultMnemonic, Insets i) {
		assert SwingUtilities.isEventDispatchThread();
		JPanel panel = new JPanel();
		panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
   	    panel.setBorder(new EmptyBorder(i));
   	    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 4));
   	    JLabel xLabel = new JLabel(MapLocalization.getLocalizedMessage(labelId));
   	    panel.add(xLabel);
   	    JTextField xField = new JTextField(12);
   	    panel.add(xField);
   	    add(panel);
		MapLocalization.setMnemonicOnLabelForComponent(xLabel, xField, mnemonicId, 
				                                       defaultMnemonic);
   	    return xField;
	}
	
	/**
	 * Shows the given coordinates in the x and y fields, if this panel has them.
	 * 
	 * @param x The x coordinate of the polygon or point being moved.
	 * @param y The y coordinate of the polygon or point being moved.
	 */
	public void setXAndYForMovingFeature(double x, double y) {
		if (xField == null || yField == null) {
			return;
		}
		xField.setText(format(x));
		yField.setText(format(y));
	}
	
	/**
	 * Returns a formatted string for an x or y axis value.
	 */
	protected String format(double value) {
		assert SwingUtilities.isEventDispatchThread();
		// Formats with the panel's locale, so the decimal separator follows it; at most three
		// fraction digits, e.g. 12.34567 shows as 12.346 in an English locale.
		NumberFormat formatter = DecimalFormat.getNumberInstance(getLocale());
		formatter.setMaximumFractionDigits(3);
		return formatter.format(value);
	}
	
    /**
     * Sets this panel's features list selection to the given array of feature
     * names.
     */
    public void setSelectionInList(String[] features) {
    	assert SwingUtilities.isEventDispatchThread();
    	if (featureList == null) {
    		return;
    	}
    	// Set while the selection is changed here so list listeners do not push it back to the
    	// controller.
    	isUpdating = true;
    	featureList.clearSelection();
    	// Names in the list are stored padded, so lookups pad first; a single name also scrolls
    	// into view.
    	if (features.length == 1) {
    		featureList.setSelectedValue(padString(features[0]), true);
    	} else if (features.length > 1) {
    		DefaultListModel lmodel = (DefaultListModel)featureList.getModel();
    		int[] indices = new int[features.length];
    		for (int i = 0; i < features.length; i++) {
    			// A name not in the list gives -1, which setSelectedIndices ignores.
    			indices[i] = lmodel.indexOf(padString(features[i]));
    		}
        	featureList.setSelectedIndices(indices);
    	} else if (xField != null && yField != null) {	
    		xField.setText(null);
    		yField.setText(null);
    	}
    	isUpdating = false;
    }
    
    /**
     * Does nothing by default; subclasses may override.
     */
    public void setSelectedInList(String feature) {
    	assert SwingUtilities.isEventDispatchThread();
    }
    
    /**
     * Sets up default insets and layout.
     */
    private void setUpLayout() {
    	assert SwingUtilities.isEventDispatchThread();
    	setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    	labelInset = new Insets(5, 0, 2, 10);
    	controlInset = new Insets(2, 0, 10, 10);
    }
    
    /**
     * Adds the undo/redo buttons to this panel, and key bindings to the undo
     * and redo actions.
     */
    protected void addUndoControls() {
    	assert SwingUtilities.isEventDispatchThread();
    	JPanel p = new JPanel();
    	p.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    	UndoAction undoAction = new UndoAction(model.getEditModel());
        RedoAction redoAction = new RedoAction(model.getEditModel());
        // Bindings use the window-focused input map, so the accelerators work while focus is
        // anywhere in the window.
        addKeyBinding(undoAction);
        addKeyBinding(redoAction);
    	JButton undoButton = new JButton(undoAction);
    	JButton redoButton = new JButton(redoAction);
    	p.add(undoButton);
    	p.add(redoButton);
    	// Caps the height at the preferred height so BoxLayout stretches the row only
    	// horizontally.
    	p.setMaximumSize(new Dimension(Integer.MAX_VALUE, 
     			   					   p.getPreferredSize().height));
    	add(p);
    }
    
    /**
     * Binds <code>action</code> in this panel to the key given by the
     * <code>Action</code>'s accelerator key.
     */
    private void addKeyBinding(Action action) {
    	assert SwingUtilities.isEventDispatchThread();
    	KeyStroke k = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
    	String actionKey = (String)action.getValue(Action.ACTION_COMMAND_KEY);
    	// Both the accelerator and the command key come from the action; a missing accelerator
    	// gives a null key stroke.
    	getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, actionKey);
    	getActionMap().put(actionKey, action);
    }
    
    /**
     * Returns the view's <code>VisualizationComponent</code>.
     */
    protected VisualizationComponent getVisualizationComponent() {
    	assert SwingUtilities.isEventDispatchThread();
    	return stepThree.getVisualizationComponent();
    }
    
    /**
     * Gets the icon with name <code>fileName</code>.  The file must lie
     * under the resource folder of this package.
     */
    protected Icon getDialogIcon(String fileName) {
    	assert SwingUtilities.isEventDispatchThread();
    	// Absolute resource path, so the lookup does not depend on the subclass's package.
    	URL url = getClass().getResource("/com/qualara/vis/map/wizard/resource/" + 
    			                         fileName);
    	Image i = Toolkit.getDefaultToolkit().getImage(url);
    	return new ImageIcon(i);
    }
    
	/**
	 * Stores all the attributes for map keys that are also in the current theme.  
	 * There can be more than one attribute name per key.
	 */
	private void buildAttributesForSmz() {
		assert SwingUtilities.isEventDispatchThread();
		// Built once; updateKeysCombo and clearAttributeMap reset it to null to force a rebuild.
		if (attributeMap != null) {
			return;
		}
		attributeMap = new HashMap<String, String[]>();
		SmzModel smzModel = model.getSourceInfo().getMapModel().getSmzModel(); 
		String[] attributes = smzModel.getLayerInfo().getAttributes();
		// The map key is temporarily changed to read the attributes of each key, then restored
		// afterwards so the model ends up on its original key.
		String oldMapKey = smzModel.getMapKeyName();
		for (String attr : attributes) {
			// Only attributes kept in step three become keys, matching the entries in the keys
			// pulldown.
			if (getStepThree().getAttributesToKeep().contains(attr)) {
				smzModel.setMapKeyIndex(attr);
				attributeMap.put(attr, smzModel.getAttributesForMapKey());
			}
		}
		smzModel.setMapKeyIndex(oldMapKey);
	}
	
	/**
	 * Updates the list of keys with the attributes kept in step three. 
	 */
	void updateKeysCombo() {
		assert SwingUtilities.isEventDispatchThread();
		if (getStepThree() == null) {
			return;
		}
		List<String> keys = getStepThree().getAttributesToKeep();
		// With a single key there is nothing to choose, so the pulldown is disabled.
		keysComboBox.setEnabled(keys.size() > 1);
		keysComboBox.setModel(new DefaultComboBoxModel(keys.toArray(new String[keys.size()])));
		oldMapKey = model.getSourceInfo().getMapKey();
		keysComboBox.setSelectedItem(oldMapKey);
		// The key and cached attributes belong to the previous key list and are dropped.
		key = null;
		attributeMap = null;
	}
	
	/**
	 * Returns the wizard model's current step as a <code>Three</code>, or 
	 * <code>null</code> if the current step is not <code>Three</code>.
	 */
	private WizardModel.Three getStepThree() {
		assert SwingUtilities.isEventDispatchThread();
		WizardModel.Step s = model.getCurrentStep();
		if (s instanceof WizardModel.Three) {
			return (WizardModel.Three)s;
		}
		return null;
	}
	
	/**
	 * Creates and adds a label and pulldown to this panel
	 * with values to be used as keys in the data.  
	 * @return The pulldown added.
	 */
	protected JComboBox addKeysCombo() {
		assert SwingUtilities.isEventDispatchThread();
		JLabel keysLabel = new JLabel(MapLocalization.getLocalizedMessage("keys"));
		keysLabel.setBorder(new EmptyBorder(labelInset));
		keysLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		add(keysLabel);
    	keysComboBox = new JComboBox();
    	keysComboBox.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
    	Dimension d = keysComboBox.getPreferredSize();
    	keysComboBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, d.height));
    	MapLocalization.setMnemonicOnLabelForComponent(keysLabel, keysComboBox,
    			                                       "keysMnemonic", 'k');
    	add(keysComboBox);
    	return keysComboBox;
	}
	
	/**
	 * Creates and adds a <code>JList</code> of features with label given by a key in the
	 * Map and resource bundles. 
	 */
	protected JList addFeatureList(String nameId, String mnemonicId) {
		assert SwingUtilities.isEventDispatchThread();
		JLabel label = new JLabel(MapLocalization.getLocalizedMessage(nameId));
		label.setBorder(new EmptyBorder(labelInset));
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		add(label);
		featureList = new JList();
		featureList.setBorder(new EmptyBorder(new Insets(2, 0, 5, 0)));
		featureList.setVisibleRowCount(1);
		// The prototype value sets the cell width and height without measuring every item.
		featureList.setPrototypeCellValue("ABCD");
		MapLocalization.setMnemonicOnLabelForComponent(label, featureList, 
				                                       mnemonicId, 'F');
		JScrollPane p = new JScrollPane(featureList);
		p.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
   	    p.setMinimumSize(new Dimension(100, 300));
   	    p.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		add(p);
		return featureList;
	}
	
	/**
	 * Discards the cached attribute map so that it is rebuilt on next use.
	 */
	void clearAttributeMap() {
		assert SwingUtilities.isEventDispatchThread();
		attributeMap = null;
	}
	
    /**
     * Puts blanks around items in the list to make them look as if
     * they're separate.
     */
    String padString(String s) {
    	assert SwingUtilities.isEventDispatchThread();
    	return " " + s + " ";
    }
	
	/**
	 * Builds and returns the attribute map for this panel's subclasses.
	 */
	protected HashMap<String, String[]> getAttributeMap() {
		assert SwingUtilities.isEventDispatchThread();
		if (attributeMap == null) {
			buildAttributesForSmz();
		}
		return attributeMap;
	}
	
	/**
     * Populates the feature list with the sorted attributes for the key
     * selected in the pulldown.
     */
	void populateFeatureList() {
		assert SwingUtilities.isEventDispatchThread();
		String tag = (String)keysComboBox.getSelectedItem();
		// The selected key is expected to be in the attribute map; a key not in it gives null.
		String[] features = getAttributeMap().get(tag);
		// The list is copied so that sorting leaves the array from the attribute map unchanged.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(features));
		Collections.sort(list, StringComparator.ASCENDING);
		featureList.removeAll();
		DefaultListModel flModel = new DefaultListModel();
		for (int i = 0; i < list.size(); i++) {
			flModel.addElement(padString(list.get(i)));
		}
		featureList.setModel(flModel);
	}
	
    /**
     * Does nothing by default; subclasses may override to refresh the x and
     * y fields.
     */
    public void updateXyFields() {
    	assert SwingUtilities.isEventDispatchThread();
    }
    
	/**
	 * Displays an error message about inappropriate number formatting.
	 * @param tf The text field being edited.
	 * @param initialValue The value to put back into the text field.
	 */
	protected void showNumberParseErrorDialog(JTextField tf, String initialValue) {
		assert SwingUtilities.isEventDispatchThread();
		Icon icon = getDialogIcon("Warning.png");
		String error = MapLocalization.getLocalizedMessage("inputNumber");
		JOptionPane.showMessageDialog(tf, error, "", JOptionPane.ERROR_MESSAGE, icon);
		tf.setText(initialValue);
		tf.requestFocus();
	}
	
	/**
	 * Removes the blanks from a feature's name. 
	 * 
	 * @see #padString
	 */
	String unpadString(String s) {
		assert SwingUtilities.isEventDispatchThread();
		if (s == null) {
			return s;
		}
		// Reverses padString by removing one character from each end; the input must have at least
		// two characters.
		return s.substring(1, s.length() - 1);
	}
	
	/**
	 * Returns the picture panel from <code>stepThree</code>.
	 */
	public JComponent getPicturePanel() {
		assert SwingUtilities.isEventDispatchThread();
		return stepThree.getPicturePanel();
	}
	
	/** 
	 * Gets an array of the names in the <code>featureList</code> that
	 * are selected, with the padding blanks removed. 
	 */
	String[] getSelectedFeatures() {
		assert SwingUtilities.isEventDispatchThread();
		if (featureList == null) {
			return new String[0];
		}
		String[] features = null;
		try {
			Object[] values = featureList.getSelectedValues();
			features = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				features[i] = unpadString((String)values[i]);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignored
		}
		return features == null ? new String[0] : features;
	}
	
	/**
	 * Installs an action on this panel with a key binding so that the action
	 * is performed upon pressing the delete key.
	 */
	void addDeleteKeyBinding(Action action) {
		assert SwingUtilities.isEventDispatchThread();
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, "DELETE");
		getActionMap().put("DELETE", action);
	}
	
    @ThreadSafe
	protected class MapMoveControllerResize extends VisualizationComponentAdapter {
	
    	@Override
    	public void sizeChanged() {
    		// Size changes may arrive off the event thread, so the controller is updated later on
    		// it; the null check covers a panel finished before the task runs.
    		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (controller != null) {
						((MapMoveController2)controller).setSelected(getSelectedFeatures());
					}
				}
    		});
    	}
    }
        
    @ThreadSafe
	protected class MapSelectionControllerResize extends VisualizationComponentAdapter {
	
    	@Override
    	public void sizeChanged() {
    		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (controller != null) {
						((MapSelectionController)controller).setSelected(getSelectedFeatures());
					}
				}
    		});
    	}
    }
    
    class KeyComboListener extends AbstractAction {

    	public void actionPerformed(ActionEvent e) {
    		assert SwingUtilities.isEventDispatchThread();
    		if (isUpdating == false) {
    			// Reference comparison against the last key, so reselecting the current key does
    			// nothing.
    			if (keysComboBox.getSelectedItem() == oldMapKey) {
    				return;
    			}
    			String newMapKey = (String)keysComboBox.getSelectedItem();
    			ViewPanel.State vpState = new ViewPanel.State(
    					                      ViewPanel.Step.STEP_3, ControlPanel.this.vpState.getEdit());
        		// Recorded before changing the key so events fired during the change see the new
        		// key as current.
        		oldMapKey = newMapKey;
        		model.getEditModel().changeMapKey(newMapKey, vpState);
    		}	    		
    	}
    	
    }
} // class ControlPanel
