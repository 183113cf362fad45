/*
 * Builds the Add menu from shared Graphboard actions plus a graphic-element submenu, whose items
 * get localized text, icons and mnemonics keyed on each action's name. The WorkbenchMenu
 * constructor runs build(), which adds the items, sets mnemonics and then disables every top-level
 * menu item. After that, this constructor sets the menu's enabled state from edit mode and
 * registers the menu as a model listener. On each model event, modelChanged re-checks edit mode
 * when it has changed and decides from the current visualization specification whether the
 * graphic-element submenu is enabled.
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
 * This class represents the 'add' menu item in new workbench.
 */
public class AddMenu extends WorkbenchMenu implements NviznModelEventListener
{

    /**
     * Maps each element type's string form to its mnemonic in the graphic-element submenu. The
     * keys must equal the NAME values of the graphic-element actions, because
     * buildGraphicElementMenu looks mnemonics up by that name.
     */
    private static Map<String, Integer> elementType = new HashMap<String, Integer>();

    static {
        elementType.put( String.valueOf(ChangeElementTypeAction.Type.POINT)   , KeyEvent.VK_P);
        elementType.put( String.valueOf(ChangeElementTypeAction.Type.INTERVAL), KeyEvent.VK_I);
        elementType.put( String.valueOf(ChangeElementTypeAction.Type.LINE), KeyEvent.VK_L);
        elementType.put( String.valueOf(ChangeElementTypeAction.Type.AREA), KeyEvent.VK_A);
        // POINT already holds P, so PATH takes T and POLYGON takes G.
        elementType.put( String.valueOf(ChangeElementTypeAction.Type.PATH), KeyEvent.VK_T);
        elementType.put( String.valueOf(ChangeElementTypeAction.Type.SCHEMA), KeyEvent.VK_S);
        elementType.put( String.valueOf(ChangeElementTypeAction.Type.POLYGON), KeyEvent.VK_G);
    }

    /** Sub-menu for graphic elements */
    private JMenu graphicElement;

    /**
     * Constructs new instance of the Add Menu and setups all necessary things(eg. model listener and internal)
     * @param graphboard Reference to the graphboard
     */
    public AddMenu(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder)
    {
        // build() runs inside this super call, so graphicElement is assigned before this
        // constructor's body runs. Giving that field an initializer would reset it to null after
        // build() returns, because field initializers run after the superclass constructor.
        super("add", KeyEvent.VK_A, graphboard, templateBuilder);
        // build() left each top-level item disabled; this sets the menu as a whole from the
        // current edit mode.
        setEnabled( graphboard.isEditEnabled() );
        graphboard.getModel()
                  .addListener( this );

    }

    /** {@inheritDoc} */
    public void modelChanged(NviznModelEvent e) {
        // The menu's own enabled state is updated only on EDIT_MODE_CHANGED events, while the
        // submenu check below runs on every event.
        if ( e.getType() == NviznModelEvent.EDIT_MODE_CHANGED ) {
            setEnabled( graphboard.isEditEnabled() );
        }

        //check the graphic element for the visualization, and disabled it if there is no any graphic element
        graphicElement.setEnabled( false );
        // The submenu was disabled just above, so a null specification, a null lookup result or an
        // exception leaves it disabled. Exceptions go to the error handler instead of leaving the
        // listener.
        try {
            VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
            if ( visSpec != null ) {
                ElementSpecification[] eSpecs = visSpec.findDescendantsOfType( ElementSpecification.class );
                if ( eSpecs != null ) {
                    graphicElement.setEnabled( true );
                }
            }
        } catch( Exception expn ) {
            graphboard.getErrorHandler().handleThrowable( expn );
        }
    }


    /** {@inheritDoc} */
    protected void build()
    {

        GraphboardSwingActions a = graphboard.getSwingActions(); //Used for convenience
        //Build out the menu for adding actions
        graphicElement = new JMenu(ActionInternationalization.getLocalizedMessage("graphicElement"));
        graphicElement.setMnemonic( KeyEvent.VK_G );

        buildGraphicElementMenu( a );

        add( a.ADD_GRAPH_TITLE );
        add( a.ADD_GRAPH_FOOTNOTE );

        add( a.ADD_PAGE_TITLE );
        add( a.ADD_PAGE_FOOTNOTE );

        addSeparator();

        add( a.ADD_AXES );
        add( a.ADD_AXIS_LABELS);


        addSeparator();

        add(a.ADD_LEGENDS);
        add(a.ADD_JITTER);
        add(a.SET_TRANSPOSE);
        addSeparator();

        add( graphicElement );

        // The experimental preference is read only while the menu is built, so changing it later
        // neither adds nor removes these items.
        if (GraphboardPreferences.getBoolean( "experimental", false) ) {
            addSeparator();
            add( new AddParameterControllerAction(graphboard) );
            add( new MergeVizFileAction(graphboard) );
            add( new ToggleMagnifyControllerAction(graphboard) );
        }

        // These calls must come after the add calls, because setMenuItemExtras only searches items
        // already in the menu. A keyCode of 0 sets the mnemonic without an accelerator.
        setMenuItemExtras( a.ADD_GRAPH_TITLE,      KeyEvent.VK_T, 0, 0 );
        setMenuItemExtras( a.ADD_GRAPH_FOOTNOTE,   KeyEvent.VK_F, 0, 0 );
        setMenuItemExtras( a.ADD_PAGE_TITLE,       KeyEvent.VK_V, 0, 0 );
        setMenuItemExtras( a.ADD_PAGE_FOOTNOTE,    KeyEvent.VK_I, 0, 0 );
        setMenuItemExtras( a.ADD_AXES,             KeyEvent.VK_A, 0, 0 );
        setMenuItemExtras( a.ADD_AXIS_LABELS,      KeyEvent.VK_B, 0, 0 );
        setMenuItemExtras( a.ADD_LEGENDS,          KeyEvent.VK_L, 0, 0 );

        //Disable all menu items initially
        for ( int i = 0; i < getItemCount(); i++ ) {
            // This also disables the graphic-element submenu, which is itself a JMenuItem, but
            // leaves its own items as they are; modelChanged may enable the submenu again.
            JMenuItem item = getItem( i );
            if ( item != null ) item.setEnabled( false ); //Seems like 'null' is used to indicate spacers
        }
    }

    /**
     *
     * Builds out the graphic element sub-menu of the 'Add' menu.
     *
     * @param a The swing actions
     */
    private void buildGraphicElementMenu( GraphboardSwingActions a ) {


        for ( int i = 0; i < a.ADD_GRAPHIC_ELEMENT.length; i++ ) {
            Action action = a.ADD_GRAPHIC_ELEMENT[i];
            // The action's NAME is the key for the text, the icon and the mnemonic. For example, a
            // NAME equal to the string form of Type.POINT is lowercased for the text and icon
            // lookups and maps to VK_P.
            String type = String.valueOf( action.getValue(Action.NAME) );
            JMenuItem menu = new JMenuItem( action );
            menu.setText(GraphboardInternationalization.getLocalizedMessage(type.toLowerCase()));
            menu.setIcon( a.getGifIcon(type.toLowerCase()) );
            // setMnemonic takes an int, so a NAME with no entry in elementType yields null, and
            // unboxing it throws NullPointerException.
            menu.setMnemonic( elementType.get( type ) );
            graphicElement.add( menu );
        }
    }
}
