/*
 * Writes style sheet entries into the graphboard's model for the item that was last hit, and keeps
 * the action's enabled state in step with that model. The constructor registers the action as a
 * listener, so modelChanged runs on every model event and once at construction. When the action
 * fires, it takes one of two paths. Non-element hits, or elements at the ALL selection level, get
 * a style sheet entry built by applyStyle from the hit's HitClass. At an aesthetic cycle level,
 * the cycle position is resolved from the hit detector's item info and SetAestheticInCycleAction
 * builds the entry. The key string that each subclass passes in picks the branch in every one of
 * these steps.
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

/**
 * Subclasses supply the generic style key and isApplicable. The action command of the firing event
 * carries the value to apply.
 */
public abstract class SetStyleAction extends StatefulAction implements NviznModelEventListener
{
    /**
     * The key is compared against string literals in actionPerformed, applyStyle and
     * isEnableWithAestheticGroup. A key that none of them names only reaches applyStyle's generic
     * single-property branch.
     */
    protected final String key;
    protected final NviznModel model;
    protected final Graphboard graphboard;

    /**
     * These constants are compared with the hit's type and subtype in mayBeTransparent.
     */
    private static final String MAJOR_TICKS = "majorTicks";
    private static final String LABEL = "label";
    private static final String TICK_LABEL = "tickLabel";

    protected SetStyleAction(final Graphboard graphboard, final String key,
            final String iconText)
    {
        this(graphboard, key, iconText, null);
    }

    protected SetStyleAction(final Graphboard graphboard, final String key,
            final String iconText, final Icon icon)
    {
        super(iconText, icon);
        model = graphboard.getModel();
        this.graphboard = graphboard;
        this.key = key;
        // key and model are assigned first because modelChanged reads both. Passing null is
        // allowed because modelChanged never reads its event argument.
        graphboard.getModel().addListener(this);
        modelChanged(null);
    }

