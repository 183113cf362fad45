package com.qualara.charteditor;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.Enumeration;

/**
 * Keeps whether a legend is among the selected items, so the legend commands know what they
 * work on.
 */
public final class LegendState {

    /**
     * Static, so one flag serves the whole program: editors open at once share it, and the last
     * call to setSelectionState decides it.
     */
    private static boolean sLegendSelected = false;

    private LegendState() {
    }

    /** Notes whether the selection of the editor holds a legend. */
    public static void setSelectionState(final EditorInfo info) {
        boolean legend = false;
        final VisualizationSpecification spec = info.getVisualizationSpecification();
        final ISelection sel = info.getSelection();
        // With no chart or no selection the flag is cleared.
        if (spec != null && sel != null) {
            for (final Enumeration e = sel.elements(); e.hasMoreElements();) {
                // A null specification fails instanceof, so an unmatched name never counts as a
                // legend.
                final Specification s = spec.getSpecification(((ISelectedItem) e.nextElement()).getName());
                if (s instanceof LegendSpecification) {
                    legend = true;
                    break;
                }
            }
        }
        sLegendSelected = legend;
    }

    public static boolean isLegendSelected() {
        return sLegendSelected;
    }
}
