/*
 * Builds a legend graphic from a legend specification: a ContainerGraphic holding one
 * LegendGraphic that is configured with column and row counts, flow direction, tick and title
 * styles and a title, then filled with one entry per legend target specification. Targets resolve
 * to graphics already stored in the pool, so buildLegend must run after the targeted element and
 * guide graphics are in the SGRAPH pool and any referenced domains are in the GENERAL pool.
 * addTarget picks the target kind in a fixed order: aesthetic, then element, then guide. The
 * title's composite label is also stored in the LABELS pool for later lookups.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AestheticLegendTarget;
import com.qualara.vis.model.graphics.guides.ElementLegendTarget;
import com.qualara.vis.model.graphics.guides.GuideGraphic;
import com.qualara.vis.model.graphics.guides.GuideLegendTarget;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.view.styles.Style;

import java.util.ArrayList;

public class LegendBuilder {

    private Pool pool;
    private FormatBuilder formatBuilder;

    /**
     * Initialize the builder with the pool
     *
     * @param pool A graphic pool
     */
    public LegendBuilder(Pool pool, FormatBuilder formatBuilder) {
        this.pool = pool;
        this.formatBuilder = formatBuilder;
    }

    /**
     * Add a LegendTarget
     */
    public void addTarget(LegendTargetSpecification legendTarget, LegendGraphic legend) throws VisualizationException {
        String link = legendTarget.getLink();
        if (legendTarget.getAesthetic() != null) {
            AestheticSpecification targetAesthetic = legendTarget.getAesthetic();
            // The owning element is found by walking up from the aesthetic specification, and its
            // graphic must already be in the SGRAPH pool.
            Specification elementSpec = targetAesthetic.findAncestorOfType(ElementSpecification.class);
            ElementGraphic elementGraphic = (ElementGraphic) pool.get(Pool.SGRAPH, elementSpec.getId());
            Aesthetics aesthetics = elementGraphic.getAesthetics();
            RendererAesthetic aesthetic = aesthetics.getAesthetic(targetAesthetic.getId());

            // The aesthetic must exist in the element graphic's aesthetics under the
            // specification's id, or a BadParameterException naming the target is thrown.
            if (aesthetic == null) {
                throw new BadParameterException("aesthetic", targetAesthetic.getId(), legendTarget.getId());
            }
            // An optional domain narrows the legend's scale: a categorical domain gives the
            // categories copied into a new list, any other gives its range; with no domain the
            // scale stays null.
            DomainSpecification domainSpec = legendTarget.getDomain();
            ScaleModel scaleSpec = null;
            if (domainSpec != null) {
                Domain domain = (Domain) pool.get(Pool.GENERAL, domainSpec.getId());
                scaleSpec = new ScaleModel();
                if (domain.isCategorical()) {
                    scaleSpec.setCategories(new ArrayList<>(domain.getCategories()));
                } else {
                    scaleSpec.setRange(domain.getRange());
                }
            }
            legend.add(new AestheticLegendTarget(legendTarget, elementGraphic, aesthetic, scaleSpec));
        } else if (legendTarget.getElement() != null) {
            ElementSpecification targetElement = legendTarget.getElement();
            ElementGraphic elementGraphic = (ElementGraphic) pool.get(Pool.SGRAPH, targetElement.getId());

            legend.add(new ElementLegendTarget(legendTarget, elementGraphic));
        } else if (legendTarget.getGuide() != null) {
            GuideSpecification targetGuide = legendTarget.getGuide();
            GuideGraphic guide = (GuideGraphic) pool.get(Pool.SGRAPH, targetGuide.getId());

            // Guide targets carry the guide held by the pooled GuideGraphic, not the GuideGraphic
            // itself.
            legend.add(new GuideLegendTarget(legendTarget, link, guide.getGuide()));
        }
    }

    /**
     * Make the legend object
     *
     * @param frame The frame with the legend specification
     * @return A legend graphic
     * @throws VisualizationException If there was an error building the legend
     */
    public Graphic buildLegend(ChartFrame frame) throws VisualizationException {
        // The frame's specification must be a LegendSpecification because of the cast; the
        // returned container holds the legend as its only child.
        final Graphic graphic = new ContainerGraphic(formatBuilder.getLocale());
        LegendSpecification legendSpecification = (LegendSpecification) frame.getSpecification();
        LabelSpecification title = legendSpecification.getTitleChild();
        // Reversed order applies only when the flag is explicitly TRUE; null counts as false.
        final LegendGraphic legend = new LegendGraphic(Boolean.TRUE.equals(legendSpecification.getReversed()));
        Integer preferredNumberOfColumns = legendSpecification.getPreferredNumberOfColumuns();

        // Unset row and column counts leave the legend's own defaults in place.
        if (preferredNumberOfColumns != null) {
            legend.setNumberOfColumns(preferredNumberOfColumns.intValue());
        }
        Integer preferredNumberOfRows = legendSpecification.getPreferredNumberOfRows();

        if (preferredNumberOfRows != null) {
            legend.setNumberOfRows(preferredNumberOfRows.intValue());
        }
        Boolean verticalFlow = legendSpecification.getVerticalFlow();

        if (verticalFlow != null) {
            // The specification stores vertical flow while the legend stores horizontal flow, so
            // the value is inverted; null leaves the legend's default.
            legend.setHorizontalFlow(!verticalFlow.booleanValue());
        }

        // Store the pool info about the legend targets in the legend
        LegendTargetSpecification[] targets = legendSpecification.getLegendTargetSpecifications();
        // Targets are added in specification order.
        for (LegendTargetSpecification target : targets) {
            addTarget(target, legend);
        }

        // Attach our style to the graphics
        FrameStyle frameStyle = legendSpecification.getStyle();
        if (frameStyle != null) {
            // The frame style goes on the outer container, not on the legend itself.
            graphic.setStyle(this.pool.getStyle(frameStyle.getId(),
                                                Style.getDefaultStyle()));
        }

        Style tickLabelStyle = StyleBuilder
                .attachFrameToTextStyle(legendSpecification.getTickTextStyle(),
                                        legendSpecification.getTickFrameStyle(), this.pool);

        // The tick style is applied only when the tick text or frame style yields a style;
        // otherwise the legend keeps its default.
        if (tickLabelStyle != null) {
            legend.setStyle(tickLabelStyle);
        }
        if (title != null) {
            // The title is first resolved to the label for the current language, and the composite
            // label is pooled under that chosen label's id rather than the title's.
            LabelSpecification titleLabel = LabelBuilder.getLabelForLanguage(title);
            CompositeLabel compositeLabel = LabelBuilder.makeCompositeLabel(titleLabel, formatBuilder);
            this.pool.put(Pool.LABELS, titleLabel.getId(), compositeLabel);
            legend.setTitle(titleLabel, compositeLabel);
            Style labelStyle = StyleBuilder
                    .attachFrameToTextStyle(titleLabel.getStyle(), titleLabel
                            .getTextFrameStyle(), this.pool);

            // As with tick labels, a title with no assembled style keeps the legend's default
            // label style.
            if (labelStyle != null) {
                legend.setLabelStyle(labelStyle);
            }
        }
        legend.setIdentifier(legendSpecification);
        graphic.addChild(legend);
        return graphic;
    }
}
