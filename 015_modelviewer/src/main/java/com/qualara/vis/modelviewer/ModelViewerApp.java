/*
 * Runs a Swing desktop window around a ModelViewer that loads PMML files and offers menus for
 * exercising its features. The constructor reads preferences, builds the viewer, optionally loads
 * a PMML file and locale from the command line, sizes and centres the frame, and installs the menu
 * bar. main builds the frame on the calling thread and then passes it to the event thread, where
 * run shows it. The menu handlers share the modelViewer, the per-type working directories kept in
 * java.util.prefs, and the in-memory view snapshot in state, which Save Current Views writes and
 * Restore Saved Views reads.
 */
package com.qualara.vis.modelviewer;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.file.CurrentFile;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.modelviewer.actions.ModelViewerAction;
import com.qualara.vis.modelviewer.actions.PrintViewsAction;
import com.qualara.vis.modelviewer.actions.PrintVizmlAction;
import com.qualara.vis.modelviewer.actions.RedoAction;
import com.qualara.vis.modelviewer.actions.ResetAction;
import com.qualara.vis.modelviewer.actions.SaveAllVisualizationAction;
import com.qualara.vis.modelviewer.actions.SaveVizmlAction;
import com.qualara.vis.modelviewer.actions.SaveVizmlSourceAction;
import com.qualara.vis.modelviewer.actions.SetLocaleAction;
import com.qualara.vis.modelviewer.actions.SetLookAndFeelAction;
import com.qualara.vis.modelviewer.actions.SetPaletteModeAction;
import com.qualara.vis.modelviewer.actions.SetStyleSheetAction;
import com.qualara.vis.modelviewer.actions.ShowUserSelection;
import com.qualara.vis.modelviewer.actions.UndoAction;
import com.qualara.vis.modelviewer.actions.ViewsVisibilityAction;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponent;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.pmml.revisor.DocumentHelper;
import com.qualara.vis.modelviewer.util.ModelViewerFileChooser;
import com.qualara.vis.modelviewer.view.ViewInfo;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * The frame is also its own Runnable, so main can hand it to SwingUtilities to be shown, and it
 * listens to the Test menu so that menu's item enablement is refreshed each time it opens.
 */
public class ModelViewerApp extends JFrame implements MenuListener, Runnable
{
	private final ModelViewer modelViewer;
	/**
	 * Holds the last snapshot taken by Save Current Views; it stays null until that item has been
	 * used once.
	 */
	private SerializedState state;
	public static final int MINIMUM_HEIGHT = 400;
	public static final int MAIN_MINIMUMWIDTH = 520;
	public static final int AUX_MINIMUMWIDTH = 300;
	public static final int INITIALWIDTH = 800;
	public static final int INITIALHEIGHT = 500;
	/**
	 * Preference keys under which the frame size is persisted between runs by saveWindowSize and
	 * read back in the constructor.
	 */
	private static final String WIDTHKEY = "ModelViewer-width";
	private static final String HEIGHTKEY = "ModelViewer-height";
	private static final String TITLE = ModelViewerInternationalization.uiBundle.getString("appTitle");

