/*
 * Builds a labelled spinner that edits the K value of the Knn model held by the first view's data
 * model. createComponent finds the enclosing model viewer component, reads the current K and the
 * neighbour count as bounds, installs a wrapping number model and only then wires listeners on the
 * spinner's text field. Typed text is checked on each key release and on focus gain, and the field
 * turns red when the text is not an integer within the bounds. Enter with bad text shows an error
 * dialog, and losing focus restores the model value before committing. A committed value that
 * differs from the stored K is written back and announced as a K change.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.implementation.SwingInteraction;
import com.qualara.vis.implementation.swingControllers.SwingController;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.View;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangeNeighborInteraction implements SwingInteraction, ChangeListener, KeyListener {

	private static final Color DENY_VALUE = Color.RED;
    /**
     * Read from the look and feel when the class loads, so valid text puts the field back to its
     * default background.
     */
    private static final Color ACCEPT_VALUE = UIManager.getColor("FormattedTextField.background");
	private JSpinner spinner = null;

	private ModelViewerUIComponentImpl uiComponent;

	private DataModel dataModel;

	public ChangeNeighborInteraction() {		 
	}
	
	public JComponent createComponent(VisualizationComponent comp, Locale locale) {
        uiComponent = ClickOnElementInteraction.findComponentAncestor(
            comp.getJComponent());
		dataModel = getModel(uiComponent.getViewSwitcher().getViews());
		spinner = new JSpinner();
		
		// The current K starts the spinner and the neighbour count is the upper bound, so K runs
		// from 1 to that count; a stored K outside that range makes the SpinnerNumberModel
		// constructor throw IllegalArgumentException.
		int curK = dataModel.getKnnDataModel().getK();
		int maxK = dataModel.getKnnDataModel().getNeighborsNumber();
		SpinnerNumberModel loopSpinnerModel = new LoopSpinnerNumberModel(curK, 1, maxK, 1);
		spinner.setModel(loopSpinnerModel);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("K: ", JLabel.RIGHT));
		panel.add(spinner);
		panel.setPreferredSize(new Dimension(80, 25)); 

		
        initSpinner(); // the editor's text field is set up only after the model is in place

		return panel;
	}	
	
	private DataModel getModel(List<View> viewArray) {
		return viewArray.get(0).getDataModel();		
	}	

	private void initSpinner(){
		// Get the spinner's text field.
        JFormattedTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    	// PERSIST keeps invalid text in the field when focus is lost instead of reverting it,
    	// which leaves the focus handler below to decide what happens.
    	tf.setFocusLostBehavior(JFormattedTextField.PERSIST);
    	tf.addKeyListener(this);
    	spinner.addChangeListener(this);	
    	tf.addFocusListener(new FocusAdapter() { 
    			public void focusLost(FocusEvent e) { 
    				// restore the model value if the typed text is invalid, then commit
    				JFormattedTextField thisTF = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();     				
    				thisTF.setBackground(ACCEPT_VALUE);

    				if (!inputIsValid()) {
    		            // Replacing bad text with the model's current value lets the following
    		            // commitEdit succeed in the usual case.
    		            thisTF.setText((spinner.getModel().getValue()).toString());
    		        }
    				// commitEdit pushes the text into the spinner value, which reaches
    				// stateChanged; if parsing fails, the field is left red.
    				try{
    					thisTF.commitEdit();    					
    				}catch(ParseException pe){
    					thisTF.setBackground(DENY_VALUE);
    				}
    			}

    			public void focusGained(FocusEvent e) { // re-check the text when focus returns
    				checkInputValue();
    			}
    		} 
    	); 
	}

    private void showMessageDialog() {

        LoopSpinnerNumberModel model = (LoopSpinnerNumberModel)spinner.getModel();
        Integer min = (Integer) model.getMinimum();
        Integer max = (Integer) model.getMaximum();

        String message = ModelViewerInternationalization.getLocalizedMessage(
                "changeKInvalidValue", 
                new Object[]{min,max}, 
                uiComponent.getLocale());
        String title = ModelViewerInternationalization.getLocalizedMessage(
                "changeKErrorDialogTitle", uiComponent.getLocale());
        ModelViewerOptionPane.showMessageDialog(spinner,
                                    message,
                                    title,
                                    JOptionPane.ERROR_MESSAGE);
    }

	/**
	 * Only Enter raises the dialog, and only when the text is out of range or not an integer; the
	 * colour itself is set on key release.
	 */
	public void keyTyped(KeyEvent e) {		
		if (e.getKeyChar() == '\n' && !inputIsValid()) {
            showMessageDialog();
        }
	}

	public void keyPressed(KeyEvent e) {	}

	public void keyReleased(KeyEvent e) {
		checkInputValue();
	}

	/**
	 * Comparing with the stored K means no change notice is sent when the value is set back to
	 * what it already was, as after a focus-loss restore.
	 */
	public void stateChanged(ChangeEvent e) {		
		Integer spinnerV = (Integer)spinner.getValue();
		if(spinnerV.intValue() != dataModel.getKnnDataModel().getK()){
			dataModel.getKnnDataModel().setK((Integer)spinner.getValue());
		 	uiComponent.dataModelChanged(DataModelChangeType.K);
		}
	}

    /**
     * The text is valid when it parses as an int and lies between the model's minimum and maximum
     * inclusive; with bounds 1..5, '0', '6' and 'abc' are invalid and '5' is valid.
     */
    private boolean inputIsValid() {
        JFormattedTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();        
        LoopSpinnerNumberModel model = (LoopSpinnerNumberModel)spinner.getModel();
		Integer value = null;
        try {
            value = Integer.parseInt(tf.getText());
            if ((((Comparable) model.getMaximum()).compareTo(value) < 0) || (((Comparable) model.getMinimum()).compareTo(value) > 0)) {
                return false;
            }else{
            	return true;
            }
        }
        catch ( Exception exception ) {
            return false;
        }
    }

    private void checkInputValue(){
        JFormattedTextField tf = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        if (inputIsValid()) {
        	tf.setBackground(ACCEPT_VALUE);
        } else {
        	tf.setBackground(DENY_VALUE);
        }
    }
    
    /**
     * Makes the arrows wrap around: stepping up from the maximum gives the minimum and stepping
     * down from the minimum gives the maximum. With bounds 1..5, next of 5 is 1 and previous of 1
     * is 5.
     */
    public static class LoopSpinnerNumberModel extends SpinnerNumberModel {

        public LoopSpinnerNumberModel(int value, int minimum, int maximum, int stepSize) {
            super(value, minimum, maximum, stepSize);
        }

        public Object getNextValue() {

            int max = ((Comparable) getMaximum()).compareTo(getValue());
            if ( max == 0 )
                return getMinimum();            
            // A value above the maximum has no next step and is returned unchanged.
            if ( max > 0 )
                return super.getNextValue();
            else
                return getValue();
        }

        public Object getPreviousValue() {

            int min = ((Comparable) getMinimum()).compareTo(getValue());
            if ( min == 0 )
                return getMaximum();            
            // A value below the minimum has no previous step and is returned unchanged.
            if ( min < 0 )
                return super.getPreviousValue();
            else
                return getValue();
        }
    }

	@Override
	public SwingController.LayoutStrategyType getLayoutStrategy() {
       	return SwingController.LayoutStrategyType.defaultSetting;
	}


}
