package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.format.ReferenceTracker;
import com.qualara.vis.view.renderers.LabelRendererContext.Footnote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Renders the footnotes for a text element. The user-assigned mappings map a key onto
 * a footnote; a data value may name several keys, separated by commas.
 * <p>
 * <b>IMPLEMENTATION NOTE:</b>  the userAssignedMappings must be a LinkedHashMap to ensure labels
 * are applied in a predictable order.
 */
@Copyright
final public class FootnotesRenderer extends Renderer {

	/**
	 * This instance is used to track references used by this renderer.
	 */
	private final ReferenceTracker tracker;

	/**
	 * Creates a renderer for the given footnote mappings.
	 */
	FootnotesRenderer(Map<String,Footnote> userAssignedMappings, ReferenceTracker tracker) {
		super("footnotes",false,null,true);
		this.tracker = tracker;
		// A single-entry map has only one order, so any map type passes; larger maps need
		// insertion order so footnotes come out in a repeatable order.
		assert userAssignedMappings.size() <= 1 || userAssignedMappings instanceof LinkedHashMap : "userAssignedMappings should be a LinkedHashMap not a " + userAssignedMappings.getClass();
		setUserAssignedMappings(userAssignedMappings);
	}
	
	/**
	 * Each footnote whose key appears in the value is added to the label context once, in mapping
	 * order, not in the order the keys appear in the value.
	 */
	public void apply(double dataValue,String dataValueAsString,RendererContext context)  {
        final LabelRendererContext lcontext = (LabelRendererContext)context;
        final List<String> labelValues = getDataValues(dataValue, dataValueAsString);
        final List<Footnote> activeFootnotes =
                getActiveFootnotes(labelValues);
        for (Footnote footnote : activeFootnotes) {
            assert (footnote != null);
            // The tracker is handed to the context as well, so the footnotes format it builds
            // later can resolve references through it.
            lcontext.addFootnote(footnote, tracker);
            if (tracker != null) {
                final String reference = footnote.getReference();
                // Footnotes may have no reference; only non-null references are reported as used.
                if (reference != null) {
                    tracker.referencesUsed(reference);
                }
            }
        }
    }
	
	/**
	 * Marks the references of the footnotes named by the comma-separated
	 * keys in the label as used.
	 */
	public void trackReference(String label) {
        // With no tracker there is nothing to record, and a null label names no keys.
        if (tracker == null || label == null) {
            return;
        }
        Map<?, ?> mappings = getUserAssignedMappings();
        // Keys are split on commas without trimming, so "a, b" looks up "a" and " b".
        final String[] varNames = splitStrings(label);
        for (String varName : varNames) {
            // Unknown keys are skipped; a mapped footnote's reference is passed through even when
            // it is null.
            Footnote footnote = (Footnote) mappings.get(varName);
            if (footnote != null) {
                tracker.referencesUsed(footnote.getReference());
            }
        }
    }
	
	protected void applyDefault(RendererContext context) {
	}

	Map makeCategoriesMap() {
		return Collections.EMPTY_MAP;
	}

    public boolean needsValueAsString() {
        return true;
    }

    private List<Footnote> getActiveFootnotes(Collection<String> labelValues) {
        // The set drops duplicates, so a key named twice, or two keys mapping to one footnote,
        // yields one entry.
        final Set<Footnote> result = new LinkedHashSet<Footnote>(labelValues.size());
        Map<?, ?> mappings = getUserAssignedMappings();
        // Iterating the mappings rather than the label values keeps the result in the mappings'
        // insertion order.
        for (Map.Entry<?, ?> entry : mappings.entrySet()) {
            if (labelValues.contains(entry.getKey())) {
                result.add((Footnote) entry.getValue());
            }
        }
        return new ArrayList<Footnote>(result);
    }

    private static String[] splitStrings(String label) {
        if (label == null) {
            return new String[0];
        }
        return label.split(",");
    }

    private static List<String> getDataValues(double dataValue, String dataValueAsString) {
        List<String> labelValues;
        // With no string form, a NaN value names no keys and any other number is matched by its
        // Double.toString text, e.g. 3 becomes "3.0".
        if (dataValueAsString == null) {
            if (Double.isNaN(dataValue)) {
                labelValues = Collections.emptyList();
            }
            else {
                labelValues = Arrays.asList(Double.toString(dataValue));
            }
        }
        else {
            labelValues = Arrays.asList(splitStrings(dataValueAsString));
        }
        return labelValues;
    }
}