	/**
	 * Command-line arguments are positional: args[0] is a PMML file path, and args[1] and args[2]
	 * are a language and a country for the UI locale, which are only read when a file argument is
	 * also given.
	 */
	private ModelViewerApp(String[] args)
	{
		super(TITLE);
		try
		{
			// A missing or unreadable properties file is only logged, so the app still starts with
			// defaults.
			GraphboardPreferences.loadStandardProperties("modelviewerapp");
		}
		catch (IOException e)
		{
			Log.warning("Could not load properties.");
		}

		modelViewer = ModelViewer.make();
		if (args.length > 0)
		{
			File file = new File(args[0]);
			try
			{
				// A path that does not exist is skipped without any message; any exception while
				// reading an existing file is logged with its path and startup goes on.
				if (file.exists())
				{
					modelViewer.setPmml(new FileReader(file));
				}
			}
			catch (Exception e)
			{
				Log.warning("Could not load PMML file: " + args[0]);
			}
			// The locale needs both language and country, so it is applied only when there are at
			// least three arguments.
			if (args.length > 2)
			{
				Locale locale = new Locale(args[1], args[2]);
				if (locale.getLanguage() != null) //a quick check for invalid format.
				{
					modelViewer.setUILocale(locale);
				}
			}
		}

		setContentPane(modelViewer.getComponent());
		setIconImage(GraphboardTool.makeImage("/com/qualara/vis/modelviewer/app/resource", "viz.gif"));
		// The closing listener added below runs before the exit that this setting triggers, so the
		// size is saved on a normal window close.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Falls back to 800 by 500 when no size has been stored yet.
		int width = GraphboardPreferences.getInt(WIDTHKEY, INITIALWIDTH);
		int height = GraphboardPreferences.getInt(HEIGHTKEY, INITIALHEIGHT);
		setSize(width, height);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				saveWindowSize();
			}
		});

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame only when it fits the screen in both directions; a stored size larger
		// than the screen keeps the default location.
		if (d.width >= width && d.height >= height)
		{
			setLocation((d.width - width) / 2, (d.height - height) / 2);
		}
		modelViewer.getComponent();

		createMenuBar();

		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
			}
		});
	}

	private void saveWindowSize()
	{
		GraphboardPreferences.setInt(WIDTHKEY, getWidth());
		GraphboardPreferences.setInt(HEIGHTKEY, getHeight());
	}

	/**
	 * Builds the File, Test and palette menus in that order and installs them as the frame's menu
	 * bar; the returned bar is the same one already set on the frame.
	 */
	private JMenuBar createMenuBar()
	{
		JMenu menuFile = createFileMenu();
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menuFile);

		menuBar.add(createTestMenu());

		// The palette menu comes from the viewer component and is made visible here before it is
		// added.
		JMenu menuPalette = this.modelViewer.getComponent().getPaletteMenu();
		menuPalette.setVisible(true);
		menuBar.add(menuPalette);
		setJMenuBar(menuBar);
		return menuBar;
	}

	private JMenu createFileMenu()
	{
		final JMenu menuFile = new JMenu(ModelViewerInternationalization.uiBundle.getString("file"));
		menuFile.setMnemonic(ModelViewerInternationalization.uiBundle.getString("fileMnemonic").charAt(0));
		JMenuItem menuOpen = createOpenMenu();
		JMenuItem menuExit = createExitMenu();
		menuFile.add(menuOpen);
		menuFile.addSeparator();
		menuFile.add(menuExit);
		return menuFile;
	}

	/**
	 * The CurrentFile created here is captured by the listener, so it remembers the last opened
	 * file across uses of this item and preselects it in the chooser.
	 */
	private JMenuItem createOpenMenu()
	{
		JMenuItem menuItem = new JMenuItem(ModelViewerInternationalization.uiBundle.getString("open"));
		menuItem.setMnemonic(ModelViewerInternationalization.uiBundle.getString("openMnemonic").charAt(0));
		final CurrentFile currentFile = new CurrentFile(null);
		try
		{
			// Seeds the remembered file from the stored "open" location; a failure is only logged
			// and leaves the item usable.
			currentFile.setCurrentFile(getWorkingDirectory("open"));
		}
		catch (IOException e)
		{
			Log.warning("Error setting CcurrentFile");
		}
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				ModelViewerFileChooser fc = new ModelViewerFileChooser(getWorkingDirectory("open"), true);
				if (currentFile != null)
				{
					fc.setSelectedFile(currentFile.getFile());
				}
				if (fc.showOpenDialog(modelViewer.getComponent()) == JFileChooser.APPROVE_OPTION)
				{
					File file = fc.getSelectedFile();
					try
					{
						// Sets user.dir to the folder of the chosen file before loading.
						System.setProperty("user.dir", file.getParentFile().getAbsolutePath());
						Log.fine("user.dir is now " + System.getProperty("user.dir"));
						if (currentFile != null)
						{
							currentFile.setCurrentFile(file);
						}
						// Stores the chosen file itself under the "open" key, so the next chooser
						// and the Open Testing data dialog start from it.
						setWorkingDirectory("open", file);
						// Reads the PMML as UTF-8 whatever the platform encoding is; any failure
						// in this block is printed and logged rather than shown in a dialog.
						modelViewer.setPmml(new InputStreamReader(new FileInputStream(file), "utf-8"));
						// Finds where this class was loaded from and strips the class's fully
						// qualified name and ".class" from the end; the dotted name has the same
						// length as its slash path, so a resource path such as
						// /x/classes/com/qualara/vis/modelviewer/ModelViewerApp.class leaves
						// /x/classes/.
						String path = ModelViewerApp.this.getClass().getResource(ModelViewerApp.this.getClass().getSimpleName() + ".class").getPath();
						path = path.substring(0, path.length() - ModelViewerApp.class.getName().length() - ".class".length());
						String pmmlFilePath = file.toURI().getPath();
						// The title shows both the model file and the classpath root, each
						// shortened by elidePath.
						setTitle(TITLE + " - " + elidePath(pmmlFilePath) + " - " + elidePath(path));
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						Log.warning("Could not load PMML file: " + t);
					}
				}
			}
		});
		return menuItem;
	}

	/**
	 * Shortens paths longer than 50 characters to a head of at most 24 characters cut back to a
	 * slash, then "...", then the last folder and file name. For
	 * /aaaa/bbbbbbbb/cccccc/dddddddd/eeeeeeee/ffff/model.xml (54 chars) the tail starts at the
	 * slash before ffff, giving /ffff/model.xml; the first 24 characters end in "/dd", which trims
	 * to /aaaa/bbbbbbbb/cccccc/, so the result is /aaaa/bbbbbbbb/cccccc/.../ffff/model.xml. Paths
	 * of 50 characters or fewer are returned unchanged.
	 */
	private String elidePath(String path)
	{
		if (path.length() > 50)
		{
			StringBuffer buf = new StringBuffer();
			// Dropping the final character first means a trailing slash is not taken as the last
			// separator, so the file or last folder name is always cut off here.
			String remainder = path.substring(0, path.length() - 1);
			remainder = remainder.substring(0, remainder.lastIndexOf("/"));

			// The slash found here starts the second-to-last segment, so the kept tail holds two
			// segments.
			int index = remainder.lastIndexOf("/");
			String last = path.substring(index);
			String first;
			first = path.substring(0, Math.min(index, 24));
			// When the 24-character head cuts a segment in half, it is trimmed back to just after
			// its last slash; a head with no slash past position 0 is kept as is.
			if (!first.endsWith("/"))
			{
				int i = first.lastIndexOf("/");
				if (i > 0)
				{
					first = first.substring(0, i + 1);
				}
			}
			buf.append(first);
			buf.append("...");
			buf.append(last);
			path = buf.toString();
		}
		return path;
	}

	private JMenuItem createExitMenu()
	{
		JMenuItem menuItem = new JMenuItem(ModelViewerInternationalization.uiBundle.getString("exit"));
		menuItem.setMnemonic(ModelViewerInternationalization.uiBundle.getString("exitMnemonic").charAt(0));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Saves the size explicitly because System.exit does not pass through the
				// windowClosing listener.
				saveWindowSize();
				System.exit(0);
			}
		});
		return menuItem;
	}

	/**
	 * Builds the Test menu from the item factories below, in groups split by separators; the frame
	 * registers as its MenuListener so the enabled state of its action items is recomputed each
	 * time it opens.
	 */
	private JMenu createTestMenu()
	{
		JMenu menuTest = new JMenu(ModelViewerInternationalization.uiBundle.getString("test"));
		menuTest.add(createPrintMenu());
		JMenuItem itemSTSheet = createStyleSheetMenu();
		menuTest.add(itemSTSheet);
		menuTest.addSeparator();
		menuTest.add(createUndoMenu());
		menuTest.add(createRedoMenu());
		menuTest.add(createResetMenu());
		menuTest.addSeparator();
		menuTest.add(createShowMainViewMenu());
		menuTest.add(createShowAuxiliaryViewMenu());
		menuTest.add(createShowBothViewMenu());
		menuTest.addSeparator();
		menuTest.add(createSaveView());
		menuTest.add(createRestoreView());
		menuTest.addSeparator();
		menuTest.add(createSaveState());
		menuTest.add(createRestoreState());
		menuTest.addSeparator();
		menuTest.add(createOpenSourceMenu());
		menuTest.addSeparator();
		menuTest.add(createSetUILocaleMenu());
		menuTest.add(createSetoutPutLocaleMenu());
		menuTest.addSeparator();
		menuTest.add(createPrintVizmlMenu());
		menuTest.add(createSaveVizmlMenu());
		menuTest.add(createSaveAllVisualizationMenu());
		menuTest.add(createSaveVizmlSourceMenu());
		menuTest.add(createShowSelectionMenu());
		menuTest.addSeparator();
		menuTest.add(createSetNoPaletteMode());
		//a menu to print out the modified PMML.
		menuTest.add(createPrintModifiedPmml());
		menuTest.addSeparator();
		JMenuItem sizeMenu = createRestoreSize();
		menuTest.add(sizeMenu);
		menuTest.addSeparator();
		JMenuItem disableEditModeMenu= createDisableEditMode();
		menuTest.add(disableEditModeMenu);
		JMenuItem enableEditModeMenu= createEnableEditMode();
		menuTest.add(enableEditModeMenu);
		
		JMenuItem  settingLookAndFeel = createSettingL_F();
		menuTest.add(settingLookAndFeel);
		
		menuTest.addMenuListener(this);
		return menuTest;
	}

	
	private JMenuItem createSaveVizmlSourceMenu() {
		JMenuItem item = new JMenuItem("Export Vizml Source");
		item.addActionListener(new SaveVizmlSourceAction(modelViewer));
		return item;
	}

	private JMenuItem createPrintVizmlMenu() 
	{
		JMenuItem item = new JMenuItem("Print Vizml");
		item.addActionListener(new PrintVizmlAction(modelViewer));
		return item;
	}

	private JMenuItem createSaveVizmlMenu() 
	{
		JMenuItem item = new JMenuItem("Save Vizml");
		item.addActionListener(new SaveVizmlAction(modelViewer));
		return item;
	}

	private JMenuItem createSaveAllVisualizationMenu() 
	{
		JMenuItem item = new JMenuItem("Save All Vizml");
		item.addActionListener(new SaveAllVisualizationAction(modelViewer));
		return item;
	}
	
	private JMenuItem createShowSelectionMenu()
	{
		JMenuItem item = new JMenuItem("Show Selection");
		item.addActionListener(new ShowUserSelection(modelViewer));
		return item;
	}

	private JMenuItem createPrintMenu()
	{
		JMenuItem item = new JMenuItem("Print");
		item.addActionListener(new PrintViewsAction(modelViewer));
		return item;
	}

	private JMenuItem createUndoMenu()
	{
		JMenuItem item = new JMenuItem("Undo");
		item.addActionListener(new UndoAction(modelViewer));
		// Undo and Redo share the Z key; Redo adds Shift to the same menu shortcut modifier.
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, GraphboardSwingActions.MENU_SHORTCUT));
		return item;
	}
	
	private JMenuItem createRedoMenu()
	{
		JMenuItem item = new JMenuItem("Redo");
		item.addActionListener(new RedoAction(modelViewer));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, GraphboardSwingActions.MENU_SHORTCUT + InputEvent.SHIFT_DOWN_MASK));
		return item;
	}
	private JMenuItem createResetMenu()
	{
		// This item is built from the action itself, so its label and enablement come from
		// ResetAction rather than a fixed string.
		return new JMenuItem(new ResetAction(modelViewer, "resetAction"));
	}

	private JMenuItem createStyleSheetMenu()
	{
		JMenuItem item = new JMenuItem("Set Stylesheet");
		item.addActionListener(new SetStyleSheetAction(modelViewer));
		return item;
	}

	private JMenuItem createShowMainViewMenu()
	{
		JMenuItem item = new JMenuItem("Main View");
		// The three view items share one action type and differ only in the ViewVisibility value:
		// main view, auxiliary view or both.
		item.addActionListener(new ViewsVisibilityAction(modelViewer, ModelViewerUIComponent.ViewVisibility.MAIN));
		return item;
	}

	private JMenuItem createShowAuxiliaryViewMenu()
	{
		JMenuItem item = new JMenuItem("Auxiliary View");
		item.addActionListener(new ViewsVisibilityAction(modelViewer, ModelViewerUIComponent.ViewVisibility.AUXILIARY));
		return item;
	}

	private JMenuItem createShowBothViewMenu()
	{
		JMenuItem item = new JMenuItem("Both Views");
		item.addActionListener(new ViewsVisibilityAction(modelViewer, ModelViewerUIComponent.ViewVisibility.BOTH));
		return item;
	}

	private JMenuItem createOpenSourceMenu()
	{
		JMenuItem item = new JMenuItem("Open Testing data");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					// Passes data to the viewer only when the user picked a file; a cancelled
					// dialog returns null and leaves the current data alone.
					Source s = openTestingSource();
					if (s != null)
					{
						modelViewer.setData(s);
					}
				}
				catch (VisualizationException e)
				{
				}
			}
		});
		return item;
	}

	private JMenuItem createSetUILocaleMenu()
	{
		JMenuItem setUILocale = new JMenuItem("SetUiLocale");
		// The boolean picks which locale the action sets: true for the UI locale, false for the
		// output locale in the item below.
		setUILocale.addActionListener(new SetLocaleAction(modelViewer, true));
		return setUILocale;
	}

	private JMenuItem createSetoutPutLocaleMenu()
	{
		JMenuItem setOutputLocale = new JMenuItem("SetOutPutLocale");
		setOutputLocale.addActionListener(new SetLocaleAction(modelViewer, false));
		return setOutputLocale;
	}

	private JMenuItem createRestoreView()
	{
		JMenuItem menuItem = new JMenuItem("Restore Saved Views");
		menuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// Shows the saved main and auxiliary views first and then restores each one's
				// serialized bytes into it, using the names and data kept by Save Current Views.
				modelViewer.showView(state.mainName, true);
				modelViewer.showView(state.auxName, false);
				modelViewer.deserializeView(state.mainName, new ByteArrayInputStream(state.mainData));
				modelViewer.deserializeView(state.auxName, new ByteArrayInputStream(state.auxData));
			}
		});
		return menuItem;
	}

	private JMenuItem createSetNoPaletteMode()
	{
		JMenuItem setPalMode = new JMenuItem("Set Palette Mode");
		setPalMode.addActionListener(new SetPaletteModeAction(modelViewer));
		return setPalMode;
	}
	
	private JMenuItem createPrintModifiedPmml()
	{
		JMenuItem printModifiedPmml = new JMenuItem("Print Modified PMML");
		printModifiedPmml.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Writes the viewer's revised PMML document as text to standard output;
				// transformer errors are only printed.
				Document modifiedDoc = modelViewer.getRevisedPmml();
				try
				{
					System.out.print(DocumentHelper.documentToString(modifiedDoc));
				}
				catch (TransformerConfigurationException e1)
				{
					e1.printStackTrace();
				}
				catch (TransformerException e1)
				{
					e1.printStackTrace();
				}
			}
		});
		
		return printModifiedPmml;
	}

	private JMenuItem createSaveView()
	{
		JMenuItem menuItem = new JMenuItem("Save Current Views");
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Of the views that are showing, the last main one and the last non-main one in
				// the returned order are kept as the names to save.
				ViewInfo[] infos = modelViewer.getViewInformation();
				String main = null;
				String aux = null;
				for (ViewInfo viewInfo : infos)
				{
					if (viewInfo.isShowing())
					{
						if (viewInfo.isMainView())
						{
							main = viewInfo.getName();
						}
						else
						{
							aux = viewInfo.getName();
						}
					}
				}
				// The 1000-byte size is only a starting capacity; a view with no showing match is
				// not serialized and its stream stays empty.
				ByteArrayOutputStream mainOutput = new ByteArrayOutputStream(1000);
				ByteArrayOutputStream auxOutput = new ByteArrayOutputStream(1000);
				if (main != null)
				{
					modelViewer.serializeView(main, mainOutput);
				}
				if (aux != null)
				{
					modelViewer.serializeView(aux, auxOutput);
				}
				// Replaces any earlier snapshot, so only the most recent save can be restored.
				state = new SerializedState(main, aux, mainOutput.toByteArray(), auxOutput.toByteArray());
			}
		});
		return menuItem;
	}

	/**
	 * Opens a plain file chooser at the stored "open" location and wraps the chosen file as a
	 * delimited-file data source; it returns null when the dialog is cancelled.
	 */
	private Source openTestingSource() throws VisualizationException
	{
		final JFileChooser chooser = new JFileChooser(getWorkingDirectory("open"));
		if (chooser.showOpenDialog(new JFrame()) == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			return Sources.makeFile(new DelimitedFileSourceSpecification(file.getPath()));
		}
		return null;
	}

	private JMenuItem createRestoreSize()
	{
		JMenuItem item = new JMenuItem("Restore initial Size");
		item.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent arg0)
			{
				// Resets the frame to 800 by 500 and stores that size at once, so the next start
				// also uses it.
				setSize(INITIALWIDTH, INITIALHEIGHT);
				saveWindowSize();
			}
		});
		return item;
	}
	private JMenuItem createDisableEditMode()
	{
		JMenuItem item = new JMenuItem("disableEditMode");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				modelViewer.setEditModeEnabled(false);
			}
		});
		return item;
	}
	
	private JMenuItem createEnableEditMode()
	{
		JMenuItem item = new JMenuItem("enableEditMode");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				modelViewer.setEditModeEnabled(true);
			}
		});
		return item;
	}
	
	//Used for testing the setting of L&F
	private JMenuItem createSettingL_F()
	{
		JMenuItem item = new JMenuItem("settingL&F");
		// Passes the frame itself so the action can work on this window.
		item.addActionListener(new SetLookAndFeelAction(this));
		return item;
	}
	/**
	 * Fired when the Test menu opens; it is the only menu this frame listens to.
	 */
	public void menuSelected(MenuEvent e)
	{
		updateMenuEnableStatus((JMenu) e.getSource());
	}

	public void menuDeselected(MenuEvent e)
	{

	}

	public void menuCanceled(MenuEvent e)
	{
	}

	/**
	 * Walks the menu and any submenus recursively; for each item whose listeners include a
	 * ModelViewerAction, the item's enabled state is copied from that action. Items driven only by
	 * other listeners keep whatever state they have.
	 */
	private void updateMenuEnableStatus(JMenu menu)
	{
		int c = menu.getItemCount();
		for (int i = 0; i < c; i++)
		{
			JMenuItem item = menu.getItem(i);
			if (item instanceof JMenu)
			{
				updateMenuEnableStatus((JMenu) item);
				// Submenus are handled by the recursive call and have no action state of their own
				// to copy.
				continue;
			}
			if (item != null)
			{
				ActionListener[] listeners = item.getActionListeners();
				if (listeners != null)
				{
					for (ActionListener t : listeners)
					{
						if (t instanceof ModelViewerAction)
						{
							item.setEnabled(((ModelViewerAction) t).isEnabled());
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the system look and feel and turns on mnemonic display before any component is created;
	 * a failure is only logged and Swing's default look is kept.
	 */
	public static void main(final String[] args) throws Exception
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			UIManager.put("Button.showMnemonics", Boolean.TRUE);
		}
		catch (Exception e1)
		{
			Log.warning("exception in setLookAndFeel");
		}
		// Running with -Ddebug=true makes the default locale US English with the variant "shout".
		if (System.getProperty("debug", "false").equals("true"))
		{
			Locale.setDefault(new Locale(Locale.US.getLanguage(), Locale.US.getCountry(), "shout"));
		}
		// The frame is built on the calling thread, and invokeAndWait then runs it on the event
		// thread, where run makes it visible; main returns only after that.
		SwingUtilities.invokeAndWait(new ModelViewerApp(args));
	}

	/**
	 * Reads the location stored under the type plus "-workingDirectory" in this package's user
	 * preferences, defaulting to the current directory ".".
	 */
	public static File getWorkingDirectory(String type)
	{
		String defaultDirectory = ".";
		Preferences prefs = Preferences.userNodeForPackage(ModelViewerApp.class);
		return new File(prefs.get(type + "-workingDirectory", defaultDirectory));
	}

	/**
	 * Stores the canonical path of the given file under the same key that getWorkingDirectory
	 * reads; if the canonical path cannot be resolved, nothing is stored.
	 */
	public static void setWorkingDirectory(String type, File file)
	{
		Preferences prefs = Preferences.userNodeForPackage(ModelViewerApp.class);
		try
		{
			String canonicalPath = file.getCanonicalPath();
			prefs.put(type + "-workingDirectory", canonicalPath);
		}
		catch (IOException e)
		{
			// ignored
		}
	}

	public void run()
	{
		setVisible(true);
		toFront();
	}

	/**
	 * Writes the whole viewer state to a user-chosen .ser file with Java object serialization.
	 */
	private JMenuItem createSaveState()
	{
		JMenuItem menuItem = new JMenuItem("Save ModelViewer");
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					String extension = ".ser";
					String overwriteText = "Overwrite existing file \"{0}\"?";
					File file = new VisFileChooser(modelViewer.getComponent(), null, new String[]{extension},
							"Serialization File (.ser)", true).chooseFile();
					if (file == null)
					{
						return;
					}
					// Appends ".ser" when the chosen name lacks it, compared ignoring case, so a
					// name like model.SER is kept as is.
					if (!file.getName().toLowerCase().endsWith(extension))
					{
						file = new File(file.getParent(), file.getName() + extension);
					}
					// Asks before replacing an existing file; any answer other than Yes cancels
					// the save.
					if (file.exists())
					{
						String message = new MessageFormat(overwriteText).format(new Object[]{file.getName()});
						if (ModelViewerOptionPane.showConfirmDialog(modelViewer.getComponent(), message, UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
						{
							return;
						}
					}
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					ObjectOutputStream output = new ObjectOutputStream(fileOutputStream);
					modelViewer.serialize(output);
					output.close();
					fileOutputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		return menuItem;
	}

	/**
	 * Reads viewer state back from a .ser file written by Save ModelViewer.
	 */
	private JMenuItem createRestoreState()
	{
		JMenuItem menuItem = new JMenuItem("Restore ModelViewer");
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				deserialize();
			}

			private void deserialize()
			{
				try
				{
					String extension = ".ser";
					File file = new VisFileChooser(modelViewer.getComponent(), null, new String[]{extension},
							"Serialization File (.ser)", false).chooseFile();
					if (file == null)
					{
						return;
					}
					// Uses the same extension rule as saving, so a name typed without ".ser" finds
					// the file that was saved under it.
					if (!file.getName().toLowerCase().endsWith(extension))
					{
						file = new File(file.getParent(), file.getName() + extension);
					}
					// A chosen file that does not exist ends the action without a message;
					// exceptions in this block are only printed.
					if (!file.exists())
					{
						return;
					}
					FileInputStream fileInputStream = new FileInputStream(file);
					ObjectInputStream input = new ObjectInputStream(fileInputStream);
					modelViewer.deserialize(input);
					input.close();
					fileInputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		return menuItem;

	}

	private void updateSize(int mainViewMinWidth, int minHeight)
	{
		int buffer = 30; // px
		if (mainViewMinWidth < MAIN_MINIMUMWIDTH + AUX_MINIMUMWIDTH + buffer || minHeight < MINIMUM_HEIGHT)
		{
			Dimension d = new Dimension(Math.max(MAIN_MINIMUMWIDTH + AUX_MINIMUMWIDTH + buffer, mainViewMinWidth), Math.max(MINIMUM_HEIGHT, minHeight));
			setSize(d);
			validate();
		}
	}

	/**
	 * Immutable snapshot of the two showing views: each name with its serialized bytes. A name is
	 * null and its array is empty when no view of that kind was showing.
	 */
	private static final class SerializedState
	{
		private final String mainName;
		private final String auxName;
		private final byte[] mainData;
		private final byte[] auxData;

		private SerializedState(String mainName, String auxName, byte[] mainData, byte[] auxData)
		{
			this.mainName = mainName;
			this.auxName = auxName;
			this.mainData = mainData;
			this.auxData = auxData;
		}
	}
}
