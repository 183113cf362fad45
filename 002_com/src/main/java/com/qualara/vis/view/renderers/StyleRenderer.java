package com.qualara.vis.view.renderers;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps categories to style items such as symbol, dash or whole styles. User-assigned mappings come
 * first, and the remaining categories take entries from the cycle in tick order.
 */
public final class StyleRenderer extends Renderer {

    private final Style missing;
    private final String affects;
    private boolean isSymbol;
    private boolean isDash;
    private Set overrides;

    /**
     * Constructor.
     * @param cycle is the style items defined as a cycle.  It is never null, but may be empty.
     */
    StyleRenderer(final String splitBy, final StyleCycle cycle, final Style missing, final String affects) {
        super(splitBy, false, cycle, false);
        this.missing = missing;
        this.affects = affects;
        assert cycle != null;
    }

    /**
     * The map returned by this method has keys that are categories and
     * values that are desired mappings between styles and those categories.
     * Categories are calculated over the values of the aesthetic we are styling.
     */

    protected Map makeCategoriesMap() {
        // Get the list of all the categories over which we are creating styles.
        List ticks = getScaleTicks();
        Map styleMap = new HashMap(); // Gets return value

        // user defined mappings of styles to data are used first; the rest of the data
        // is assigned styles from the cycle

        int size = cycle.size();
        // Cycle entries are copied into an array so that user-assigned symbols or dashes can reuse
        // a full cycle entry whose value matches.
        Map[] styleOverrides = new Map[size];
        for (int i = 0; i < size; i++) {
            styleOverrides[i] = cycle.get(i);
        }

        Map usedCategories; // set of category names rendered in the original aesthetic style, not by using a cycle

        if (isSymbol) {
            usedCategories = addUserDefinedSymbolStyles(styleMap, styleOverrides);
        } else {
            if (isDash) {
                usedCategories = addUserDefinedDashStyles(styleMap, styleOverrides);
            } else {
                // Only the symbol and dash modes consult user-assigned mappings. For any other
                // style, every category comes from the cycle.
                usedCategories = Collections.EMPTY_MAP;
            }
        }

        int at = 0;
        for (Iterator iterator = ticks.iterator(); iterator.hasNext();) {
            Tick tick = (Tick) iterator.next();
            String category = (String) tick.getValue();
            if (usedCategories.get(category) == null) {
                // The cycle index advances only for categories without a user mapping, so
                // user-assigned categories do not use up a cycle slot.
                Map styleItems = cycle.get(at++);
                Map found = extractParts(styleItems);
                styleMap.put(category, found);
            }
        }

        // Collects every style key any category sets, which is passed when style items are applied
        // to a context.
        overrides = new HashSet();
        for (Iterator iterator = styleMap.values().iterator(); iterator.hasNext();) {
            Map it = (Map) iterator.next();
            overrides.addAll(it.keySet());
        }
        return styleMap;
    }

    private Map extractParts(Map styleItems) {
        if (isDash) {
            // In dash mode only the dash array is taken from a cycle entry; other items stay with
            // the element's own style.
            return Collections.singletonMap("stroke-dasharray", styleItems.get("stroke-dasharray"));
        }

        if (isSymbol) {
            Map result = new HashMap();
            // For symbols only the symbol name and glyph items come from the cycle-list
            if (styleItems.containsKey("symbol"))
                result.put("symbol", styleItems.get("symbol"));
            if (styleItems.containsKey("glyph-angle"))
                result.put("glyph-angle", styleItems.get("glyph-angle"));
            if (styleItems.containsKey("glyph-aspect"))
                result.put("glyph-aspect", styleItems.get("glyph-aspect"));
            if (styleItems.containsKey("glyph-sides"))
                result.put("glyph-sides", styleItems.get("glyph-sides"));
            return result;
        }

        // In any other mode the whole cycle entry is used, not a copy.
        return styleItems;
    }


    public Set getOverrides() {
        return overrides;
    }

    private Map addUserDefinedSymbolStyles(Map styleMap, Map[] styleOverrides) {
        String[] usedCategories = (String[]) getUserAssignedMappings().keySet().toArray(new String[getUserAssignedMappings().size()]);
        Map usedCatMap = new HashMap();
        for (int i = 0; i < usedCategories.length; i++) {
            SymbolType symbolType = (SymbolType) getUserAssignedMappings().get(usedCategories[i]);
            Map map = findStyleInOverridesArray(styleOverrides, symbolType);
            // If no cycle entry uses this symbol, a minimal style holding only the symbol name is
            // built.
            if (map == null) {
                map = new HashMap();
                map.put("symbol", symbolType.toString());
            }
            styleMap.put(usedCategories[i], map);
            usedCatMap.put(usedCategories[i], Boolean.TRUE);
        }
        return usedCatMap;
    }

