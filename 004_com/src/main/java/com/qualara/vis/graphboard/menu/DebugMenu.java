/*
 * Builds the Debug menu of the Graphboard's main menu bar. The WorkbenchMenu constructor calls
 * build(), which fills the menu in a fixed order from three sources: shared actions from the
 * Graphboard's swing-action set, newly built debug actions, and inline anonymous actions. Each
 * inline or inner action looks up the Graphboard's visualization component or model only when it
 * is clicked. Those that change the model pass any NviznModelException to the Graphboard's error
 * handler. The zone-label toggle keeps its item text in step with a stored boolean preference.
 */
package com.qualara.vis.graphboard.menu;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.statistic.AddBinStatisticAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.debug.DrillDownAction;
import com.qualara.vis.graphboard.actions.debug.ExportImageMapAction;
import com.qualara.vis.graphboard.actions.debug.GetFacetWithRelabelAction;
import com.qualara.vis.graphboard.actions.debug.GetNeighborAction;
import com.qualara.vis.graphboard.actions.debug.GetTextFromTableCellAction;
import com.qualara.vis.graphboard.actions.debug.SetSortVariableAction;
import com.qualara.vis.graphboard.actions.debug.TitleFootnoteDebugAction;
import com.qualara.vis.graphboard.actions.file.ExportTableAsTextAction;
import com.qualara.vis.graphboard.debug.BrushingDebugView;
import com.qualara.vis.graphboard.debug.ExportVisAction;
import com.qualara.vis.graphboard.menu.tools.ToolbarMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * Provides a Debug menu, available from the main menu bar of the Graphboard, holding a fixed set of debugging and
 * experimental actions.
 */
public class DebugMenu extends WorkbenchMenu
{
    /** Menu item label for when zone labels are enabled */
    private static String showNames = "Show Variable Names";

    /** Menu item label for when zone labels are disabled */
    private static String showLabels = "Show Variable Labels";

    /** Constructs a new debug menu tied to the given Graphboard */
    public DebugMenu( Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder ) {
        // The key "debug" is looked up as the localized menu title, and VK_D becomes its mnemonic.
        // The WorkbenchMenu constructor sets the graphboard field before it calls build(), so
        // build() can use graphboard even though this constructor has no body.
        super( "debug", KeyEvent.VK_D, graphboard, templateBuilder );
    }

    /** {@inheritDoc} */
    @Override
    protected void build()
    {
        // These are action instances shared through the Graphboard's swing-action set, so a menu
        // item built from one follows that action's name and enabled state wherever else it is
        // used.
        GraphboardSwingActions a = graphboard.getSwingActions(); //Used for convenience

        //Build out the debug menu
        add( new ToolbarMenu(graphboard) );
        add( a.WRITE_AS_GFX_JSON );
        add( a.DEBUG_CONVERT_DATA_TO_EMBEDDED );
        add( a.DEBUG_APPLY_AXIS_LABEL );
        // Two entries of the same action class, one for each value of the boolean flag.
        add( new TitleFootnoteDebugAction(graphboard, false) );
        add( new TitleFootnoteDebugAction(graphboard, true) );

        addSeparator();

        // Each navigation entry fetches the visualization component when clicked, not when the
        // menu is built, so it acts on whichever component the Graphboard holds at that moment.
        add( new AbstractAction("Navigation: Fit") {
            @Override public void actionPerformed( ActionEvent e ) {
                graphboard.getVisualizationComponent().getNavigation().setMethod( ComponentNavigation.Method.SIZE_TO_FIT );
            }
        } );

        add( new AbstractAction("Navigation: Scrolling") {
            @Override public void actionPerformed( ActionEvent e ) {
                graphboard.getVisualizationComponent().getNavigation().setMethod( ComponentNavigation.Method.SCROLL );
            }
        } );

        add( new AbstractAction("Navigation: Pan/Zoom") {
            @Override public void actionPerformed( ActionEvent e ) {
                graphboard.getVisualizationComponent().getNavigation().setMethod( ComponentNavigation.Method.PAN_ZOOM );
            }
        } );

        add( new AbstractAction("Navigation: Table Scroll") {
            @Override public void actionPerformed( ActionEvent e ) {
                graphboard.getVisualizationComponent().getNavigation().setMethod( ComponentNavigation.Method.TABLE_SCROLL );
            }
        } );

        add( new AbstractAction("Zoom in") {
            @Override public void actionPerformed( ActionEvent e ) {
                ComponentNavigation nav = graphboard.getVisualizationComponent().getNavigation();
                // Doubles the current magnification, e.g. 1 to 2 to 4; no upper bound is applied
                // here.
                nav.setMagnification( nav.getMagnification() * 2 );
            }
        } );

        add( new AbstractAction("Zoom out") {
            @Override public void actionPerformed( ActionEvent e ) {
                ComponentNavigation nav = graphboard.getVisualizationComponent().getNavigation();
                // Halves the current magnification, e.g. 4 to 2 to 1, with no lower bound applied
                // here; Zoom reset sets it back to 1.
                nav.setMagnification( nav.getMagnification() / 2 );
            }
        } );

        add( new AbstractAction("Zoom reset") {
            @Override public void actionPerformed( ActionEvent e ) {
                graphboard.getVisualizationComponent().getNavigation().setMagnification( 1 );
            }
        } );

        addSeparator();

        add( a.EXPERIMENTAL_EXPORT_TABLE );
        add( a.EXPERIMENTAL_EMBED_RESOURCES );
        add( a.EXPORT_TABLE_AS_HTML );
        add( a.WRITE_HTML );
        add( a.WRITE_PDF );
        add( a.DEBUG_APPLY_STYLESHEET );
        add( a.DEBUG_CHANGE_ELEMENT );
        add( a.CLEAR_BRUSHED );
        add( a.TOGGLE_BRUSHED );
        add( a.TOGGLE_RECTANGLE_GUIDE );
        add( a.TOGGLE_LINE_DRAG );
        add( a.SET_SHADOW_COLOR );
        add( a.SET_SHADOW_OPACITY );

        add( a.DEBUG_ADD_BIN_STATISTIC );
        add( a.DEBUG_SET_VARIABLE_DATETIME_FORMAT );
        add( a.DEBUG_SET_FACET_LABELS );
        // Three sort entries: NATURAL, DATA, and one built with a null sort method.
        add( new SetSortVariableAction(graphboard, SortMethodType.NATURAL) );
        add( new SetSortVariableAction(graphboard, SortMethodType.DATA) );
        add( new SetSortVariableAction(graphboard, null) );
        add( new SetBinningOnScatterplotAction() );
        add( new KillAllInteractionsAction() );
        add( new DrillDownAction(graphboard) );
        add( new ExportImageMapAction(graphboard) );
        add( new GetTextFromTableCellAction(graphboard) );
        add( new GetFacetWithRelabelAction(graphboard) );
        add( new GetNeighborAction(graphboard) );
        add( new AbstractAction("Show Preferences") {
            @Override public void actionPerformed( ActionEvent actionEvent ) {
                GraphboardPreferences.showPreferences();
            }
        } );
        add( new AbstractAction("Reset Preferences") {
            @Override public void actionPerformed( ActionEvent actionEvent ) {
                GraphboardPreferences.resetPreferences();
            }
        } );
        // The BrushingDebugView is created once, while the menu is built, not on each click, and
        // only its show action goes into the menu.
        add( new BrushingDebugView(graphboard).getShowAction() );

        add( new AbstractAction("Kill All Styles") {
            @Override public void actionPerformed( ActionEvent actionEvent ) {
                try {
                    // The working style sheet is cleared before the base style sheet is replaced.
                    // If the first call throws NviznModelException, the second is skipped and the
                    // error goes to the Graphboard's error handler.
                    graphboard.getModel().clearWorkingStyleSheet( true );
                    graphboard.getModel().setBaseStyleSheet( "", true );
                } catch ( NviznModelException e ) {
                    graphboard.getErrorHandler().handleThrowable( e );
                }
            }
        } );

        add( new ExportVisAction(graphboard) );
        add(new ExportTableAsTextAction(graphboard));

        add( new ToggleZoneLabels() );
    }

