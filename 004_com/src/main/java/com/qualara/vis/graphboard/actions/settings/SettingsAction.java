/*
 * Builds and shows a modal settings dialog whose controls are loaded from GraphboardPreferences
 * and the model's row reduction count, and writes them back when OK is pressed. actionPerformed
 * calls createSettingsWindow, which assembles the unit combo, big-icon check box, sampling count
 * field and look-and-feel radio buttons, then the button panel. The make methods store each
 * control in a field so the reset, OK and cancel listeners can read and change them later. Cancel
 * and OK only hide the dialog, and each new action builds a fresh dialog and replaces those
 * fields.
 */
package com.qualara.vis.graphboard.actions.settings;

import com.qualara.pes.help.HelpUtil;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UnitTypes;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.UnitType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Handles settings modifying.
 */

public class SettingsAction extends AbstractAction {
	
	/**
	 * Help topic id passed to HelpUtil for both the help button and the help key stroke.
	 */
	private static final String HELP_ID = "visworkbench_settings";

	private Graphboard graphboard;

	/**
	 * The listeners read this field, so they act on the dialog built by the most recent call.
	 */
	private JDialog window;
	
	private JComboBox unitBox;
	
	private JCheckBox bigIcons;

	private JTextField samplingCount;

	/**
	 * product and windows share a ButtonGroup, so selecting one clears the other; only product's
	 * state is saved, as usingProductLF.
	 */
	private JRadioButton product;
	
	private JRadioButton windows;

	public SettingsAction(Graphboard graphboard) {
		super(ActionInternationalization.getLocalizedMessage("settings"));
		this.graphboard = graphboard;
	}

	public void actionPerformed(ActionEvent e) {
		this.createSettingsWindow();
	}

	private void createSettingsWindow() {
		// Modal (third argument true), so setVisible at the end blocks until OK or cancel hides
		// the dialog.
		this.window = new JDialog((Frame)this.graphboard.getTopLevelAncestor(), 
				ActionInternationalization.getLocalizedMessage("settingsTitle"), true);
		this.window.setResizable(false);
		
		JPanel leftPanel = new JPanel();
		// Zero rows with one column puts each added component in its own row, in the order added.
		leftPanel.setLayout(new GridLayout(0, 1, 2, 2));
		leftPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		JLabel unitLabel = new JLabel(ActionInternationalization.getLocalizedMessage("numberUnit"));
		unitLabel.setFocusable(false); // Don't bother with this guy in tab traversal.
		leftPanel.add(this.makeCompoundLine(unitLabel, this.makeUnitCombo()));

		leftPanel.add(this.makeBigIconCheckBox());

		leftPanel.add(this.makeSamplingCount(graphboard));

		JLabel lfLabel = new JLabel(ActionInternationalization.getLocalizedMessage("lfLabel"));
		lfLabel.setFont(lfLabel.getFont().deriveFont(Font.BOLD));
		lfLabel.setFocusable(false); // Don't bother with this guy in tab traversal.
		this.product = new JRadioButton(ActionInternationalization.getLocalizedMessage("productLF"));
		this.windows = new JRadioButton(ActionInternationalization.getLocalizedMessage("windowsLF"));
		ButtonGroup lfButtonGroup = new ButtonGroup();
		lfButtonGroup.add(this.product);
		lfButtonGroup.add(this.windows);
		// A missing preference defaults to true, which selects product.
		boolean usingProductLF = GraphboardPreferences.getBoolean("usingProductLF", true);
		this.product.setSelected(usingProductLF);
		this.windows.setSelected(!usingProductLF);
		
		leftPanel.add(lfLabel);
		leftPanel.add(this.product);
		leftPanel.add(this.windows);
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		
		contentPanel.add(leftPanel, BorderLayout.CENTER);
		contentPanel.add(this.makeButtonPanel(), BorderLayout.SOUTH);
		
		this.window.getContentPane().add(contentPanel);
		this.window.pack();
		
		GraphboardPreferences.persistLocation(this.window, "settings", 640, 480);
		this.window.setVisible(true);
	}

	private Component makeCompoundLine(JLabel label, JComponent comp) {
		JPanel comps = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
		comps.add(label);
		comps.add(comp);
		
		label.setHorizontalAlignment(SwingConstants.TRAILING);
		
		comps.setOpaque(false);
		return comps;
	}

	private JComponent makeBigIconCheckBox() {
		this.bigIcons = new JCheckBox(ActionInternationalization.getLocalizedMessage("bigIcons"));
		this.bigIcons.setSelected(GraphboardPreferences.getBoolean("palette-icons-big", false));
		return this.bigIcons;
	}

