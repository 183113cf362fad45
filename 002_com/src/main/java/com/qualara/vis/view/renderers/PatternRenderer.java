package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Renderer for the fill pattern. The pattern, embodied by an index number, is stored
 * in the rendering context alongside the style being used.
 */
public final class PatternRenderer extends Renderer {

    private final Integer missing;

    PatternRenderer(String name, StyleCycle cycle, Integer missingPattern) {
        super(name, false, cycle, false);
        missing = missingPattern;
    }

    public void apply(double value, String string, RendererContext context) {
        if (string == null) return; // nothing to render without a string
        value = getScale().toCanonical(value, string);
        // Values the scale cannot place get the missing pattern instead.
        if (Double.isNaN(value)) {
            applyDefault(context);
            return;
        }

        if(getScale()!=null && getScale().isCategorical()) {
            Integer patternIndex= (Integer) getCategoriesMap().get(string);
            if(patternIndex!=null) {
                context.setPatternIndex(patternIndex.intValue());
            } else {
                // Categories absent from the map fall back to pattern 0.
                context.setPatternIndex(0);
            }
        }
    }
    protected Map makeCategoriesMap() {
	    List ticks = getScaleTicks();
	    Map categoryMap = new HashMap(ticks.size());
	    Collection categories = new LinkedList();
	    for (int i = 0; i < ticks.size(); i++) {
		    Tick tick = (Tick) ticks.get(i);
		    categories.add(tick.getValue().toString());
	    }
	    // usedPatternKeys mocks up a set
	    Map usedPatternKeys = new HashMap();
	    String[] usedCategories = (String[]) getUserAssignedMappings().keySet().toArray(new String[getUserAssignedMappings().size()]);
	    // User-assigned mappings are kept, and their pattern numbers are reserved so computed
	    // patterns avoid them.
	    categoryMap.putAll(getUserAssignedMappings()); // user-assigned mappings are kept, computed ones are added below
        for (int i = 0; i < usedCategories.length; i++) {
            Integer intKey = (Integer) getUserAssignedMappings().get(usedCategories[i]);
            usedPatternKeys.put(intKey,intKey);
        }
	    // The missing pattern is reserved as well.
	    if (missing != null) usedPatternKeys.put(missing,missing); // has to be an Integer
	    // end of mocking up a set
	    int index = 0;
	    Integer i;
	    String s;
	    for (Iterator jj = categories.iterator(); jj.hasNext();) {
		    s = (String) jj.next();
		    // Only categories without a user mapping receive a computed pattern.
		    if (categoryMap.get(s) == null) { // we will NOT attempt to change user-defined items!
			    if (cycle == null) {
                    // index advances past reserved patterns, so each computed category gets the
                    // next free pattern number.
                    index = findNonUserDefinedPattern(index, usedPatternKeys);
                    categoryMap.put(s, new Integer(index));
			    } else {
				    // With a style cycle, the pattern comes from the cycle entry at the running
				    // index and reserved numbers are not checked.
				    i = new Integer(new Style(cycle.get(index)).getFillPattern());
				    categoryMap.put(s, i);
			    }
			    index++;
		    }
	    }
	    return categoryMap;
    }

    private int findNonUserDefinedPattern(int index, Map userDefinedValues) {
        int patternCount = GraphicsProcessor.patternCount();
        boolean wrapped = false;
        while(userDefinedValues.get(new Integer(index))!=null) {
            index++;
            if (index >= patternCount) {
                // On wrap-around the search restarts at 1, and it stops once the reserved count
                // reaches the pattern count or a full pass finds no free pattern, so it cannot loop forever.
                index = 1; // wrap around, skipping pattern 0
                if (wrapped || userDefinedValues.size() >= patternCount) {
                    break;
                }
                wrapped = true;
            }
        }
        return index;
    }

    protected void applyDefault(RendererContext context) {
        if(missing!=null) {
            context.setPatternIndex(missing.intValue());
        } else {
            context.setPatternIndex(context.getStyle().getFillPattern());
        }
    }

    public boolean needsValueAsString() {
        return getScale().isCategorical();
    }

    public boolean mustBeCategorical() {
        return true;
    }

}
