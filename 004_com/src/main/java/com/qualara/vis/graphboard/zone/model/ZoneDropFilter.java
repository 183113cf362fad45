package com.qualara.vis.graphboard.zone.model;

import java.util.List;

/**
 * Source of truth for whether a {@link List list} of {@link PublicZoneVariable}s can be dropped into a
 * {@link PublicZoneModel}, and whether two {@link PublicZoneModel PublicZoneModels} can be swapped.
 */
public abstract class ZoneDropFilter {

    /**
     * used to indicate whether the given PublicZoneVariables can be drop into the given ZoneModel
     *
     * @param toBeDropped the PublicZoneVariables to be dropped
     * @param targetZoneModel the ZoneModel where the variables will be dropped
     * @return true if the variables can be dropped otherwise false
     */
    public abstract boolean canDrop(final List<? extends PublicZoneVariable> toBeDropped,
            final PublicZoneModel targetZoneModel);

    /**
     * used to indicate whether two zones can be swapped
     *
     * @param zoneModelOne one zone
     * @param zoneModelTwo other zone
     * @return true if the zones can swap otherwise false
     */
    public abstract boolean canSwap(final PublicZoneModel zoneModelOne, final PublicZoneModel zoneModelTwo);
}
