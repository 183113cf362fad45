/*
 * Builds the "new visualization" submenu from five newly created file actions. Each action gets
 * the same graphboard and template builder: one chooses a template for the current data, and the
 * others start from a data file plus template, sample data, a database, or PES data. The actions
 * are stored in fields so build can first add them and then pass the same instances to
 * setMenuItemExtras.
 */
package com.qualara.vis.graphboard.menu.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForCurrentData;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForPESData;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForSampleData;
import com.qualara.vis.graphboard.actions.file.OpenForDatabaseAction;
import com.qualara.vis.graphboard.actions.file.OpenForTemplateAction;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;

import java.awt.event.KeyEvent;

import javax.swing.Action;

public class NewVisualizationMenu extends WorkbenchMenu {
    private Action chooseTemplateForCurrentData;
    private Action openDataAndTemplate;
    private Action chooseTemplateForSampleData;
    private OpenForDatabaseAction openDatabase;
    private ChooseTemplateForPESData chooseTemplateForPesData;

    public NewVisualizationMenu(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        // The resource key passed here is "newVisualizaion", spelled exactly as written.
        super("newVisualizaion", KeyEvent.VK_N, graphboard, templateBuilder);
    }

    protected void build() {
        // New action instances are created on each build, so these actions are separate from the
        // ones SwitchDataMenu creates.
        chooseTemplateForCurrentData = new ChooseTemplateForCurrentData(graphboard, templateBuilder);
        openDataAndTemplate = new OpenForTemplateAction(graphboard, templateBuilder);
        chooseTemplateForSampleData = new ChooseTemplateForSampleData(graphboard, templateBuilder);
        openDatabase = new OpenForDatabaseAction(graphboard, templateBuilder);
        chooseTemplateForPesData = new ChooseTemplateForPESData(graphboard, templateBuilder);

        add(chooseTemplateForCurrentData);
        add(openDataAndTemplate);
        add(chooseTemplateForSampleData);
        add(openDatabase);
        add(chooseTemplateForPesData);

        setMenuItemExtras(chooseTemplateForCurrentData, KeyEvent.VK_T, KeyEvent.VK_T, 0);
        // The data-plus-template action uses F as its first key and N as its second.
        setMenuItemExtras(openDataAndTemplate, KeyEvent.VK_F, KeyEvent.VK_N, 0);
        setMenuItemExtras(chooseTemplateForSampleData, KeyEvent.VK_S, 0, 0);
        setMenuItemExtras(openDatabase, KeyEvent.VK_D, 0, 0);
        setMenuItemExtras(chooseTemplateForPesData, KeyEvent.VK_P, 0, 0);

    }
}
