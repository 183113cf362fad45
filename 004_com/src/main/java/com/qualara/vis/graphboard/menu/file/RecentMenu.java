package com.qualara.vis.graphboard.menu.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.file.FileModelListener;
import com.qualara.vis.graphboard.actions.file.OpenAction;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.util.StringUtilities;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Nested within the {@link FileMenu}, this class provides a sub-menu containing a list of recently opened files.  
 * 
 * This makes use of the {@link RecentMenu#filesOrderedByLastAccess} linked list within which the backing file 
 * references are stored.
 *
 */
public class RecentMenu extends JMenu implements FileModelListener {
  /** Maximum number of recent files to track and to add to this menu. */
  private static final int MAX_RECENT = GraphboardPreferences.getInt("recentMenu-size", 9);
  
  /**
   * Preference key under which the list is saved as comma-separated canonical paths.
   */
  private static final String RECENT_MENU_FILES_BY_ACCESS = "recentMenu";

  private final int MENU_SHORTCUT = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  private final Graphboard graphboard;
  private LinkedList<File> filesOrderedByLastAccess = new LinkedList<File>(); // working set of files in the "right" order
 
  public RecentMenu(Graphboard guiComp) {
    super(GraphboardInternationalization.getLocalizedMessage("recentFiles"));
    this.graphboard = guiComp;
    // Registers for current-file changes so every opened or saved file moves to the top of the
    // list.
    guiComp.getSwingActions().getCurrentFile().addListener(this);
    // Reload from preferences replaces the empty list set at field initialisation.
    filesOrderedByLastAccess = getFiles(RECENT_MENU_FILES_BY_ACCESS); // re-init
    createMenu();
  }
  
  public void currentFileChanged() throws IOException {
    File file = graphboard.getSwingActions().getCurrentFile().getFile();
    
    if (file == null) {
      return;
    }
    // Removing first keeps each file at most once; re-adding at the front makes it most recent.
    filesOrderedByLastAccess.remove(file);      // remove any existing (putting its back at front below)
    filesOrderedByLastAccess.addFirst(file);    // push file to the front of files ordered by last the last access time
    // Only one file is added per call, so dropping a single oldest entry keeps the size at
    // MAX_RECENT.
    if (filesOrderedByLastAccess.size() > MAX_RECENT) {
      filesOrderedByLastAccess.removeLast();
    }

    // Save the files to the preferences
    GraphboardPreferences.setString(RECENT_MENU_FILES_BY_ACCESS, toString(filesOrderedByLastAccess));

    // Re-build this menu...
    removeAll();
    // The menu is rebuilt from scratch each time, so accelerators always follow the current order.
    createMenu();
  }
  
  private void createMenu() {
    // Add the menu items
    int i = 0;
    for (final File file : this.filesOrderedByLastAccess) {
      JMenuItem menuItem = new JMenuItem(file.getName());
      // Accelerators run '1', '2', and so on by position; with the default MAX_RECENT of 9 the
      // last is '9'.
      menuItem.setAccelerator(KeyStroke.getKeyStroke((char) ('1' + i), MENU_SHORTCUT));
      // Files not ending in ".viz" are shown in italics.
      if (!file.getName().endsWith(".viz")) {
        menuItem.setFont(menuItem.getFont().deriveFont(Font.ITALIC));
      }
      // Unreadable files stay listed but disabled.
      menuItem.setEnabled(file.canRead());
      this.add(menuItem);
      menuItem.addActionListener(new ActionListener() {
        @SuppressWarnings("synthetic-access")
        public void actionPerformed(ActionEvent ev) {
          // Stops if the user cancels the save prompt for the current file.
          if (!graphboard.getSwingActions().getCurrentFile().saveConfirm()) {
            return;
          }
          ((OpenAction) (graphboard.getSwingActions().OPEN_FILE)).openFile(file);
        }
      });
      i++;
    }
    // Disables the whole sub-menu when the list is empty.
    this.setEnabled(!this.filesOrderedByLastAccess.isEmpty());
  
  }
  
  private LinkedList<File> getFiles(String prefKey) {
    LinkedList<File> ft = new LinkedList<File>();
    // Deserialize the files from the preferences.
    String[] f = StringUtilities.toArray(GraphboardPreferences.getString(prefKey, ""), ',', true);

    // Reads at most MAX_RECENT entries, skipping empty ones.
    for (int i = 0; i < MAX_RECENT && i < f.length; i++) {
      if ((f[i] == null) || (f[i].length() <= 0))
        continue;
      try {
        File file = new File(f[i]).getCanonicalFile();
        // Entries that fail to canonicalise or are unreadable are dropped silently.
        if (file.canRead()) {
          ft.add(file);
        }
      } catch (IOException e) {
      }
    }
    return ft;
  }
  
  private String toString(List<File> files) {
    String[] strings = new String[files.size()];
    for (int i = 0; i < strings.length; i++) {
      // A path that fails to canonicalise leaves a null slot in the array.
      try {strings[i] = files.get(i).getCanonicalPath();} catch (IOException e) {}
    }
    return StringUtilities.fromArray(strings, ',');
  }
}
