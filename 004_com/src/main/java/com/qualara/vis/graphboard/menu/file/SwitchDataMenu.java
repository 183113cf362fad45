/*
 * Builds the "switch data" submenu. It has the same data-source actions as the new-visualization
 * submenu, minus the one that chooses a template for the current data. Each action is created
 * fresh with the shared graphboard and template builder, added in order, then passed to
 * setMenuItemExtras.
 */
package com.qualara.vis.graphboard.menu.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForPESData;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForSampleData;
import com.qualara.vis.graphboard.actions.file.OpenForDatabaseAction;
import com.qualara.vis.graphboard.actions.file.OpenForTemplateAction;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;

import java.awt.event.KeyEvent;

import javax.swing.Action;

public class SwitchDataMenu extends WorkbenchMenu {
    private Action openDataAndTemplate;
    private Action chooseTemplateForSampleData;
    private OpenForDatabaseAction openDatabase;
    private ChooseTemplateForPESData chooseTemplateForPESData;

    /**
     * The protected constructor limits creation to this package and to subclasses.
     */
    protected SwitchDataMenu(Graphboard graphboard, WorkbenchTemplateBuilder builder) {
        super("switchData", KeyEvent.VK_D, graphboard, builder);
    }

    protected void build() {

        openDataAndTemplate = new OpenForTemplateAction(graphboard, templateBuilder);
        chooseTemplateForSampleData = new ChooseTemplateForSampleData(graphboard, templateBuilder);
        openDatabase = new OpenForDatabaseAction(graphboard, templateBuilder);
        chooseTemplateForPESData = new ChooseTemplateForPESData(graphboard, templateBuilder);

        add(openDataAndTemplate);
        add(chooseTemplateForSampleData);
        add(openDatabase);
        add(chooseTemplateForPESData);

        // Unlike in the new-visualization submenu, the second key here is D rather than N.
        setMenuItemExtras(openDataAndTemplate, KeyEvent.VK_F, KeyEvent.VK_D, 0);
        setMenuItemExtras(chooseTemplateForSampleData, KeyEvent.VK_S, 0, 0);
        setMenuItemExtras(openDatabase, KeyEvent.VK_D, 0, 0);
        setMenuItemExtras(chooseTemplateForPESData, KeyEvent.VK_P, 0, 0);

    }
}
