/*
 * Base for palette buttons that pick a colour. The main button's action command holds the chosen
 * colour string, and the icon is rebuilt with createImage whenever that command changes.
 * doChoiceAction lets the modify action apply a choice, then forwards the current command to the
 * palette action. shouldBeEnabled decides from the hit item's specification and the element
 * selection level whether colour editing applies, and it uses getGroupColor for group selections,
 * which reads the cycle style colour at the hit item's aesthetic position. getFrameStyle resolves
 * the frame style that the hit specification exposes.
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
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class PaletteColorItem extends PaletteButtonItem {
	
	/**
	 * Passes the fixed string "blue" to the base class, where the other constructor passes a
	 * choice window title, together with an explicit height.
	 */
	protected PaletteColorItem(String id, Action action, PaletteItemModifyAction modifiyAction,
								Graphboard graphboard, String tooltip, int height) {
		super(id, action, modifiyAction, graphboard, tooltip, "blue", true, height);
	}
	
	protected PaletteColorItem(String id, Action action, PaletteItemModifyAction modifiyAction,
			Graphboard graphboard, String tooltip, String choiceWindowTitle) {
		super(id, action, modifiyAction, graphboard, tooltip, choiceWindowTitle, true);
	}

	@Override
	public String getActionCommand() {
		return mainButton.getActionCommand();
	}

	/**
	 * The icon is rebuilt only after the new command is stored, so it is generated with the new
	 * command in place.
	 */
	@Override
	public void setActionCommand(String actionCommand) {
		mainButton.setActionCommand(actionCommand);
		mainButton.setIcon(new ImageIcon(createImage()));
	}
	
	/**
	 * The palette action fires only when the modify action reports a change. The event is built
	 * after the modification, so it carries whatever command the modifier left on the button.
	 */
	@Override
	public void doChoiceAction(JComponent button) {
		if(modifier.doModification(this, button)) {
			String actionCommand = getActionCommand();
			action.actionPerformed(new ActionEvent(button, 0, actionCommand));
		}
	}
	
	/**
	 * Returns true for any specification that is not an element, and for element labels. For
	 * elements it branches on the selection level: ALL, INDIVIDUAL (always false), or any other
	 * level, which is treated as a group.
	 */
	protected boolean shouldBeEnabled(HitInfo hitInfo, ColorAffectType colorAffectType) {
		
		Specification spec = hitInfo.getSpecification();
		
		if (spec instanceof ElementSpecification) {
			
			//always allow for labels
			if ("Labeling".equals(hitInfo.getSubType())) return true;

			ElementSelectionLevel selectionLevel = getElementSelectionLevel();
			
			// Colour aesthetics anywhere under the element; the ALL and group branches both test
			// them.
			ColorAestheticSpecification[] colorAess = spec.findDescendantsOfType(ColorAestheticSpecification.class);
		
			if (selectionLevel == ElementSelectionLevel.ALL) {
				
				// For the secondary colour key, editing is blocked as soon as any aesthetic
				// affects the requested colour type (see isColorOfType); if none does, editing is
				// allowed.
				if (key.equals("color-secondary")) {
					for (ColorAestheticSpecification colorAes: colorAess) {						
						if (isColorOfType(colorAffectType, colorAes.getAffect())) {
							return false;
						}
					}
					return true;
				}
				
				
				// For the other keys, a single matching aesthetic is enough to allow editing.
				for (ColorAestheticSpecification colorAes: colorAess) {
					VariableSpecification vSpec = colorAes.getVariable();
					boolean hasCategoricalVar = ((vSpec != null) && vSpec.getCategorical());

					Color highVal = colorAes.getHigh();
					Color lowVal = colorAes.getLow();
					Color missingVal = colorAes.getMissing();

					// Because && binds tighter than ||, the missing test stands on its own: key
					// "missing" with a missing colour set allows editing even for a categorical
					// variable. color-main/high and low need a non-categorical or absent variable
					// and a set high or low colour. Example: key "low", a continuous variable and
					// a low colour set give true.
					if (!hasCategoricalVar
						&& (
								((key.equals("color-main") || key.equals("high")) && highVal != null)
								|| (key.equals("low") && lowVal != null)
							)
						|| (key.equals("missing") && missingVal != null)) {
						return true;
					}
				}

				// No aesthetic matched, so editing is allowed only when the element has no colour
				// aesthetics at all.
				if (colorAess.length == 0) {
					return true;
					
				} else {
					return false;
				}
				
			}
			
			else if (selectionLevel == ElementSelectionLevel.INDIVIDUAL) {
				return false;
			}
			
			else { //selected a group
				
				// A group needs every colour aesthetic bound to a categorical variable; an
				// aesthetic with no variable, or with a continuous one, disables the button.
				for (ColorAestheticSpecification colorAes: colorAess) {
					VariableSpecification vSpec = colorAes.getVariable();
					if ((vSpec != null) && !vSpec.getCategorical() || vSpec == null) return false;
				}
				
				ElementSpecification elemSpec = (ElementSpecification)spec;
				// Null when the hit has no item info, no aesthetic indices, or a non-colour
				// aesthetic at the level's index, or when no cycle has a style at that position.
				Color groupColor = getGroupColor(hitInfo, selectionLevel, elemSpec);

				//color button should be disabled
				if (groupColor == null) return false;

				//have to run through all descendant color aesthetic specs, in case one has a different selection
				//level than the one at the selected location
				colorAess = spec.findDescendantsOfType(ColorAestheticSpecification.class);
				for (ColorAestheticSpecification colorAes: colorAess) {
					if (colorAes.getCycle() == null) return false;
					  //user has defined specific styles for some group; and, when nested, 
					  //user has gone into the model and modified the styles in an unacceptable way
				}
				
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * Maps the hit item to its position within the aesthetic chosen by the level, then reads that
	 * position's colour from the first cycle of each colour aesthetic's style cycle. When several
	 * aesthetics have a style there, the last one wins.
	 */
	protected Color getGroupColor(HitInfo info, ElementSelectionLevel level, ElementSpecification spec) {
		Color color = null;
		try {
			ItemInfo itemInfo = graphboard.getVisualizationComponent().getHitDetector().getFullInfo(info);
			if (itemInfo == null) return color;

			int aestheticIndex = level.getAestheticIndex();
			int[] indicesInAesthetic = (int[]) itemInfo.get(ItemInfo.AESTHETICS_INDEX_KEY);
			if (indicesInAesthetic == null) return color;

			AestheticSpecification[] aesthetics = spec.getAestheticSpecifications();
			AestheticSpecification aestheticSpec = aesthetics[aestheticIndex];

			if (aestheticSpec instanceof ColorAestheticSpecification) {
				// Map hits read the index array in reverse. Example: with 3 aesthetics and
				// aestheticIndex 0, a map hit reads indicesInAesthetic[2] and any other hit reads
				// [0].
				int j = (info.isMap()) ? aesthetics.length - 1 - aestheticIndex : aestheticIndex;
				// Stored positions start at 1, so a stored 0 becomes -1 here, which the next check
				// treats as no position.
				int indexInAesthetic = indicesInAesthetic[j] - 1;

				if (indexInAesthetic > -1) {
					ColorAestheticSpecification[] colorAess = spec.findDescendantsOfType(ColorAestheticSpecification.class);
					// Aesthetics without a cycle are skipped, and a first style list no longer
					// than the index leaves color unchanged.
					for (ColorAestheticSpecification colorAes: colorAess) {
						StyleCycleSpecification cycleSpec = colorAes.getCycle();
						if (cycleSpec == null) continue;
						StyleSpecification[] styles = cycleSpec.getCycles()[0].getStyles();
						if (styles.length > indexInAesthetic) {
							StyleSpecification style = styles[indexInAesthetic];
							color = style.getColor();
						}
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception, such as an index past an array end, is passed to the graphboard error
			// handler; the method then returns the colour found so far.
			graphboard.getErrorHandler().handleThrowable(e);
		}

		return color;
	}

	/**
	 * MAIN matches an aesthetic with no affect set. Otherwise the types must be equal, or the
	 * aesthetic must affect BOTH.
	 */
	private boolean isColorOfType(ColorAffectType colorType, ColorAffectType aesAffectType) {
		if (colorType == ColorAffectType.MAIN && aesAffectType == null) return true;
		if (colorType == aesAffectType || aesAffectType == ColorAffectType.BOTH) return true;
		return false;
	}

	/**
	 * Null when the hit specification has no applicable frame style, including element hits that
	 * are not text or have no labeling descendant. Legend targets use their parent's tick frame
	 * style, and that parent is cast to LegendSpecification.
	 */
	protected FrameStyle getFrameStyle() {
		HitInfo hitInfo = getHitInfo();
		Specification spec = hitInfo.getSpecification();

		FrameStyle frameStyle = null;

		if (spec instanceof LabelSpecification) {
			frameStyle = ((LabelSpecification) spec).getTextFrameStyle();
		}

		else if (spec instanceof MajorTicksSpecification) {
			frameStyle = ((MajorTicksSpecification) spec).getTickFrameStyle();
		}

		else if (spec instanceof LegendTargetSpecification) {
			frameStyle = ((LegendSpecification) spec.getParent()).getTickFrameStyle();
		}
		
		else if (spec instanceof ElementSpecification) {
			if (hitInfo.getHitClass().isText()) {
				LabelingSpecification[] labelingSpecs = 
						(LabelingSpecification[]) spec.findDescendantsOfType(LabelingSpecification.class);
				if (labelingSpecs.length > 0) {
					frameStyle = labelingSpecs[0].getTextFrameStyle();
				}
			}
		}
		
		return frameStyle;
	}
	
	/**
	 * Same order as setActionCommand: store the colour string, then rebuild the icon from it.
	 */
	protected void updateMainButton(String colorString) {		
		mainButton.setActionCommand(colorString);
		mainButton.setIcon(new ImageIcon(createImage()));
	}
	
	/**
	 * Null counts as not transparent; only a colour with alpha 0 is transparent.
	 */
	protected boolean isTransparent(Color color) {
		return (color != null && color.getAlpha() == 0);
	}

}
