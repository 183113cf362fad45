/*
 * Builds a legend graphic from a LegendSpecification and returns it wrapped in a container
 * graphic. buildLegend copies reversal, column, row and flow settings onto a new LegendGraphic,
 * then calls addTarget for each target spec. addTarget resolves the aesthetic, element or guide a
 * target refers to into graphics already in the pool and adds the matching kind of legend target.
 * Afterwards the background style goes on the wrapper, the tick text style and title go on the
 * legend, and the title's composite label is also stored in the LABELS pool.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.data.domain.DataDomain;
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

/**
 * Build the Chart legend.
 */
public class LegendBuilder {
    /**
     * Supplies graphics, styles, domains and the font render context, and receives the title label
     * built here.
     */
    private Pool pool;
    private FormatBuilder formatBuilder;

    public LegendBuilder(Pool pool, FormatBuilder formatBuilder) {
        this.pool = pool;
        this.formatBuilder = formatBuilder;
    }

    /**
     * Add a target graphic for the specified LegendTargetSpecification.
     * 
     * @param lts the specifications
     * @param legend the target graphic
     * @throws com.qualara.vis.exception.VisualizationException if there is a problem
     */
    public void addTarget(LegendTargetSpecification lts, LegendGraphic legend) throws VisualizationException {
        // The link is passed on only for guide targets.
        String id = lts.getLink();
        // Only one target kind is used per spec, checked in the order aesthetic, element, guide; a
        // spec naming none of them adds nothing to the legend.
        if (lts.getAesthetic() != null) {
            AestheticSpecification aes_spec = lts.getAesthetic();
            Specification elt_spec;
            // The owning element is found by walking up from the aesthetic spec, and its graphic
            // must already be in SGRAPH under that element's id.
            elt_spec = aes_spec.findAncestorOfType(ElementSpecification.class);
            ElementGraphic elt_graphic = (ElementGraphic) pool.get(Pool.SGRAPH, elt_spec.getId());

            RendererAesthetic aesthetic = elt_graphic.getAesthetics().getAesthetic(aes_spec.getId());


            if (aesthetic == null) {
                // maybe they specified an aesthetic that they don't use - bad
                throw new BadParameterException("aesthetic", aes_spec.getId(), lts.getId());
            }
            // A domain spec, if given, becomes a ScaleModel passed to the target: categorical
            // domains give a copied category list, others a range; with no domain the target
            // receives null.
            DomainSpecification domspec = lts.getDomain();
            ScaleModel range = null;
            if (domspec != null) {
                DataDomain domain = (DataDomain) pool.get(Pool.GENERAL, domspec.getId());
                range = new ScaleModel();
                if (domain.isCategorical()) {
                    range.setCategories(new ArrayList<>(domain.getCategories()));
                } else {
                    range.setRange(domain.getRange());
                }
            }
            AestheticLegendTarget target = new AestheticLegendTarget(lts, elt_graphic, aesthetic, range);
            legend.add(target);
        } else if (lts.getElement() != null) {
            ElementSpecification elt_spec = lts.getElement();
            ElementGraphic elt_graphic = (ElementGraphic) pool.get(Pool.SGRAPH, elt_spec.getId());
            ElementLegendTarget target = new ElementLegendTarget(lts, elt_graphic);
            legend.add(target);
        } else if (lts.getGuide() != null) {
            GuideSpecification guide_spec = lts.getGuide();
            GuideGraphic guide_graphic = (GuideGraphic) pool.get(Pool.SGRAPH, guide_spec.getId());
            // Guide targets take the spec's link id and the guide held by the guide graphic.
            GuideLegendTarget target = new GuideLegendTarget(lts, id, guide_graphic.getGuide());
            legend.add(target);
        }
    }

    public Graphic buildLegend(ChartFrame frame) throws VisualizationException {
        // The wrapper carries the background style and the FormatBuilder's locale, while the
        // legend itself is its only child.
        Graphic wrapper = new ContainerGraphic(formatBuilder.getLocale());

        LegendSpecification legendSpec = (LegendSpecification) frame.getSpecification();
        LabelSpecification titleChild = legendSpec.getTitleChild();
        LegendGraphic legendGraphic = new LegendGraphic(
                Boolean.TRUE.equals(legendSpec.getReversed()), pool.getFontRenderContext());

        // Column and row counts are applied only when given, leaving LegendGraphic's own values
        // otherwise.
        Integer numCols = legendSpec.getPreferredNumberOfColumuns();
        if (numCols != null) {
            legendGraphic.setNumberOfColumns(numCols);
        }
        Integer numRows = legendSpec.getPreferredNumberOfRows();
        if (numRows != null) {
            legendGraphic.setNumberOfRows(numRows);
        }
        Boolean verticalFlow = legendSpec.getVerticalFlow();
        if (verticalFlow != null) {
            // horizontal flow is the opposite of vertical flow
            legendGraphic.setHorizontalFlow(!verticalFlow);
        }
        // add all the targets
        LegendTargetSpecification[] targets = legendSpec.getLegendTargetSpecifications();
        for (LegendTargetSpecification lts : targets) {
            // Targets are added before styles and the title, and any failing target aborts the
            // whole legend with its exception.
            addTarget(lts, legendGraphic);
        }
        FrameStyle frameStyle = legendSpec.getStyle();
        if (frameStyle != null) {
            Style background = pool.getStyle(frameStyle.getId(), Style.getDefaultStyle());
            wrapper.setStyle(background);
        }
        FrameStyle textFrameStyle = legendSpec.getTickFrameStyle();
        // The tick text style may come back null, in which case the legend keeps its own style.
        Style textStyle = StyleBuilder.attachFrameToTextStyle(legendSpec.getTickTextStyle(), textFrameStyle, pool);
        if (textStyle != null) {
            legendGraphic.setStyle(textStyle);
        }

        // add the title if there is one
        if (titleChild != null) {
            // The title is first resolved to a language-specific label spec, and the label is
            // stored in LABELS under that resolved spec's id.
            LabelSpecification defaultSpec = LabelBuilder.getLabelForLanguage(titleChild);
            CompositeLabel defaultLabel = LabelBuilder.makeCompositeLabel(defaultSpec, formatBuilder);
            pool.put(Pool.LABELS, defaultSpec.getId(), defaultLabel);
            legendGraphic.setTitle(defaultSpec, defaultLabel);
            // the Style may be null
            Style style = StyleBuilder.attachFrameToTextStyle(defaultSpec.getStyle(), defaultSpec.getTextFrameStyle(), pool);
            if (style != null) {
                legendGraphic.setLabelStyle(style);
            }
        }

        // The legend is identified by its own specification, so it can be matched back to the
        // legend spec later.
        legendGraphic.setIdentifier(legendSpec);
        wrapper.addChild(legendGraphic);
        return wrapper;
    }

}
