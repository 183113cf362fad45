/*
 * Turns a palette button into a color choice whose action command carries the chosen color,
 * rebuilding the button icon from createImage whenever that command is set. shouldBeEnabled
 * decides, for the current hit and element selection level, whether this color may be edited,
 * checking the element's color aesthetics and, for group selections, the color found by
 * getGroupColor in a style cycle. doChoiceAction sends the current command to the action, but only
 * after the modifier agrees.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class PaletteColorItem  extends PaletteButtonItem{

    protected PaletteColorItem(String key, Action action, PaletteItemModifyAction modifier, Graphboard graphboard, String label, int icon){
        // Starts the button with "blue" as its action command and passes the given icon number on.
        super(key, action, modifier, graphboard,label, "blue", true, icon);
        
    }
    protected PaletteColorItem(String key, Action action, PaletteItemModifyAction modifier, Graphboard graphboard, String label, String actionCommand){
        super(key, action, modifier, graphboard,label, actionCommand, true);
        
    }
    
    public String getActionCommand(){
        return mainButton.getActionCommand();
    }
    
    public void setActionCommand(String actionCommand){
        mainButton.setActionCommand(actionCommand);
        // The icon is rebuilt after the command is stored, so the button picture follows each new
        // command.
        mainButton.setIcon(new ImageIcon(createImage()));
    }
    
    public void doChoiceAction(JComponent caller) {
        // The action runs only when the modifier's doModification returns true; the event uses the
        // caller as its source, id 0 and the current command.
        if (modifier.doModification(this, caller)){
            String command = getActionCommand();
            action.actionPerformed(new ActionEvent(caller, 0, command));
        }
    }
    /**
     * Hits that are not on an element spec, and label hits on an element, are always enabled;
     * otherwise the outcome depends on the element selection level, with INDIVIDUAL always
     * disabled.
     */
    protected boolean shouldBeEnabled(HitInfo hitInfo, ColorAffectType myColorAffectType){
        Specification spec = hitInfo.getSpecification();
        if (spec instanceof ElementSpecification){
            if ("Labeling".equals(hitInfo.getSubType())){
                //labels can always be colored
            } else {
                ElementSelectionLevel level = getElementSelectionLevel();
                ColorAestheticSpecification[] affectors 
                    = spec.findDescendantsOfType(ColorAestheticSpecification.class);
                if (level == ElementSelectionLevel.ALL){
                    //If the hit info is for a secondary color axis, then it can be the type
                    //hollow or not.  If it's hollow, then disable it.
                    if (key.equals("color-secondary")){
                        StyleSpecification style = ((ElementSpecification)spec).getStyle("");
                        if (style != null){
                            SymbolType type = style.getSymbol();
                            if (type != null 
                                    && type.toString().contains("hollow")){
                                return false;
                            }
                        }
                        for (ColorAestheticSpecification a: affectors){
                            if (isColorOfType(myColorAffectType,a.getAffect())){
                                return false;
                            }
                        }
                        return true;
                    }
                    
                    
                    //Enabled if some color aesthetic has the color this item edits.
                    if (spec instanceof SchemaSpecification && "fence".equals(hitInfo.getSubType())){
                        return false;
                    }
                    for (ColorAestheticSpecification a : affectors){
                        VariableSpecification varSpec = a.getVariable();
                        boolean isCategorical = (varSpec != null && varSpec.getCategorical());
                        
                        Color mainColor = a.getHigh(); 
                        Color lowColor = a.getLow();
                        Color missingColor = a.getMissing();
                        
                        //numeric always shows main color
                        if (!isCategorical && 
                                ((key.equals("color-main") || key.equals("high")) && mainColor != null || key.equals("low") && lowColor != null)
                                || key.equals("missing") && missingColor != null){
                            return true;
                        }
                    }
                    //enabled only when there are no color aesthetics
                    return affectors.length == 0;
                }
                else if (level == ElementSelectionLevel.INDIVIDUAL){
                    return false;
                } else{
                    //If the color mode is categorical, we can't enable a categorical
                    //if any color aesthetic in the element is not categorical.
                    for (ColorAestheticSpecification a: affectors){
                        VariableSpecification v = a.getVariable();
                        if ((v != null && !v.getCategorical()) || v == null){
                            //this cannot be changeable
                            return false;
                        }
                    }
                    //if it has a valid color, then its okay to set it
                    Color c = this.getGroupColor(hitInfo, level, (ElementSpecification)spec);
                    if (c == null){
                        //this cannot be changeable
                        return false;
                    }
                    //Must have a cycle
                    affectors = spec.findDescendantsOfType(ColorAestheticSpecification.class);
                    // Every color aesthetic must also have a style cycle, since the group color is
                    // read from one.
                    for (ColorAestheticSpecification a : affectors){
                        if (a.getCycle() == null){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Returns null when the hit has no full info, no aesthetic indices, or the level's aesthetic
     * is not a color aesthetic; any exception is passed to the error handler and null is returned.
     */
    protected Color getGroupColor(HitInfo hitInfo, ElementSelectionLevel level, ElementSpecification espec){
        Color color = null;
        try{
            ItemInfo fullInfo = this.graphboard.getVisualizationComponent().getHitDetector().getFullInfo(hitInfo);
            if (fullInfo == null){
                return color;
            }
            int index = level.getAestheticIndex();
            int[] aestheticsIndicies = (int[]) fullInfo.get(ItemInfo.AESTHETICS_INDEX_KEY);
            if (aestheticsIndicies == null){
                return color;
            }
            AestheticSpecification[] aSpecs = espec.getAestheticSpecifications();
            // The color-aesthetic check uses the level's index before any map reversal.
            if (!(aSpecs[index] instanceof ColorAestheticSpecification)){
                return color;
            }
            if (hitInfo.isMap())
            {
                // Map hits count the index from the end: with three aesthetics, index 0 becomes 2.
                index = aSpecs.length - 1 -index;
            }
            //Keep the index within the aesthetic indices.
            if (index > aestheticsIndicies.length-1){
                // Clamps to the last stored index, so index 2 with two stored indices reads entry
                // 1.
                index = aestheticsIndicies.length-1;
            }
            // Stored indices are one-based; 0 gives -1 and no group color, while a stored 3
            // selects the third style.
            int aIndex = aestheticsIndicies[index]-1;
            //Look for cycle
            if (aIndex > -1){
                ColorAestheticSpecification[] affectors 
                    = espec.findDescendantsOfType(ColorAestheticSpecification.class);
                // Each affector with a cycle overwrites the result, so the last one whose first
                // cycle has enough styles decides the color.
                for (ColorAestheticSpecification a : affectors){
                    StyleCycleSpecification styles = a.getCycle();
                    if (styles != null){
                        StyleSpecification[] ssArray = styles.getCycles()[0].getStyles();
                        if (ssArray.length > aIndex){
                            color = ssArray[aIndex].getColor();
                        }
                    }
                }
            }
        }
        catch (Exception e){
            this.graphboard.getErrorHandler().handleThrowable(e);
        }
        return color;
    }
    
    /**
     * MAIN also matches an unset affect, and any filter matches BOTH; for example a SECONDARY
     * filter matches SECONDARY or BOTH but not MAIN or null.
     */
    private boolean isColorOfType(ColorAffectType filter, ColorAffectType affect){
        if  (filter == ColorAffectType.MAIN && affect == null){
            return true;
        }
        return filter == affect || affect == ColorAffectType.BOTH;
        
        
    }
    /**
     * Finds the frame style of the hit text: label text, major tick labels, the parent legend's
     * ticks for a legend target, or the first labeling spec for a text hit on an element; other
     * hits give null.
     */
    protected FrameStyle getFrameStyle(){
        HitInfo hitInfo = getHitInfo();
        Specification spec = hitInfo.getSpecification();
        if (spec instanceof LabelSpecification){
            return ((LabelSpecification)spec).getTextFrameStyle();
        }
        else if (spec instanceof MajorTicksSpecification){
            return ((MajorTicksSpecification)spec).getTickFrameStyle();
        }
        else if (spec instanceof LegendTargetSpecification){
            // Assumes a legend target's parent is a LegendSpecification; any other parent fails
            // the cast.
            return ((LegendSpecification) spec.getParent()).getTickFrameStyle();
        }
        else if (spec instanceof ElementSpecification ){
            if (hitInfo.getHitClass().isText()){
                LabelingSpecification[] lArray = spec.findDescendantsOfType(LabelingSpecification.class);
                if (lArray.length  > 0){
                    return lArray[0].getTextFrameStyle();
                }
            }
        }
        return null;
    }
    
    
    protected void updateMainButton(String actionCommand){
        // Same update as setActionCommand: command first, then a fresh icon.
        this.mainButton.setActionCommand(actionCommand);
        mainButton.setIcon(new ImageIcon(createImage()));
    }
    
    /**
     * Returns true if the color is transparent.  Note that black will also return true if alpha is 0.
     * 
     */
    protected boolean isTransparent(Color c){
        // A null color counts as not transparent.
        return c != null && c.getAlpha() == 0;
    }
}