    /**
     * Applies hex-grid aggregate binning and then a size aesthetic summarized by count, as two
     * separate model.apply calls.
     */
    private class SetBinningOnScatterplotAction extends AbstractAction
    {
        SetBinningOnScatterplotAction() {
            super("Apply Binning");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                NviznModel model = graphboard.getModel();
                // Binning is applied first, so the source-variable lookup below reads the
                // specification as this call left it.
                model.apply( new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX) );

                //Apply size aesthetic
                SourceVariableSpecification source0 = model.getVisualizationSpecification().findDescendantsOfType(SourceVariableSpecification.class)[0];
                // The size aesthetic is tied to the first SourceVariableSpecification found. If
                // that lookup returns an empty array, the [0] index throws
                // ArrayIndexOutOfBoundsException, which this catch does not take because it only
                // handles NviznModelException.
                model.apply( new SetAestheticAction(AestheticType.SIZE, source0.getId(), SummaryType.COUNT, true) );
            } catch ( NviznModelException exception ) {
                graphboard.getErrorHandler().handleThrowable( exception );
            }
        }
    }

    /**
     * Removes every InteractionSpecification found under the visualization specification in one
     * step.
     */
    private class KillAllInteractionsAction extends AbstractAction
    {
        KillAllInteractionsAction() {
            super("Kill all interactivity");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                NviznModel model = graphboard.getModel();
                Specification[] interactions = model.getVisualizationSpecification().findDescendantsOfType(InteractionSpecification.class);

                // One RemoveTargetAction per interaction found; when none are found the array has
                // length 0 and an empty composite is still applied.
                SpecificationAction[] actions = new SpecificationAction[interactions.length];
                for ( int i = 0; i < actions.length; i++ ) {
                    actions[i] = new RemoveTargetAction( interactions[i] );
                }

                // Wrapping the removals in a CompositeAction hands them to the model in a single
                // apply call rather than one call per interaction.
                model.apply( new CompositeAction(actions) );
            } catch ( NviznModelException exception ) {
                graphboard.getErrorHandler().handleThrowable( exception );
            }
        }
    }

    /**
     * The item text names the mode a click switches to: while zone-label-priority is true it reads
     * Show Variable Names, otherwise Show Variable Labels.
     */
    private class ToggleZoneLabels extends AbstractAction
    {
        ToggleZoneLabels() {
            // The starting text comes from the stored preference, which defaults to false, so an
            // unset preference gives Show Variable Labels.
            super(GraphboardPreferences.getBoolean( "zone-label-priority", false ) ? showNames : showLabels);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Trace: with false stored, true is written and the text becomes Show Variable Names,
            // which matches what the constructor picks for true. The next click writes false and
            // restores Show Variable Labels.
            boolean labelsPriority = GraphboardPreferences.getBoolean( "zone-label-priority", false );
            GraphboardPreferences.setBoolean( "zone-label-priority", !labelsPriority );
            // Setting NAME through putValue lets the menu item bound to this action pick up the
            // new text.
            this.putValue(NAME, labelsPriority ? showLabels : showNames);
        }
    }
}
