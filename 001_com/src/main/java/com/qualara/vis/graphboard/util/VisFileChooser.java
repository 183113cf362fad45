/*
 * Shows a file open or save dialog and returns the chosen files, using a Swing JFileChooser
 * subclass on Windows and Mac and an AWT FileDialog on other systems. The constructors only store
 * settings, and chooseFiles or chooseFile then builds a new dialog on each call. On the Swing
 * path, addFileFilter turns the types and descriptions into filters, and the nested chooser checks
 * the name in approveSelection before the dialog may close. The filter that was active at approval
 * is kept for getFileFilter. The static getJFileChooser methods hand out the same nested chooser
 * for callers that drive it themselves.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.util.Log;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

/**
 * Holds one dialog configuration; the fields set by the constructor are final, while side
 * components can be swapped before each call to chooseFiles.
 */
public class VisFileChooser {
    /**
     * Public constant; nothing in this class reads it, and approveSelection checks name length
     * against 197 instead.
     */
    public final static int MAX_PATH = 192;
    private final File defaultFile;
    private final String[] types;
    private final String[] description;
    private final Component parent;
    private final boolean save;
    /**
     * Stays null unless setSideComponent is called, in which case the nested chooser gets a custom
     * UI that shows these components.
     */
    private JComponent[] addComponents = null;
    private boolean enableMultiSelection = false;
    private boolean showMacNativeFileDialogs = false;
    /**
     * Only written on the Windows and Mac path: set to the active filter on approval and to null
     * on cancel, so it still holds the last Swing result after a call on the other path.
     */
    private FileFilter fileFilter;

    /**
     *
     * @param parent
     * @param file
     * @param types            holding the type of files like {".png", ".jpg"}
     * @param description      holding the type of files like {".PNG", ".JPEG"}
     * @param save             true if it is to save file, false if to open file
     * @param enableMultiplefiles
     */
    public VisFileChooser(Component parent, File file, String[] types, String[] description, boolean save, boolean enableMultiplefiles, boolean showMacNativeFileDialogs) {
        this.parent = parent;
        this.save = save;
        // A null file falls back to the user directory, so chooseFiles can call isDirectory on
        // defaultFile without a null check.
        this.defaultFile = (file == null) ? new File(Graphboard.getUserDirPath()) : file;
        this.types = types;
        this.description = description;
        this.enableMultiSelection = enableMultiplefiles;
        this.showMacNativeFileDialogs = showMacNativeFileDialogs;
    }

    public VisFileChooser(Component parent, File file, String[] types, String description, boolean save, boolean enableMultiplefiles, boolean showMacNativeFileDialogs) {
        // Wraps the single description in a one-element array; with several types this makes the
        // lengths differ, so addFileFilter builds one combined filter.
        this(parent, file, types, new String[] { description }, save, enableMultiplefiles, showMacNativeFileDialogs);
    }


    public VisFileChooser(Component parent, File file, String[] types, String description, boolean save, boolean enableMultiplefiles) {
        this(parent, file, types, new String[] { description }, save, enableMultiplefiles, false);
    }

    /**
     *
     * @see {@link #VisFileChooser(Component parent, File files, String[] types,
     *                String description, boolean)}
     */
    public VisFileChooser(Component parent, File file, String[] types, String description,
                          boolean save) {
        // Turns off multiple selection, and the delegated constructor also turns off native Mac
        // dialogs.
        this(parent, file, types, description, save, false);
    }

    /**
     * set the side component
     *
     * @param addComp
     */
    public void setSideComponent(JComponent[] addComp) {
        this.addComponents = addComp;
    }

    /**
     * set the side component
     *
     * @param addComp
     */
    public void setSideComponent(JComponent addComp) {
        this.addComponents = new JComponent[] { addComp };
    }

    /**
     * get the side components
     *
     * @return
     */
    public JComponent[] getSideComponent() {
        return this.addComponents;
    }

    /**
     * get the currenlty used file filter
     *
     * @return
     */
    public FileFilter getFileFilter() {
        return this.fileFilter;
    }

