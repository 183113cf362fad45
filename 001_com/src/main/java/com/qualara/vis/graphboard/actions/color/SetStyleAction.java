/*
 * Base for menu actions that change one style property of the item currently hit in the model.
 * Each instance listens to the model and recomputes its enabled state in modelChanged, and
 * subclasses decide applicability through isApplicable. When invoked, the action command carries
 * the chosen value. If an element is selected at an aesthetic-group level, a
 * SetAestheticInCycleAction is built for that group's cycle and its style sheet entry is added.
 * Otherwise applyStyle builds a style sheet rule through the getEntry overloads and adds it. The
 * key field chooses the branch and the property throughout.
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

public abstract class SetStyleAction extends StatefulAction implements NviznModelEventListener {

	/**
	 * Recognised values are "color", "color2", "pattern", "symbol", "stroke-dasharray", "size",
	 * "glyph-angle" and "glyph-aspect"; other keys go through the plain getEntry path.
	 */
	protected final String key;
	protected final NviznModel model;
	protected final Graphboard graphboard;

	private static final String MAJOR_TICKS = "majorTicks";
	private static final String LABEL = "label";
	private static final String TICK_LABEL = "tickLabel";

	protected SetStyleAction(final Graphboard graphboard, final String key, final String name) {
		this(graphboard, key, name, null);
	}

	protected SetStyleAction(final Graphboard graphboard, final String key, final String name, final Icon icon) {
		super(name, icon);
		this.model = graphboard.getModel();
		this.graphboard = graphboard;
		this.key = key;
		graphboard.getModel().addListener(this);
		// Sets the enabled state from the start; null works because modelChanged never reads its
		// argument. This calls isApplicable from the constructor, so subclass implementations must
		// not rely on their own fields, which are not yet assigned.
		modelChanged(null);
	}

	public void actionPerformed(final ActionEvent e) {
		final HitInfo hitItem = model.getHitItem();
		if (hitItem == null) {
			return;
		}

		final ElementSelectionLevel elementSelectionLevel = model.getElementSelectionLevel();
		// An element at INDIVIDUAL level does nothing, and modelChanged keeps the action disabled
		// there; an element at a group level takes the cycle path; an element at ALL level, or any
		// non-element, goes to applyStyle.
		if (hitItem.isElement() && elementSelectionLevel != ElementSelectionLevel.ALL) {
			if (elementSelectionLevel == ElementSelectionLevel.INDIVIDUAL) {
				return;	// disabled anyway...
			}
			try {
				// set aesthetic
				final ItemInfo live = graphboard.getVisualizationComponent().getHitDetector().getFullInfo(hitItem);
				final int group = elementSelectionLevel.getAestheticIndex();
				final String[] groupNames = hitItem.getAestheticGroups();
				// AESTHETICS_INDEX_KEY holds one 1-based cycle index per aesthetic group, read in
				// reverse for maps; with three groups, map group 0 reads slot 2, and a stored 3
				// gives cycle 2.
				final int cycle = ((int[])(live.get(ItemInfo.AESTHETICS_INDEX_KEY)))[hitItem.isMap() ? groupNames.length - 1 - group : group] - 1;
				SetAestheticInCycleAction aestheticAction = null;
				if (key.equals("color")) {

					aestheticAction = new SetAestheticInCycleAction(hitItem.getContainingElement(), AestheticType.COLOR, 
							ColorNaming.toColor(e.getActionCommand()), cycle);

					// also update the colour mapping whose source value matches the hit item
					ColorAestheticSpecification[] caas = hitItem.getContainingElement().findDescendantsOfType(ColorAestheticSpecification.class);
					// Only the first colour aesthetic's mappings are searched, and only the first
					// mapping whose source matches gets the new colour.
					if (caas != null) {
						ColorMappingSpecification[] cms = caas[0].getAestheticMappings();
						if (cms != null) {
							for (ColorMappingSpecification cms_one : cms) {
								String[] tmp_st = (String[])live.get(ItemInfo.AESTHETICS_KEY);
								// Only the first mapping whose source matches the hit item's value
								// for the selected aesthetic gets the new colour.
								if (cms_one.getFrom().toString().equals(tmp_st[hitItem.isMap() ? groupNames.length - 1 - group : group])) {
									cms_one.setToAesthetic(ColorNaming.toColor(e.getActionCommand()));
									break;
								}
							}
						}
					}

				} else if (key.equals("pattern")) {
					// A non-numeric command throws NumberFormatException here, which the catch
					// below hands to the error handler.
					aestheticAction = new SetAestheticInCycleAction(hitItem.getContainingElement(), AestheticType.TEXTURE_PATTERN, 
							new Integer(e.getActionCommand()), cycle);

				} else if (key.equals("symbol")) {
					final String action = e.getActionCommand();
					// An empty symbol command builds no action, so nothing is added.
					if (!"".equals(action)) {
						aestheticAction = new SetAestheticInCycleAction(hitItem.getContainingElement(), AestheticType.SHAPE, 
								SymbolType.get(action), cycle);
					}

				} else if (key.equals("stroke-dasharray")) {
					aestheticAction = new SetAestheticInCycleAction(hitItem.getContainingElement(), AestheticType.DASH, 
							Length.makeLengthArray(e.getActionCommand()), cycle);

				} else if (key.equals("size")) {
					aestheticAction = new SetAestheticInCycleAction(hitItem.getContainingElement(), AestheticType.SIZE, 
							new Length(e.getActionCommand()), cycle);
				}
				// Keys without a cycle branch, such as "glyph-angle", leave aestheticAction null
				// and add nothing.
				if (aestheticAction != null) {
					String styleEntry = aestheticAction.getStyleSheetEntry();
					if (styleEntry != null) { 
						model.addtoStyleSheet(styleEntry);
					}
				}
			} catch (Exception e1) {
				// Any failure on this path, such as a cast, an index or parsing, is reported
				// instead of being thrown to Swing.
				graphboard.getErrorHandler().handleThrowable(e1);
			}
		} else {
			applyStyle(key, e.getActionCommand(), hitItem);
		}
	}

	protected void applyStyle(String key, final String value, final HitInfo hitItem) {
		try {
			String entry;
			// key is reassigned only locally; for example "size" on a graph specification is
			// written to the style sheet as "width".
			if (key.equals("size")) {
				// elements without a secondary colour use "width" as the size key
				if (hitItem.isElement() && !hitItem.getHitClass().hasSecondaryColor()) {
					key = "width";
				} 
				// graph specifications use "width" as the size style sheet entry key
				if (hitItem.getSpecification() instanceof GraphSpecification ) {
					key = "width";
				}
			}
			if (key.equals("color")) {
				// support transparency ("transparent" sets the opacity to 0)

					if (value.equals("transparent")) {
						// "transparent" is paired with opacity 0, giving a rule of the form
						// prefix{colorKey:transparent; opacityKey:0}.
						entry = getEntry(hitItem, key, value, "opacity", "0", false);					
					} else if (mayBeTransparent(hitItem)) {
						// Items that may already be see-through get opacity 1 with a solid colour,
						// so an earlier opacity of 0 is overwritten.
						entry = getEntry(hitItem, key, value, "opacity", "1", false);
					} else {
						String setColorLevel = null;
						// Only SetMainColorAction supplies a range level; every other colour
						// action passes null.
						if (this instanceof SetMainColorAction) {
							setColorLevel = ((SetMainColorAction)this).getRangeLevel();
						}
						entry = getEntry(hitItem, key, value, setColorLevel);
					}
			} else if (key.equals("color2")) {
				// "color2" always gets a matching "opacity2": 0 for "transparent", otherwise 1.
				entry = getEntry(hitItem, key, value, "opacity2", value.equals("transparent") ? "0" : "1", false);					
			} else  {
				entry = getEntry(hitItem, key, value, null);
			}
			Log.info("Adding: " + entry);
			model.addtoStyleSheet(entry, true);
		} catch (NviznModelException ex) {
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

	/**
	 * True when the hit colour's alpha is 0, when the item is a label, or when it is the
	 * tick-label subtype of major ticks.
	 */
	private boolean mayBeTransparent(HitInfo hitItem) {
		final int alpha = hitItem.getColor().getAlpha();
		final String type = hitItem.getType();
		return alpha == 0  ||
			LABEL.equals(type) ||
			(MAJOR_TICKS.equals(type) && TICK_LABEL.equals(hitItem.getSubType()));
	}

	protected String getEntry(final HitInfo hitItem, final String key1, final String value1, final String key2, final String value2) {
		return getEntry(hitItem, key1, value1, key2, value2, false);
	}

	protected String getEntry(final HitInfo hitItem, final String key1, final String value1, final String key2, final String value2, boolean all) {
		final HitClass hitClass = hitItem.getHitClass();
		final Specification specification = hitItem.getSpecification();
		// all is passed only to the prefix; both property keys are mapped through the hit class
		// before "key:value" pairs are joined with "; ".
		final String prefix = hitClass.getStyleSheetEntryPrefix(specification, key1, hitItem.getSubType(), true, true, all);
		return prefix + "{" + hitClass.getStyleSheetEntryKey(specification, key1) + ":" + value1 + "; " +
			hitClass.getStyleSheetEntryKey(specification, key2) + ":" + value2 + "}";
	}

	protected String getEntry(final HitInfo hitItem, final String key, final String value) {
		return getEntry(hitItem, key, value, null);
	}

	protected String getEntry(final HitInfo hitItem, final String key, final String value, final String setColorLevel) {
		final HitClass hitClass = hitItem.getHitClass();
		final String subtype = hitItem.getSubType();
		final Specification specification = hitItem.getSpecification();
		// The last prefix argument is true only when the specification has a colour aesthetic and
		// a range level was given.
		final String all = hitClass.getStyleSheetEntryPrefix(specification, key, subtype, true, true, 
				(specification.findDescendantsOfType(ColorAestheticSpecification.class).length > 0 && setColorLevel != null));
		final String s = hitClass.getStyleSheetEntryKey(specification, key, setColorLevel);
		return all + "{" + s + ":" + value + "}";
	}

	/**
	 * react on Model
	 */
	public void modelChanged(final NviznModelEvent event) {
		// Checks run in order, and the first match decides: no hit item, or one that is not
		// applicable, disables; a non-element enables; "color" on a brush target disables; then
		// the selection level decides.
		final HitInfo hitInfo = model.getHitItem();
		if (hitInfo == null) {
			setEnabled(false);
			return;
		}
		if (!isApplicable(hitInfo.getHitClass(), hitInfo)) {
			setEnabled(false);
			return;
		}
		if (!hitInfo.isElement()) {
			setEnabled(true);
			return;
		}
		// disabled for elements that are brush targets
		if (key.equals("color") && isTargetOfBrush(hitInfo.getSpecification())) {
			setEnabled(false);
			return;
		}
		if (model.getElementSelectionLevel() == ElementSelectionLevel.INDIVIDUAL) {
			setEnabled(false);	// not intended to be changed
		} else if (model.getElementSelectionLevel() == ElementSelectionLevel.ALL) {
			// At ALL level the action is enabled only when the specification has no aesthetic of
			// this kind.
			setEnabled(!isEnableWithAestheticGroup(hitInfo, false));
		} else {
			// At a group level it is enabled only when an aesthetic of this kind has a non-null
			// cycle.
			setEnabled(isEnableWithAestheticGroup(hitInfo, true));
		}
	}

	private boolean isEnableWithAestheticGroup(final HitInfo hitInfo, boolean isCycle) {

		boolean result = false;
		Specification spec = hitInfo.getSpecification();
		// For label subtypes, the check looks at the first LabelingSpecification descendant
		// instead of the element itself.
		if (hitInfo.getSubType() != null && hitInfo.getSubType().startsWith("Label")) {
			Specification[] labels = spec.findDescendantsOfType(LabelingSpecification.class);
			if (labels.length > 0) spec = labels[0];
		}

		if (key.equals("color")) {
			result = containsAestheticOfType(ColorAestheticSpecification.class, spec, isCycle);
		} else if (key.equals("pattern")) {
			result = containsAestheticOfType(PatternAestheticSpecification.class, spec, isCycle);
		} else if (key.equals("symbol")){
			result = containsAestheticOfType(ShapeAestheticSpecification.class, spec, isCycle);
		} else if (key.equals("stroke-dasharray")){
			result = containsAestheticOfType(DashAestheticSpecification.class, spec, isCycle);
		} else if (key.equals("glyph-angle")){
			// With no rotation aesthetic, "glyph-angle" is enabled at ALL level and never at group
			// level. "glyph-aspect" and unlisted keys return false, so they are enabled at ALL
			// level and disabled at group level.
			result = isCycle ? false : spec.findDescendantsOfType(RotationAestheticSpecification.class).length > 0;
		} else if (key.equals("glyph-aspect")){
			result = false;
		}
		return result;
	}

	private boolean containsAestheticOfType(Class clazz, Specification spec, boolean isCycle) {
		Cycles[] cycles = (Cycles[])spec.findDescendantsOfType(clazz);
		if (!isCycle) {
			// Without cycles, any descendant of the type counts; with cycles, at least one must
			// have a non-null cycle.
			return cycles.length > 0;
		} else {
			for (int i = 0; i < cycles.length; i++) {
				if (cycles[i].getCycle() != null) return true;
			}
			return false; 
		}
	}

	private boolean isTargetOfBrush(final Specification specification) {
		// The cast requires an AbstractSpecification, and a null top means the element is not a
		// brush target.
		final AbstractSpecification topSpec = ((AbstractSpecification)specification).getTop();
		if (topSpec == null) {
			return false;
		}
		BrushingSpecification[] brushSpecs = (BrushingSpecification[])topSpec.findDescendantsOfType(BrushingSpecification.class);
		if (brushSpecs == null || brushSpecs.length == 0) {
			return false;
		}
		for (int i = 0; i < brushSpecs.length; i++) {
			// Targets are compared by identity with this exact specification object, not by
			// equality.
			if (brushSpecs[i].getTarget() == specification) {
				return true;
			}
		}
		return false;
	}

	protected abstract boolean isApplicable(HitClass hitClass, HitInfo hitInfo);

	@Override
	public String toString() {
		// For example, the colour action prints as "SetStyle-color".
		return "SetStyle-" + key;
	}
}
