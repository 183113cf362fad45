/*
 * Assigns background images to categories. makeCategoriesMap maps each tick category to its
 * user-assigned value, or else to a style-cycle background image or one of seven built-in image
 * paths taken in rotation. apply resolves the category string through that map and turns a stored
 * path string into a SourcedImage on first use, writing it back so that later lookups reuse it. A
 * null string is ignored, and a NaN canonical value applies the missing image.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class ImageRenderer extends Renderer {
    private final SourcedImage missing;
    private final String[] defaults = new String[]{"images/wood.png", "images/metal.png", "images/fabric.png", "images/marble.png", "images/water.png", "images/brick.png", "images/grass.png"};

    ImageRenderer(String name, StyleCycle cycle, String missing) {
        super(name, false, cycle,false);
        this.missing= SourcedImage.createSourcedImage(missing);
    }

    public void apply(double value, String string, RendererContext context) {
        // A null string returns before the scale is consulted, so the context keeps whatever image
        // it already had.
        if (string == null)
            return;
        if (Double.isNaN(getScale().toCanonical(value, string)))
            applyDefault(context);
        else {
            // On a non-categorical scale, a value that is not NaN sets no image.
            if (getScale() != null && getScale().isCategorical()) {
                Object o = getCategoriesMap().get(string);
                // A category string that is not in the map gets the missing image directly.
                if (o == null)
                    context.setImage(missing);
                else if (o instanceof SourcedImage) {
                    SourcedImage image2 = (SourcedImage) o;
                    context.setImage(image2);
                } else {
                    //image locations are loaded on first use and cached in the map
                    String location = (String) o;
                    SourcedImage sourcedImage = SourcedImage.createSourcedImage(location);
                    getCategoriesMap().put(string, sourcedImage);
                    context.setImage(sourcedImage);
                }
            }
        }
    }

    protected Map makeCategoriesMap() {
        final List ticks = getScaleTicks();
        final Map categoryMap = new HashMap(ticks.size());
        final Collection categories = new LinkedList();
        for (int i = 0; i < ticks.size(); i++) {
            Tick tick = (Tick) ticks.get(i);
            categories.add(tick.getValue().toString());
        }
        final Map usedPatternKeys = new HashMap();
        // User-assigned values are copied into the map as they are, so apply receives whatever
        // type the user stored.
        final String[] usedCategories = (String[]) getUserAssignedMappings().keySet().toArray(new String[getUserAssignedMappings().size()]);
        categoryMap.putAll(getUserAssignedMappings());
        for (int i = 0; i < usedCategories.length; i++) {
            final String key = (String) getUserAssignedMappings().get(usedCategories[i]);
            usedPatternKeys.put(key, key);
        }
        if (missing != null)
            usedPatternKeys.put(missing, missing);
        // With a cycle, the n-th category without a user mapping uses the background image of
        // cycle entry n.
        if (cycle != null) {
            int index = 0;
            for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
                String s =  (String) iterator.next();
                if (categoryMap.get(s) != null)
                    continue;
                categoryMap.put(s, new Style(cycle.get(index)).getBackgroundImage());
                index += 1;
            }
        } else {
            int index = 0;
            for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
                String s =  (String) iterator.next();
                if (categoryMap.get(s) != null)
                    continue;
                // index % 7 wraps over the seven defaults, so the eighth unmapped category gets
                // images/wood.png again.
                categoryMap.put(s, defaults[index%7]);
                index += 1;
            }
        }
        return categoryMap;
    }

    protected void applyDefault(RendererContext context) {
        context.setImage(missing);
    }

    public boolean needsValueAsString() {
        return getScale().isCategorical();
    }

    public boolean mustBeCategorical() {
        return true;
    }

}