    public void actionPerformed(ActionEvent e)
    {
        /* applies the style either to the style sheet entry of the hit item
         * or to a single aesthetic of a cycle level
         */
        HitInfo hit = this.model.getHitItem();
        // With no hit item there is nothing to style; modelChanged keeps the action disabled in
        // this case too.
        if (hit == null)
        {
            return;
        }
        ElementSelectionLevel selectionLevel = this.model.getElementSelectionLevel();
        // The action command is used unchanged as the style value for the hit's class.
        if (!hit.isElement() || selectionLevel == ElementSelectionLevel.ALL)
        {
            //various hit items and element item with ALL level selected
            applyStyle(this.key, e.getActionCommand(), hit);
            return;
        }
        // At this level nothing is written; for element hits, modelChanged keeps the action
        // disabled at this level.
        if (selectionLevel == ElementSelectionLevel.INDIVIDUAL)
        {
            //selection was done with individual hit item
            return;
        }
        int cycle;
        try
        {
            ItemInfo hitInfo = graphboard.getVisualizationComponent().getHitDetector()
                    .getFullInfo(hit);

            // The selection level's aesthetic index picks a group, and the item's
            // AESTHETICS_INDEX_KEY array gives the item's stored position in that group. For
            // example, a non-map hit with level index 1 and indices {3, 2} reads 2, which becomes
            // cycle 1 after the decrement. For a map with 3 groups, level index 0 reads
            // indices[2].
            cycle = selectionLevel.getAestheticIndex();
            String[] aestheticsGroups = hit.getAestheticGroups();
            if (!hit.isMap())
            {
                int[] aestheticsIndices = (int[]) hitInfo.get(ItemInfo.AESTHETICS_INDEX_KEY);
                cycle = aestheticsIndices[cycle];
            }
            else
            {
                // in maps, the aesthetic groups are indexed in reverse order
                int[] aestheticsIndices = (int[]) hitInfo.get(ItemInfo.AESTHETICS_INDEX_KEY);
                cycle = aestheticsIndices[aestheticsGroups.length - 1 - cycle];
            }

            // index is 0-based
            cycle--;

            SetAestheticInCycleAction setAestheticInCycleAction = null;
            // Each key turns the action command into a typed value: a color through ColorNaming, a
            // pattern as an Integer, a symbol through SymbolType, a dash as a Length array and a
            // size as a Length. Any other key leaves the action null, so nothing is written. A
            // non-numeric pattern command throws NumberFormatException, which the catch below
            // reports.
            if (this.key.equals("color"))
            {
                setAestheticInCycleAction = new SetAestheticInCycleAction(hit
                        .getContainingElement(), AestheticType.COLOR, ColorNaming.toColor(e
                        .getActionCommand()), cycle);
                //verify that this is not used as color map
                ColorAestheticSpecification[] colorAes = hit.getContainingElement()
                        .findDescendantsOfType(ColorAestheticSpecification.class);
                // Only the first ColorAestheticSpecification found under the containing element is
                // consulted.
                if (colorAes != null)
                {
                    ColorMappingSpecification[] mappings = colorAes[0].getAestheticMappings();
                    if (mappings != null)
                    {
                        //if yes, change the mapping-to, so that it bypasses the map
                        for (ColorMappingSpecification mapping : mappings)
                        {
                            // The item's aesthetic value is picked with the same map reversal as
                            // the cycle, but from the raw selection level index rather than the
                            // stored cycle position.
                            String[] aesthetics = (String[]) hitInfo.get(ItemInfo.AESTHETICS_KEY);
                            // Only the first mapping whose source matches the item's value for
                            // the selected aesthetic is redirected. It is changed in place, before
                            // the cycle entry is written.
                            if (mapping.getFrom().toString().equals(aesthetics[hit.isMap()
                                    ? aestheticsGroups.length - 1 - selectionLevel.getAestheticIndex()
                                    : selectionLevel.getAestheticIndex()]))
                            {
                                mapping.setToAesthetic(ColorNaming.toColor(e.getActionCommand()));
                                break;
                            }
                        }
                    }
                }
            }
            else if (this.key.equals("pattern"))
            {
                setAestheticInCycleAction = new SetAestheticInCycleAction(hit
                        .getContainingElement(), AestheticType.TEXTURE_PATTERN,
                        new Integer(e.getActionCommand()), cycle);
            }
            else if (this.key.equals("symbol"))
            {
                String actionCommand = e.getActionCommand();
                // An empty symbol command leaves the action null, so no entry is added.
                if (!"".equals(actionCommand))
                {
                    setAestheticInCycleAction = new SetAestheticInCycleAction(hit
                            .getContainingElement(), AestheticType.SHAPE, SymbolType
                            .get(actionCommand), cycle);
                }
            }
            else if (this.key.equals("stroke-dasharray"))
            {
                setAestheticInCycleAction = new SetAestheticInCycleAction(hit
                        .getContainingElement(), AestheticType.DASH, Length.makeLengthArray(e
                        .getActionCommand()), cycle);

            }
            else if (this.key.equals("size"))
            {
                setAestheticInCycleAction = new SetAestheticInCycleAction(hit
                        .getContainingElement(), AestheticType.SIZE,
                        new Length(e.getActionCommand()), cycle);
            }
            if (setAestheticInCycleAction != null)
            {
                // A null entry from the cycle action means there is nothing to add to the style
                // sheet.
                String aestheticStyleSheetEntry = setAestheticInCycleAction.getStyleSheetEntry();
                if (aestheticStyleSheetEntry != null)
                {
                    this.model.addtoStyleSheet(aestheticStyleSheetEntry);
                }
            }

        }
        catch (Exception ex)
        {
            // Failures in the hit lookup, the value parsing or the entry building are handed to
            // the graphboard's error handler instead of propagating out of the Swing event.
            graphboard.getErrorHandler().handleThrowable(ex);
        }
    }