    /**
     * Choose one file
     *
     */
    public File chooseFile() {
        File[] files = chooseFiles();
        // Takes the first entry of whatever chooseFiles returns, so null means the dialog was
        // cancelled.
        return files == null ? null : files[0];
    }

    /**
     * Choose one file or multiple files
     *
     */
    public File[] chooseFiles() {
        // Windows, Mac :
        if (isWindows() || isMac()) {
            // The third argument is false, so the accept-all filter is not offered and only the
            // filters from addFileFilter can be chosen.
            ModifiedJFileChooser jFileChooser = new ModifiedJFileChooser(defaultFile, addComponents,false, types, this.showMacNativeFileDialogs);
            jFileChooser.setMultiSelectionEnabled(enableMultiSelection);

            addFileFilter(jFileChooser);
            // A directory opens the dialog inside it, while a file is preselected so its name
            // shows in the name field.
            if(defaultFile.isDirectory()){
                jFileChooser.setCurrentDirectory(defaultFile);
            } else{
                jFileChooser.setSelectedFile(defaultFile);
            }


            // Both show methods end in the overridden showDialog, which may use the native Mac
            // dialog instead of the Swing one.
            int option = save ? jFileChooser.showSaveDialog(parent) : jFileChooser.showOpenDialog(parent);
            if(option==JFileChooser.APPROVE_OPTION){
                fileFilter = jFileChooser.getFileFilter();
                if(enableMultiSelection){
                    // With multiple selection on, the selected files array is returned directly
                    // and may hold several files.
                    return jFileChooser.getSelectedFiles();
                }else{
                    return new File[]{jFileChooser.getSelectedFile()};
                }
            }

            // Cancel or close clears the stored filter so getFileFilter does not report a stale
            // choice.
            fileFilter = null;
            return null;
        }
        // Unix:
        else {
            // The AWT dialog needs a Frame owner, so the frame containing the parent component is
            // looked up.
            Frame frame = JOptionPane.getFrameForComponent(parent);
            final FileDialog dialog = new FileDialog(frame);
            dialog.setLocationRelativeTo(frame);
            // Closing the window clears the file first, so the getFile check below sees null and
            // the call returns null as a cancel.
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    dialog.setFile(null);
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            });

