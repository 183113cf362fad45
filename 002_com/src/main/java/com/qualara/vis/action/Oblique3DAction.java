/*
 * Adds an oblique coordinate transform through the inherited AddCoordinatesAction behaviour and
 * then adjusts the specification so it can be drawn in three dimensions. After the inherited
 * modify runs, every coordinates specification is padded to three dimensions and every element
 * gets a width and depth of 80% where they are unset. The first graph then receives light gray
 * plane guides normal to Z, Y and X. The result returned is the one from the inherited modify.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;

public class Oblique3DAction extends AddCoordinatesAction
{

    /**
     * Each call returns a new transform, so no instance is shared between runs.
     */
    protected CoordinateTransformSpecification makeSpecification()
    {
        ObliqueCoordinateSpecification spec = new ObliqueCoordinateSpecification();
        spec.setForeShortening(new Double(0.2));
        return spec;
    }

    public SpecificationActionResult modify(VisualizationSpecification spec)
    {
        SpecificationActionResult result =  super.modify(spec);
        // These steps run after super.modify whatever its result, so they apply even when it
        // returns null.
        ensureSufficientDimensions(spec);
        ensureStylesAreGood(spec);
        addGuides(spec);
        return result;
    }

    private void addGuides(VisualizationSpecification spec) {
        // Only the first graph gets guides, and the specification must contain at least one graph
        // or this indexing throws.
        GraphSpecification graph = spec.getGraphSpecifications()[0];

        // One style object is shared by all three planes, so a later change to it affects all
        // three.
        StyleSpecification defaultGuide = new StyleSpecification();
        defaultGuide.setColor(Color.lightGray);

        PlaneGuideSpecification zPlane = new PlaneGuideSpecification();
        zPlane.setNormal(DimensionType.Z);
        zPlane.setStyle(defaultGuide);

        PlaneGuideSpecification xPlane = new PlaneGuideSpecification();
        xPlane.setNormal(DimensionType.X);
        xPlane.setStyle(defaultGuide);

        PlaneGuideSpecification yPlane = new PlaneGuideSpecification();
        yPlane.setNormal(DimensionType.Y);
        yPlane.setStyle(defaultGuide);

        graph.addGuide(zPlane);
        graph.addGuide(yPlane);
        graph.addGuide(xPlane);
    }

    private void ensureStylesAreGood(VisualizationSpecification spec)
    {
        ElementSpecification[] elements =
                spec.findDescendantsOfType(ElementSpecification.class);

        for (int i = 0; i < elements.length; i++) {
            ElementSpecification element = elements[i];
            StyleSpecification style = element.getMainStyle();
            if (null == style) {
                style = new StyleSpecification();
                element.setStyle(style);
            }
            // Only missing values are filled; an element that already has a width keeps it and
            // gets only a depth of 80%.
            if (null == style.getWidth())
                style.setWidth(new Length("80%"));
            if (null == style.getDepth())
                style.setDepth(new Length("80%"));
        }
    }

    private void ensureSufficientDimensions(VisualizationSpecification spec) {
        GraphSpecification[] graphs = spec.getGraphSpecifications();
        for (int gi=0; gi<graphs.length; gi++)
        {
            CoordinatesSpecification[] specs = graphs[gi].getCoordinatesSpecifications();
            for (int ci=0; ci<specs.length; ci++) {
                // Default dimensions are appended until there are three, so a specification with
                // two gets one more, and one with three or more is left unchanged.
                while (specs[ci].getDimensionSpecifications().length < 3) {
                    specs[ci].addDimension(new DimensionSpecification());
                }
            }
        }
    }

}
