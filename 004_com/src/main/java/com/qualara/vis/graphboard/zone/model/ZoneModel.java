package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.SpecificationAction;

public abstract class ZoneModel {

    private final ZoneModelContainer zoneModelContainer;

    ZoneModel(final ZoneModelContainer znc) {
        assert znc != null;
        zoneModelContainer = znc;
    }

    /**
     * A null value means clear the zone, so subclasses' doDropVariable never receives null.
     */
    public final SpecificationAction dropVariable(final ZoneVariable value) {
        if (value == null) {
            return doClear();
        }
        return doDropVariable(value);
    }

    abstract SpecificationAction doDropVariable(ZoneVariable value);

    abstract SpecificationAction doClear();

    public abstract String getContent();

    /**
     * @return The title String representation of the zone.
     */
    public abstract String getTitle();

    public abstract boolean isOkToRemove();

    public abstract ZoneVariable getValue();

    public abstract boolean canSwap(final ZoneModel other);

    /**
     * Determine if the provided ZoneVariable can be copied to this zone
     * @param value the ZoneVariable that may potentially be copied
     * @return true if value can be copied to this zone, otherwise false
     */
    public abstract boolean canCopy(final ZoneVariable value);

    public final ZoneModelContainer getZoneModelContainer() {
        return zoneModelContainer;
    }

    /**
     * Whether the content of the other zone can be copied into this one.
     */
    abstract boolean canCopyFrom(final ZoneModel other);

    @Override
    public final String toString() {
        final String className = getClass().getName();
        // Keeps only the simple class name, e.g. "X(ZoneDimensionModel)".
        final String cheapDisplayName = className.substring(className.lastIndexOf('.') + 1);
        return getTitle() + '(' + cheapDisplayName + ')';
    }

}