    /**
     * Adds entry to style sheet 
     * @param key The generic key that will be translated to actual css key
     * @param value For color it is the special name of a color, for a number -
     * A number
     * @param hit the hitInfo
     */
    protected void applyStyle(String key, String value, HitInfo hit)
    {
        try
        {
            // The size key becomes width in two cases: for element hits whose class has no
            // secondary color, and for any hit on a GraphSpecification. Otherwise it stays size.
            if (key.equals("size"))
            {
                if (hit.isElement() && !hit.getHitClass().hasSecondaryColor())
                {
                    key = "width";
                }
                if (hit.getSpecification() instanceof GraphSpecification)
                {
                    key = "width";
                }
            }
            String entry;
            // Transparent is written as the color plus opacity 0. Hits that may currently be
            // transparent get opacity 1, so a chosen color becomes visible. All other color hits
            // get a single property, using the range level as the syntax key when the action is a
            // SetMainColorAction.
            if (key.equals("color"))
            {
                if (value.equals("transparent"))
                {
                    entry = getEntry(hit, key, value, "opacity", "0", false);
                }
                else if (mayBeTransparent(hit))
                {
                    entry = getEntry(hit, key, value, "opacity", "1", false);
                }
                else
                {
                    String rangeLevel = null;
                    if (this instanceof SetMainColorAction)
                    {
                        rangeLevel = ((SetMainColorAction) this).getRangeLevel();
                    }
                    entry = getEntry(hit, key, value, rangeLevel);
                }
            }
            else if (key.equals("color2"))
            {
                // color2 is always paired with opacity2: 0 for transparent, 1 otherwise. For
                // example, "red" gives opacity2 set to 1.
                String value2 = value.equals("transparent") ? "0" : "1";
                entry = getEntry(hit, key, value, "opacity2", value2, false);
            }
            else
            {
                entry = getEntry(hit, key, value, null);
            }

            Log.info("Adding: " + entry);
            // A model rejection raises NviznModelException, which is reported through the error
            // handler rather than rethrown.
            this.model.addtoStyleSheet(entry, true);
        }
        catch (NviznModelException e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Returns true when the hit's current color has alpha 0, when the hit is a label, or when it
     * is a majorTicks hit with the tickLabel subtype.
     */
    private boolean mayBeTransparent(HitInfo hit)
    {
        if (hit.getColor().getAlpha() == 0)
        {
            return true;
        }
        String type = hit.getType();
        return LABEL.equals(type) || (MAJOR_TICKS.equals(type) && TICK_LABEL.equals(hit
                .getSubType()));
    }

    protected String getEntry(HitInfo hit, String key, String value1, String key2, String value2)
    {
        return getEntry(hit, key, value1, key2, value2, false);
    }

    /**
     * Builds "prefix{k1:v1; k2:v2}", with both keys translated by the HitClass for this
     * specification. For example, color red with opacity 0 gives the prefix followed by {color
     * key:red; opacity key:0}.
     */
    protected String getEntry(final HitInfo hit, final String key, final String value1,
            final String key2, final String value2, final boolean isMap)
    {
        HitClass hitClass = hit.getHitClass();
        final Specification spec = hit.getSpecification();
        return hitClass.getStyleSheetEntryPrefix(spec, key, hit.getSubType(), true, true, isMap)
                + "{" + hitClass.getStyleSheetEntryKey(spec, key) + ":" + value1 + "; "
                + hitClass.getStyleSheetEntryKey(spec, key2) + ":" + value2 + "}";

    }

    protected String getEntry(HitInfo hitInfo, String graphicsStyle, String value)
    {
        return getEntry(hitInfo, graphicsStyle, value, null);
    }

    /**
     * Builds "prefix{property:value}". A hinge subtype is dropped, so the prefix is built as if
     * the hit had no subtype. A non-null syntaxKey sets the prefix's last flag and is also passed
     * to the property key translation.
     */
    protected String getEntry(HitInfo hit, String graphicsStyle, String value, String syntaxKey)
    {
        HitClass hitClass = hit.getHitClass();
        String subType = hit.getSubType();
        if ("hinge".equals(subType))
        {
            subType = null;
        }

        final Specification spec = hit.getSpecification();
        String elementPrefix = hitClass.getStyleSheetEntryPrefix(spec, graphicsStyle, subType,
                true, true, syntaxKey != null);
        String styleProperty = hitClass.getStyleSheetEntryKey(spec, graphicsStyle, syntaxKey);
        return elementPrefix + "{" + styleProperty + ":" + value + "}";
    }

    /**
     * The checks run in order, and the first that matches decides. An applicable non-element hit
     * is always enabled. Element hits are disabled for the color key on a brush target and at the
     * INDIVIDUAL level. At ALL they are enabled only when no matching aesthetic exists. At cycle
     * levels they are enabled only when a matching aesthetic has a cycle.
     */
    public void modelChanged(NviznModelEvent e)
    {
        HitInfo hit = this.model.getHitItem();

        if (hit == null)
        {
            setEnabled(false);
        }
        else if (!isApplicable(hit.getHitClass(), hit))
        {
            setEnabled(false);
        }
        else if (!hit.isElement())
        {
            setEnabled(true);
        }
        else if (key.equals("color") && isTargetOfBrush(hit.getSpecification()))
        {
            //disable any color change if this is a color target in a brush
            setEnabled(false);
        }
        else if (this.model.getElementSelectionLevel() == ElementSelectionLevel.INDIVIDUAL)
        {
            setEnabled(false);
        }
        else if (this.model.getElementSelectionLevel() == ElementSelectionLevel.ALL)
        {
            setEnabled(!isEnableWithAestheticGroup(hit, false));
        }
        else
        {
            setEnabled(isEnableWithAestheticGroup(hit, true));
        }
    }

    /**
     * Keys not listed here return false, so at ALL they stay enabled and at cycle levels they stay
     * disabled. glyph-angle only reports true without the cycle check, and only when a rotation
     * aesthetic exists.
     */
    private boolean isEnableWithAestheticGroup(HitInfo hit, boolean checkCycle)
    {
        boolean enableWithAestheticGroup = false;
        Specification spec = hit.getSpecification();

        // For label subtypes, the search starts at the first LabelingSpecification under the spec
        // instead of the element itself.
        if (hit.getSubType() != null && hit.getSubType().startsWith("Label"))
        {
            Specification[] labeling = spec.findDescendantsOfType(LabelingSpecification.class);
            if (labeling.length > 0)
            {
                spec = labeling[0];
            }
        }

        if (key.equals("color"))
        {
            enableWithAestheticGroup = containsAestheticOfType(ColorAestheticSpecification.class,
                    spec, checkCycle);
        }
        else if (key.equals("pattern"))
        {
            enableWithAestheticGroup = containsAestheticOfType(
                    PatternAestheticSpecification.class, spec, checkCycle);
        }
        else if (key.equals("symbol"))
        {
            enableWithAestheticGroup = containsAestheticOfType(ShapeAestheticSpecification.class,
                    spec, checkCycle);
        }
        else if (key.equals("stroke-dasharray"))
        {
            enableWithAestheticGroup = containsAestheticOfType(DashAestheticSpecification.class,
                    spec, checkCycle);
        }
        else if (key.equals("glyph-angle"))
        {
            enableWithAestheticGroup = checkCycle ? false : spec
                    .findDescendantsOfType(RotationAestheticSpecification.class).length > 0;
        }
        else if (key.equals("glyph-aspect"))
        {
            enableWithAestheticGroup = false;
        }

        return enableWithAestheticGroup;
    }

    private boolean containsAestheticOfType(Class clazz, Specification spec, boolean checkCycle)
    {
        // The array found for clazz is cast to Cycles[], so each class passed in must yield an
        // array of that type.
        Cycles[] specs = (Cycles[]) spec.findDescendantsOfType(clazz);
        if (!checkCycle)
        {
            return specs.length > 0;
        }

        for (int i = 0; i < specs.length; ++i)
        {
            if (specs[i].getCycle() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The search starts at the top of the specification tree and compares each brush's target by
     * identity with spec. A spec with no top is treated as not being a brush target.
     */
    private boolean isTargetOfBrush(Specification spec)
    {
        // finds whether spec is the target of a BrushingSpecification
        AbstractSpecification rootSpec = ((AbstractSpecification) spec).getTop();
        if (rootSpec == null)
        {
            return false;
        }
        BrushingSpecification[] brushes = (BrushingSpecification[]) rootSpec
                .findDescendantsOfType(BrushingSpecification.class);
        if (brushes == null || brushes.length == 0)
        {
            return false;
        }

        for (int i = 0; i < brushes.length; i++)
        {
            if (brushes[i].getTarget() == spec)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning false disables the action for that hit, whatever the selection level.
     */
    protected abstract boolean isApplicable(HitClass hitClass, HitInfo hit);

    public String toString()
    {
        return "SetStyle-" + this.key;
    }
}
