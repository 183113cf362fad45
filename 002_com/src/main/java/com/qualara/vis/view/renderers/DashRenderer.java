/*
 * Assigns dash patterns to the categories of a categorical scale. The default patterns come from
 * the style cycle's entries, or from a fixed list of ten DashType patterns when the cycle is null
 * or empty. makeCategoriesMap keeps the user-assigned mappings and hands the remaining categories
 * unused patterns in order. apply looks up the category string in that map, and applyDefault
 * writes the missing pattern only when one was configured.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.DashType;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DashRenderer extends Renderer {
    private final Length[][] defaultDashes;
    private final Length[] missing;

    public DashRenderer(String name, boolean peg, StyleCycle cycle, final Length[] missing) {
        super(name, peg, cycle, false);
        this.missing = missing;
        // makeDefaults reads the cycle field, so it must run after the superclass constructor has
        // received the cycle.
        defaultDashes = makeDefaults();
    }

    private Length[][] makeDefaults() {
        if (cycle == null || cycle.size() == 0)
            return new Length[][]{
                    DashType.SOLID.getDashArray(),
                    DashType.DASH.getDashArray(),
                    DashType.DOTTED.getDashArray(),
                    DashType.DASH_1_DOT.getDashArray(),
                    DashType.DASH2X.getDashArray(),
                    DashType.DASH_2_DOTS.getDashArray(),
                    DashType.DASH3X.getDashArray(),
                    DashType.DASH_3_DOTS.getDashArray(),
                    DashType.HALF_DASH.getDashArray(),
                    DashType.DASH_4_DOTS.getDashArray(),
            };
        else {
            final Length[][] result = new Length[cycle.size()][];
            for (int i = 0; i < cycle.size(); i++) {
                final Map entries = cycle.get(i);
                // Each cycle entry map is wrapped in a Style, and its dash array is taken from
                // that Style.
                result[i] = new Style(entries).getDashArray();
            }
            return result;
        }
    }

    protected void applyDefault(RendererContext context) {
        if (missing != null)
            context.setDashArray(missing);
    }

    protected Map makeCategoriesMap() {
        List ticks = getScaleTicks();
        int numTicks = ticks.size();
        Map categoryMap = new HashMap(numTicks);
        Collection categories = new LinkedList();
        for (int i = 0; i < numTicks; i++) {
            Tick tick = (Tick) ticks.get(i);
            categories.add(tick.getValue().toString());
        }

        /*
        Categories without a user-defined mapping get the dashes not taken by user mappings
        or the missing dash, in order; when those run out, all default dashes are used again.
         */
        Map userAssignedMappings = getUserAssignedMappings();
        categoryMap.putAll(userAssignedMappings);
        // p indexes the next pattern in availableDashes, and q is the last valid index. For
        // example, with ten defaults and two user dashes removed, eight remain, and the ninth
        // unmapped category restarts the full default list at SOLID. If removal leaves the list
        // empty, the first unmapped category triggers the reset.
        int p = 0;
        List availableDashes = getAvailableDashes(userAssignedMappings, defaultDashes);
        int q = availableDashes.size() - 1;
        for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            if (categoryMap.get(s) == null) {
                if (p > q || availableDashes.isEmpty()) {
                    availableDashes = new ArrayList(Arrays.asList(defaultDashes));
                    q = availableDashes.size() - 1;
                    p = 0;
                }
                categoryMap.put(s, availableDashes.get(p));
                p++;
            }
        }

        return categoryMap;
    }

    /**
     * Removes one default for each user value and one for the missing dash, matching by array
     * contents. A pattern that is not among the defaults removes nothing.
     */
    private List getAvailableDashes(Map userAssignedMappings, Length[][] dashes) {
        final Collection values = userAssignedMappings.values();
        Length[][] userDashes = (Length[][]) values.toArray(new Length[values.size()][]);
        final List available = new ArrayList(Arrays.asList(dashes));
        for (int i = 0; i < userDashes.length; i++) {
            removeUserDash(available, userDashes[i]);
        }
        if (missing != null)
            removeUserDash(available, missing);
        return available;
    }

    /**
     * Returns after the first match, so each call removes at most one occurrence, and the loop
     * never reads past the shortened list.
     */
    private void removeUserDash(List available, Length[] userDash) {
        final int size = available.size();
        for (int i = 0; i < size; i++) {
            Length[] type = (Length[]) available.get(i);
            if (Arrays.equals(userDash, type)) {
                available.remove(i);
                return;
            }
        }
    }

    /**
     * A string missing from the map leaves the context's dash array unchanged rather than applying
     * the missing pattern.
     */
    protected void apply(double value, String string, RendererContext context) {
        Length[] dashArray = (Length[]) getCategoriesMap().get(string);
        if (dashArray != null)
            context.setDashArray(dashArray);
    }

    public boolean needsValueAsString() {
        return getScale().isCategorical();
    }

    public boolean mustBeCategorical() {
        return true;
    }

}
