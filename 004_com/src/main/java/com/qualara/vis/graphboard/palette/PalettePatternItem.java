/*
 * A palette button that shows and sets the fill pattern index of the current selection.
 * modelChanged decides whether the button is enabled and stores the style's pattern index, or 0
 * when it is unset, as the main button's action command. drawButtonContent turns the command back
 * into an index and draws that pattern's image from the choice window's model. The modifier given
 * to the superclass is the PatternChoiceWindow, and it is cast back whenever an icon or image is
 * needed.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.patternChoice.PatternChoiceModel;
import com.qualara.vis.graphboard.paletteChoice.patternChoice.PatternChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Log;

import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * A palette entry for choosing a fill pattern.
 */
public class PalettePatternItem extends PaletteColorItem {

    public PalettePatternItem(Action newAction, PatternChoiceWindow patternChoiceWindow, Graphboard graphboard, String toolTip) {
        super("pattern", newAction, patternChoiceWindow, graphboard, toolTip, "0");
    }
    
    @Override
    public void setActionCommand(String command) {
        Log.entering(command);
    	// Nothing happens without a modifier. A non-numeric command shows the icon of pattern 0
    	// and leaves the action command unchanged.
    	if(modifier != null) {
            try{
                mainButton.setIcon(((PatternChoiceWindow) modifier).getIcon(Integer.parseInt(command)));    
                mainButton.setActionCommand(command);
            }catch(NumberFormatException e){
        		mainButton.setIcon(((PatternChoiceWindow) modifier).getIcon(0));    
            }
        }
        Log.exiting();
    }
    
    /**
     * Updates the button from the style of the current selection.
     */
    @Override
    public void modelChanged(NviznModelEvent e) {

        Log.entering(e);
        final HitInfo hitInfo = getHitInfo();

        if (shouldBeEnabled(hitInfo)) {
            mainButton.setEnabled(true);
            StyleSpecification targetedStyle = getTargetedStyle(hitInfo);
            
            // A missing style, or an unset index, falls back to pattern 0.
            if (targetedStyle == null || targetedStyle.getPatternIndex() == null) {
                // Use default for now.
            	updateMainPatternButton(0);
            } else {
            	updateMainPatternButton(targetedStyle.getPatternIndex());
            }
        } else {
            mainButton.setEnabled(false);
        }
        Log.exiting();
    }

	/*
	 * 按钮是否有效
	 */
    private boolean shouldBeEnabled(HitInfo hitInfo) {
        Log.entering(hitInfo);
        // Disabled when there is no hit, when the hit class has no secondary color, or when it is
        // text.
        if (hitInfo == null || !hitInfo.getHitClass().hasSecondaryColor() || hitInfo.getHitClass().isText()) {
            Log.exiting(false);
            return false;
        }

        Specification specification = hitInfo.getSpecification();
        if (specification instanceof ElementSpecification) {
            // The labeling part of an element takes no pattern.
            if ("Labeling".equals(hitInfo.getSubType())) {
                Log.exiting(false);
                return false;
            }
            
            final ElementSelectionLevel level = getElementSelectionLevel();
            // At level ALL the button is enabled only when no pattern aesthetic is present among
            // the descendants. INDIVIDUAL is always disabled. Any other level is enabled only when
            // such an aesthetic exists.
            if (level == ElementSelectionLevel.ALL) {

                // If any descendants have pattern aesthetics, disable.
                // Otherwise enable.
                PatternAestheticSpecification[] pas = 
                    specification.findDescendantsOfType(PatternAestheticSpecification.class);
                if (pas.length > 0) {
                    Log.exiting(false);
                    return false;
                }
                Log.exiting(true);
                return true;
            } else if (level == ElementSelectionLevel.INDIVIDUAL) {
                Log.exiting(false);
                return false;
            } else {
                // If any descendants have pattern aesthetics, turn on.
                PatternAestheticSpecification[] pas = 
                    specification.findDescendantsOfType(PatternAestheticSpecification.class);
                if (pas.length > 0) {
                    Log.exiting(true);
                    return true;
                } else {
                    // This path returns without logging an exit, unlike the others.
                    return false;
                }
            }
        }
        
        // Hits whose specification is not an element are enabled.
        Log.exiting(true);
        return true;
    }

    private void updateMainPatternButton(Integer patternIndex) {
        Log.entering(patternIndex);
        mainButton.setActionCommand(patternIndex.toString());
        mainButton.setIcon(new ImageIcon(createImage()));
        Log.exiting();
    }
    
    @Override
	protected void drawButtonContent(Graphics2D g2d, int width) {
	    Log.entering(g2d, width);

	    String index = getActionCommand();
	    PatternChoiceModel pcm = ((PatternChoiceWindow) modifier).getModel();
    	// A preference picks between 32- and 16-pixel images.
    	boolean big = GraphboardPreferences.getBoolean("palette-icons-big", false);
    	int sz = big ? 32 : 16;
	    Image image;
	    // A null or empty command draws pattern 0. Any other text must parse as an integer, or
	    // parseInt throws.
	    if (index == null || index.equals("")){
		    image = pcm.getImage(0, sz);
	    }else{
		    image = pcm.getImage(Integer.parseInt(index), sz);
	    }
	    g2d.drawImage(image, 0, 0, null);
	    Log.exiting();
    }
    
}
