/*
 * Shows a dialog where a primary map and a reference map are each chosen through their own
 * MapSelectionPanel. Both panels share the same field set and source. Edits go into the two
 * MapTemplateModels and are only applied by OK, which commits both. Cancel and closing the window
 * discard the edits in both models. Help forwards a fixed help ID to the helper when one was
 * given.
 */
package com.qualara.vis.graphboard.template.map;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.pes.help.Helper;
import com.qualara.vis.Source;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.template.TemplateInternationalization;
import com.qualara.vis.graphboard.util.BaseDialog;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.util.StringUtilities;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class MapSelectionDialog extends BaseDialog {
	private static String HELP_ID = "idh_graphboard_template_chooser_selectmaps";
	private static String MAP_SELECTION_DIALOG = "map-selection-dialog";
	private MapTemplateModel mapModel;
	private MapTemplateModel referenceModel;
	private Helper helper;
	private final Source source;
	
	public MapSelectionDialog(MapTemplateModel mapModel, MapTemplateModel referenceModel, FieldSet fieldSet, final Source source, Locale locale, Frame parent, Helper helper) {
		// The title comes from a static lookup, because instance members cannot be used before
		// super returns.
		super(parent, getString("selectMapDialogTitle"), true);
		addWindowListener(new MapWindowListener());
		this.mapModel = mapModel;
		this.referenceModel = referenceModel;
		this.source = source;
		this.helper = helper;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		build(fieldSet, locale);
		pack();
		// Runs after pack and before showing, so the dialog appears with the geometry kept under
		// this key. The given numbers are used when nothing is stored yet.
		GraphboardPreferences.persistLocation(this, MAP_SELECTION_DIALOG, 50, 50, 600, 500);
		setVisible(true);
	}

	private void commitChanges() {
		mapModel.commitChanges();
		referenceModel.commitChanges();
	}


	private void cancelChanges() {
		mapModel.cancelChanges();
		referenceModel.cancelChanges();
	}
	/**
	 * The content pane stacks its children vertically, so the order of the add calls is the
	 * top-to-bottom order: primary map, reference layer, buttons.
	 */
	private void build(FieldSet fieldSet, Locale locale) {
		
		Container content = getContentPane();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		// Source map data.
		add (new MapSelectionPanel(mapModel, fieldSet, source, locale));
		
		// Reference layer
		add (new MapSelectionPanel(referenceModel, fieldSet, source, locale));
		
		// Buttons for OK, Cancel and Help
		add(makeButtonPanel());
		
	}

	private JPanel makeButtonPanel() {
		JPanel buttonPanel = new JPanel ();
		GridBagLayout layout = new GridBagLayout ();
		buttonPanel.setLayout (layout);
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = new Insets (5,5,5,5);
		cons.anchor=GridBagConstraints.CENTER;
		JButton okButton = new JButton(new OkAction());
		layout.setConstraints(okButton, cons);
		buttonPanel.add (okButton);
		cons.gridx++;
		JButton cancelButton = new JButton (new CancelAction());
		layout.setConstraints(cancelButton, cons);
		buttonPanel.add (cancelButton);
		cons.gridx++;
		JButton helpButton = new JButton (new HelpAction());
		layout.setConstraints(helpButton, cons);
		buttonPanel.add (helpButton);
		return buttonPanel;		
	}
	
	private static String getString (String key) {
		return TemplateInternationalization.getLocalizedString(key);
	}
	
	
	private class MapWindowListener extends WindowAdapter {
		/**
		 * Closing the window from its frame counts as a cancel, so uncommitted edits in both
		 * models are dropped.
		 */
		public void windowClosing (WindowEvent we) {
			cancelChanges();
		}
	}
	
	private class CancelAction extends AbstractAction {
		CancelAction () {
			super (StringUtilities.getLabelForCancelButton());
		}
		/**
		 * dispose does not fire windowClosing, so this button discards edits in both models itself.
		 */
		public void actionPerformed (ActionEvent ae) {
			cancelChanges();
			setVisible (false);
			dispose();
		}
	}
	
	private class OkAction extends AbstractAction {
		OkAction () {
			super (StringUtilities.getLabelForOkButton());
		}
		public void actionPerformed (ActionEvent ae) {
			// Both models are committed before the dialog is disposed.
			commitChanges ();
			setVisible (false);
			dispose();
		}
	}
	
	private class HelpAction extends AbstractAction {
		HelpAction () {
			super (GraphboardInternationalization.getLocalizedMessage ("help"));
		}
		public void actionPerformed (ActionEvent ae) {
			// Without a helper the button does nothing.
			if (helper != null) {
				helper.handleHelp (HELP_ID);
			}
		}
	}
}
