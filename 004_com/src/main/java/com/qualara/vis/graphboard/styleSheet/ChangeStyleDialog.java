/*
 * Modal dialog that lists style sheets, previews the selected one and applies it as the base style
 * sheet of one or more graphboards. The first graphboard supplies the parent frame, the repository
 * path info, the help handler, the error handler and the model that holds the working style sheet
 * and the dialog-suppression entries. The style sheets come from a loader whose factory reads
 * either the local style sheet directory or a repository folder. When the path info changes, the
 * factory and the list are rebuilt.
 */
package com.qualara.vis.graphboard.styleSheet;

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
import java.util.EventListener;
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
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog for choosing a style sheet, previewing it and applying it
 * to one or more graphboards.
 */
@SuppressWarnings("serial")
public class ChangeStyleDialog extends JDialog implements RepositoryPathInfoListener
{

	private static final String HELP_ID = "graphboard_editing_switchstylesheet";
	private Helper helper;
	/**
	 * These graphboards receive the applied style sheet. The first entry also provides the shared
	 * settings.
	 */
	private List<Graphboard> graphboards = new ArrayList<Graphboard>();
	private StyleSheetListPanel listPanel;
	private StyleSheetPreviewPanel previewPanel;
	private JRadioButton overwriteRadioButton, preserveRadioButton;
	
	/**
	 * The first graphboard's base style sheet followed by its working style sheet, joined by a
	 * newline, under an empty name.
	 */
	private StyleSheet original;
	
	private StylesheetLoader loader;
	private JLabel pathLabel = new JLabel();  // blank text for now.
	private JButton applyButton;
	private JButton cancelButton;
	
	/**
	 * Shared repository location. This dialog is one of its listeners from build until dispose.
	 */
	private RepositoryPathInfo rpi;
	
	private boolean hasApplied = false;
	
	/**
	 * build ends with setVisible(true) on this modal dialog, so the constructor only returns after
	 * the dialog has closed.
	 */
	public ChangeStyleDialog(Graphboard graphboard)
	{
		super(JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent())
					, GraphboardInternationalization.getLocalizedMessage("switchStylesheet")
					, true);

