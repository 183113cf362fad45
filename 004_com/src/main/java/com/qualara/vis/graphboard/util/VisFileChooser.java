package com.qualara.vis.graphboard.util;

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
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

/**
 * VisFileChooser <br>
 * A utility class that brings up a file chooser to open or save files.
 * <p>
 * File chooser dialogs are customizable by passing array of extensions.
 */
public class VisFileChooser {

	public static final int MAX_PATH = 192;

	private final File             defaultFile;
	private final String[]         types;
	private final String[]         description;
	private final Component        parent;
	private final boolean          save;
	private JComponent[]           addComponents         = null;
	private boolean                enableMultiSelection;
	private FileFilter             fileFilter;

	/**
	 * The VisFileChooser's constructor.
	 * @param parent The parent component (null for no parent component).
	 * @param defaultFile The default file.
	 * @param types The list of the supported file types.
	 * @param description The texts describing the file types.
	 * @param save True for a save dialog, false for an open dialog.
	 * @param enableMultiSelection True for using multiSelection.
	 */
	public VisFileChooser(Component parent, File defaultFile, String[] types, String[] description, boolean save, boolean enableMultiSelection) {
		this.parent = parent;
		this.save = save;
		// A null default falls back to the user home directory, so defaultFile is never null
		// below.
		this.defaultFile = defaultFile == null ? new File(System.getProperty("user.home")) : defaultFile;
		this.types = types;
		this.description = description;
		this.enableMultiSelection = enableMultiSelection;
	}
	/**
	 * The VisFileChooser's constructor.
	 * @param parent The parent component (null for no parent component).
	 * @param defaultFile The default file.
	 * @param types The list of the supported file types.
	 * @param description the text describe the file type
	 * @param save True for a save dialog, false for an open dialog.
	 * @param enableMultiSelection True for using multiSelection.
	 */
	public VisFileChooser(Component parent, File defaultFile, String[] types, String description, boolean save, boolean enableMultiSelection) {
		this(parent, defaultFile, types, new String[]{description}, save, enableMultiSelection);
	}
	/**
	 * The VisFileChooser's constructor.<br>
	 * The multiSelection is disabled.
	 * @param parent The parent component (null for no parent component).
	 * @param defaultFile The default file.
	 * @param types The list of the supported file types.
	 * @param description the text describe the file type
	 * @param save True for a save dialog, false for an open dialog.
	 */
	public VisFileChooser(Component parent, File defaultFile, String[] types, String description, boolean save){
		this(parent, defaultFile, types,description, save, false);
	}
	
	public void setSideComponent(JComponent[] components){
		this.addComponents = components;
	}
	
	public void setSideComponent(JComponent component){
		this.addComponents = new JComponent[]{component};
	}

	public JComponent[] getSideComponent(){
		return this.addComponents;
	}
	
	public FileFilter getFileFilter(){
		return fileFilter;
	}

	/**
	 * Choose the File.
	 * @return The chosen file.
	 */
	public File chooseFile(){
		final File[] result = chooseFiles();
		// Returns the first file only. Null means the dialog was cancelled.
		return result==null?null:result[0];
	}

	/**
	 * Choose the Files
	 * @return The chosen files.
	 */
	public File[] chooseFiles(){
		// Only Windows and Mac use the Swing chooser. Elsewhere the native AWT FileDialog is used,
		// which ignores side components, multi-selection and the description texts, and leaves
		// fileFilter untouched.
		if (!isWindows() && !isMac()) {
			Frame frame = JOptionPane.getFrameForComponent(parent);
			final FileDialog dialog = new FileDialog(frame);
			dialog.setLocationRelativeTo(frame);
			dialog.addWindowListener( 
					new WindowAdapter() {
						// Clearing the file before hiding makes getFile() return null, so closing
						// the window counts as a cancel.
						public void windowClosing(WindowEvent e) {
							dialog.setFile( null );
							dialog.setVisible( false );
							dialog.dispose();
						}
					}
			);
			dialog.setFilenameFilter(new FilenameFilter() {
				public boolean accept(File _dir, String _fileName) {
					// Matching is a case-insensitive suffix test. Directories always pass so the
					// user can still navigate.
					if (types == null){
						return true;
					}
					for (String type:types){
						if (_fileName.toLowerCase().endsWith(type.toLowerCase())){
							return true;
						}
					}
					return new File(_dir, _fileName).isDirectory();};
			});
			if (defaultFile.isDirectory()){		
				dialog.setDirectory(defaultFile.getAbsolutePath());
			}
			else{
				if (defaultFile.getParentFile()!=null){
					dialog.setDirectory(defaultFile.getParentFile().getAbsolutePath());
				}
				dialog.setFile(defaultFile.getName());
			}
			dialog.setMode(save?FileDialog.SAVE:FileDialog.LOAD);
			dialog.setVisible(true);
			if (dialog.getFile()!=null){
				return new File[]{new File(dialog.getDirectory(), dialog.getFile())};
			}
			return null;
		}
		else {
			// Windows or MAC OS
			ModifiedJFileChooser fileChooser = new ModifiedJFileChooser(defaultFile, addComponents, false, types);
			fileChooser.setMultiSelectionEnabled(enableMultiSelection);
			addFileFilter(fileChooser);
			if (defaultFile.isDirectory()){
				fileChooser.setCurrentDirectory(defaultFile);
			}
			else{
				fileChooser.setSelectedFile(defaultFile);
			}
			// fileFilter records the filter the user chose on approval. It is reset to null on
			// cancel.
			if ((save ? fileChooser.showSaveDialog(parent) : fileChooser.showOpenDialog(parent)) == JFileChooser.APPROVE_OPTION) {
				fileFilter=fileChooser.getFileFilter();
				if(enableMultiSelection){ 
					return fileChooser.getSelectedFiles();
				}else{
					return new File[]{fileChooser.getSelectedFile()};
				}
			} else {
				fileFilter=null;
				return null;
			}
		}

	}

