package com.qualara.vis.implementation;

import com.qualara.vis.component.BuildResult;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.util.Copyright;

import java.awt.Image;
import java.util.Collection;
import java.util.Collections;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
/**
 * Container for results returned by build in the VisualizationComponent.
 */
class BuildResultImpl implements BuildResult {

    private final Image image;
    private final Collection<HitInfo> itemsWithFacetingForAxes;
    private final Collection<HitInfo> itemsWithoutFacetingForAxes;

    /**
     * Constructor. The collections are stored as read-only views.
     *
     * @param img build image.
     * @param hitsWithFacetingForAxes collection of hit info with faceting for axes.
     * @param hitsWithoutFacetingForAxes collection of hit info without faceting for axes.
     */
    BuildResultImpl(Image img, Collection<HitInfo> hitsWithFacetingForAxes,
            Collection<HitInfo> hitsWithoutFacetingForAxes) {
        // Read-only views: callers cannot modify them, but later changes to the caller's
        // collections still show through. Null collections throw NullPointerException.
        this.itemsWithFacetingForAxes = Collections.unmodifiableCollection(hitsWithFacetingForAxes);
        this.itemsWithoutFacetingForAxes = Collections.unmodifiableCollection(
                hitsWithoutFacetingForAxes);
        this.image = img;
    }

    /** @return the image built. */
    @Override
    public Image getImage() {
        return image;
    }

    /** @return hit info for a certain faceting for axes parameter. */
    @Override
    public Collection<HitInfo> getHitInfo(boolean faceForAxes) {
        // True selects the hits built with faceting for axes, false the ones without.
        if (faceForAxes) {
            return itemsWithFacetingForAxes;
        } else {
            return itemsWithoutFacetingForAxes;
        }
    }
}
