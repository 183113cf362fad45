package com.qualara.vis.graphboard.zone.model.filter;

import com.qualara.vis.graphboard.zone.model.PublicZoneModel;
import com.qualara.vis.graphboard.zone.model.PublicZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneDropFilter;

import java.util.List;

/**
 * Controls drag-and-drop rules on Y only.
 */
final class CannotDropOnYFilter extends ZoneDropFilter {

    /**
     * Returns false if dropping onto Y.
     */
    @Override
    public boolean canDrop(List<? extends PublicZoneVariable> variables, PublicZoneModel target) {
        // Zones are identified by title, so only a zone titled exactly "Y" is blocked; dragging
        // off Y is not checked here.
        return !isY(target);
    }

    /**
     * Returns false if either zone is Y.
     */
    @Override
    public boolean canSwap(PublicZoneModel a, PublicZoneModel b) {
        // A swap would put new content on Y, so it is refused whichever side Y is on.
        if (isY(a)) {
            return false;
        }
        if (isY(b)) {
            return false;
        }
        return true;
    }

    private static boolean isY(PublicZoneModel model) {
        String type = model.getTitle();
        return "Y".equals(type);
    }

}