	private void addFileFilter(JFileChooser fileChooser){
		if ((description != null && description.length > 0) && (types != null && types.length > 0)) {
			// With one description per type, each type gets its own filter, and the last one set
			// becomes the current filter. Otherwise a single filter accepts all types and shows
			// only the first description.
			if (description.length == types.length) {
				for (int i = 0; i < types.length; i++) {
					// The loop index is captured so each anonymous filter keeps its own type and
					// description.
					final Integer index = i;
					fileChooser.setFileFilter(new FileFilter() {
						public boolean accept(File arg0) {
							return arg0.isDirectory() || accept(arg0.getName());
						}
						
						public boolean accept(String arg0) {
							if (arg0.toLowerCase().endsWith(types[index].toLowerCase())) {
								return true;
							}
							return false;
						}

						public String getDescription() {
							return description[index];
						}

					});
				}
			} else {
				fileChooser.setFileFilter(new FileFilter() {
					public boolean accept(File arg0) {
						return arg0.isDirectory() || accept(arg0.getName());
					}
					public boolean accept(String arg0) {
						for (String type : types) {
							if (arg0.toLowerCase().endsWith(type.toLowerCase())) {
								return true;
							}
						}
						return false;
					}

					public String getDescription() {
						return description[0];
					}
				});
			}
		}
	}
	
