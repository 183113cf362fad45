/*
 * Copies the styles of non-data lines from a visualization specification into a template save
 * document. save returns at once unless the non-data-line option is selected, then walks plotted
 * lines, reference lines, axes and gridlines in that order, and each pass writes style elements
 * into commands that TemplateSaveHelper looks up in the shared document. The axis pass collects
 * its commands and moves them to the front of the top element after its loop. setAvailableStatus
 * sets the template's availability flag from whether the specification holds lines, reference
 * lines or axes.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Saves the styles non data line into a template.
 */
public class SaveStylesNonDataLine implements IBundleSave {

    /**
     * Saves the styles non data line.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void save(Document document, VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        if (!templateInfo.isStylesNonDataLineSelected()) {
            return;
        }

        Element topElement = document.getDocumentElement();

        VisSpecificationList lineSpecList = TrinityUtil.getSpecsByName(visSpec, "line");
        // The three checks below are independent, so one line can reach saveSetStyle from more
        // than one branch if it matches several of them; each branch runs only when its optional
        // option is not selected.
        for (int i = 0, length = lineSpecList.getLength(); i < length; ++i) {
            LineSpecification lineSpec = (LineSpecification) lineSpecList.item(i);
            if (!templateInfo.isOptionalFitLinesSelected()) {
                if (TrinityUtil.isFitLineElement(lineSpec)) {
                    // Only the first statistic is examined; with no statistics statSpec is null,
                    // and null fails every instanceof test, so nothing is saved.
                    final StatisticSpecification statSpec = lineSpec.getStatistics().length > 0 ? lineSpec.getStatistics()[0] : null;
                    if (statSpec instanceof SmoothStatisticSpecification) {
                        TemplateSaveHelper.saveSetStyle(document, lineSpec.getStyle(""), "line", "");
                    }
                }
            }

            if (!templateInfo.isOptionalInterpolationLinesSelected()) {
                if (TrinityUtil.isRegularLine(lineSpec)) {
                    final StyleSpecification style = lineSpec.getStyle("");
                    // Only this branch guards against a missing style; the fit-line and
                    // normal-curve branches pass getStyle("") straight through.
                    if (style != null) {
                        TemplateSaveHelper.saveSetStyle(document, style, "line", "");
                    }
                }
            }

            if (!templateInfo.isOptionalNormalCurvesSelected()) {
                final StatisticSpecification statSpec = lineSpec.getStatistics().length > 0 ? lineSpec.getStatistics()[0] : null;
                if (statSpec instanceof DistributionStatisticSpecification) {
                    TemplateSaveHelper.saveSetStyle(document, lineSpec.getStyle(""), "line", "");
                }
            }
        }

        {
            // Deal with reference lines.
            final VisSpecificationList lineGuideSpecList = TrinityUtil.getSpecsByName(visSpec, "lineGuide");
            for (int i = 0, length = lineGuideSpecList.getLength(); i < length; ++i) {
                LineGuideSpecification lineGuideSpec = (LineGuideSpecification) lineGuideSpecList.item(i);
                // The flag is true exactly when the reference-line option is off, and
                // addReferenceLine receives it along with a false final argument.
                boolean hasIdenticalElement = !templateInfo.isOptionalReferenceLinesSelected();
                Element addLineGuideCmd = TemplateSaveHelper.addReferenceLine(document, visSpec, lineGuideSpec, hasIdenticalElement, false);
                NodeList nodeList = addLineGuideCmd.getChildNodes();
                // When the command already has children, the style goes in front of the first one
                // so it leads the command; an empty command gets the style appended.
                if (nodeList.getLength() > 0) {
                    TemplateSaveHelper.insertImportedStyleElement(document, lineGuideSpec.getStyle(""), addLineGuideCmd, (Element) nodeList.item(0));
                } else {
                    TemplateSaveHelper.importStyleElement(document, lineGuideSpec.getStyle(""), addLineGuideCmd);
                }
            }
        }

        // Deal with axis lines.
        {
            String role;
            ArrayList<Node> arrayList = new ArrayList<Node>();
            final VisSpecificationList axisSpecList = TrinityUtil.getSpecsByName(visSpec, "axis");
            for (int i = 0, length = axisSpecList.getLength(); i < length; ++i) {
                AxisSpecification axisSpec = (AxisSpecification) axisSpecList.item(i);
                if (axisSpec != null) {
                    role = TemplateSaveHelper.getRoleStr(visSpec, axisSpec);
                    Element setAxisStyleCmd = TemplateSaveHelper.getAxisRelatedCommand(document, "setAxisStyle", role, null);
                    // A null or empty role leaves the fetched command without role, categorical or
                    // style, and it is not collected for reordering.
                    if (role != null && role.length() > 0) {
                        setAxisStyleCmd.setAttribute("role", role);
                        setAxisStyleCmd.setAttribute("categorical", TrinityUtil.isCategoricalAxis(axisSpec) ? "true" : "false");
                        TemplateSaveHelper.importStyleElement(document, axisSpec.getStyle(""), setAxisStyleCmd);
                        arrayList.add(setAxisStyleCmd);
                    }
                }
            }

            // Finds the first child that is an Element, skipping text and comment nodes; with no
            // such child it stays null, and insertBefore with a null reference appends at the end.
            Node firstElementNode = null;
            if (topElement.getChildNodes().getLength() > 0) {
                firstElementNode = topElement.getFirstChild();
                while (null != firstElementNode && !(firstElementNode instanceof Element)) {
                    firstElementNode = firstElementNode.getNextSibling();
                }
            }

            Iterator<Node> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                Node element = iterator.next();
                // DOM insertBefore detaches a node that is already in the tree before inserting
                // it, so these commands are moved, not copied; inserting each before the same
                // reference keeps list order, e.g. collected A, B before first element E gives A,
                // B, E.
                topElement.insertBefore(element, firstElementNode);
            }
        }

        {
            // Deal with axis ticks.
            String role;
            String cmdName;
            String childName;
            Element setAxisTickCmd;
            Element gridLineElement;
            // Gridlines are gathered from anywhere in the specification, not only under the axes
            // handled above.
            GridlineSpecification[] gridlineSpecList = visSpec.findDescendantsOfType(GridlineSpecification.class);
            for (int i = 0; i < gridlineSpecList.length; ++i) {
                GridlineSpecification gridlineSpec = gridlineSpecList[i];

                final DimensionSpecification dimSpec = gridlineSpec.findAncestorOfType(DimensionSpecification.class);
                role = TrinityUtil.getRoleByDimension(dimSpec);

                final Specification parent = gridlineSpec.getParent();
                // A gridline under major ticks is written to the major-tick command; any other
                // parent, not only minor ticks, falls to the minor-tick command.
                if (parent instanceof MajorTicksSpecification) {
                    cmdName = "setAxisMajorTicks";
                    childName = "majorTicks";
                } else {
                    cmdName = "setAxisMinorTicks";
                    childName = "minorTicks";
                }
                setAxisTickCmd = TemplateSaveHelper.getAxisRelatedCommand(document, cmdName, role, childName);
                setAxisTickCmd = TemplateSaveHelper.getAxisTickChildElement(document, setAxisTickCmd, childName, true);
                // styleOnly is true only if the tick child has no attributes yet; a child already
                // given attributes, including by an earlier gridline of the same role, is set to
                // false.
                setAxisTickCmd.setAttribute("styleOnly", setAxisTickCmd.getAttributes().getLength() == 0 ? "true" : "false");

                gridLineElement = TemplateSaveHelper.getAxisTickChildElement(document, setAxisTickCmd, "gridLines", true);
                // Role is set after the attribute count is taken, so it does not affect the
                // styleOnly decision for this gridline.
                setAxisTickCmd.setAttribute("role", role);
                TemplateSaveHelper.importStyleElement(document, gridlineSpec.getStyle(""), gridLineElement);
            }
        }
    }

    /**
     * Sets the store whether there is any node of the selected item.
     * 
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void setAvailableStatus(VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        // Becomes true on the first qualifying item; the later !has tests make the remaining
        // checks skip once it is set.
        boolean has = false;

        final VisSpecificationList lineList = TrinityUtil.getSpecsByName(visSpec, "line");
        for (int i = 0, length = lineList.getLength(); i < length; ++i) {
            LineSpecification lineSpec = (LineSpecification) lineList.item(i);
            final StatisticSpecification statSpec = lineSpec.getStatistics().length > 0 ? lineSpec.getStatistics()[0] : null;
            // A line whose first statistic is a smoother counts as available.
            if (statSpec instanceof SmoothStatisticSpecification) {
                has = true;
            }
            lineSpec.getStyle("");
            // A line with no smoother statistic also counts, so together with the check above any
            // line makes has true once reached.
            if (!has && TrinityUtil.getSmootherStat(lineSpec) == null) {
                has = true;
            }

            final StatisticSpecification stat = lineSpec.getStatistics().length > 0 ? lineSpec.getStatistics()[0] : null;
            if (!has && stat instanceof DistributionStatisticSpecification) {
                // Normal curve line style
                has = true;
            }
        }

        // Reference lines and then axes are consulted only when no line qualified.
        if (!has) {
            // Reference line
            final VisSpecificationList list = TrinityUtil.getSpecsByName(visSpec, "lineGuide");
            if (list.getLength() > 0) {
                has = true;
            }
        }

        if (!has && TrinityUtil.getSpecsByName(visSpec, "axis").getLength() > 0) {
            has = true;
        }

        // Stores the result even when false, so a flag left from an earlier call is overwritten.
        templateInfo.setHasStylesNonDataLine(has);
    }

}
