/*
 * Wraps a summary type as a combo-box entry whose toString gives the displayed label: the
 * localized summary name, prefixed by a localized range marker when the item is not single-valued.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.graphboard.property.PropertyInternationalization;
import com.qualara.vis.specification.statistic.SummaryType;

class SummaryItem
{
    private static final String RANGE_PREFIX = PropertyInternationalization.getLocalizedMessage("stat-range-prefix");
    private String name;
    private boolean singleValued;
    SummaryType type;
    
    public SummaryItem(SummaryType summary)
    {
        this(summary, true);
    }

    public SummaryItem(SummaryType summary, boolean singleValued)
    {
        this.type = summary;
        this.singleValued = singleValued;
        // The label is looked up by the summary's toString text, so summary must be non-null here.
        final String SUMMARY = StatisticInternationalization.getLocalizedMessage(summary.toString());
        if (singleValued)
        {
            this.name = SUMMARY;
        }
        else
        {
            this.name = RANGE_PREFIX + ' ' + SUMMARY;
        }

    }
    
    public SummaryItem() // Creates the item used to inform the user of zero valid summaries for their data.
    {
        // Leaves type null and singleValued false; the combo's listener then skips setSingleValued
        // because the type is null.
        this.name = "";
    }
    
    @Override
    public String toString()
    {
        return this.name;
    }
    
    public SummaryType getType()
    {
        return this.type;
    }

    public boolean getSingleValued()
    {
        return this.singleValued;
    }
}
