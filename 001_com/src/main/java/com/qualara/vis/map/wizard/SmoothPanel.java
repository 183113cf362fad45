/*
 * Builds a panel for simplifying map geometry: a titled box holding a maximum-angle spinner, a
 * percent spinner and an Apply button, followed by the base class's undo controls. The constructor
 * passes a help id and the smooth-map task to the superclass, and build() creates the components
 * and keeps the two spinners in fields. When Apply is pressed, ThinAction reads both spinners on
 * the event thread. It then hands their values, with the visualization state, to the edit model's
 * thinMap.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.map.ComponentFactory;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * <code>SmoothPanel</code> contains the controls that allow users to simplify the geometry of the
 * pending shapefile.
 */
@NotThreadSafe
// accesses non-threadsafe model
class SmoothPanel extends ControlPanel {
	/**
	 * Both spinners are assigned in build(), which also creates the Apply button, and ThinAction
	 * reads them each time Apply is pressed.
	 */
	private JSpinner angleSpinner;
	private JSpinner percentSpinner;
	
	/**
	 * Constructs a <code>SmoothPanel</code>.
	 * @param model the data model
	 */
	SmoothPanel(WizardModel model, StepThreeView view, Visualization vpState) {
		super(model, view, vpState, "idh_mapconversion_edit_smooth", Task.getSmoothMapTask());
		assert SwingUtilities.isEventDispatchThread();
	}
	
	/**
	 * Initializes the child components of the panel.
	 */
	@Override
	void build() {
		assert SwingUtilities.isEventDispatchThread();
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		Box subpanel = Box.createVerticalBox();
		subpanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.gray), 
				MapLocalization.getLocalizedMessage("smoothBorderLabel")));
		
		// Labels get a small bottom inset and spinners a 10-pixel one, so each label sits close to
		// its own spinner and a wider gap separates the two pairs.
		Insets labelInsets = new Insets(5, 6, 2, 10);
		Insets spinnerInsets = new Insets(2, 6, 10, 10);
		JLabel angleLabel = new JLabel(MapLocalization.getLocalizedMessage("maxAngleLabel"));
		angleLabel.setAlignmentX(LEFT_ALIGNMENT);
		angleLabel.setBorder(new EmptyBorder(labelInsets));
		subpanel.add(angleLabel);
		angleSpinner = ComponentFactory.makeAngleSpinner();
		angleSpinner.setAlignmentX(LEFT_ALIGNMENT);
		angleSpinner.setBorder(new EmptyBorder(spinnerInsets));
		// Capping the maximum size at the preferred size stops the vertical BoxLayout from
		// stretching the spinner across the whole panel width.
		angleSpinner.setMaximumSize(angleSpinner.getPreferredSize());
		subpanel.add(angleSpinner);
		MapLocalization.setMnemonicOnLabelForComponent(angleLabel, angleSpinner,
				"maxAngleMnemonic", 'x');
		
		JLabel pctLabel = new JLabel(MapLocalization.getLocalizedMessage("percentLabel"));
		pctLabel.setAlignmentX(LEFT_ALIGNMENT);
		pctLabel.setBorder(new EmptyBorder(labelInsets));
		subpanel.add(pctLabel);
		percentSpinner = ComponentFactory.makePercentSpinner();
		percentSpinner.setAlignmentX(LEFT_ALIGNMENT);
		percentSpinner.setBorder(new EmptyBorder(spinnerInsets));
		percentSpinner.setMaximumSize(percentSpinner.getPreferredSize());
		subpanel.add(percentSpinner);
		MapLocalization.setMnemonicOnLabelForComponent(pctLabel, percentSpinner,
				"percentToKeepMnemonic", 'k');
		
		Action apply = new ThinAction(MapLocalization.getLocalizedMessage("apply"));
		JButton applyButton = new JButton(apply);
		applyButton.setMnemonic(MapLocalization.getMnemonic("applyMnemonic", 'A'));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
		buttonPanel.add(applyButton);
		subpanel.add(buttonPanel);
		
		// The box may widen without limit but its height is fixed at the preferred height, so
		// spare vertical space goes to the glue below rather than into the bordered box.
		Dimension pref = subpanel.getPreferredSize();
		Dimension max = new Dimension(Integer.MAX_VALUE, pref.height);
		subpanel.setMaximumSize(max);
		add(subpanel);
		
		add(Box.createVerticalStrut(10));
		// The glue absorbs leftover height between the smoothing box and whatever addUndoControls
		// appends next.
		add(Box.createVerticalGlue());
		addUndoControls();
	}
	
	/**
	 * Returns the spinner's current number as a float; the cast requires a SpinnerNumberModel, and
	 * any other model type throws ClassCastException.
	 */
	private float getSpinnerValue(JSpinner spinner) {
		assert SwingUtilities.isEventDispatchThread();
		SpinnerNumberModel numberModel = (SpinnerNumberModel) spinner.getModel();
		return numberModel.getNumber().floatValue();
	}
	
	/**
	 * Applies the maximum angle and percent-to-keep constraints to the map.
	 */
	@NotThreadSafe
	// uses spinners
	private class ThinAction extends AbstractAction {
		ThinAction(String text) {
			super(text);
			assert SwingUtilities.isEventDispatchThread();
		}
		
		public void actionPerformed(ActionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			float maxAngle = getSpinnerValue(angleSpinner);
			// The percent spinner's number is scaled by 100 before use, so a spinner value of 0.25
			// reaches thinMap as 25.
			float percent = getSpinnerValue(percentSpinner) * 100;
			model.getEditModel().thinMap(maxAngle, percent, vpState);
		}
	}
	
}
