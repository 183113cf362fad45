/*
 * Builds the File menu. It holds a nested new-visualization submenu, open, save and export
 * actions, print actions, and a recent-files submenu. The add override skips any action whose
 * class the shared action set reports as suppressed, and returns null in that case. build uses
 * those nulls to decide whether the print group needs a trailing separator. After the items are
 * added, build sets the extract-template icon and calls setMenuItemExtras for each action.
 */
package com.qualara.vis.graphboard.menu.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;

import java.awt.Image;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/***
 * The "File" menu.
 */
public class FileMenu extends WorkbenchMenu {

    public FileMenu(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        super("file", KeyEvent.VK_F, graphboard, templateBuilder);
    }

    /**
     * Suppression is checked by the action's class, so every action of a suppressed class is left
     * out.
     */
    public JMenuItem add(Action action) {
        if (!graphboard.getSwingActions().isActionSuppressed(action.getClass())) {
            return super.add(action);
        }
        return null;
    }

    protected void build() {
        GraphboardSwingActions actions = graphboard.getSwingActions();
        add(new NewVisualizationMenu(graphboard, templateBuilder));
        add(actions.OPEN_FILE);
        add(actions.RETRIEVE_VISUALIZATION);
        addSeparator();
        add(actions.SAVE_FILE);
        add(actions.SAVE_VISUALIZATION_AS);
        add(actions.STORE_VISUALIZATION);
        addSeparator();
        add(actions.EXTRACT_TEMPLATE);
        add(actions.MAKE_STYLESHEET);
        add(actions.EXPORT_IMAGE);
        add(actions.TEMPLATE_AND_STYLESHEET_MANAGER);
        addSeparator();
        // These results are kept only so the separator test below can see whether any print item
        // was actually added.
        JMenuItem print = add(actions.PRINT);
        JMenuItem printSetup = add(actions.SET_PRINT_SETUP);
        JMenuItem printPreview = null;
        // Print preview is offered only when the "experimental" preference is true; it defaults to
        // false.
        if (GraphboardPreferences.getBoolean("experimental", false)) {
            printPreview = add(actions.PRINT_PREVIEW);
        }
        // If every print item was suppressed or skipped, no separator is added, which avoids two
        // separators in a row.
        if (print != null || printSetup != null || printPreview != null) {
            addSeparator();
        }
        add(new RecentMenu(graphboard));
        add(actions.EXIT);

        // extract-template icon, large or small depending on the preference
        boolean big = GraphboardPreferences.getBoolean("palette-icons-big", false);
        // The "palette-icons-big" preference chooses between the 32-pixel and the 16-pixel image.
        Image icon = GraphboardTool.makeImage(big ? "extract-template32.png" : "extract-template.png", big ? 32 : 16);
        // The icon is set on the action after its item exists; Swing items built from an Action
        // follow its property changes, so the item picks up the icon. A null image clears the
        // icon.
        actions.EXTRACT_TEMPLATE.putValue(Action.SMALL_ICON, icon == null ? null : new ImageIcon(icon));

        setMenuItemExtras(actions.OPEN_FILE, KeyEvent.VK_O, KeyEvent.VK_O, 0);
        setMenuItemExtras(actions.RETRIEVE_VISUALIZATION, KeyEvent.VK_I, 0, 0);
        setMenuItemExtras(actions.SAVE_FILE, KeyEvent.VK_S, KeyEvent.VK_S, 0);
        setMenuItemExtras(actions.SAVE_VISUALIZATION_AS, KeyEvent.VK_A, 0, 0);
        setMenuItemExtras(actions.STORE_VISUALIZATION, KeyEvent.VK_E, 0, 0);
        setMenuItemExtras(actions.EXTRACT_TEMPLATE, KeyEvent.VK_X, 0, 0);
        setMenuItemExtras(actions.MAKE_STYLESHEET, KeyEvent.VK_Y, 0, 0);
        setMenuItemExtras(actions.EXPORT_IMAGE, KeyEvent.VK_P, 0, 0);
        setMenuItemExtras(actions.TEMPLATE_AND_STYLESHEET_MANAGER, KeyEvent.VK_M, 0, 0);
        setMenuItemExtras(actions.PRINT, KeyEvent.VK_P, KeyEvent.VK_P, 0);
        setMenuItemExtras(actions.SET_PRINT_SETUP, KeyEvent.VK_S, 0, 0);
        setMenuItemExtras(actions.EXIT, KeyEvent.VK_X, KeyEvent.VK_Q, 0);
    }

}