		graphboards.add(graphboard);
		build();
	}

	/**
	 * Applies the chosen style sheet to several graphboards at once.
	 * @param graphboards
	 */
	public ChangeStyleDialog(Graphboard[] graphboards)
	{
		// The array must hold at least one graphboard, because the first one supplies the parent
		// frame and the shared settings.
		super(JOptionPane.getFrameForComponent(graphboards[0].getVisualizationComponent().getJComponent())
				, GraphboardInternationalization.getLocalizedMessage("switchStylesheet")
				, true);
		
		for(Graphboard gb : graphboards)
		{
			this.graphboards.add(gb);
		}
		
		build();
	}

	@SuppressWarnings("serial")
	private void build()
	{
		try
		{
			// rpi is assigned before the loader is made, because createStyleSheetFactory reads it
			// to choose between the local directory and the repository.
			rpi = graphboards.get(0).getRepositoryPathInfo();
			rpi.addListener(this);
			loader = new StylesheetLoader(graphboards.get(0).getStylesheetDirectory(), createStyleSheetFactory());
			helper = graphboards.get(0).getHelpHander();
		} catch (StyleSheetLoaderException e)
		{
			// Without a loader the dialog has nothing to list. It is disposed, which also removes
			// it as a listener of rpi, and it is never shown.
			graphboards.get(0).getErrorHandler().handleThrowable(e);
			dispose();
			return;
		}
		
		// If the working style sheet cannot be read, the error is reported and an empty string is
		// used, so original still holds the base style sheet.
		String workingStyleSheet = "";
		try
		{
			workingStyleSheet = graphboards.get(0).getModel().getWorkingStyleSheet();
		} catch (NviznModelException e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}

		original = new StyleSheet("", graphboards.get(0).getModel().getBaseStyleSheet() + "\n" + workingStyleSheet);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setProperLocationAndSize();

		setResizable(true);

		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only left clicks count. A single click re-enables Cancel, which an apply
				// disables. It then shows the info dialog for a style sheet marked too new, unless
				// the user has suppressed it, and previews. Any other click count applies the
				// selection.
				if (e.getButton() != MouseEvent.BUTTON1) return;
				
				if (e.getClickCount() == 1)
				{
					if (!cancelButton.isEnabled())
					{
						cancelButton.setEnabled(true);
					}
					StyleSheet styleSheet = listPanel.getSelected();
					if (styleSheet != null && styleSheet.isTooNew() && e.getSource() instanceof StyleSheetTable)
					{
						if (showDialog(styleSheet))
						{
							InfoMessageDialog dialog = new InfoMessageDialog((StyleSheetTable) e.getSource(),
									"showInfoForTooNew", null);
							dialog.setModal(true);
							dialog.setVisible(true);
							boolean checked = dialog.isChecked();
							
							// The dialog's check box state is stored in the model under the style
							// sheet's name. showDialog later treats true as "do not show again".
							applyNoDialog(checked, styleSheet);
						}
					}
					preview();
				}
				else
				{
					applyButtonAction();
				}
			}
		};

		// Enter applies the selection; up/down arrows preview the newly selected style sheet
		KeyAdapter keyAdapter =new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent event)
			{
				if (event.getKeyCode() == KeyEvent.VK_ENTER) applyButtonAction(); 
			}
			@Override
			public void keyReleased(KeyEvent event)
			{
				// Arrow keys are handled on release, after the list has moved its selection, so
				// the preview shows the newly selected style sheet.
				if(event.getKeyCode() == KeyEvent.VK_UP ||
					event.getKeyCode() == KeyEvent.VK_DOWN)
				{
					preview();
				}

			}
		};
		
		//to listen for when the selection changes
		ListSelectionListener selectionListener = new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				preview();
			}
		};
		
		//add the mouse adapter to the list of adapters.
		List<EventListener> adapterList = new ArrayList<EventListener>();
		adapterList.add(mouseAdapter);
		adapterList.add(keyAdapter);
		adapterList.add(selectionListener);

		try
		{
			listPanel = new StyleSheetListPanel(loader.getAllStyleSheets(), adapterList);
		} catch (StyleSheetLoaderException e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}

		try
		{
			previewPanel = StyleSheetPreviewPanel.makePanel(loader.getDemoSpecs(), false);
		} catch (VisualizationException e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		
		JPanel radioButtonPanel = new JPanel();
		radioButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup bg = new ButtonGroup();
		
		// Overwrite is the starting choice, and the button group keeps only one of the two
		// selected.
		overwriteRadioButton = new JRadioButton(GraphboardInternationalization.getLocalizedMessage("overwriteAllStyles"), true);
		overwriteRadioButton.setToolTipText(GraphboardInternationalization.getLocalizedMessage("overwriteAllStylesTooltip"));
		
		preserveRadioButton = new JRadioButton(GraphboardInternationalization.getLocalizedMessage("preserveModifiedStyles"), false);
		preserveRadioButton.setToolTipText(GraphboardInternationalization.getLocalizedMessage("preserveModifiedStylesTooltip"));
		
		bg.add(overwriteRadioButton);
		bg.add(preserveRadioButton);
		
		radioButtonPanel.add(overwriteRadioButton);
		radioButtonPanel.add(preserveRadioButton);
		
		JPanel repositoryPanel = new JPanel();
		repositoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Both buttons reuse actions owned by the first graphboard. Changes they make to the
		// repository path info reach this dialog through repositoryInfoChanged.
		JButton templatesAndStylesheetButton = new JButton(GraphboardInternationalization.getLocalizedMessage("manage", new Object[]{"..."}));
		templatesAndStylesheetButton.addActionListener(graphboards.get(0).getSwingActions().TEMPLATE_AND_STYLESHEET_MANAGER);
		
		JButton locationButton = new JButton(GraphboardInternationalization.getLocalizedMessage("location", new Object[]{"..."}));
		locationButton.addActionListener(graphboards.get(0).getSwingActions().RETRIEVE_STYLESHEET);
		
		repositoryPanel.add(templatesAndStylesheetButton);
		repositoryPanel.add(locationButton);
		repositoryPanel.add(pathLabel);
		setPathLabel();
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		
		JButton okButton = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				oKButtonAction();
			}
		});
		getRootPane().setDefaultButton(okButton);
		
		applyButton = new JButton(GraphboardInternationalization.getLocalizedMessage("apply"));
		applyButton.setToolTipText(GraphboardInternationalization.getLocalizedMessage("apply"));
		applyButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				applyButtonAction();
			}
		});
		
		
		cancelButton = new JButton(GraphboardInternationalization.getLocalizedMessage("cancel"));
		AbstractAction cancelButtonAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				cancelButtonAction();
			}
		};
		
		cancelButton.addActionListener(cancelButtonAction);
		
		VizUtils.registerEscapeStorke(this, cancelButtonAction);
		
		AbstractAction helpButtonAction = HelpUtil.getHelpButtonAction(helper, HELP_ID);
		JButton helpButton = new JButton(helpButtonAction);
		HelpUtil.addHelpKeyStroke(this.getRootPane(), helpButtonAction);
		helpButton.setToolTipText(GraphboardInternationalization.getLocalizedMessage("help"));
		
		buttonPanel.add(okButton);
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5,5));
		
		// The preferred size comes from setProperLocationAndSize. On a 1920x1080 screen the dialog
		// prefers 1152x540, which gives the list 162 pixels of height and the preview 270.
		listPanel.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height * 3/10));
		previewPanel.setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height * 5/10));
		
		panel.add(listPanel, BorderLayout.NORTH);
		panel.add(previewPanel, BorderLayout.CENTER);
		
		GridBagLayout mainGridBag = new GridBagLayout();
		getContentPane().setLayout(mainGridBag);
		
		// The list and preview panel spans rows 0 to 7 over both columns and takes all extra
		// space. The radio row keeps its height because weighty drops to 0. The last row puts the
		// repository panel in column 0 and the buttons in column 1.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 8;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		mainGridBag.addLayoutComponent(panel, constraints);
		getContentPane().add(panel);
		
		constraints.gridy = 8;
		constraints.gridheight = 1;
		constraints.weighty = 0.0;
		mainGridBag.addLayoutComponent(radioButtonPanel, constraints);
		getContentPane().add(radioButtonPanel);
		
		constraints.gridy = 9;
		constraints.gridwidth = 1;
		mainGridBag.addLayoutComponent(repositoryPanel, constraints);
		getContentPane().add(repositoryPanel);
		
		constraints.gridx = 1;
		mainGridBag.addLayoutComponent(buttonPanel, constraints);
		getContentPane().add(buttonPanel);
		
		pack();
		okButton.requestFocusInWindow();
		setVisible(true);
	}


	/**
	 * Returns true when the info dialog should appear. It does so when there is no map, no usable
	 * name or no entry. Otherwise the stored Boolean is inverted, so an entry of true suppresses
	 * the dialog.
	 */
	private boolean showDialog(StyleSheet styleSheet)
	{
		Map showDialogAgainMap = graphboards.get(0).getModel().getShowDialogAgainMap();
		if (showDialogAgainMap == null) return true;
		
		String styleSheetName = styleSheet.getName();
		if (styleSheetName != null && 
			!styleSheetName.equals("") &&
			showDialogAgainMap.containsKey(styleSheetName))
		{
			Object tmp = showDialogAgainMap.get(styleSheetName);
			if (tmp != null)
			{
				return !((Boolean)tmp).booleanValue();
			}
		}
		
		return true;
	}

	private void applyNoDialog(boolean checked, StyleSheet styleSheet)
	{
		String styleSheetName = styleSheet.getName();
		graphboards.get(0).getModel().addShowAgainEntry(styleSheetName,  checked);
	}

	/**
	 * Places the dialog a quarter of the screen in from the top left. It prefers 60% of the screen
	 * width and 50% of its height, so a 1920x1080 screen puts it at 480,270.
	 */
	private void setProperLocationAndSize()
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		setLocation(dim.width / 4, dim.height / 4);
		setPreferredSize(new Dimension((int) (dim.width * 0.6), (int) (dim.height * 0.5)));
	}
	
	private void preview()
	{
		try
		{
			// Style sheet files that cannot be read are reported to the error handler.
			previewPanel.applyStyle(listPanel.getSelected());
		} catch (BadStyleSheetFileException e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
	}
	
	/**
	 * Does nothing, and leaves the dialog open, when no style sheet is selected. If overwrite is
	 * chosen and the loader's default style sheet is not empty, that default is emptied before the
	 * apply. Then the dialog closes.
	 */
	private void oKButtonAction()
	{
		if (listPanel.getSelected() ==null) return;

		if (overwriteRadioButton.isSelected()  && !isWorkingStylesheetEmpty())
		{
			emptyWorkingStylesheet();
		}
		applyButtonAction();
		setVisible(false);
		dispose();
	}
	
	private void cancelButtonAction()
	{
		setVisible(false);
		dispose();
	}
	
	/**
	 * Graphboards whose model refuses to discard unsubmitted Vizml are skipped. With overwrite,
	 * the working style sheet is cleared before the base style sheet is set with the overwrite
	 * flag. A model exception stops the loop, so later graphboards stay unchanged. Cancel is
	 * disabled even when every graphboard was skipped.
	 */
	private void applyButtonAction()
	{
		try
		{
			StyleSheet styleSheet = listPanel.getSelected();
			if (styleSheet != null)
			{
				for (Graphboard graphboard : graphboards) 
				{
					if (!graphboard.getModel().discardUnsubmittedVizml())
					{
						continue;
					}
					
					if (overwriteRadioButton.isSelected()) graphboard.getModel().clearWorkingStyleSheet(true);
					
					graphboard.getModel().setBaseStyleSheet(styleSheet.getStyle(), overwriteRadioButton.isSelected());
				}
				
				hasApplied = true;
				cancelButton.setEnabled(false);
			}
			
		} catch (NviznModelException e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
	}
	
	private void setPathLabel()
	{
		if (rpi.isLocal() || rpi.getSelectFolderPath() == null || rpi.getSelectFolderPath().length() == 0)
		{
			//text should be "Local Repository"
			pathLabel.setText(GraphboardInternationalization.getLocalizedMessage("localRepository"));
		}
		else
		{
			pathLabel.setText(rpi.getSelectFolderPath());
		}
	}

	/**
	 * Checks the loader's default style sheet text. Null or empty counts as empty. A loader
	 * failure is reported and counts as not empty.
	 */
	private boolean isWorkingStylesheetEmpty()
	{
		try
		{
			String currentWorkingDefault = loader.getDefaultStyleSheet();
			if (currentWorkingDefault ==null || currentWorkingDefault.equals("")) return true;
		} catch (StyleSheetLoaderException e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
				
		return false;
	}

	/**
	 * Sets the style of the loader's default style sheet instance to null. If the loader fails,
	 * the error is reported and nothing changes.
	 */
	private void emptyWorkingStylesheet()
	{
		StyleSheet defaultStyleSheet = null;
		try
		{
			defaultStyleSheet = loader.getDefaultStyleSheetInstance();
		} catch (StyleSheetLoaderException e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		
		if (defaultStyleSheet != null)
		{
			defaultStyleSheet.setStyle(null);
		}
		
	}

	/**
	 * A local repository gives a factory over the first graphboard's style sheet directory.
	 * Otherwise a repository factory gets the remote folder's full path, the label and the
	 * selected file name. Any failure is reported, and null is returned.
	 */
	private StyleSheetFactory createStyleSheetFactory()
	{
		StyleSheetFactory factory = null;
		try
		{
			if (rpi.isLocal())
			{
				factory = StyleSheetFactory.getLocalDirectoryInstance (graphboards.get(0).getStylesheetDirectory());
			}
			else
			{
				String fullPathName = rpi.getRemoteFolder().getFullPathName();
				factory = StyleSheetFactory.getRepositoryInstance(PESBrowser.getRepository(), fullPathName, rpi.getSpecifiedLabel(), rpi.getSelectedFileName());
				
				// The selected file name is used up here, so a later rebuild does not select the
				// same file again.
				rpi.setSelectedFileName(null);
			}
		} catch (Exception e)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(e);
		}
		
		return factory;
	}

	@Override
	public void repositoryInfoChanged()
	{
		setPathLabel();
		
		// The label is always refreshed. The factory and list are rebuilt only while the dialog is
		// shown, which skips changes that arrive while build is still running.
		if(!isVisible()) return;
		try
		{
			StyleSheetFactory fact = createStyleSheetFactory();
			// The loader takes the new factory even if it is null. When the factory names a
			// selected style sheet, the rebuilt list selects it.
			loader.setFactory(fact);
			listPanel.rebuild(loader.getAllStyleSheets());
			if (null != fact && null != fact.getSelectedStyleSheet())
				listPanel.setSelectedStyle(fact.getSelectedStyleSheet());
		}
		catch(Exception ex)
		{
			graphboards.get(0).getErrorHandler().handleThrowable(ex);
		}
	}
	
	@Override
	public void dispose()
	{
		// Removing the listener stops the shared repository path info from calling back into a
		// closed dialog.
		rpi.removeListener(this);
		super.dispose();
	}
}
