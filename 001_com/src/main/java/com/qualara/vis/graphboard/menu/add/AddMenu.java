/*
 * Builds the workbench's Add menu and keeps its enabled state in step with the model. The
 * constructor sets the menu's state from the edit mode and registers the menu as a model listener.
 * build() adds the title, footnote, axis and legend actions, a graphic-element submenu made from
 * the element actions, and three experimental actions when that preference is on, and then
 * disables every item. Each later model event rechecks the edit mode and whether the current
 * specification contains element specifications, which decides the submenu's state.
 */
package com.qualara.vis.graphboard.menu.add;

import com.qualara.vis.action.element.ChangeElementTypeAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.experimental.AddParameterControllerAction;
import com.qualara.vis.graphboard.experimental.MergeVizFileAction;
import com.qualara.vis.graphboard.experimental.ToggleMagnifyControllerAction;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Add Menu item
 */
public class AddMenu extends WorkbenchMenu implements NviznModelEventListener {
    /**
     * Maps the string form of each element type to its submenu mnemonic; for example, the string
     * form of LINE maps to L. buildGraphicElementMenu looks up each action's name here.
     */
    private static Map<String,Integer> elementType = new HashMap<String,Integer>();

    /**
     * Created in build(). modelChanged dereferences it, so build must have run before the first
     * model event reaches this listener.
     */
    private JMenu graphicElement;

    static {
        elementType.put(String.valueOf(ChangeElementTypeAction.Type.POINT), KeyEvent.VK_P);
        elementType.put(String.valueOf(ChangeElementTypeAction.Type.INTERVAL), KeyEvent.VK_I);
        elementType.put(String.valueOf(ChangeElementTypeAction.Type.LINE), KeyEvent.VK_L);
        elementType.put(String.valueOf(ChangeElementTypeAction.Type.AREA), KeyEvent.VK_A);
        elementType.put(String.valueOf(ChangeElementTypeAction.Type.PATH), KeyEvent.VK_T);
        elementType.put(String.valueOf(ChangeElementTypeAction.Type.SCHEMA), KeyEvent.VK_S);
        elementType.put(String.valueOf(ChangeElementTypeAction.Type.POLYGON), KeyEvent.VK_G);
    }

    public AddMenu(final Graphboard app, WorkbenchTemplateBuilder builder) {
        super("add", KeyEvent.VK_A, app, builder);
        // Starts enabled only when the graphboard allows editing; modelChanged keeps this in step
        // afterwards.
        setEnabled(app.isEditEnabled());
        app.getModel().addListener(this);
    }

    public void modelChanged(NviznModelEvent e) {
        // Only the edit-mode event changes the state of the whole menu, but every event, of any
        // type, re-evaluates the submenu below.
        if (e.getType() == NviznModelEvent.EDIT_MODE_CHANGED) {
             setEnabled(graphboard.isEditEnabled());
        }

        // Disabling first means a missing specification, a null result or an exception all leave
        // the submenu disabled; only a non-null array of element specifications enables it again.
        graphicElement.setEnabled(false);
        try {
            VisualizationSpecification vizSpec = graphboard.getModel().getVisualizationSpecification();
            if (vizSpec != null) {
                ElementSpecification[] elements = (ElementSpecification[])vizSpec.findDescendantsOfType(ElementSpecification.class);
                if (elements != null) {
                    graphicElement.setEnabled(true);
                }
            }
        } catch (Exception e2) {
            // Errors go to the graphboard's handler instead of escaping the listener.
            graphboard.getErrorHandler().handleThrowable(e2);
        }
    }

    protected void build() {
        GraphboardSwingActions actions = graphboard.getSwingActions();
        graphicElement = new JMenu(ActionInternationalization.getLocalizedMessage("graphicElement"));
        graphicElement.setMnemonic(KeyEvent.VK_G);

        // Create 'graphic element' menu and actions menu items
        buildGraphicElementMenu(actions);

        add(actions.ADD_GRAPH_TITLE);
        add(actions.ADD_GRAPH_FOOTNOTE);
        add(actions.ADD_PAGE_TITLE);
        add(actions.ADD_PAGE_FOOTNOTE);
        addSeparator();
        add(actions.ADD_AXES);
        add(actions.ADD_AXIS_LABELS);
        addSeparator();
        add(actions.ADD_LEGENDS);
        addSeparator();
        add(graphicElement);

        // Off unless the experimental preference is true; when it is, a separator and three more
        // actions follow the submenu.
        if (GraphboardPreferences.getBoolean("experimental", false)) {
            addSeparator();
            add(new AddParameterControllerAction(graphboard));
            add(new MergeVizFileAction(graphboard));
            add(new ToggleMagnifyControllerAction(graphboard));
        }

        // set menu item accelerators
        setMenuItemExtras(actions.ADD_GRAPH_TITLE, KeyEvent.VK_T, 0, 0);
        setMenuItemExtras(actions.ADD_GRAPH_FOOTNOTE, KeyEvent.VK_F, 0, 0);
        setMenuItemExtras(actions.ADD_PAGE_TITLE, KeyEvent.VK_V, 0, 0);
        setMenuItemExtras(actions.ADD_PAGE_FOOTNOTE, KeyEvent.VK_I, 0, 0);

        setMenuItemExtras(actions.ADD_AXES, KeyEvent.VK_A, 0, 0);
        setMenuItemExtras(actions.ADD_AXIS_LABELS, KeyEvent.VK_B, 0, 0);
        setMenuItemExtras(actions.ADD_LEGENDS, KeyEvent.VK_L, 0, 0);

        // set menu items to be disabled by default
        for (int k = 0; k < getItemCount(); k++) {
            JMenuItem item = getItem(k);
            if (item != null) {
                item.setEnabled(false);
            }
        }
    }

    private void buildGraphicElementMenu(GraphboardSwingActions actions) {
        for (int i = 0; i < actions.ADD_GRAPHIC_ELEMENT.length; i++) {
            Action action = actions.ADD_GRAPHIC_ELEMENT[i];
            // The Name key is the Action.NAME property; its lower-case form serves as both the
            // localization key and the icon name.
            String typeStr = String.valueOf(action.getValue("Name"));

            JMenuItem item = new JMenuItem(action);
            item.setText(GraphboardInternationalization.getLocalizedMessage(typeStr.toLowerCase()));
            item.setIcon(actions.getGifIcon(typeStr.toLowerCase()));
            // The name must be one of the seven keys of elementType: a missing key gives null, and
            // unboxing that for setMnemonic throws NullPointerException.
            item.setMnemonic(elementType.get(typeStr));
            graphicElement.add(item);
        }
    }
}
