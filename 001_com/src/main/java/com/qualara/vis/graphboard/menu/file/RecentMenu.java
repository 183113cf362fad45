/*
 * Keeps a most-recent-first list of opened files, saves it as one comma-separated preference, and
 * shows it as a menu with numbered shortcuts. The constructor subscribes to the current-file
 * model, loads the saved list and builds the items. Each later change of the current file moves
 * that file to the front, trims the list, saves it and rebuilds the whole menu. Choosing an item
 * first asks whether to save the current work and then opens the chosen file.
 */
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
 * Recently opened file menu
 */
public class RecentMenu extends JMenu implements FileModelListener {

    /**
     * Caps the entries both when loading and after each insertion; the default of 9 keeps the
     * accelerators on the digits 1 to 9.
     */
    private static final int MAX_RECENT = GraphboardPreferences.getInt("recentMenu-size", 9);

    private static final String RECENT_MENU_FILES_BY_ACCESS = "recentMenu";

    private final int MENU_SHORTCUT = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private final Graphboard graphboard;

    /**
     * Newest first, oldest last; the constructor replaces it with the loaded list.
     */
    private LinkedList<File> filesOrderedByLastAccess = new LinkedList<File>();

    public RecentMenu(Graphboard graphboard) {
        super(GraphboardInternationalization.getLocalizedMessage("recentFiles"));
        this.graphboard = graphboard;
        graphboard.getSwingActions().getCurrentFile().addListener(this);

        // initialize recent menu with currently recorded files
        filesOrderedByLastAccess = getFiles(RECENT_MENU_FILES_BY_ACCESS);
        createMenu();
    }

    public void currentFileChanged() throws IOException {
        final File file = graphboard.getSwingActions().getCurrentFile().getFile();
        
        if (file == null)
            return;    // ignore if file model for unnamed file was set

        // insert/update this file to front of files ordered by access (oldest last)
        filesOrderedByLastAccess.remove(file);
        // Removing and then adding at the front moves a file that is already listed without
        // creating a duplicate, so only a new file grows the list and one removeLast is enough.
        // For example, with 9 entries and MAX_RECENT at 9, a new file makes 10 and the oldest is
        // dropped.
        filesOrderedByLastAccess.addFirst(file);
        if (filesOrderedByLastAccess.size() > MAX_RECENT) {
            filesOrderedByLastAccess.removeLast();
        }

        GraphboardPreferences.setString(RECENT_MENU_FILES_BY_ACCESS, toString(filesOrderedByLastAccess));
        // The menu is rebuilt from scratch so that numbering and enabled states follow the new
        // order.
        removeAll();
        createMenu();
    }

    private void createMenu() {
        int ichar = 0;
        for (final File entry : filesOrderedByLastAccess) {
            JMenuItem item = new JMenuItem(entry.getName());
            // The first entry gets shortcut+1, the second shortcut+2, and so on by character code.
            item.setAccelerator(KeyStroke.getKeyStroke((char) ('1' + ichar), MENU_SHORTCUT));
            // File names that do not end in .viz are shown in italics.
            if (!entry.getName().endsWith(".viz")) {
                item.setFont(item.getFont().deriveFont(Font.ITALIC));
            }
            // Readability is checked when the menu is built, so an entry whose file has become
            // unreadable stays listed but disabled.
            item.setEnabled(entry.canRead());
            add(item);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // If the save prompt is declined or cancelled, the chosen file is not opened;
                    // each item captures its own entry.
                    if (!graphboard.getSwingActions().getCurrentFile().saveConfirm())
                        return;
                    ((OpenAction)graphboard.getSwingActions().OPEN_FILE).openFile(entry);
                }
            });
            ichar++;
        }
        // An empty list leaves the Recent menu itself disabled.
        setEnabled(!filesOrderedByLastAccess.isEmpty());
    }

    private LinkedList<File> getFiles(String key) {
        LinkedList<File> files = new LinkedList<File>();

        String filenames = GraphboardPreferences.getString(key, "");
        // Comma-separated; a comma inside a path is escaped by fromArray, so it stays in its entry.
        String[] cols = StringUtilities.toArray(filenames, ',', true);

        // Reads at most MAX_RECENT entries, so a stored list longer than a lowered size is cut
        // down to its newest entries; empty entries are skipped.
        for (int i = 0; i < (MAX_RECENT) && i < (cols.length); i++) {
            if (cols[i] != null && cols[i].length() > 0) {
                try {
                    // Stored paths become canonical files; paths that cannot be resolved and files
                    // that cannot be read are dropped at load time.
                    File file = new File(cols[i]).getCanonicalFile();
                    // add only if readable
                    if (file.canRead())
                        files.add(file);
                } catch (IOException ignore) {
                    // skip paths that cannot be resolved
                }
            }
        }
        return files;
    }

    private String toString(List files) {
        String[] filenames = new String[files.size()];
        for (int i = 0; i < filenames.length; i++) {
            try {
                // A file whose canonical path cannot be resolved leaves its slot null in the array
                // given to fromArray.
                filenames[i] = ((File) files.get(i)).getCanonicalPath();
            } catch (IOException e) {
                // ignore
            }
        }
        return StringUtilities.fromArray(filenames, ',');
    }
}