            dialog.setFilenameFilter(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    String s;
                    // Matching is case-insensitive on the name's suffix, and directories always
                    // stay visible so the user can navigate. A null types array accepts every entry.
                    if (types == null) {
                        return true;
                    }
                    for (int i = 0; i < types.length; i++) {
                        s = types[i];
                        if (name.toLowerCase().endsWith(s.toLowerCase())) {
                            return true;
                        }
                    }
                    File f = new File(dir, name);
                    return f.isDirectory();
                }
            });

            // For a file, the dialog opens in its parent folder (when it has one) with the file
            // name filled in.
            if(defaultFile.isDirectory()){
                dialog.setDirectory(defaultFile.getAbsolutePath());
            }else{
                if(defaultFile.getParentFile()!=null){
                    dialog.setDirectory(defaultFile.getParentFile().getAbsolutePath());
                }
                dialog.setFile(defaultFile.getName());
            }
            // This path ignores enableMultiSelection and always returns at most one file.
            dialog.setMode(save ? FileDialog.SAVE : FileDialog.LOAD);
            dialog.setVisible(true);
            if (dialog.getFile() != null) {
                return new File[] { new File(dialog.getDirectory(), dialog.getFile()) };
            }
            return null;
        }

    }

    /**
     * file type filter VisFileChooser class holding the supported file types like
     * {".png", ".jpg"} {".PNG", ".JPEG"} {"png", "jpg"} with the description like
     * "Image Files (*.PNG)", "VIS Template Files (*.VISX)"
     *
     * @param jFileChooser
     */

    private void addFileFilter(final JFileChooser jFileChooser) {
        // With no types or no descriptions, no filter is added; since the accept-all filter is
        // off, the chooser then has no filter set at all.
        if(description==null || description.length<=0 || types==null || types.length<=0){
            return;
        }

        // Equal lengths give one filter per type, paired by index; for example types {".png",
        // ".jpg"} with descriptions {"PNG", "JPEG"} give two entries.
        if(description.length==types.length){
            for(int i=0;i<types.length;i++){
                // The loop index is copied into a final local so each anonymous filter keeps its
                // own position.
                final Integer index = i;

                FileFilter fileFilter = new FileFilter(){

                    @Override
                    public boolean accept(File pathName) {
                        // Directories always pass so the user can still move between folders.
                        return pathName.isDirectory() || accept(pathName.getName());
                    }

                    public boolean accept(String fileName) {
                        if(fileName.toLowerCase().endsWith(types[index].toLowerCase())){
                            return true;
                        } else{
                            return false;
                        }
                    }

                    public String getDescription() {
                        return description[index];
                    }
                };
                // Each call adds the filter to the choosable list and makes it current, so the
                // last type in the array is the filter selected when the dialog opens.
                jFileChooser.setFileFilter(fileFilter);
            }
        }else{
            // Unequal lengths give one filter that matches any of the types and is labelled with
            // the first description.
            FileFilter fileFilter = new FileFilter(){
                public boolean accept(File pathName) {
                    return pathName.isDirectory() || accept(pathName.getName());
                }

                public boolean accept(String fileName) {
                    for(String type : types){
                        if(fileName.toLowerCase().endsWith(type.toLowerCase())){
                            return true;
                        }
                    }

                    return false;
                }

                public String getDescription() {
                    return description[0];
                }
            };

            jFileChooser.setFileFilter(fileFilter);
        }



    }

    /**
     * check is current run platfrom is windows or not
     *
     * @return
     */
    public static boolean isWindows() {
        // Matches by case-insensitive substring of the os.name system property.
        String osName = System.getProperty("os.name");

        if (osName.toLowerCase().indexOf("windows") != -1) {
            return true;
        }

        return false;
    }

    /**
     * check is current run platfrom is mac or not
     *
     * @return
     */
    public static boolean isMac() {
        String osName = System.getProperty("os.name");

        // Any os.name containing "mac" in any letter case counts as Mac.
        if (osName.toLowerCase().indexOf("mac") != -1) {
            return true;
        }

        return false;
    }

    /**
     * Get the default common JFileChooser instance, without native Mac file dialogs
     *
     * @param currentDir
     * @return
     */
    public static JFileChooser getJFileChooser(File currentDir) {
        return getJFileChooser(currentDir, false);
    }

    /**
     * Get the default common JFileChooser instance
     *
     * @param currentDir
     * @return
     */
    public static JFileChooser getJFileChooser(File currentDir, boolean showMacNativeFileDialogs) {
        // Gives no side components, so the chooser keeps the standard look-and-feel UI, and no
        // types, so approveSelection has no extensions to try.
        ModifiedJFileChooser fileChooser = new ModifiedJFileChooser(currentDir, null, false, showMacNativeFileDialogs);
        return fileChooser;
    }

    /**
     * Get the default common JFileChooser instance
     *
     * @param currentDir
     * @param components
     * @return
     */
    public static JFileChooser getJFileChooser(File currentDir, JComponent[] components, boolean showMacNativeFileDialogs) {
        ModifiedJFileChooser fileChooser = new ModifiedJFileChooser(currentDir, components, false, showMacNativeFileDialogs);
        return fileChooser;
    }

    /**
     * Modified JFileChooser with optional side components, file name validation
     * and native Mac file dialogs
     *
     */
    private static final class ModifiedJFileChooser extends JFileChooser {
        /**
         * Kept so the Mac UI can be built by reflection with the same array.
         */
        private JComponent[] addComponents = null;
        /**
         * Extensions that approveSelection tries to append when an opened file name does not
         * exist.
         */
        private String[] types = null;
        private boolean showMacNativeFileDialogs = false;

        public ModifiedJFileChooser(File currentDir, JComponent[] components, boolean isPreferredSizeSet, final boolean showMacNativeFileDialogs) {
            super(currentDir);
            // The third argument decides whether the accept-all filter is offered.
            super.setAcceptAllFileFilterUsed(isPreferredSizeSet);

            if (components != null && components.length > 0) {
                addComponents = components;

                // A custom UI is only installed when side components are given; otherwise the
                // default UI of the current look and feel stays.
                if (isWindows()) {
                    // The cancel label is read before the UI is replaced so the matching button
                    // can be found in the new component tree.
                    String cancelButtonText = UIManager.getString("FileChooser.cancelButtonText");
                    super.setUI(new VisMetalFileChooserUI(this, components));
                    replaceCancelButtonAction(this, cancelButtonText);
                } else if (isMac()) {
                    FileChooserUI lookAndFeelUI = createFileChooserUIForMac();

                    // If the Mac UI cannot be loaded, the default UI stays and the side components
                    // are not shown.
                    if (lookAndFeelUI != null) {
                        super.setUI(lookAndFeelUI);
                    }
                }
            }
            // Sets the file view from whichever UI is now installed.
            setFileView(getUI().getFileView(this));
            this.showMacNativeFileDialogs = showMacNativeFileDialogs;
        }

        public void actionPerformed(ActionEvent e) {

        }

        /**
         * If the cancel button exists, bind the Enter key on it to a
         * CancelCloseAction, so pressing Enter there cancels the dialog
         */
        private void replaceCancelButtonAction(JComponent parent, String cancelText) {
            // Walks the component tree depth first and stops at the first button whose text equals
            // the cancel label.
            Component[] components = parent.getComponents();

            for (Component comp : components) {
                if (comp instanceof JButton) {
                    JButton button = (JButton) comp;

                    if (cancelText != null && cancelText.equals(button.getText())) {
                        // The KeyStroke is Enter with no modifiers, bound in the button's focused
                        // input map, so it only fires while the cancel button has focus.
                        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
                        button.getInputMap().put(escape, "cancelClose");
                        button.getActionMap().put("cancelClose", new CancelCloseAction(this));
                        return;
                    }
                } else if (comp instanceof JComponent) {
                    replaceCancelButtonAction((JComponent) comp, cancelText);
                }
            }
        }

        private class CancelCloseAction extends AbstractAction {
            ModifiedJFileChooser cf;

            public CancelCloseAction(ModifiedJFileChooser cf) {
                this.cf = cf;
            }

            public void actionPerformed(ActionEvent e) {
                this.cf.cancelSelection();
            }
        }
        /**
         * Delegates the UI setup first, then stores the types used by approveSelection.
         */
        public ModifiedJFileChooser(File currentDir, JComponent[] components, boolean isPreferredSizeSet, String[] types, final boolean showMacNativeFileDialogs) {
            this(currentDir, components, isPreferredSizeSet, showMacNativeFileDialogs);
            this.types = types;
        }

        private FileChooserUI createFileChooserUIForMac() {
            FileChooserUI fileChooserUI = null;

            try {
                // The UI class is loaded by name and built through its constructor taking a
                // JFileChooser and the components array, so any failure is caught and logged
                // instead of stopping the chooser.
                java.lang.reflect.Constructor constructor = Class.forName("com.qualara.vis.graphboard.util.VisQuaquaPantherFileChooserUI")
                        .getConstructor(JFileChooser.class, addComponents.getClass());
                Object obj = constructor.newInstance(this, addComponents);
                fileChooserUI = (FileChooserUI) obj;
            } catch (Exception e) {
                Log.severe("SERIOUS Error load the VisQuaquaPantherFileChooserUI in mac: " + e.getMessage());
                return null;
            }

            return fileChooserUI;
        }

        /**
         * Adapts a Swing FileFilter to the AWT FilenameFilter interface that FileDialog expects.
         */
        private static class FileDialogFilter implements FilenameFilter{

            FileFilter fileFilter;

            public FileDialogFilter(FileFilter fileFilter){
                this.fileFilter = fileFilter;
            }
            @Override
            public boolean accept(File file, String s) {
                if(fileFilter!=null) {
                    // The name is joined with its directory, so the filter sees the real file.
                    return fileFilter.accept(new File(file, s));
                 }
                // With no filter set, every entry is shown.
                return true;
            }
        }

        @Override
        public int showDialog(Component parent, String approveButtonText) {
            int returnValue = CANCEL_OPTION;

            // Only on Mac with the native flag set is the Swing dialog replaced by an AWT
            // FileDialog.
            if (isMac() && showMacNativeFileDialogs) {
                // Only a JFrame parent becomes the owner; any other parent gives a dialog with no
                // owner.
                JFrame f = (parent instanceof JFrame) ? (JFrame) parent : null;
                final int mode = (this.getDialogType() == JFileChooser.OPEN_DIALOG) ? FileDialog.LOAD : FileDialog.SAVE;
                FileDialog fd = new FileDialog(f,this.getDialogTitle(), mode);
                fd.setDirectory(this.getCurrentDirectory().getAbsolutePath());
                // The chooser's current filter is passed on, so the native dialog shows the same
                // file types.
                fd.setFilenameFilter(new FileDialogFilter(this.getFileFilter()));
                fd.setVisible(true);
                String fileName = fd.getFile();
                String directory = fd.getDirectory();
                if(fileName!=null && directory!=null){
                    // The chosen name and folder are joined by plain string concatenation before
                    // validation.
                    this.setSelectedFile(new File(directory + fileName));
                    // Runs the same name checks as the Swing dialog, which may replace the
                    // selected file with one that has a type extension added.
                    this.approveSelection();
                    this.setCurrentDirectory(new File(directory));
                    returnValue = APPROVE_OPTION;
                }else{
                    returnValue = CANCEL_OPTION;
                }

            } else {
                returnValue = super.showDialog(parent, approveButtonText);
            }

            return returnValue;
        }

        @Override
        public void approveSelection() {

            File file = getSelectedFile();
            // Each character listed here is refused anywhere in the file name.
            String invalidChars = "\\/:*?\"<>|";
            // reject "//" on every platform, and "\\" everywhere except on windows
            if ((file.getPath().indexOf( "//") != -1) || (!isWindows() && (file.getPath().indexOf( "\\\\") != -1))) {
                JOptionPane.showMessageDialog(ModifiedJFileChooser.this.getParent(),
                        ActionInternationalization.getLocalizedMessage("invalidFileNameInvalidChars"));
                return;
            }
            else {
                for  (char invalidChar: invalidChars.toCharArray()) {
                    if (file.getName().indexOf(invalidChar) != -1) {
                        JOptionPane.showMessageDialog(ModifiedJFileChooser.this.getParent(),
                                ActionInternationalization.getLocalizedMessage("invalidFileNameInvalidChars"));
                        return;
                    }
                }
            }
            // A name longer than 197 characters is refused with a message and the dialog stays
            // open.
            if (file.getName().length() > 197) {
                JOptionPane.showMessageDialog(ModifiedJFileChooser.this.getParent(),
                        ActionInternationalization.getLocalizedMessage("invalidFileNameTooLong"));
                return;
            }
            else if ((getDialogType() != JFileChooser.SAVE_DIALOG) && (!file.exists())) {
                String message = ActionInternationalization.getLocalizedMessage("fileNoExists", new String[] {file.getName()});
                // Without types, or with the accept-all filter offered, there is nothing to
                // append, so the missing file is reported at once.
                if (types == null || types.length == 0 || isAcceptAllFileFilterUsed()) {
                    JOptionPane.showMessageDialog(ModifiedJFileChooser.this.getParent(), message);
                    return;
                }
                for (int i = 0; i < types.length; i++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(file.getAbsolutePath());
                    // A dot is added only when neither side has one; for example "/tmp/report"
                    // with "png" or with ".png" both become "/tmp/report.png".
                    if(!(file.getAbsolutePath().endsWith(".") || types[i].startsWith("."))) {
                        sb.append(".");
                    }
                    sb.append(types[i]);
                    File correctFile = new File(sb.toString());
                    // The first extended name that exists is selected and approved, and the
                    // remaining types are not tried.
                    if (correctFile.exists()) {
                        super.setSelectedFile(correctFile);
                        super.approveSelection();
                        return;
                    }
                }
                JOptionPane.showMessageDialog(ModifiedJFileChooser.this.getParent(), message);
                return;
            }

            // Reached only when the name passes every check and the file exists or this is a save
            // dialog.
            super.approveSelection();
        }
    }

}