	/**
	 * Check whether the current operating system is Windows. 
	 * @return True for Windows, otherwise false.
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
	}
	
	/**
	 * Check whether the current operating system is MAC OS.
	 * @return True for MAC OS, otherwise false. 
	 */
	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
	}
	
	public static JFileChooser getJFileChooser(File file){
		return new ModifiedJFileChooser(file, null, false);
	}
	
	public static JFileChooser getJFileChooser(File file, JComponent[] addComponents){
		return new ModifiedJFileChooser(file, addComponents, false);
	}


	private final static class ModifiedJFileChooser extends JFileChooser{
		
		private JComponent[] addComponents = null;
		private String[] types = null; //file types supported by this filechooser
		/**
		 * The Windows UI is replaced only when side components are given. On Mac the replacement
		 * UI is loaded by reflection and the default UI stays if loading fails.
		 */
		public ModifiedJFileChooser(File file, JComponent[] addComponents, boolean acceptAllFileFilterUsed){
			super(file);
			this.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);			
			if (addComponents != null && addComponents.length > 0){
				this.addComponents = addComponents;
				if (isWindows()){
					// The cancel text is read before the UI is swapped so the cancel button can be
					// found by its label.
					String cancelButtonText = UIManager.getString("FileChooser.cancelButtonText");
					super.setUI(new VisMetalFileChooserUI(this, addComponents));
					this.replaceCancelButtonAction(this, cancelButtonText);
				}
				else if (isMac()){
					FileChooserUI fcUI = createFileChooserUIForMac();
					if (fcUI != null){
						super.setUI(fcUI);
					}
				}
			}
			// Uses the file view of whichever UI ended up installed.
			this.setFileView(getUI().getFileView(this));
		}
	
		/**
		 * Depth-first search stops at the first button whose text matches. That button then treats
		 * Enter as cancel instead of its default action.
		 */
		private void replaceCancelButtonAction(JComponent aComp, String cancelButtonText){
			for (Component c: aComp.getComponents()){
				if (c instanceof JButton){
					JButton b = (JButton)c;
					if (cancelButtonText != null && cancelButtonText.equals(b.getText())){
						KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
						b.getInputMap().put(enter, "cancelClose");
						b.getActionMap().put("cancelClose", new CancelCloseAction(this));
						return;
					}
				}
				else if (c instanceof JComponent){
					replaceCancelButtonAction((JComponent)c, cancelButtonText);
				}
			}
		}
		private class CancelCloseAction extends AbstractAction{
			ModifiedJFileChooser chooser;
			public CancelCloseAction(ModifiedJFileChooser chooser){
				this.chooser = chooser;
			}
			public void actionPerformed(ActionEvent e){
				chooser.cancelSelection();
			}
		}
	
		public void actionPerformed(ActionEvent e) {
			// intentionally does nothing
		}
	
		public ModifiedJFileChooser(File file, JComponent[] addComponents, boolean acceptAllFileFilterUsed, String[] types){
			this(file, addComponents, acceptAllFileFilterUsed);
			this.types = types;
		}
		private FileChooserUI createFileChooserUIForMac(){
			FileChooserUI fcUI = null;
			try{
				Class visQuaquaPantherFileChooserUIClass = Class.forName("com.qualara.vis.graphboard.util.VisQuaquaPantherFileChooserUI");
				// The constructor is looked up by the JComponent[] parameter type. addComponents
				// is non-null here because the caller checks for that first.
				fcUI = (FileChooserUI) visQuaquaPantherFileChooserUIClass.getConstructor(JFileChooser.class, addComponents.getClass()
						).newInstance(this, addComponents);
			}
			catch(Exception ex){
				fcUI = null;
				Log.severe("SERIOUS Error load the VisQuaquaPantherFileChooserUI in mac: "+ex.getMessage());
			}
			return fcUI;
		}

		/*  
		 * called when click the ok button
	 	 * check file name with the following rules:
	 	 * 1. it is not too long
	 	 * 2. has no illegal chars
	 	 */
		@Override
		public void approveSelection(){
			File file = this.getSelectedFile();
			String invalidChars = "\\/:*?\"<>|";
			boolean shouldContinue = true;
			// A doubled separator is rejected. Doubled backslashes count as a separator only
			// outside Windows.
			if ((file.getPath().indexOf("//") != -1) || (!isWindows() && (file.getPath().indexOf("\\\\") != -1))){
				JOptionPane.showMessageDialog(this.getParent(), ActionInternationalization.getLocalizedMessage("invalidFileNameInvalidChars"));
				return;
			}
			for (char invalidChar : invalidChars.toCharArray()) {
				if (file.getName().indexOf(invalidChar) != -1){
					JOptionPane.showMessageDialog(this.getParent(), ActionInternationalization.getLocalizedMessage("invalidFileNameInvalidChars"));
					return;
				}
			}
			// Names longer than 197 characters are refused, and the chooser stays open.
			if (file.getName().length() > 197){
				JOptionPane.showMessageDialog(this.getParent(), ActionInternationalization.getLocalizedMessage("invalidFileNameTooLong"));
				return;			
			}
			// In an open dialog, a missing name is retried with each type appended, adding a dot
			// only when neither side has one. Example: "data" plus "csv" gives "data.csv". The
			// first name that exists is selected and approved.
			if(getDialogType()!= JFileChooser.SAVE_DIALOG && !file.exists()){
				shouldContinue = false;
				String fileNoExist = ActionInternationalization.getLocalizedMessage(
						"fileNoExists", new String[] { file.getName() });
				// try the name with each supported extension appended
				if (types != null && types.length != 0 && !isAcceptAllFileFilterUsed()) {
					for (int i = 0; i < types.length; i++) {
						StringBuilder fname = new StringBuilder();
						fname.append(file.getAbsolutePath());
						if (!file.getAbsolutePath().endsWith(".")
								&& !types[i].startsWith(".")) {
							fname.append(".");
						}
						fname.append(types[i]);
						File f = new File(fname.toString());
						if (f.exists()) {
							super.setSelectedFile(f);
							super.approveSelection();
							return;
						}
					}
					JOptionPane.showMessageDialog(this.getParent(), fileNoExist);
				} else {	
					JOptionPane.showMessageDialog(this.getParent(), fileNoExist);
				}
			}
			// Reached only on save, or when the file exists. Every failed check above returns and
			// keeps the dialog open.
			if (shouldContinue){
				super.approveSelection();
				return;
			}
		}
	}
}
