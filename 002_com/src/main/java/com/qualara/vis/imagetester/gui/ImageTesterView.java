package com.qualara.vis.imagetester.gui;

import com.qualara.vis.imagetester.controllers.AcceptAllAction;
import com.qualara.vis.imagetester.controllers.FileProvider;
import com.qualara.vis.imagetester.controllers.OpenFileAction;
import com.qualara.vis.imagetester.controllers.RunTestsAction;
import com.qualara.vis.imagetester.controllers.SelectDirectoryAction;
import com.qualara.vis.imagetester.gui.treeview.ImageTestTree;
import com.qualara.vis.imagetester.panels.ButtonPanel;
import com.qualara.vis.imagetester.panels.ProgressPanel;
import com.qualara.vis.imagetester.tests.ImageTestSuite;
import com.qualara.vis.imagetester.tests.ProgressEvent;
import com.qualara.vis.imagetester.tests.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The ImageTesterView handles the display of the UI.  It sets up the main
 * panels of interest, including the {@link ImageTestTree} and
 * the two {@link ImageTestTabbedPane}, and arranges them in a set of
 * nested {@link JSplitPane}.
 * <p/>
 * This class also adds the menu bar, and stores the state of the application
 * in {@link Preferences} (such as dimension, position, etc) so that the
 * state can be restored the next time it is closed and reopened.
 */
public class ImageTesterView extends JFrame implements ProgressListener, FileProvider {

  /**
   * While iconified, updateProgress replaces this title with a percentage.
   */
  private static final String TITLE = "Acceptance Tester";

  /**
   * These keys are stored in the Preferences node for this package, so they are shared by all
   * users of that node.
   */
  private static final String VIEWER_WIDTH = "viewer-width";
  private static final String VIEWER_HEIGHT = "viewer-height";
  private static final String VIEWER_X = "viewer-x";
  private static final String VIEWER_Y = "viewer-y";

  private static final String RIGHT_SPLITTER_LOCATION = "rightSplitterLocation";
  private static final String VERTICAL_SPLITTER_LOCATION = "verticalSplitterLocation";

  /**
   * Tab indexes are saved by position, and the tab set changes with each test, so a restored index
   * may show a different tab.
   */
  private static final String TAB_1 = "tab1";
  private static final String TAB_2 = "tab2";


  private SelectionModel selectionModel;
  private ImageTestSuite testSuite;

  /*
   * +------------------------+
   * |        Menu Bar        |
   * +--------+---------------+
   * | Tree   | Image Tabs    |
   * |        |               |
   * +--------+---------------+
   */
  private JSplitPane verticalSplitter;
  private JPanel leftPanel;
  private JSplitPane rightSplitter;
  private ImageTestTree tree;
  private JTabbedPane images1, images2;

  /**
   * Constructs the {@link ImageTesterView} with the given {@link ImageTestSuite}.
   *
   * @param testSuite The {@link ImageTestSuite} that this view will view.
   */
  public ImageTesterView(ImageTestSuite testSuite, final SelectionModel selectionModel) {
    super(TITLE);
    this.testSuite = testSuite;
    this.selectionModel = selectionModel;
    testSuite.addProgressListener(this);

    tree = new ImageTestTree(testSuite, selectionModel);

    ButtonPanel buttonPanel = new ButtonPanel(selectionModel);

    JScrollPane scrollPane = new JScrollPane(tree);

    leftPanel = new JPanel(new BorderLayout());
    leftPanel.add(new ProgressPanel(testSuite), BorderLayout.NORTH);
    leftPanel.add(scrollPane, BorderLayout.CENTER);
    leftPanel.add(buttonPanel, BorderLayout.SOUTH);

    // Both panes listen to the same model, so they always show the same test and differ only in
    // which tab is selected.
    images1 = new ImageTestTabbedPane(selectionModel);
    images2 = new ImageTestTabbedPane(selectionModel);

    rightSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, images1, images2);

    verticalSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightSplitter);

    getContentPane().add(verticalSplitter, BorderLayout.CENTER);

    // Any resize, move or tab change writes every preference at once, so the saved state follows
    // the last change.
    SavePreferencesListener savePreferencesListener = new SavePreferencesListener();

    verticalSplitter.addComponentListener(savePreferencesListener);
    rightSplitter.addComponentListener(savePreferencesListener);
    leftPanel.addComponentListener(savePreferencesListener);
    images1.addComponentListener(savePreferencesListener);
    images2.addComponentListener(savePreferencesListener);
    images1.addChangeListener(savePreferencesListener);
    images2.addChangeListener(savePreferencesListener);
    scrollPane.addComponentListener(savePreferencesListener);
    addComponentListener(savePreferencesListener);

    addWindowListener(new CloseWindowListener());

    // The menu needs the tree built first, because it adds the tree's change action.
    addMenuBar();
    // Preferences are applied after every listener is registered, so restoring them also triggers
    // savePreferences calls.
    loadPreferences();
    doLayout();
  }

  /**
   * Adds the MenuBar with the test actions to the view.
   */
  private void addMenuBar() {
    JMenu fileMenu = new JMenu("Test");
    fileMenu.add(new SelectDirectoryAction(this, testSuite));
    fileMenu.add(new OpenFileAction(this, testSuite));
    fileMenu.add(new RunTestsAction(testSuite));
    fileMenu.add(new AcceptAllAction(testSuite));
    fileMenu.add(tree.getChangeTreeAction());

    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    setJMenuBar(menuBar);
  }

  /**
   * Saves the current state of the application to {@link Preferences}.
   */
  private void savePreferences() {
    Preferences pref = Preferences.userNodeForPackage(ImageTesterView.class);

    Point point = getLocation();
    Dimension size = getSize();

    pref.putInt(VIEWER_X, point.x);
    pref.putInt(VIEWER_Y, point.y);
    pref.putInt(VIEWER_WIDTH, size.width);
    pref.putInt(VIEWER_HEIGHT, size.height);
    pref.putInt(TAB_1, images1.getSelectedIndex());
    pref.putInt(TAB_2, images2.getSelectedIndex());
    pref.putInt(RIGHT_SPLITTER_LOCATION, rightSplitter.getDividerLocation());
    pref.putInt(VERTICAL_SPLITTER_LOCATION, verticalSplitter.getDividerLocation());
  }

  /**
   * Returns the stored state of the application and restores the windows
   * to the state they were previously.
   */
  private void loadPreferences() {
    Preferences pref = Preferences.userNodeForPackage(ImageTesterView.class);

    int viewerWidth = pref.getInt(VIEWER_WIDTH, 1024);
    int viewerHeight = pref.getInt(VIEWER_HEIGHT, 768);
    int viewerX = pref.getInt(VIEWER_X, 0);
    int viewerY = pref.getInt(VIEWER_Y, 0);
    int rightSplitterLocation = pref.getInt(RIGHT_SPLITTER_LOCATION, 100);
    int verticalSplitterLocation = pref.getInt(VERTICAL_SPLITTER_LOCATION, 100);
    // The defaults open pane one on tab 2 and pane two on tab 1 in the initial tab order.
    int selected1 = pref.getInt(TAB_1, 2);
    int selected2 = pref.getInt(TAB_2, 1);

    setLocation(viewerX, viewerY);
    setSize(viewerWidth, viewerHeight);
    rightSplitter.setDividerLocation(rightSplitterLocation);
    verticalSplitter.setDividerLocation(verticalSplitterLocation);
    // setSelectedIndex throws if the saved index is out of range; this works only because all
    // twelve tabs exist at construction.
    images1.setSelectedIndex(selected1);
    images2.setSelectedIndex(selected2);
  }

  /**
   * Notified by the {@link ImageTestSuite} when the progress changes.
   * While the window is iconified and tests are still incomplete, the
   * window title shows a progress percentage.
   *
   * @param progressEvent An event containing information about the current progress.
   * @see #setTitle(String)
   */
  public void updateProgress(ProgressEvent progressEvent) {
    int valid = testSuite.getValidCount();
    // The valid < count check also guards the division below against a zero test count.
    if (getState() == ICONIFIED && valid < testSuite.getTestCount()) {
      // Multiplying first keeps integer precision: 37 valid of 120 tests gives 3700 / 120 = 30%.
      int percent = (100 * valid) / testSuite.getTestCount();
      setTitle("Accept: " + percent + "% Completed");
    } else {
      setTitle(TITLE);
    }
  }

  /**
   * Asks the user to choose a file if <code>true</code> is passed to the
   * parameter, or a directory if <code>false</code> is passed.
   *
   * @param wantsFile indicates whether or not the user wants a directory or a file.
   * @return The File that is selected, or <code>null</code> if a file was not selected.
   */
  public File askUserForFile(boolean wantsFile) {
    JFileChooser chooser = new JFileChooser();
    if (wantsFile) {
      // The filter matches the "xml" extension even though the label reads Vizml.
      chooser.setFileFilter(new ExtensionFileFilter("Vizml", "xml"));
    } else {
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    int result = chooser.showOpenDialog(this);
    File file = null;
    if (result == JFileChooser.APPROVE_OPTION) {
      file = chooser.getSelectedFile();
    }
    return file;
  }


  private class SavePreferencesListener extends ComponentAdapter implements ChangeListener {
    public void componentResized(ComponentEvent e) {
      savePreferences();
    }

    public void componentMoved(ComponentEvent e) {
      savePreferences();
    }

    public void stateChanged(ChangeEvent changeEvent) {
      savePreferences();
    }
  }

  /**
   * Used when the user closes the view.  Notifies the selection listeners
   * that the selection is about to change before exiting.
   */
  private class CloseWindowListener extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
      // Firing this lets panels save their state before the process exits; listeners of
      // selectionChanged are not notified.
      selectionModel.fireSelectionAboutToChange();
      System.exit(0);
    }
  }
}
