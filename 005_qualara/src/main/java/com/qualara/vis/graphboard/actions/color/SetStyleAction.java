/*
 * Base for actions that edit one style property of the model's current hit item. It listens to the
 * model and, on each change, recomputes its enabled state from the hit, the element selection
 * level and the aesthetics found in the specification. When run, it either writes a style sheet
 * entry directly through applyStyle, which subclasses may override, or, at an aesthetic-group
 * selection level, builds a SetAestheticInCycleAction that changes one cycle slot of the
 * containing element's aesthetic. Entries are built as strings by getEntry and added to the
 * model's style sheet, and model errors go to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorMappingSpecification;
import com.qualara.vis.specification.aesthetic.Cycles;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class SetStyleAction extends StatefulAction implements NviznModelEventListener{

    /**
     * Style property this action edits. It picks the branch in actionPerformed, applyStyle and
     * isEnableWithAestheticGroup, and is passed to the hit class to form entry prefixes and keys.
     */
    protected final String key;
    protected final NviznModel model;
    protected final Graphboard graphboard;
    
	/**
	 * Hit type and sub type names that mayBeTransparent compares against.
	 */
	private static final String MAJOR_TICKS = "majorTicks";
    private static final String LABEL = "label";
    private static final String TICK_LABEL = "tickLabel";


    protected SetStyleAction(Graphboard graphboard, String key, String name){
    	this(graphboard,key,name,null);
    }

    protected SetStyleAction(Graphboard graphboard, String key, String name, Icon icon) {
    	super(name,icon);
    	this.model = graphboard.getModel();
    	this.graphboard = graphboard;
    	this.key = key;
    	// Registering the listener and then calling modelChanged sets the initial enabled state.
    	// This runs inside the superclass constructor, so a subclass's isApplicable must not
    	// depend on fields the subclass sets in its own constructor.
    	graphboard.getModel().addListener(this);
		modelChanged(null);
    }

    public void actionPerformed(ActionEvent e) {
    	
        final HitInfo hitItem = model.getHitItem();
        if(hitItem == null){
			return;
        }

			// Non-element hits and the ALL level take the direct applyStyle path at the end.
			// INDIVIDUAL does nothing, and any other level edits one slot of the element's
			// aesthetic cycle.
			final ElementSelectionLevel selectionLevel = model.getElementSelectionLevel();
			if(hitItem.isElement() && selectionLevel != ElementSelectionLevel.ALL){
				if(selectionLevel == ElementSelectionLevel.INDIVIDUAL){
					return;
				}
				else{
	
					try {
						ItemInfo hitInfo = graphboard.getVisualizationComponent().getHitDetector().getFullInfo(hitItem);
						final int aestheticIndex = selectionLevel.getAestheticIndex();
						// The hit's aesthetics index array holds one-based positions; for example,
						// an entry of 3 at aestheticIndex becomes cycle slot 2.
						final int cycleIndex = ((int[])hitInfo.get(ItemInfo.AESTHETICS_INDEX_KEY))[aestheticIndex] - 1;
	
						SetAestheticInCycleAction action = null;
						if (key.equals("color")) {
							action = new SetAestheticInCycleAction (hitItem.getContainingElement(),
							                                        AestheticType.COLOR,
							                                        ColorNaming.toColor(e.getActionCommand()),
							                                        cycleIndex);
	
							// Also update the matching color mapping in the specification
							ColorAestheticSpecification[] colors = 
								(hitItem.getContainingElement()).findDescendantsOfType( ColorAestheticSpecification.class );
	
							if (colors != null) {
								// Only the first color aesthetic found is updated, and only the
								// first mapping whose source matches the hit's value for the
								// selected aesthetic.
								ColorMappingSpecification[] mappings = colors[0].getAestheticMappings();
								if (mappings != null) {
									for (int i = 0; i < mappings.length; i++) {
										String[] keyVal = (String[]) hitInfo.get (ItemInfo.AESTHETICS_KEY);
										if (mappings[i].getFrom().toString().equals (keyVal[aestheticIndex])) {
											mappings[i].setToAesthetic (ColorNaming.toColor(e.getActionCommand()));
											break;
										}
									}
								}
							}
	
	
						} else if (key.equals("pattern")) {
							// The action command must parse as an integer; otherwise the
							// NumberFormatException reaches the catch below and is reported.
							action = new SetAestheticInCycleAction (hitItem.getContainingElement(),
							                                        AestheticType.TEXTURE_PATTERN,
							                                        new Integer(e.getActionCommand()),
							                                        cycleIndex);
						} else if (key.equals("symbol")){
	
							final String symObj = e.getActionCommand();
							// An empty symbol command leaves action null, so nothing is added.
							if( !"".equals(symObj) ) {
								action = new SetAestheticInCycleAction(hitItem.getContainingElement(),
								                                       AestheticType.SHAPE,
								                                       SymbolType.get(symObj),
								                                       cycleIndex);
							}
	
						} else if (key.equals("stroke-dasharray")){
	
							action = new SetAestheticInCycleAction(hitItem.getContainingElement(),
							                                       AestheticType.DASH,
							                                       Length.makeLengthArray(e.getActionCommand()),
							                                       cycleIndex);
	
						} else if (key.equals("size")) {
	
							action = new SetAestheticInCycleAction(hitItem.getContainingElement(),
							                                       AestheticType.SIZE,
							                                       new Length(e.getActionCommand()),
							                                       cycleIndex);
	
						}
	
						// Keys without a branch above, and actions that give no entry, change
						// nothing.
						if (action != null){
							final String entry = action.getStyleSheetEntry();
							if (entry != null){
								model.addtoStyleSheet(entry);
							}
						}
					} catch (Exception ex) {
						graphboard.getErrorHandler().handleThrowable(ex);;
					}
	
				}
	
			}
			else{
	
	            // The action command is the new value, for example a color name or a length.
	            applyStyle(key, e.getActionCommand(), hitItem);
    	}
    }


    /**
     * Decides from the hit's class whether this property applies at all; modelChanged disables the
     * action when it returns false.
     */
    protected abstract boolean isApplicable(HitClass hitClass, HitInfo hit);


    protected void applyStyle(String key, String value, HitInfo hitInfo) {
		try {
			// A size change is written as width instead when the hit is an element whose hit class
			// has no secondary color, or when the hit is any graph specification.
			if(key.equals("size")
			   && ((hitInfo.isElement() && !hitInfo.getHitClass().hasSecondaryColor() ) || 
			      		hitInfo.getSpecification() instanceof GraphSpecification)){
				key =  "width";
			}
			//check if we should fill in the opacity value
			final String newEntry;
			// A transparent color is paired with opacity 0. Any other color gets opacity 1 only
			// when the item may currently be invisible, so picking a color makes it visible again.
			if (key.equals("color")) {
				if (value.equals("transparent")) {
					newEntry = getEntry(hitInfo, key, value, "opacity", 
							"0");
				} else {
					if (mayBeTransparent(hitInfo)) {
						newEntry = getEntry(hitInfo, key, value, "opacity", 
								"1");
					} else {
						newEntry = getEntry(hitInfo, key, value);
					}
				}
			} else if (key.equals("color2")) {
				// color2 always carries opacity2: 0 for transparent and 1 otherwise.
				newEntry = getEntry(hitInfo, key, value, "opacity2", 
						value.equals("transparent") 
						? "0" : "1");
			} else {
				newEntry = getEntry(hitInfo, key, value);
			}
			Log.info ("Adding: " + newEntry);
			model.addtoStyleSheet(newEntry );
		} catch (NviznModelException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
    }

    /**
     * True when the hit's current color has alpha 0, when the hit type is the label type, or when
     * the hit is a tick label of major ticks. Since && binds tighter than ||, the sub type check
     * applies only to major ticks.
     */
    private boolean mayBeTransparent (HitInfo hitInfo) {
    	final boolean isNone = (hitInfo.getColor().getAlpha() == 0);
    	final String type = hitInfo.getType();
    	final String subType = hitInfo.getSubType();
    	final boolean isMajorTick  = MAJOR_TICKS.equals (type);
		return isNone || 
				(LABEL.equals(type) || isMajorTick && TICK_LABEL.equals(subType));
    }

    /**
     * Builds prefix{K1:value; K2:value2}, where the prefix and each K come from the hit class for
     * the property; the sub type is passed to the prefix unchanged.
     */
    protected String getEntry(HitInfo hitInfo,String key, String value, String key2, String value2) {
        HitClass hitClass = hitInfo.getHitClass();
        final StringBuilder sb = new StringBuilder();
        sb.append(hitClass.getStyleSheetEntryPrefix(hitInfo.getSpecification(),key, hitInfo.getSubType(), true, true));
        sb.append('{');
        sb.append(hitClass.getStyleSheetEntryKey(key));
        sb.append(':');
        sb.append(value);
        sb.append("; ").append (hitClass.getStyleSheetEntryKey(key2));
        sb.append(':');
        sb.append(value2);
        sb.append('}');
        return sb.toString();
    }

	protected String getEntry(HitInfo hitInfo,String key, String value) {
        HitClass hitClass = hitInfo.getHitClass();
		String subtype = hitInfo.getSubType();
		// A hinge sub type is left out, so the prefix is built as if there were no sub type.
		if ("hinge".equals(subtype))
			subtype = null;
        final StringBuilder sb = new StringBuilder();
        sb.append(hitClass.getStyleSheetEntryPrefix(hitInfo.getSpecification(),key, subtype, true, true));
        sb.append('{');
        sb.append(hitClass.getStyleSheetEntryKey(key));
        sb.append(':');
        sb.append(value);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Checks run in order. No hit, or an inapplicable class, disables the action, and any
     * applicable non-element hit enables it. An element's color is disabled when the element is a
     * brushing target. Then INDIVIDUAL disables, ALL enables only when no aesthetic of this
     * property's type exists, and any other level enables only when such an aesthetic has a cycle.
     */
    public void modelChanged(NviznModelEvent event) {
        final HitInfo hitItem = model.getHitItem();
        if(hitItem == null){
        	setEnabled(false);
        	return;
        }
        else if(!isApplicable(hitItem.getHitClass(),hitItem)){
            setEnabled(false);
            return;
        }

        if(!hitItem.isElement()){
        	setEnabled(true);
        	return;
        }
        else{
        	if(key.equals("color") && isTargetOfBrush(hitItem.getSpecification())){
        		setEnabled(false);
        		return;
        	}
        }

        if (model.getElementSelectionLevel() == ElementSelectionLevel.INDIVIDUAL) {
            setEnabled(false);
        }
        else if(model.getElementSelectionLevel() == ElementSelectionLevel.ALL){
        	setEnabled (!isEnableWithAestheticGroup(hitItem, false));
        }
        else {
            setEnabled(isEnableWithAestheticGroup(hitItem, true));
        }
    }

    /**
     * With aestheticGroupNestedLevel false, this reports whether the property's aesthetic type
     * occurs under the specification; with true, whether one of those aesthetics has a cycle set.
     * Keys without a branch give false, so at ALL they stay enabled and at group levels they stay
     * disabled.
     */
    private boolean isEnableWithAestheticGroup(HitInfo hitItem, boolean aestheticGroupNestedLevel){
    	boolean returnIsEnable = false;
    	Specification visSpec = hitItem.getSpecification();

    	//for label specification
    	if (hitItem.getSubType() != null && hitItem.getSubType().startsWith("Label")) {
    		// For a hit sub type starting with Label, the search starts at the first labeling
    		// specification instead, if there is one.
    		Specification [] labelAestheticSpecs = visSpec.findDescendantsOfType(LabelingSpecification.class);
    		if (labelAestheticSpecs.length > 0) {
    			visSpec = labelAestheticSpecs[0];
    		}
    	}

    	if(key.equals("color")) {
        	returnIsEnable = containsAestheticOfType(ColorAestheticSpecification.class, visSpec, aestheticGroupNestedLevel);
        }
        else if(key.equals("pattern")) {
        	returnIsEnable = containsAestheticOfType(PatternAestheticSpecification.class, visSpec, aestheticGroupNestedLevel);
        }
        else if(key.equals("symbol")) {
        	returnIsEnable = containsAestheticOfType(ShapeAestheticSpecification.class, visSpec, aestheticGroupNestedLevel);
        }
        else if(key.equals("stroke-dasharray")) {
        	returnIsEnable = containsAestheticOfType(DashAestheticSpecification.class, visSpec, aestheticGroupNestedLevel);
        }
        else if(key.equals("glyph-angle")) {
        	//rotation is not allowed in set aesthetic so far
        	returnIsEnable = aestheticGroupNestedLevel ? false : visSpec.findDescendantsOfType(RotationAestheticSpecification.class).length > 0;
        }
        else if(key.equals("glyph-aspect")){
				returnIsEnable = false;
        }
    	return returnIsEnable;
    }

    @SuppressWarnings("rawtypes")
	private boolean containsAestheticOfType(Class aestheticClassType, Specification visSpec, boolean aestheticGroupNestedLevel){
    	// The result is cast to Cycles[], so each aesthetic type passed in must be a Cycles type.
    	Cycles[] list = (Cycles[])visSpec.findDescendantsOfType(aestheticClassType);
        if(!aestheticGroupNestedLevel){
        	return list.length > 0;
        }
    	else {
    		//make sure that at least one element in the list has applied aesthetic
    		for(int i = 0; i < list.length; i++)
    		{
    			if (null != list[i].getCycle()) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * @param visSpec
     * @return true if the specification is part of a brushing definition.
     */
    private boolean isTargetOfBrush(Specification visSpec){
    	// The whole tree is searched for brushes from its top, and a match is by identity rather
    	// than equality; a specification with no top is never a target.
    	final AbstractSpecification top = ((AbstractSpecification)visSpec).getTop();
    	if (top == null) return false;
    	final BrushingSpecification[] brushes =
        		top.findDescendantsOfType(BrushingSpecification.class);

        if(brushes == null || brushes.length == 0){
        	return false;
        }

        for(int i = 0; i < brushes.length; i++){
        	if(brushes[i].getTarget() == visSpec){
	        	return true;
        	}
        }
        return false;
    }

    public String toString() {
    	// For example, the opacity action shows as SetStyle-opacity.
    	return "SetStyle-" + key;
    }
}
