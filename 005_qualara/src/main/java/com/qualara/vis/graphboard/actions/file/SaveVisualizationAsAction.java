/*
 * Lets the user pick a target file and format, then writes the current visualization through the
 * export action that matches the chosen filter. saveAs swaps the global "files of type" label for
 * the duration of handleSaveAs, which builds a SaveVisualizationAsFileChooser, presets a filter
 * and file name, and shows the dialog. The filter left selected, compared by reference to the
 * three static filters, picks ExportAsVisAction, ExportAsVizmlAction or ExportAsGPLAction. After a
 * successful write the CurrentFile takes the written file and its changes are reset. The enabled
 * state tracks whether the model has a visualization specification and is recomputed on each model
 * event.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.VisMetalFileChooserUI;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

public class SaveVisualizationAsAction extends AbstractAction implements NviznModelEventListener {

  private Graphboard graphboard;
  private CurrentFile currentFile;
  /**
   * When true, the chooser offers only the .viz filter, keeps its default title, and GPL is never
   * offered.
   */
  private boolean isSave;
  /**
   * Recomputed at the start of each handleSaveAs and read by the inner chooser's constructor, so
   * it must be set before the chooser is built.
   */
  private boolean isGPL;

  /**
   * These single instances are handed to the chooser and matched by reference after the dialog, so
   * equal copies would not be recognised.
   */
  private static final FileFilter VIS_FILE_FILTER = new ExportFileFilter(new String[]{"viz"},
          "Visualization File (.viz)");
  private static final FileFilter VIZML_FILE_FILTER = new ExportFileFilter(new String[]{"xml"},
          "ViZml File (.xml)");
  private static final FileFilter GPL_FILE_FILTER = new ExportFileFilter(new String[]{"gpl"},
          "GPL File (.gpl)");

  public SaveVisualizationAsAction(Graphboard graphboard, CurrentFile file) {
    this(graphboard, file, false);
  }

  public SaveVisualizationAsAction(Graphboard graphboard, CurrentFile currentFile, boolean isSave) {
    super(ActionInternationalization.UiBundle.getString("saveAs"));

    this.graphboard = graphboard;
    this.currentFile = currentFile;
    this.isSave = isSave;

    // The initial state is computed here because no model event may arrive before the action is
    // first shown.
    graphboard.getModel().addListener(this);
    try {
      setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
    } catch (NviznModelException e) {
      setEnabled(false);
    }
  }

  public void actionPerformed(ActionEvent ae) {
    saveAs();
  }

  public void saveAs() {
    File selectedFile = null;
    if((currentFile != null) && (currentFile.getFile() != null)){
      selectedFile = currentFile.getFile();
    }

    // UIManager.put changes the label for every chooser created afterwards, so the old value is
    // kept and put back in the finally block, even if the dialog throws.
    String saveAs = UIManager.getString("FileChooser.filesOfTypeLabelText");
    UIManager.put("FileChooser.filesOfTypeLabelText", ActionInternationalization.UiBundle.getString("saveAsType"));
    try {
      handleSaveAs(selectedFile);
    } finally {
      UIManager.put("FileChooser.filesOfTypeLabelText", saveAs);
    }
  }

  private void handleSaveAs(File file) {
    // GPL is offered only for Save As when the model carries a GPL.
    isGPL = graphboard.getModel().getGpl() != null && !isSave;
    JFileChooser fc = new SaveVisualizationAsFileChooser(file);
    fc.setMultiSelectionEnabled(false);
    if(isSave || !isGPL) {
      fc.setFileFilter(VIS_FILE_FILTER);
    } else {
      fc.setFileFilter(GPL_FILE_FILTER);
    }

    // Default filename to current filename, but switch extension if necessary.
    if(isGPL || currentFile.isVisFile() || file == null) {
      fc.setSelectedFile(file);
    } else {
      try {
        // The canonical path gives an absolute name whose last separator marks where the file name
        // begins; if it throws, the error is reported and no file name is preset.
        StringBuilder filename = new StringBuilder(file.getCanonicalPath());
        int dot = filename.lastIndexOf(".");
        // The dot must fall inside the last path element. For example, /data/report.xml becomes
        // /data/report.viz, and /data/v1.0/report becomes /data/v1.0/report.viz. With no dot and
        // no separator, both indexes are -1, so ".viz" is appended.
        if (dot > filename.lastIndexOf(File.separator)) {
          filename.replace(dot, filename.length(), ".viz");
        } else {
          filename.append(".viz");
        }
        fc.setSelectedFile(new File(filename.toString()));
      } catch (IOException e) {
        graphboard.getErrorHandler().handleThrowable(e);
      }
    }

    // The call blocks until the dialog closes. Cancel or a dialog error returns here, leaving the
    // disk and currentFile untouched.
    int returnVal = fc.showSaveDialog(graphboard);
    if(returnVal != JFileChooser.APPROVE_OPTION) {
      return;
    }

    File selected = fc.getSelectedFile();
    FileFilter filter = fc.getFileFilter();
    
    ExportAsFileAction action = null;
    // The format comes from the selected filter, not from the extension the user typed.
    if(filter == VIS_FILE_FILTER) {
      action = new ExportAsVisAction(graphboard, currentFile);
    } else if(filter == VIZML_FILE_FILTER) {
      action = new ExportAsVizmlAction(graphboard, currentFile);
    } else if(filter == GPL_FILE_FILTER ) {
      action = new ExportAsGPLAction(graphboard, currentFile);
    }

    try {
      // The file returned by writeFile, not the raw selection, becomes the current file, and only
      // when the action reports isOk; otherwise the previous file and its change state stay as
      // they were.
      File outputFile = action.writeFile(selected);
      if(action.isOk()) {
        currentFile.setCurrentFile(outputFile);
        currentFile.resetChanges();
      }
    } catch(Throwable t) {
      graphboard.getErrorHandler().handleThrowable(t);
    }
  }

  public void modelChanged(NviznModelEvent e) {
    try {
      setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
    } catch (NviznModelException be) {
      setEnabled(false);
    }
  }

  /**
   * The order here sets the order in which the chooser lists the filters.
   */
  private FileFilter [] getFileFilters() {
    return new FileFilter[] {
      VIS_FILE_FILTER,
      VIZML_FILE_FILTER,
      GPL_FILE_FILTER,
    };
  }

  /**
   * Restricts the filters to the export filters, shows an embed-data checkbox through a
   * platform-specific UI, disables that checkbox while the GPL filter is selected, and rejects bad
   * file names on approval.
   */
  private class SaveVisualizationAsFileChooser extends JFileChooser {

    private JCheckBox checkBox;
    /**
     * Fallback re-applied whenever a filter that is not an ExportFileFilter is set.
     */
    private FileFilter lastValidFilter = VIS_FILE_FILTER;

    private SaveVisualizationAsFileChooser(File file) {
      super(file);
      // The checkbox must exist before any filter is added, because addChoosableFileFilter goes
      // through setFileFilter, which toggles the checkbox.
      checkBox = new JCheckBox(ActionInternationalization.UiBundle.getString("saveEmbeddedData"));
      // Starts from the graphboard's setting, and the listener writes each click straight back.
      checkBox.setSelected(graphboard.isSaveEmbeddedData());
      checkBox.addActionListener( new CheckBoxListener(checkBox));

      // With accept-all off, the selected filter always maps to one of the export formats.
      setAcceptAllFileFilterUsed(false);
      // On Windows, the metal UI embeds the checkbox. On Mac, the UI is loaded reflectively and
      // kept only if it is created. On any other OS the default UI stays and the checkbox is given
      // to no UI.
      if(System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
        VisMetalFileChooserUI visMetalUI = new VisMetalFileChooserUI(this, new JComponent[]{checkBox});
        super.setUI(visMetalUI);  
      } else if(System.getProperty("os.name").toLowerCase().indexOf("mac") != -1){
        FileChooserUI ui = createFileChooserUIForMac();
        if(ui!=null){
          super.setUI(ui);
        }
      }
      if(!isSave) {
        setDialogTitle(ActionInternationalization.UiBundle.getString("saveAsDialogTitle"));
      }

      // Set file filters.
      for(FileFilter filter: getFileFilters()) {
        // Save offers VIS only. Save As without a GPL offers VIS and VIZML. Save As with a GPL
        // offers all three.
        if ((filter != GPL_FILE_FILTER || isGPL)&&
          (!isSave || (filter == VIS_FILE_FILTER))){
          addChoosableFileFilter(filter);
        }
      }
      // Disable the embed data checkbox if selecting for a GPL filter.
      setFileView(getUI().getFileView(this));
      // Re-syncs the checkbox on every filter change event, including changes made from the UI's
      // own controls.
      addPropertyChangeListener(createPropertyChangeListener(this));
    }

    // Make sure any incoming file filters are one of the ExportFileFilters.
    public void setFileFilter(FileFilter filter) {
      // A null filter is passed through without updating lastValidFilter, and the checkbox is
      // enabled because null is not the GPL filter.
      if (filter != null){
        // A foreign filter is swapped for the last export filter, and the early return leaves the
        // checkbox as it was.
        if (!(filter instanceof ExportFileFilter)){
          super.setFileFilter(lastValidFilter);
          return;
        }
        lastValidFilter = filter;
      }
      super.setFileFilter(filter);
      if(filter == GPL_FILE_FILTER) {
        disableCheckBox();
      } else {
        enableCheckBox();
      }
    }

    private PropertyChangeListener createPropertyChangeListener(final JFileChooser fc) {
      return new PropertyChangeListener(){
        // handle FILE_FILTER_CHANGED_PROPERTY
        public void propertyChange(PropertyChangeEvent evt) {

          if(evt.getPropertyName().equals(FILE_FILTER_CHANGED_PROPERTY)){
            if ( getFileFilter() == GPL_FILE_FILTER){
              disableCheckBox();
            } else {
              enableCheckBox();
            }
          }
        }
      };
    }

    /*
     * We can't load the UI for mac on another os, and we can't throw this exception.
     */
    @SuppressWarnings("unchecked")
    private FileChooserUI createFileChooserUIForMac() {
      try{
        // Loaded by name so the class is needed only when this branch runs. The constructor taking
        // a JFileChooser and a JComponent array receives the chooser and the checkbox.
        Class clazz = Class.forName("com.qualara.vis.graphboard.util.VisQuaquaPantherFileChooserUI");
        JComponent [] cjbs = new JComponent []{checkBox};
        Constructor c = clazz.getConstructor(
          new Class [] { JFileChooser.class, cjbs.getClass()}
        );
        return (FileChooserUI) c.newInstance(new Object[] { this, cjbs });        
      }
      catch (Exception exception) {
        // Any failure is logged and null is returned, so the caller keeps the default UI.
        Log.severe("SERIOUS Error load the VisQuaquaPantherFileChooserUI in mac: " + exception.getMessage());
      }
      return null;
    }


    /*
     * Reject file names containing characters that are invalid on some platforms.
     */
    public void approveSelection() {
      File f = getSelectedFile();

      // Only the last name element is checked. For example, "a:b.viz" shows a message and returns
      // without calling super.approveSelection, so the dialog stays open.
      char[] invalidChars = "\\/:*?\"<>|".toCharArray();
      for (char c : invalidChars) {
        if (f.getName().indexOf(c) != -1) {
          JOptionPane.showMessageDialog(getParent(), 
             ActionInternationalization.UiBundle.getString("invalidFileNameInvalidChars"));
          return;
        }
      }

      // Reject overly long file names.
      if (f.getName().length() > 192) {
        JOptionPane.showMessageDialog(getParent(), 
            ActionInternationalization.UiBundle.getString("invalidFileNameTooLong"));
        return;
      }
      super.approveSelection();
    }

    private void enableCheckBox() {
      checkBox.setEnabled(true);
    }

    private void disableCheckBox() {
      checkBox.setEnabled(false);
    }

    private class CheckBoxListener implements ActionListener {
      private JCheckBox box;

      private CheckBoxListener(JCheckBox box) {
        this.box = box;
      }

      public void actionPerformed(ActionEvent e) {
        // The setting changes at click time, so it sticks even if the dialog is then cancelled.
        graphboard.setSaveEmbeddedData(box.isSelected());
      }
    }
  }
}
