/*
 * Pairs a SummaryType with the display name that lists show through toString. A statistic that is
 * not single-valued gets the localized range prefix before its localized name. The key-based
 * constructors build entries that have no summary type and count as single-valued.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * The display view for SummaryType
 */
public class InternationalizedSummaryType {

    private final SummaryType type;
    private final boolean singleValued;
    private final String name;
    /**
     * An instance field initialized before any constructor body runs, so the constructors can use
     * it.
     */
    private final String RANGE_PREFIX = PropertyInternationalization.getLocalizedMessage("stat-range-prefix"); //$NON-NLS-1$

    public InternationalizedSummaryType(SummaryType type, Boolean singleValued) {
        String localizedName = StatisticInternationalization.getLocalizedStatistic(type);

        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        if (singleValued) {
            name = localizedName;
        }
        else {
            // A range statistic shows as the prefix, a space, then the statistic's name.
            name = RANGE_PREFIX + ' ' + localizedName;
        }
        this.type = type;
        this.singleValued = singleValued.booleanValue();
    }

    /**
     * Handles special cases that have no summary type.
     * @param key
     */
    public InternationalizedSummaryType(String key) {
        // RANGE_PREFIX is passed as the default text for the key.
        name = GraphboardHelper.getInternationalizedString(key, RANGE_PREFIX);
        type = null;
        singleValued = true;
    }

    /**
     * Specify default value instead of using RANGE_PREFIX
     */
    public InternationalizedSummaryType(String key, String defaultValue) {
        name = GraphboardHelper.getInternationalizedString(key, defaultValue);
        type = null;
        singleValued = true;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isSingleValued() {
        return singleValued;
    }

    /**
     * Null for entries built from a key.
     */
    public SummaryType getSummaryType() {
        return type;
    }
}
