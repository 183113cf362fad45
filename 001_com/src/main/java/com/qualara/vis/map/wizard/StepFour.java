/*
 * Lays out the wizard's final page on a GridBagLayout: a map preview, a combo for choosing the
 * attribute used as map key, a comment area for the description, and an optional data-set file
 * field with a Browse button. updateFromModel pulls the description, attribute names and map key
 * from the model's SMZ data and redraws the preview. Listeners write edits back into that same
 * data when focus leaves a field or a selection changes. The preview is redrawn on resize, on a
 * key change, and on showColor or showLabels changes while step index 3 is current. The data file
 * name reaches the model's WizardModel.Four step either from the text field on focus loss or from
 * the Browse dialog, along with a flag telling whether an external chooser supplied it.
 */
package com.qualara.vis.map.wizard;

import com.qualara.pes.util.io.FileUtil;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;

/**
 * <code>StepFour</code> is the final step in the SPSS Map Files wizard.  It displays a preview 
 * of the map and provides a text field in which to enter a description of the SMZ file.
 */
// accesses non-threadsafe model
@NotThreadSafe
final class StepFour extends ViewPanel {
	/**
	 * Fallback preview size, used while the picture label has not yet been laid out and reports a
	 * zero size.
	 */
	private static final int PICTURE_WIDTH = 250;
	private static final int PICTURE_HEIGHT = 250;
	
	private JLabel createdLabel;
	private JLabel picturePanel;
	private JCheckBox createDataSetCheckBox;
	private JTextField textField;
	private JTextArea commentArea;
	private JComboBox attributesCombo;
	/**
	 * Key attribute currently applied to the SMZ model; LabelListener compares the combo selection
	 * against it to skip redundant updates and redraws.
	 */
	private String labelAttribute;
	JButton dataSetFileButton;
	
