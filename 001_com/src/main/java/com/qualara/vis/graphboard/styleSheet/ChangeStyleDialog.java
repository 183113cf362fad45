/*
 * Lets the user pick a stylesheet from a list, preview it on demo content and apply it to one or
 * more Graphboards. The first Graphboard supplies the repository path info, loader directory,
 * help, actions, warning settings and error handler. build wires the mouse, key and selection
 * listeners to preview and apply, lays out the panels and shows the modal dialog, so construction
 * blocks until the dialog is hidden. Applying walks every Graphboard and sets the chosen style as
 * its base stylesheet, optionally clearing its working stylesheet first. The dialog listens to the
 * repository path info and rebuilds its list when that changes; dispose unregisters it.
 */
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetListPanel;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetPreviewPanel;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetTable;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.util.InfoMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChangeStyleDialog extends JDialog implements RepositoryPathInfoListener {
	private static final String HELP_ID = "graphboard_editing_switchstylesheet";
	private Helper helper; 
	/**
	 * Order matters: index 0 is the Graphboard used for every shared service, and only
	 * applyButtonAction touches the others.
	 */
	private List<Graphboard> graphboards = new ArrayList<Graphboard>();
	private StyleSheetListPanel listPanel;
	private StyleSheetPreviewPanel previewPanel;
	private JRadioButton overwriteRadioButton;
	private JRadioButton preserveRadioButton;
	/**
	 * Combined text of the first Graphboard's base and working stylesheets, joined by a newline
	 * and captured when the dialog opens.
	 */
	private StyleSheet original;
	private StylesheetLoader loader;
	private JLabel pathLabel = new JLabel();
    private JButton applyButton;
    private JButton cancelButton;
	/**
	 * Source of the local or repository location, read when creating factories and the path label,
	 * and listened to until dispose.
	 */
	private RepositoryPathInfo rpi;
	/**
	 * Set once an apply has gone through with a selected stylesheet.
	 */
	private boolean hasApplied = false;
	/** Creates and shows the modal dialog for a single Graphboard.
	 */
	public ChangeStyleDialog(final Graphboard graphboard) {
		super(JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent()),
				GraphboardInternationalization.getLocalizedMessage("switchStylesheet"), true);
		graphboards.add(graphboard);
		build();
	}
	
	/** Creates and shows the modal dialog for several Graphboards; the first one supplies
	 *  the parent frame, loader, help and error handling.
	 */
	public ChangeStyleDialog(final Graphboard[] graphboards) {
		// The array must hold at least one Graphboard: element 0 supplies the owner frame, and an
		// empty array fails here with an index exception.
		super(JOptionPane.getFrameForComponent(graphboards[0].getVisualizationComponent().getJComponent()),
				GraphboardInternationalization.getLocalizedMessage("switchStylesheet"), true);
		for (Graphboard gb : graphboards) {
			this.graphboards.add(gb);
		}
		build();
	}
	
	/** Builds the dialog contents and makes it visible.
	 */
	private void build() {
		// rpi must be set before the loader is built, because createStyleSheetFactory reads it; if
		// the loader cannot be created, the error is reported and the dialog is disposed without
		// ever being shown.
		try {
			rpi = this.graphboards.get(0).getRepositoryPathInfo();
			rpi.addListener(this);
			loader = new StylesheetLoader(graphboards.get(0).getStylesheetDirectory(), 
					createStyleSheetFactory()); 
			this.helper = this.graphboards.get(0).getHelpHander();
		} catch (StyleSheetLoaderException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
			dispose();
			return;
		}
		// If the working stylesheet cannot be read, the error is reported and an empty string is
		// used, so a base of "A" yields original text "A\n".
		String pre = "";
		try {
			pre = graphboards.get(0).getModel().getWorkingStyleSheet();
		} catch (NviznModelException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		original = new StyleSheet("", (graphboards.get(0).getModel().getBaseStyleSheet() + "\n" + pre));
		// Closing the window through its frame only hides it; OK, Cancel and Escape also dispose
		// it.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setProperLocationAndSize();
		setResizable(true);
		MouseAdapter mouseListener = new MouseAdapter() {
			/** Single left click previews the selected stylesheet (warning first if it is too new);
			 *  double click applies it.
			 */
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				if (e.getClickCount() == 1) {
					// A fresh single click re-enables Cancel, which applyButtonAction disables
					// after an apply.
					if (!cancelButton.isEnabled()) {
						cancelButton.setEnabled(true);
					}
					StyleSheet selected = listPanel.getSelected();
					if (selected != null && selected.isTooNew()) {
						// The too-new warning is only offered for clicks on the table itself;
						// clicks from other components just preview.
						if (!(e.getSource() instanceof StyleSheetTable)) {
							preview();
							return;
						}
						// When the warning is shown, its checkbox state is stored under the
						// stylesheet name, so ticking it makes showDialog return false next time
						// for that name; the preview follows either way.
						if (showDialog(selected)) {
							InfoMessageDialog dialog = 
								new InfoMessageDialog((StyleSheetTable) e.getSource(), "showInfoForTooNew", null);
							dialog.setModal(true);
							dialog.setVisible(true);
							boolean doNotShow = dialog.isChecked();
							applyNoDialog(doNotShow, selected);
						}
					}
					preview();
				} else {
					// Any click count other than one, such as a double click, applies without
					// closing the dialog.
					applyButtonAction();
				}
			}
		};
		KeyAdapter keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter applies on key press, while the arrow keys preview on release, after the
				// selection has moved.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					applyButtonAction();
				}
			}
			
			@Override
			public void keyReleased(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
					preview();
				}
			}
		};
		ListSelectionListener selectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				preview();
			}
		};
		// Raw list of the mouse, key and selection listeners, in that order, handed to
		// StyleSheetListPanel together with every stylesheet the loader finds.
		List listeners = new ArrayList();
		listeners.add(mouseListener);
		listeners.add(keyListener);
		listeners.add(selectionListener);
		try {
			listPanel = new StyleSheetListPanel(loader.getAllStyleSheets(), listeners);
		} catch (StyleSheetLoaderException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		try {
			// The preview is built from the loader's demo specs; on failure the error is reported.
			previewPanel = StyleSheetPreviewPanel.makePanel(loader.getDemoSpecs(), false);
		} catch (VisualizationException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The group keeps Overwrite and Preserve mutually exclusive; Overwrite starts selected,
		// and its state later decides whether working stylesheets are cleared.
		ButtonGroup group = new ButtonGroup();
		overwriteRadioButton = new JRadioButton(
				GraphboardInternationalization.getLocalizedMessage("overwriteAllStyles"), true);
		overwriteRadioButton.setToolTipText(
				GraphboardInternationalization.getLocalizedMessage("overwriteAllStylesTooltip"));
		preserveRadioButton = new JRadioButton(
				GraphboardInternationalization.getLocalizedMessage("preserveModifiedStyles"), false);
		preserveRadioButton.setToolTipText(
				GraphboardInternationalization.getLocalizedMessage("preserveModifiedStylesTooltip"));
		group.add(overwriteRadioButton);
		group.add(preserveRadioButton);
		buttons.add(overwriteRadioButton);
		buttons.add(preserveRadioButton);
		
		JPanel labels = new JPanel();
		labels.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Manage and Location reuse the first Graphboard's shared Swing actions rather than
		// handling the clicks here.
		JButton stylesheetManager = new JButton(GraphboardInternationalization.getLocalizedMessage("manage", 
				new Object[] {"..."}));
		stylesheetManager.addActionListener(graphboards.get(0).getSwingActions().TEMPLATE_AND_STYLESHEET_MANAGER);
		JButton location = new JButton(GraphboardInternationalization.getLocalizedMessage("location", new Object[] {"..."}));
		location.addActionListener(graphboards.get(0).getSwingActions().RETRIEVE_STYLESHEET);
		labels.add(stylesheetManager);
		labels.add(location);
		labels.add(pathLabel);
		setPathLabel();
		
		
		JPanel bottomButtons = new JPanel();
		bottomButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JButton okButton = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				oKButtonAction();
			}
		});
		// OK is the root pane's default button and also takes the initial focus below.
		getRootPane().setDefaultButton(okButton);
		applyButton = new JButton(GraphboardInternationalization.getLocalizedMessage("apply"));
		applyButton.setToolTipText(GraphboardInternationalization.getLocalizedMessage("apply"));
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				applyButtonAction();
			}
		});
		cancelButton = new JButton(GraphboardInternationalization.getLocalizedMessage("cancel"));
		// The same action serves the Cancel button and the Escape keystroke, so both hide and
		// dispose the dialog.
		AbstractAction closeDialog = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				cancelButtonAction();
			}
		};
		cancelButton.addActionListener(closeDialog);
		
		VizUtils.registerEscapeStorke(this, closeDialog);
		
		// The Help button and the help keystroke share one action tied to HELP_ID through the
		// first Graphboard's helper.
		AbstractAction helpAction = HelpUtil.getHelpButtonAction(helper, HELP_ID);

		JButton btHelp = new JButton(helpAction);
		HelpUtil.addHelpKeyStroke(getRootPane(), helpAction);
		btHelp.setToolTipText(GraphboardInternationalization.getLocalizedMessage("help"));
		bottomButtons.add(okButton);
		bottomButtons.add(applyButton);
		bottomButtons.add(cancelButton);
		bottomButtons.add(btHelp);
		JPanel listPreviewPanel = new JPanel();
		listPreviewPanel.setLayout(new BorderLayout(5, 5));
		// Sizes derive from the preferred size set earlier; on a 1920x1080 screen that is
		// 1152x540, which gives the list 162 and the preview 270 pixels of height.
		listPanel.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height  * 3 / 10));
		previewPanel.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height  * 5 / 10));
		listPreviewPanel.add(listPanel, BorderLayout.NORTH);
		listPreviewPanel.add(previewPanel, BorderLayout.CENTER);
		GridBagLayout layout = new GridBagLayout();
        this.getContentPane().setLayout(layout);
        GridBagConstraints layoutCons = new GridBagConstraints();

        // The list and preview span both columns and rows 0 to 7 and take all spare space; rows 8
        // and 9 get zero vertical weight, so resizing only grows the upper area.
        layoutCons.gridx = 0;
        layoutCons.gridy = 0;
        layoutCons.gridwidth = 2;
        layoutCons.gridheight = 8;
        layoutCons.weightx = 1.0;
        layoutCons.weighty = 1.0;
        layoutCons.fill = GridBagConstraints.BOTH;
        layout.addLayoutComponent(listPreviewPanel, layoutCons);
        getContentPane().add(listPreviewPanel);
        
        layoutCons.gridy = 8;
        layoutCons.gridheight = 1;
        layoutCons.weighty = 0.0;
        layout.addLayoutComponent(buttons, layoutCons);
        getContentPane().add(buttons);
        
        // Row 9 splits into the location controls in column 0 and the OK/Apply/Cancel/Help row in
        // column 1; both keep weightx 1.0 from the earlier constraints.
        layoutCons.gridy = 9;
        layoutCons.gridwidth = 1;
        layout.addLayoutComponent(labels, layoutCons);
        getContentPane().add(labels);
        
        layoutCons.gridx = 1;
        layout.addLayoutComponent(bottomButtons, layoutCons);
        getContentPane().add(bottomButtons);
        // Because the dialog is modal, the setVisible call below blocks until the dialog is
        // hidden, so the constructor returns only after the user finishes.
        pack();
        okButton.requestFocusInWindow();
		setVisible(true);
	}

	/** Returns false only if the user chose not to be warned again about this stylesheet. */
	private boolean showDialog(final StyleSheet selected) {
		// The map is keyed by stylesheet name with Boolean values meaning "do not show again":
		// {"Dark": true} gives false, while {"Dark": false}, a missing name, a null or empty name,
		// a null value or a null map all give true.
		Map specs = graphboards.get(0).getModel().getShowDialogAgainMap();
		if (specs == null) {
			return true;
		}
		String name = selected.getName();
		if (name == null || name.equals("") || (!specs.containsKey(name))) {
			return true;
		}
		Object valueObj = specs.get(name);
		if (valueObj == null) {
			return true;
		}
		boolean shouldShow = !(Boolean) valueObj;
		return shouldShow;
	}
	
	/**
	 * Records the checkbox state only in the first Graphboard's model, under the stylesheet name.
	 */
	private void applyNoDialog(final boolean shouldNotShow, final StyleSheet selected) {
		String name = selected.getName();
		graphboards.get(0).getModel().addShowAgainEntry(name, shouldNotShow); 
	}
	
	private void setProperLocationAndSize() {
		// Places the dialog a quarter of the screen in from the top-left corner and asks for 60%
		// of the screen width and 50% of its height; 1920x1080 gives location (480, 270) and size
		// 1152x540.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(d.width / 4, d.height / 4);
		setPreferredSize(new Dimension((int) (d.width * 0.6d), (int) (d.height * 0.5d)));
	}
	
	/**
	 * Shows the current list selection on the demo content; a malformed stylesheet file is
	 * reported instead of previewed.
	 */
	private void preview() {
		try {
			previewPanel.applyStyle(listPanel.getSelected());
		} catch (BadStyleSheetFileException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
	}
	
	private void oKButtonAction() {
		// With nothing selected, OK does nothing and the dialog stays open.
		if (listPanel.getSelected() == null){
			return;
		}
		// In overwrite mode, when the loader's default stylesheet has text, the style of its
		// default instance is set to null before the apply.
		if (overwriteRadioButton.isSelected() && !isWorkingStylesheetEmpty()) {
			emptyWorkingStylesheet();
		}
		applyButtonAction();
		setVisible(false);
		dispose();
	}
	
	private void cancelButtonAction() {
		setVisible(false);
		dispose();
	}
	
	private void applyButtonAction() {
		try {
			StyleSheet selected = listPanel.getSelected();
			
			if (selected != null) {
				for (Graphboard graphboard : graphboards) {
					// Only Graphboards whose discardUnsubmittedVizml call returns true are
					// changed; the rest keep their styles.
					if (graphboard.getModel().discardUnsubmittedVizml()) {
						if (overwriteRadioButton.isSelected()) {
							graphboard.getModel().clearWorkingStyleSheet(true);
						}
						// The overwrite flag is passed on as well, so overwrite mode both clears
						// the working stylesheet and tells setBaseStyleSheet to overwrite.
						graphboard.getModel().setBaseStyleSheet(selected.getStyle(), overwriteRadioButton.isSelected());
					}
				}
				// These run after the loop even if every Graphboard was skipped; a model exception
				// stops the loop and leaves them unchanged.
				hasApplied = true;
				cancelButton.setEnabled(false);
			}
		} catch (NviznModelException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
	}
	
	private void setPathLabel()  {
		// Local mode, or a null or empty folder path, shows the localized local-repository text;
		// otherwise the label shows the folder path as given.
		if (rpi.isLocal() || rpi.getSelectFolderPath() == null || rpi.getSelectFolderPath().length() == 0) {
			pathLabel.setText(GraphboardInternationalization.getLocalizedMessage("localRepository"));
		} else {
			pathLabel.setText(rpi.getSelectFolderPath());
		}
	}
	
	/**
	 * Checks the loader's default stylesheet text, not the model: null or "" gives true, while
	 * non-empty text, or a loader exception after it is reported, gives false.
	 */
	private boolean isWorkingStylesheetEmpty() {
		String defaultStylesheet;
		try {
			defaultStylesheet = loader.getDefaultStyleSheet();
			if (defaultStylesheet == null || defaultStylesheet.equals("")) {
				return true;
			}
		} catch (StyleSheetLoaderException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		return false;
	}
	
	private void emptyWorkingStylesheet() {
		// Fetches the loader's default instance and sets its style to null; if the loader fails,
		// the error is reported and nothing changes.
		StyleSheet nullStylesheet = null;
		try {
			nullStylesheet = loader.getDefaultStyleSheetInstance();
		} catch (StyleSheetLoaderException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		if (nullStylesheet != null) {
			nullStylesheet.setStyle(null);
		}
	}
	
	/*
	 *  Creates a factory for the local stylesheet directory or for the selected
	 *  repository folder, depending on the current repository path info.
	 *  Returns null if creation fails.
	 */
	private StyleSheetFactory createStyleSheetFactory() {
		// Any exception from either branch is reported and null is returned, and the caller passes
		// that null on to the loader.
		StyleSheetFactory factory = null;
		
		try {
			if (rpi.isLocal()) {
				factory = StyleSheetFactory.getLocalDirectoryInstance(graphboards.get(0).getStylesheetDirectory());
			} else { // repository
				String remoteFolderPath = rpi.getRemoteFolder().getFullPathName();
				factory = StyleSheetFactory.getRepositoryInstance(PESBrowser.getRepository(), remoteFolderPath, 
						rpi.getSpecifiedLabel(), rpi.getSelectedFileName());
				// Clearing the selected file name after use stops the next factory creation from
				// picking up the same file again.
				rpi.setSelectedFileName(null);
			}
				
			
		} catch (Exception e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		} 
		
		return factory;
	}

	@Override
	public void repositoryInfoChanged() {
		setPathLabel();
		if (!isVisible()) {
			return;
		}
		try {
			StyleSheetFactory factory = createStyleSheetFactory(); 
			loader.setFactory(factory);
			listPanel.rebuild(loader.getAllStyleSheets());
			if(null != factory && null!= factory.getSelectedStyleSheet())
				listPanel.setSelectedStyle(factory.getSelectedStyleSheet());

		} catch (Exception e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
	}

	@Override
	public void dispose() {
		rpi.removeListener(this);
		super.dispose();
	}
}
