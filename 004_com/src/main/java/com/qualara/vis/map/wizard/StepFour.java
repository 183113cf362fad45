/*
 * Builds the final wizard page from the fields below. It shows a map image sized to its label, a
 * combo choosing the map key attribute, a comment area tied to the map header's description, and
 * an optional data-set file set through a checkbox, a text field and a browse button. The
 * constructor places everything in the shared cons GridBag constraints and registers the
 * listeners. updateFromModel refreshes the image, comment and attributes from the model's source
 * info. The image is also redrawn on resize, on a new attribute, and on "showColor" or
 * "showLabels" changes while step index 3 is current. The file field and the dialog both store a
 * path on the current step, cast to WizardModel.Four, and set the model's external-file flag.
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

@NotThreadSafe
final class StepFour extends ViewPanel {

    /**
     * Fallback render size, used while the picture label has no size yet, for example before its
     * first layout.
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
     * Last key attribute pushed to the model. LabelListener compares against it so that it skips
     * an update when the combo fires for the same item.
     */
    private String labelAttribute;

    /**
     * Enabled and disabled together with textField, following the checkbox.
     */
    JButton dataSetFileButton;

    protected StepFour(final WizardModel model) {
        super(model, "idh_mapconversion_finish");
        assert SwingUtilities.isEventDispatchThread();
        // The picture spans two columns and three rows and takes all extra space in both
        // directions.
        cons.gridwidth = 2;
        cons.gridheight = 3;
        cons.weightx = 1;
        cons.weighty = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.anchor = GridBagConstraints.CENTER;
        picturePanel = new JLabel();
        picturePanel.addComponentListener(new ResizeListener());
        add(picturePanel, cons);
        // cons is reused for every later component, so the weights are reset to keep the other
        // widgets from competing with the picture for space.
        cons.weightx = 0;
        cons.weighty = 0;
        cons.gridx = 2;
        cons.gridheight = 1;
        cons.insets = new Insets(10, 10, 2, 10);
        final JLabel attributesLabel = new JLabel(MapLocalization.getLocalizedMessage("attributesLabel"));
        add(attributesLabel, cons);
        cons.gridy++;
        cons.insets = new Insets(0, 10, 2, 10);
        attributesCombo = new JComboBox();
        add(attributesCombo, cons);
        MapLocalization.setMnemonicOnLabelForComponent(attributesLabel, attributesCombo, "attributesMnemonic", 'a');
        attributesCombo.addActionListener(new LabelListener());
        // The comment rows start at row 3, just below the picture's three rows, and span all three
        // columns.
        cons.gridx = 0;
        cons.gridy = 3;
        cons.gridheight = 1;
        cons.gridwidth = 3;
        cons.insets = new Insets(0, 10, 2, 10);
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.NORTHWEST;
        final JLabel commentLabel = new JLabel(MapLocalization.getLocalizedMessage("commentLabel"));
        add(commentLabel, cons);
        cons.gridy++;
        cons.insets = new Insets(0, 10, 10, 10);
        commentArea = new JTextArea(4, 20);
        commentArea.setWrapStyleWord(true);
        commentArea.setLineWrap(true);
        final JScrollPane scroller = new JScrollPane(commentArea);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setMinimumSize(new Dimension(250, 68));
        add(scroller, cons);
        MapLocalization.setMnemonicOnLabelForComponent(commentLabel, commentArea, "commentMnemonic", 'm');
        commentArea.addFocusListener(new CommentListener());
        // A null set makes the area inherit the standard traversal keys, so Tab moves focus out of
        // it rather than being typed. Leaving the area fires CommentListener, which saves the
        // text.
        commentArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        commentArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        cons.gridy++;
        cons.insets = new Insets(5, 10, 5, 10);
        createdLabel = new JLabel();
        add(createdLabel, cons);
        // The two increments leave one grid row empty above the checkbox.
        cons.gridy++;
        cons.gridy++;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.insets = new Insets(10, 20, 2, 20);
        createDataSetCheckBox = new JCheckBox(MapLocalization.getLocalizedMessage("createDataSetLabel"));
        createDataSetCheckBox.setMnemonic(MapLocalization.getMnemonic("createDataSetMnemonic", 'c'));
        add(createDataSetCheckBox, cons);
        createDataSetCheckBox.addActionListener(new DataSetCheckboxAction());
        cons.gridy++;
        cons.gridwidth = 1;
        cons.insets = new Insets(10, 2, 10, 2);
        cons.gridy++;
        cons.gridwidth = 1;
        cons.gridx = 0;
        // The file row holds three cells in order: the label in column 0, the text field in column
        // 1 and the browse button in column 2.
        cons.insets = new Insets(4, 16, 15, 2);
        add(new JLabel(MapLocalization.getLocalizedMessage("file")), cons);
        cons.gridx++;
        cons.insets = new Insets(4, 3, 15, 2);
        textField = new JTextField(32);
        add(textField, cons);
        // The field and the browse button start disabled; DataSetCheckboxAction enables them only
        // while the checkbox is ticked.
        textField.setEnabled(false);
        textField.addFocusListener(new FieldFocusListener());
        cons.gridx++;
        final String browseLabel = MapLocalization.getLocalizedMessage("browse");
        dataSetFileButton = new JButton(new FileDialogAction(browseLabel, textField));
        add(dataSetFileButton, cons);
        dataSetFileButton.setEnabled(false);
        final ImageUpdater imageUpdater = new ImageUpdater();
        // One listener serves both properties, since each affects how the map is drawn.
        model.addPropertyChangeListener("showColor", imageUpdater);
        model.addPropertyChangeListener("showLabels", imageUpdater);
    }

    @Override
    void updateFromModel() {
        assert SwingUtilities.isEventDispatchThread();
        replaceImage();
        commentArea.setText(model.getSourceInfo().getMapModel().getSmzModel().getHeader().getDescription());
        updateAttributeCombo();
        revalidate();
    }

    private void updateAttributeCombo() {
        assert SwingUtilities.isEventDispatchThread();
        final String[] atts = model.getSourceInfo().getMapModel().getSmzModel().getLayerInfo().getAttributes();
        attributesCombo.setModel(new DefaultComboBoxModel<String>(atts));
        // labelAttribute is set before selecting the item. When the selection fires LabelListener,
        // it then sees the same value and does not write the key back to the model or redraw.
        labelAttribute = model.getSourceInfo().getMapKey();
        attributesCombo.setSelectedItem(labelAttribute);
        // Choosing is pointless with a single attribute, so the combo is enabled only when there
        // are two or more.
        attributesCombo.setEnabled(atts.length > 1);
    }

    @Override
    public void replaceImage() {
        assert SwingUtilities.isEventDispatchThread();
        int width = picturePanel.getSize().width;
        int height = picturePanel.getSize().height;
        // Before layout the label reports width and height 0, so a 250 by 250 image is requested
        // instead.
        if (width <= 0) {
            width = PICTURE_WIDTH;
        }
        if (height <= 0) {
            height = PICTURE_HEIGHT;
        }
        final Image i = model.getMapImage(width, height);
        // A null image leaves the previous icon in place.
        if (i != null) {
            picturePanel.setIcon(new ImageIcon(i));
        }
    }

    @NotThreadSafe
    private class ResizeListener extends ComponentAdapter {

        @Override
        public void componentResized(final ComponentEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            replaceImage();
        }
    }

    @NotThreadSafe
    private class LabelListener implements ActionListener {

        public void actionPerformed(final ActionEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            final String selection = (String)attributesCombo.getSelectedItem();
            // Only a real change of selection updates the model's map key index and redraws the
            // map with the new labels.
            if (!selection.equals(labelAttribute)) {
                labelAttribute = selection;
                model.getSourceInfo().getMapModel().getSmzModel().setMapKeyIndex(labelAttribute);
                replaceImage();
            }
        }
    }

    @NotThreadSafe
    private class CommentListener implements FocusListener {

	    public void focusGained(final FocusEvent event) {
	        assert SwingUtilities.isEventDispatchThread();
        }

        public void focusLost(final FocusEvent event) {
        	assert SwingUtilities.isEventDispatchThread();
            // On focus loss the trimmed text is stored as the header description. If that step
            // throws NullPointerException, null is stored instead.
            try {
                final String description = commentArea.getText().trim();
                model.getSourceInfo().getMapModel().getSmzModel().getHeader().setDescription(description);
            } catch (final NullPointerException ex) {
                model.getSourceInfo().getMapModel().getSmzModel().getHeader().setDescription(null);
            }
        }
    }

    @NotThreadSafe
    private class DataSetCheckboxAction extends AbstractAction {

        public void actionPerformed(final ActionEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            textField.setEnabled(createDataSetCheckBox.isSelected());
            dataSetFileButton.setEnabled(createDataSetCheckBox.isSelected());
        }
    }

    @NotThreadSafe
    private class FieldFocusListener implements FocusListener {

        public void focusGained(final FocusEvent event) {
            assert SwingUtilities.isEventDispatchThread();
        }

        public void focusLost(final FocusEvent event) {
        	assert SwingUtilities.isEventDispatchThread();
            final String dataFileForSave = textField.getText().trim();
            String filePath = dataFileForSave;
            // The extension check is case-insensitive: "roads" becomes "roads.sav", while
            // "Data.CSV" is kept as typed.
            if (!filePath.toLowerCase().endsWith(".csv") && !filePath.toLowerCase().endsWith(".sav")
                    && !filePath.toLowerCase().endsWith(".txt")) {

                filePath += ".sav";
                textField.setText(filePath);
            }
            // With an external chooser the path is stored exactly as typed, without resolving it,
            // and the data file is flagged as external.
            if (getExternalFileChooser() != null) {
                ((WizardModel.Four)model.getStep()).setDataFile(filePath);
                model.setIsExternalDataFile(true);
            } else {
                File file = new File(filePath);
                // A relative path is resolved against the platform's default directory, so
                // "roads.sav" becomes that directory plus "/roads.sav".
                if (!file.isAbsolute()) {
                    final FileSystemView fsv = FileSystemView.getFileSystemView();
                    file = new File(fsv.getDefaultDirectory(), filePath);
                }
                if (!file.exists()) {
                    // Probe that the path is writable before accepting it
                    try {
                        file.createNewFile();
                        file.delete();
                        filePath = file.getAbsolutePath();
                        ((WizardModel.Four)model.getStep()).setDataFile(filePath);
                    } catch (final IOException ex) {
                        // If the probe throws IOException, focus returns to the field and no data
                        // file is stored for this path.
                        textField.requestFocus();
                    }
                } else {
                    ((WizardModel.Four)model.getStep()).setDataFile(file.getAbsolutePath());
                }
                // The flag is cleared on both branches above, whether or not the probe succeeded.
                model.setIsExternalDataFile(false);
            }
        }
    }

    @NotThreadSafe
    private class FileDialogAction extends AbstractAction {

        /**
         * This field shadows the outer textField; it is the component passed to the constructor,
         * which in this class is that same field.
         */
        private JTextComponent textField;

        FileDialogAction(final String title, final JTextComponent aField) {
            super(title);
            assert SwingUtilities.isEventDispatchThread();
            textField = aField;
        }

        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            getFileFromDialog();
        }

        private void getFileFromDialog() {
            assert SwingUtilities.isEventDispatchThread();
            // Stays true only when getExternalFileChooser supplies a chooser; building a local
            // chooser clears it.
            boolean external = true;
            JFileChooser chooser;
            if ((chooser = getExternalFileChooser()) == null) {
                // The local chooser starts at the "csvMapExport" preference and shows only
                // directories and .sav, .csv or .txt files.
                chooser = new AdaptableFileChooser(GraphboardPreferences.getFile("csvMapExport"));
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setFileFilter(new FileFilter() {

                    @Override
	                public boolean accept(final File file) {
                        final String filename = file.getName().toLowerCase();
                        return (file.isDirectory() || filename.endsWith(".sav") || filename.endsWith(".csv") || filename
                                .endsWith(".txt"));
                    }

                    @Override
	                public String getDescription() {
                        return "sav, csv, txt";
                    }
                });
                external = false;
            }

            final int choiceValue = chooser.showSaveDialog(textField);

            File file = chooser.getSelectedFile();
            // A cancelled dialog or a missing selection returns without touching the field or the
            // model.
            if ((file == null) || choiceValue != JFileChooser.APPROVE_OPTION) {
                return;
            }

            String savedFile = null;
            final String fileName = file.getName().toLowerCase();
            // Without a known extension the two chooser kinds differ. The external branch appends
            // ".sav" to the full path, so "/dir/map" becomes "/dir/map.sav". The local branch
            // rebuilds the name from FileUtil.getBaseName plus ".sav" in the same parent
            // directory.
            if (!fileName.endsWith(".csv") && !fileName.endsWith(".txt") && !fileName.endsWith(".sav")) {
                final String baseName = FileUtil.getBaseName(file.getName()) + ".sav";
                if (external) {
                    savedFile = file.getAbsolutePath() + ".sav";
                } else {
                    file = new File(file.getParentFile(), baseName);
                }
            }

            // savedFile is still null when the extension was accepted or the local branch rebuilt
            // the file; in both cases the file's absolute path is used.
            if (savedFile == null) {
                savedFile = file.getAbsolutePath();
            }
            // The field, the current step and the external flag are updated together, so the field
            // shows what was stored.
            textField.setText(savedFile);
            ((WizardModel.Four)model.getStep()).setDataFile(savedFile);
            model.setIsExternalDataFile(external);
        }
    }

    @NotThreadSafe
    private class ImageUpdater implements PropertyChangeListener {

        /**
         * Listens on properties that will affect the appearance of the map in
         * the "finish" step. If the user has turned off labeling or color,
         * update the image to show this change.
         */
        public void propertyChange(final PropertyChangeEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            // Changes made while another step is shown wait for updateFromModel, which also calls
            // replaceImage.
            if (model.getStepIndex() == 3) {
                replaceImage();
            }
        }
    }
}
