/*
 * A modal dialog for picking a stylesheet from a list, previewing it on demo charts and applying
 * it to the models of one or more graphboards. build() takes the repository path info, loader,
 * help handler and error handler from the first graphboard, snapshots every model's base plus
 * working sheet, wires the list listeners to preview or apply, and then shows the dialog. Apply
 * writes the selected sheet as the base of every model; Cancel puts the snapshots back only if
 * Apply has run; OK applies if nothing was applied yet and stores the chosen name as a preference.
 * The dialog listens for repository path changes while open and stops listening in dispose().
 */
package com.qualara.vis.graphboard.styleSheet;

import static com.qualara.vis.graphboard.GraphboardInternationalization.UiBundle;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.pes.ui.dialog.RepositoryPathInfo;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetListPanel;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetPreviewPanel;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetTable;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

/**
 * A class for the GUI when a user selects the option to change a stylesheet.
 */
public class ChangeStyleDialog extends JDialog implements RepositoryPathInfoListener {

	/**
	 * Passed to HelpUtil for both the Help button action and the help keystroke on the root pane.
	 */
	private static final String HELP_ID = "graphboard_editing_switchstylesheet"; //$NON-NLS-1$

	/**
	 * The first entry supplies the error handler, repository info, stylesheet directory, help
	 * handler and Swing actions; only the locale is taken from the last entry.
	 */
	private List<Graphboard> graphboards = new ArrayList<Graphboard>();
	private StyleSheetListPanel listPanel; // Shows stylesheets
	private StyleSheetPreviewPanel previewPanel; // Shows the stylesheet applied
	private JRadioButton overwriteRadioButton; // Delete the working stylesheet
	private JRadioButton preserveRadioButton; // Keep the working stylesheet
	private JButton applyButton;

	// For Canceling: each graphboard's own snapshot
	private Map<Graphboard, StyleSheet> originals = new HashMap<Graphboard, StyleSheet>();
	/**
	 * Built in build() from the first graphboard's stylesheet directory; its factory is replaced
	 * in repositoryInfoChanged when the repository location changes.
	 */
	private StylesheetLoader loader;
	private JLabel pathLabel = new JLabel();
	private RepositoryPathInfo rpi;
	/**
	 * Set once an Apply pass finishes without a model exception; OK then skips applying again and
	 * Cancel restores the snapshots.
	 */
	private boolean hasApplied = false;
	
