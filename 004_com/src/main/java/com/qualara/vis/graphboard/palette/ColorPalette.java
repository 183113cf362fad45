package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.paletteChoice.colorChoice.ColorChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.patternChoice.PatternChoiceWindow;
import com.qualara.vis.util.Log;

import java.awt.event.KeyEvent;

/**
 * The palette used to support operations pertaining to color, pattern and opacity.
 */
public class ColorPalette extends Palette {

    // user documentation
    private static final String HELP_ID = "graphboard_editing_fill";
    /**
     * The same array instance is returned to every caller, so a caller that writes into it changes
     * the orientations seen by all later callers.
     */
    private static final String[] VALID_ORIENTATIONS = {"North", "South"};
    
    /**
     * Constructs a color palette for the specified Graphboard.
     * @param       graphboard the Graphboard for which this palette is being made.
     */
    public ColorPalette(Graphboard graphboard) {
        // The id "color" names the palette, and the behavior flag limits it to edit mode.
        super("color", graphboard, GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
        Log.entering(graphboard);
        setHelpId(HELP_ID);
        Log.exiting();
    }
    
    /**
     * Gets the valid orientations of this palette.
     * @return      a string array containing the valid orientations of this palette.
     */
    public String[] getValidOrientation() {
        return VALID_ORIENTATIONS;
    }
    
    /**
     * Creates the actual palette.
     * @param       graphboard the Graphboard for which the palette is being created
     */
    protected void build(Graphboard graphboard) {
        Log.entering();
        GraphboardSwingActions swingActions = graphboard.getSwingActions();
        Log.finest("Making color choice window");
        ColorChoiceWindow colorChoiceWindow = new ColorChoiceWindow(graphboard);
        Log.finest("Making pattern choice window");
        PatternChoiceWindow patternChoiceWindow = new PatternChoiceWindow(graphboard);
        
        // create color items
        Log.finest("Making main item");
        // The color and secondary items share one ColorChoiceWindow, so both open the same chooser
        // instance.
        PaletteButtonItem mainItem = new PaletteMainColorItem("color-main", swingActions.SET_MAIN_COLOR, colorChoiceWindow, graphboard, getInternationalizedString("mainColorToolTip"));
        Log.finest("Making secondItem");
        PaletteButtonItem secondItem = new PaletteSecondaryColorItem(swingActions.SET_SECONDARY_COLOR, colorChoiceWindow, graphboard, getInternationalizedString("secondaryColorToolTip"));
        
        //create hatch pattern property item
        Log.finest("Making patternItem");
        PaletteButtonItem patternItem = new PalettePatternItem(swingActions.SET_PATTERN, patternChoiceWindow, graphboard, getInternationalizedString("patternToolTip"));
        
        //create opacity item
        Log.finest("Making opacityItem");
        PaletteItem opacityItem = new PaletteOpacityItem(swingActions.SET_OPACITY, graphboard);
        
        // add items
        Log.finest("Adding items");
        // The order of the add calls sets the on-screen order: main color, secondary color,
        // pattern, then opacity.
        add(mainItem.makeWrappedComponent());
        add(secondItem.makeWrappedComponent());
        add(patternItem.makeWrappedComponent());
        // Opacity is a plain PaletteItem, so it is added through makeJointComponent with its own
        // tool tip rather than through makeWrappedComponent.
        add(opacityItem.makeJointComponent(PaletteInternationalization.getLocalizedMessage("opacityToolTip")));
        
        Log.finest("Setting general properties");
        setName(PaletteInternationalization.getLocalizedMessage("colorPalette"));
        setMnemonic(KeyEvent.VK_C);
        setToolTipText(PaletteInternationalization.getLocalizedMessage("colorPaletteToolTip"));
        Log.exiting();
    }
}
