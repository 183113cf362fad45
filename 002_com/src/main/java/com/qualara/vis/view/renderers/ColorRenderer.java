/*
 * Base for renderers that map a data value to a color. apply turns the value into a canonical
 * position through the scale and, when pegged, clamps it to [0,1]. A position outside that range
 * goes to applyDefault; otherwise the subclass's applyColor runs once per affected target, fill
 * and/or stroke. The affects setting chooses the targets according to whether the context is
 * fillable. makeCategoriesMap spreads categories evenly between lowValue and highValue, skipping
 * grid slots that user-assigned mappings already occupy.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ColorRenderer extends Renderer {
    private Color lowColor = Color.blue;
    private Color highColor = Color.red;

    private float lowValue = 0;
    private float highValue = 1;

    private final ColorAffectType affects;
    private Color missingColor;


    /**
     * Null low or high colors keep the blue and red defaults. The missing color is stored as given
     * and may be null.
     */
    protected ColorRenderer(String name, Color low, Color high, Color missing, ColorAffectType affects, boolean peg, StyleCycle cycle) {
        super(name, peg, cycle, false);
        this.affects = affects;
        if (low != null)
            lowColor = low;
        if (high != null)
            highColor = high;
        missingColor = missing;
    }

    /**
     * This path leaves the colors at their defaults and the missing color unset; only the numeric
     * range is configured.
     */
    protected ColorRenderer(String name, Double low, Double high, ColorAffectType affects, boolean peg, StyleCycle cycle) {
        super(name, peg, cycle, false);
        this.affects = affects;
        if (low != null)
            lowValue = low.floatValue();
        if (high != null)
            highValue = high.floatValue();
    }


    public String toString() {
        return "ColorRenderer{" +
                "lowColor=" + lowColor +
                ", highColor=" + highColor +
                ", lowValue=" + lowValue +
                ", highValue=" + highValue +
                ", affects=" + affects +
                '}';
    }

    public void apply(double value, String string, RendererContext context) {
        Scale scale = getScale();
        float v = scale.toCanonical(value, string);
        // Clamping happens before the range check, so a pegged renderer maps out-of-range
        // positions to 0 or 1 instead of the default. A NaN position is not clamped, because every
        // comparison with NaN is false.
        if (peg && v < 0)
            v = 0;
        if (peg && v > 1)
            v = 1;
        if (!Range.UNIT.contains(v)) {
            applyDefault(context);
            return;
        }
        if (affectsFill(context))
            applyColor(v, string, context, ColorAffectType.FILL);
        if (affectsStroke(context))
            applyColor(v, string, context, ColorAffectType.STROKE);
    }

    protected abstract void applyColor(float doubleValue, String stringValue, RendererContext context, ColorAffectType type);

    public boolean needsValueAsString() {
        Scale scale = getScale();
        return scale.isCategorical();
    }

    /**
     * With MAIN or null, fillable contexts get fill and non-fillable contexts get stroke.
     * SECONDARY reverses this. BOTH selects both targets whatever the context.
     */
    boolean affectsFill(RendererContext context) {
        if (affects == null || affects == ColorAffectType.MAIN)
            return context.isFillable();
        if (affects == ColorAffectType.BOTH || affects == ColorAffectType.FILL)
            return true;
        if (affects == ColorAffectType.SECONDARY)
            return !context.isFillable();
        //default case: stroke-only
        return false;
    }

    boolean affectsStroke(RendererContext context) {
        if (affects == null || affects == ColorAffectType.MAIN)
            return !context.isFillable();
        if (affects == ColorAffectType.SECONDARY)
            return context.isFillable();
        return (affects == ColorAffectType.BOTH || affects == ColorAffectType.STROKE);
    }

    /**
     * Steps upward from index until it finds a slot with no entry. For example, with slots 0 and 1
     * taken, a start of 0 returns 2.
     */
    private static int findUnusedIndex(int index, Map userIndices) {
        int result = index;
        while (userIndices.get(new Integer(result)) != null)
            result += 1;
        return result;
    }


    /**
     * Returns the hue component from Color.RGBtoHSB, a fraction of a full turn.
     */
    static float getHue(Color c) {
        return Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[0];
    }

    public Color getLowColor() {
        return lowColor;
    }


    public Color getHighColor() {
        return highColor;
    }


    public Color getMissingColor() {
        return missingColor;
    }

    public float getLowValue() {
        return lowValue;
    }

    public float getHighValue() {
        return highValue;
    }

    public ColorAffectType getAffects() {
        return affects;
    }


    public void setLowColor(Color lowColor) {
        this.lowColor = lowColor;
    }

    public void setHighColor(Color highColor) {
        this.highColor = highColor;
    }

    public void setLowValue(float lowValue) {
        this.lowValue = lowValue;
    }

    public void setHighValue(float highValue) {
        this.highValue = highValue;
    }

    /**
     * n ticks split the range into m = n - 1 steps, with a minimum of one step. For example, three
     * ticks with low 0 and high 1 give delta 0.5 and values 0, 0.5 and 1 when there are no user
     * mappings. A category already in the map, from a user mapping or a repeated tick string, is
     * skipped without using up a slot.
     */
    protected Map makeCategoriesMap() {
        List ticks = getScaleTicks();
        int n = ticks.size();
        int m = (n < 2) ? 1 : n - 1;
        Map categoryToValues = new HashMap<String,Double>(n);
        float delta = (highValue - lowValue) / m;
        Map userIndices = applyUserMappings(categoryToValues, delta);
        int i = 0;
        for (int j = 0; j < n; j++) {
            Tick tick = (Tick) ticks.get(j);
            Object tickValue = tick.getValue();
            String category = tickValue.toString();
            if (categoryToValues.get(category) != null)
                continue;
            i = findUnusedIndex(i, userIndices);
            categoryToValues.put(category, new Double(lowValue + i * delta));
            i++;
        }
        return categoryToValues;
    }

    /**
     * Copies the user mappings into categoryToValues so that makeCategoriesMap skips those
     * categories. Each user value is converted to a grid slot with the same delta as the automatic
     * values, so the returned keys mark the slots that automatic categories must avoid. User
     * mapping values are cast to Double.
     */
    private Map applyUserMappings(Map categoryToValues, double delta) {
        //create an array that may be sorted by indices
        Map userMappings = getUserAssignedMappings();
        CategoryValue[] userValues = new CategoryValue[userMappings.size()];
        String[] usedCategories = (String[]) userMappings.keySet().toArray(new String[userValues.length]);
        categoryToValues.putAll(userMappings);
        for (int i = 0; i < userValues.length; i++) {
            userValues[i] = new CategoryValue(usedCategories[i], ((Double) userMappings.get(usedCategories[i])).doubleValue());
            userValues[i].setIndex(lowValue, delta);
        }
        //stable sort array by indices, and adjust repeated indices
        CategoryValue.sortAndAdjustIndices(userValues);
        //keep track in a map of the index that are already used,
        //the values in the map are all true
        Map userIndices = new HashMap(userValues.length);
        for (int i = 0; i < userValues.length; i++) {
            userIndices.put(new Integer(userValues[i].getIndex()), Boolean.TRUE);
        }
        return userIndices;
    }
}