	//Helper
	private Helper helper;

	
	/**
	 * Constructor
	 * @param graphboard the instance of graphboard
	 */
	public ChangeStyleDialog(Graphboard graphboard) {
		// The owner is the frame holding the graphboard's component, and the dialog is modal, so
		// the setVisible(true) at the end of build() blocks until the dialog is hidden.
		super(JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent()),
				  UiBundle.getString("switchStylesheet"), //$NON-NLS-1$
				  true);
		graphboards.add(graphboard);
		build();
	}
	/**
	 * constructor
	 * @param graphboard An array of graphboard instances to have new style applied to
	 */
	public ChangeStyleDialog(Graphboard []graphboard) {
		// The first element supplies the owner frame, so the array must hold at least one
		// graphboard.
		super(JOptionPane.getFrameForComponent(graphboard[0].getVisualizationComponent().getJComponent()),
				  UiBundle.getString("switchStylesheet"), //$NON-NLS-1$
				  true);
		
		for(Graphboard g: graphboard){
			graphboards.add(g);
		}
		
		build();
	}
	
	private void build() {
		/*
		 * Build GUI in pieces:
		 *   - initialize necessary variables
		 *   - listPanel, to hold the available styles (instances of StyleSheet)
		 *   - previewPanel, to preview the chart with the style applied
		 *   - panel, to hold the radio buttons asking if the style should be
		 *            applied to the base, or applied without deleting existing stylesheet
		 *   - pathPanel, to manage the location of the stylesheets
		 *   - buttonPanel, with OK, Apply, Cancel, and Help
		 */
		
		
		// Initialize Variables
		try {
			// rpi must be set before createStyleSheetFactory runs, because that method reads rpi
			// to choose a local or repository factory.
			rpi = graphboards.get(0).getRepositoryPathInfo();
			// Paired with the removeListener call in dispose().
			rpi.addListener(this);
			loader = new StylesheetLoader(graphboards.get(0).getStylesheetDirectory(),
			    createStyleSheetFactory());
			helper = graphboards.get(0).getHelpHander();
		} catch (StyleSheetLoaderException e1) {
			// On a loader failure the error is reported and the dialog is disposed without being
			// built; only the first graphboard's error handler is used for all of them.
			graphboards.get(0).getErrorHandler().handleThrowable(e1);
			dispose();
			return;
		}
		for(Graphboard g: graphboards){
			// Stays empty if reading the working sheet fails, so the snapshot then holds only the
			// base.
			String tmpwb = "";
			try {
				tmpwb = g.getModel().getWorkingStyleSheet();
			} catch (NviznModelException e2)  {
				graphboards.get(0).getErrorHandler().handleThrowable(e2);
			}
			
			// Snapshot of base plus working stylesheet taken before any Apply, so Cancel can put
			// each model back. If reading the working sheet failed, only the base is kept.
			originals.put(g, new StyleSheet("", g.getModel().getBaseStyleSheet() + "\n" + tmpwb));
		}
		// Closing the window runs the same path as Cancel, so applied changes are rolled back
		// instead of kept.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { cancelButtonAction(); } });
		// Places the dialog at a quarter of the screen and sizes it to 60% by 50%; on a 1920x1080
		// screen that is position (480, 270) and size 1152x540.
		setProperLocationAndSize();
		setResizable(true);
		
		
		// Listeners for the list of stylesheets
		MouseAdapter mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// Only left-button clicks act on the list.
				if (evt.getButton() != MouseEvent.BUTTON1)
					return;
				
				// A single click previews; any other click count, such as a double click, applies
				// the selection.
				if (evt.getClickCount() == 1) {
					StyleSheet select = listPanel.getSelected(); //save the stylesheet when the event happened.
					// A sheet flagged too new shows an information dialog unless its name was
					// recorded as "do not show"; the box state is saved through applyNoDialog.
					if(select.isTooNew() && evt.getSource() instanceof StyleSheetTable){
						if(showDialog(select)){
							InfoMessageDialog infoDialog = new InfoMessageDialog((StyleSheetTable)evt.getSource(), "showInfoForTooNew",null);
							infoDialog.setModal(true);
							infoDialog.setVisible(true);
							boolean doNotShow = infoDialog.isChecked();
							applyNoDialog(doNotShow, select);					
							}
					}
					preview();
				}
				else
					applyButtonAction();
			}
		};
		
		// Enter applies; arrow keys preview on release, after the list has moved its selection.
		KeyAdapter keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					applyButtonAction();
			}
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
					preview();
			}
		};
		
		ListSelectionListener selectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event){ preview(); }
		};
		
		// Handed to StyleSheetListPanel, which attaches the mouse, key and selection listeners.
		List listeners = new ArrayList();
		listeners.add(mouseListener);
		listeners.add(keyListener);
		listeners.add(selectionListener);
		
		
		// Build GUI elements
		try {
			listPanel = new StyleSheetListPanel(loader.getAllStyleSheets(), listeners);
		} catch (StyleSheetLoaderException e1) {
			graphboards.get(0).getErrorHandler().handleThrowable(e1);
		}
		
		
		try {
			previewPanel = StyleSheetPreviewPanel.makePanel(loader.getDemoSpecs(),false);
		} catch (VisualizationException e3) {
			graphboards.get(0).getErrorHandler().handleThrowable(e3);
		}
		
		
		// Panel for radio buttons
	 	JPanel panel = new JPanel();
	 	panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup group = new ButtonGroup();
		// Overwrite is the default choice, so Apply clears working stylesheets unless the user
		// picks preserve.
		overwriteRadioButton  =
			new JRadioButton(UiBundle.getString("overwriteAllStyles"), true); //$NON-NLS-1$
		overwriteRadioButton.setToolTipText(UiBundle.getString("overwriteAllStylesTooltip")); //$NON-NLS-1$
		preserveRadioButton =
			new JRadioButton(UiBundle.getString("preserveModifiedStyles"), false); //$NON-NLS-1$
		preserveRadioButton.setToolTipText(UiBundle.getString("preserveModifiedStylesTooltip")); //$NON-NLS-1$
		
		group.add(overwriteRadioButton);
		group.add(preserveRadioButton);
		
		panel.add(overwriteRadioButton);
		panel.add(preserveRadioButton);
		
		
		// Buttons to help manage the location of the stylesheets
		JPanel pathPanel = new JPanel();
		pathPanel.setLayout(new FlowLayout( FlowLayout.LEFT));
	
		Locale locale = graphboards.get(graphboards.size()-1).getLocale();
		JButton manageButton = new JButton(GraphboardInternationalization.getLocalizedMessage("manage", new Object[]{"..."}, locale)); //$NON-NLS-1$; //$NON-NLS-2$
		// Both path buttons run shared actions of the first graphboard rather than code in this
		// dialog.
		manageButton.addActionListener(graphboards.get(0).getSwingActions().TEMPLATE_AND_STYLESHEET_MANAGER);
		
		JButton locationButton = new JButton(GraphboardInternationalization.getLocalizedMessage("location", new Object[]{"..."}, locale)); //$NON-NLS-1$; //$NON-NLS-2$
		locationButton.addActionListener(graphboards.get(0).getSwingActions().RETRIEVE_STYLESHEET);
		
		pathPanel.add(manageButton);
		pathPanel.add(locationButton);
		pathPanel.add(pathLabel);
		// Fills the label with the local-repository text or the selected remote folder path.
		setPathLabel();
		
		
		// Build buttons OK, Apply, Cancel, and Help
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		
		JButton okButton =
			new JButton(UiBundle.getString("ok")); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { oKButtonAction(); } });
		// Makes Enter in the dialog trigger OK.
		getRootPane().setDefaultButton(okButton);
		
		applyButton =
			new JButton(UiBundle.getString("apply")); //$NON-NLS-1$
		applyButton.setToolTipText(UiBundle.getString("apply")); //$NON-NLS-1$
		applyButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { applyButtonAction(); } });
		
		JButton cancelButton =
			new JButton(UiBundle.getString("cancel")); //$NON-NLS-1$
		AbstractAction cancelAction = new AbstractAction() { public void actionPerformed(ActionEvent e) { cancelButtonAction(); } };
		cancelButton.addActionListener(cancelAction);
		// Escape runs the same cancel action as the Cancel button.
		VizUtils.registerEscapeStorke(this, cancelAction);
		
		//help button
		AbstractAction helpAction = HelpUtil.getHelpButtonAction(helper, HELP_ID);
		JButton helpButton = new JButton(helpAction);
		HelpUtil.addHelpKeyStroke(getRootPane(), helpAction);
		helpButton.setToolTipText(UiBundle.getString("help")); //$NON-NLS-1$
		
		buttonPanel.add(okButton);
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		
		JPanel listAndPreviewPanel = new JPanel();
		listAndPreviewPanel.setLayout(new BorderLayout(5,5));
		// Splits the preferred height set in setProperLocationAndSize: 30% for the list, 50% for
		// the preview; at 540 pixels that is 162 and 270.
		listPanel.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height * 3 / 10));
		previewPanel.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height * 5 / 10));
		listAndPreviewPanel.add(listPanel, BorderLayout.NORTH);
		listAndPreviewPanel.add(previewPanel, BorderLayout.CENTER);
		
		GridBagLayout layout = new GridBagLayout();
		getContentPane().setLayout(layout);
		GridBagConstraints gbc = new GridBagConstraints();
		// The list and preview fill rows 0 to 7 across both columns and take all extra space; one
		// constraints object is reused, so each later block changes only the fields it sets.
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 8; gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.fill = GridBagConstraints.BOTH;
		// Constraints are registered before add() because add() without constraints leaves the
		// registered ones in place.
		layout.addLayoutComponent(listAndPreviewPanel, gbc);
		getContentPane().add(listAndPreviewPanel);
		
		// Radio buttons sit in row 8 over both columns with no vertical weight, so only the list
		// and preview grow.
		gbc.gridy = 8; gbc.gridheight = 1; gbc.weighty = 0;
		layout.addLayoutComponent(panel, gbc);
		getContentPane().add(panel);
		
		// Row 9 is split into the path panel in column 0 and the OK, Apply, Cancel and Help
		// buttons in column 1.
		gbc.gridy = 9; gbc.gridwidth = 1; 
		layout.addLayoutComponent(pathPanel, gbc);
		getContentPane().add(pathPanel);
		
		gbc.gridx = 1; 
		layout.addLayoutComponent(buttonPanel, gbc);
		getContentPane().add(buttonPanel);
		
		// pack() sizes the dialog before focus goes to OK and the modal show blocks.
		pack();
		okButton.requestFocusInWindow();
		setVisible(true);
	}
	
	/**
	 * Returns false only when the first model's map stores Boolean true under the sheet's name; a
	 * null map, a null or empty name, a missing key or a null value all give true. With {"a.sty":
	 * TRUE}, "a.sty" is not warned about again.
	 */
	private boolean showDialog(StyleSheet style){
		Map showDialogAgainMap = graphboards.get(0).getModel().getShowDialogAgainMap();
		if(showDialogAgainMap == null)
			return true;
		
		String fName = style.getName();
		if(fName==null || fName.equals(""))
			return true;
		
		if(showDialogAgainMap.containsKey(fName)){
			final Object obj = showDialogAgainMap.get(fName);
			if(obj != null)
				return !((Boolean) obj).booleanValue();
		}
		
		return true;
	}
	/**
	 * Records the checkbox state under the sheet name in the first model, where showDialog reads
	 * it back.
	 */
	private void applyNoDialog( boolean selected, StyleSheet style){
		String styleName = style.getName();
		graphboards.get(0).getModel().addShowAgainEntry(styleName, selected);
	}
	
	
	private void setProperLocationAndSize() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(screen.width / 4, screen.height / 4);
		setPreferredSize(new Dimension((int)(0.6 * screen.width), (int)(0.5 * screen.height)));
	}
	
	
	/**
	 * Renders the currently selected sheet on the demo charts; a bad sheet file is reported and
	 * the preview stays as it was.
	 */
	private void preview() {
		try {
			previewPanel.applyStyle(listPanel.getSelected());
		} catch (BadStyleSheetFileException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
	}
	
	
	/**
	 * Before any Apply, a missing selection returns and leaves the dialog open; otherwise it may
	 * empty the default sheet, applies, and saves the chosen name as the default file. After an
	 * Apply it only closes.
	 */
	private void oKButtonAction() {
		if ( !hasApplied ) {
			if (listPanel.getSelected() == null)
				return;
			
			if (overwriteRadioButton.isSelected() && !isWorkingStylesheetEmpty())
				emptyWorkingStylesheet();
			
			applyButtonAction();
			
			GraphboardPreferences.setString("stylesheet-default-file", listPanel.getSelected().getName()); //$NON-NLS-1$
		}
		setVisible(false);
		dispose();
	}
	
	
	private void cancelButtonAction() {
		// Restores only when something was applied; each graphboard's own snapshot is written as
		// its base. With overwrite chosen, the working sheets are cleared first.
		if ( hasApplied ) {
			try {
				for(Graphboard g: graphboards){
					if (overwriteRadioButton.isSelected()) 
						g.getModel().clearWorkingStyleSheet(false);
					
					g.getModel().setBaseStyleSheet(originals.get(g).getStyle(), false);
				}
			} catch (NviznModelException e) {
				graphboards.get(0).getErrorHandler().handleThrowable(e);
			}
		}
		
		setVisible(false);
		dispose();
	}
	
	
	/**
	 * The selected sheet's text becomes each model's base; with overwrite chosen, each working
	 * sheet is cleared first. The Apply button is re-enabled after the try, so an exception does
	 * not leave it disabled.
	 */
	private void applyButtonAction() {
		/*
		 * When apply is hit, update the model in order to
		 * get the contents rendered and displayed.
		 */
		
		try {
			applyButton.setEnabled(false);
			StyleSheet select = listPanel.getSelected();
			if (select != null){
				for(Graphboard g: graphboards){
					if (overwriteRadioButton.isSelected())
						g.getModel().clearWorkingStyleSheet(true);
				
					g.getModel().setBaseStyleSheet(select.getStyle(), overwriteRadioButton.isSelected());
				}
			}
				
			hasApplied = true;
		} catch (NviznModelException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		applyButton.setEnabled(true);
	}
	
	
	/**
	 * Shows the local-repository text when the repository is local or the folder path is null or
	 * empty, otherwise the folder path.
	 */
	private void setPathLabel() {
		if ( rpi.isLocal()
			|| rpi.getSelectFolderPath() == null || rpi.getSelectFolderPath().length() == 0 )
			pathLabel.setText(UiBundle.getString("localRepository")); //$NON-NLS-1$
		else
			pathLabel.setText(rpi.getSelectFolderPath());
	}
	
	
	/**
	 * Returns true only when the loader's default stylesheet is null or empty; a loader error is
	 * reported and gives false.
	 */
	private boolean isWorkingStylesheetEmpty() {
		try {
			String defaultStyle = loader.getDefaultStyleSheet();
			if ( defaultStyle == null || defaultStyle.equals("")) //$NON-NLS-1$
				return true;
		} catch (StyleSheetLoaderException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		return false;
	}
	
	
	/**
	 * Sets the loader's default stylesheet instance to a null style; if the instance cannot be
	 * loaded, nothing changes.
	 */
	private void emptyWorkingStylesheet() {
		StyleSheet defaultInstance = null;
		try {
			defaultInstance = loader.getDefaultStyleSheetInstance();
		} catch (StyleSheetLoaderException e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		
		if (defaultInstance != null)
			defaultInstance.setStyle(null);
	}
	
	
	/**
	 * A local repository gives a factory over the first graphboard's stylesheet directory;
	 * otherwise a repository factory is built from the remote folder, label and selected file
	 * name. Any exception is reported and null is returned.
	 */
	private StyleSheetFactory createStyleSheetFactory()
	{
		StyleSheetFactory factory = null;
		try {								
		    if (rpi.isLocal())
				factory = StyleSheetFactory.getLocalDirectoryInstance(graphboards.get(0).getStylesheetDirectory());
			else
			{
				String path = rpi.getRemoteFolder().getFullPathName();
				factory = StyleSheetFactory.getRepositoryInstance(PESBrowser.getRepository(), path,
			                                                      rpi.getSpecifiedLabel(), rpi.getSelectedFileName());
				// Clears the selected file name after handing it to the factory, so a later
				// factory does not receive it again.
				rpi.setSelectedFileName(null);
			}
			
		} catch (Exception e) {
		    graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		
		return factory;
	}
	
	
	/**
	 * interface implementation for RepositoryPathInfoListener
	 */	
	public void repositoryInfoChanged() {
		// The label is refreshed even while hidden, but the list is rebuilt only while the dialog
		// is visible, and the factory's selected sheet, if any, becomes the selection.
		setPathLabel();
		
		if ( !isVisible() )
			return;
		
		try {
			StyleSheetFactory factory = createStyleSheetFactory();
			loader.setFactory(factory);
			listPanel.rebuild(loader.getAllStyleSheets());
			if( null != factory && null != factory.getSelectedStyleSheet() )
			{
			    listPanel.setSelectedStyle(factory.getSelectedStyleSheet());
			}
		} catch (Exception e) {
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
	}
	
	
	@Override
	public void dispose() {
		// Unregisters from the repository info so later path changes no longer reach this disposed
		// dialog.
		rpi.removeListener(this);
		super.dispose();
	}
	
	
}
