/*
 * Lets the user choose two or more SMZ map files and hands their absolute paths, in list order, to
 * the source info's mergeMaps call. A Vector of SmzFile wrappers backs the list and starts with a
 * placeholder entry. The add action appends a chosen file only after checking it against the first
 * listed file for compatible layers; the remove action deletes the selected entry. Both actions
 * then rebuild the list model and re-evaluate the OK button. OK is enabled only while the list
 * holds more than one entry, and because the placeholder is dropped on the first add and restored
 * only when the list empties, that means at least two real files.
 */
package com.qualara.vis.map;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.map.action.SmzFileFilter;
import com.qualara.vis.map.source.SourceInfo;
import com.qualara.vis.map.wizard.MapLocalization;
import com.qualara.vis.maptool.MapFileExplorer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MergeMapDialog extends JDialog {
 
    private Graphboard graphboard;
    private SourceInfo sourceInfo;
    
    private JList listOfFiles;
    private AbstractButton okButton;
    private AbstractButton removeButton;
    /**
     * Placeholder shown while no file is chosen; it wraps a null file, and identity comparisons
     * against it decide when it is dropped, restored or ignored for removal.
     */
    private SmzFile noSelectedFiles;
    
    /** The actual list of SMZ files in the merge */
    private Vector<SmzFile> fileList;
    
    /**
     * The JDialog constructor used here creates a non-modal dialog, so setVisible at the end
     * returns at once and the actions do the rest of the work.
     */
    MergeMapDialog(Frame frame, Graphboard graphboard, SourceInfo sourceInfo) {
        super(frame, getString("mapMergeDialogTitle"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        this.graphboard = graphboard;
        this.sourceInfo = sourceInfo;
        
        // The placeholder and the vector must exist before build, because the JList is constructed
        // from fileList and updateOkButton reads its size.
        noSelectedFiles = new SmzFile(null, getString("noFilesToMerge"));
        fileList = new Vector<>();
        fileList.add(noSelectedFiles);
        
        build();
        
        pack();
        
        setVisible(true);
    }
  
    /**
     * Build the controls and lay the components out 
     */
    private void build() {
        JPanel panel = new JPanel();
        getContentPane().add(panel);
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        GridBagConstraints gbc = new GridBagConstraints();
        // Row 0 holds a 300 by 1 pixel spacer across both columns, which gives the dialog a
        // minimum width.
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        JPanel spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(300, 1));
        gridbag.setConstraints(spacer, gbc);
        panel.add(spacer);
        
        gbc.insets = new Insets(9, 10, 3, 10);
        gbc.gridy = 1;
        JTextArea mapMergeLabel = new JTextArea(getString("mapMergeDialogLabel"));
        mapMergeLabel.setPreferredSize(new Dimension(300, 100));
        mapMergeLabel.setEditable(false);
        mapMergeLabel.setLineWrap(true);
        mapMergeLabel.setWrapStyleWord(true);    
        gridbag.setConstraints(mapMergeLabel, gbc);
        panel.add(mapMergeLabel);
        
        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        // The file list spans rows 2 to 4 in column 0 and takes extra space through its weights,
        // while the add and remove buttons sit in column 1 at rows 2 and 3.
        gbc.gridheight = 3;
        gbc.insets = new Insets(2, 10, 0, 5);
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        // The JList is first backed directly by fileList; setListModel later swaps in a
        // DefaultListModel copy after every change, so edits to fileList show only once that
        // method runs.
        listOfFiles = new JList(fileList);
        listOfFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listOfFiles.setVisibleRowCount(6);
        listOfFiles.setPreferredSize(new Dimension(180, 100));
        
        gridbag.setConstraints(listOfFiles, gbc);
        panel.add(listOfFiles);
        
        // next rows - buttons
        gbc.insets = new Insets(2, 5, 3, 10);
        gbc.weighty = 0;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        JButton addButton = new JButton(new AddAction(getIcon("plus.png")));
        gridbag.setConstraints(addButton, gbc);
        panel.add(addButton);
        gbc.gridy++;
        // RemoveAction registers itself on listOfFiles in its constructor, so it must be created
        // after the list above.
        removeButton = new JButton(new RemoveAction(getIcon("minus.png")));  
        gridbag.setConstraints(removeButton, gbc);
        panel.add(removeButton);
        
        pack();
        // last row - okCancel
        JPanel bPanel = makeButtonPanel();
        // Row 6 leaves row 5 empty below the three-row span of the list.
        gbc.gridy = 6;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 10, 10, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(bPanel, gbc);
        panel.add(bPanel);
    }
 
    /** 
     * Build and return the panel containing the ok and cancel buttons
     * 
     * @return the panel 
     */
    private JPanel makeButtonPanel() {
        JPanel bPanel = new JPanel();
        
        okButton = new JButton(new MergeAction());
        // okButton must be assigned before updateOkButton dereferences it; with only the
        // placeholder listed the button starts disabled.
        updateOkButton();
        bPanel.add(okButton);
        
        JButton button = new JButton(new CancelAction());
        bPanel.add(button);
        return bPanel;
    }
    
    private Icon getIcon(String name) {
        // The palette-icons-big preference picks the 32 or 16 pixel resource folder, e.g. true
        // with plus.png loads the 32/plus.png resource.
        boolean isBig = GraphboardPreferences.getBoolean("palette-icons-big", false);
        String sizeDir = (isBig) ? "32/" : "16/";
        URL resource = getClass().getResource("/com/qualara/vis/map/wizard/resource/" + sizeDir + name);
        Image image = Toolkit.getDefaultToolkit().getImage(resource);
        return new ImageIcon(image);
    }

    /**
     * Create and return an SMZ file chooser
     * 
     * @param dType open or save
     * @return the file chooser
     */
    private JFileChooser makeFileChooser(int dType) { 
        // The directory comes from the smz-dir preference, with the current map model's SMZ file
        // passed as the default value for that lookup.
        String defaultDir = GraphboardPreferences.getString("smz-dir", sourceInfo.getMapModel().getSmzFile());
        JFileChooser jfc = new JFileChooser(defaultDir);
        jfc.setDialogType(dType);
        SmzFileFilter smzFilter = new SmzFileFilter();
        jfc.setFileFilter(smzFilter);
        return jfc;
    }

    /**
     * Load up the JList with the currently selected files
     */
    private void setListModel() {
        // Copies fileList into a fresh model on every change rather than editing the model in
        // place, then refreshes the OK state.
        DefaultListModel listModel = new DefaultListModel();
        for (SmzFile smzFile : fileList) {
            listModel.addElement(smzFile);
        }
        listOfFiles.setModel(listModel);
        updateOkButton();
        listOfFiles.revalidate();
    }
    
    private void updateOkButton() {
        // The placeholder alone or a single real file both give size 1 and keep OK disabled; a
        // second real file enables it.
        okButton.setEnabled(fileList.size() > 1);
    }

    private static String getString(String key) {
        return MapLocalization.getLocalizedMessage(key);
    }

    /**
     * Add button action
     * 
     */
    private class AddAction extends AbstractAction {

        AddAction(Icon icon) {
            super(null, icon);
        }

        /**
         * Picks a file, ignores it if missing or already listed, drops the placeholder, rejects it
         * with a warning if it cannot merge with the first listed file, and otherwise appends it
         * and refreshes.
         */
        public void actionPerformed(ActionEvent e) {
            JFileChooser fileAdder = makeFileChooser(JFileChooser.OPEN_DIALOG);
            int returnVal = fileAdder.showOpenDialog(MergeMapDialog.this.graphboard);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File smzFile = fileAdder.getSelectedFile();
                if (!smzFile.exists()) {
                    return;
                }
                for (Iterator fIter = fileList.iterator(); fIter.hasNext();) {
                    SmzFile sFile = (SmzFile) fIter.next();
                    // Duplicates are found by File.equals on the chosen file, so the same path is
                    // added once and a repeat is skipped silently; the placeholder's null file
                    // never matches.
                    if (smzFile.equals(sFile.getFile())) {
                        // just skip this if it's already in the list
                        return;
                    }
                }
                if (fileList.contains(noSelectedFiles)) {
                    fileList.remove(noSelectedFiles);
                }
                SmzFile newFile = new SmzFile(smzFile, smzFile.getName());
                // Once the placeholder is gone, an empty list means this is the first real file,
                // which is accepted unchecked; each later file is compared only with the first,
                // e.g. with a.smz listed, both b.smz and c.smz are tested against a.smz.
                if (!fileList.isEmpty()) {
                    SmzFile firstFile = fileList.get(0);
                    if (!firstFile.isMergable(newFile)) {
                        showWarningDialog(newFile);
                        // report the inability to combine and return
                        return;
                    }
                }
                fileList.add(newFile);
                setListModel();
            }
        }
        
        private void showWarningDialog(SmzFile smzFile) {
            // The file's display name, without its .smz suffix, fills the localized conflict
            // message.
            String baseMsg = MapLocalization.getLocalizedMessage("mergeConflictMsg", 
                    new String[]{smzFile.toString()});
            JOptionPane.showMessageDialog(
                    MergeMapDialog.this.graphboard, baseMsg, getString("mergeConflictTitle"), JOptionPane.WARNING_MESSAGE);
        }
    }

    private class RemoveAction extends AbstractAction implements ListSelectionListener {

        RemoveAction(Icon icon) {
            super(null, icon);
            // Starts disabled and then follows the selection, so the button is active only while a
            // real file is selected.
            listOfFiles.addListSelectionListener(this);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            Object selected = listOfFiles.getSelectedValue();
            if (selected == null || selected == noSelectedFiles) {
                return;
            }
            fileList.remove(selected);
            // Emptying the list restores the placeholder, keeping the list non-empty and OK
            // disabled.
            if (fileList.isEmpty()) {
                fileList.add(noSelectedFiles);
            }
            setListModel();
        }

        public void valueChanged(ListSelectionEvent evt) {
            Object selected = listOfFiles.getSelectedValue();
            setEnabled((selected != null && selected != noSelectedFiles));
        }
    }

    /**
     * Cancel button action
     * 
     */
    private class CancelAction extends AbstractAction {

        CancelAction() {
            super(MapLocalization.getLocalizedMessage("cancel"));
        }

        public void actionPerformed(ActionEvent e) {
            // Only hides the dialog; nothing is merged and the file list stays as it was.
            MergeMapDialog.this.setVisible(false);
        }
    }
  
    /**
     * OK button action
     * 
     */
    private class MergeAction extends AbstractAction {

        MergeAction() {
            super(MapLocalization.getLocalizedMessage("ok"));
        }

        public void actionPerformed(ActionEvent e) {
            // Every entry is a real file here, because OK is enabled only with two or more entries
            // and the placeholder is never one of several; paths keep list order, first file
            // first.
            String[] mapPaths = new String[fileList.size()];
            for (int i = 0; i < mapPaths.length; i++) {
                mapPaths[i] = fileList.get(i).getFile().getAbsolutePath();
            }
            MergeMapDialog.this.sourceInfo.mergeMaps(mapPaths);
            MergeMapDialog.this.setVisible(false);
        }
    }
    
    /**
     * A wrapper class for combining the name (friendly or actual 
     * file name) with the actual file. 
     * 
     */
    private class SmzFile {
        private File file;
        private String name;
        /**
         * Layer descriptions and the coordinate flag are read from the file once at construction;
         * they stay null and false for the placeholder, a missing file or a failed read.
         */
        private MapFileExplorer.LayerInfo[] layerInfos;
        private boolean isLonLat;
        
        SmzFile(File file, String name) {
            this.file = file;
            this.name = name;
            setInfos();
        }
        
        private void setInfos() {
            if (file != null && file.exists()) {
                try {
                    // A read failure is only printed; layerInfos then stays null, isMergable
                    // rejects the file, and the user sees the conflict warning.
                    SmzModel model = new SmzModel(file);
                    layerInfos = model.getLayerInfos();
                    isLonLat = model.isLongitudeLatitude();
                } catch (IOException e) {
                    e.printStackTrace();
                }                                                
            }
        }
        
        /**
         * Two files merge only if they agree on the longitude/latitude flag, both have layer data
         * and the same layer count, and, from the second layer on, each pair of layers has equal
         * names and equal attribute arrays compared element by element in order.
         */
        boolean isMergable(SmzFile other) {
            // first quick test (isLonLat)
            if (isLonLat != other.isLonLat) return false;
            if (other.layerInfos == null || this.layerInfos == null) return false;
            if (this.layerInfos.length != other.layerInfos.length) return false;
            for (int i = 1; i < this.layerInfos.length; i++) {
                MapFileExplorer.LayerInfo thisLayerInfo = this.layerInfos[i];
                MapFileExplorer.LayerInfo otherLayerInfo = other.layerInfos[i];
                if (!thisLayerInfo.getName().equals(otherLayerInfo.getName())) {
                    return false;
                }
                if (thisLayerInfo.getAttributes().length != otherLayerInfo.getAttributes().length) {
                    return false;
                }
                String[] thisAtt = thisLayerInfo.getAttributes();
                String[] otherAtt = otherLayerInfo.getAttributes();
                for (int j = 0; j < thisAtt.length; j++) {
                    if (!thisAtt[j].equals(otherAtt[j])) return false;
                }
            }
            // identical
            return true;
        }
        
        File getFile() {
            return file;
        }
        
        public String toString() {
            // Strips a trailing .smz for display, e.g. roads.smz becomes roads; other names,
            // including the placeholder text, pass through unchanged.
            String ret = name;
            if (ret != null && ret.endsWith(".smz")) {
                ret = ret.substring(0, ret.length() - ".smz".length()); 
            }
            return ret;
        }
    }

}
