/*
 * Adds a categorical filter on one named source variable to a data specification and makes sure
 * the visualization shows a filter caption for it. modifyTarget checks its inputs and builds a
 * FilterSpecification whose domain lists the fixed category values. When relabels are given, it
 * also adds a format that renames those values, then attaches the filter to the data spec. If no
 * description group for the filter variable and domain already targets that data spec, it creates
 * an empty sub-sub-title label with SetGraphTitleAction and replaces that label's text with such a
 * group.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionNameType;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Copyright;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;

/**
 * Add a new filter context to the target (DataSpecification).
 */
@Copyright
    //@formatter:off
    ("\r\n\r\n"
    + "Licensed Materials - Property of Acme\r\n\r\n"
    + "Acme Products: Visualization Platform\r\n\r\n"
    + "(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" 
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
    //@formatter:on
public class AddFilterAction extends SpecificationAction
{


    // Name of the source variable the filter applies to; when null, modifyTarget adds nothing and
    // returns null.
    private final String         SourceName;

    // Category values placed in the filter's fixed category list; when null, the fixed category
    // spec is added with no categories set.
    private final String[]       domainValues;

    // Raw map from source value to display label; both keys and values are cast to String, so
    // entries of other types fail with ClassCastException. Left null by the two-argument
    // constructor, in which case no relabel format is attached.
    private Map                  relabels;


    /**
     * @param values
     *            - domain values as a string[].
     * @param relabels
     *            - relabels keyed by source value
     */
    public AddFilterAction(final String sourceName, final String[] values,
            final Map relabels)
    {
        super(ACTS_ON_TARGET);
        SourceName = sourceName;
        domainValues = values;
        this.relabels = relabels;
    }

    /**
     * @param values
     *            - domain values as a string[].
     */
    public AddFilterAction(final String sourceName, final String[] values)
    {
        super(ACTS_ON_TARGET);
        SourceName = sourceName;
        domainValues = values;
    }

    // Returns the visualization once the filter is added. Returns null, changing nothing, when
    // either argument is null, the source name is null, the target is not a DataSpecification, or
    // the target is the visualization itself.
    @Override
    public Specification modifyTarget(final AbstractSpecification target,
            final VisualizationSpecification visualization)
            throws VisualizationException
    {
        Specification result = null;

        if ((target == null) || (visualization == null)) {
            return result;
        }

        if (SourceName == null) {
            return result;
        }

        if (false == target instanceof DataSpecification) {
            return result;
        }
        // Can't add to the whole.
        if (target == visualization) {
            return result;
        }
        final DataSpecification dataSpec = (DataSpecification) target;
        final FilterSpecification filterSpec = new FilterSpecification();

        filterSpec.setSourceName(SourceName);

        // Only categorical domains are supported.
        filterSpec.setDomain(getCategoricalDomainSpecification());

        // Marks the filter as not excluding its domain values, the opposite of the filters
        // ConvertHiddenToFilterAction builds, which set exclude to TRUE.
        filterSpec.setExclude(Boolean.FALSE);

        // Build relabels for the domain categories, as the display format of the filter's domain.
        if ((relabels != null) && !relabels.isEmpty()) {
            final FormatSpecification formatSpec = new FormatSpecification();

            // Each key becomes one RelabelSpecification: a map {"M" -> "Male"} yields a single
            // relabel from "M" to "Male". The relabels are added in the map's key iteration order.
            final Iterator itr = relabels.keySet().iterator();
            while (itr.hasNext()) {
                final String sourceValue = (String) itr.next();
                final String label = (String) relabels.get(sourceValue);
                final RelabelSpecification relabel = new RelabelSpecification(
                        sourceValue, label);
                formatSpec.addRelabeling(relabel);
            }
            // The format is attached to the categorical domain set on the filter above, not to the
            // filter itself.
            filterSpec.getDomain().setDisplayFormatChild(formatSpec);
        }

        // The filter is attached before the caption check, so it is added even when a matching
        // description group already exists.
        dataSpec.addFilter(filterSpec);

        /*
         * Add a description group that uses the filterVariable and the
         * filterDomain description names
         */
        if (!existFilterDescriptionGroup((DataSpecification) target,
                visualization)) {
            // first to create a new sub-sub-title label if it does not exist
            final LabelPurposeType type = LabelPurposeType.SUB_SUB_TITLE;
            // addDescriptionGroup only fills a label whose purpose is SUB_SUB_TITLE, so one is
            // created here first with empty text.
            new SetGraphTitleAction("", type).modify(visualization);

            addDescriptionGroup((DataSpecification) target, visualization);
        }
        result = visualization;
        return result;
    }

    // Wraps one FixedCategorySpecification holding domainValues in a new categorical domain; a
    // fresh domain is built on each call, so no two filters share an instance.
    private DomainSpecification getCategoricalDomainSpecification()
    {
        final CategoricalDomainSpecification catDomainSpec = new CategoricalDomainSpecification();
        final FixedCategorySpecification fixedCategorySpec = new FixedCategorySpecification();
        if (domainValues != null) {
            fixedCategorySpec.setCategories(domainValues);
        }
        catDomainSpec.addDomainCategory(fixedCategorySpec);

        return catDomainSpec;
    }

    // Reports whether the visualization already holds a description named "filterVarialbe" or
    // "filterDomain" inside a DescriptionGroupSpecification whose target is this exact data spec,
    // compared by identity. The loop stops at the first match. Groups that target other data specs
    // do not count, so each data spec gets its own caption.
    private boolean existFilterDescriptionGroup(
            final DataSpecification dataSpec,
            final VisualizationSpecification visualSpec)
    {
        boolean result = false;
        final DescriptionSpecification[] descriptionSpecs = (DescriptionSpecification[]) visualSpec
                .findDescendantsOfType(DescriptionSpecification.class);
        for (int i = 0, n = descriptionSpecs.length; (i < n) && !result; i++) {
            final DescriptionSpecification desp = descriptionSpecs[i];
            if (desp.getName().equals("filterVarialbe")
                    || desp.getName().equals("filterDomain")) {
                final DescriptionGroupSpecification descriptionGroupSpec = (DescriptionGroupSpecification) desp
                        .findAncestorOfType(DescriptionGroupSpecification.class);
                if ((descriptionGroupSpec != null)
                        && (descriptionGroupSpec.getTarget() == dataSpec)) {
                    result = true;
                }
            }
        }
        return result;
    }

    // Turns the first SUB_SUB_TITLE label found into a filter caption. It gives the label's text
    // frame a black secondary colour and removes its first text. It then adds a group targeting
    // the data spec that reads as variable, "=", domain, with "," as separator. Nothing happens if
    // no such label exists.
    private void addDescriptionGroup(final DataSpecification dataSpec,
            final VisualizationSpecification visualSpec)
    {
        final LabelSpecification[] labelSpecs = (LabelSpecification[]) visualSpec
                .findDescendantsOfType(LabelSpecification.class);
        for (final LabelSpecification labelSpec : labelSpecs) {
            final LabelPurposeType type = labelSpec.getLabelPurpose();
            if (type == LabelPurposeType.SUB_SUB_TITLE) {
                final FrameStyle style = new StyleSpecification();
                style.setSecondaryColor(Color.black);
                labelSpec.setTextFrameStyle(style);

                // Remove the TextSpecification object.
                final TextSpecification[] textSpecs = (TextSpecification[]) labelSpec
                        .findDescendantsOfType(TextSpecification.class);
                // Only the first TextSpecification descendant is removed; the description group
                // added below takes the place of that text.
                labelSpec.remove(textSpecs[0]);

                final DescriptionGroupSpecification descriptionGroupSpec = new DescriptionGroupSpecification();
                descriptionGroupSpec.setTarget(dataSpec);

                descriptionGroupSpec.setSeparator(",");

                final DescriptionSpecification filterVarialbe = new DescriptionSpecification(
                        DescriptionNameType.FILTER_VARIABLE);
                descriptionGroupSpec.addDescription(filterVarialbe);

                final TextSpecification textSpec = new TextSpecification("=");
                descriptionGroupSpec.addText(textSpec);

                final DescriptionSpecification filterDomain = new DescriptionSpecification(
                        DescriptionNameType.FILTER_DOMAIN);
                descriptionGroupSpec.addDescription(filterDomain);

                labelSpec.addDescriptionGroup(descriptionGroupSpec);

                // Stops after the first matching label, so only one caption is added even when
                // several SUB_SUB_TITLE labels exist.
                break; // do this only once
            }
        }
    }

}
