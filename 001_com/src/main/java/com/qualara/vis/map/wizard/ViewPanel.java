package com.qualara.vis.map.wizard;

import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.util.Immutable;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * ViewPanel is the base class of individual wizard panels.  This is a chameleon
 * class, with different sub-class implementations depending on the type of map
 * chosen.
 * 
 */
@NotThreadSafe
abstract class ViewPanel extends JPanel {

	/**
	 * Each step of the wizard is represented by the enum.
	 */
	@Immutable
	enum Step {
		STEP_1, STEP_2, STEP_3, STEP_4
	}

	/**
	 * The viewpanel state pairs a wizard step with the task being edited.
	 */
	@Immutable
	static class State {
		
		private final Step step;
		private final Task edit;
		
		State(final Step step, final Task edit) {
			this.step = step;
			this.edit = edit;
		}
		
		Step getStep() { return this.step; }
		Task getEdit() { return this.edit; }
		
		@Override
		public boolean equals(final Object o) {
			if (o == null)
				return false;
			if (o instanceof State) {
				final State s = (State)o;
				// Identity comparison on both fields, so two states are equal only when they share
				// the same Step constant and the very same Task instance.
				return s.step == this.step && s.edit == this.edit;
			}
			else
				return false;
		}
		
		@Override
		public int hashCode() {
			// Throws NullPointerException when step or edit is null, although the constructor
			// accepts nulls.
			return this.step.hashCode() * 131 + this.edit.hashCode();
		}
	}
	
	/**
	 * The model shared by all ViewPanels.
	 */
	protected WizardModel model;

	protected GridBagLayout layout;
	protected GridBagConstraints cons;

	/**
	 * The layer type used for the visualization.
	 */
	protected MapLayerType layerType;

	/**
	 * The help topic id for the panel.
	 */
	protected String helpId;
	
	/**
	 * File chooser supplied from outside the panel.
	 */
	protected JFileChooser externalFileChooser;

	
	/**
	 * Called whenever the model is updated so the panel can update itself.
	 */
	abstract void updateFromModel();

	/**
	 * Construct a ViewPanel
	 * 
	 * @param model
	 *            the WizardModel shared by all ViewPanels.
	 * @param helpId
	 *            the help topic id for this panel.
	 */
	protected ViewPanel(final WizardModel model, final String helpId) {
		// Every panel method asserts it runs on the Swing event thread; the assertion only fires
		// with -ea enabled.
		assert SwingUtilities.isEventDispatchThread();
		this.model = model;
		this.setBorder(BorderFactory.createLineBorder(Color.gray));

		this.layout = new GridBagLayout();
		this.setLayout(layout);
		// The shared constraints object is mutated by subclasses as they add rows; addSpacer
		// relies on gridy holding the last used row.
		this.cons = new GridBagConstraints();
		this.cons.gridx = 0;
		this.cons.gridy = 0;
		this.cons.anchor = GridBagConstraints.NORTHWEST;
		this.cons.insets = new Insets(10, 10, 5, 10);
		this.helpId = helpId;
	}

	/**
	 * This stretchy component with glue widths causes components in
	 * the panels to float toward the top.
	 */
	void addSpacer() {
		assert SwingUtilities.isEventDispatchThread();
		this.cons.gridx = 0;
		// The spacer takes the next row after the last component and soaks up all spare vertical
		// space, pushing earlier rows to the top.
		this.cons.gridy++;
		// Spans three columns, so panels are expected to lay out at most three columns.
		this.cons.gridwidth = 3;
		this.cons.weightx = 1.0;
		this.cons.weighty = 1.0;
		JPanel filler = new JPanel();
		this.add(filler, cons);
	}
	
	/**
	 * Get the help id for the panel.
	 * 
	 * @return the help id for the panel.
	 */
	String getHelpId() {
		assert SwingUtilities.isEventDispatchThread();
		return this.helpId;
	}

	/**
	 * Hook for handling an action code; does nothing by default.
	 */
	public void handleActionCode() {
		assert SwingUtilities.isEventDispatchThread();
	}

	/**
	 * Hook called when an image is replaced; does nothing by default.
	 */
	public void replaceImage() {
		assert SwingUtilities.isEventDispatchThread();
	}
	
	public JFileChooser getExternalFileChooser() {
		return externalFileChooser;
	}
	
	public void setExternalFileChooser(JFileChooser fileChooser){
		this.externalFileChooser = fileChooser;
	}
	
	/**
	 * The completion of the wizard has been triggered.  Subclasses may
	 * perform their last Finish operations here.
	 */
	void finish() {
		assert SwingUtilities.isEventDispatchThread();
		
	}
	
	/**
	 * A JFileChooser that shows the native file dialog instead of the
	 * standard Swing dialog when the model asks for Mac native dialogs.
	 */
	public class AdaptableFileChooser extends JFileChooser {

		public AdaptableFileChooser() {
			this(null);
		}
		
		public AdaptableFileChooser(File path) {
			super(path);
		}
		
		@Override
		public int showDialog(Component parent,
			String approveButtonText) {
			int retVal;
			// Reads the outer panel's model on each call, so the choice between native and Swing
			// dialog follows the current setting.
			if (model.getShowMacNativeFileDialogs()==true) {
				final String file;
				final String directory;
				// FileDialog needs a Frame owner; any other parent gives a null owner, so the
				// dialog is not tied to the parent window.
				final JFrame currentFrame = (parent instanceof JFrame) ? (JFrame) parent : null;
				// Relies on JFileChooser's dialog type constants; only a value equal to
				// FileDialog.LOAD opens a load dialog, everything else opens a save dialog.
				final int dialogType = getDialogType() == FileDialog.LOAD ? FileDialog.LOAD : FileDialog.SAVE;
				final FileDialog fileDialog = new FileDialog(currentFrame, getDialogTitle(), dialogType);
				fileDialog.setDirectory(getCurrentDirectory().getAbsolutePath());
				fileDialog.setFilenameFilter(new FileDialogFilter(getFileFilter()));
				// FileDialog is modal, so this blocks until the user picks a file or cancels.
				fileDialog.setVisible(true);
				directory = fileDialog.getDirectory();
				file = fileDialog.getFile();
				
				// A null directory or file means the user cancelled.
				if (directory != null && file != null) {
					// FileDialog returns the directory with a trailing separator, so plain
					// concatenation gives the full path.
					setSelectedFile(new File(directory + file));
					// approveSelection fires the chooser's APPROVE_SELECTION action, so listeners
					// see the same event as with the Swing dialog.
					approveSelection();
					setCurrentDirectory(new File(directory));
					retVal = JFileChooser.APPROVE_OPTION;
				} else {
					retVal = JFileChooser.CANCEL_OPTION;
				}
			} else {
				retVal = super.showDialog(parent, approveButtonText);
			}
			return retVal;
		}

		/**
		 * Adapts a Swing FileFilter to the FilenameFilter used by FileDialog.
		 */
		private class FileDialogFilter implements FilenameFilter {
			
			FileFilter fileFilter;
			
			public FileDialogFilter(FileFilter ff) {
				this.fileFilter = ff;
			}
			
			public boolean accept(java.io.File dir, java.lang.String name) {
				// The name is joined with its directory, so the filter sees the real file and
				// isDirectory checks on it work. With no filter set, every file is shown.
				return fileFilter != null ? 
					fileFilter.accept(new File(dir, name)) : true;  // true means "accept"
			}
		}
	}
	

}
