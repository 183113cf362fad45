/*
 * Gathers the image URLs a visualization names in style image locations, image aesthetic missing
 * values and image aesthetic mapping targets, and embeds each one as an image resource whose ID is
 * the URL. modifyWhole builds a set of IDs already present in the resources child and shares it
 * with embedIfNeeded, so each URL is loaded at most once. embed loads the image and adds it as a
 * BufferedImage. The resources child is attached, and returned, only when at least one URL was
 * new.
 */
package com.qualara.vis.action.resource;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ImageAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StringMappingSpecification;
import com.qualara.vis.specification.resources.ImageResourceSpecification;
import com.qualara.vis.specification.resources.ResourcesSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.ImageLoader;
import com.qualara.vis.util.SourcedImage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashSet;

/**
 * EmbedResourcesAction
 * Embeds the images named by URL in styles and image aesthetics as image resources with those URLs.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class EmbedResourcesAction extends SpecificationAction {
    public EmbedResourcesAction() {
        super(ACTS_ON_WHOLE);
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification visualization) throws VisualizationException {
        // A missing resources child is replaced by a fresh one here, but it is only attached to
        // the visualization at the end if something was added.
        ResourcesSpecification resources =  visualization.getResourceChild();
        if (resources == null) {
            resources = new ResourcesSpecification();
        }
        // IDs of existing embedded resources
        HashSet idSet = new HashSet();
        // Seeding the set with existing resource IDs means URLs already embedded by an earlier run
        // are not reloaded.
        Specification[] children = resources.getChildren();
        for (int i = 0; i < children.length; i++) {
            idSet.add(children[i].getId());
        }
        // Find all style images and image aesthetics, and ensure that they have embedded images.
        boolean modified = false;
        StyleSpecification[] styles = visualization.findDescendantsOfType(StyleSpecification.class);
        for (int i = 0; i < styles.length; i++) {
            StyleSpecification style = styles[i];
            if (embedIfNeeded(resources, idSet, style.getImageLocation())) {
                modified = true;
            }
        }
        ImageAestheticSpecification[] images = visualization.findDescendantsOfType(ImageAestheticSpecification.class);
        for (int i = 0; i < images.length; i++) {
            ImageAestheticSpecification imageAesthetic = images[i];
            if (embedIfNeeded(resources, idSet, imageAesthetic.getMissing())) {
                modified = true;
            }
            StringMappingSpecification[] mappings = imageAesthetic.getAestheticMappings();
            for (int j = 0; j < mappings.length; j++) {
                StringMappingSpecification stringMappingSpecification = mappings[j];
                if (embedIfNeeded(resources, idSet, stringMappingSpecification.getToAesthetic())) {
                    modified = true;
                }
            }
        }
        // The result is the resources specification when new URLs were seen, otherwise null.
        if (modified) {
            visualization.setResourcesChild(resources);
            return resources;
        }
        return null;
    }

    /**
     * Returns true whenever the URL is non-null and not yet in the set, after calling embed; the
     * caller uses this to decide whether to attach the resources.
     */
    private boolean embedIfNeeded(ResourcesSpecification resources, HashSet<String> idSet, String url) {
        if (url != null && !idSet.contains(url)) {
            embed(resources, url);
            // Recording the URL stops repeats: if two styles share one URL, the second call finds
            // it in the set and returns false.
            idSet.add(url);
            return true;
        }
        return false;

    }

    private void embed(ResourcesSpecification resources, String url) {
        SourcedImage surcedImage = SourcedImage.createSourcedImage(url);
        // A URL that yields no sourced image adds no resource.
        if (surcedImage == null) {
            return;
        }
        Image image = surcedImage.getImage();
        if (image instanceof BufferedImage) {
            BufferedImage bufferedImage = (BufferedImage)image;
            resources.addResource(new ImageResourceSpecification(url, bufferedImage));
        } else {
            // AWT images may still be loading, and getWidth or getHeight return -1 until the size
            // is known, so loading is forced first.
            ImageLoader.ensureLoaded(image);
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            // Copying onto a 4-byte ABGR image keeps any alpha channel of the source.
            BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2 = result.createGraphics();
            g2.drawImage(image, 0, 0, null);
            g2.dispose();
            resources.addResource(new ImageResourceSpecification(url, result));
        }
    }
}