	/**
	 * Constructs the final step.
	 * @param model the wizard's model
	 */
	protected StepFour(WizardModel model) {
		super(model, "idh_mapconversion_finish");
		assert SwingUtilities.isEventDispatchThread();
		// The preview spans two columns and three rows with weight 1.0 in both directions, so it
		// takes all spare space as the dialog grows; later components reset the weights to 0 and
		// keep their preferred size.
		cons.gridwidth = 2;
		cons.gridheight = 3;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		cons.fill = GridBagConstraints.BOTH;
		cons.anchor = GridBagConstraints.CENTER;
		picturePanel = new JLabel();
		// Redrawing on resize matters because replaceImage renders the map at the label's current
		// dimensions.
		picturePanel.addComponentListener(new ResizeListener());
		add(picturePanel, cons);
		
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridx = 2;
		cons.gridheight = 1;
		cons.insets = new Insets(10, 10, 2, 10);
		JLabel labelPropertyLabel = new JLabel(MapLocalization.getLocalizedMessage(
				"attributesLabel"));
		add(labelPropertyLabel, cons);
		
		cons.gridy++;
		cons.insets = new Insets(0, 10, 2, 10);
		attributesCombo = new JComboBox();
		add(attributesCombo, cons);
		MapLocalization.setMnemonicOnLabelForComponent(labelPropertyLabel, attributesCombo,
				"attributesMnemonic", 'a');
		attributesCombo.addActionListener(new LabelListener());
		
		cons.gridx = 0;
		cons.gridy = 3;
		cons.gridheight = 1;
		cons.gridwidth = 3;
		cons.insets = new Insets(0, 10, 2, 10);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.NORTHWEST;
		
		JLabel label = new JLabel(MapLocalization.getLocalizedMessage("commentLabel"));
		add(label, cons);
		
		cons.gridy++;
		cons.insets = new Insets(0, 10, 10, 10);
		commentArea = new JTextArea(4, 20);
		commentArea.setWrapStyleWord(true);
		commentArea.setLineWrap(true);
		JScrollPane scroll = new JScrollPane(commentArea);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setMinimumSize(new Dimension(250, 68));
		add(scroll, cons);
		
		MapLocalization.setMnemonicOnLabelForComponent(label, commentArea,
				"commentMnemonic", 'm');
		commentArea.addFocusListener(new CommentListener());
		// Passing null makes the area inherit its parent's focus traversal keys, so Tab moves
		// focus out of the comment area instead of inserting a tab character.
		commentArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				(Set) null);
		commentArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				(Set) null);
		
		cons.gridy++;
		cons.insets = new Insets(5, 10, 5, 10);
		createdLabel = new JLabel();
		add(createdLabel, cons);
		
		// This row is left empty; the next increment places the checkbox one row further down.
		cons.gridy++;
		
		cons.gridy++;
		cons.anchor = GridBagConstraints.NORTHWEST;
		
		cons.insets = new Insets(10, 20, 2, 20);
		createDataSetCheckBox = new JCheckBox(MapLocalization.getLocalizedMessage(
				"createDataSetLabel"));
		createDataSetCheckBox.setMnemonic(MapLocalization.getMnemonic(
				"createDataSetMnemonic", 'c'));
		add(createDataSetCheckBox, cons);
		createDataSetCheckBox.addActionListener(new DataSetCheckboxAction());
		
		cons.gridy++;
		cons.gridwidth = 1;
		cons.insets = new Insets(10, 2, 10, 2);
		
		cons.gridy++;
		cons.gridwidth = 1;
		cons.gridx = 0;
		cons.insets = new Insets(4, 16, 15, 2);
		JLabel textFieldLabel = new JLabel(
				MapLocalization.getLocalizedMessage("file"));
		add(textFieldLabel, cons);
		
		cons.gridx++;
		cons.insets = new Insets(4, 3, 15, 2);
		textField = new JTextField(32);
		add(textField, cons);
		// The file field and Browse button start disabled, and DataSetCheckboxAction enables both
		// only while the checkbox is ticked.
		textField.setEnabled(false);
		textField.addFocusListener(new FieldFocusListener());
		
		cons.gridx++;
		String browse = MapLocalization.getLocalizedMessage("browse");
		dataSetFileButton = new JButton(new FileDialogAction(browse, textField));
		add(dataSetFileButton, cons);
		dataSetFileButton.setEnabled(false);
		
		// One listener serves both display properties, since either one changes how the preview is
		// drawn.
		ImageUpdater updater = new ImageUpdater();
		model.addPropertyChangeListener("showColor", updater);
		model.addPropertyChangeListener("showLabels", updater);
	}
	
	/**
	 * Inherited.
	 */
	@Override
	void updateFromModel() {
		assert SwingUtilities.isEventDispatchThread();
		replaceImage();
		commentArea.setText(model.getSourceInfo().getMapModel().getSmzModel()
				.getHeader().getDescription());
		updateAttributeCombo();
		revalidate();
	}

	/**
	 * Refills the combo with the layer's attribute names and selects the current map key.
	 * labelAttribute is assigned before setSelectedItem, so any action event fired by that
	 * selection reaches LabelListener with an unchanged label and does not rewrite the key.
	 */
	private void updateAttributeCombo() {
		assert SwingUtilities.isEventDispatchThread();
		String[] names = model.getSourceInfo().getMapModel().getSmzModel()
				.getLayerInfo().getAttributes();
		attributesCombo.setModel(new DefaultComboBoxModel(names));
		labelAttribute = model.getSourceInfo().getMapKey();
		attributesCombo.setSelectedItem(labelAttribute);
		// With zero or one attribute there is nothing to choose, so the combo is enabled only when
		// there are two or more names.
		attributesCombo.setEnabled(names.length > 1);
	}

	/**
	 * Replaces the picture in the picture panel.
	 */
	@Override
	public void replaceImage() {
		assert SwingUtilities.isEventDispatchThread();
		// Before the first layout the label is 0×0, so each zero dimension falls back to 250; for
		// example, a size of 400×0 renders a 400×250 image.
		Dimension size = picturePanel.getSize();
		int width = size.width > 0 ? size.width : PICTURE_WIDTH;
		int height = size.height > 0 ? size.height : PICTURE_HEIGHT;
		Image image = model.getMapImage(width, height);
		// A null image leaves the previous icon in place.
		if (image != null) {
			picturePanel.setIcon(new ImageIcon(image));
		}
	}
	
	@NotThreadSafe
	// accesses non-threadsafe model
	private class ImageUpdater implements PropertyChangeListener {
		/**
		 * Handles the property-change events which require the preview image to be
		 * replaced.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			assert SwingUtilities.isEventDispatchThread();
			// Redraws only while the model's step index is 3, so display toggles made on another
			// step do not render this page's preview.
			if (model.getStepIndex() == 3) {
				replaceImage();
			}
		}
	}
	
	@NotThreadSafe
	// accesses non-threadsafe model
	private class FieldFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			assert SwingUtilities.isEventDispatchThread();
		}

		public void focusLost(FocusEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			// Names without a .csv, .sav or .txt ending (checked case-insensitively) get .sav
			// appended and written back to the field, so "data" becomes "data.sav" and an empty
			// field becomes ".sav".
			String name = textField.getText().trim();
			if (!name.toLowerCase().endsWith(".csv") && 
					!name.toLowerCase().endsWith(".sav") &&
					!name.toLowerCase().endsWith(".txt")) {
				name = name + ".sav";
				textField.setText(name);
			}
			
			// When an external file chooser exists, the typed name is stored as typed and marked
			// external; otherwise it is resolved to an absolute local path first.
			if (getExternalFileChooser() != null) {
				WizardModel.Four stepFour = (WizardModel.Four) model.getStep();
				stepFour.setDataFile(name);
				model.setIsExternalDataFile(true);
			} else {
				File file = new File(name);
				// A relative name is placed in the platform's default directory, so "data.sav"
				// becomes that directory plus "/data.sav".
				if (!file.isAbsolute()) {
					FileSystemView fsv = FileSystemView.getFileSystemView();
					file = new File(fsv.getDefaultDirectory(), name);
				}
				if (!file.exists()) {
					// Creating and then deleting the file checks that the path can be created
					// before it is stored. If creation throws, focus returns to the field and the
					// step's data file is not updated.
					try {
						file.createNewFile();
						file.delete();
						name = file.getAbsolutePath();
						WizardModel.Four stepFour = (WizardModel.Four) model.getStep();
						stepFour.setDataFile(name);
					} catch (IOException e1) {
						textField.requestFocus();
					}
				} else {
					WizardModel.Four stepFour = (WizardModel.Four) model.getStep();
					stepFour.setDataFile(file.getAbsolutePath());
				}
				// Every local branch, including a failed creation check, clears the external-file
				// flag.
				model.setIsExternalDataFile(false);
			}
			
		}
	}
	
	@NotThreadSafe
	// accesses non-threadsafe model
	private class CommentListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			assert SwingUtilities.isEventDispatchThread();
		}

		/**
		 * If a NullPointerException occurs while reading or storing the comment, the handler falls
		 * back to setting the description to null.
		 */
		public void focusLost(FocusEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			try {
				String comment = commentArea.getText().trim();
				model.getSourceInfo().getMapModel()
						.getSmzModel().getHeader().setDescription(comment);
			} catch (NullPointerException e1) {
				model.getSourceInfo().getMapModel()
						.getSmzModel().getHeader().setDescription(null);
			}
		}
	}
	
	@NotThreadSafe
	private class ResizeListener extends ComponentAdapter {
		public void componentResized(ComponentEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			replaceImage();
		}
	}
	
	@NotThreadSafe
	// accesses WizardModel which is not thread safe.
	private class LabelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			String label = (String) attributesCombo.getSelectedItem();
			// Only a changed selection updates the SMZ model's key index and redraws the preview
			// with the new labels.
			if (!label.equals(labelAttribute)) {
				labelAttribute = label;
				model.getSourceInfo().getMapModel().getSmzModel().
						setMapKeyIndex(labelAttribute);
				replaceImage();
			}
		}
	}
	
	@NotThreadSafe
	private class DataSetCheckboxAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
				// Both controls follow the checkbox state, so unticking it disables them again.
				textField.setEnabled(createDataSetCheckBox.isSelected());
				dataSetFileButton.setEnabled(createDataSetCheckBox.isSelected());
				
			
		}
	}
	
	@NotThreadSafe
	// accesses WizardModel which is not thread safe.
	private class FileDialogAction extends AbstractAction {
		private JTextComponent textField;
		
		FileDialogAction(String text, JTextComponent textField) {
			super(text);
			assert SwingUtilities.isEventDispatchThread();
			this.textField = textField;
		}
		
		public void actionPerformed(ActionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			getFileFromDialog();
		}
		
		/**
		 * Uses the external chooser when one is available. Otherwise it builds a local chooser
		 * starting at the saved csvMapExport preference, showing only directories and .sav, .csv
		 * and .txt files.
		 */
		private void getFileFromDialog() {
			assert SwingUtilities.isEventDispatchThread();
			JFileChooser chooser = getExternalFileChooser();
			boolean isExternalChooser = true;
			if (chooser == null) {
				File defaultFile = 
					GraphboardPreferences.getFile("csvMapExport");
				chooser = new AdaptableFileChooser(defaultFile);
				chooser.setAcceptAllFileFilterUsed(false);
				chooser.setFileFilter(new FileFilter() {
					public boolean accept(File f) {
						String name = f.getName().toLowerCase();
						return f.isDirectory() || name.endsWith(".sav") ||
								name.endsWith(".csv") || name.endsWith(".txt");
					}

					public String getDescription() {
						return "sav, csv, txt";
					}
				});
				isExternalChooser = false;
			}
			// The result counts only when the dialog is approved and returns a file; cancelling
			// leaves the field and the model unchanged.
			int result = chooser.showSaveDialog(textField);
			File file = chooser.getSelectedFile();
			if (file != null && result == JFileChooser.APPROVE_OPTION) {
				String name = null;
				// A name without a supported extension gets .sav. The local chooser rebuilds the
				// file from its base name in the parent folder, while the external one appends
				// .sav to the full path, so /data/map becomes /data/map.sav.
				if (file.getName().toLowerCase().endsWith(".csv") || 
						file.getName().toLowerCase().endsWith(".txt") ||
						file.getName().toLowerCase().endsWith(".sav")) {
					//already has a supported extension - nothing to do here
				} else {
					String onlyname = FileUtil.getBaseName(file.getName());
					onlyname += ".sav";
					if (!isExternalChooser) {
						file = new File(file.getParentFile(), onlyname);
					} else {
						name = file.getAbsolutePath() + ".sav";
					}
				}
				if (name == null) {
					name = file.getAbsolutePath();
				}
				textField.setText(name);
				WizardModel.Four stepFour = (WizardModel.Four) model.getStep();
				stepFour.setDataFile(name);
				// The flag records which kind of chooser produced the name, matching what
				// FieldFocusListener does for typed names.
				model.setIsExternalDataFile(isExternalChooser);
			}
		}
	}
}