    private Map addUserDefinedDashStyles(Map styleMap, Map[] styleOverrides) {
        String[] usedCategories = (String[]) getUserAssignedMappings().keySet().toArray(new String[getUserAssignedMappings().size()]);
        Map usedCatMap = new HashMap();
        for (int i = 0; i < usedCategories.length; i++) {
            Integer intKey = (Integer) getUserAssignedMappings().get(usedCategories[i]);
            Map map = findStyleInOverridesArray(styleOverrides, intKey);
            // If no cycle entry uses this dash key, the integer's text is used directly as the
            // dash array.
            if (map == null) {
                map = new HashMap();
                map.put("stroke-dasharray", intKey.toString());
            }
            styleMap.put(usedCategories[i], map);
            usedCatMap.put(usedCategories[i], Boolean.TRUE);
        }
        return usedCatMap;
    }


    private Map findStyleInOverridesArray(Map[] styleOverrides, SymbolType symbolType) {
        String value = symbolType.toString();
        for (int i = 0; i < styleOverrides.length; i++) {
            // The first cycle entry whose symbol matches wins, so duplicate symbols in the cycle
            // resolve to the earlier entry.
            if (value.equals(styleOverrides[i].get("symbol")))
                return styleOverrides[i];
        }
        return null;
    }

    private Map findStyleInOverridesArray(Map[] styleOverrides, Integer intKey) {
        String value = intKey.toString();
        for (int i = 0; i < styleOverrides.length; i++) {
            if (value.equals(styleOverrides[i].get("stroke-dasharray")))
                return styleOverrides[i];
        }
        return null;
    }


    /**
     * @return true iff the data included in this renderer is expected to be
     *         categorical.
     */
    public boolean mustBeCategorical() {
        return true;
    }

    protected boolean needsValueAsString() {
        return true;
    }

    public void apply(double value, String category, RendererContext context) {

        if (appliesToPart(context)) {
            Style style = context.getStyle();
            // Starts from a copy of the context style's overrides, so the category's items can be
            // laid over it without changing the style itself.
            Map toApply = new HashMap(style.getOverrides());

            // A null category, or one absent from the map, leaves only the base style items.
            if (category != null) {
                Map categoriesMap = getCategoriesMap();
                Map styleOverrides = (Map) categoriesMap.get(category);
                if (styleOverrides != null) {
                    toApply.putAll(styleOverrides);
                }
            }
            context.applyStyleItems(toApply, this.overrides);
        }
    }

    private boolean appliesToPart(RendererContext context) {
        // A null value for affects means every style part.
        return affects == null || affects.equals(context.getStylePartName());
    }

    protected void applyDefault(RendererContext context) {
        // A configured missing style replaces the context style for rows without a value.
        if (missing != null) {
            context.applyStyleItems(missing.getOverrides(), this.overrides);
        } else {
            context.applyStyleItems(context.getStyle().getOverrides(), this.overrides);
        }
    }

    /**
     * @return a style-part name, or null. If non-null, then
     *         this style will affect only the given style part; if null,
     *         this style will affect all style parts.
     */
    public String getAffects() {
        return affects;
    }

    public void setSymbol(boolean b) {
        isSymbol = b;
    }

    public void setDash(boolean b) {
        isDash = b;
    }

    /**
     * Applies the aesthetic split value of the given row to the context when the
     * renderer does not apply to sub-contexts.
     */
    public void applyShapeAffecting(GeometryTable table, int i, RendererContext context)
            throws VisualizationException {
        super.applyShapeAffecting(table, i, context);
        // Only renderers that do not apply to sub-contexts style the row here. The category text
        // or the numeric value is passed, matching needsValueAsString.
        if (!appliesToSubContext())
            if (needsValueAsString()) {
                String valueAsString = table.getAestheticSplitString(i);
                applyToContext(Double.NaN, valueAsString, context);
            } else {
                double valueAsDouble = table.getAestheticSplitValue(i);
                applyToContext(valueAsDouble, null, context);
            }
    }
}