	private Component makeSamplingCount(Graphboard graphboard) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
		panel.add(new JLabel(ActionInternationalization.getLocalizedMessage("samplingCount", new Object[]{">"})));
		// The model's count can be negative (the OK handler keeps its sign), so the field shows
		// its absolute value, 8 columns wide.
		this.samplingCount = new JTextField("" + Math.abs(graphboard.getModel().getRowReductionCount()), 8);
		this.samplingCount.setHorizontalAlignment(SwingConstants.LEADING);
		panel.add(this.samplingCount);
		panel.setOpaque(false);
		return panel;
	}

	private JPanel makeButtonPanel() {
		// Construct BorderLayout panel and insert two sub-panels in its west and east
		JPanel bothPanels = new JPanel(new BorderLayout());

		// the west panel is for the reset-all button
		JPanel resetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// the east panel is for the OK and cancel and help buttons
		JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bothPanels.add(resetPanel, BorderLayout.WEST);
		bothPanels.add(okCancelPanel, BorderLayout.EAST);
		
		// Build the reset button and insert in the west panel.
		JButton reset = new JButton(ActionInternationalization.getLocalizedMessage("resetDefault"));
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reset only changes the controls; nothing is written to preferences or the model
				// until OK. Selecting product deselects windows through the button group.
				SettingsAction.this.unitBox.setSelectedItem(UnitTypes.getUnitType("px"));
				SettingsAction.this.samplingCount.setText("20000");
				SettingsAction.this.bigIcons.setSelected(false);
				SettingsAction.this.product.setSelected(true);
			}
		});
		resetPanel.add(reset);

		// Build the OK button and insert it into the east panel.
		JButton ok = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
		ActionListener okHandler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Unit, icon size and look-and-feel are written before the count is validated, so
				// they stay saved even when a bad count keeps the dialog open. The unit is stored
				// by its toString, which makeUnitCombo later looks up with UnitTypes.getUnitType.
				GraphboardPreferences.setString("size-unit", 
						((UnitType)SettingsAction.this.unitBox.getSelectedItem()).toString());
				GraphboardPreferences.setBoolean("palette-icons-big", SettingsAction.this.bigIcons.isSelected());
				GraphboardPreferences.setBoolean("usingProductLF", SettingsAction.this.product.isSelected());
				try {
					// Surrounding spaces are trimmed; text that is not an int, such as 1.5 or an
					// empty field, throws NumberFormatException and is handled at the end.
					int countString = Integer.valueOf(SettingsAction.this.samplingCount.getText().trim()).intValue();
					// Values below 3 are refused: e.g. 2 beeps, selects the text and leaves the
					// dialog open; negative input is refused here too.
					if (countString < 3) {
						// Can't go below 3
						Toolkit.getDefaultToolkit().beep();
						SettingsAction.this.samplingCount.selectAll();
						SettingsAction.this.samplingCount.requestFocusInWindow();
						return;
					}
					int existingRowReductionCount = SettingsAction.this.graphboard.getModel().getRowReductionCount();
					// Compared with the absolute value because the model may hold a negative
					// count; e.g. stored -20000 and entered 20000 count as no change.
					if (countString != Math.abs(existingRowReductionCount)) {
						// Only bother with rigmarole of setting row reduction if there is an actual change
						try {
							// The sign of the existing count is kept: stored 500 and entered 1000
							// gives 1000, stored -500 gives -1000, and a stored 0 takes the
							// negative branch.
							if (existingRowReductionCount > 0) {
								SettingsAction.this.graphboard.getModel().setRowReductionCount(countString);
							} else {
								SettingsAction.this.graphboard.getModel().setRowReductionCount(-countString);
							}
							// Stores what the model now reports rather than the entered value, so
							// the preference matches the model's count.
							GraphboardPreferences.setInt("row-reduction-count", SettingsAction.this.graphboard.getModel().getRowReductionCount());
						} catch (NviznModelException exception) {
							// A model error is reported but does not stop the dialog from closing
							// below.
							SettingsAction.this.graphboard.getErrorHandler().handleThrowable(exception);
						}
					}
					// Fired even when the count was unchanged, after the preferences above were
					// written.
					SettingsAction.this.graphboard.getModel().fireChanged();
					
					SettingsAction.this.window.setVisible(false);
				} catch (NumberFormatException exception) {
					// Not an integer
					Toolkit.getDefaultToolkit().beep();
					SettingsAction.this.samplingCount.selectAll();
					SettingsAction.this.samplingCount.requestFocusInWindow();
				}
			}
		};
		ok.addActionListener(okHandler);
		// Put in an OK mapping for ENTER key.
		ok.registerKeyboardAction(okHandler, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		okCancelPanel.add(ok);

		// Build the cancel button and insert it into the east panel.
		JButton cancel = new JButton(GraphboardInternationalization.getLocalizedMessage("cancel"));
		ActionListener cancelHandler = new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				SettingsAction.this.window.setVisible(false);
			}
		};
		cancel.addActionListener(cancelHandler);
		// Put in a cancel mapping for ESCAPE key.
		cancel.registerKeyboardAction(cancelHandler, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		okCancelPanel.add(cancel);

		AbstractAction helpAction = HelpUtil.getHelpButtonAction(this.graphboard.getHelpHander(), HELP_ID);
		JButton helpButton = new JButton(helpAction);

		// Registered on this dialog's root pane, so the help key works anywhere in it; window must
		// already exist, which createSettingsWindow ensures by building it before this panel.
		HelpUtil.addHelpKeyStroke(this.window.getRootPane(), helpAction);
		
		okCancelPanel.add(helpButton);
		
		return bothPanels;
	}

	private JComboBox makeUnitCombo() {
		this.unitBox = new JComboBox();
		// Items are added in the iteration order of the map returned by getUnitList.
		Iterator units = UnitTypes.getUnitList().values().iterator();
		while (units.hasNext()) {
			this.unitBox.addItem(units.next());
		}
		// With no stored preference the unit looked up is px, the same unit reset chooses.
		this.unitBox.setSelectedItem(UnitTypes.getUnitType(GraphboardPreferences.getString("size-unit", "px")));
		return this.unitBox;
	}
}
